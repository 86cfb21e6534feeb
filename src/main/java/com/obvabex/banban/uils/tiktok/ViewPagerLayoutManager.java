/*
 * A LinearLayoutManager that snaps to one item per page with a PagerSnapHelper and reports page
 * events to a TikTokPageListener. Attaching to a window wires up the snap helper and a child
 * attach listener; detaching removes the listener and clears the RecyclerView reference. A scroll
 * that comes to rest reports the snapped page, and the first child attached reports init. Each
 * detached child reports a release whose direction comes from the sign of the last scroll delta,
 * which the scroll overrides record.
 */
package com.obvabex.banban.uils.tiktok;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that pages one full item at a time (PagerSnapHelper) and tells its
 * listener when the first page is ready, when a page is selected and when one leaves the screen.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
    private TikTokPageListener listener;
    private RecyclerView recyclerView;
    /**
     * Direction of the last scroll: positive towards the next page.
     */
    private int drift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        snapHelper = new PagerSnapHelper();
    }

    public void setOnViewPagerListener(TikTokPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        // The child listener is added on each attach and removed on detach.
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(childAttachListener);
        // Cleared so that a detach callback arriving later returns early.
        recyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state reports a selection, so a fling reports just the page it settles on.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(this);
            if (snapView == null || listener == null) {
                return;
            }
            int position = getPosition(snapView);
            // isBottom is true only for the last adapter position; with 10 items that is position
            // 9.
            listener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Records the requested delta before scrolling; with a vertical layout a positive dy moves
        // toward later items.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The first child attached while nothing else is on screen is the first page.
            if (listener != null && getChildCount() == 1) {
                listener.onPageInit();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (listener == null || recyclerView == null) {
                return;
            }
            // A last delta of 0 also counts as moving to the next page.
            listener.onPageRelease(drift >= 0, recyclerView.getChildAdapterPosition(view));
        }
    };
}

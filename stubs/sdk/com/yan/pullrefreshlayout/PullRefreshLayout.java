// Stand-in for PullRefreshLayout (library not served by any registry): pull down at the top of the child to
// refresh, drag up at its bottom to load more; each runs once until the caller reports it complete.
package com.yan.pullrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {

        void onRefresh();

        /**
         * Load the next page.
         */
        void onLoading();
    }

    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean loadMoreEnable = true;
    private boolean loadingMore;
    private float downY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // an upward drag with the child already at its end asks for the next page
                if (loadMoreEnable && !loadingMore && !isRefreshing() && listener != null
                        && downY - event.getY() > touchSlop && atBottom()) {
                    loadingMore = true;
                    listener.onLoading();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean atBottom() {
        View child = getChildCount() > 0 ? findTarget() : null;
        return child != null && !child.canScrollVertically(1);
    }

    /**
     * The content child (SwipeRefreshLayout also holds its spinner view).
     */
    private View findTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!child.getClass().getName().startsWith("android.support.v4.widget.CircleImageView")) {
                return child;
            }
        }
        return null;
    }
}

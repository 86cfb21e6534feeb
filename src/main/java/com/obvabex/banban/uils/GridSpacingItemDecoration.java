package com.obvabex.banban.uils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 设置RecyclerView间距
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    /**
     * When headerCount is non-zero, only position 0 is skipped as a header and gets no offsets.
     * Later columns are counted from position headerCount, except in a staggered grid, where each
     * item's column is its span.
     */
    private int headerCount;
    private boolean includeEdge;
    private int spanCount;
    private int spanType;//0-LinearLayout，1-GridLayout，2-StaggeredGrid

    /**
     * @param spacing     分隔线尺寸
     * @param headerCount 头部item的偏移数量
     */
    public GridSpacingItemDecoration(int spacing, int headerCount, int spanType) {
        this(spacing, headerCount, true, spanType);
    }

    /**
     * @param spacing     分隔线尺寸
     * @param headerCount 头部item的偏移数量
     * @param includeEdge 为true时四周边缘也留出间距
     */
    public GridSpacingItemDecoration(int spacing, int headerCount, boolean includeEdge, int spanType) {
        this.spacing = spacing;
        this.headerCount = headerCount;
        this.includeEdge = includeEdge;
        this.spanType = spanType;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (spanType) {
            case 0:
                setLinearOffsets(outRect, view, parent, state);
                break;
            case 1:
                // spanCount is read from the layout manager on every call. The cast throws if the
                // manager does not match spanType. Any spanType other than 0, 1 or 2 leaves
                // outRect untouched.
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                spanCount = gridLayoutManager.getSpanCount();
                setGridOffsets(outRect, view, parent, state);
                break;
            case 2:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
                spanCount = staggeredGridLayoutManager.getSpanCount();
                setGridOffsets(outRect, view, parent, state);
                break;
        }
    }

    private void setLinearOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //Linear offset
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Only the first item gets a top gap, so consecutive items are separated by one spacing,
        // taken from the previous item's bottom.
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }

    }

    private void setGridOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //Grid offsets
        int position = parent.getChildAdapterPosition(view); // item position
        int column = (position - headerCount) % spanCount; // item column
        if (spanType == 2) {
            // A staggered item's column is the span the layout placed it in, not its position.
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }

        if (headerCount == 0 || !(position - headerCount == -headerCount)) { // if position is not header
            if (includeEdge) {
                // For example, spacing 30 and 3 columns give left/right of 30/10, 20/20 and 10/30.
                // Every inner gap is then 10+20 = 30, and the outer edges are also 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position - headerCount < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With the same numbers, this gives left/right of 0/20, 10/10 and 20/0. Inner gaps
                // stay 30, the outer edges get none, and a top gap appears only from the second
                // row on.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position - headerCount >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}

/*
 * Draws a solid line between RecyclerView items for a vertical or horizontal linear layout.
 * getItemOffsets reserves dividerSize pixels below or to the right of every item. onDraw then
 * paints a rectangle into that gap for each visible child, spanning the parent's width or height
 * less its padding. The size is given in dp and the color as a resource id, and both are resolved
 * once in the constructor.
 */
package com.obvabex.banban.uils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.obvabex.banban.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;//分隔线画笔
    private int orientation = LinearLayoutManager.VERTICAL;
    private int dividerSize = 1;//分隔线尺寸(单位px)

    public DividerItemDecoration(Context context) {
        // The default divider is 1 dp in the accent color.
        this(context, LinearLayoutManager.VERTICAL, R.color.colorAccent);
    }

    public DividerItemDecoration(Context context, int orientation, int color) {
        this(context, orientation, color, 1);
    }

    public DividerItemDecoration(Context context, int orientation, int color, int dividerSize) {
        this.orientation = orientation;
        // Only the two LinearLayoutManager orientations are accepted; any other value throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        // Converts the dp argument to pixels and truncates: 1 dp at density 3.0 gives 3 px, while
        // 1 dp at density 0.75 gives 0 and leaves no visible line.
        this.dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerSize, context.getResources().getDisplayMetrics());
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        dividerPaint.setColor(context.getResources().getColor(color));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDividers(c, parent);
        } else {
            drawHorizontalDividers(c, parent);
        }
    }

    //垂直方向绘制分割线
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin, inside the space getItemOffsets
            // reserved; the last visible child gets a line too.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    //水平方向绘制分割线
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case: the line starts after the right margin and is dividerSize
            // wide.
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }

    }


}

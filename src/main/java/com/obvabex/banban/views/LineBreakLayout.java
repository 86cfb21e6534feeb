/*
 * Arranges child views in rows that wrap to a new line when the next child would overflow the
 * width. onMeasure and onLayout walk the visible children in the same order with the same wrap
 * rule, so the measured height matches the rows that get laid out. setLables builds one clickable
 * TextView per string, tagged with its text. A shared click listener toggles selection and keeps
 * selectedLables, label strings in click order, in step with each view's selected state.
 * setLableSelected may come before or after setLables, because new labels also read the list;
 * Callback hears of each change and each refused click.
 */
package com.obvabex.banban.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvabex.banban.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * setLables fills it with selectable labels; at most MAX_SELECTED can be selected at once.
 */
public class LineBreakLayout extends ViewGroup {

    /**
     * Most labels selected at the same time.
     */
    private static final int MAX_SELECTED = 4;

    /**
     * Gaps in pixels between neighbouring children on a line and between lines; the constructor
     * sets both to 10 dp.
     */
    private int horizontalSpace;
    private int verticalSpace;
    /**
     * Label strings of the selected views in click order; views are matched against it by their
     * tag, which is their text.
     */
    private List<String> selectedLables = new ArrayList<>();
    private Callback callback;

    public LineBreakLayout(Context context) {
        this(context, null);
    }

    public LineBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalSpace = dp(10);
        verticalSpace = dp(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Room left for children; when the spec gives 0 here, the wrap test below is true for
        // every child after the first on a line, so each child takes its own line.
        int lineWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // A child that does not fit after others on this line starts the next one.
            if (x > 0 && x + childWidth > lineWidth) {
                height += lineHeight + verticalSpace;
                x = 0;
                lineHeight = 0;
            }
            // x ends one gap past the child, so widest subtracts that trailing gap: children 40
            // and 60 px wide with a 10 px gap give x = 40+10+60+10 = 120 and widest 110.
            x += childWidth + horizontalSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            widest = Math.max(widest, x - horizontalSpace);
        }
        // No gap is added under the last line, only its height and the vertical padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An EXACTLY width keeps the given size; otherwise the widest line plus padding is
        // requested, and resolveSize caps it at an AT_MOST limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize
                : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same wrap test as onMeasure but against the width actually given, so rows break where
        // measuring assumed when that width equals the measured one.
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > lineWidth) {
                y += lineHeight + verticalSpace;
                x = 0;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + childWidth, y + childHeight);
            x += childWidth + horizontalSpace;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * Labels already chosen; the matching labels added later by setLables show selected.
     */
    public void setLableSelected(List<String> lables) {
        // Replaces the selection rather than adding to it, then re-marks the views already
        // present.
        selectedLables.clear();
        selectedLables.addAll(lables);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(selectedLables.contains(child.getTag()));
        }
    }

    /**
     * Shows the labels. add false replaces the ones shown, true appends to them.
     */
    public void setLables(List<String> lables, boolean add) {
        if (!add) {
            removeAllViews();
        }
        for (String lable : lables) {
            addView(createLableView(lable));
        }
    }

    /**
     * The selected labels in the order they were selected.
     */
    public List<String> getSelectedLables() {
        // A copy, so callers cannot change the list that the click listener reads.
        return new ArrayList<>(selectedLables);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private TextView createLableView(String lable) {
        TextView textView = new TextView(getContext());
        textView.setText(lable);
        textView.setTag(lable);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColorStateList(R.color.selector_lable_text));
        textView.setBackgroundResource(R.drawable.selector_lable_bg);
        textView.setPadding(dp(14), dp(6), dp(14), dp(6));
        // Reads the current selection, so labels added after setLableSelected show as selected.
        textView.setSelected(selectedLables.contains(lable));
        textView.setOnClickListener(lableClickListener);
        return textView;
    }

    private OnClickListener lableClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String lable = (String) v.getTag();
            // Deselecting always goes through; only a new selection is limited.
            if (v.isSelected()) {
                v.setSelected(false);
                selectedLables.remove(lable);
            } else {
                // The click that would go over the limit changes nothing.
                if (selectedLables.size() >= MAX_SELECTED) {
                    if (callback != null) {
                        callback.onSelectLimit(indexOfChild(v));
                    }
                    return;
                }
                v.setSelected(true);
                selectedLables.add(lable);
            }
            if (callback != null) {
                callback.onSelectChanged();
            }
        }
    };

    private int dp(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface Callback {
        /**
         * The label at index could not be selected: MAX_SELECTED are selected already.
         */
        void onSelectLimit(int index);

        void onSelectChanged();
    }
}

/*
 * Abstract ViewGroup base for custom widgets in the MVP setup. A caller hands it a BaseView
 * through setView, which passes it to the subclass and then fetches the presenter and runs the
 * view, data and listener hooks in that order. Measuring takes this view's size straight from the
 * parent's spec. Layout stacks every child top to bottom at the left edge, using each child's
 * measured size. The lifecycle, intent and key hooks are empty defaults that subclasses override.
 */
package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.iview.BaseView;
import com.app.presenter.Presenter;

/****************************************************************
 * CoreWidget，所有自定义View的基类
 * <p/>
 * MVP模式下，为了保持统一，所有的View的封装，都需要继承于它
 ***************************************************************/
public abstract class CoreWidget extends ViewGroup {

    /**
     * Filled by initPresenterView from the subclass's getPresenter; it stays null until setView or
     * initPresenterView has run.
     */
    private Presenter presenter = null;
    public CoreWidget(Context context) {
        super(context);
    }

    public CoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListeners();

    /**
     * 设置view
     *
     * @param view
     */
    public abstract void setWidgetView(BaseView view);

    /**
     * 初始化
     */
    public void initPresenterView() {
        // The presenter is fetched before the three hooks, and the hooks always run in the order
        // view, data, listeners, so listeners can rely on the views and data already being set up.
        presenter = getPresenter();
        initView();
        initData();
        initListeners();
    }

    public abstract Presenter getPresenter();

    /**
     * 设置view
     *
     * @param view
     */
    public void setView(BaseView view) {
        // The subclass receives its BaseView before initialisation, so initView, initData and
        // initListeners can already use it.
        setWidgetView(view);
        initPresenterView();

    }

    public void initIntent(Intent intent) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onIntentResult(Intent intent) {

    }

    /**
     * 填充View。只需要传递一个layoutID。
     *
     * @param layoutID
     */

    protected void inflateLayout(int layoutID) {
        // Passing this as the root attaches the inflated children directly to this ViewGroup,
        // where onLayout then stacks them.
        LayoutInflater.from(getContext()).inflate(layoutID, this);

    }


    /**
     * 计算控件显示的高度和宽度
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement is overridden below by setMeasuredDimension, so only the
        // spec-derived sizes take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算出控件的宽度
        int measuredWidth = measureWidth(widthMeasureSpec);
        // 计算出控件的高度
        int measuredHeight = measureHeight(heightMeasureSpec);
        // 计算所有ChildView的宽度和高度 计算自定义的ViewGroup中所有子控件的大小
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // 设置自定义的控件MyViewGroup的实际宽和高
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 计算控件宽高
     * 计算宽高方法测量规格制定，测量规格中主要是包含了尺寸的模式和大小，它们存储在一个int类型的变量中，
     * 高2位存储模式，低30位中存储大小，通过获取测量规格后就可以通过MeasureSpec的静态方法获取实际的尺寸模式和大小。
     * 使用提供的方法获取宽的模式和大小
     *
     * @param measureSpec
     * @return
     */


    private int measureWidth(int measureSpec) {
        // Both AT_MOST and EXACTLY take the spec size as the result; for example, AT_MOST with
        // 1080 px gives 1080, while UNSPECIFIED leaves the result at 0.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // 当控件的layout_Width或layout_Height指定为wrap_content时
                // 控件的大小一般随着控件的子空间或内容进行变化，此时控件的尺寸只要不超过父控件允许的最大尺寸即可
                // 因此此时的specSize是父控件剩余的空间大小
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                // 当控件的layout_Width或layout_Height指定为具体数值时或match_parent时
                // 如：“50dp”或”match_parent“
                // 需要控件占据具体的尺寸大小，因此可以将控件的大小设置为specSize
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                // 一般不会使用，此时尺寸保持为0
                break;
        }
        return result;
    }

    /**
     * 计算控件宽高
     *
     * @param measureSpec
     * @return
     */
    private int measureHeight(int measureSpec) {
        // Same rule as measureWidth, applied to the height spec.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return result;
    }

    /**
     * 安排子view的位置，如果view为ViewGroup，需子view需要确定大小和位置，这个方法的作用就是将子View放到合适到位置上
     *
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获取ChildView的个数
        int childCount = getChildCount();
        // Running top edge: each child starts where the previous one ended. With child heights 100
        // and 50, the first is placed at 0..100 and the second at 100..150. The fourth layout
        // argument adds to offset only after the old value has been used as the top. The l, t, r
        // and b bounds are ignored, so children always start at x = 0.
        int offset = 0;
        // 遍历所有子控件，包括隐藏的View
        for (int i = 0; i < childCount; i++) {
            // 拿到第i个子控件child
            View childView = getChildAt(i);
            // 获取子控件的实体高度
            int measuredHeight = childView.getMeasuredHeight();
            // 获取子控件的实体宽度
            int measuredWidth = childView.getMeasuredWidth();
            // 设置子控件布局位置 左上右下 (左边和上面的定位已经确定，重点改变右边和下边的)
            childView.layout(0, offset, measuredWidth, offset += measuredHeight);

        }
    }

    /**
     * 当前界面结束
     */
    public void onStop() {

    }

    public void onRestart() {

    }

    public void onDestroy() {

    }

    public void onStart() {

    }

    /**
     * 当前界面恢复
     */
    public void onResume() {

    }

    /**
     * 当前界面暂停
     */
    public void onPause() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so it passes on to other handlers
        // unless a subclass overrides this.
        return false;
    }

    /**
     * 清除所有view填充
     */

    public void clearViews() {
        // Removes every child, including those added by inflateLayout.
        removeAllViews();
    }
}

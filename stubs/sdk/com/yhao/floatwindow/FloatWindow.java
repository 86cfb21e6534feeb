// Stand-in for FloatWindow (library not served by any registry): one view shown over other apps through
// WindowManager (TYPE_APPLICATION_OVERLAY), built with with(context)...build() and removed with destroy().
package com.yhao.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Keeps at most one overlay window, held in a static field; build() replaces the previous window.
 * The window is sized and placed from screen ratios and shown at once. With MoveType.slide it can
 * be dragged and then glides to the nearer side edge. When every started activity of the app has
 * stopped, it is hidden unless desktopShow is set, and it is shown again when one starts.
 */
public class FloatWindow {

    private static FloatWindow current;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Holder holder;
    private final B options;
    private Application.ActivityLifecycleCallbacks lifecycle;
    private boolean hiddenOnDesktop;

    private FloatWindow(B options) {
        this.options = options;
        context = options.context.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = options.size(metrics, options.widthSide, options.widthRatio, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = options.size(metrics, options.heightSide, options.heightRatio, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.x = options.size(metrics, options.xSide, options.xRatio, 0);
        params.y = options.size(metrics, options.ySide, options.yRatio, 0);
        holder = new Holder(context);
        if (options.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) options.view.getParent()).removeView(options.view);
        }
        holder.addView(options.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static B with(Context context) {
        return new B(context);
    }

    /**
     * Removes the window built last, if any.
     */
    public static void destroy() {
        if (current != null) {
            FloatWindow window = current;
            current = null;
            window.dismiss();
        }
    }

    private void show() {
        windowManager.addView(holder, params);
        if (options.listener != null) {
            options.listener.onShow();
        }
        if (context instanceof Application) {
            lifecycle = new AppVisibility();
            ((Application) context).registerActivityLifecycleCallbacks(lifecycle);
        }
    }

    private void dismiss() {
        if (lifecycle != null) {
            ((Application) context).unregisterActivityLifecycleCallbacks(lifecycle);
        }
        if (holder.getParent() != null) {
            windowManager.removeView(holder);
        }
        if (options.listener != null) {
            options.listener.onDismiss();
        }
    }

    private void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        if (holder.getParent() != null) {
            windowManager.updateViewLayout(holder, params);
        }
        if (options.listener != null) {
            options.listener.onPositionUpdate(x, y);
        }
    }

    /**
     * After a drag of a slide window: glides to the nearer side edge.
     */
    private void slideToEdge() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = holder.getWidth();
        int left = options.slideLeftMargin;
        int right = screenWidth - width - options.slideRightMargin;
        int target = params.x + width / 2 < screenWidth / 2 ? left : right;
        ValueAnimator animator = ValueAnimator.ofInt(params.x, target);
        animator.setDuration(options.moveDuration);
        if (options.moveInterpolator != null) {
            animator.setInterpolator(options.moveInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), params.y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (options.listener != null) {
                    options.listener.onMoveAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (options.listener != null) {
                    options.listener.onMoveAnimEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * Holds the view; takes over touches that move further than a tap, so taps still reach the view.
     */
    private class Holder extends FrameLayout {

        private final int slop;
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean dragging;

        Holder(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (options.moveType != MoveType.slide) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getRawX() - downRawX) > slop || Math.abs(event.getRawY() - downRawY) > slop) {
                        dragging = true;
                    }
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (options.moveType != MoveType.slide) {
                return super.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    moveTo(downX + (int) (event.getRawX() - downRawX), downY + (int) (event.getRawY() - downRawY));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        slideToEdge();
                    }
                    return true;
            }
            return true;
        }
    }

    /**
     * Counts the app's started screens to tell when the user went to the desktop and came back.
     */
    private class AppVisibility implements Application.ActivityLifecycleCallbacks {

        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
            if (started == 1 && hiddenOnDesktop) {
                hiddenOnDesktop = false;
                holder.setVisibility(View.VISIBLE);
                if (options.listener != null) {
                    options.listener.onShow();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started = Math.max(0, started - 1);
            if (started > 0) {
                return;
            }
            if (options.desktopShow) {
                if (options.listener != null) {
                    options.listener.onBackToDesktop();
                }
            } else {
                hiddenOnDesktop = true;
                holder.setVisibility(View.GONE);
                if (options.listener != null) {
                    options.listener.onHide();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static class B {

        private final Context context;
        private View view;
        private int widthSide = -1;
        private float widthRatio;
        private int heightSide = -1;
        private float heightRatio;
        private int xSide = -1;
        private float xRatio;
        private int ySide = -1;
        private float yRatio;
        private int moveType;
        private int slideLeftMargin;
        private int slideRightMargin;
        private long moveDuration = 300;
        private TimeInterpolator moveInterpolator;
        private ViewStateListener listener;
        private boolean desktopShow;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Width as a ratio of Screen.width or Screen.height.
         */
        public B setWidth(int screenType, float ratio) {
            widthSide = screenType;
            widthRatio = ratio;
            return this;
        }

        public B setHeight(int screenType, float ratio) {
            heightSide = screenType;
            heightRatio = ratio;
            return this;
        }

        public B setX(int screenType, float ratio) {
            xSide = screenType;
            xRatio = ratio;
            return this;
        }

        public B setY(int screenType, float ratio) {
            ySide = screenType;
            yRatio = ratio;
            return this;
        }

        /**
         * MoveType.slide with the gaps (px) kept to the left and right edge.
         */
        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        /**
         * Length (ms) and curve of the slide to the edge.
         */
        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            moveDuration = duration;
            moveInterpolator = interpolator;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * true: the window stays while the app is in the background; false: it is hidden then.
         */
        public B setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        /**
         * Shows the window, replacing the one built before.
         */
        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            // In this stub a second build() silently destroys the earlier window. The FloatWindow
            // library instead keys windows by tag and throws IllegalArgumentException when a
            // window with the same tag already exists.
            destroy();
            current = new FloatWindow(this);
            current.show();
        }

        private int size(DisplayMetrics metrics, int side, float ratio, int unset) {
            if (side < 0) {
                return unset;
            }
            return (int) ((side == Screen.height ? metrics.heightPixels : metrics.widthPixels) * ratio);
        }
    }
}

// Stand-in for SVGAPlayer's SVGAImageView (library not served by any registry): plays the loops of the SVGADrawable
// it holds and reports them to its SVGACallback; nothing is drawn.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    public enum FillMode {
        /** after stopping, show the first frame */
        Backward,
        /** after stopping, keep the last frame */
        Forward
    }

    private SVGACallback callback;
    private int loops;
    private boolean clearsAfterStop = true;
    private FillMode fillMode = FillMode.Forward;
    private int loopsPlayed;
    private final Runnable nextLoop = new Runnable() {
        @Override
        public void run() {
            loopEnded();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Times to play; 0 plays until the view goes away.
     */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /**
     * Whether the drawable is removed when the animation ends
     */
    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    /**
     * Plays the SVGADrawable set with setImageDrawable from its first frame.
     */
    public void startAnimation() {
        removeCallbacks(nextLoop);
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        drawable.currentFrame = 0;
        loopsPlayed = 0;
        playLoop(drawable);
    }

    private void playLoop(SVGADrawable drawable) {
        int frames = drawable.videoItem.getFrames();
        for (int frame = 0; frame < frames; frame++) {
            drawable.currentFrame = frame;
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
        }
        if (loops > 0) {
            post(nextLoop);
        }
    }

    private void loopEnded() {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        loopsPlayed++;
        if (loopsPlayed < loops) {
            if (callback != null) {
                callback.onRepeat();
            }
            playLoop(drawable);
            return;
        }
        int frames = drawable.videoItem.getFrames();
        drawable.currentFrame = fillMode == FillMode.Backward ? 0 : Math.max(0, frames - 1);
        if (clearsAfterStop) {
            setImageDrawable(null);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextLoop);
    }
}

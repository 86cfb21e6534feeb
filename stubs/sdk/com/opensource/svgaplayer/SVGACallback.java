// Stand-in for SVGAPlayer's SVGACallback (library not served by any registry): progress of an SVGAImageView animation.
package com.opensource.svgaplayer;

public interface SVGACallback {

    /**
     * All loops have played.
     */
    void onFinished();

    /**
     * Another loop begins.
     */
    void onRepeat();

    void onStep(int frame, double percentage);
}

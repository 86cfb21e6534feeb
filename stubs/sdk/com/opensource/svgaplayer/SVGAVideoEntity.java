// Stand-in for SVGAPlayer's SVGAVideoEntity (library not served by any registry): a parsed animation. The movie data
// is checked to inflate but not interpreted (nothing is drawn), so it has no frames to play.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    SVGAVideoEntity() {
    }

    /**
     * Frames in one loop (none: the movie is not decoded)
     */
    int getFrames() {
        return 0;
    }
}

// Stand-in for the dueeeke video player's IjkVideoView (library not served by any registry): the video view the
// screens use; all its work is in BaseIjkVideoView.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;

public class IjkVideoView extends BaseIjkVideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

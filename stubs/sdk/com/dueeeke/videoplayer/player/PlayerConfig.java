// Stand-in for the dueeeke video player's PlayerConfig (library not served by any registry): playback options.
package com.dueeeke.videoplayer.player;

public class PlayerConfig {

    final boolean looping;
    final boolean hideActionBar;

    private PlayerConfig(Builder builder) {
        looping = builder.looping;
        hideActionBar = builder.hideActionBar;
    }

    public static class Builder {

        private boolean looping;
        private boolean hideActionBar = true;

        /**
         * Start again from the beginning at the end.
         */
        public Builder setLooping() {
            looping = true;
            return this;
        }

        /**
         * Whether full screen hides the activity's action bar (it does unless set to false).
         */
        public Builder setHideActionBar(boolean hideActionBar) {
            this.hideActionBar = hideActionBar;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}

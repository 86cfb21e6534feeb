// Stand-in for FloatWindow's ViewStateListener (library not served by any registry): what happens to the window.
package com.yhao.floatwindow;

public interface ViewStateListener {

    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    /**
     * No screen of the app is visible any more (the window stays, as setDesktopShow(true) asks).
     */
    void onBackToDesktop();
}

// Stand-in for FloatWindow's MoveType (library not served by any registry): how the window may be moved.
package com.yhao.floatwindow;

public final class MoveType {

    /**
     * Draggable; on release it slides to the nearer side edge. Other values leave the window where it is put.
     */
    public static final int slide = 3;

    private MoveType() {
    }
}

// Stand-in for FloatWindow's Screen (library not served by any registry): which screen side a size ratio is of.
package com.yhao.floatwindow;

public final class Screen {

    public static final int width = 0;
    public static final int height = 1;

    private Screen() {
    }
}

// Stand-in for FloatWindow's PermissionListener (library not served by any registry): the overlay permission answer.
package com.yhao.floatwindow;

public interface PermissionListener {

    void onSuccess();

    void onFail();
}

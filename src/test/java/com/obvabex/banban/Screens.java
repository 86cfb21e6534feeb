package com.obvabex.banban;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.app.controller.AppController;
import com.app.msg.WebSocketManager;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.app.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers: screens opened and closed again, and the main screen with its service and websocket. */
final class Screens {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screens() {
    }

    /** Starts the activity as the system would; closeAll ends it. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen;
    }

    /**
     * Ends the screens a test opened (their listeners and sockets would outlive it) and forgets
     * FileProvider's roots (it keeps the first test's directories for the whole JVM).
     */
    static void closeAll() throws Exception {
        for (ActivityController<?> screen : OPENED) {
            screen.close();
        }
        OPENED.clear();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The main screen as after signing in (the session the sign-in starts), the service it asks for
     * started as the system does, the websocket connected.
     */
    static ActivityController<MainActivity> main() throws Exception {
        AppController.getInstance().getFunctionRouter().initSession();
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", service);
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        AppTest.waitFor(() -> WebSocketManager.getInstance().getState() == 1);
        return main;
    }
}

package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.AppController;
import com.app.controller.MainController;
import com.app.model.RuntimeData;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.dialog.VoiceChatDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** app:// URLs through the router to the main screen, at once or when the app comes to the front. */
public class RoutingTest extends AppTest {

    @Before
    public void soundsPlay() {
        // the call screen rings: Robolectric's player needs to know the length of what it plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A call to the signed-in user from another user, made before the user's app is up. */
    private String callFromAnother(JSONObject me) throws Exception {
        JSONObject caller = server.state().addUser("小明");
        // The caller signs in on the server to get a session id, posts the call to the signed-in
        // user with it, and the call's id is returned for the detail url.
        String sid = server.state().signIn(caller.getString("id"));
        return UiSteps.post(server.baseUrl() + "/api/dialogs/call", sid, "user_id", me.getString("id")).getString("id");
    }

    private static void open(String url) {
        AppController.getInstance().getFunctionRouter().openUrl(url);
    }

    @Test
    public void dialogDetailUrlOpensThatCall() throws Exception {
        String id = callFromAnother(signedIn("小美"));
        launch(MainActivity.class);
        idle(100);
        // The router does not show the call itself: it starts an activity that carries the url in
        // "str", and the test then launches that intent.
        open("app://dialogs/detail?id=" + id);
        Intent intent = nextStarted();
        assertEquals("app://dialogs/detail?id=" + id, intent.getStringExtra("str"));
        launch(intent);
        waitFor(() -> dialog() instanceof VoiceChatDialog && dialog().isShowing());
    }

    @Test
    public void flashesUrlOpensTheFlashTab() throws Exception {
        signedIn("小美").put("sex", 0);
        launch(MainActivity.class);
        idle(100);
        open("app://dialogs/flashes");
        MainActivity main = launch(nextStarted());
        idle(100);
        // The grab-chat tab is selected and the home tab is not.
        assertTrue(main.findViewById(R.id.tv_grab_chat).isSelected());
        assertTrue(!main.findViewById(R.id.tv_home).isSelected());
    }

    @Test
    public void aUrlForTheBackgroundWaitsUntilTheAppComesToTheFront() throws Exception {
        String id = callFromAnother(signedIn("小美"));
        UiSteps.noActivityStarted();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        main.pause().stop();
        assertTrue(RuntimeData.getInstance().isBack());
        open("app://dialogs/detail?id=" + id);
        idle(100);
        // Nothing is started while the app is in the background; the url is held as pending
        // instead.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("app://dialogs/detail?id=" + id, MainController.getInstance().getPendingUrl());
        main.start().resume();
        // Resuming runs the pending url, which shows the call dialog and clears the pending url to
        // the empty string.
        waitFor(() -> dialog() instanceof VoiceChatDialog && dialog().isShowing());
        assertEquals("", MainController.getInstance().getPendingUrl());
    }
}

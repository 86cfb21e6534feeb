package com.obvabex.banban.call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.AppController;
import com.app.model.BaseRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.User;
import com.app.msg.WebSocketManager;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.app.MainService;
import com.obvabex.banban.dialog.VoiceChatDialog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.server.CallApi;

/** The app's user and second users of the stand-in (driven through its HTTP API), for the call tests. */
public abstract class CallTestBase extends AppTest {

    /** The pushes the second users' sockets received. */
    protected final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    private final Map<String, String> sids = new HashMap<>();
    private ServiceController<MainService> service;
    /** The main screen openMain() opened. */
    protected MainActivity main;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void sounds() {
        // the ringtones of the call screen play for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Closes the main screen and leaves the voice channel, so neither outlives the test. */
    @After
    public void closeMain() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        if (service != null) {
            service.withIntent(new Intent().putExtra("type", 8)).startCommand(0, 0);
        }
    }

    /** The app's signed-in user with the given sex. */
    protected String me(String nickname, int sex) {
        JSONObject u = signedIn(nickname);
        u.put("sex", sex);
        BaseRuntimeData.getInstance().setUser(u.toJavaObject(User.class));
        sids.put(u.getString("id"), RuntimeData.getInstance().getSid());
        return u.getString("id");
    }

    /** The app's user, on the main screen with its websocket open. */
    protected String online(String nickname, int sex) throws Exception {
        String id = me(nickname, sex);
        AppController.getInstance().getFunctionRouter().initSession(); // as at a start with a stored session
        openMain();
        waitFor(() -> WebSocketManager.getInstance().getState() == 1);
        runServices();
        return id;
    }

    /** Opens the main screen (closed again after the test). */
    protected MainActivity openMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        return main = mainScreen.get();
    }

    /** A second user of the stand-in, online through its own websocket; returns its id. */
    protected String peer(String nickname, int sex) throws Exception {
        JSONObject u = server.state().addUser(nickname);
        u.put("sex", sex);
        String sid = server.state().signIn(u.getString("id"));
        sids.put(u.getString("id"), sid);
        new WebSocketClient(new URI(server.wsUrl() + "?sid=" + sid)) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String s) {
                pushes.add(JSONObject.parseObject(s));
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        }.connectBlocking();
        return u.getString("id");
    }

    /** A request of a user to the stand-in, in that user's session. */
    protected JSONObject as(String userId, String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("sid", sids.get(userId));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        return JSONObject.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Hands the services the app started to its MainService, as the system does. */
    protected void runServices() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MainService.class).create();
            }
            service.withIntent(i).startCommand(0, 0);
        }
    }

    protected VoiceChatDialog callScreen() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceChatDialog && ShadowDialog.getLatestDialog().isShowing());
        return (VoiceChatDialog) ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stand-in's newest dialog. */
    protected JSONObject dialog() {
        JSONObject last = null;
        for (JSONObject d : server.api(CallApi.class).dialogs.values()) {
            last = d;
        }
        return last;
    }

    /** A call from one user to another, answered and then hung up; returns its id. */
    protected String endedCall(String caller, String callee) throws Exception {
        String id = as(caller, "/api/dialogs/call", "user_id", callee).getString("id");
        as(callee, "/api/dialogs/response", "id", id, "action", "accept");
        as(caller, "/api/dialogs/close", "id", id);
        return id;
    }

    /** The action of the last dialog pushed to the second users. */
    protected String lastPush() {
        String action = null;
        for (JSONObject p : pushes) {
            if ("dialog".equals(p.getString("model"))) {
                action = p.getJSONArray("dialogs").getJSONObject(0).getString("action");
            }
        }
        return action;
    }
}

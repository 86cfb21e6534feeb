package com.obvabex.banban.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.AppController;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.app.msg.WebSocketManager;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.AnchorEvaluateActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.app.MainService;
import com.obvabex.banban.app.VoiceService;
import com.obvabex.banban.dialog.GiftDialog;
import com.obvabex.banban.dialog.VoiceChatDialog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.server.CallApi;

/** E1/E2: voice calls between the app's user and a second user of the stand-in. */
public class VoiceCallTest extends AppTest {

    /** Pushes the second user's socket received. */
    private final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    private final Map<String, String> sids = new HashMap<>();
    private ServiceController<MainService> service;

    @Before
    public void sounds() {
        // the ringtones of the call screen play for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The app's user with the given sex, on the main screen with its websocket open. */
    private String online(String nickname, int sex) throws Exception {
        JSONObject u = signedIn(nickname);
        u.put("sex", sex);
        BaseRuntimeData.getInstance().setUser(u.toJavaObject(User.class));
        AppController.getInstance().getFunctionRouter().initSession(); // as at a start with a stored session
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> WebSocketManager.getInstance().getState() == 1);
        runServices();
        return u.getString("id");
    }

    /** A second user of the stand-in, online through its own websocket; returns its id. */
    private String peer(String nickname, int sex) throws Exception {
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

    /** A request of the second user to the stand-in. */
    private JSONObject as(String userId, String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("sid", sids.get(userId));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(form.build()).build();
        return JSONObject.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Hands the services the app started to its MainService, as the system does. */
    private void runServices() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MainService.class).create();
            }
            service.withIntent(i).startCommand(0, 0);
        }
    }

    private VoiceChatDialog callScreen() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceChatDialog && ShadowDialog.getLatestDialog().isShowing());
        return (VoiceChatDialog) ShadowDialog.getLatestDialog();
    }

    private static GridView grid() {
        return (GridView) ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JSONObject dialog() {
        JSONObject last = null;
        for (JSONObject d : server.api(CallApi.class).dialogs.values()) {
            last = d;
        }
        return last;
    }

    private VoiceChatDialog callFromProfile(String peer) throws Exception {
        UserDetailActivity detail;
        synchronized (server.state()) { // the profile answers after the first frame, as over a network
            detail = launch(new Intent(app(), UserDetailActivity.class).putExtra("str", peer));
            idle(100);
        }
        idle(200);
        detail.findViewById(R.id.rl_voice_call).performClick();
        answerPermissions(detail, true);
        return callScreen();
    }

    @Test
    public void callFromProfileRingsThePeer() throws Exception {
        signedIn("阿明");
        String peer = peer("小红", 0);
        VoiceChatDialog screen = callFromProfile(peer);
        assertEquals(app().getString(R.string.wait_other_party_accept), text(screen.getWindow().getDecorView(), R.id.tv_call_state));
        assertEquals("call", dialog().getString("status"));
        waitFor(() -> !pushes.isEmpty());
        assertEquals(dialog().getString("id"), pushes.get(0).getJSONArray("dialogs").getJSONObject(0).getString("id"));
    }

    @Test
    public void acceptedCallRunsUntilHungUp() throws Exception {
        String me = online("阿明", 1);
        String peer = peer("小红", 0);
        VoiceChatDialog screen = callFromProfile(peer);
        View root = screen.getWindow().getDecorView();
        String id = dialog().getString("id");
        assertEquals(0, as(peer, "/api/dialogs/response", "id", id, "action", "accept").getIntValue("error"));
        waitFor(() -> root.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
        runServices();
        assertTrue(VoiceService.getInstance().isConnected());
        idle(2100);
        assertEquals(app().getString(R.string.duration, "00:02"), text(root, R.id.tv_duration));
        root.findViewById(R.id.iv_mute).performClick();
        root.findViewById(R.id.iv_speaker).performClick();
        runServices();
        assertTrue(VoiceService.getInstance().isMuted() && VoiceService.getInstance().isSpeakerOn());
        // a gift during the call: refused without diamonds, sent once they are bought
        root.findViewById(R.id.iv_gift).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog && grid() != null && grid().getChildCount() > 0);
        grid().getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_give).performClick();
        waitFor(() -> "钻石不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        server.api(CallApi.class).setDiamonds(me, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_give).performClick();
        waitFor(() -> server.api(CallApi.class).diamonds(me) == 4);
        assertEquals(peer, server.api(CallApi.class).giftRecords.get(0).getString("receiver_id"));
        ShadowDialog.getLatestDialog().dismiss();
        // minimized: the floating window while connected, a tap on it brings the screen back
        ShadowSettings.setCanDrawOverlays(true);
        root.findViewById(R.id.iv_dialog_narrow).performClick();
        idle(100);
        assertTrue(!screen.isShowing());
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        ((ViewGroup) views.get(views.size() - 1)).getChildAt(0).performClick();
        VoiceChatDialog again = callScreen();
        assertTrue(again != screen);
        // hang up: closed on the stand-in, the peer told, then the evaluation
        again.findViewById(R.id.iv_dialog_close).performClick();
        waitFor(() -> "close".equals(dialog().getString("status")));
        waitFor(() -> "close".equals(pushes.get(pushes.size() - 1).getJSONArray("dialogs").getJSONObject(0).getString("action")));
        idle(1500);
        Intent next = nextStarted();
        assertEquals(AnchorEvaluateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("str"));
    }
}

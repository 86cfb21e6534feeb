/*
 * Covers voice calls: starting one from a profile, a list row, the chat and the video feed;
 * accepting, muting, gifts, minimizing to a floating window, per-minute charging and hanging up;
 * and the pushes that end a ringing screen. callFromProfile chains profile(), the voice-call tap,
 * the microphone grant and callScreen(), and ringing() checks the screen text, the server's dialog
 * record and the push to the callee together. The stub server's CallApi holds the dialogs, diamond
 * balances and gift records, which tests both set up and inspect.
 */
package com.obvabex.banban.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.AnchorEvaluateActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.activity.UserTransitionListActivity;
import android.support.v7.widget.RecyclerView;
import com.obvabex.banban.app.VoiceService;
import com.obvabex.banban.dialog.GiftDialog;
import com.obvabex.banban.dialog.VoiceChatDialog;

import com.yhao.floatwindow.FloatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import stub.server.CallApi;

/** Voice calls between the app's user and a second user of the stand-in. */
public class VoiceCallTest extends CallTestBase {

    /**
     * The first page of the latest dialog's view pager, taken as the gift grid; callers check that
     * a GiftDialog is showing first, since the casts fail on any other dialog.
     */
    private static GridView grid() {
        return (GridView) ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getChildAt(0);
    }

    private UserDetailActivity profile(String userId) throws Exception {
        // The profile gets the user id in the "str" extra, and the idle lets it load before
        // anything is tapped.
        UserDetailActivity detail = launch(new Intent(app(), UserDetailActivity.class).putExtra("str", userId));
        idle(300);
        return detail;
    }

    private VoiceChatDialog callFromProfile(String peer) throws Exception {
        UserDetailActivity detail = profile(peer);
        detail.findViewById(R.id.rl_voice_call).performClick();
        answerPermissions(detail, true);
        return callScreen();
    }

    /** The call screen in the calling state, the callee rung through its socket. */
    private void ringing(String caller, String callee) throws Exception {
        VoiceChatDialog screen = callScreen();
        // The calling-state text, the server's "call" status and the caller-to-callee direction
        // are all checked; joining the two ids with ">" compares direction in one assertion, so
        // "a>b" fails if the roles are swapped.
        assertEquals(app().getString(R.string.wait_other_party_accept), text(screen.getWindow().getDecorView(), R.id.tv_call_state));
        assertEquals("call", dialog().getString("status"));
        assertEquals(caller + ">" + callee, dialog().getString("sender_id") + ">" + dialog().getString("receiver_id"));
        waitFor(() -> "call".equals(lastPush()));
    }

    /** The first row of the home tab's list. */
    private View firstRow() throws Exception {
        // Opens the main screen and waits until the home list has at least one row.
        MainActivity main = openMain();
        waitFor(() -> main.findViewById(R.id.recyclerview) != null && ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildCount() > 0);
        return ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0);
    }

    @Test
    public void callFromProfileNeedsDiamondsForAPricedCall() throws Exception {
        String me = me("阿明", 1);
        String peer = peer("小红", 0);
        // The peer sets a price of 10 diamonds a minute while the app's user has none, so the
        // first tap only shows the toast for missing diamonds and creates no dialog.
        as(peer, "/api/users/update_properties", "dialog_price_diamond_per_minute", "10");
        UserDetailActivity detail = profile(peer);
        detail.findViewById(R.id.rl_voice_call).performClick();
        answerPermissions(detail, true);
        waitFor(() -> "钻石不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.api(CallApi.class).dialogs.isEmpty());
        // Ten diamonds is exactly one minute at this price, enough for the second tap to ring; no
        // permission answer follows it, as the microphone was already granted.
        server.api(CallApi.class).setDiamonds(me, 10);
        nextTapCounts();
        detail.findViewById(R.id.rl_voice_call).performClick();
        ringing(me, peer);
    }

    @Test
    public void callFromAListRow() throws Exception {
        String me = me("小红", 0);
        String peer = peer("阿明", 1);
        firstRow().findViewById(R.id.iv_call).performClick();
        answerPermissions(main, true);
        ringing(me, peer);
    }

    @Test
    public void callFromTheChat() throws Exception {
        String me = me("阿明", 1);
        String peer = peer("小红", 0);
        P2PChatActivity chat = launch(new Intent(app(), P2PChatActivity.class).putExtra("str", peer));
        chat.findViewById(R.id.iv_call).performClick();
        answerPermissions(chat, true);
        ringing(me, peer);
    }

    @Test
    public void callFromTheVideoFeed() throws Exception {
        String me = me("阿明", 1);
        String peer = peer("小红", 0);
        // Tapping the row itself opens the video feed, which is launched from the intent the tap
        // produced.
        firstRow().performClick();
        UserTransitionListActivity feed = launch(nextStarted());
        idle(200);
        feed.findViewById(R.id.rl_immediate_invitation).performClick();
        answerPermissions(feed, true);
        ringing(me, peer);
    }

    @Test
    public void acceptedCallRunsUntilHungUp() throws Exception {
        String me = online("阿明", 1);
        String peer = peer("小红", 0);
        VoiceChatDialog screen = callFromProfile(peer);
        View root = screen.getWindow().getDecorView();
        String id = dialog().getString("id");
        // An error value of 0 means the server took the accept.
        assertEquals(0, as(peer, "/api/dialogs/response", "id", id, "action", "accept").getIntValue("error"));
        waitFor(() -> root.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
        runServices();
        assertTrue(VoiceService.getInstance().isConnected());
        // Waits until the call timer shows two seconds, e.g. "00:02" formatted into the duration
        // string.
        waitFor(() -> app().getString(R.string.duration, "00:02").equals(text(root, R.id.tv_duration)));
        root.findViewById(R.id.iv_mute).performClick();
        root.findViewById(R.id.iv_speaker).performClick();
        runServices();
        assertTrue(VoiceService.getInstance().isMuted() && VoiceService.getInstance().isSpeakerOn());
        // a gift during the call: refused without diamonds, sent once they are bought
        root.findViewById(R.id.iv_gift).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog && grid() != null && grid().getChildCount() > 0);
        // The user holds no diamonds yet, so giving the first gift is refused with a toast.
        grid().getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_give).performClick();
        waitFor(() -> "钻石不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        server.api(CallApi.class).setDiamonds(me, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_give).performClick();
        // With 5 diamonds the same gift goes through and the balance drops to 4, so this first
        // gift costs 1 diamond: 5 - 1 = 4.
        waitFor(() -> server.api(CallApi.class).diamonds(me) == 4);
        assertEquals(peer, server.api(CallApi.class).giftRecords.get(0).getString("receiver_id"));
        // Dismissed so the latest dialog is no longer the gift dialog before the minimize tests.
        ShadowDialog.getLatestDialog().dismiss();
        // minimized without the overlay permission: asked for it, refused, the screen is back
        ShadowSettings.setCanDrawOverlays(false);
        root.findViewById(R.id.iv_dialog_narrow).performClick();
        // Minimizing without the overlay permission starts FloatActivity, which asks for the
        // permission for a result; cancelling it brings back a new call screen instance.
        FloatActivity asking = launch(nextStarted());
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        VoiceChatDialog back = callScreen();
        assertTrue(back != screen);
        // with it: the floating window while connected, a tap on it brings the screen back
        ShadowSettings.setCanDrawOverlays(true);
        back.findViewById(R.id.iv_dialog_narrow).performClick();
        idle(100);
        assertTrue(!back.isShowing());
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The floating window is the last view added to the window manager; tapping its first
        // child reopens the call screen as another new instance.
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        ((ViewGroup) views.get(views.size() - 1)).getChildAt(0).performClick();
        VoiceChatDialog again = callScreen();
        assertTrue(again != back);
        // hang up: closed on the stand-in, the peer told, then the evaluation
        again.findViewById(R.id.iv_dialog_close).performClick();
        waitFor(() -> "close".equals(dialog().getString("status")));
        waitFor(() -> "close".equals(lastPush()));
        // The evaluation screen starts some time after the close, hence the idle before reading
        // the next started activity; it receives the dialog id in "str".
        idle(1500);
        Intent next = nextStarted();
        assertEquals(AnchorEvaluateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("str"));
        runServices();
        assertTrue(!VoiceService.getInstance().isConnected());
    }

    @Test
    public void aPricedCallIsChargedWhileConnectedAndWarnsBeforeTheDiamondsRunOut() throws Exception {
        String me = online("阿明", 1);
        String peer = peer("小红", 0);
        as(peer, "/api/users/update_properties", "dialog_price_diamond_per_minute", "10");
        // Price 10 a minute with 15 diamonds: the first charge takes 10, leaving 5, which is below
        // another minute and triggers the warning toast.
        server.api(CallApi.class).setDiamonds(me, 15);
        callFromProfile(peer);
        as(peer, "/api/dialogs/response", "id", dialog().getString("id"), "action", "accept");
        // Waits until a service start has been queued before running services.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        runServices();
        // the first report pays the first minute; less than another is left
        waitFor(() -> "钻石余额不足一分钟,请及时充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, server.api(CallApi.class).diamonds(me));
        waitFor(() -> dialog().getJSONArray("joined").contains(me)); // the channel join reported
    }

    @Test
    public void calleeAnswersAfterADeniedMicrophoneAndThePeerHangsUp() throws Exception {
        String me = online("阿明", 1);
        String peer = peer("小红", 0);
        // The peer calls the app's user through the server, so the screen opens in the incoming
        // state with an answer button.
        String id = as(peer, "/api/dialogs/call", "user_id", me).getString("id");
        VoiceChatDialog screen = callScreen();
        View root = screen.getWindow().getDecorView();
        assertEquals(app().getString(R.string.invite_voice_call), text(root, R.id.tv_call_state));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_answer).getVisibility());
        // no microphone: the call keeps ringing
        root.findViewById(R.id.iv_answer).performClick();
        // A denied microphone leaves the screen showing and the server status at "call".
        answerPermissions(main, false);
        idle(200);
        assertTrue(screen.isShowing());
        assertEquals("call", dialog().getString("status"));
        // asked again (with the reason first) and granted: connected
        root.findViewById(R.id.iv_answer).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerPermissions(main, true);
        waitFor(() -> root.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
        assertEquals("accept", dialog().getString("status"));
        waitFor(() -> "accept".equals(lastPush()));
        // the caller hangs up: close.mp3, then the evaluation
        as(peer, "/api/dialogs/close", "id", id);
        waitFor(() -> !screen.isShowing());
        Intent next = nextStarted();
        assertEquals(AnchorEvaluateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRepeatedCallPushLeavesOneCoverVideoPlaying() throws Exception {
        String me = online("阿明", 1);
        String peer = peer("小红", 0);
        // The caller gets a cover video, so the incoming screen plays it in one TextureView.
        server.state().users.get(peer).put("cover_video_url", server.baseUrl() + "/files/cover.mp4");
        String id = as(peer, "/api/dialogs/call", "user_id", me).getString("id");
        View root = callScreen().getWindow().getDecorView();
        idle(300);
        assertEquals(1, videos(root));
        // the same call pushed once more
        JSONObject push = new JSONObject();
        push.put("model", "dialog");
        push.put("dialogs", Collections.singletonList(as(me, "/api/dialogs/detail", "id", id)));
        server.push(me, push);
        idle(500);
        assertEquals(1, videos(root));
    }

    /** The video pictures shown under root. */
    private static int videos(View root) {
        // A one-element array lets the lambda update the count; the predicate is false for every
        // view, since a count incremented from 0 is never negative, so find gets no match and n[0]
        // ends as the number of TextureViews it was shown.
        int[] n = {0};
        find(root, v -> v instanceof TextureView && ++n[0] < 0);
        return n[0];
    }

    @Test
    public void rejectCancelAndTimeoutPushesEndTheRingingScreen() throws Exception {
        String me = online("阿明", 1);
        String peer = peer("小红", 0);
        // the callee refuses: its reason is shown
        VoiceChatDialog screen = callFromProfile(peer);
        // A reject from the callee closes the caller's screen with the refusal toast.
        as(peer, "/api/dialogs/response", "id", dialog().getString("id"), "action", "reject");
        waitFor(() -> !screen.isShowing());
        assertEquals("对方拒绝了你的通话", ShadowToast.getTextOfLatestToast());
        // the caller gives up
        as(peer, "/api/dialogs/call", "user_id", me);
        VoiceChatDialog called = callScreen();
        // Closing a call that was never answered ends with status "cancel" on the server.
        as(peer, "/api/dialogs/close", "id", dialog().getString("id"));
        waitFor(() -> !called.isShowing());
        assertEquals("cancel", dialog().getString("status"));
        // nobody answers
        as(peer, "/api/dialogs/call", "user_id", me);
        VoiceChatDialog unanswered = callScreen();
        // Expiring the ringing dialog on the server sends a "timeout" push that closes the screen.
        server.api(CallApi.class).expire(dialog().getString("id"));
        waitFor(() -> !unanswered.isShowing());
        assertEquals("timeout", lastPush());
        // the app's user refuses
        as(peer, "/api/dialogs/call", "user_id", me);
        // Hanging up on an incoming call sends a "reject" push.
        callScreen().findViewById(R.id.iv_hang_up).performClick();
        waitFor(() -> "reject".equals(lastPush()));
    }
}

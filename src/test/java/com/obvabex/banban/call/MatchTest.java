/*
 * Drives the main screen's matching features against the stub server: a man starting flash talk, a
 * woman answering requests from the grab-chat list, and a man answering the invitation overlay.
 * Each test signs the app's user in with online(), adds peers with peer(), acts for those peers on
 * the server through as(), and polls the UI with waitFor() until it reacts. A call counts as
 * connected once callScreen() yields a VoiceChatDialog whose ll_function bar turns visible. Any
 * tap that starts or accepts a call is followed by answerPermissions, because the microphone is
 * asked for at that point.
 */
package com.obvabex.banban.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.obvabex.banban.R;
import com.obvabex.banban.dialog.IncomingCallDialog;
import com.obvabex.banban.dialog.VoiceChatDialog;
import com.obvabex.banban.fragment.GrabChatFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.CallApi;
import stub.server.StubServer;

/** Flash talk, grab chat and the invitation overlay. */
public class MatchTest extends CallTestBase {

    /** The view of the main screen's tab. */
    private View tab(Class<?> fragment) {
        // Returns the view of the first top-level fragment of the given class, or null when none
        // is attached, so callers first tap the tab and idle before dereferencing the result.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void flashTalkCountsWomenAndWaitsUntilOneGrabs() throws Exception {
        online("阿明", 1);
        // Both peers are created with 0 as the second argument, and the counter below is expected
        // to read "2", one per such peer.
        String woman = peer("小红", 0);
        peer("小芳", 0);
        main.findViewById(R.id.tv_flash_talk).performClick();
        // The null check comes first because the flash-talk view may not be inflated yet, and
        // text() would fail on a missing view.
        waitFor(() -> main.findViewById(R.id.tv_current_number) != null
                && "2".equals(text(main.getWindow().getDecorView(), R.id.tv_current_number)));
        main.findViewById(R.id.tv_start_flash).performClick();
        answerPermissions(main, true); // the microphone, for the call that follows
        // The permission answer must come before this wait, since the matching dialog only appears
        // after the microphone request is settled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IncomingCallDialog);
        IncomingCallDialog waiting = (IncomingCallDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在为你匹配", text(waiting.getWindow().getDecorView(), R.id.tv_content));
        // Waits until the server has pushed a "flash" model with at least one dialog, so the
        // request exists before the peer answers it.
        waitFor(() -> pushes.stream().anyMatch(p -> "flash".equals(p.getString("model")) && !p.getJSONArray("dialogs").isEmpty()));
        // a woman grabs it: the wait ends in the connected call
        as(woman, "/api/dialogs/response", "id", dialog().getString("id"), "action", "accept");
        VoiceChatDialog screen = callScreen();
        // The waiting dialog closes only after the accept, so it is checked after the call screen
        // has appeared.
        waitFor(() -> !waiting.isShowing());
        waitFor(() -> screen.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
    }

    @Test
    public void grabChatListFollowsTheSocketAndShowsARefusal() throws Exception {
        String me = online("小红", 0);
        // The app's user charges 10 diamonds a minute; the poor peer has no diamonds set and the
        // rich one gets 100, so only the rich one can pay.
        as(me, "/api/users/update_properties", "dialog_price_diamond_per_minute", "10");
        String poor = peer("阿明", 1);
        String rich = peer("阿强", 1);
        server.api(CallApi.class).setDiamonds(rich, 100);
        // This request is posted before the tab opens, so the first list load shows one row; the
        // rich peer's request at the later step arrives while the list is shown, so its row must
        // come through the socket.
        as(poor, "/api/dialogs/flash");
        main.findViewById(R.id.tv_grab_chat).performClick();
        idle(100);
        RecyclerView list = tab(GrabChatFragment.class).findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 1);
        as(rich, "/api/dialogs/flash");
        waitFor(() -> list.getChildCount() == 2);
        // the poor man's call is refused: the reason shown, the row gone
        list.getChildAt(0).findViewById(R.id.tv_rob).performClick();
        answerPermissions(main, true);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("对方钻石不足,无法接通", ShadowToast.getTextOfLatestToast());
        // No second permission answer is needed: the microphone was granted on the refused
        // attempt, and the remaining row is the rich peer's.
        list.getChildAt(0).findViewById(R.id.tv_rob).performClick();
        VoiceChatDialog screen = callScreen();
        assertEquals("accept", dialog().getString("status"));
        assertEquals(me, dialog().getString("receiver_id"));
        waitFor(() -> screen.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedRefreshKeepsTheGrabChatRowsGrabbable() throws Exception {
        online("小红", 0);
        as(peer("阿强", 1), "/api/dialogs/flash");
        main.findViewById(R.id.tv_grab_chat).performClick();
        idle(100);
        View grab = tab(GrabChatFragment.class);
        RecyclerView list = grab.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 1);
        // Rerouted only after the first load has shown a row, so just the pull-to-refresh gets the
        // error.
        server.route("/api/dialogs/flashes", r -> StubServer.error(StubServer.ERROR, "服务器繁忙"));
        // pulled down, the list's refresh fails: the row shown still answers
        View pull = grab.findViewById(R.id.prl);
        // One gesture with a shared down time: down at y=100, moves to 150 and then 900, up at
        // 900, a long downward drag on the pull-refresh layout.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 900, 0));
        // no frame is drawn here, so the spinner's settling ends by hand, as the next frame would end it
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(pull, "mCircleView"), "onAnimationEnd");
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // The row kept after the failed refresh must still start a call when tapped.
        list.getChildAt(0).findViewById(R.id.tv_rob).performClick();
        answerPermissions(main, true);
        VoiceChatDialog screen = callScreen();
        waitFor(() -> screen.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invitationOverlayRefusesOneAndAcceptsAnother() throws Exception {
        String me = online("阿明", 1);
        String first = peer("小红", 0);
        String second = peer("小芳", 0);
        View overlay = main.findViewById(R.id.rl_invitation_male_voice);
        // The first invitation's id is kept to read its server record after the refusal.
        String refused = as(first, "/api/dialogs/flash_call").getString("id");
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("小红", text(overlay, R.id.tv_nickname));
        main.findViewById(R.id.tv_refuse).performClick();
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // A refusal is recorded in the dialog's "passed" array with the refusing user's id.
        assertTrue(server.api(CallApi.class).dialogs.get(refused).getJSONArray("passed").contains(me));
        as(second, "/api/dialogs/flash_call");
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.tv_accept).performClick();
        answerPermissions(main, true);
        VoiceChatDialog screen = callScreen();
        waitFor(() -> screen.findViewById(R.id.ll_function).getVisibility() == View.VISIBLE);
        // Connecting hides the overlay as well as showing the call screen.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(me, dialog().getString("receiver_id"));
        waitFor(() -> "accept".equals(lastPush()));
    }
}

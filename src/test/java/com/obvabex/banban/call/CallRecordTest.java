/*
 * Checks the call record and missed call lists reached from the Mailbox tab of the main screen.
 * Calls are placed, answered, rejected or closed through the test server's HTTP API in each user's
 * session. The list is then opened through fromMailbox(), which also runs the services the main
 * screen started. Paging is driven by pullUp(), a synthetic drag on the pull-refresh layout. A
 * record's avatar or a missed call row starts a call back, which is checked on the newest dialog
 * the server holds.
 */
package com.obvabex.banban.call;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.obvabex.banban.R;
import com.obvabex.banban.activity.CallRecordActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.MissedCallActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.yan.pullrefreshlayout.PullRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.server.CallApi;

/** Call records and missed calls, opened from the Mailbox. */
public class CallRecordTest extends CallTestBase {

    /** Main screen › Mailbox › the header row. */
    private Intent fromMailbox(int row) throws Exception {
        MainActivity main = openMain();
        // Services started by the main screen are handed to MainService before the Mailbox is
        // opened.
        runServices();
        main.findViewById(R.id.tv_mailbox).performClick();
        // The row is tapped only once it is both present and shown.
        waitFor(() -> main.findViewById(row) != null && main.findViewById(row).isShown());
        main.findViewById(row).performClick();
        return nextStarted();
    }

    private static RecyclerView list(android.app.Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    /** Drags the list up at its end, as for the next page. */
    private static void pullUp(android.app.Activity a) {
        RecyclerView list = list(a);
        // Scrolling to the last item puts the list at its end, where a pull up asks for the next
        // page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(0, 0);
        PullRefreshLayout layout = a.findViewById(R.id.prl);
        long t = SystemClock.uptimeMillis();
        // An upward drag of 300 pixels, from y 400 to y 100, with 10 ms between the events.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void recordsComeInPagesAndOpenThePartner() throws Exception {
        String me = me("阿明", 1);
        String peer = peer("小红", 0);
        // PAGE_SIZE + 1 ended calls that alternate in direction, with even i running from me to
        // peer. Peer is the partner in every record, and one record is left over for a second
        // page.
        for (int i = 0; i < CallApi.PAGE_SIZE + 1; i++) {
            endedCall(i % 2 == 0 ? me : peer, i % 2 == 0 ? peer : me);
        }
        CallRecordActivity records = launch(fromMailbox(R.id.rl_call_record));
        waitFor(() -> list(records).getAdapter().getItemCount() == CallApi.PAGE_SIZE);
        pullUp(records);
        waitFor(() -> list(records).getAdapter().getItemCount() == CallApi.PAGE_SIZE + 1);
        idle(100);
        // A further pull finds no more pages and shows the last-page toast.
        pullUp(records);
        assertEquals(records.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
        list(records).scrollToPosition(0);
        idle(100);
        // Row 0 opens the partner's profile, whichever side placed that call.
        list(records).getChildAt(0).performClick();
        Intent detail = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(peer, detail.getStringExtra("str"));
        // the avatar calls the partner back
        list(records).getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        answerPermissions(records, true);
        callScreen();
        // The call back is the newest dialog on the server, running from me to peer.
        assertEquals(me + ">" + peer, dialog().getString("sender_id") + ">" + dialog().getString("receiver_id"));
    }

    @Test
    public void aMissedCallIsCalledBack() throws Exception {
        String me = me("小红", 0);
        String peer = peer("阿明", 1);
        String id = as(peer, "/api/dialogs/call", "user_id", me).getString("id");
        as(me, "/api/dialogs/response", "id", id, "action", "reject");
        MissedCallActivity missed = launch(fromMailbox(R.id.rl_missed_call));
        waitFor(() -> list(missed).getChildCount() == 1);
        list(missed).getChildAt(0).performClick();
        answerPermissions(missed, true);
        callScreen();
        assertEquals(me, dialog().getString("sender_id"));
        // Peer's socket must have received a dialog push whose action is call.
        waitFor(() -> "call".equals(lastPush()));
    }
}

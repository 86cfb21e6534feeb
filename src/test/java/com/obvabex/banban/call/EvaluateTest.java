/*
 * Checks the two evaluation screens, each launched with the id of a call ended through the test
 * server. The anchor form needs a star rating, gathers options and a text, sends them on commit,
 * and then offers a follow. The user form sends as soon as an option is tapped. Results are read
 * from the comments the server recorded.
 */
package com.obvabex.banban.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.AnchorEvaluateActivity;
import com.obvabex.banban.activity.UserEvaluateActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.server.CallApi;
import stub.server.SocialApi;

/** The evaluation after a call (the call screen opens it with the dialog id, see VoiceCallTest). */
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough for the whole form
public class EvaluateTest extends CallTestBase {

    private List<JSONObject> comments() {
        // The tests read the first entry, so each test must send at most one comment before
        // checking.
        return server.api(CallApi.class).comments;
    }

    @Test
    public void anchorRatesWithOptionsAndFollows() throws Exception {
        String me = me("阿明", 1);
        String peer = peer("小红", 0);
        // Me is the male caller and peer the callee. The form is expected to show the peer's
        // nickname.
        String id = endedCall(me, peer);
        AnchorEvaluateActivity screen = launch(new Intent(app(), AnchorEvaluateActivity.class).putExtra("str", id));
        RecyclerView options = screen.findViewById(R.id.recyclerview);
        waitFor(() -> options.getChildCount() == 8);
        assertEquals("小红", text(screen.getWindow().getDecorView(), R.id.tv_nickname));
        // no stars: refused before sending
        screen.findViewById(R.id.tv_commit).performClick();
        // The refusal shows as a toast, and nothing reaches the server.
        assertEquals(screen.getString(R.string.score_value_not_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(comments().isEmpty());
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        // Taps on positions 0 and 2 select the options with ids 1 and 3.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        ((EditText) screen.findViewById(R.id.et_content)).setText("聊得很好");
        screen.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> screen.isFinishing());
        JSONObject c = comments().get(0);
        assertEquals(4, c.getIntValue("score"));
        assertEquals(Arrays.asList("1", "3"), c.getJSONArray("option_ids"));
        assertEquals("聊得很好", c.getString("content"));
        // The follow icon is used after the commit. It hides itself once the follow is recorded.
        screen.findViewById(R.id.iv_follow).performClick();
        waitFor(() -> screen.findViewById(R.id.iv_follow).getVisibility() == View.GONE);
        assertTrue(server.api(SocialApi.class).isFollowing(me, peer));
    }

    @Test
    public void userSendsEachOptionTap() throws Exception {
        String me = me("小红", 0);
        String peer = peer("阿明", 1);
        // This time the peer placed the call to me.
        String id = endedCall(peer, me);
        UserEvaluateActivity screen = launch(new Intent(app(), UserEvaluateActivity.class).putExtra("str", id));
        RecyclerView options = screen.findViewById(R.id.recyclerview);
        waitFor(() -> options.getChildCount() == 8);
        // A single tap at position 1 sends option 2 at once and closes the screen. The score is 0,
        // since no rating is asked for.
        options.getChildAt(1).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(Arrays.asList("2"), comments().get(0).getJSONArray("option_ids"));
        assertEquals(0, comments().get(0).getIntValue("score"));
    }
}

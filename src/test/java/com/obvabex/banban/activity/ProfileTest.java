/*
 * Drives another user's profile screen against the test server. Each test seeds the server's
 * state, such as a user with albums and posts or gift records. It then opens the screen through
 * open(), which waits until the nickname is drawn, finds the tab fragments with fragment() and
 * counts their rows with rows(). Menu entries sit in a dialog whose list gets no layout pass of
 * its own, so clickRow() measures and lays it out before clicking. Results are checked on screen,
 * in the server's follow, block and visitor records, and in the intents the screen starts.
 */
package com.obvabex.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.model.form.WebForm;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.obvabex.banban.dialog.CategoryDialog;
import com.obvabex.banban.fragment.UserDataFragment;
import com.obvabex.banban.fragment.UserDynamicFragment;
import com.obvabex.banban.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountApi;
import stub.server.CallApi;
import stub.server.SocialApi;

/** Another user's profile, its tabs, actions and received gifts. */
public class ProfileTest extends AppTest {

    /** A woman with an approved and a pending photo, a text post and a video post. */
    private JSONObject other() {
        // Only the first album entry has file_auth 1, and the first profile test expects the album
        // pager to read 1/1, so the pending photo must not be counted.
        JSONObject u = server.state().addUser("小美");
        u.put("sex", 0);
        u.put("age", "22");
        u.put("occupation", "教师");
        JSONArray albums = new JSONArray();
        albums.add(JSONObject.parseObject("{\"image_url\":\"/files/a.jpg\",\"file_auth\":1}"));
        albums.add(JSONObject.parseObject("{\"image_url\":\"/files/b.jpg\",\"file_auth\":0}"));
        u.put("albums", albums);
        // One text post and one video post. The dynamics tab is expected to list both, and the
        // video tab only the second.
        post(u, "你好", "");
        post(u, "", "/files/v.mp4");
        return u;
    }

    private void post(JSONObject u, String content, String video) {
        JSONObject f = JSONObject.parseObject("{\"images\":[],\"likes\":[],\"play_num\":0,\"city\":\"\",\"video_image_url\":\"\"}");
        // Ids follow the feed count at the moment of adding, so successive posts get f0, f1 and so
        // on. They stay unique only as long as nothing is removed from feeds.
        f.put("id", "f" + server.api(AccountApi.class).feeds.size());
        f.put("user_id", u.getString("id"));
        f.put("content", content);
        // The type is chosen by whether a video path was given. The call with an empty video
        // yields text/normal, and the one with /files/v.mp4 yields video/normal.
        f.put("content_type", video.isEmpty() ? "text/normal" : "video/normal");
        f.put("video_url", video);
        // Seconds, not milliseconds.
        f.put("created_at", System.currentTimeMillis() / 1000L);
        server.api(AccountApi.class).feeds.add(f);
    }

    /** Opens the profile; the stand-in answers at once, before its tabs are laid out. */
    public static UserDetailActivity open(String userId) throws Exception {
        UserDetailActivity a = launch(new Intent(app(), UserDetailActivity.class).putExtra("str", userId));
        // A drawn nickname means the profile answer has been rendered. The tabs may still be
        // loading, so callers wait again for their own content.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_nickname)).length() > 0);
        return a;
    }

    private static <T extends Fragment> T fragment(UserDetailActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // Fails the test with the class name of the fragment that is absent, rather than returning
        // null.
        throw new AssertionError(cls.getSimpleName());
    }

    private static int rows(Fragment f) {
        return ((RecyclerView) f.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /** Clicks row `pos` of the dialog's list `id`. */
    static void clickRow(Dialog dialog, int id, int pos) throws InterruptedException {
        RecyclerView rv = dialog.findViewById(id);
        // Without this measure and layout, findViewHolderForAdapterPosition finds no holder in the
        // dialog's list. The width is exactly 1080 pixels and the height is capped at 1920.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(50);
    }

    @Test
    public void profileShowsDataPostsVideosAndApprovedAlbumsAndRecordsTheVisit() throws Exception {
        String me = signedIn("我").getString("id");
        JSONObject she = other();
        UserDetailActivity a = open(she.getString("id"));
        assertEquals("小美", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        // The page indicator counts only the approved album photo, so one page of one.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_page)).getText().toString().equals("1/1"));
        UserDataFragment data = fragment(a, UserDataFragment.class);
        assertEquals("教师", ((TextView) data.getView().findViewById(R.id.tv_occupation)).getText().toString());
        waitFor(() -> rows(fragment(a, UserDynamicFragment.class)) == 2 && rows(fragment(a, VideoFragment.class)) == 1);
        // Visitors are keyed by the visited user and then by the visitor, so opening her profile
        // must have recorded me under her id.
        assertTrue(server.api(SocialApi.class).visitors.get(she.getString("id")).containsKey(me));
    }

    @Test
    public void followBlockReportAndMessageFromTheProfile() throws Exception {
        String me = signedIn("我").getString("id");
        String she = other().getString("id");
        SocialApi social = server.api(SocialApi.class);
        UserDetailActivity a = open(she);
        TextView follow = a.findViewById(R.id.tv_follow_state);
        follow.performClick();
        // The button toggles. The first click follows and switches the label to the followed text,
        // and the second click unfollows and returns to the follow label.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        assertTrue(social.isFollowing(me, she));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("关注"));
        assertFalse(social.isFollowing(me, she));

        // Row 0 of the more menu toggles the block. The first pass expects her blocked and the
        // second expects the block lifted, with the menu opened anew on each pass.
        for (boolean black : new boolean[]{true, false}) {
            a.findViewById(R.id.iv_more).performClick();
            idle(50);
            assertTrue(ShadowDialog.getLatestDialog() instanceof CategoryDialog);
            clickRow(ShadowDialog.getLatestDialog(), R.id.recyclerview, 0);
            waitFor(() -> social.isBlacking(me, she) == black);
        }
        a.findViewById(R.id.iv_more).performClick();
        idle(50);
        // Row 1 of the same menu is the report, which opens a web page with the complaint path for
        // her id.
        clickRow(ShadowDialog.getLatestDialog(), R.id.recyclerview, 1);
        Intent report = nextStarted();
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(((WebForm) report.getSerializableExtra("param")).getUrl().contains("/m/users/complain?user_id=" + she));

        a.findViewById(R.id.rl_private_message).performClick();
        Intent chat = nextStarted();
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(she, chat.getStringExtra("str"));
    }

    @Test
    public void theGiftRowOpensTheUsersReceivedGifts() throws Exception {
        String me = signedIn("我").getString("id");
        String she = other().getString("id");
        // Three records but only two distinct gift ids, each record with num 2. Gift 1 totals 2,
        // and gift 3 totals 2 + 2 = 4.
        for (String gift : new String[]{"1", "3", "3"}) {
            JSONObject g = JSONObject.parseObject("{\"price\":1,\"num\":2,\"image_url\":\"\"}");
            g.put("gift_id", gift);
            g.put("name", "礼物" + gift);
            g.put("sender_id", me);
            g.put("receiver_id", she);
            server.api(CallApi.class).giftRecords.add(g);
        }
        UserDetailActivity a = open(she);
        View data = fragment(a, UserDataFragment.class).getView();
        // The number in the label counts distinct gifts, 2 here, not the three records.
        assertEquals("收到的礼物(2)", ((TextView) data.findViewById(R.id.tv_receive_gift)).getText().toString());
        data.findViewById(R.id.iv_gift_more).performClick();
        GiftListActivity list = launch(nextStarted());
        RecyclerView grid = list.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The second tile is gift 3, whose two records of 2 add up to X4. getChildAt relies on the
        // grid showing its tiles in adapter order.
        assertEquals("X4", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_number)).getText().toString());
    }
}

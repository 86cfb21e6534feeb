/*
 * Checks the full-screen feeds: the cover feed opened from the newest list, a single cover, and
 * the short-video feed opened from a profile's video grid. The tests cover paging, likes, follows,
 * private chat and invitations against the stub server. callPlaced is the shared check for an
 * invitation: it grants the permissions asked for, waits for the server's dialog record to name
 * the receiver, and waits for VoiceChatDialog. Videos are added with video, which appends ordered
 * feed JSON to AccountApi's feeds.
 */
package com.obvabex.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.DiscoverTest;
import com.obvabex.banban.R;
import com.obvabex.banban.dialog.VoiceChatDialog;
import com.obvabex.banban.fragment.HomeFragment;
import com.obvabex.banban.fragment.NewestFragment;
import com.obvabex.banban.fragment.VideoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountApi;
import stub.server.CallApi;
import stub.server.SocialApi;

/** The full-screen feeds of user covers and of short videos. */
public class FeedTest extends DiscoverTest {

    private void callPlaced(android.app.Activity screen, String receiverId) throws InterruptedException {
        idle(50);
        answerPermissions(screen, true);
        // Polled until the first dialog record carries a receiver id, then that id is compared.
        waitFor(() -> !server.api(CallApi.class).dialogs.isEmpty()
                && server.api(CallApi.class).dialogs.values().iterator().next().getString("receiver_id") != null);
        // Only the first record in the map's iteration order is checked.
        assertEquals(receiverId, server.api(CallApi.class).dialogs.values().iterator().next().getString("receiver_id"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceChatDialog);
    }

    @Test
    public void coverFeedFromNewestPagesAndInvites() throws Exception {
        me(1, 25);
        MainActivity main = launch(MainActivity.class);
        NewestFragment newest = null;
        // The newest list is a child of HomeFragment, the first fragment of MainActivity.
        for (Fragment f : ((HomeFragment) main.getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager().getFragments()) {
            if (f instanceof NewestFragment) {
                newest = (NewestFragment) f;
            }
        }
        RecyclerView list = newest.getView().findViewById(R.id.recyclerview);
        // The first page holds 20 of the 25 users; the rest come with the next page.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // a man taps a woman: her cover video, in the feed of the list (latest sign-ups first)
        row(list, 2).performClick();
        Intent next = nextStarted();
        assertEquals(UserTransitionListActivity.class.getName(), next.getComponent().getClassName());
        UserTransitionListActivity feed = launch(next);
        idle(100);
        TextView name = feed.findViewById(R.id.tv_name);
        assertEquals("用户22", name.getText().toString());
        RecyclerView pages = feed.findViewById(R.id.rv);
        // The feed opens with the same 20 items as the list.
        assertEquals(20, pages.getAdapter().getItemCount());

        // swiping on near the end loads the next page of the same list
        pages.smoothScrollToPosition(15);
        waitFor(() -> pages.getAdapter().getItemCount() == 25);
        assertEquals("用户9", name.getText().toString());
        pages.smoothScrollToPosition(24);
        // Position 24, the last, is 用户0, the earliest sign-up.
        waitFor(() -> name.getText().toString().equals("用户0"));

        feed.findViewById(R.id.iv_private_message).performClick();
        Intent chat = nextStarted();
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the shown user's id in "str".
        assertEquals(idOf("用户0"), chat.getStringExtra("str"));
        feed.findViewById(R.id.iv_avatar).performClick();
        assertEquals(UserDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        feed.findViewById(R.id.rl_immediate_invitation).performClick();
        callPlaced(feed, idOf("用户0"));
    }

    @Test
    public void singleCoverInvitesAndOpensChat() throws Exception {
        JSONObject me = me(1, 1);
        // Her public JSON as this user sees it, turned into the User that the cover screen takes
        // as its "param" extra.
        User her = server.api(AccountApi.class).publicJson(server.state().users.get(idOf("用户0")), me.getString("id"))
                .toJavaObject(User.class);
        UserTransitionActivity cover = launch(new Intent(app(), UserTransitionActivity.class).putExtra("param", her));
        assertEquals("用户0", ((TextView) cover.findViewById(R.id.tv_name)).getText().toString());
        cover.findViewById(R.id.iv_private_message).performClick();
        assertEquals(her.getId(), nextStarted().getStringExtra("str"));
        cover.findViewById(R.id.ll_immediate_invitation).performClick();
        callPlaced(cover, her.getId());
    }

    private JSONObject video(String userId, String id, String content) {
        // The true flag makes the fastjson object keep its keys in insertion order.
        JSONObject feed = new JSONObject(true);
        feed.put("id", id);
        feed.put("user_id", userId);
        feed.put("content", content);
        feed.put("content_type", "video/normal");
        feed.put("images", new JSONArray());
        feed.put("video_url", "/files/" + id + ".mp4");
        feed.put("likes", new JSONArray());
        // created_at is in seconds.
        feed.put("created_at", System.currentTimeMillis() / 1000L);
        server.api(AccountApi.class).feeds.add(feed);
        return feed;
    }

    @Test
    public void shortVideosFromProfileLikePlayFollowCall() throws Exception {
        JSONObject me = me(1, 1);
        String her = idOf("用户0");
        JSONObject older = video(her, "v1", "海边");
        JSONObject newer = video(her, "v2", "跳舞");
        UserDetailActivity detail = launch(new Intent(app(), UserDetailActivity.class).putExtra("str", her));
        VideoFragment videos = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) {
                videos = (VideoFragment) f;
            }
        }
        RecyclerView grid = videos.getView().findViewById(R.id.recyclerview);
        // The grid lists newest first, so row 1 is the older video "海边", and the started intent
        // carries the position "1".
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        row(grid, 1).performClick();
        Intent next = nextStarted();
        assertEquals("1", next.getStringExtra("str"));
        TikTokActivity tiktok = launch(next);
        idle(100);
        assertEquals("海边", ((TextView) tiktok.findViewById(R.id.tv_content)).getText().toString());
        // Showing a video adds one play to its record on the server.
        waitFor(() -> older.getIntValue("play_num") == 1);

        TextView like = tiktok.findViewById(R.id.tv_like);
        like.performClick();
        // Each tap on the like toggles it: the first adds this user's id to likes, the second
        // removes it.
        waitFor(() -> "1".equals(like.getText().toString()));
        assertTrue(older.getJSONArray("likes").contains(me.getString("id")));
        like.performClick();
        waitFor(() -> "0".equals(like.getText().toString()));
        assertTrue(older.getJSONArray("likes").isEmpty());

        tiktok.findViewById(R.id.iv_follow).performClick();
        // The follow button hides once the follow has been made.
        waitFor(() -> tiktok.findViewById(R.id.iv_follow).getVisibility() == View.GONE);
        assertTrue(server.api(SocialApi.class).isFollowing(me.getString("id"), her));

        RecyclerView pages = tiktok.findViewById(R.id.rv);
        // Scrolling back to position 0 shows the newer video and counts its play.
        pages.smoothScrollToPosition(0);
        waitFor(() -> newer.getIntValue("play_num") == 1);
        assertEquals("跳舞", ((TextView) tiktok.findViewById(R.id.tv_content)).getText().toString());
        // Tapping the svga view places the invitation.
        tiktok.findViewById(R.id.svga).performClick();
        callPlaced(tiktok, her);
    }
}

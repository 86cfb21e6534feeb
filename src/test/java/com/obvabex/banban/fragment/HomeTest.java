/*
 * Exercises the home fragment's child tabs on the main screen (recommend, newest and ranking) and
 * its search panel, against the stub server's SocialApi and CallApi. tab() finds a child fragment
 * of the home fragment by class, and the tests load lists, page them with dragUp, and follow row
 * taps to started activities or calls. Users are looked up by nickname with idOf, and the server's
 * dialogs, follow state and gift records are checked after each action.
 */
package com.obvabex.banban.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.DiscoverTest;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.activity.WebActivity;
import com.obvabex.banban.dialog.VoiceChatDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.CallApi;
import stub.server.SocialApi;

/** The Home tabs of the main screen. */
public class HomeTest extends DiscoverTest {

    private <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
        // Takes the home fragment as the main screen's first fragment and searches its child
        // fragments; a missing tab fails the test with the class name instead of returning null.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getName());
    }

    @Test
    public void recommendPagesBannersAndRowActions() throws Exception {
        // The banner is added before launch so the first load includes it; its link is checked
        // through the WebActivity start.
        server.api(SocialApi.class).addBanner("/files/b1.png", "/m/products/vip");
        me(0, 25);
        MainActivity main = launch(MainActivity.class);
        RecommendFragment f = tab(main, RecommendFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        // the banner header + the first page of 20
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        ViewGroup pager = row(list, 0).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());

        dragUp(f.getView().findViewById(R.id.prl), list);
        // The second page adds the remaining 5 users (26 items); a further drag loads nothing, so
        // the count stays 26.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        dragUp(f.getView().findViewById(R.id.prl), list);
        idle(300);
        assertEquals(26, list.getAdapter().getItemCount());

        View first = row(list, 1);
        assertEquals("用户0", ((TextView) first.findViewById(R.id.tv_nickname)).getText().toString());
        String id = idOf("用户0");
        first.performClick();
        Intent detail = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("str"));
        first.findViewById(R.id.iv_private_message).performClick();
        assertEquals(P2PChatActivity.class.getName(), nextStarted().getComponent().getClassName());

        first.findViewById(R.id.iv_call).performClick();
        idle(50);
        answerPermissions(main, true);
        // Waits until the server holds a dialog that already has a receiver id, then checks it is
        // the tapped row's user.
        waitFor(() -> !server.api(CallApi.class).dialogs.isEmpty()
                && server.api(CallApi.class).dialogs.values().iterator().next().getString("receiver_id") != null);
        JSONObject call = server.api(CallApi.class).dialogs.values().iterator().next();
        assertEquals(id, call.getString("receiver_id"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceChatDialog);
    }

    @Test
    public void newestListsLatestSignUpsFirst() throws Exception {
        JSONObject me = me(0, 22);
        // Only the latest sign-up is priced at 10 diamonds a minute; it heads the newest list, so
        // its row's call needs diamonds.
        server.state().users.get(idOf("用户21")).put("dialog_price_diamond_per_minute", 10);
        MainActivity main = launch(MainActivity.class);
        NewestFragment f = tab(main, NewestFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View first = row(list, 0);
        assertEquals("用户21", ((TextView) first.findViewById(R.id.tv_nickname)).getText().toString());
        dragUp(f.getView().findViewById(R.id.prl), list);
        // After paging, all 22 users are listed and the earliest sign-up is last, at index 21.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals("用户0", ((TextView) row(list, 21).findViewById(R.id.tv_nickname)).getText().toString());

        first = row(list, 0);
        first.findViewById(R.id.iv_private_message).performClick();
        Intent chat = nextStarted();
        assertEquals(P2PChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(idOf("用户21"), chat.getStringExtra("str"));
        first.findViewById(R.id.iv_call).performClick();
        idle(50);
        answerPermissions(main, true);
        // diamonds are bought: without them the call is refused
        waitFor(() -> "钻石不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.api(CallApi.class).dialogs.isEmpty());
        // With 100 diamonds the repeated tap on the same row creates the call.
        server.api(CallApi.class).setDiamonds(me.getString("id"), 100);
        nextTapCounts();
        first.findViewById(R.id.iv_call).performClick();
        waitFor(() -> !server.api(CallApi.class).dialogs.isEmpty()
                && server.api(CallApi.class).dialogs.values().iterator().next().getString("receiver_id") != null);
        assertEquals(idOf("用户21"), server.api(CallApi.class).dialogs.values().iterator().next().getString("receiver_id"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceChatDialog);
    }

    @Test
    public void rankingFromGiftsWithOwnRank() throws Exception {
        JSONObject me = me(1, 4);
        JSONObject rich = server.state().addUser("大款");
        rich.put("sex", 1);
        SocialApi social = server.api(SocialApi.class);
        // Gifts sent: the user gives 300, 200 and 100 to three users, and the rich user gives 500
        // to a fourth, so the charm list reads 500, 300, 200 by receiver.
        social.recordGift(me.getString("id"), idOf("用户0"), 300);
        social.recordGift(me.getString("id"), idOf("用户1"), 200);
        social.recordGift(me.getString("id"), idOf("用户2"), 100);
        social.recordGift(rich.getString("id"), idOf("用户3"), 500);
        MainActivity main = launch(MainActivity.class);
        View v = tab(main, RankingFragment.class).getView();
        TextView gold = v.findViewById(R.id.tv_gold_medal_nickname);
        TextView rank = v.findViewById(R.id.tv_you_current_rank_is);
        waitFor(() -> "用户3".equals(gold.getText().toString()));
        assertEquals("500", ((TextView) v.findViewById(R.id.tv_gold_medal_charm_value)).getText().toString());
        assertEquals("用户0", ((TextView) v.findViewById(R.id.tv_silver_medal_nickname)).getText().toString());
        assertEquals("用户1", ((TextView) v.findViewById(R.id.tv_bronze_medal_nickname)).getText().toString());
        // a man does not see his own place on the charm list
        assertEquals(View.GONE, rank.getVisibility());

        // The rich list ranks senders: the user's 300 + 200 + 100 = 600 first, the rich user's 500
        // second, and no third sender, so the bronze slot shows the empty string resource.
        v.findViewById(R.id.tv_rich_list).performClick();
        waitFor(() -> "我".equals(gold.getText().toString()));
        assertEquals("600", ((TextView) v.findViewById(R.id.tv_gold_medal_charm_value)).getText().toString());
        assertEquals("大款", ((TextView) v.findViewById(R.id.tv_silver_medal_nickname)).getText().toString());
        assertEquals(main.getString(R.string.empty), ((TextView) v.findViewById(R.id.tv_bronze_medal_nickname)).getText().toString());
        assertEquals(View.VISIBLE, rank.getVisibility());
        // The user's own rank is shown on this list and ends in 1, as the user leads it.
        assertTrue(rank.getText().toString().endsWith("1"));

        // a gift older than this week counts on neither list
        social.gifts.add(new SocialApi.GiftRecord(rich.getString("id"), idOf("用户3"), 900, System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS));
        v.findViewById(R.id.tv_week_list).performClick();
        idle(300);
        assertTrue(v.findViewById(R.id.tv_week_list).isSelected());
        assertEquals("我", gold.getText().toString());
    }

    private SearchUserFragment openSearch(MainActivity main) throws InterruptedException {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.getView().findViewById(R.id.iv_search).performClick();
        idle(50);
        // The search panel is looked up by its fragment tag after the search icon is tapped.
        return (SearchUserFragment) home.getChildFragmentManager().findFragmentByTag("searchUserFragment");
    }

    private static void type(View root, String keyword) {
        EditText key = root.findViewById(R.id.et_key);
        key.setText(keyword);
        // Setting the text alone does not search; the IME done action submits the keyword.
        key.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void searchAndFollowAsVip() throws Exception {
        JSONObject me = me(1, 0);
        // VIP is set on the server and the app's runtime user is then set from the same JSON.
        server.api(CallApi.class).setVip(me.getString("id"), true);
        BaseRuntimeData.getInstance().setUser(me.toJavaObject(User.class));
        server.state().addUser("小红");
        server.state().addUser("小兰");
        server.state().addUser("阿花");
        View v = openSearch(launch(MainActivity.class)).getView();
        RecyclerView list = v.findViewById(R.id.recyclerview);
        // The keyword with surrounding spaces still matches the two names that contain it, so the
        // search trims it.
        type(v, " 小 ");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        TextView follow = first.findViewById(R.id.tv_follow_state);
        follow.performClick();
        waitFor(() -> server.api(SocialApi.class).isFollowing(me.getString("id"), idOf("小红")));
        waitFor(() -> follow.isSelected());
        first.performClick();
        Intent detail = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(idOf("小红"), detail.getStringExtra("str"));
    }

    @Test
    public void searchMistakes() throws Exception {
        JSONObject me = me(1, 0);
        server.state().addUser("小红");
        MainActivity main = launch(MainActivity.class);
        View v = openSearch(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerview);
        // A keyword of only spaces yields no results.
        type(v, "  ");
        idle(300);
        assertEquals(0, list.getAdapter().getItemCount());
        type(v, "小红");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View first = row(list, 0);
        // Without VIP, tapping follow shows a dialog and records no follow, and tapping the row
        // starts no activity.
        first.findViewById(R.id.tv_follow_state).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(server.api(SocialApi.class).isFollowing(me.getString("id"), idOf("小红")));
        first.performClick();
        idle(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Closing the search panel clears its result list.
        v.findViewById(R.id.iv_close).performClick();
        idle(50);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}

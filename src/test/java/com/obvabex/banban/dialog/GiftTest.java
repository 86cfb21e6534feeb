/*
 * Checks the gift dialog opened from the profile and the chat, and the my-gifts screen, with
 * balances and gift records kept by the stub server's CallApi. giftDialog() waits until the
 * dialog's pager has a page, choose() picks a gift by grid position and optionally a quantity from
 * the popup, and the tests then read the dialog's cost and balance texts and the server's diamonds
 * and received gifts. record() writes gift records straight into CallApi so the my-gifts lists
 * have known content without any diamonds being spent.
 */
package com.obvabex.banban.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.MyGiftActivity;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.ProfileTest;
import com.obvabex.banban.fragment.ReceivedGiftFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.CallApi;

/** Sending a gift from the profile, the chat and the call screen; my gifts. */
public class GiftTest extends AppTest {

    static GiftDialog giftDialog() throws InterruptedException {
        // The instanceof test runs before the cast in the same condition, so the wait keeps
        // polling while another dialog or none is latest.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog
                && ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getChildCount() > 0);
        return (GiftDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps gift `pos` of the first page, then (when number > 0) that quantity in the popup. */
    static void choose(GiftDialog d, int pos, int number) throws InterruptedException {
        // Only the first pager page is used, so pos counts gifts on that page.
        GridView grid = (GridView) laidOut(((ViewPager) d.findViewById(R.id.viewpager)).getChildAt(0));
        grid.getChildAt(pos).performClick();
        if (number > 0) {
            d.findViewById(R.id.tv_number).performClick();
            View popup = laidOut(shadowOf(app()).getLatestPopupWindow().getContentView());
            RecyclerView rows = popup.findViewById(R.id.recyclerview);
            // Each popup row whose number text equals the quantity as a string, e.g. 10 as "10",
            // is tapped; with no match nothing is tapped and the default quantity stays.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_number)).getText().toString().equals("" + number)) {
                    rows.getChildAt(i).performClick();
                }
            }
        }
        idle(50);
    }

    @Test
    public void giveFromTheProfile() throws Exception {
        // The user starts with 200 diamonds, shown as the balance in the dialog.
        String me = signedIn("我").getString("id");
        String she = server.state().addUser("小美").getString("id");
        CallApi calls = server.api(CallApi.class);
        calls.setDiamonds(me, 200);
        ProfileTest.open(she).findViewById(R.id.iv_send_gift).performClick();
        GiftDialog d = giftDialog();
        assertEquals("我的钻石：200", text(d, R.id.tv_my_diamond_number));
        d.findViewById(R.id.tv_give).performClick();
        // Giving before choosing a gift only shows a toast.
        assertEquals("请先选择要赠送的礼物", ShadowToast.getTextOfLatestToast());

        // Ten of a 10-diamond gift costs 100, so the balance goes from 200 to 100 and the server
        // records one entry with num 10.
        choose(d, 2, 10); // 咖啡, 10 diamonds
        assertEquals("需花费：100钻石", text(d, R.id.tv_diamond_demand));
        d.findViewById(R.id.tv_give).performClick();
        waitFor(() -> text(d, R.id.tv_my_diamond_number).equals("我的钻石：100"));
        assertEquals(100, calls.diamonds(me));
        JSONArray got = calls.userGifts(she);
        assertEquals("咖啡", got.getJSONObject(0).getString("name"));
        assertEquals(10, got.getJSONObject(0).getIntValue("num"));
    }

    @Test
    public void giveFromTheChatNeedsEnoughDiamonds() throws Exception {
        String me = signedIn("我").getString("id");
        String she = server.state().addUser("小美").getString("id");
        CallApi calls = server.api(CallApi.class);
        calls.setDiamonds(me, 30);
        P2PChatActivity chat = launch(new Intent(app(), P2PChatActivity.class).putExtra("str", she));
        chat.findViewById(R.id.iv_gift).performClick();
        GiftDialog d = giftDialog();
        // A number of 0 skips the popup; a 50-diamond gift against 30 diamonds is refused, leaving
        // the balance and the peer's gifts unchanged.
        choose(d, 3, 0); // 香水, 50 diamonds
        assertEquals("需花费：50钻石", text(d, R.id.tv_diamond_demand));
        d.findViewById(R.id.tv_give).performClick();
        waitFor(() -> "钻石不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, calls.diamonds(me));
        assertEquals(0, calls.userGifts(she).size());

        // A 1-diamond gift succeeds in the same dialog: 30 - 1 = 29 on the server and in the
        // dialog's balance text.
        choose(d, 0, 0); // 玫瑰, 1 diamond
        d.findViewById(R.id.tv_give).performClick();
        waitFor(() -> calls.diamonds(me) == 29);
        waitFor(() -> text(d, R.id.tv_my_diamond_number).equals("我的钻石：29"));
        assertEquals(1, calls.userGifts(she).size());
    }

    @Test
    public void myGiftsListReceivedAndSent() throws Exception {
        String me = signedIn("我").getString("id");
        String he = server.state().addUser("阿强").getString("id");
        String she = server.state().addUser("小美").getString("id");
        record(he, me, "玫瑰");
        record(me, she, "咖啡");
        MyGiftActivity a = launch(MyGiftActivity.class);
        // Each gift fragment must list one row: the received one shows the sender, the other shows
        // the receiver.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            RecyclerView rv = f.getView().findViewById(R.id.recyclerview);
            waitFor(() -> rv.getChildCount() == 1);
            String who = ((TextView) rv.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString();
            assertEquals(f instanceof ReceivedGiftFragment ? "阿强" : "小美", who);
        }
        // Confirms the loop above covered exactly two fragments.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
    }

    private void record(String from, String to, String name) {
        // Every record gets price, num and diamond of 1, and the gift name serves as its id.
        JSONObject g = JSONObject.parseObject("{\"price\":1,\"num\":1,\"diamond\":1,\"image_url\":\"\",\"created_at\":1}");
        g.put("id", name);
        g.put("name", name);
        g.put("sender_id", from);
        g.put("receiver_id", to);
        server.api(CallApi.class).giftRecords.add(g);
    }
}

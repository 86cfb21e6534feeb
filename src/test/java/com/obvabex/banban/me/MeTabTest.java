/*
 * Checks the Me tab inside the main screen: the signed-in user's fields and diamond balance, the
 * web pages its balance, VIP and level entries open, and the screen each remaining row starts.
 * Other tests cover the VIP badge once the user is a VIP, which fragments stay visible after the
 * main screen is recreated, and the do-not-disturb switch, whose two taps move the server's
 * online_status to 3 and back to 0. Web pages are read through webUrl, which takes the WebForm
 * attached to the started intent.
 */
package com.obvabex.banban.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.form.WebForm;
import com.app.controller.AppController;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.EditUserInfoActivity;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.activity.MutualFollowActivity;
import com.obvabex.banban.activity.MyAlbumActivity;
import com.obvabex.banban.activity.MyDynamicActivity;
import com.obvabex.banban.activity.MyFollowActivity;
import com.obvabex.banban.activity.MyGiftActivity;
import com.obvabex.banban.activity.MySettingActivity;
import com.obvabex.banban.activity.RealNameAuthenticationActivity;
import com.obvabex.banban.activity.WhoFollowMyActivity;
import com.obvabex.banban.activity.WhoLookMyActivity;
import com.obvabex.banban.activity.WebActivity;
import com.obvabex.banban.fragment.PersonFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.CallApi;

/** The Me tab. */
public class MeTabTest extends AppTest {

    @Test
    public void meTabShowsTheUserFromTheStandInAndOpensItsRows() throws Exception {
        JSONObject u = signedIn("小明");
        // Set before launch; the tab is expected to show this uid as "UID:10086".
        u.put("uid", "10086");
        u.put("sex", 1);
        server.api(CallApi.class).setDiamonds(u.getString("id"), 30);
        MainActivity main = launch(MainActivity.class);
        idle(100);
        main.findViewById(R.id.tv_person).performClick();
        // The person tab's views may not exist right after the tab tap, so findViewById can return
        // null until they are inflated.
        waitFor(() -> main.findViewById(R.id.tv_id) != null
                && ((TextView) main.findViewById(R.id.tv_id)).getText().toString().equals("UID:10086"));
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_anchor_relevant).getVisibility());
        ViewGroup balances = main.findViewById(R.id.ll_item);
        TextView diamonds = balances.getChildAt(0).findViewById(R.id.tv_value);
        // Uses contains rather than equals, since the balance text may surround the number; the
        // text itself is the failure message.
        assertTrue(diamonds.getText().toString(), diamonds.getText().toString().contains("30"));
        balances.getChildAt(0).performClick();
        assertTrue(webUrl().contains("/m/products/diamond"));
        main.findViewById(R.id.iv_vip).performClick();
        assertTrue(webUrl().contains("/m/products/vip"));
        main.findViewById(R.id.rl_my_level).performClick();
        assertTrue(webUrl().contains("/m/users/level"));
        // rows and screens are paired by index: the tap on rows[i] must start screens[i], so both
        // arrays need the same length and order.
        int[] rows = {R.id.iv_edit, R.id.rl_my_album, R.id.rl_my_dynamic, R.id.rl_my_gift, R.id.rl_real_name_authentication,
                R.id.rl_setting, R.id.ll_who_look_my, R.id.ll_who_follow_my, R.id.ll_my_follow, R.id.ll_mutual_follow};
        Class<?>[] screens = {EditUserInfoActivity.class, MyAlbumActivity.class, MyDynamicActivity.class, MyGiftActivity.class,
                RealNameAuthenticationActivity.class, MySettingActivity.class, WhoLookMyActivity.class, WhoFollowMyActivity.class,
                MyFollowActivity.class, MutualFollowActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void theVipBadgeOfAVipUserOpensNothing() throws Exception {
        JSONObject u = signedIn("小明");
        MainActivity main = launch(MainActivity.class);
        idle(100);
        main.findViewById(R.id.tv_person).performClick();
        idle(100);
        // The VIP flag changes on the server only after the tab was shown; switching tabs away and
        // back is expected to reload the user, as the wait on BaseRuntimeData confirms.
        server.api(CallApi.class).setVip(u.getString("id"), true);
        main.findViewById(R.id.tv_home).performClick();
        main.findViewById(R.id.tv_person).performClick();
        waitFor(() -> BaseRuntimeData.getInstance().getUser().isVip());
        // Drains every start queued so far, so the final null check sees only what the badge tap
        // starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens the start opened
        }
        main.findViewById(R.id.iv_vip).performClick();
        idle(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aRecreatedMainScreenShowsOnlyTheChosenTab() throws Exception {
        signedIn("小明");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        // the system recreates the screen, as on rotation
        screen.recreate();
        idle(100);
        screen.get().findViewById(R.id.tv_person).performClick();
        idle(100);
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            // Each fragment must be visible exactly when it is the PersonFragment; its class name
            // is the failure message.
            assertEquals(fragment.getClass().getName(), fragment instanceof PersonFragment, fragment.isVisible());
        }
    }

    private static String webUrl() throws Exception {
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The URL comes from the WebForm attached to the intent, read back through AppController.
        return AppController.getInstance().<WebForm>getForm(web).getUrl();
    }

    @Test
    public void doNotDisturbSwitchSetsTheOnlineStatus() throws Exception {
        JSONObject u = signedIn("小明");
        MainActivity main = launch(MainActivity.class);
        idle(100);
        main.findViewById(R.id.tv_person).performClick();
        waitFor(() -> main.findViewById(R.id.sb_do_not_disturb) != null);
        main.findViewById(R.id.sb_do_not_disturb).performClick();
        waitFor(() -> u.getIntValue("online_status") == 3);
        main.findViewById(R.id.sb_do_not_disturb).performClick();
        waitFor(() -> u.getIntValue("online_status") == 0);
    }
}

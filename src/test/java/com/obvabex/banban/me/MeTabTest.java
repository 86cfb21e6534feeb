package com.obvabex.banban.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import com.obvabex.banban.activity.MyAlbumActivity;
import com.obvabex.banban.activity.WebActivity;

import org.junit.Test;

import stub.server.CallApi;

/** H: the Me tab. */
public class MeTabTest extends AppTest {

    @Test
    public void meTabShowsTheUserFromTheStandInAndOpensItsRows() throws Exception {
        JSONObject u = signedIn("小明");
        u.put("uid", "10086");
        u.put("sex", 1);
        server.api(CallApi.class).setDiamonds(u.getString("id"), 30);
        MainActivity main = launch(MainActivity.class);
        idle(100);
        main.findViewById(R.id.tv_person).performClick();
        waitFor(() -> main.findViewById(R.id.tv_id) != null
                && ((TextView) main.findViewById(R.id.tv_id)).getText().toString().equals("UID:10086"));
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_anchor_relevant).getVisibility());
        ViewGroup balances = main.findViewById(R.id.ll_item);
        TextView diamonds = balances.getChildAt(0).findViewById(R.id.tv_value);
        assertTrue(diamonds.getText().toString(), diamonds.getText().toString().contains("30"));
        balances.getChildAt(0).performClick();
        assertTrue(webUrl().contains("/m/products/diamond"));
        main.findViewById(R.id.iv_vip).performClick();
        assertTrue(webUrl().contains("/m/products/vip"));
        main.findViewById(R.id.rl_my_level).performClick();
        assertTrue(webUrl().contains("/m/users/level"));
        main.findViewById(R.id.rl_my_album).performClick();
        assertEquals(MyAlbumActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.iv_edit).performClick();
        assertEquals(EditUserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static String webUrl() throws Exception {
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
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

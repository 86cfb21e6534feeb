/*
 * Checks the lists built from visits, follows and blocks: visitors, followers, mutual follows,
 * users followed and the blacklist. graph() signs in the app's user and writes a small social
 * graph straight into the test server's maps. Follow times rise by one second per call, so each
 * list's order is known in advance. Tests launch a list screen, wait for rows with row(), then
 * check row content, the screens opened (through opens()) and, through avatar(), whether a row
 * shows a loaded picture or a default resource. Without VIP, the list screens are expected to show
 * a gate and ignore row taps.
 */
package com.obvabex.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.app.model.form.WebForm;
import com.app.model.protocol.bean.User;
import com.app.thread.ThreadPoolManager;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stub.server.AccountApi;
import stub.server.CallApi;
import stub.server.SocialApi;

/** Visitors, follows, mutual follows and the blacklist. */
public class SocialGraphTest extends AppTest {

    /**
     * Ids of the four users graph() creates. They are unset until graph() runs.
     */
    private String me;
    private String fan;
    private String idol;
    private String friend;

    /** Me, a visitor who follows me, a user I follow, and a user we both follow. */
    private void graph(boolean vip) {
        JSONObject u = signedIn("我");
        me = u.getString("id");
        // With vip, the server marks the user as VIP and the app's runtime user is then set from
        // u, after that server change.
        if (vip) {
            server.api(CallApi.class).setVip(me, true); // bought: set through the stand-in
            BaseRuntimeData.getInstance().setUser(u.toJavaObject(User.class));
        }
        fan = server.state().addUser("粉丝").getString("id");
        idol = server.state().addUser("偶像").getString("id");
        friend = server.state().addUser("好友").getString("id");
        follow(fan, me);
        follow(me, idol);
        follow(me, friend);
        follow(friend, me);
        server.api(SocialApi.class).visit(fan, me);
    }

    /**
     * Shared clock for follow(). Each call adds 1000 before use, so the four follows in graph()
     * get the times 1001000 through 1004000.
     */
    private long time = 1000000L;

    /** a follows b, a second after the follow before. */
    private void follow(String a, String b) {
        // Maps each follower id to an insertion-ordered map from followed id to time. Repeating a
        // pair overwrites its time.
        server.api(SocialApi.class).follows.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, time += 1000);
    }

    private static View row(Activity a, int pos) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.recyclerview);
        // Waits until the list holds more than pos children. The index is a child index, which
        // matches the adapter position only while the list sits at its top.
        waitFor(() -> rv.getChildCount() > pos);
        return rv.getChildAt(pos);
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /** The resource the row's avatar shows (-1: a loaded picture). */
    private static int avatar(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId();
    }

    /** A picture served by the stand-in, as an uploaded avatar. */
    private String photo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 RGB image, encoded as PNG in memory and stored on the server. The returned
        // value is used as an avatar_url.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return server.api(AccountApi.class).storeFile(png.toByteArray(), ".png");
    }

    private static void opens(Class<?> cls, String str) throws InterruptedException {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(str, i.getStringExtra("str"));
    }

    @Test
    public void withVipTheListsOpenProfiles() throws Exception {
        graph(true);
        Activity look = launch(WhoLookMyActivity.class);
        assertEquals(View.GONE, look.findViewById(R.id.tv_open_vip).getVisibility());
        row(look, 0).performClick();
        opens(UserDetailActivity.class, fan);

        Activity fans = launch(WhoFollowMyActivity.class);
        // Waiting for the second row first makes the count below reliable. Friend, who followed at
        // 1004000, comes before fan at 1001000, so row 0 opens friend.
        row(fans, 1);
        assertEquals(2, rows(fans));
        row(fans, 0).performClick();
        opens(UserDetailActivity.class, friend);

        Activity mutual = launch(MutualFollowActivity.class);
        row(mutual, 0).performClick();
        assertEquals(1, rows(mutual));
        opens(UserDetailActivity.class, friend);

        Activity mine = launch(MyFollowActivity.class);
        // Row 0 is friend, followed at 1003000, and row 1 is idol, followed at 1002000. Tapping
        // the row opens the chat, while tapping its avatar opens the profile.
        assertEquals("偶像", ((TextView) row(mine, 1).findViewById(R.id.tv_nickname)).getText().toString());
        row(mine, 1).performClick();
        opens(P2PChatActivity.class, idol);
        row(mine, 1).findViewById(R.id.iv_avatar).performClick();
        opens(UserDetailActivity.class, idol);
    }

    @Test
    public void visitorRowsScrolledAwayAndBackKeepTheirOwnAvatars() throws Exception {
        graph(true);
        String photo = photo();
        // Nineteen extra visitors with falling visit times, so they keep their order among
        // themselves. From i = 7 on, they carry the stored picture.
        for (int i = 0; i < 19; i++) {
            JSONObject visitor = server.state().addUser("访客" + i);
            if (i >= 7) {
                visitor.put("avatar_url", photo); // the rows below the first eight
            }
            server.api(SocialApi.class).visitors.get(me).put(visitor.getString("id"), 1000000L - i);
        }
        Activity look = launch(WhoLookMyActivity.class);
        RecyclerView list = look.findViewById(R.id.recyclerview);
        row(look, 0);
        // down to the pictured rows and back up before their pictures arrive
        list.scrollBy(0, 10000);
        list.scrollBy(0, -10000);
        // Picture loads run on this pool. The check waits until no load is running or queued, then
        // idles so that results posted to the main thread are applied.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) ThreadPoolManager.getInstance().getExecutor();
        waitFor(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows in the first eight adapter positions have no picture of their own. A picture
            // loaded for a row while it was scrolled away must not end up on a reused view.
            if (list.getChildAdapterPosition(list.getChildAt(i)) < 8) {
                assertEquals(R.mipmap.icon_default_avatar_woman, avatar(list.getChildAt(i)));
            }
        }
    }

    @Test
    public void withoutVipTheGateShowsAndTapsAreIgnored() throws Exception {
        graph(false);
        // Each pass consumes its own web intent, so the null check in the next pass only sees
        // starts caused by the row tap.
        for (Class<? extends Activity> cls : new Class[]{WhoLookMyActivity.class, WhoFollowMyActivity.class, MutualFollowActivity.class}) {
            Activity a = launch(cls);
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_open_vip_view_follow_user).getVisibility());
            row(a, 0).performClick();
            idle(100);
            assertNull(shadowOf(app()).getNextStartedActivity());
            a.findViewById(R.id.tv_open_vip).performClick();
            Intent web = nextStarted();
            assertTrue(((WebForm) web.getSerializableExtra("param")).getUrl().contains("/m/products/vip"));
        }
    }

    @Test
    public void theBlacklistListsBlockedUsersAndUnblocksOne() throws Exception {
        graph(false);
        server.state().users.get(idol).put("avatar_url", photo()); // the fan has none
        SocialApi social = server.api(SocialApi.class);
        social.blacks.put(me, new LinkedHashMap<>());
        social.blacks.get(me).put(fan, 1000L);
        social.blacks.get(me).put(idol, 2000L); // the list shows the last blocked first
        Activity a = launch(BlacklistActivity.class);
        row(a, 1);
        assertEquals(2, rows(a));
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // Row 0 is idol, blocked at 2000. Waiting for -1 means her picture has loaded into that
        // row before she is unblocked.
        waitFor(() -> avatar(list.getChildAt(0)) == -1);
        row(a, 0).findViewById(R.id.tv_relieve).performClick();
        waitFor(() -> rows(a) == 1);
        assertFalse(social.isBlacking(me, idol));
        assertTrue(social.isBlacking(me, fan));
        assertEquals("粉丝", ((TextView) row(a, 0).findViewById(R.id.tv_nickname)).getText().toString());
        // Once idol's row is gone, fan's row must show the default resource, not the picture the
        // removed row held.
        assertEquals(R.mipmap.icon_default_avatar_woman, avatar(row(a, 0)));
    }
}

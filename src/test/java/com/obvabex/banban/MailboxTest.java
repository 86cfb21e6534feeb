/*
 * Exercises the Mailbox tab of the main screen against the test server. Chats sent through CallApi
 * arrive as inbox rows with unread counts, the system-message header opens a read-only chat, and
 * the follow list pages, toggles follows and opens chat or profile. Each test signs in anew in
 * signIn and reaches the tab through openMailbox (launcher, permissions, main screen, tab click).
 * Tests then poll with waitFor, because messages and pages arrive asynchronously. closeScreens
 * ends the opened screens after each test; mailbox, inbox and child find fragments by type and
 * throw AssertionError when one is absent.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.model.dao.ChatDaoManager;
import com.app.model.dao.DaoManager;
import com.obvabex.banban.activity.CallRecordActivity;
import com.obvabex.banban.activity.LauncherActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.UserDetailActivity;
import com.obvabex.banban.fragment.ChatListFragment;
import com.obvabex.banban.fragment.FollowFragment;
import com.obvabex.banban.fragment.MailboxFragment;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

import stub.server.AccountApi;
import stub.server.CallApi;
import stub.server.SocialApi;

/** Conversations, system messages and follows: the Mailbox tab. */
public class MailboxTest extends AppTest {

    /**
     * The signed-in user, set in signIn; its id is the recipient of every chat and the key of the
     * follow map.
     */
    private JSONObject me;
    /**
     * Set only by openMailbox, and read by mailbox(), so a test must open the mailbox before it
     * looks up any fragment.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        // Drops any session an earlier test stored before the new user is signed in.
        DaoManager.getInstance().logout();
        // Added before the signed-in user; the tests send the system messages from sender id "1".
        server.state().addUser("系统消息");
        me = signedIn("我");
    }

    @After
    public void closeScreens() throws Exception {
        // Ends the screens Screens.open started, so their listeners and sockets do not carry into
        // the next test.
        Screens.closeAll();
    }

    @Test
    public void arrivingChatsBecomeRowsWithUnreadCountsAndSwipeDeletes() throws Exception {
        String peer = server.state().addUser("小美").getString("id");
        openMailbox();
        chat("1", "欢迎来到这里");
        chat(peer, "你好");
        chat(peer, "在吗");
        RecyclerView list = inbox().getView().findViewById(R.id.recyclerview);
        // Three items are expected, and the wait also requires the last one to be laid out, since
        // findViewByPosition returns null for rows not yet bound.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getLayoutManager().findViewByPosition(2) != null);
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("小美", text(row, R.id.tv_nickname));
        assertEquals("在吗", text(row, R.id.tv_content));
        // Two chats from the same peer merge into one row that shows the later text and an unread
        // count of 2.
        assertEquals("2", text(row, R.id.tv_unread_count));
        assertEquals("1", text(list.getLayoutManager().findViewByPosition(0), R.id.tv_unread_count));

        // The row at position 0 carries the call-record entry as well as the unread count of 1
        // checked above.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rl_call_record).performClick();
        nextStarted(CallRecordActivity.class);
        // The nickname view may have no listener of its own, so clickable walks up to the ancestor
        // that handles the tap.
        clickable(row.findViewById(R.id.tv_nickname)).performClick();
        Intent open = nextStarted(P2PChatActivity.class);
        // The chat screen gets the peer's id in the "str" extra.
        assertEquals(peer, open.getStringExtra("str"));

        // The first SwipeMenuView with children inside the row is its menu; scrolling the row by
        // the menu's width opens it, and the menu's first child deletes the conversation.
        SwipeMenuView menu = find(row, v -> v instanceof SwipeMenuView && ((SwipeMenuView) v).getChildCount() > 0);
        ((SwipeMenuLayout) row).scrollTo(menu.getWidth(), 0);
        menu.getChildAt(0).performClick();
        idle(100);
        // After the delete the list loses one row, the peer's stored chats are gone, and only
        // sender "1" remains as a chat user.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(ChatDaoManager.getInstance().getChats(peer, 1, 50, -1L, false).isEmpty());
        assertEquals(1, ChatDaoManager.getInstance().getChatUserList().size());
    }

    @Test
    public void systemMessagesOpenReadOnly() throws Exception {
        openMailbox();
        chat("1", "您的资料已通过审核");
        View header = inbox().getView().findViewById(R.id.rl_system_message);
        // The unread badge is a sibling of the header, so it is looked up from the header's
        // parent.
        waitFor(() -> "1".contentEquals(((TextView) ((View) header.getParent()).findViewById(R.id.tv_unread_count)).getText()));
        header.performClick();
        Intent open = nextStarted(P2PChatActivity.class);
        assertEquals("1", open.getStringExtra("str"));
        // Starts the chat with the very intent the header produced, as the system would.
        P2PChatActivity chat = Screens.open(P2PChatActivity.class, open).get();
        idle(300);
        // A system conversation shows its one message and hides the input box, the function bar
        // and the chat tip.
        assertEquals(1, chat.getMessageCount());
        assertEquals(View.GONE, chat.findViewById(R.id.chat_input).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.ll_function).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_p2p_chat_tip).getVisibility());
    }

    @Test
    public void followListPagesTogglesAndOpensChatAndProfile() throws Exception {
        LinkedHashMap<String, Long> follows = new LinkedHashMap<>();
        // PER_PAGE + 1 follows force a second page; each follow's time is 1000 times its index, so
        // the last one added has the largest value.
        for (int i = 1; i <= SocialApi.PER_PAGE + 1; i++) {
            follows.put(server.state().addUser("关注" + i).getString("id"), 1000L * i);
        }
        server.api(SocialApi.class).follows.put(me.getString("id"), follows);
        openMailbox();
        // The tab strip's first child holds the tab views; index 1 is the follow tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mailbox().getView().findViewById(R.id.slidingTabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        Fragment followFragment = child(mailbox(), FollowFragment.class);
        RecyclerView list = followFragment.getView().findViewById(R.id.recyclerview);
        // The first load fills exactly one page.
        waitFor(() -> list.getAdapter().getItemCount() == SocialApi.PER_PAGE);
        list.scrollToPosition(SocialApi.PER_PAGE - 1);
        idle(100);
        View pull = followFragment.getView().findViewById(R.id.prl);
        // A press at y=300 and a move to y=100 while the list is at its end drag the pull layout
        // upward, which loads the next page of one more row.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 50, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, 100, 0));
        waitFor(() -> list.getAdapter().getItemCount() == SocialApi.PER_PAGE + 1);

        list.scrollToPosition(0);
        idle(100);
        View first = list.getLayoutManager().findViewByPosition(0);
        // The follow with the largest time, the last one added, comes first.
        assertEquals("关注21", text(first, R.id.tv_nickname));
        // The follow map holds ids only, so the id is found again by nickname among the server's
        // users.
        String firstId = server.state().users.values().stream().filter(u -> "关注21".equals(u.getString("nickname"))).findFirst().get().getString("id");
        TextView state = first.findViewById(R.id.tv_follow_state);
        assertEquals("已关注", state.getText().toString());
        // Tapping the state label unfollows: the text changes to the unfollowed label and the
        // server no longer records the follow.
        state.performClick();
        waitFor(() -> "关注".contentEquals(state.getText()));
        assertTrue(!server.api(SocialApi.class).isFollowing(me.getString("id"), firstId));

        // A tap on the row opens the chat, and a tap on the avatar opens the profile with the user
        // id in "str".
        first.performClick();
        nextStarted(P2PChatActivity.class);
        first.findViewById(R.id.iv_avatar).performClick();
        Intent profile = nextStarted(UserDetailActivity.class);
        assertEquals(firstId, profile.getStringExtra("str"));
    }

    @Test
    public void aRefreshedFollowListShowsEachUsersOwnAvatar() throws Exception {
        // An 8x8 PNG stored on the server gives one user a real avatar url.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        JSONObject pictured = server.state().addUser("有头像");
        pictured.put("avatar_url", server.api(AccountApi.class).storeFile(png.toByteArray(), ".png"));
        LinkedHashMap<String, Long> follows = new LinkedHashMap<>();
        follows.put(server.state().addUser("无头像").getString("id"), 1000L);
        follows.put(pictured.getString("id"), 2000L); // shown first
        server.api(SocialApi.class).follows.put(me.getString("id"), follows);
        openMailbox();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) mailbox().getView().findViewById(R.id.slidingTabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        RecyclerView list = child(mailbox(), FollowFragment.class).getView().findViewById(R.id.recyclerview);
        // avatar returns -1 for a loaded picture, so this waits until the pictured user, first in
        // the list, shows the downloaded image.
        waitFor(() -> list.getChildCount() == 2 && avatar(list.getChildAt(0)) == -1);

        follows.remove(pictured.getString("id")); // unfollowed on another phone
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick(); // selecting the tab loads the list again
        // After the reload only the user without a picture is left.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        idle(100);
        assertEquals("无头像", text(list.getChildAt(0), R.id.tv_nickname));
        // The row left at position 0 must show the default avatar resource, not the picture that
        // row showed before the reload.
        assertEquals(R.mipmap.icon_default_avatar_woman, avatar(list.getChildAt(0)));
    }

    // ------------------------------------------------------------------ helpers

    /** A first start: the launcher (the app comes to the front), the main screen it opens, its Mailbox tab. */
    private void openMailbox() throws Exception {
        // Opened through Screens, so closeScreens ends the launcher as well.
        LauncherActivity launcher = Screens.open(LauncherActivity.class, null).get();
        idle(100);
        answerPermissions(launcher, true);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The intent the launcher started is only checked; the main screen itself comes from
        // Screens.main, which also starts its service and waits for the websocket.
        main = Screens.main().get();
        main.findViewById(R.id.tv_mailbox).performClick();
        idle(100);
    }

    /** A text chat from the user to me, sent through the stand-in (and pushed over the websocket). */
    private void chat(String senderId, String text) {
        // Gives the sender, the recipient, the type "text/normal" and the text; the other
        // arguments stay null, zero or empty.
        server.api(CallApi.class).sendChat(senderId, me.getString("id"), "text/normal", text, null, 0, "", null);
    }

    private MailboxFragment mailbox() {
        // Only the activity's top-level fragments are searched; the chat list and the follow list
        // are children of the mailbox and are found with child.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MailboxFragment) {
                return (MailboxFragment) f;
            }
        }
        throw new AssertionError("no mailbox");
    }

    private ChatListFragment inbox() {
        return child(mailbox(), ChatListFragment.class);
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The resource the row's avatar shows (-1: a loaded picture). */
    private static int avatar(View row) {
        // Robolectric records the resource id a drawable was created from; a drawable made from a
        // downloaded image has none.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId();
    }

    private static View clickable(View view) {
        // Climbs the parents until one has a click listener; if none up the chain has one, the
        // loop fails at the top of the view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}

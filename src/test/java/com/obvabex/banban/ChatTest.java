/*
 * Tests the one-to-one chat screen against the stub server: text, voice and image messages going
 * out and coming in, resending a refused message, the VIP gate, following, paying diamonds for a
 * contact, and the complaint link. Before each test the local chat store is logged out, an extra
 * user is added, then the signed-in user and a peer with sex, qq and weixin set are created; after
 * each test every screen opened through Screens is closed. What the app sent is read from
 * CallApi's chats list on the server, and what it kept from the local store through
 * ChatDaoManager, where a message refused by the peer's block list has status 3 and one that went
 * through has status 2.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ansen.chatinput.voice.VoiceButton;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.model.dao.ChatDaoManager;
import com.app.model.dao.DaoManager;
import com.app.model.dao.bean.MChat;
import com.app.model.form.WebForm;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.activity.P2PChatActivity;
import com.obvabex.banban.activity.WebActivity;
import com.obvabex.banban.dialog.ConfirmDialog;
import com.obvabex.banban.dialog.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import stub.server.AccountApi;
import stub.server.CallApi;
import stub.server.SocialApi;

/** One-to-one chat, follow and contact from the chat, complaint. */
public class ChatTest extends AppTest {

    /**
     * Server records of the signed-in user and the peer; their ids key every server and local
     * lookup in these tests.
     */
    private JSONObject me;
    private JSONObject peer;

    @Before
    public void users() {
        // Logging out of the local store keeps chats saved under an earlier test's session out of
        // stored().
        DaoManager.getInstance().logout();
        server.state().addUser("系统消息");
        me = signedIn("我");
        peer = server.state().addUser("小美");
        peer.put("sex", 0);
        // qq and weixin are the contact fields a paid contact request reveals; the weixin value is
        // checked in the paid contact test.
        peer.put("qq", "10086");
        peer.put("weixin", "mei_wx");
    }

    @After
    public void closeScreens() throws Exception {
        // Closes every screen opened through Screens so none of them carries into the next test.
        Screens.closeAll();
    }

    @Test
    public void textGoesOutAndTheReplyComesIn() throws Exception {
        // The server balance of 30 has to reach the chat's top bar, which the wait checks once the
        // screen has loaded.
        calls().setDiamonds(id(me), 30);
        Screens.main();
        P2PChatActivity chat = openChat(id(peer));
        TextView diamonds = chat.findViewById(R.id.tv_diamonds);
        waitFor(() -> diamonds.getText().toString().equals("钻石：30"));
        // Whitespace-only text sends nothing, so only the second message reaches the server, as
        // the size check of 1 confirms.
        type(chat, "   ");
        type(chat, "你好呀");
        // The input is cleared after a send.
        assertEquals("", ((EditText) find(chat.findViewById(R.id.chat_input), v -> v instanceof EditText)).getText().toString());
        waitFor(() -> stored(id(peer)).size() == 1 && stored(id(peer)).get(0).getStatus() == 2);
        assertEquals(1, calls().chats.size());
        assertEquals("你好呀", calls().chats.get(0).getString("content"));
        // The server delivers a reply from the peer to me; the chat shows it as the second message
        // and stores it after the first.
        calls().sendChat(id(peer), id(me), "text/normal", "你也好", null, 0, "", null);
        waitFor(() -> chat.getMessageCount() == 2);
        assertEquals("你也好", stored(id(peer)).get(1).getContent());
    }

    @Test
    public void voiceNoteIsRecordedSentAndPlayed() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Screens.main();
        P2PChatActivity chat = openChat(id(peer));
        View input = chat.findViewById(R.id.chat_input);
        // The microphone key switches the input to the hold-to-talk VoiceButton found next.
        find(input, v -> v instanceof TextView && "🎤".contentEquals(((TextView) v).getText())).performClick();
        VoiceButton voice = find(input, v -> v instanceof VoiceButton);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录音失败，请重试", ShadowToast.getTextOfLatestToast()); // let go at once: nothing recorded
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the microphone fills the file the recorder names (shown as the start message)
        write(new File(ShadowToast.getTextOfLatestToast()), new byte[]{1, 2, 3});
        // The button is held for 2500 ms of main looper time, and the sent message records a
        // duration of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> calls().chats.size() == 1);
        JSONObject sent = calls().chats.get(0);
        assertEquals("audio/normal", sent.getString("content_type"));
        assertEquals(2, sent.getIntValue("duration"));
        // The recording is uploaded first, so the message carries a file url on the stub server.
        assertTrue(sent.getString("file_oss_url").startsWith(server.baseUrl()));

        MediaPlayer[] player = {null};
        // The shadow player reports 3000 ms for any source, and the create listener keeps the
        // player the app makes so playback can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // storeFile keeps the bytes on the server and returns the url the peer's voice note points
        // at.
        String url = server.api(AccountApi.class).storeFile(new byte[]{4, 5, 6}, ".m4a");
        calls().sendChat(id(peer), id(me), "audio/normal", null, url, 3, "", null);
        waitFor(() -> chat.getMessageCount() == 2);
        // Gives the list time to lay out the new row before it is looked up by position.
        idle(600);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        // Position 1 is the peer's voice note, after our own at position 0.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_audio_msg).performClick();
        idle(200);
        assertTrue(player[0].isPlaying());
        // Playing marks the stored message as played.
        assertTrue(stored(id(peer)).get(1).isPlay());
    }

    @Test
    public void galleryImagesAndACameraPhotoAreUploadedThenSent() throws Exception {
        P2PChatActivity chat = openChat(id(peer));
        chat.findViewById(R.id.iv_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Two files as ClipData with no data uri, as a multi-select gallery returns them.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(image("a.png", 40, 30)));
        picked.addItem(new ClipData.Item(Uri.fromFile(image("b.png", 20, 50))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, result);
        // Each image is uploaded and then sent as its own message, so two chats arrive; size is
        // width X height, 40X30 then 20X50, in pick order.
        waitFor(() -> calls().chats.size() == 2);
        assertEquals("image/normal", calls().chats.get(0).getString("content_type"));
        assertEquals("40X30", calls().chats.get(0).getString("size"));
        assertEquals("20X50", calls().chats.get(1).getString("size"));

        cameraInstalled();
        chat.findViewById(R.id.iv_camera).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera writes into the EXTRA_OUTPUT uri the app supplied, so a 60 by 80 png is
        // written there and RESULT_OK comes back with no data.
        try (OutputStream out = app().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png(60, 80));
        }
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> calls().chats.size() == 3);
        assertEquals("60X80", calls().chats.get(2).getString("size"));
        // The photo is the third stored message, delivered, with its big image on the stub server.
        waitFor(() -> stored(id(peer)).size() == 3 && stored(id(peer)).get(2).getStatus() == 2);
        assertTrue(stored(id(peer)).get(2).getBigUrl().startsWith(server.baseUrl()));
    }

    @Test
    public void aCameraPhotoIsSentWhenTheChatWasRecreatedMeanwhile() throws Exception {
        cameraInstalled();
        // Screens.open returns the controller rather than the activity so the test can recreate
        // the screen.
        ActivityController<P2PChatActivity> screen = Screens.open(P2PChatActivity.class, new Intent(app(), P2PChatActivity.class).putExtra("str", id(peer)));
        waitFor(() -> screen.get().findViewById(R.id.ll_top_info).getVisibility() == View.VISIBLE);
        screen.get().findViewById(R.id.iv_camera).performClick();
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        try (OutputStream out = app().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(png(60, 80));
        }
        // the system recreates the chat while the camera is in front
        screen.recreate();
        waitFor(() -> screen.get().findViewById(R.id.ll_top_info).getVisibility() == View.VISIBLE);
        // The result reaches the recreated instance, so the photo is found only if the chat still
        // knows the output uri after recreation.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> calls().chats.size() == 1);
        assertEquals("60X80", calls().chats.get(0).getString("size"));
    }

    @Test
    public void aRefusedMessageIsResent() throws Exception {
        // The peer's block list holds me, so the send is refused: status 3 and a visible resend
        // icon.
        server.api(SocialApi.class).blacks.computeIfAbsent(id(peer), k -> new java.util.LinkedHashMap<>()).put(id(me), 1L);
        P2PChatActivity chat = openChat(id(peer));
        type(chat, "在吗");
        waitFor(() -> stored(id(peer)).size() == 1 && stored(id(peer)).get(0).getStatus() == 3);
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        View resend = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Clearing the block list lets the resend through.
        social().blacks.get(id(peer)).clear();
        resend.performClick();
        waitFor(() -> stored(id(peer)).get(0).getStatus() == 2);
        assertEquals("在吗", calls().chats.get(0).getString("content"));
        // Gives the row time to rebind before its resend icon is checked again.
        idle(100);
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_resend).getVisibility());
    }

    @Test
    public void onlyVipChatShowsTheVipGateUntilVip() throws Exception {
        // The peer accepts chat only from VIP users, which replaces the input with the open-VIP
        // bar.
        peer.put("only_vip_chat", 1);
        P2PChatActivity chat = openChat(id(peer));
        waitFor(() -> chat.findViewById(R.id.fl_open_vip).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.chat_input).getVisibility());
        // While the gate is up, the image button opens the VIP product page instead of a picker.
        chat.findViewById(R.id.iv_image).performClick();
        assertTrue(webUrl().contains("/m/products/vip"));

        calls().setVip(id(me), true);
        // setVip changes only the server; refreshMe reloads the app's user so a freshly opened
        // chat sees VIP.
        refreshMe();
        P2PChatActivity vipChat = openChat(id(peer));
        waitFor(() -> vipChat.findViewById(R.id.chat_input).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, vipChat.findViewById(R.id.fl_open_vip).getVisibility());
    }

    @Test
    public void followAndUnfollowFromTheChat() throws Exception {
        P2PChatActivity chat = openChat(id(peer));
        // The label starts unfollowed and flips after each tap once the server has answered.
        TextView follow = chat.findViewById(R.id.tv_follow_she);
        assertEquals("关注她", follow.getText().toString());
        follow.performClick();
        waitFor(() -> "已关注".contentEquals(follow.getText()));
        assertTrue(social().isFollowing(id(me), id(peer)));
        follow.performClick();
        waitFor(() -> "关注她".contentEquals(follow.getText()));
        assertTrue(!social().isFollowing(id(me), id(peer)));
    }

    @Test
    public void contactWithoutVipOffersTheVipPage() throws Exception {
        P2PChatActivity chat = openChat(id(peer));
        chat.findViewById(R.id.tv_find_qq).performClick();
        // Without VIP, the contact request asks for confirmation, and confirming opens the VIP
        // page.
        Dialog dialog = waitForDialog(ConfirmDialog.class);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(webUrl().contains("/m/products/vip"));
        // No diamonds changed hands, so incomes stays empty.
        assertEquals(0, calls().incomes.size());
    }

    @Test
    public void contactIsShownAfterPaying() throws Exception {
        calls().setVip(id(me), true);
        // 50 diamonds with VIP: paying CONTACT_PRICE leaves 50 minus the price, shown in the top
        // bar and booked as a single income of CONTACT_PRICE.
        calls().setDiamonds(id(me), 50);
        refreshMe();
        P2PChatActivity chat = openChat(id(peer));
        chat.findViewById(R.id.tv_find_weixin).performClick();
        waitForDialog(ConfirmDialog.class).findViewById(R.id.tv_confirm).performClick();
        Dialog tip = waitForDialog(TipDialog.class);
        assertEquals("对方微信号：mei_wx", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(50 - SocialApi.CONTACT_PRICE, calls().diamonds(id(me)));
        assertEquals("钻石：" + (50 - SocialApi.CONTACT_PRICE), ((TextView) chat.findViewById(R.id.tv_diamonds)).getText().toString());
        assertEquals(SocialApi.CONTACT_PRICE, calls().incomes.get(0).getIntValue("diamond"));
    }

    @Test
    public void complaintPageOpensWithTheUserId() throws Exception {
        P2PChatActivity chat = openChat(id(peer));
        TextView tip = chat.findViewById(R.id.tv_p2p_chat_tip);
        // The tip text holds clickable spans; the first one opens the complaint page for the peer.
        ClickableSpan[] spans = ((Spanned) tip.getText()).getSpans(0, tip.getText().length(), ClickableSpan.class);
        spans[0].onClick(tip);
        assertTrue(webUrl().contains("/m/users/complain?user_id=" + id(peer)));
    }

    // ------------------------------------------------------------------ helpers

    private CallApi calls() {
        return server.api(CallApi.class);
    }

    private SocialApi social() {
        return server.api(SocialApi.class);
    }

    private static String id(JSONObject user) {
        return user.getString("id");
    }

    /** Types the text into the chat input and presses send. */
    private static void type(P2PChatActivity chat, String text) {
        // Text is set straight on the input's EditText, then the button labelled as the send key
        // is clicked.
        View input = chat.findViewById(R.id.chat_input);
        ((EditText) find(input, v -> v instanceof EditText)).setText(text);
        find(input, v -> v instanceof TextView && "发送".contentEquals(((TextView) v).getText())).performClick();
    }

    /** The chat screen as a row or profile opens it (CoreActivity.goTo with the user id). */
    private static P2PChatActivity openChat(String userId) throws Exception {
        // The user id travels as the str extra.
        P2PChatActivity chat = Screens.open(P2PChatActivity.class, new Intent(app(), P2PChatActivity.class).putExtra("str", userId)).get();
        // the peer's profile loaded (sends wait for it)
        waitFor(() -> chat.findViewById(R.id.ll_top_info).getVisibility() == View.VISIBLE);
        return chat;
    }

    /** The local store's chats with the user, oldest first. */
    private static List<MChat> stored(String userId) {
        return ChatDaoManager.getInstance().getChats(userId, 1, 50, -1L, false);
    }

    /** Reloads the signed-in user from the stand-in, as the app does after a purchase. */
    private static void refreshMe() throws InterruptedException {
        boolean[] done = {false};
        // done flips in the callback, and waitFor idles the main looper so the callback posted
        // from the reply thread gets to run.
        MainController.getUserController().getUserInfo("", new DataCallback<User>() {
            @Override
            public void dataCallback(User user) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    private static String webUrl() throws InterruptedException {
        // The next started activity has to be WebActivity, whose WebForm in the param extra
        // carries the url the callers check.
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        return ((WebForm) web.getSerializableExtra("param")).getUrl();
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        // The latest dialog must be of the given type and showing; an older dialog of another type
        // does not count.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black RGB image of the given size; only its dimensions matter, since they
        // come back as the size field.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static File image(String name, int width, int height) throws Exception {
        File file = new File(app().getFilesDir(), name);
        write(file, png(width, height));
        return file;
    }

    private static void write(File file, byte[] data) throws Exception {
        // Creates missing folders, since the recorder's file may sit in a folder that does not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}

/*
 * Checks two greeting paths: the radar hands its finds to a selection grid whose one-key hello
 * greets each found user, and the Home screen's say-hello dialog sends a group greeting as text,
 * as voice, or as a voice-call invitation. Each test builds users through me() and the stub
 * server, drives the screens with clicks and built touch events, then reads back what the
 * SocialApi and CallApi stubs recorded. hostMain must run before openSayHello, since the hello
 * entry is only checked on a started MainActivity of a host with three men signed in.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ansen.chatinput.voice.AudioRecorder;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.app.util.FileUtil;
import com.obvabex.banban.activity.BeautySelectionActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.RadarScannerActivity;
import com.obvabex.banban.dialog.GroupSendSuccessDialog;
import com.obvabex.banban.dialog.SayHelloDialog;
import com.obvabex.banban.dialog.VoiceWaitDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stub.server.CallApi;
import stub.server.SocialApi;

/** The radar's one-key hello and the group greeting of the Home screen. */
public class GreetingTest extends DiscoverTest {

    /**
     * Returns the SocialApi stub's own list, so each call sees every greeting sent so far, in send
     * order.
     */
    private List<JSONObject> greetings() {
        return server.api(SocialApi.class).greetings;
    }

    @Test
    public void radarFindsUsersAndOneKeyHelloGreetsThem() throws Exception {
        // A user of sex 1 plus three of sex 0 named 用户0 to 用户2, which gives the grid's three rows
        // and the three greetings.
        me(1, 3);
        RadarScannerActivity radar = launch(RadarScannerActivity.class);
        // The radar only starts the selection screen and finishes itself, so the test launches the
        // recorded intent by hand.
        Intent next = nextStarted();
        assertEquals(BeautySelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(radar.isFinishing());
        BeautySelectionActivity beauties = launch(next);
        RecyclerView grid = beauties.findViewById(R.id.recyclerview);
        // The grid fills after a server reply, so this polls until all three users are shown.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("用户0", ((TextView) row(grid, 0).findViewById(R.id.tv_nickname)).getText().toString());
        beauties.findViewById(R.id.tv_onekey_say_hello).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // One greeting per found user; the third goes to 用户2, so greetings follow the order the
        // users were added.
        assertEquals(3, greetings().size());
        assertEquals(idOf("用户2"), greetings().get(2).getString("receiver_id"));
    }

    /** The main screen of a woman host (user_type 1) with three men online. */
    private MainActivity hostMain() {
        // me() already stored its user before user_type is set, so the runtime user is set again
        // to carry user_type 1.
        JSONObject me = me(0, 3);
        me.put("user_type", 1);
        BaseRuntimeData.getInstance().setUser(me.toJavaObject(User.class));
        for (int i = 0; i < 3; i++) {
            // Signing each man in makes all three online, so the group send should reach three
            // receivers.
            server.state().signIn(idOf("用户" + i));
        }
        return launch(MainActivity.class);
    }

    private static SayHelloDialog openSayHello(MainActivity main) throws Exception {
        // Asserting VISIBLE first makes the test fail plainly if the host gate hid the entry.
        View hello = main.findViewById(R.id.svga);
        assertEquals(View.VISIBLE, hello.getVisibility());
        hello.performClick();
        idle(50);
        // The cast fails at once if the latest dialog is not the say-hello one.
        return (SayHelloDialog) ShadowDialog.getLatestDialog();
    }

    private static String sentTo(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_group_send_number)).getText().toString();
    }

    @Test
    public void groupGreetingByTextAndByVoice() throws Exception {
        MainActivity main = hostMain();
        SayHelloDialog dialog = openSayHello(main);
        dialog.findViewById(R.id.tv_start_group_send).performClick();
        // Empty content is refused with a toast, and the dialog stays for input.
        assertEquals(app().getString(R.string.please_input_group_send_content), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("晚上好");
        dialog.findViewById(R.id.tv_start_group_send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupSendSuccessDialog);
        assertEquals(app().getString(R.string.already_group_send_x_user, "3"), sentTo(ShadowDialog.getLatestDialog()));
        assertEquals(3, greetings().size());
        assertEquals("晚上好", greetings().get(0).getString("content"));

        // Granting the microphone first lets voice mode record without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_got_it).performClick();
        dialog = openSayHello(main);
        dialog.findViewById(R.id.iv_voice).performClick();
        View button = dialog.findViewById(R.id.btn_voice);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the microphone fills the file the recorder writes
        try (FileOutputStream out = new FileOutputStream(AudioRecorder.getInstance(FileUtil.getVoiceDir()).getFilePath())) {
            // Writes 512 zero bytes to the recorder's path, so a non-empty file exists to upload.
            out.write(new byte[512]);
        }
        // 3200 ms of recording reads as 3 whole seconds, matching the 3" shown below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("3\"", ((TextView) dialog.findViewById(R.id.tv_duration)).getText().toString());
        dialog.findViewById(R.id.tv_start_group_send).performClick();
        // Three text greetings plus three voice ones make six, so index 5 is the last voice
        // greeting.
        waitFor(() -> greetings().size() == 6);
        JSONObject voice = greetings().get(5);
        assertEquals("audio/normal", voice.getString("content_type"));
        assertEquals(3, voice.getIntValue("duration"));
        assertTrue(voice.getString("file_oss_url").length() > 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupSendSuccessDialog);
    }

    @Test
    public void groupVoiceInvitationWaitsAndHangsUpAfterTwoMinutes() throws Exception {
        MainActivity main = hostMain();
        SayHelloDialog dialog = openSayHello(main);
        ((RadioButton) dialog.findViewById(R.id.rb_invitation_talk)).setChecked(true);
        // the send button only works from the private-message tab
        dialog.findViewById(R.id.tv_start_group_send).performClick();
        // The invitation icon starts the call; answerPermissions then grants what the call asks
        // for.
        dialog.findViewById(R.id.iv_invitation_talk).performClick();
        idle(50);
        answerPermissions(main, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceWaitDialog);
        Dialog wait = ShadowDialog.getLatestDialog();
        // Only one call exists here, so the first stored dialog is the one just made.
        JSONObject call = server.api(CallApi.class).dialogs.values().iterator().next();
        assertEquals(3, call.getJSONArray("invited").size());
        assertEquals(" 3 ", ((TextView) wait.findViewById(R.id.tv_receiver_num)).getText().toString());
        // An invitation makes a call, not greetings, so the greeting list stays empty.
        assertTrue(greetings().isEmpty());

        wait.findViewById(R.id.iv_hang_up).performClick();
        // An early hang-up is ignored: the wait dialog stays and the call keeps status call.
        idle(200);
        assertTrue(wait.isShowing());
        assertEquals("call", call.getString("status"));
        // Moving the clock 125 seconds passes the two-minute mark, after which hang-up closes the
        // dialog and ends the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        wait.findViewById(R.id.iv_hang_up).performClick();
        waitFor(() -> !wait.isShowing());
        assertTrue(!"call".equals(call.getString("status")));
    }
}

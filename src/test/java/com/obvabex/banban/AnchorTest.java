/*
 * Drives the anchor, real-name and video authentication screens under Robolectric against the stub
 * server, each test starting from a signed-in user whose three authentication states are set to
 * AUTH_NONE. The anchor test taps submit until the expected refusal toast shows, then meets
 * exactly that requirement by editing the server's user record, and switches tabs on the main
 * screen so the app reloads the user before the next try. The other two tests answer the screens'
 * pickers through the activity-result path, then check the server record and what the screen
 * shows.
 */
package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.dialog;
import static com.obvabex.banban.UiSteps.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.activity.AnchorAuthenticationActivity;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.RealNameAuthenticationActivity;
import com.obvabex.banban.activity.VideoAuthenticationActivity;
import com.obvabex.banban.dialog.TipDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stub.server.AccountApi;

/** Anchor, real-name and video authentication. */
public class AnchorTest extends AppTest {

    @Before
    public void deviceWithId() {
        // Sets ANDROID_ID and the matching device_id common field before each test, since
        // Robolectric leaves ANDROID_ID unset.
        deviceId();
    }

    /** A user of the stand-in who has handed in nothing yet. */
    private JSONObject newcomer() {
        // signedIn stores the session and a converted User in the app; the tests then edit u and
        // expect the server to see the change, while the app sees it only after it reloads the
        // user.
        JSONObject u = signedIn("小美");
        u.put("sex", 0);
        // All three review states start at AUTH_NONE, so none of the later steps counts as done
        // before the test meets it.
        for (String key : new String[]{"anchor_auth", "idcard_auth", "video_auth"}) {
            u.put(key, AccountApi.AUTH_NONE);
        }
        return u;
    }

    @Test
    public void anchorAuthenticationNamesEachUnmetStepInOrderThenSubmits() throws Exception {
        JSONObject u = newcomer();
        AccountApi account = server.api(AccountApi.class);
        MainActivity main = launch(MainActivity.class);
        idle(100);
        tap(main, R.id.tv_person);
        idle(100);
        tap(main, R.id.tv_anchor_authentication);
        // The anchor screen is launched from the intent the Me tab's entry fired, so it starts
        // with whatever extras that tap put in.
        AnchorAuthenticationActivity anchor = launch(nextStarted());
        // Each runnable meets one requirement, in the same order as the toast ids in unmet; the
        // test expects the screen to name the first requirement still unmet, so step i may only
        // run after toast i has shown.
        Runnable[] steps = {
                () -> u.put("authed_mobile", "13800000001"),
                () -> u.putAll(JSON.parseObject("{avatar_url:'/files/a.jpg',age:'22',city_id:'2',height:'165',marriage:'未婚',occupation:'学生'}")),
                () -> {
                    // Four photos are added, matching the minimum that the third toast names; i
                    // runs 0 to 3, giving /files/p0.jpg to /files/p3.jpg, each with file_auth 1.
                    JSONArray albums = new JSONArray();
                    for (int i = 0; i < 4; i++) {
                        albums.add(JSON.parseObject("{image_url:'/files/p" + i + ".jpg',file_auth:1}"));
                    }
                    u.put("albums", albums);
                },
                () -> account.reviewIdCard(u.getString("id"), true),
                () -> account.reviewVideo(u.getString("id"), true)};
        int[] unmet = {R.string.please_bind_phone, R.string.please_perfect_information,
                R.string.audit_success_album_min_four, R.string.please_complete_idcard, R.string.please_complete_video};
        for (int i = 0; i < steps.length; i++) {
            String expected = anchor.getString(unmet[i]);
            // Submit is retried until the expected toast is the latest, because the reload started
            // at the end of the previous round may still be in flight when the loop comes back.
            waitFor(() -> {
                tap(anchor, R.id.tv_submit_audit);
                return expected.equals(ShadowToast.getTextOfLatestToast());
            });
            // The step edits server data from the test thread while the app's requests are handled
            // on other threads, so the edit is made holding the server state's monitor.
            synchronized (server.state()) {
                steps[i].run();
            }
            // the Me tab shown again reloads the user
            tap(main, R.id.tv_home);
            tap(main, R.id.tv_person);
            idle(50);
        }
        // Waits until the app's own copy of the user shows the last step, video review passed; a
        // submit before that reload would see the old state and be refused again.
        waitFor(() -> BaseRuntimeData.getInstance().getUser().getVideo_auth() == AccountApi.AUTH_PASSED);
        tap(anchor, R.id.tv_submit_audit);
        // With all five requirements met, the submission moves the server record to AUTH_REVIEW,
        // not to passed.
        waitFor(() -> u.getIntValue("anchor_auth") == AccountApi.AUTH_REVIEW);
    }

    @Test
    public void realNameNeedsBothPhotosAndShowsTheVerdict() throws Exception {
        JSONObject u = newcomer();
        RealNameAuthenticationActivity page = launch(RealNameAuthenticationActivity.class);
        tap(page, R.id.tv_commit_authentication);
        // With no photos picked, the screen asks for the hand-held ID photo first.
        assertEquals(page.getString(R.string.please_select_hold_identity_authentication_avatar), ShadowToast.getTextOfLatestToast());
        tap(page, R.id.rl_hold_identity_authentication);
        // pick answers the activity started for result, so the row tap just before it must come
        // first.
        pick(page, file("hold.png", 64));
        tap(page, R.id.tv_commit_authentication);
        assertEquals(page.getString(R.string.please_select_identity_authentication_avatar), ShadowToast.getTextOfLatestToast());
        tap(page, R.id.rl_identity_authentication_avatar);
        pick(page, file("face.png", 64));
        // The second commit follows the first within the double-tap guard's window, so the main
        // looper clock is moved on until the guard lets the next tap through.
        nextTapCounts();
        tap(page, R.id.tv_commit_authentication);
        waitFor(() -> dialog() instanceof TipDialog);
        assertEquals(AccountApi.AUTH_REVIEW, u.getIntValue("idcard_auth"));
        // Both photos reached the server, so idCards holds two entries under this user's id.
        assertEquals(2, server.api(AccountApi.class).idCards.get(u.getString("id")).size());
        assertNotNull(find(dialog().getWindow().getDecorView(), "资料已提交,请耐心等待审核"));
    }

    @Test
    public void videoAuthenticationSendsThePickedVideo() throws Exception {
        JSONObject u = newcomer();
        VideoAuthenticationActivity page = launch(VideoAuthenticationActivity.class);
        tap(page, R.id.tv_commit_auditing);
        assertEquals(page.getString(R.string.please_select_video), ShadowToast.getTextOfLatestToast());
        File video = file("auth.mp4", 256);
        // Robolectric's retriever shadow knows no media by default, so a 10000 ms duration is
        // registered for this file's path before the pick; a retriever opened on that path then
        // reports it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        tap(page, R.id.rl_upload_video);
        pick(page, video);
        tap(page, R.id.tv_commit_auditing);
        // The screen finishing is the signal the test waits on before it reads the server record.
        waitFor(page::isFinishing);
        assertEquals(AccountApi.AUTH_REVIEW, u.getIntValue("video_auth"));
        assertNotNull(u.getString("video_url"));
    }
}

/*
 * Checks the anchor's WorkbenchActivity and ChatAssistantActivity against the stub server.
 * anAnchor signs in before each test and writes anchor settings into the user's JSON. The tests
 * then read that same object to see the changes the app sent, polling with waitFor. Assistant
 * entries are added through slot buttons: add taps a slot's add button, picks a kind and catches
 * the screen started for a result. returnTo hands the finished screen's result back to the
 * assistant. The server's entries list for the anchor shows what was saved or deleted.
 */
package com.obvabex.banban;

import static com.obvabex.banban.UiSteps.file;
import static com.obvabex.banban.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ansen.chatinput.voice.AudioRecorder;
import com.app.util.FileUtil;
import com.obvabex.banban.activity.AddAudioActivity;
import com.obvabex.banban.activity.AddTextActivity;
import com.obvabex.banban.activity.ChatAssistantActivity;
import com.obvabex.banban.activity.WorkbenchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.CallApi;

/** The anchor's workbench and its chat assistant. */
public class WorkbenchTest extends AppTest {

    /**
     * The signed-in user's JSON. Its fields are where the tests see the settings the app changed.
     */
    private JSONObject anchor;

    @Before
    public void anAnchor() {
        deviceId();
        anchor = signedIn("小美");
        // Starting values: prices 10 and 2 show as 10钻石/分钟 and 2钻石/条, and the flags 0, 1 and 0 are
        // the ones the switches and the assistant later flip.
        anchor.putAll(JSON.parseObject("{sex:0,user_type:1,dialog_price_diamond_per_minute:10,chat_price_diamond:2,"
                + "only_vip_chat:0,receive_online_notify:1,chat_assistant:0}"));
    }

    /** The assistant screen opened from the workbench, as the anchor reaches it. */
    private ChatAssistantActivity assistant(WorkbenchActivity bench) throws Exception {
        // Waits until the workbench has filled in the assistant row, so the tap opens the screen
        // with loaded data.
        waitFor(() -> text(bench, R.id.tv_chat_assistant).length() > 0);
        tap(bench, R.id.rl_chat_assistant);
        return launch(nextStarted());
    }

    @Test
    public void workbenchShowsAndChangesTheStandInsSettings() throws Exception {
        WorkbenchActivity bench = launch(WorkbenchActivity.class);
        // Waits until the settings loaded from the server are shown.
        waitFor(() -> text(bench, R.id.tv_voice_price).equals("10钻石/分钟"));
        assertEquals("2钻石/条", text(bench, R.id.tv_chat_price));
        tap(bench, R.id.rl_voice_price);
        waitFor(() -> UiSteps.dialog() != null && UiSteps.dialog().isShowing());
        // Picks 30 in the price dialog, as a user taps that item.
        choose("30");
        tap(bench, R.id.rl_chat_price);
        waitFor(() -> UiSteps.dialog().isShowing());
        choose("5");
        ((CompoundButton) bench.findViewById(R.id.sb_receive_vip_messgae)).setChecked(true);
        ((CompoundButton) bench.findViewById(R.id.sb_user_online_push)).setChecked(false);
        // Each change reaches the server: checking sb_receive_vip_messgae sets only_vip_chat to 1,
        // and unchecking sb_user_online_push sets receive_online_notify to 0.
        waitFor(() -> anchor.getIntValue("dialog_price_diamond_per_minute") == 30 && anchor.getIntValue("chat_price_diamond") == 5
                && anchor.getIntValue("only_vip_chat") == 1 && anchor.getIntValue("receive_online_notify") == 0);
        assertEquals("30钻石/分钟", text(bench, R.id.tv_voice_price));
        // the assistant opened from here has no entry yet: it cannot be switched on
        CompoundButton on = assistant(bench).findViewById(R.id.sb_chat_assistant);
        idle(200);
        // With no entries, the switch refuses: it shows the toast and turns itself off again.
        on.setChecked(true);
        assertEquals("请先添加回复内容再开启聊天助手", ShadowToast.getTextOfLatestToast());
        assertFalse(on.isChecked());
        // Gives any request the refused switch might have sent time to arrive, so that the
        // unchanged 0 means something.
        idle(200);
        assertEquals(0, anchor.getIntValue("chat_assistant"));
    }

    /** The holder views of the assistant's slot (laid out as the list shows them). */
    private static View slot(ChatAssistantActivity page, int position) {
        // Laid out so that the list creates holders for its visible positions.
        RecyclerView list = (RecyclerView) laidOut(page.findViewById(R.id.recyclerview));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds through the slot's add button and the choice of kind; returns the screen opened for it. */
    private Intent add(ChatAssistantActivity page, int position, String kind) throws Exception {
        slot(page, position).findViewById(R.id.rl_add_content).performClick();
        idle(50);
        choose(kind);
        // The intent of the screen the chosen kind opened for a result.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** Hands the finished screen's result back to the assistant, as the system does. */
    private static void returnTo(ChatAssistantActivity page, Intent opened, Activity finished) {
        // Passes on the finished screen's result code and data, which are what the assistant's
        // result handler receives.
        shadowOf(page).receiveResult(opened, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void chatAssistantListsAddsDeletesAndSwitches() throws Exception {
        CallApi calls = server.api(CallApi.class);
        List<JSONObject> entries = new ArrayList<>();
        entries.add(JSON.parseObject("{id:'900',content_type:'text/normal',content:'你好呀',duration:0}"));
        // Seeds one text entry, so slot 0 is filled and new entries go into slots 1 to 3.
        calls.assistants.put(anchor.getString("id"), entries);
        ChatAssistantActivity page = assistant(launch(WorkbenchActivity.class));
        waitFor(() -> find(slot(page, 0), "你好呀") != null);

        Intent opened = add(page, 1, "文字");
        AddTextActivity addText = launch(opened);
        ((EditText) addText.findViewById(R.id.et_content)).setText("一二三四五六七八九十一二三四五六七八九十一");
        tap(addText, R.id.tv_save);
        assertEquals("文字消息不能超过20个字", ShadowToast.getTextOfLatestToast());
        ((EditText) addText.findViewById(R.id.et_content)).setText("晚上好");
        tap(addText, R.id.tv_save);
        waitFor(addText::isFinishing);
        returnTo(page, opened, addText);
        waitFor(() -> find(slot(page, 1), "晚上好") != null);

        opened = add(page, 2, "语音");
        AddAudioActivity addAudio = launch(opened);
        tap(addAudio, R.id.ll_start_record);
        // Grants the microphone permission the record button asked for.
        answerPermissions(addAudio, true);
        idle(50);
        // Advances the main looper's clock by 3 s, so the recorded duration is at least 3 seconds.
        UiSteps.clock(3000);
        nextTapCounts();
        tap(addAudio, R.id.ll_start_record);
        // what the microphone gave (Robolectric's recorder writes nothing)
        try (FileOutputStream recorded = new FileOutputStream(AudioRecorder.getInstance(FileUtil.getStorageDir()).getFilePath())) {
            recorded.write(new byte[512]);
        }
        tap(addAudio, R.id.tv_save);
        waitFor(addAudio::isFinishing);
        returnTo(page, opened, addAudio);

        opened = add(page, 3, "图片");
        // For an image, the picked file comes back to the assistant directly, with no screen of
        // the app in between.
        UiSteps.pick(page, opened, file("reply.png", 128));
        // The seeded entry plus the text, audio and image entries just added.
        waitFor(() -> entries.size() == 4);
        assertEquals("[text/normal, text/normal, audio/normal, image/normal]",
                entries.stream().map(e -> e.getString("content_type")).collect(Collectors.toList()).toString());
        int seconds = entries.get(2).getIntValue("duration");
        assertTrue(seconds >= 3);
        // The audio slot shows its seconds followed by a double quote, for example 3".
        waitFor(() -> find(slot(page, 2), seconds + "\"") != null && slot(page, 3).findViewById(R.id.iv_image).getVisibility() == View.VISIBLE);

        // entries added on this visit are deleted on the server too
        slot(page, 3).findViewById(R.id.iv_close).performClick();
        waitFor(() -> entries.size() == 3 && slot(page, 3).findViewById(R.id.rl_add_content).getVisibility() == View.VISIBLE);
        // Deleting the text in slot 1 moves the audio entry up into slot 1, shown by its play
        // view.
        slot(page, 1).findViewById(R.id.iv_close).performClick();
        waitFor(() -> entries.size() == 2 && slot(page, 1).findViewById(R.id.rl_play).getVisibility() == View.VISIBLE);
        // The seeded text and the audio entry remain.
        assertEquals("[你好呀, audio/normal]", entries.stream()
                .map(e -> e.getString("content_type").startsWith("text") ? e.getString("content") : e.getString("content_type"))
                .collect(Collectors.toList()).toString());
        ((CompoundButton) page.findViewById(R.id.sb_chat_assistant)).setChecked(true);
        // With entries present, the switch reaches the server in both directions.
        waitFor(() -> anchor.getIntValue("chat_assistant") == 1);
        ((CompoundButton) page.findViewById(R.id.sb_chat_assistant)).setChecked(false);
        waitFor(() -> anchor.getIntValue("chat_assistant") == 0);
    }
}

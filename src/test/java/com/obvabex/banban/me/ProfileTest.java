/*
 * Edits the profile through its screens and checks what the server's user record holds afterwards.
 * The profile test taps each option row, turns the picker dialog's wheels to given indexes and
 * saves. The other tests feed text or tag taps that must first be refused with a toast and then
 * accepted.
 */
package com.obvabex.banban.me;

import static com.obvabex.banban.me.MeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.activity.EditMonologueActivity;
import com.obvabex.banban.activity.EditNicknameActivity;
import com.obvabex.banban.activity.EditUserInfoActivity;
import com.obvabex.banban.activity.SelectTagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile. */
public class ProfileTest extends AppTest {

    @Test
    public void editProfileUploadsTheAvatarAndSavesThePickedOptions() throws Exception {
        JSONObject u = signedIn("小红");
        deviceId();
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class);
        edit.findViewById(R.id.rl_avatar).performClick();
        pick(edit, image("me.png"));
        // Wheel indexes, not values: index 20 on height is saved as "170cm", index 4 on age as
        // "22", index 0 on emotion as the first option; the city row takes two wheels, 2 then 0.
        pick(edit, R.id.rl_height, 20);
        pick(edit, R.id.rl_age, 4);
        pick(edit, R.id.rl_emotion, 0);
        pick(edit, R.id.rl_occupation, 2);
        pick(edit, R.id.rl_city, 2, 0);
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        // Saving must finish the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("170cm", u.getString("height"));
        assertEquals("22", u.getString("age"));
        assertEquals("未婚", u.getString("marriage"));
        assertEquals("教师", u.getString("occupation"));
        assertEquals("杭州市", u.getString("city_name"));
        // Uploaded files are kept in the server state keyed by URL path, so the avatar URL's path
        // finds the bytes that were sent.
        byte[] avatar = server.state().files.get(Uri.parse(u.getString("avatar_url")).getPath());
        assertTrue(avatar != null && avatar.length > 0);
    }

    @Test
    public void nicknameIsSavedAndAnEmptyOneIsRefused() throws Exception {
        JSONObject u = signedIn("小红");
        EditNicknameActivity edit = launch(EditNicknameActivity.class);
        EditText field = edit.findViewById(R.id.et_nickname);
        // A nickname of only spaces counts as empty and is refused with a toast.
        field.setText("  ");
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(edit.getString(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast());
        field.setText("小兰");
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("小兰", u.getString("nickname"));
        // The new nickname must reach both the server record and the app's runtime user.
        assertEquals("小兰", BaseRuntimeData.getInstance().getUser().getNickname());
    }

    @Test
    public void monologueOfFiftyIsSavedAndOfFiftyOneRefused() throws Exception {
        JSONObject u = signedIn("小红");
        EditMonologueActivity edit = launch(EditMonologueActivity.class);
        EditText field = edit.findViewById(R.id.et_monologue);
        field.setText(repeat("话", 51));
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals(edit.getString(R.string.monologue_not_greater_than_fifty_word), ShadowToast.getTextOfLatestToast());
        // 52 characters with the spaces, 50 without: accepted and saved trimmed, so the limit
        // applies after trimming.
        field.setText(" " + repeat("话", 50) + " ");
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(repeat("话", 50), u.getString("monologue"));
    }

    @Test
    public void fourTagsAreSavedAndAFifthIsRefused() throws Exception {
        JSONObject u = signedIn("小红");
        SelectTagActivity select = launch(SelectTagActivity.class);
        ViewGroup tags = select.findViewById(R.id.lineBreakLayout);
        waitFor(() -> tags.getChildCount() > 0);
        for (int i = 0; i < 5; i++) {
            // The fifth tap goes past the four-tag limit.
            tags.getChildAt(i).performClick();
        }
        assertEquals(select.getString(R.string.max_four_tag), ShadowToast.getTextOfLatestToast());
        assertFalse(tags.getChildAt(4).isSelected());
        select.findViewById(R.id.tv_save).performClick();
        waitFor(select::isFinishing);
        // The four selected tags are saved joined by commas.
        assertEquals("温柔,可爱,幽默,高冷", u.getString("personal_tags"));
    }

    private static String repeat(String s, int n) {
        // Builds n NUL characters and replaces each with s, so repeat("话", 3) gives three copies
        // of s.
        return new String(new char[n]).replace("\0", s);
    }

    /** Taps the row and, once its picker shows, turns the wheels and confirms. */
    private static void pick(android.app.Activity activity, int row, int... values) throws Exception {
        activity.findViewById(row).performClick();
        // The picker dialog appears after the tap, so the wheels are turned only once the latest
        // dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        wheels(values);
    }
}

package com.obvabex.banban;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the account and session screens: type, tap, pick. */
final class Ui {

    private Ui() {
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the link in a text view (e.g. the user agreement). */
    static void tapLink(Activity a, int id) {
        TextView view = a.findViewById(id);
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        spans[0].onClick(view);
    }

    /** Turns the wheels of the picker dialog now showing to these positions and confirms. */
    static void pick(int... positions) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int wheel = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && wheel < positions.length) {
                ((NumberPicker) v).setValue(positions[wheel++]);
            }
        }
        for (View v : views) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

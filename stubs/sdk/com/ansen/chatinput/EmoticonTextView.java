// Stand-in for the ChatInput library's EmoticonTextView (library not served by any registry): message text with
// its emoticons shown larger.
package com.ansen.chatinput;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ansen.chatinput.model.Emoticon;

import java.util.Map;

public class EmoticonTextView extends TextView {

    private Map<String, Emoticon> emoticonMap;

    public EmoticonTextView(Context context) {
        super(context);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmoticonMap(Map<String, Emoticon> emoticonMap) {
        this.emoticonMap = emoticonMap;
    }

    public void setContent(String content) {
        if (content == null) {
            content = "";
        }
        SpannableString text = new SpannableString(content);
        if (emoticonMap != null) {
            for (String key : emoticonMap.keySet()) {
                int index = content.indexOf(key);
                while (index >= 0) {
                    text.setSpan(new RelativeSizeSpan(1.3f), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = content.indexOf(key, index + key.length());
                }
            }
        }
        setText(text);
    }
}

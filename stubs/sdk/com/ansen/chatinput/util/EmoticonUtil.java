// Stand-in for the ChatInput library's emoticon table (library not served by any registry): the emoticons are the
// Unicode "Emoticons" block (U+1F600 to U+1F64F), so every client shows them without images.
package com.ansen.chatinput.util;

import android.content.Context;

import com.ansen.chatinput.model.Emoticon;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EmoticonUtil {

    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;

    private EmoticonUtil() {
    }

    /**
     * Key to emoticon, in panel order. The context is not needed for Unicode emoticons.
     */
    public static Map<String, Emoticon> getEmoticonMap(Context context) {
        Map<String, Emoticon> map = new LinkedHashMap<>();
        for (int codePoint = FIRST; codePoint <= LAST; codePoint++) {
            String key = new String(Character.toChars(codePoint));
            map.put(key, new Emoticon(key));
        }
        return map;
    }
}

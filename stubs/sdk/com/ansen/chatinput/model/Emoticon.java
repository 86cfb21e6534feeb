// Stand-in for the ChatInput library's emoticon bean (library not served by any registry): one emoticon of the
// input panel, written into messages as its key.
package com.ansen.chatinput.model;

public class Emoticon {

    private final String key;

    public Emoticon(String key) {
        this.key = key;
    }

    /**
     * The text that stands for the emoticon in a message
     */
    public String getKey() {
        return key;
    }
}

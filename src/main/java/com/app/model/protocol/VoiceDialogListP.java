/*
 * Holds the calls waiting to be answered in dialogs, beside BaseProtocol's result fields; the list
 * is null until set and returned uncopied.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.VoiceDialog;

import java.util.List;

/**
 * The calls waiting to be answered.
 */
public class VoiceDialogListP extends BaseProtocol {
    private List<VoiceDialog> dialogs;

    public List<VoiceDialog> getDialogs() {
        return dialogs;
    }

    public void setDialogs(List<VoiceDialog> dialogs) {
        this.dialogs = dialogs;
    }
}

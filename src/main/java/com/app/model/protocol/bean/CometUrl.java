/*
 * Carries the WebSocket address in ws_client_url beside BaseProtocol's result fields; the field is
 * null until set.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

/**
 * The address of the message WebSocket.
 */
public class CometUrl extends BaseProtocol {
    private String ws_client_url;

    public String getWs_client_url() {
        return ws_client_url;
    }

    public void setWs_client_url(String ws_client_url) {
        this.ws_client_url = ws_client_url;
    }
}

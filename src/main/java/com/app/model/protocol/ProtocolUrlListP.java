package com.app.model.protocol;

import java.util.Map;

/**
 * Reply giving the URLs of the client's protocol pages, by name.
 */
public class ProtocolUrlListP extends BaseProtocol {
    private Map<String, String> protocol_urls;

    public Map<String, String> getProtocol_urls() {
        return protocol_urls;
    }

    public void setProtocol_urls(Map<String, String> protocol_urls) {
        this.protocol_urls = protocol_urls;
    }
}

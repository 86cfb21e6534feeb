package com.app.model.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of HTTPCaller: timeouts (seconds), whether requests may go through a system proxy, the
 * user agent and the common fields added to every request.
 */
public class HttpConfig {
    private String tagName = "HTTPCaller";
    private int connectTimeout = 15;
    private int writeTimeout = 30;
    private int readTimeout = 30;
    // false: requests are refused while a system proxy is set (HTTPCaller.checkAgent)
    private boolean agent = false;
    private String userAgent = "";
    private final List<NameValuePair> commonFields = new ArrayList<NameValuePair>();

    public String getTagName() {
        return tagName;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Adds the field, or sets its value when the key is already there.
     */
    public void addCommonField(String key, String value) {
        updateCommonField(key, value);
    }

    public synchronized void updateCommonField(String key, String value) {
        for (NameValuePair pair : commonFields) {
            if (pair.getName().equals(key)) {
                pair.setValue(value);
                return;
            }
        }
        commonFields.add(new NameValuePair(key, value));
    }

    public synchronized void removeCommonField(String key) {
        for (int i = commonFields.size() - 1; i >= 0; i--) {
            if (commonFields.get(i).getName().equals(key)) {
                commonFields.remove(i);
            }
        }
    }

    /**
     * The common fields as a URL query ("k1=v1&k2=v2", UTF-8 encoded), "" when there are none.
     */
    public synchronized String getCommonFieldString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : commonFields) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * A copy of the common fields, in the order they were added.
     */
    public synchronized List<NameValuePair> getCommonField() {
        List<NameValuePair> list = new ArrayList<NameValuePair>(commonFields.size());
        for (NameValuePair pair : commonFields) {
            list.add(new NameValuePair(pair.getName(), pair.getValue()));
        }
        return list;
    }
}

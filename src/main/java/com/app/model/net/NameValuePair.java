package com.app.model.net;

/**
 * One request field. A pair with bytes, or marked as a file (value = local path), becomes a file
 * part in HTTPCaller.postFile; the others are sent as plain fields.
 */
public class NameValuePair {
    private String name;
    private String value;
    private String alias = "";
    private byte[] bytes;
    private boolean isFile;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValuePair(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public NameValuePair(String name, String path, boolean isFile) {
        this.name = name;
        this.value = path;
        this.isFile = isFile;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean isFile() {
        return isFile;
    }
}

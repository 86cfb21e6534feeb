package com.app.model.protocol;

/**
 * Reply of the upgrade check. An empty file_url means there is no newer version; force_update 1
 * means the user cannot skip it. updated_at is in seconds.
 */
public class UpdateP extends BaseProtocol {
    public String file_url;
    public String version_name;
    public String feature;
    public int force_update;
    public String size;
    public long updated_at;
    public String created_at_text;
}

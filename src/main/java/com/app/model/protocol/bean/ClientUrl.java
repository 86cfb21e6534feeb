/*
 * Parses a client URL once, in the constructor, into scheme, path segments and raw query, then
 * serves them through getters; getQuery splits and decodes the query anew on each call. Nothing
 * changes after construction, and a null or empty URL leaves every part except fullPath null.
 */
package com.app.model.protocol.bean;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Splits a client URL such as "app://users/logout" or "app://dialogs/detail?id=5": scheme
 * "app", module "users" or "dialogs", module detail "logout" or "detail", and the query
 * parameters. Parts that are absent are null.
 */
public class ClientUrl {
    private String fullPath;
    private String scheme;
    private String fullPathWithoutScheme;
    private String module;
    private String moduleDetail;
    private String query;

    public ClientUrl(String url) {
        fullPath = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the first "://" splits; without one the scheme stays null and the whole URL counts
        // as path, so "users/logout" still gives module "users".
        int index = url.indexOf("://");
        if (index >= 0) {
            scheme = url.substring(0, index);
            fullPathWithoutScheme = url.substring(index + 3);
        } else {
            fullPathWithoutScheme = url;
        }
        String path = fullPathWithoutScheme;
        // The query is cut off before the path is split, so "dialogs/detail?id=5" yields detail
        // "detail", not "detail?id=5".
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            query = path.substring(queryIndex + 1);
            path = path.substring(0, queryIndex);
        }
        String[] segments = path.split("/");
        // A leading slash gives an empty first segment: "/users" leaves module null and sets
        // moduleDetail to "users"; segments past the second are ignored.
        if (segments.length > 0 && !TextUtils.isEmpty(segments[0])) {
            module = segments[0];
        }
        if (segments.length > 1 && !TextUtils.isEmpty(segments[1])) {
            moduleDetail = segments[1];
        }
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getScheme() {
        return scheme;
    }

    public String getFullPathWithoutScheme() {
        return fullPathWithoutScheme;
    }

    public String getModule() {
        return module;
    }

    public String getModuleDetail() {
        return moduleDetail;
    }

    /**
     * The decoded value of the first query parameter with this name, or null.
     */
    public String getQuery(String key) {
        if (TextUtils.isEmpty(query) || key == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            String name = index >= 0 ? pair.substring(0, index) : pair;
            if (key.equals(name)) {
                // A name with no "=" matches with an empty value, so "flag" gives ""; URLDecoder
                // turns "+" into a space and "%20" into a space as well.
                String value = index >= 0 ? pair.substring(index + 1) : "";
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return value;
                }
            }
        }
        return null;
    }
}

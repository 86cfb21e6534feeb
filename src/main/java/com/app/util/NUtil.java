package com.app.util;

import android.text.TextUtils;

import com.app.model.net.HTTPCaller;
import com.app.model.net.NameValuePair;

import java.util.List;

/**
 * 请求公共参数: adds HTTPCaller's common fields (HttpConfig) to a request
 */
public class NUtil {

    /**
     * 给表单参数加上公共参数; a name the form already has is kept as the form gives it, a field
     * without a value (e.g. no device id) is left out
     */
    public static void addCommonFields(List<NameValuePair> params) {
        for (NameValuePair field : HTTPCaller.Instance().getCommonField()) {
            if (field.getValue() != null && !contains(params, field.getName())) {
                params.add(field);
            }
        }
    }

    /**
     * 给 GET 的 url 加上公共参数 (query string)
     */
    public static String appendCommonFields(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fields = HTTPCaller.Instance().getCommonFieldString();
        if (TextUtils.isEmpty(fields)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + fields;
    }

    /**
     * 拼接公共参数后的 url (e.g. for a web page)
     */
    public static String encode(String url) {
        return appendCommonFields(url);
    }

    private static boolean contains(List<NameValuePair> params, String name) {
        for (NameValuePair pair : params) {
            if (name != null && name.equals(pair.getName())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Singleton with a blocking upload and an asynchronous province fetch. uploadFile posts the file
 * to BaseConst.UPLOAD_PREPARE, then waits on a CountDownLatch until the HttpResponseHandler
 * reports back. The file's url is read from the JSON reply. getProvinces is a plain GET through
 * HTTPCaller.
 */
package com.app.controller.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.controller.DataCallback;
import com.app.controller.DataController;
import com.app.model.BaseConst;
import com.app.model.RuntimeData;
import com.app.model.net.HTTPCaller;
import com.app.model.net.Header;
import com.app.model.net.HttpResponseHandler;
import com.app.model.net.NameValuePair;
import com.app.model.protocol.ProvinceListP;
import com.app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 公共数据接口的实现
 */
public class DataControllerImpl implements DataController {

    private static DataControllerImpl instance;

    public static DataControllerImpl getInstance() {
        if (instance == null) {
            instance = new DataControllerImpl();
        }
        return instance;
    }

    private DataControllerImpl() {
    }

    @Override
    public String uploadFile(String path) {
        String url = RuntimeData.getInstance().getURL(BaseConst.UPLOAD_PREPARE);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The true flag marks path as a local file to send rather than a text value.
        nvps.add(new NameValuePair("upload_file", path, true));
        // One-element array so the anonymous handler can write the result; it stays "" on any
        // failure, and that is what the caller gets back.
        final String[] fileUrl = {""};
        // Count of one: whichever of onSuccess or onFailure runs releases it.
        final CountDownLatch done = new CountDownLatch(1);
        // The handler answers on OkHttp's thread, so waiting here does not need the main thread;
        // unlike HTTPCaller.postFile(Class...) it is not cancelled by the next upload.
        HTTPCaller.Instance().postFile(url, RuntimeData.getInstance().getHeaders(), nvps, new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    JSONObject result = JSON.parseObject(new String(bytes, "utf-8"));
                    // Success needs a parsed object, error 0 and a non-null url; e.g.
                    // {"error":0,"url":"u"} yields "u", while error 1 leaves "" and logs
                    // error_reason.
                    if (result != null && result.getIntValue("error") == 0 && result.getString("url") != null) {
                        fileUrl[0] = result.getString("url");
                    } else {
                        Logger.log("upload", "上传失败:" + (result == null ? "" : result.getString("error_reason")));
                    }
                } catch (Exception e) {
                    Logger.log("upload", "上传结果解析失败:" + e);
                }
                // After the try/catch, so a parse failure still releases the waiting caller.
                done.countDown();
            }

            @Override
            public void onFailure(int statusCode, byte[] bytes) {
                Logger.log("upload", "上传失败 status:" + statusCode);
                done.countDown();
            }
        });
        try {
            // Waits with no timeout, so the call lasts as long as the request takes; it must run
            // off the main thread.
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to return whatever fileUrl holds,
            // normally "".
            Thread.currentThread().interrupt();
        }
        return fileUrl[0];
    }

    @Override
    public void getProvinces(DataCallback<ProvinceListP> dataCallback) {
        String url = RuntimeData.getInstance().getURL(BaseConst.API_PROVINCES);
        HTTPCaller.Instance().get(ProvinceListP.class, url, dataCallback);
    }
}

package com.app.controller;

import com.app.model.protocol.ProvinceListP;

/**
 * 公共数据接口: 文件上传, 省市
 */
public interface DataController {

    /**
     * 上传本地文件,返回文件的网络地址,失败时返回空字符串。
     * 等待上传结束才返回,不能在主线程调用
     */
    String uploadFile(String path);

    /**
     * 省份和城市
     */
    void getProvinces(DataCallback<ProvinceListP> dataCallback);
}

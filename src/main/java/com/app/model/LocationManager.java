/*
 * Wraps a location client to get one usable position fix and hand it to a caller. start stores the
 * callback, sets up and starts the client with this object as listener, and onReceiveLocation
 * stops the client and passes the longitude, latitude and city on once a result passes its check.
 * stop needs start to have created the client first.
 */
package com.app.model;

import android.content.Context;

import com.app.controller.DataCallback;
import com.app.model.protocol.bean.Location;
import com.app.util.Logger;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager extends BDAbstractLocationListener {

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final int SCAN_TIME = 5 * 60 * 1000;// 启动百度定位服务器定位频率时间间隔5分钟

    private static final double GET_LOCATION_FAIL = Double.MIN_VALUE;// 获取经纬度失败@4.9e-324

    public LocationClient mLocationClient = null;
    private Context context = null;
    private DataCallback<Location> dataCallback = null;

    public LocationManager(Context context) {
        this.context = context;
    }

    /**
     * 启动定位并对定位监听
     *
     * @param dataCallback 定位结果所触发的回调
     */
    public void start(DataCallback<Location> dataCallback) {
        // The callback is replaced before the isStarted check, so calling start again while the
        // client runs sends the next fix to the new callback.
        this.dataCallback = dataCallback;
        try {
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(context);
            }
            // Skips setting options and registering again, so the listener is not added twice.
            if (mLocationClient.isStarted())
            {
                return;
            }
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度模式
            option.setCoorType("bd09ll");// 设置坐标类型bd09ll
            option.setScanSpan(3000);
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(true);
            option.setNeedDeviceDirect(false);
            option.setLocationNotify(false);
            option.setIgnoreKillProcess(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.SetIgnoreCacheException(false);
            option.setOpenGps(true);
            option.setIsNeedAltitude(false);
            option.setScanSpan(SCAN_TIME);// 启动百度定位服务器定位频率时间间隔5分钟
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(this);
            mLocationClient.start();
            Logger.log("marlow", "start baidu location");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止定位监听
     */
    public void stop() {
        // Throws NullPointerException if start has never run, because the client is only created
        // there.
        mLocationClient.stop();// 取消定位服务
        mLocationClient.unRegisterLocationListener(this);// 取消定位监听
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Logger.log("marlow", "location:" + location);
        if (location == null)
            return;
        Logger.log("marlow", "getLatitude:" + location.getLatitude());// 获取纬度
        // Only a result where both coordinates equal GET_LOCATION_FAIL is skipped. For example,
        // longitude 116.4 with latitude GET_LOCATION_FAIL is still delivered.
        if (location.getLongitude() != GET_LOCATION_FAIL || location.getLatitude() != GET_LOCATION_FAIL) {
            // Stopping before the callback makes each start deliver at most one fix.
            stop();
            dataCallback.dataCallback(new Location(location.getLongitude(), location.getLatitude(), location.getCity()));
        }
    }

}

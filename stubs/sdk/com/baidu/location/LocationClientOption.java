// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption, written from the
// app's calls in com.app.model.LocationManager. Only the options that change what this stand-in
// does are kept; the rest are accepted and have no effect here.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps = false;
    boolean needAddress = false;

    public void setLocationMode(LocationMode mode) {
        // Hight_Accuracy: GPS (when opened) then network, the only mode here
    }

    public void setCoorType(String coorType) {
        // coordinates are reported as Android holds them (WGS84); no conversion is made
    }

    public void setScanSpan(int scanSpan) {
        // one report per start(); no periodic scans
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAltitude(boolean need) {
    }
}

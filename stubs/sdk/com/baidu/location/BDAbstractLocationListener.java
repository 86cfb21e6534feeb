// Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener, written
// from the app's subclass (com.app.model.LocationManager).
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}

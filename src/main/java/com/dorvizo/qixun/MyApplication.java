/*
 * An Application subclass that, when the process starts, keeps its application context and itself
 * in static fields and creates an AMap location client, geofence client and location option. Each
 * create method builds a new object, stores it in its public field and returns it. Calling one
 * again replaces the stored instance.
 */
package com.dorvizo.qixun;

import android.app.Application;
import android.content.Context;

import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs; the client create methods pass this context on, so they need
     * onCreate to have run first.
     */
    public static Context appContext;
    public static MyApplication instance;
    public AMapLocationClient locationClient = null;
    public GeoFenceClient geoFenceClient = null;
    public AMapLocationClientOption locationOption = null;

    public AMapLocationClient createLocationClient(){
        locationClient = new AMapLocationClient(appContext);
        return locationClient;
    }

    public AMapLocationClientOption createLocationOption() {
        locationOption = new AMapLocationClientOption();
        return locationOption;
    }

    public GeoFenceClient createGeoFenceClient() {
        geoFenceClient = new GeoFenceClient(appContext);
        return geoFenceClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        instance = this;
        locationClient = createLocationClient();
        geoFenceClient = createGeoFenceClient();
        locationOption = createLocationOption();
    }
}

/*
 * Wraps one Baidu LocationClient in a lazily created singleton that listens to its own results.
 * The client is configured once in the constructor for high-accuracy fixes in bd09ll coordinates.
 * startLocation begins requests, and the first result of an accepted type is posted to the default
 * EventBus as a LocationHolder, after which location stops. Results of other types are ignored and
 * the client keeps running.
 */
package com.jieli.remarry.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.event.LocationHolder;

import org.greenrobot.eventbus.EventBus;

public class LocationHelper implements BDLocationListener {

    private LocationClient locationClient;
    private static LocationHelper instance;

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {
        // The client holds the application context and lives as long as the singleton.
        locationClient = new LocationClient(RemarryApplication.getAppContext().getApplicationContext());
        locationClient.registerLocationListener(this);
        configureLocationOptions();
    }

    private void configureLocationOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll selects the coordinate system of the reported latitude and longitude.
        option.setCoorType("bd09ll");
        option.a(15000);
        option.a(true);
        option.b(true);
        option.c(true);
        option.d(true);
        option.e(true);
        option.g(false);
        option.f(false);
        option.h(false);
        locationClient.setLocOption(option);
    }

    public void startLocation() {
        locationClient.start();
    }

    public void stopLocation() {
        locationClient.stop();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // 只有定位结果类型为61、161、66时才分发并停止定位
        if (bdLocation == null || (bdLocation.getLocType() != 61
                && bdLocation.getLocType() != 161 && bdLocation.getLocType() != 66)) {
            return;
        }
        EventBus.getDefault().post(new LocationHolder(bdLocation));
        // Stopping right after the post means each startLocation yields at most one LocationHolder
        // event.
        stopLocation();
    }
}

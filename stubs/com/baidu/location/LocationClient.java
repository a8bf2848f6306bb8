// Stand-in for the Baidu location SDK's LocationClient. The positioning hardware is a device:
// start() hands every registered listener, on the main looper, one fix read from system
// properties: remarry.location.type (result type, default 161, a network fix),
// remarry.location.province / .city / .district (default 广东省 / 广州市 / 天河区). With a scan
// interval of 1000 ms or more set in the option, the fix is handed on again at that interval
// until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(
                    Integer.parseInt(System.getProperty("remarry.location.type", "161")),
                    System.getProperty("remarry.location.province", "广东省"),
                    System.getProperty("remarry.location.city", "广州市"),
                    System.getProperty("remarry.location.district", "天河区"));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option != null && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}

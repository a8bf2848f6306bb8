// Stand-in for the NIM instant-messaging SDK's NIMClient: init and the service lookup. Every
// service works against the in-process messaging server com.netease.nimlib.server.NimServer;
// nothing goes over a network.
package com.netease.nimlib.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {

    private static Context context;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * The context given to init; the stand-in sends its broadcasts through it. Null before init.
     */
    public static Context getContext() {
        return context;
    }

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service: " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }
}

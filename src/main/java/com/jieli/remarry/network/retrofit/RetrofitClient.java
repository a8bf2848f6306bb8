/*
 * Holds one process-wide Retrofit and OkHttpClient built from the application context. The first
 * getInstance call resolves the base URL, builds the HTTP client with header, logging and cookie
 * interceptors, and wraps it in a Retrofit instance that uses Gson conversion and RxJava call
 * adapters. create turns an API interface into a service bound to that instance.
 */
package com.jieli.remarry.network.retrofit;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    
    private static RetrofitClient instance;
    private static Context appContext;
    private static boolean debugMode = false;

    
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private final int timeout = 1000;
    private boolean initialized = false;

    public String baseUrl;

    /**
     * Only the application context is kept, so the client does not hold on to an Activity passed
     * in.
     */
    private RetrofitClient(Context context, boolean debug) {
        appContext = context.getApplicationContext();
        debugMode = debug;
        initBaseUrl();
    }

    /**
     * The context argument matters only while no instance exists; later calls return the existing
     * client regardless of it. Debug mode is always passed as true.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient(context, true);
                }
            }
        }
        return instance;
    }

    public static <T> T create2(Context context, Class<T> clazz) {
        return RetrofitClient.getInstance(context).getRetrofit().create(clazz);
    }

    public static <T> T create(Context context, Class<T> clazz) {
        return create2(context, clazz);
    }

    private void initRetrofit(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        try {
            // Interceptors run in the order they are added: headers are set first, and
            // CookieInterceptor, added last, stores response cookies before the others see the
            // response.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor(appContext))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(new CookieInterceptor(appContext))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static void reset() {
        // Clearing these makes the next getInstance call build a fresh client and resolve the base
        // URL again.
        instance = null;
        appContext = null;
    }

    private void initBaseUrl() {

        baseUrl = "https://api.matchapp.example/";
        if (debugMode) {
            baseUrl = "https://api.matchapp.example/";
        }
        if ("personal".equals("formal")) {
            baseUrl = "https://api.matchapp.example/";
        }
        // The system property "remarry.api.url", when set, overrides every URL chosen above.
        // Retrofit requires the base URL to end in '/'.
        baseUrl = System.getProperty("remarry.api.url", baseUrl);
        initRetrofit(baseUrl);
        Log.i("ZARetrofit", "icg-url : " + baseUrl);

    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

}

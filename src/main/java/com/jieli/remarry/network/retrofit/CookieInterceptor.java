/*
 * Captures cookies from any response that carries Set-Cookie headers and merges them into one
 * "name=value;" string kept in the "cookie" shared preferences, which HeaderInterceptor reads when
 * building later requests. Each header is cut to its first segment, then stored and new pairs are
 * merged in a map where new values win, and the result is written back.
 */
package com.jieli.remarry.network.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CookieInterceptor implements Interceptor {
    private Context context;

    public CookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.headers("Set-Cookie").isEmpty()) {
            final StringBuffer cookieBuffer = new StringBuffer();
            Observable.from(response.headers("Set-Cookie"))
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Only the part before the first ';' is kept, so "sid=1; Path=/"
                            // yields "sid=1" and the cookie attributes are dropped.
                            String[] split = s.split(";");
                            return split[0];
                        }
                    })
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            cookieBuffer.append(s).append(";");
                        }
                    });
            // Locking on the class serializes the read-merge-write across all instances and
            // threads, so two responses that arrive together cannot overwrite each other's
            // cookies.
            synchronized (CookieInterceptor.class) {
                SharedPreferences preferences = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
                String oldCookie = preferences.getString("cookie", "");
                // An empty stored string splits to a single empty entry, which has no '=' and is
                // skipped.
                String[] oldCookies = oldCookie.split(";");
                String[] newCookies = cookieBuffer.toString().split(";");
                HashMap<String,String> hashMap = new HashMap<>();
                for (int i = 0; i < oldCookies.length; i++) {
                    // Each pair is split at its first '=' only. For example, "a=" keeps an empty
                    // value, and "a=b=c" keeps "b=c" as its value.
                    String[] cookie = oldCookies[i].split("=", 2);
                    if(cookie !=null && cookie.length ==2 ){
                        hashMap.put(cookie[0],cookie[1]);
                    }
                }
                // New pairs go in after the old ones, so a repeated name takes the new value.
                // Example: stored "a=1;b=2;" plus new "b=3" saves a=1 and b=3.
                for (int i = 0; i < newCookies.length; i++) {
                    String[] cookie = newCookies[i].split("=", 2);
                    if(cookie !=null && cookie.length ==2 ){
                        hashMap.put(cookie[0],cookie[1]);
                    }
                }
                StringBuilder stringBuilder = new StringBuilder();
                Set<String> keys = hashMap.keySet();
                // HashMap iteration order is unspecified, so the saved pairs may not keep their
                // arrival order.
                for(String key : keys){
                    stringBuilder.append(key).append("=").append(hashMap.get(key)).append(";");
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("cookie", stringBuilder.toString());
                editor.apply();
            }

        }
        return response;
    }
}

// Stand-in for the GrowingIO SDK's GrowingIO entry point: start and the custom user fields.
// Plain stand-in: it records nothing and sends nothing.
package com.growingio.android.sdk.collection;

import android.content.Context;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Context context, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setCS1(String key, String value) {
    }

    public void setCS2(String key, String value) {
    }

    public void setCS3(String key, String value) {
    }

    public void setCS4(String key, String value) {
    }

    public void setCS5(String key, String value) {
    }

    public void setCS6(String key, String value) {
    }

    public void setCS7(String key, String value) {
    }

    public void setCS8(String key, String value) {
    }

    public void setCS9(String key, String value) {
    }

    public void setCS10(String key, String value) {
    }
}

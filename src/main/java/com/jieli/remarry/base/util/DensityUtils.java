package com.jieli.remarry.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen size. dp2px, dpToPx, dipToPx and dip2px are the same conversion
 * under the names the callers use.
 */
public class DensityUtils {

    /**
     * dp to pixels for the context's density, rounded to the nearest pixel: 100 dp is 300 px at
     * density 3.0.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * sp to pixels with the user's font scale, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}

/*
 * Reads integer and string array resources through the application context. It maps enumerated
 * values to labels through parallel arrays, where position i of the value array pairs with
 * position i of the label array.
 */
package com.jieli.remarry.util;

import android.content.Context;

import com.jieli.remarry.RemarryApplication;

public class ResourceUtil {

    /**
     * 获取指定id的数组中下标对应的值，超出长度时返回-1
     */
    public static int getIntArrayItem(int id, int index) {
        int[] items = getAppContext().getResources().getIntArray(id);
        // Only the upper bound is checked, so a negative index still throws.
        return index < items.length ? items[index] : -1;
    }

    private static Context getAppContext() {
        return RemarryApplication.getAppContext();
    }

    /**
     * 返回值数组中指定值的下标对应的字符资源数组对应值
     */
    public static String getStringByValue(int sid, int rid, int value) {
        Context context = getAppContext();
        String[] sValue = context.getResources().getStringArray(sid);
        int[] iValue = context.getResources().getIntArray(rid);
        int i = 0;
        // The first match wins, so duplicate values map to the earliest label. The label array
        // must be at least as long as the matching position.
        for (; i < iValue.length; i++) {
            if (iValue[i] == value) {
                return toHalfWidth(sValue[i]);
            }
        }
        return "";
    }

    /**
     * 全角转半角的方法
     */
    private static String toHalfWidth(String str) {
        char c[] = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Maps the ideographic space U+3000 to an ASCII space, and U+FF01 to U+FF5E down to
            // U+0021 to U+007E by subtracting 65248. For example, full-width Ａ (65313) becomes A
            // (65).
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 获取指定arrayId中值为id的对应的实际下标
     */
    public static int indexOfValue(int arrayId, int id) {
        Context context = getAppContext();
        int[] iValue = context.getResources().getIntArray(arrayId);
        int i = 0;
        for (; i < iValue.length; i++) {
            if (iValue[i] == id) {
                return i;
            }
        }
        // A missing value also returns 0, which cannot be told apart from a match at the first
        // position.
        return 0;
    }


}

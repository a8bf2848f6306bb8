/*
 * Joins userId, a fixed string and second, then returns StringUtil.encode of the joined text.
 */
package com.jieli.remarry.ui.identify.key;

import com.jieli.remarry.base.util.StringUtil;

public class IdentifyKeyUtil {

    public static String getKey(String userId, int second) {
        return StringUtil.encode(userId + "YOUR_IDENTIFY_KEY_SALT" + second);
    }

}

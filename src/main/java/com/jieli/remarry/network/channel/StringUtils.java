/*
 * True for a null or zero-length string; whitespace counts as text.
 */
package com.jieli.remarry.network.channel;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

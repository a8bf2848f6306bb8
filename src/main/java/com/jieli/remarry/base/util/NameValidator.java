package com.jieli.remarry.base.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class NameValidator {

    /**
     * Chinese characters only, with a middle dot allowed between parts as in names of the
     * minorities, for example "张三" or "买买提·艾力"; no letters, digits or spaces.
     */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isValidChineseName(String name) {
        return name != null && CHINESE_NAME.matcher(name).matches();
    }

    /**
     * At most maxDigits decimals, rounded half up, without trailing zeros: 3.5 gives "3.5",
     * 2.345 with 2 digits gives "2.35" and 0 gives "0".
     */
    public static String formatNumber(double value, int maxDigits) {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMaximumFractionDigits(maxDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}

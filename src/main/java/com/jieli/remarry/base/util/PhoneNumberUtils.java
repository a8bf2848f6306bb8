package com.jieli.remarry.base.util;

import java.util.regex.Pattern;

/**
 * Checks for the phone and password fields of the login, register and settings screens.
 */
public class PhoneNumberUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 20;

    public static boolean isPhoneNumber(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return isPhoneNumber(text);
    }

    /**
     * A password of 6 to 20 characters. Characters listed in ignoredChars are not counted.
     */
    public static boolean hasValidLength(String text, String ignoredChars) {
        if (text == null) {
            return false;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            if (ignoredChars == null || ignoredChars.indexOf(text.charAt(i)) < 0) {
                length++;
            }
        }
        return length >= PASSWORD_MIN_LENGTH && length <= PASSWORD_MAX_LENGTH;
    }

    /**
     * True when text is shorter than minLength or longer than 20 characters.
     */
    public static boolean isLengthInvalid(String text, int minLength) {
        return text == null || text.length() < minLength || text.length() > PASSWORD_MAX_LENGTH;
    }

    public static boolean isPureNumber(String text) {
        return text != null && text.matches("\\d+");
    }

    public static boolean isPureLetter(String text) {
        return text != null && text.matches("[a-zA-Z]+");
    }

    /**
     * True when text holds a character a password may not have: anything outside printable ASCII
     * (spaces, Chinese characters, emoji) or any character listed in extraIllegal.
     */
    public static boolean containsIllegalChar(String text, String extraIllegal) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x21 || c > 0x7e) {
                return true;
            }
            if (extraIllegal != null && extraIllegal.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }
}

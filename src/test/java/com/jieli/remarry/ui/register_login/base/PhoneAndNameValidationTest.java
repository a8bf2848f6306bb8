/*
 * Checks the validators directly, with no screen: FormValidator's phone and password-length rules,
 * PhoneNumberUtils.containsIllegalChar, and NameValidator.isValidChineseName. Each test puts input
 * on both sides of a rule, so a changed bound or pattern shows up as one failing assertion.
 */
package com.jieli.remarry.ui.register_login.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jieli.remarry.base.util.NameValidator;
import com.jieli.remarry.base.util.PhoneNumberUtils;

import org.junit.Test;

/**
 * The phone and password checks the login, register and password screens make through
 * FormValidator, the phone check of the settings screens, and the real-name check of the
 * identity screen.
 */
public class PhoneAndNameValidationTest {

    /**
     * JUnit creates a new test instance for each method, so this validator carries no state from
     * one test to the next.
     */
    private final FormValidator form = new FormValidator();

    @Test
    public void loginAndRegisterAcceptOnlyElevenDigitMobileNumbers() {
        // Two valid prefixes pass; spaces, a country code, the empty string and null all fail.
        assertTrue(form.isValidText("13812345678"));
        assertTrue(form.isValidText("19912345678"));
        assertFalse(form.isValidText("12812345678"));   // no mobile prefix 12
        assertFalse(form.isValidText("1381234567"));    // 10 digits
        assertFalse(form.isValidText("138123456789"));  // 12 digits
        assertFalse(form.isValidText("138 1234 5678"));
        assertFalse(form.isValidText("+8613812345678"));
        assertFalse(form.isValidText(""));
        assertFalse(form.isValidText(null));
    }

    @Test
    public void passwordsMustHaveSixToTwentyCharacters() {
        // Both bounds are inclusive: 5 and 21 characters fail, 6 and 20 pass, and null gives false
        // rather than throwing.
        assertFalse(form.isValidLength("12345"));
        assertTrue(form.isValidLength("123456"));
        assertTrue(form.isValidLength("12345678901234567890"));
        assertFalse(form.isValidLength("123456789012345678901"));
        assertFalse(form.isValidLength(null));
    }

    @Test
    public void newPasswordWithSpaceOrChineseHasIllegalCharacters() {
        // Punctuation is allowed, while a space or a Chinese character counts as illegal.
        assertFalse(PhoneNumberUtils.containsIllegalChar("abc123!@#", ""));
        assertTrue(PhoneNumberUtils.containsIllegalChar("abc 12345", ""));
        assertTrue(PhoneNumberUtils.containsIllegalChar("abc密码12345", ""));
    }

    @Test
    public void realNameMustBeChineseCharactersWithOptionalMiddleDot() {
        assertTrue(NameValidator.isValidChineseName("张三"));
        // A middle dot may join Chinese parts, but a leading dot, Latin letters, a digit, a space
        // or an empty name fail.
        assertTrue(NameValidator.isValidChineseName("买买提·艾力"));
        assertFalse(NameValidator.isValidChineseName("Zhang三"));
        assertFalse(NameValidator.isValidChineseName("张 三"));
        assertFalse(NameValidator.isValidChineseName("张3"));
        assertFalse(NameValidator.isValidChineseName("·张三"));
        assertFalse(NameValidator.isValidChineseName(""));
    }
}

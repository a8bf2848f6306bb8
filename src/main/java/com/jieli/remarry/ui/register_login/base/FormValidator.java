/*
 * Holds the input checks shared by the presenters, with phone number rules delegated to
 * PhoneNumberUtils. Subclasses set context themselves, as the LoginPresenter constructor does.
 */
package com.jieli.remarry.ui.register_login.base;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.base.util.PhoneNumberUtils;

public class FormValidator {
    protected Context context;

    /**
     * 验证输入内容是否合法
     * @param text 输入信息
     * @return true:合法
     */
    protected boolean isValidText(String text){
        return PhoneNumberUtils.isPhoneNumber(text);

    }

    /**
     * Stops at the first false argument; for example, (true, false, true) returns false after the
     * second value, and calling it with no arguments returns true.
     */
    protected boolean allTrue(boolean... args){
        boolean isTrue=true;
        for(boolean b:args){
            if(b){
                isTrue=true;
            }else{
                isTrue=false;
                break;
            }
        }
        return isTrue;
    }

    protected boolean isValidLength(String text){
        return PhoneNumberUtils.hasValidLength(text,"");
    }

    protected boolean isNotEmpty(String str){
        return !TextUtils.isEmpty(str);
    }

    protected boolean isSameText(String text1,String text2){
        // Both strings must be non-empty and are compared after trimming, so " abc" and "abc "
        // count as the same.
        return isNotEmpty(text1)&&isNotEmpty(text2)&&text1.trim().equals(text2.trim());
    }
}

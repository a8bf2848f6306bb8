package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS code entry of register, find-password and modify-phone: the screens send the code on
 * when the view reports a complete code.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeFillViewTest {

    private CodeFillView codeView;
    private EditText entry;
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity screen = ViewDriver.newScreen();
        codeView = ViewDriver.show(screen, new CodeFillView(screen), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        codeView.setOnTextChangeListener(new CodeFillView.CodeChangeListener() {
            @Override
            public void onCodeChanged(String code) {
                reported.add(code);
            }
        });
        entry = ViewDriver.find(codeView, EditText.class);
        entry.requestFocus();
    }

    private void type(int keyCode) {
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void typeDigits(String digits) {
        for (char c : digits.toCharArray()) {
            type(KeyEvent.KEYCODE_0 + (c - '0'));
        }
    }

    private String lastReported() {
        return reported.get(reported.size() - 1);
    }

    @Test
    public void codeIsCompleteAtFourDigitsAndTakesNoMore() {
        typeDigits("123");
        assertEquals("123", lastReported());
        assertFalse(codeView.isCodeComplete(lastReported()));

        type(KeyEvent.KEYCODE_A);
        assertEquals("123", codeView.getText());

        typeDigits("4");
        assertEquals("1234", lastReported());
        assertTrue(codeView.isCodeComplete(lastReported()));

        typeDigits("5");
        assertEquals("1234", codeView.getText());
        assertEquals(4, reported.size());
    }

    @Test
    public void aClearedCodeIsTypedAgainFromTheFirstBox() {
        typeDigits("1234");
        codeView.clearCode();
        assertEquals("", lastReported());
        assertFalse(codeView.isCodeComplete(lastReported()));

        typeDigits("5678");
        assertEquals("5678", lastReported());
        assertTrue(codeView.isCodeComplete(lastReported()));
    }
}

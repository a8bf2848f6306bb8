package com.jieli.remarry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;

/**
 * Entry for an SMS code: one box per digit in a row. The digits go into an EditText that lies
 * invisibly over the boxes, so a tap anywhere opens the number keyboard. Every change is reported
 * to the CodeChangeListener with the whole code typed so far; the code is complete once it holds
 * codeLength digits (XML attribute code_length, 4 by default).
 */
public class CodeFillView extends FrameLayout {

    private static final int DEFAULT_CODE_LENGTH = 4;

    private int codeLength;
    private LinearLayout boxLayout;
    private TextView[] boxes;
    private EditText inputEdit;
    private CodeChangeListener listener;

    private int boxColor = 0xFF909090;
    private int filledBoxColor = 0xFF333333;

    public interface CodeChangeListener {
        void onCodeChanged(String code);
    }

    public CodeFillView(Context context) {
        this(context, null);
    }

    public CodeFillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeFillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        codeLength = DEFAULT_CODE_LENGTH;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CodeFillView);
            codeLength = Math.max(1, a.getInt(R.styleable.CodeFillView_code_length, DEFAULT_CODE_LENGTH));
            a.recycle();
        }
        init(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        boxLayout = new LinearLayout(context);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        boxes = new TextView[codeLength];
        for (int i = 0; i < codeLength; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(48), 1);
            if (i > 0) {
                lp.leftMargin = dp(10);
            }
            boxLayout.addView(box, lp);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputEdit = new EditText(context);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        inputEdit.setCursorVisible(false);
        inputEdit.setTextColor(Color.TRANSPARENT);
        inputEdit.setBackgroundColor(Color.TRANSPARENT);
        inputEdit.setLongClickable(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                showCode(code);
                if (listener != null) {
                    listener.onCodeChanged(code);
                }
            }
        });
        addView(inputEdit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showCode("");
    }

    private void showCode(String code) {
        for (int i = 0; i < boxes.length; i++) {
            boolean filled = i < code.length();
            boxes[i].setText(filled ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            // The box that takes the next digit is drawn like a filled one, so the user sees where
            // typing goes on.
            frame.setStroke(dp(1), filled || i == code.length() ? filledBoxColor : boxColor);
            boxes[i].setBackgroundDrawable(frame);
        }
    }

    public void setOnTextChangeListener(CodeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * True when code holds exactly codeLength digits.
     */
    public boolean isCodeComplete(String code) {
        if (code == null || code.length() != codeLength) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            if (!Character.isDigit(code.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The code typed so far.
     */
    public String getText() {
        return inputEdit.getText().toString();
    }

    /**
     * Empties every box, so the user types the code again from the first one. The listener hears
     * the empty code.
     */
    public void clearCode() {
        inputEdit.setText("");
    }
}

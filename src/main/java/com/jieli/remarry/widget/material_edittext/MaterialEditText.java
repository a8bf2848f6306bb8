package com.jieli.remarry.widget.material_edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * An EditText drawn as a line with its text above it. An error (setError) or a helper text
 * (setHelperText) is written in a line of small text under it instead of the framework's popup:
 * the error in red, with the line red too; the helper text in its own colour. An error hides the
 * helper text until it is cleared with setError(null).
 */
public class MaterialEditText extends EditText {

    private static final int ERROR_COLOR = 0xFFE7492E;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    private static final int FOCUSED_LINE_COLOR = 0xFF909090;

    private CharSequence errorText;
    private CharSequence helperText;
    private int helperTextColor = Color.GRAY;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private final int bottomSpacing;
    private final int bottomTextHeight;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineHeight = dp(1);
        bottomSpacing = dp(8);
        bottomTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = bottomTextPaint.getFontMetrics();
        bottomTextHeight = (int) Math.ceil(fm.descent - fm.ascent);
        setBackgroundColor(Color.TRANSPARENT);
        // Room under the text for the line and one line of error or helper text.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + bottomSpacing + bottomTextHeight);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows error under the line in red; null or empty clears it.
     */
    @Override
    public void setError(CharSequence error) {
        errorText = TextUtils.isEmpty(error) ? null : error;
        invalidate();
    }

    @Override
    public CharSequence getError() {
        return errorText;
    }

    /**
     * Shows text under the line in color while there is no error.
     */
    public void setHelperText(CharSequence text, int color) {
        helperText = text;
        helperTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getScrollX() + getPaddingLeft();
        int right = getScrollX() + getWidth() - getPaddingRight();
        int lineTop = getScrollY() + getHeight() - getPaddingBottom() + dp(4);
        if (errorText != null) {
            linePaint.setColor(ERROR_COLOR);
        } else {
            linePaint.setColor(hasFocus() ? FOCUSED_LINE_COLOR : LINE_COLOR);
        }
        canvas.drawRect(left, lineTop, right, lineTop + lineHeight, linePaint);

        CharSequence bottomText = errorText != null ? errorText : helperText;
        if (!TextUtils.isEmpty(bottomText)) {
            bottomTextPaint.setColor(errorText != null ? ERROR_COLOR : helperTextColor);
            float baseline = lineTop + lineHeight + dp(2) - bottomTextPaint.getFontMetrics().ascent;
            CharSequence shown = TextUtils.ellipsize(bottomText, new TextPaint(bottomTextPaint),
                    right - left, TextUtils.TruncateAt.END);
            canvas.drawText(shown.toString(), left, baseline, bottomTextPaint);
        }
    }
}

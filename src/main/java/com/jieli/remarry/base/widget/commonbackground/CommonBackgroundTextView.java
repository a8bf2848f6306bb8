/*
 * TextView that takes its background from common_background XML attributes. Its default style
 * attribute is 0, so no theme text view style applies, and without attributes the background is
 * left as it is.
 */
package com.jieli.remarry.base.widget.commonbackground;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CommonBackgroundTextView extends TextView {

    public CommonBackgroundTextView(Context context) {
        this(context, null);
    }

    public CommonBackgroundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBackgroundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CommonBackgroundFactory.applyAttrs(this, attrs);
    }
}

/*
 * Button whose background comes from common_background XML attributes, applied right after the
 * theme's button style. All constructors chain to the three-argument form; built without
 * attributes, it keeps the theme background.
 */
package com.jieli.remarry.base.widget.commonbackground;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CommonBackgroundButton extends Button {

    public CommonBackgroundButton(Context context) {
        this(context, null);
    }

    public CommonBackgroundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CommonBackgroundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CommonBackgroundFactory.applyAttrs(this, attrs);
    }
}

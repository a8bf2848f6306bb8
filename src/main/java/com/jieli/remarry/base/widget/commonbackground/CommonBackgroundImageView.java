package com.jieli.remarry.base.widget.commonbackground;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CommonBackgroundImageView extends ImageView {

    public CommonBackgroundImageView(Context context) {
        this(context, null);
    }

    public CommonBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Like CommonBackgroundButton: the common_background attributes become the view's background,
     * and the image is drawn over it.
     */
    public CommonBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CommonBackgroundFactory.applyAttrs(this, attrs);
    }
}

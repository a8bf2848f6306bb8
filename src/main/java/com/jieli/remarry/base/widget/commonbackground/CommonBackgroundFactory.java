/*
 * Turns common_background XML attributes into a view background. readAttrs copies the styled
 * attributes, with their defaults, into an AttrSet. applyStyle then builds either one
 * BackgroundDrawable or, when stateful is set, a BackgroundStateBuilder with a fill colour per
 * state, applies it and drops the AttrSet's bitmap reference. applyAttrs joins the two for view
 * constructors.
 */
package com.jieli.remarry.base.widget.commonbackground;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.remarry.R;

import java.io.Serializable;

public class CommonBackgroundFactory {

    /**
     * Entry point for backgrounds built in code rather than from attributes.
     */
    public static BackgroundDrawable newDrawable() {
        return new BackgroundDrawable();
    }
    
    /**
     * Copies the style fields and the normal colour onto a new drawable; a null bitmap leaves it
     * without a shader.
     */
    private static BackgroundEditor buildDrawable(AttrSet attr) {
        BackgroundDrawable built = newDrawable();
        built.setShape2(attr.shape)
                .setFillMode2(attr.fillMode)
                .setScaleType2(attr.scaleType)
                .setStrokeMode2(attr.strokeMode)
                .setStrokeWidth2(attr.strokeWidth)
                .setDashSolid2(attr.strokeDashSolid)
                .setDashSpace2(attr.strokeDashSpace)
                .setRadius2(attr.radius)
                .setColorStroke2(attr.colorStroke)
                .setColorNormal2(attr.colorNormal)
                .setShaderBitmap(attr.bitmap);
        return built;
    }

    public static BackgroundStateBuilder newStateBuilder() {
        return new BackgroundStateBuilder();
    }

    public static BackgroundStateBuilder createStateBuilder() {
        return newStateBuilder();
    }

    /**
     * Shared settings go through one batch so all three states match; only the fill colour is set
     * per state.
     */
    private static BackgroundStateBuilder buildStateBackground(AttrSet attr) {
        BackgroundStateBuilder built = newStateBuilder();

        built.newBatch()
                .setShape(attr.shape)
                .setFillMode(attr.fillMode)
                .setScaleType(attr.scaleType)
                .setStrokeMode(attr.strokeMode)
                .setStrokeWidth(attr.strokeWidth)
                .setDashSolid(attr.strokeDashSolid)
                .setDashSpace(attr.strokeDashSpace)
                .setColorStroke(attr.colorStroke)
                .setRadius(attr.radius)
                .setBitmap(attr.bitmap);
        built.getDisabled()
                .setColorNormal(attr.colorDisabled);
        built.getNormal()
                .setColorNormal(attr.colorNormal);
        built.getPressed()
                .setColorNormal(attr.colorPressed);
        return built;
    }


    public static class AttrSet implements Serializable {
        /**
         * True selects the three-state background.
         */
        boolean stateful;

        Bitmap bitmap;

        int colorNormal;
        int colorPressed;
        int colorDisabled;
        int colorStroke;

        // Decoration modes
        int shape;
        int strokeMode; // none, solid or dash
        int strokeWidth;

        int strokeDashSolid;
        int strokeDashSpace;
        int fillMode; // Color filled or bitmap mounted
        int radius; // Used in rounded rect
        int scaleType; // Used in image mounted mode

        /**
         * Drops only this reference; drawables already built keep their own.
         */
        void recycle() {
            bitmap = null;
        }
    }

    /**
     * Returns null when either argument is null, and applyStyle treats that as nothing to do, so
     * views built in code without attributes keep their existing background.
     */
    public static AttrSet readAttrs(Context context, AttributeSet attrSet) {
        if (context == null || attrSet == null) {
            return null;
        }

        AttrSet attr = new AttrSet();
        TypedArray ta = context.obtainStyledAttributes(attrSet, R.styleable.common_background);

        attr.stateful = ta.getBoolean(R.styleable.common_background_common_background_stateful, false);
        attr.shape = ta.getInt(R.styleable.common_background_common_background_shape, 0);
        // The default 1 has bit 2 clear, so the body is a plain colorNormal fill.
        attr.fillMode = ta.getInt(R.styleable.common_background_common_background_fill_mode, 1);
        attr.scaleType = ta.getInt(R.styleable.common_background_common_background_scale_type, 0);

        attr.strokeMode = ta.getInt(R.styleable.common_background_common_background_stroke_mode, 0);
        // With no stroke the width attribute is ignored and forced to 0, so the fill is not inset.
        if (attr.strokeMode == 0) {
            attr.strokeWidth = 0;
        } else {
            attr.strokeWidth = ta.getDimensionPixelSize(R.styleable.common_background_common_background_stroke_width, 0);
        }
        attr.radius = ta.getDimensionPixelSize(R.styleable.common_background_common_background_radius, 0);
        attr.strokeDashSolid = ta.getDimensionPixelSize(R.styleable.common_background_common_background_stroke_dash_solid, 0);
        attr.strokeDashSpace = ta.getDimensionPixelSize(R.styleable.common_background_common_background_stroke_dash_space, 0);

        attr.colorDisabled = ta.getColor(R.styleable.common_background_common_background_color_disabled, Color.LTGRAY);
        attr.colorNormal = ta.getColor(R.styleable.common_background_common_background_color_normal, Color.WHITE);
        // The pressed colour falls back to the normal colour, so a stateful view without it shows
        // no change when pressed; colorNormal must be read first.
        attr.colorPressed = ta.getColor(R.styleable.common_background_common_background_color_pressed, attr.colorNormal);
        attr.colorStroke = ta.getColor(R.styleable.common_background_common_background_color_stroke, Color.TRANSPARENT);

        // The bitmap is decoded on every call, from a system icon when the attribute is absent,
        // even if the fill mode never draws it.
        int resId = ta.getResourceId(R.styleable.common_background_common_background_bitmap, android.R.drawable.ic_delete);
        attr.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        ta.recycle();

        return attr;
    }

    /**
     * view must be non-null; called from the constructors of CommonBackgroundButton and
     * CommonBackgroundTextView.
     */
    public static void applyAttrs(View view, AttributeSet attrs) {
        AttrSet set = CommonBackgroundFactory.readAttrs(view.getContext(), attrs);
        applyStyle(view, set);
    }

    public static void applyStyle(View view, AttrSet attr) {
        if (attr == null) {
            return;
        }

        if (attr.stateful) {
            buildStateBackground(attr).apply(view);
        } else {
            buildDrawable(attr).apply(view);
        }

        // The applied drawables already hold the bitmap, so clearing it here does not change what
        // is drawn.
        attr.recycle();
    }
}

/*
 * Chainable setter contract shared by a single BackgroundDrawable and by BackgroundStateBuilder's
 * batch, which forwards each call to all three state drawables. The setters return an editor, so
 * calls chain and end with apply or applyTo.
 */
package com.jieli.remarry.base.widget.commonbackground;

import android.graphics.Bitmap;
import android.view.View;

public interface BackgroundEditor {
    BackgroundEditor setShape(int shape);
    BackgroundEditor setRadius(int radius);
    BackgroundEditor setColorNormal(int color);
    BackgroundEditor setColorStroke(int color);
    BackgroundEditor setFillMode(int fillMode);
    BackgroundEditor setBitmap(Bitmap bitmap);

    BackgroundEditor setStrokeMode(int strokeMode);
    BackgroundEditor setStrokeWidth(int strokeWidth);
    BackgroundEditor setDashSolid(int dashSolid);
    BackgroundEditor setDashSpace(int dashSpace);

    BackgroundEditor setScaleType(int type);

    /**
     * Sets the edited background on the view; both implementations shown ignore a null view.
     */
    void apply(View view);

    // Other names the screens chain with: the corner radius, the fill colour and apply.
    BackgroundEditor setCornerRadius(int radius);
    BackgroundEditor setSolidColor(int color);
    BackgroundEditor setColor(int color);
    BackgroundEditor solidColor(int color);
    BackgroundEditor backgroundColor(int color);

    void applyTo(View view);
}

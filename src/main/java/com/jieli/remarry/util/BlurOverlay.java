/*
 * Blurs a snapshot of a container and shows it in place of the container's children. applyBlur
 * saves the background, layout size and child visibilities. It then blurs the container's drawing
 * cache with RenderScript, shifts its brightness and installs the result as the background, with
 * the size pinned and the children hidden. A view given to setOverlay is centered on top, restore
 * puts the saved state back, and release drops the references. run only calls applyBlur, so an
 * instance can be posted to run after layout.
 */
package com.jieli.remarry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 模糊层
 */
public class BlurOverlay implements Runnable {

    private float blurRadius, brightness;
    private ViewGroup container;
    private int[] childVisibilities;
    private Drawable originalBackground;
    /**
     * These hold layout-param values rather than pixels, so they may be MATCH_PARENT or
     * WRAP_CONTENT codes, which restore writes back unchanged.
     */
    private int originalWidth, originalHeight;
    private View contentView;
    private FrameLayout wrapper;
    private View.OnClickListener clickListener;
    private boolean blurred;

    public BlurOverlay(ViewGroup container, float radius, float brightness) {
        this.container = container;
        blurRadius = radius;
        this.brightness = brightness;
    }

    /**
     * 调整亮度.
     */
    private Bitmap adjustBrightness(Bitmap src, float brightness) {
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(src.getWidth(), h, Bitmap.Config.ARGB_8888);
        ColorMatrix cm = new ColorMatrix();
        // The matrix is the identity with brightness in the offset column of the red, green and
        // blue rows, and alpha is kept. With brightness -50, a red of 200 becomes 150, and results
        // are clamped to 0–255.
        cm.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));

        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }

    // 模糊背景
    private Bitmap blurBitmap(Bitmap src, float radius, Context ctx) {
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // A RenderScript context is created for each call and destroyed after the result is copied
        // out. The radius must lie in (0, 25] for ScriptIntrinsicBlur.
        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation in = Allocation.createFromBitmap(rs, src);
        Allocation out = Allocation.createFromBitmap(rs, dst);
        blur.setRadius(radius);
        blur.setInput(in);
        blur.forEach(out);
        out.copyTo(dst);
        rs.destroy();
        return dst;
    }

    private void showBlurred(Bitmap bmp) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // 固定为当前测量尺寸
        lp.width = container.getMeasuredWidth();
        lp.height = container.getMeasuredHeight();
        container.setLayoutParams(lp);

        // 隐藏子视图内容
        for (int i = 0; i < childVisibilities.length; i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }

        Drawable draw = new BitmapDrawable(bmp);
        container.setBackgroundDrawable(draw);

        if (contentView != null) {
            // The full-size wrapper centers the overlay content and, when a listener is set,
            // receives clicks anywhere on the blurred area.
            wrapper = new FrameLayout(container.getContext());
            ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(wrapper, wlp);

            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER;
            wrapper.addView(contentView, lp2);
        }

        if (clickListener != null) {
            wrapper.setOnClickListener(clickListener);
        }
    }

    // 保留原始状态
    private void saveOriginalState() {
        originalBackground = container.getBackground();
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        originalWidth = lp.width;
        originalHeight = lp.height;

        // 记录子View的可见性
        int childCount = container.getChildCount();
        childVisibilities = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            childVisibilities[i] = container.getChildAt(i).getVisibility();
        }
    }

    public void applyBlur() {
        saveOriginalState();
        container.setDrawingCacheEnabled(true);
        container.buildDrawingCache();

        Bitmap bmp = container.getDrawingCache();
        // The cache is null when the view can't be rendered, for example before it has a nonzero
        // size. State is saved, but nothing on screen changes.
        if (bmp == null) return;

        bmp = blurBitmap(bmp, blurRadius, container.getContext());
        bmp = adjustBrightness(bmp, brightness);
        container.destroyDrawingCache();
        container.setDrawingCacheEnabled(false);

        // 显示模糊处理后的View
        showBlurred(bmp);
        blurred = true;
    }

    public void setOverlay(View contentView, View.OnClickListener onClickListener) {
        this.contentView = contentView;
        clickListener = onClickListener;
    }

    /**
     * 重置
     */
    public void restore() {
        // restore uses the fields filled by an earlier applyBlur, and the wrapper exists only if
        // contentView was set when applyBlur ran.
        if (contentView != null) {
            container.removeView(wrapper);
        }
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = originalWidth;
        lp.height = originalHeight;
        container.setLayoutParams(lp);

        for (int i = 0; i < childVisibilities.length; i++) {
            container.getChildAt(i).setVisibility(childVisibilities[i]);
        }
        // The background is cleared first, so a container that had no background ends with none
        // instead of keeping the blurred bitmap.
        container.setBackgroundDrawable(null);
        if (originalBackground != null) {
            container.setBackgroundDrawable(originalBackground);
        }
        blurred = false;
    }

    public void release() {
        // After this, applyBlur and restore can't be used, since both dereference container.
        container = null;
        clickListener = null;
        if (contentView != null) {
            contentView.setOnClickListener(null);
        }
        contentView = null;
        wrapper = null;
        originalBackground = null;
        childVisibilities = null;
    }

    public boolean isBlurred() {
        return blurred;
    }

    @Override
    public void run() {
        applyBlur();
    }
}

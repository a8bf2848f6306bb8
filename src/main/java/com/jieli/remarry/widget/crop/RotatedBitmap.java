/*
 * Pairs a bitmap with a rotation in degrees and works out how it looks once turned: the on-screen
 * width and height swap for odd multiples of 90, and getTransformMatrix rotates the bitmap about
 * its centre into that box.
 */
package com.jieli.remarry.widget.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Matrix getTransformMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Moves the centre to the origin, rotates there, then moves it to the centre of the
            // display box. For a 400x300 bitmap at 90 degrees: shift by -200,-150, rotate, shift
            // by 150,200.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return matrix;
    }

    public boolean isSideways() {
        // Integer division, so 90 and 270 (and -90) count as sideways, 180 does not, and 45 is
        // read as 0.
        return (rotation / 90) % 2 != 0;
    }

    public int getDisplayHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getDisplayWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }
}

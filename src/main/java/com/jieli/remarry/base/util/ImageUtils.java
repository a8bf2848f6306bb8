/*
 * Reads how far a photo on disk has to be turned to stand upright, in whole degrees taken from its
 * EXIF orientation tag.
 */
package com.jieli.remarry.base.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * The clockwise rotation recorded in the image's EXIF orientation: 0, 90, 180 or 270. An
     * unreadable file or a missing tag gives 0.
     */
    public static int readRotationDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // An image with no orientation tag reads as ORIENTATION_NORMAL and so falls through to
            // the default branch.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Every other value, such as NORMAL or UNDEFINED, means no turn.
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

// Stand-in for the maker's image library's ImageLoadListener: receives a loaded image as a
// Bitmap, on the main thread.
package com.jieli.image.loader;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onLoaded(Bitmap bitmap);
}

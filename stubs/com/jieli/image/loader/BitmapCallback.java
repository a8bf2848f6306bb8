// Stand-in for the maker's image library's BitmapCallback: receives a loaded Bitmap, on the main
// thread.
package com.jieli.image.loader;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);
}

// Stand-in for the maker's image library's ImageLoadCallback: receives a loaded (blurred) image
// as a Drawable, on the main thread.
package com.jieli.image.loader;

import android.graphics.drawable.Drawable;

public interface ImageLoadCallback {

    void onLoaded(Drawable drawable);
}

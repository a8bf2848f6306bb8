/*
 * Fetches an upload signature for a file and passes it on.
 */
package com.jieli.remarry.util.upload;

import android.content.Context;

public interface SignProvider {

    void requestSign(Context context,UploadCallback callback,String sourceFile);
}

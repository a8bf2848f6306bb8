// Stand-in for the Tencent COS SDK's UpdateObjectRequest: change the access authority (for
// example "eWRPrivate") of an object already stored.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.ICmdTaskListener;

public class UpdateObjectRequest extends COSRequest {

    private String authority;
    private ICmdTaskListener listener;

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public ICmdTaskListener getListener() {
        return listener;
    }

    public void setListener(ICmdTaskListener listener) {
        this.listener = listener;
    }
}

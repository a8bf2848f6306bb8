// Stand-in for the Tencent COS SDK's COSClientConfig: the region end point of the client. The
// local-folder stand-in has no regions, so it keeps none.
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSClientConfig {

    public void setEndPoint(COSEndPoint endPoint) {
    }
}

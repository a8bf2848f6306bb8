// Stand-in for the Tencent COS SDK's COSEndPoint: the storage region (COS_TJ is Tianjin).
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_TJ
}

// Stand-in for the Tencent COS SDK's COSResult: code 0 on success, else a negative code, with a
// message; a successful put also carries the stored object's access URL.
package com.tencent.cos.model;

public class COSResult {

    public int code;
    public String msg;
    public String accessUrl;

    public COSResult(int code, String msg, String accessUrl) {
        this.code = code;
        this.msg = msg;
        this.accessUrl = accessUrl;
    }
}

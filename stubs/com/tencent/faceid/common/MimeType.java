// Stand-in for the Face-ID SDK's MimeType: the content type of an upload, from its file name.
package com.tencent.faceid.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimeType {

    private static final String DEFAULT = "application/octet-stream";
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("avi", "video/x-msvideo");
    }

    public static String getTypeByFileName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot < 0) {
            return DEFAULT;
        }
        String type = TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? DEFAULT : type;
    }
}

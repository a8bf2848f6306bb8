/*
 * Appends a square thumbnail-resize query to image URLs that contain a fixed storage marker and
 * leaves other URLs unchanged.
 */
package com.jieli.remarry.util;

import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.NameValidator;

public class ImageUrlUtil {
    private static int imageViewMode = 1;

    /**
     * 根据dp获取云存储图片的缩略图链接
     */
    public static String buildImageUrl(String url, int dp) {
        if (NameValidator.isEmpty(url)) {
            return "";
        }
        if (isCloudImage(url)) {
            // The dp value is multiplied by 16 before conversion, so dp 5 asks for 80 dp. The
            // result is used for both width and height, with mode 1.
            int size = DensityUtils.dp2px(RemarryApplication.getAppContext(), dp * 16);
            StringBuffer sb = new StringBuffer(url);
            sb.append("?imageView2/").append(imageViewMode).append("/w/").append(size)
                    .append("/h/").append(size);
            return sb.toString();
        }
        return url;
    }

    private static boolean isCloudImage(String url) {
        return url != null && url.contains("4divorce-YOUR_APP_ID");
    }
}

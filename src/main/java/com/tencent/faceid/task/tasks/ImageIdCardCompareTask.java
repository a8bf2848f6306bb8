/*
 * Builds the image-versus-ID-card comparison request in one of two shapes. If the request has an
 * image URL, the parser's fields become a JSON body. If it has a local image path instead, a
 * multipart form is built with appid, bucket, ID card number and name, an optional session id, and
 * the image file. The file is checked for existence and size before it is attached, and failures
 * reach the caller of start as ClientException.
 */
package com.tencent.faceid.task.tasks;

import android.text.TextUtils;

import com.tencent.faceid.common.MimeType;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.model.ImageIdCardCompareRequest;
import com.tencent.faceid.model.ImageIdCardCompareResult;
import com.tencent.faceid.net.FileRequestBody;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParsers;
import com.tencent.faceid.net.parser.ResponseParsers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.json.JSONException;

public class ImageIdCardCompareTask extends AbsTask<ImageIdCardCompareRequest, ImageIdCardCompareResult> {

    public ImageIdCardCompareTask(String appid,
                                  ImageIdCardCompareRequest request, ResponseParsers.ImageIdCardCompareResultParser
                                          imageIdCardCompareResultParser) {
        super(appid, request, imageIdCardCompareResultParser);
    }

    @Override
    protected RequestMessage getRequestMessage() throws ClientException {
        Map<String, String> urlParams = new HashMap<>();
        Map<String, String> headersParams = new HashMap<>();
        urlParams.put("appid", String.valueOf(appid));
        headersParams.put("Authorization", request.getSign());
        headersParams.put("User-Agent", "faceid-android-sdk-v1.0");
        RequestMessage requestMessage
                = new RequestParsers.ImageIdCardCompareRequestParser().parse(request, urlParams, headersParams);

        // The URL takes precedence: when both a URL and a path are set, the path is ignored. When
        // both are empty, neither branch runs and the message is returned with only what the
        // parser built.
        if (!TextUtils.isEmpty(request.getImageUrl())) {
            try {
                requestMessage.setRequestBodyWithAllParaInJson();
            } catch (JSONException e) {
                throw new ClientException(ClientExceptionType.HTTP_REQUEST_JSON_EXCEPTION);
            }
        } else if (!TextUtils.isEmpty(request.getImagePath())) {

            headersParams.put("Content-Type", "multipart/form-data");
            headersParams.put("Accept", "*/*");
            MultipartBody.Builder multiPartRequestBodyBuilder = new MultipartBody
                    .Builder().setType(MediaType.parse("multipart/form-data"));
            multiPartRequestBodyBuilder.addFormDataPart("appid", appid);
            multiPartRequestBodyBuilder.addFormDataPart("bucket", request.getBucket());
            multiPartRequestBodyBuilder.addFormDataPart("idcard_number", request.getIdCardNumber());
            multiPartRequestBodyBuilder.addFormDataPart("idcard_name", request.getIdCardName());
            // session_id is sent only when seq is non-empty, so both null and "" leave the field
            // out.
            if (!TextUtils.isEmpty(request.getSeq())) {
                multiPartRequestBodyBuilder.addFormDataPart("session_id", request.getSeq());
            }
            String imagePath = request.getImagePath();
            File imageFile = new File(imagePath);
            // A missing file fails with IMAGE_NOT_EXIST before the form is turned into a body.
            if (!imageFile.exists()) {
                throw new ClientException(ClientExceptionType.IMAGE_NOT_EXIST);
            }

            // The limit is 6 * 1024 * 1024 = 6,291,456 bytes. A file of exactly that size passes;
            // one byte more throws UPLOAD_FILE_TOO_LARGE.
            if (imageFile.length() > 6 * 1024 * 1024) {
                throw new ClientException(ClientExceptionType.UPLOAD_FILE_TOO_LARGE);
            }
            // The part is named image. Its filename is the local file name, and its MIME type is
            // looked up from that name through MimeType.
            multiPartRequestBodyBuilder.addFormDataPart(
                    "image",
                    imageFile.getName(),
                    new FileRequestBody(imageFile, MimeType.getTypeByFileName(imageFile.getName())));
            requestMessage.setRequestBody(multiPartRequestBodyBuilder.build());
        }
        return requestMessage;
    }
}

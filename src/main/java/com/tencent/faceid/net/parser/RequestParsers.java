/*
 * Builds the outgoing request for four face-identity endpoints. Each nested parser copies fields
 * of its request model into a fresh form map and adds optional fields only when they are
 * non-empty. It then merges the caller's extra params and wraps the form, the endpoint URL and the
 * caller's headers in a RequestMessage. Because extras are merged last, a key in params overrides
 * the model's own value for that key. Endpoint URLs are fixed when the class loads, from a host
 * that a system property may replace.
 */
package com.tencent.faceid.net.parser;

import android.text.TextUtils;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.ImageIdCardCompareRequest;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoImageIdentityRequest;
import com.tencent.faceid.net.RequestMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Each nested parser turns one request model into a form-field map and pairs it with that
 * endpoint's URL under HOST. The caller's headers pass through unchanged.
 */
public class RequestParsers {

    /**
     * Read once at class load, and the four URLs below are concatenated from this value, so
     * setting the system property later has no effect on them.
     */
    private static final String HOST = System.getProperty("remarry.faceid.url", "https://service.image.myqcloud.com");

    private static final String VIDEO_IDCARD_IDENTITY_URL = HOST + "/face/idcardlivedetectfour";
    
    private static final String VIDEO_IMAGE_IDENTITY_URL = HOST + "/face/livedetectfour";
    
    private static final String IMAGE_IDCARD_COMPARE_URL = HOST + "/face/idcardcompare";
    
    private static final String GET_LIP_LANGUAGE_URL = HOST + "/face/livegetfour";
    
    /**
     * Video plus ID card request: bucket, validate_data, video path, ID number and name are put
     * unconditionally, so a null getter puts a null value into the HashMap rather than leaving the
     * key out.
     */
    public static final class VideoIdCardIdentityRequestParser implements RequestParser<VideoIdCardIdentityRequest> {

        @Override
        public RequestMessage parse(VideoIdCardIdentityRequest req, Map<String, String> params, Map<String, String> headers) {
            Map<String, String> form = new HashMap<>();
            // 请求参数
            form.put("bucket", req.getBucket());
            form.put("validate_data", req.getValidateData());
            form.put("video", req.getVideoPath());
            form.put("idcard_number", req.getIdCardNumber());
            form.put("idcard_name", req.getIdCardName());
            // seq is optional; TextUtils.isEmpty treats null and "" alike, so either one leaves
            // the key out of the form.
            if (!TextUtils.isEmpty(req.getSeq())) {
                form.put("seq", req.getSeq());
            }
            // Extra params go in last, so for example params {"bucket":"b2"} replaces the model's
            // bucket with b2.
            if (params != null && !params.isEmpty()) {
                form.putAll(params);
            }

            RequestMessage message = new RequestMessage(VIDEO_IDCARD_IDENTITY_URL, form, headers);
            return message;
        }
    }
    
    public static final class VideoImageIdentityRequestParser implements RequestParser<VideoImageIdentityRequest> {

        @Override
        public RequestMessage parse(VideoImageIdentityRequest req, Map<String, String> params, Map<String, String> headers) {
            Map<String, String> form = new HashMap<>();
            // 请求参数
            form.put("bucket", req.getBucket());
            form.put("validate_data", req.getValidateData());
            form.put("video", req.getVideoPath());
            // The boolean is sent as the text "true" or "false".
            form.put("compare_flag", String.valueOf(req.isCompare()));
            // 其他可选参数
            if (!TextUtils.isEmpty(req.getImagePath())) {
                form.put("card", req.getImagePath());
            }
            
            if (!TextUtils.isEmpty(req.getSeq())) {
                form.put("seq", req.getSeq());
            }

            if (params != null && !params.isEmpty()) {
                form.putAll(params);
            }
            RequestMessage message = new RequestMessage(VIDEO_IMAGE_IDENTITY_URL, form, headers);
            return message;
        }
    }
    
    public static final class ImageIdCardCompareRequestParser implements RequestParser<ImageIdCardCompareRequest> {

        @Override
        public RequestMessage parse(ImageIdCardCompareRequest req, Map<String, String> params, Map<String, String> headers) throws ClientException {
            Map<String, String> form = new HashMap<>();
            // 请求参数
            form.put("bucket", req.getBucket());

            form.put("idcard_number", req.getIdCardNumber());
            form.put("idcard_name", req.getIdCardName());
            // Exactly one image source is sent, and a URL wins over a local path when both are
            // set. With neither set, the request is rejected with REQUEST_PARA_ERROR and no
            // message is built.
            if (!TextUtils.isEmpty(req.getImageUrl())) {
                form.put("url", req.getImageUrl());
            } else if (!TextUtils.isEmpty(req.getImagePath())) {
                form.put("image", req.getImagePath());
            } else {
                throw new ClientException(ClientExceptionType.REQUEST_PARA_ERROR);
            }
        
            if (!TextUtils.isEmpty(req.getSeq())) {
                // Here the sequence value is sent under session_id, unlike the seq key used by the
                // other three parsers.
                form.put("session_id", req.getSeq());
            }

            if (params != null && !params.isEmpty()) {
                form.putAll(params);
            }

            RequestMessage message = new RequestMessage(IMAGE_IDCARD_COMPARE_URL, form, headers);
            return message;
        }
    }
    
    public static final class GetLipLanguageRequestParser implements RequestParser<GetLipLanguageRequest> {

        @Override
        public RequestMessage parse(GetLipLanguageRequest req, Map<String, String> params, Map<String, String> headers) {
            Map<String, String> form = new HashMap<>();
            // 请求参数
            form.put("bucket", req.getBucket());
            // Only bucket and an optional seq are sent to this endpoint.
            String seq = req.getSeq();
            if (!TextUtils.isEmpty(seq)) {
                form.put("seq", seq);
            }

            if (params != null && !params.isEmpty()) {
                form.putAll(params);
            }
            
            RequestMessage message = new RequestMessage(GET_LIP_LANGUAGE_URL, form, headers);
            return message;
        }
    }
}

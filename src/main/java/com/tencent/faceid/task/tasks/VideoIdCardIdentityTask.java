/*
 * Builds the video-versus-ID-card identity request, always as a multipart form. appid goes into
 * both the URL parameters and the form. The form also carries bucket, validate data, ID card
 * number and name, an optional session id, and the video file. The video is checked for existence
 * and against a 6 MiB limit before it is attached, and either failure is thrown as
 * ClientException.
 */
package com.tencent.faceid.task.tasks;

import android.text.TextUtils;

import com.tencent.faceid.common.MimeType;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.tencent.faceid.net.FileRequestBody;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParsers;
import com.tencent.faceid.net.parser.ResponseParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class VideoIdCardIdentityTask extends AbsTask<VideoIdCardIdentityRequest, VideoIdCardIdentityResult> {

    public VideoIdCardIdentityTask(String appid,
                                   VideoIdCardIdentityRequest request,
                                   ResponseParser<VideoIdCardIdentityResult> videoIdCardIdentityResultParser) {
        super(appid, request, videoIdCardIdentityResultParser);
    }

    @Override
    protected RequestMessage getRequestMessage() throws ClientException {

        Map<String, String> urlParams = new HashMap<>();
        Map<String, String> headersParams = new HashMap<>();
        urlParams.put("appid", String.valueOf(appid));

        headersParams.put("Authorization", request.getSign());
        RequestMessage requestMessage
                = new RequestParsers.VideoIdCardIdentityRequestParser().parse(request, urlParams, headersParams);
        headersParams.put("Content-Type", "multipart/form-data");
        headersParams.put("Accept", "*/*");
        headersParams.put("User-Agent", "faceid-android-sdk-v1.0");
        MultipartBody.Builder multiPartRequestBodyBuilder = new MultipartBody
                .Builder().setType(MediaType.parse("multipart/form-data"));
        multiPartRequestBodyBuilder.addFormDataPart("appid", appid);
        multiPartRequestBodyBuilder.addFormDataPart("bucket", request.getBucket());
        multiPartRequestBodyBuilder.addFormDataPart("validate_data", request.getValidateData());
        multiPartRequestBodyBuilder.addFormDataPart("idcard_number", request.getIdCardNumber());
        multiPartRequestBodyBuilder.addFormDataPart("idcard_name", request.getIdCardName());
        // session_id is added only for a non-empty seq; null or "" omits it.
        if (!TextUtils.isEmpty(request.getSeq())) {
            multiPartRequestBodyBuilder.addFormDataPart("session_id", request.getSeq());
        }

        String videoPath = request.getVideoPath();
        File videoFile = new File(videoPath);
        // These checks run after the text parts are added. A missing video throws VIDEO_NOT_EXIST,
        // and the partly filled form is dropped with no message returned.
        if (!videoFile.exists()) {
            throw new ClientException(ClientExceptionType.VIDEO_NOT_EXIST);
        }

        // Videos above 6,291,456 bytes (6 * 1024 * 1024) throw UPLOAD_FILE_TOO_LARGE. For example,
        // a 7 MiB video of 7,340,032 bytes is rejected.
        if (videoFile.length() > 6 * 1024 * 1024) {
            throw new ClientException(ClientExceptionType.UPLOAD_FILE_TOO_LARGE);
        }
        // The part is named video, with the file's own name as filename and a MIME type looked up
        // from that name.
        multiPartRequestBodyBuilder.addFormDataPart(
                "video",
                videoFile.getName(),
                new FileRequestBody(videoFile, MimeType.getTypeByFileName(videoFile.getName())));
        requestMessage.setRequestBody(multiPartRequestBodyBuilder.build());
        return requestMessage;
    }
}

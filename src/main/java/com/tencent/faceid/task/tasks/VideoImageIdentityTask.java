/*
 * Builds the video identity request, optionally with a card image to compare against. The video
 * file is validated first. A multipart form is then filled with appid, bucket, validate data, the
 * compare flag, an optional session id and the video. If an image path is given, that file is also
 * validated and attached as the card part. The 6 MiB limit applies to the video alone and then to
 * video and image together.
 */
package com.tencent.faceid.task.tasks;

import android.text.TextUtils;

import com.tencent.faceid.common.MimeType;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.log.AAILogger;
import com.tencent.faceid.model.VideoImageIdentityRequest;
import com.tencent.faceid.model.VideoImageIdentityResult;
import com.tencent.faceid.net.FileRequestBody;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParsers;
import com.tencent.faceid.net.parser.ResponseParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoImageIdentityTask extends AbsTask<VideoImageIdentityRequest, VideoImageIdentityResult> {

    private final Logger logger = LoggerFactory.getLogger(VideoImageIdentityTask.class);

    public VideoImageIdentityTask(String appid,
                                  VideoImageIdentityRequest request,
                                  ResponseParser<VideoImageIdentityResult> videoImageIdentityResultParser) {
        super(appid, request, videoImageIdentityResultParser);
    }

    @Override
    protected RequestMessage getRequestMessage() throws ClientException {
        Map<String, String> urlParams = new HashMap<>();
        Map<String, String> headersParams = new HashMap<>();
        urlParams.put("appid", String.valueOf(appid));
        // The video is checked before any header or parser work, so a missing or oversized video
        // fails before any message is built.
        String videoPath = request.getVideoPath();
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            throw new ClientException(ClientExceptionType.VIDEO_NOT_EXIST);
        }

        if (videoFile.length() > 6 * 1024 * 1024) {
            throw new ClientException(ClientExceptionType.UPLOAD_FILE_TOO_LARGE);
        }
        headersParams.put("Authorization", request.getSign());
        headersParams.put("User-Agent", "faceid-android-sdk-v1.0");
        RequestMessage requestMessage
                = new RequestParsers.VideoImageIdentityRequestParser().parse(request, urlParams, headersParams);
        headersParams.put("Content-Type", "multipart/form-data");
        MultipartBody.Builder multiPartRequestBodyBuilder = new MultipartBody
                .Builder().setType(MediaType.parse("multipart/form-data"));
        multiPartRequestBodyBuilder.addFormDataPart("appid", appid);
        multiPartRequestBodyBuilder.addFormDataPart("bucket", request.getBucket());
        multiPartRequestBodyBuilder.addFormDataPart("validate_data", request.getValidateData());
        // The boolean is sent as the text "true" or "false".
        multiPartRequestBodyBuilder.addFormDataPart("compare_flag", String.valueOf(request.isCompare()));
        if (!TextUtils.isEmpty(request.getSeq())) {
            multiPartRequestBodyBuilder.addFormDataPart("session_id", request.getSeq());
        }
        multiPartRequestBodyBuilder.addFormDataPart(
                "video",
                videoFile.getName(),
                new FileRequestBody(videoFile, MimeType.getTypeByFileName(videoFile.getName())));

        String imagePath = request.getImagePath();

        // A null or empty path skips the card part and only logs, so the request carries the video
        // alone.
        if (!TextUtils.isEmpty(imagePath)) {
            AAILogger.info(logger, "image path is not null..");
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                throw new ClientException(ClientExceptionType.IMAGE_NOT_EXIST);
            }
            // The combined size is what is checked here, so two files that each pass alone can
            // still fail together. A 4 MiB video (4,194,304 bytes) plus a 3 MiB image (3,145,728
            // bytes) totals 7,340,032 bytes, which is above 6,291,456 and throws
            // UPLOAD_FILE_TOO_LARGE.
            if (videoFile.length() + imageFile.length() > 6 * 1024 * 1024) {
                throw new ClientException(ClientExceptionType.UPLOAD_FILE_TOO_LARGE);
            }
            // The image goes in a part named card, with its MIME type looked up from its file name
            // like the video's.
            multiPartRequestBodyBuilder.addFormDataPart(
                    "card",
                    imageFile.getName(),
                    new FileRequestBody(imageFile, MimeType.getTypeByFileName(imageFile.getName())));
        } else {
            AAILogger.info(logger, "image path is null");
        }

        // The body is set only after every file check has passed, so any ClientException above
        // leaves no message behind.
        requestMessage.setRequestBody(multiPartRequestBodyBuilder.build());
        return requestMessage;
    }
}

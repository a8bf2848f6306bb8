/*
 * Turns HTTP responses from the four face-identity endpoints into result objects. Each parser
 * reads the body once as text and requires top-level code, message and data. It then parses data
 * as a nested JSON object, reads endpoint-specific fields from it and builds the result. An
 * unreadable body becomes a ServerException with HTTP_BODY_READ_ERROR, while an empty body, a JSON
 * parse error or a missing required key becomes HTTP_BODY_PARA_NOT_EXIST.
 */
package com.tencent.faceid.net.parser;

import android.text.TextUtils;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.exception.ServerExceptionType;
import com.tencent.faceid.model.GetLipLanguageResult;
import com.tencent.faceid.model.ImageIdCardCompareResult;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.tencent.faceid.model.VideoImageIdentityResult;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParsers {

    public static final class VideoIdCardIdentityResultParser implements ResponseParser<VideoIdCardIdentityResult> {

        @Override
        public VideoIdCardIdentityResult parse(Response response) throws ServerException {
            try {
                // OkHttp's string() consumes the body, so the response body cannot be read again
                // after this call.
                String responseBody = response.body().string();
                // This ServerException is not caught by the two catch clauses below, which handle
                // only IOException and JSONException, so it reaches the caller as thrown.
                if (TextUtils.isEmpty(responseBody)) {
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }
                JSONObject json = new JSONObject(responseBody);
                // getInt and getString throw JSONException when the key is absent, so a body
                // without code or message ends in HTTP_BODY_PARA_NOT_EXIST.
                int code = json.getInt("code");
                String message = json.getString("message");
    
                // These defaults are kept for any data field the server omits: -1 for the numbers
                // and null for the strings. A result with sim -1 therefore means no similarity was
                // returned.
                int liveStatus = -1;
                String liveMsg = null;
                int compareStatus = -1;
                String compareMsg = null;
                int sim = -1;
                String videoPhoto = null;
    
                // data itself is required and is parsed again as its own object; the has() checks
                // below make every inner field optional.
                String data = json.getString("data");
                json = new JSONObject(data);
                if (json.has("live_status")) {
                    liveStatus = json.getInt("live_status");
                }
                if (json.has("live_msg")) {
                    liveMsg = json.getString("live_msg");
                }
                if (json.has("compare_status")) {
                    compareStatus = json.getInt("compare_status");
                }
                if (json.has("compare_msg")) {
                    compareMsg = json.getString("compare_msg");
                }
                if (json.has("sim")) {
                    sim = json.getInt("sim");
                }
                if (json.has("video_photo")) {
                    videoPhoto = json.getString("video_photo");
                }
    
                VideoIdCardIdentityResult result = new VideoIdCardIdentityResult(liveStatus, liveMsg, compareStatus, compareMsg, sim, videoPhoto, code, message);
                return result;
            } catch (IOException e) {
                // Reached when reading the body fails with an I/O error.
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException e) {
                // Also covers a data value whose text is not a valid JSON object.
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }
    
    public static final class VideoImageIdentityResultParser implements ResponseParser<VideoImageIdentityResult> {

        @Override
        public VideoImageIdentityResult parse(Response response) throws ServerException {
            try {
                String responseBody = response.body().string();
                if (TextUtils.isEmpty(responseBody)) {
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }
                JSONObject json = new JSONObject(responseBody);
                int code = json.getInt("code");
                String message = json.getString("message");
    
                int liveStatus = -1;
                String liveMsg = null;
                int compareStatus = -1;
                String compareMsg = null;
                int sim = -1;
                String videoPhoto = null;
    
                String data = json.getString("data");
                json = new JSONObject(data);
                if (json.has("live_status")) {
                    liveStatus = json.getInt("live_status");
                }
                if (json.has("live_msg")) {
                    liveMsg = json.getString("live_msg");
                }
                if (json.has("compare_status")) {
                    compareStatus = json.getInt("compare_status");
                }
                if (json.has("compare_msg")) {
                    compareMsg = json.getString("compare_msg");
                }
                if (json.has("sim")) {
                    sim = json.getInt("sim");
                }
                // This endpoint returns its photo under the key photo rather than video_photo, but
                // the value fills the same videoPhoto slot of the result.
                if (json.has("photo")) {
                    videoPhoto = json.getString("photo");
                }
    
                VideoImageIdentityResult result = new VideoImageIdentityResult(liveStatus, liveMsg, compareStatus, compareMsg, sim, videoPhoto, code, message);
                return result;
            } catch (IOException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }
    
    public static final class ImageIdCardCompareResultParser implements ResponseParser<ImageIdCardCompareResult> {

        @Override
        public ImageIdCardCompareResult parse(Response response) throws ServerException {
            try {
                String responseBody = response.body().string();
                if (TextUtils.isEmpty(responseBody)) {
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }
                JSONObject json = new JSONObject(responseBody);
                int code = json.getInt("code");
                String message = json.getString("message");

                String mySessionId = null;
                // Stays 0 when similarity is absent, so a returned score of 0 cannot be told apart
                // from a missing one.
                float similarity = 0;

                String data = json.getString("data");
                json = new JSONObject(data);
                if (json.has("session_id")) {
                    mySessionId = json.getString("session_id");
                }
                if (json.has("similarity")) {
                    // Read as a double and narrowed to float, so for example 87.123456789 keeps
                    // only about seven significant digits.
                    similarity = (float) json.getDouble("similarity");
                }

                ImageIdCardCompareResult result = new ImageIdCardCompareResult(similarity, mySessionId, code, message);
                return result;
            } catch (IOException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }
    
    public static final class GetLipLanguageResultParser implements ResponseParser<GetLipLanguageResult> {

        @Override
        public GetLipLanguageResult parse(Response response) throws ServerException {
            try {
                String responseBody = response.body().string();
                if (TextUtils.isEmpty(responseBody)) {
                    throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
                }
                JSONObject json = new JSONObject(responseBody);
                int code = json.getInt("code");
                String message = json.getString("message");
                String data = json.getString("data");
                json = new JSONObject(data);
                // Unlike the other inner fields, validate_data is mandatory here: its absence
                // throws JSONException and surfaces as HTTP_BODY_PARA_NOT_EXIST.
                String validateData = json.getString("validate_data");
    
                GetLipLanguageResult result = new GetLipLanguageResult(validateData, code, message);
                return result;
            } catch (IOException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_READ_ERROR);
            } catch (JSONException e) {
                throw new ServerException(ServerExceptionType.HTTP_BODY_PARA_NOT_EXIST);
            }
        }
    }
}

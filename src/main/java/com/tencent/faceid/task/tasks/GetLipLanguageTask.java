/*
 * Builds the lip-language request. appid goes into the URL parameters; a JSON content type, the
 * SDK user agent and the request's signature go into the headers. The parser's fields are then
 * serialized as a JSON body.
 */
package com.tencent.faceid.task.tasks;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ClientExceptionType;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.GetLipLanguageResult;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParsers;
import com.tencent.faceid.net.parser.ResponseParsers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetLipLanguageTask extends AbsTask<GetLipLanguageRequest, GetLipLanguageResult> {

    public GetLipLanguageTask(String appid,
                              GetLipLanguageRequest request, ResponseParsers.GetLipLanguageResultParser responseParser) {
        super(appid, request, responseParser);
    }

    @Override
    protected RequestMessage getRequestMessage() throws ClientException {
        Map<String, String> urlParams = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        urlParams.put("appid", String.valueOf(appid));
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", "faceid-android-sdk-v1.0");
        // The request's signature is used directly as the Authorization header value.
        headers.put("Authorization", request.getSign());
        RequestMessage requestMessage
                = new RequestParsers.GetLipLanguageRequestParser().parse(request, urlParams, headers);
        try {
            requestMessage.setRequestBodyWithAllParaInJson();
        } catch (JSONException e) {
            throw new ClientException(ClientExceptionType.HTTP_REQUEST_JSON_EXCEPTION);
        }
        return requestMessage;
    }

}

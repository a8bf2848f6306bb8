// Stand-in for the Face-ID SDK's RequestParser: turns a request model into a RequestMessage.
package com.tencent.faceid.net.parser;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.model.FaceIdRequest;
import com.tencent.faceid.net.RequestMessage;

import java.util.Map;

public interface RequestParser<T extends FaceIdRequest> {

    RequestMessage parse(T request, Map<String, String> params, Map<String, String> headers) throws ClientException;
}

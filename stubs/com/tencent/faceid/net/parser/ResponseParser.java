// Stand-in for the Face-ID SDK's ResponseParser: turns an HTTP response into a result model.
package com.tencent.faceid.net.parser;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.FaceIdResult;

import okhttp3.Response;

public interface ResponseParser<T extends FaceIdResult> {

    T parse(Response response) throws ServerException;
}

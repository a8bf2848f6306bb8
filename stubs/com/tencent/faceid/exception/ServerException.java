// Stand-in for the Face-ID SDK's ServerException: a failed exchange with the service, with either
// a ServerExceptionType or an HTTP status code and message.
package com.tencent.faceid.exception;

public class ServerException extends Exception {

    public ServerException(ServerExceptionType type) {
        this(type.getCode(), type.getMessage());
    }

    public ServerException(int code, String message) {
        super(code + ": " + message);
    }
}

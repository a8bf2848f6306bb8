// Stand-in for the Face-ID SDK's ClientException: a request refused on the device.
package com.tencent.faceid.exception;

public class ClientException extends Exception {

    public ClientException(ClientExceptionType type) {
        super(type.getCode() + ": " + type.getMessage());
    }
}

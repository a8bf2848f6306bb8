package com.jieli.remarry.network.retrofit;

import java.io.Serializable;

/**
 * The envelope every service returns: {"isError":bool,"errorCode":"..","errorMessage":"..","data":T}.
 * ResponseSubscriber hands it to onSuccess when isError is false, else to onFailure, or to
 * onSessionExpired for errorCode "-00003".
 */
public class ZAResponse<T> implements Serializable {
    public boolean isError;
    public String errorCode;
    public String errorMessage;
    public T data;
}

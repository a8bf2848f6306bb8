/*
 * Holds the URL, headers, parameters and body that NetworkTask turns into a request; the body is
 * either set directly or built as JSON from the parameter map.
 */
package com.tencent.faceid.net;

import com.tencent.faceid.net.data.HttpMethod;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求消息
 */
public class RequestMessage {
    private final String baseUrl;
    /**
     * Final reference to the caller's map, which addHeaders mutates in place, so the caller sees
     * the added headers too.
     */
    private final Map<String, String> headers;
    private HttpMethod httpMethod;
    private Map<String, String> parameters;
    private RequestBody requestBody;

    /**
     * http请求消息构造函数
     *
     * @param baseUrl    服务端域名
     * @param parameters http请求参数
     * @param headers    http请求报头
     */
    public RequestMessage(String baseUrl, Map<String, String> parameters, Map<String, String> headers) {
        // baseUrl is sent as given; the parameters are not added to it and reach the server only
        // if they are put into the body.
        this.baseUrl = baseUrl;
        this.parameters = parameters;
        this.headers = headers;
    }

    /**
     * 给http请求添加报头参数
     *
     * @param headers 请求的报头参数map数据
     */
    public void addHeaders(Map<String, String> headers) {
        if (null != headers) {
            // Keys that already exist get the new values, as putAll does; a null argument is
            // ignored.
            this.headers.putAll(headers);
        }
    }

    /**
     * 获取http请求的报头参数
     *
     * @return http请求的报头参数
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取http请求常用方式
     *
     * @return http请求方式
     */
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * 获取http请求参数
     *
     * @return http请求参数
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * 获取向服务端发送的requestBody数据
     *
     * @return 向服务端发送的requestBody数据
     */

    public RequestBody getRequestBody() {
        return requestBody;
    }

    /**
     * 获取需要请求的地址
     *
     * @return 请求的服务端域名
     */
    public String getUrl() {
        return baseUrl;
    }

    /**
     * 设置http请求方式
     *
     * @param httpMethod http请求方式
     */
    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * 设置http请求的请求参数
     *
     * @param parameters http请求参数
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }
    /**
     * 设置向服务端发送的requestBody数据
     *
     * @param requestBody 向服务端发送的requestBody数据
     */
    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }
    /**
     * 使用Json的方式使requestBody的数据
     *
     * @param data 需要使用Json的方式给requestBody包装的数据
     */
    public void setRequestBodyInJson(JSONObject data) {
        // The JSON text is built once here, so later changes to data do not affect the body.
        this.requestBody = RequestBody.create(MediaType.parse("application/json"), data.toString());
    }
    /**
     * 使用Json的方式使requestBody的数据
     */
    public void setRequestBodyWithAllParaInJson() throws JSONException {
        JSONObject data = new JSONObject();
        // Requires parameters to be non-null; each entry becomes a string field, e.g. a → 1 gives
        // {"a":"1"}, and the result replaces any earlier body.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        setRequestBodyInJson(data);
    }

}

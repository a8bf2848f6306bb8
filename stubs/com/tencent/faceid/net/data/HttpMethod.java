// Stand-in for the Face-ID SDK's HttpMethod: the HTTP method a RequestMessage may name.
package com.tencent.faceid.net.data;

public enum HttpMethod {
    GET, POST
}

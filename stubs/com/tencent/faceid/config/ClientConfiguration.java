// Stand-in for the Face-ID SDK's ClientConfiguration: task concurrency and HTTP timeouts (ms)
// that TaskManager builds its pool and OkHttp client from.
package com.tencent.faceid.config;

public class ClientConfiguration {

    private static final int MAX_TASK_CONCURRENT_NUMBER = 3;
    private static final int HTTP_CONNECT_TIMEOUT = 15000;
    private static final int HTTP_READ_TIMEOUT = 30000;
    private static final int HTTP_WRITE_TIMEOUT = 30000;

    public static int getMaxTaskConcurrentNumber() {
        return MAX_TASK_CONCURRENT_NUMBER;
    }

    public static int getHttpConnectTimeout() {
        return HTTP_CONNECT_TIMEOUT;
    }

    public static int getHttpReadTimeout() {
        return HTTP_READ_TIMEOUT;
    }

    public static int getHttpWriteTimeout() {
        return HTTP_WRITE_TIMEOUT;
    }
}

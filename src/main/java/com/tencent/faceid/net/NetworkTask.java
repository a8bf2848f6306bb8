/*
 * Runs one HTTP POST described by a RequestMessage on an executor thread, turning the reply into a
 * typed result with a ResponseParser and reporting each stage to an optional listener. start
 * submits the task and blocks until it finishes, then throws the stored failure or returns the
 * stored result, so outcomes travel through fields rather than through the future's value. call
 * moves taskState from WAITING to SENDING and on to SUCCEED or FAILED, with RETRY in between;
 * retries re-enter call recursively on the same thread. cancel may be called from another thread;
 * it flags the task, aborts the HTTP call and cancels the future.
 */
package com.tencent.faceid.net;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.exception.ServerExceptionType;
import com.tencent.faceid.log.AAILogger;
import com.tencent.faceid.model.FaceIdResult;
import com.tencent.faceid.net.parser.ResponseParser;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络请求任务类
 */
public class NetworkTask<T extends FaceIdResult> implements Callable<T> {

    private final Logger logger = LoggerFactory.getLogger(NetworkTask.class);

    /**
     * Extra attempts after the first; with 2, a request that keeps failing is sent three times
     * before its failure is stored.
     */
    private final int maxRetryTimes = 2;
    /**
     * volatile because cancel() writes it from the caller's thread while call() reads it on the
     * worker thread; the same holds for the call field.
     */
    private volatile boolean cancelled = false;
    private int currentRetryTimes = 0;

    private final ExecutorService executorService;
    private Future<T> future;
    private final OkHttpClient okHttpClient;
    private final RequestMessage requestMessage;
    private volatile Call call;
    private NetworkTaskState taskState;
    private final ResponseParser<T> responseParser;

    private NetworkStateListener networkStateListener;
    /**
     * Set only after a parse succeeds; start returns this field, because a retried attempt's
     * return value is dropped by handleOnRetry.
     */
    private T result;
    /**
     * Set by handleOnFail and thrown by start once the future completes.
     */
    private ServerException serverException;

    /**
     * 构造方法
     *
     * @param executorService    线程池
     * @param okHttpClient       http客户端
     * @param requestMessage     http请求消息
     * @param responseParser     http返回解析器
     */
    public NetworkTask(ExecutorService executorService, OkHttpClient okHttpClient,
                       RequestMessage requestMessage, ResponseParser<T> responseParser) {
        this.executorService = executorService;
        this.okHttpClient = okHttpClient;
        this.requestMessage = requestMessage;
        this.responseParser = responseParser;
        this.taskState = NetworkTaskState.WAITING;
    }

    private void handleOnCancel(boolean isCancelled) {
        taskState = NetworkTaskState.CANCEL;
        if (networkStateListener != null) {
            networkStateListener.onCancel(requestMessage, isCancelled);
        }
    }

    private void handleOnFail(ServerException serverException) {
        taskState = NetworkTaskState.FAILED;
        if (networkStateListener != null) {
            networkStateListener.onFail(requestMessage, serverException);
        }
        this.serverException = serverException;
    }

    /**
     * Only notifies; the FAILED state it sets is overwritten by handleOnRetry unless the task was
     * cancelled.
     */
    private void handleOnHttpFail(int errorCode, String err) {
        taskState = NetworkTaskState.FAILED;
        if (networkStateListener != null) {
            networkStateListener.onHttpFail(requestMessage, errorCode, err);
        }
    }

    private void handleOnResponse(T aaiResult) {
        AAILogger.info(logger, "handle on response in network task.");
        AAILogger.info(logger, "response is {}", aaiResult.toString());

        taskState = NetworkTaskState.SUCCEED;

        if (networkStateListener != null) {
            networkStateListener.onResponse(requestMessage, aaiResult);
        }
    }

    private void handleOnRetry(ServerException serverException) {

        AAILogger.debug(logger, "handle on retry. times = " + currentRetryTimes);

        // Must be RETRY before call() re-enters, because call() refuses to run in any state other
        // than WAITING or RETRY.
        if (taskState != NetworkTaskState.RETRY) {
            taskState = NetworkTaskState.RETRY;
        }

        // Each pass raises currentRetryTimes; once it reaches maxRetryTimes, the exception of the
        // last attempt is stored and reported through handleOnFail.
        if (currentRetryTimes < maxRetryTimes && result == null) {
            currentRetryTimes++;
            if (networkStateListener != null) {
                networkStateListener.onRetry(requestMessage, currentRetryTimes);
            }

            // Recursive and synchronous: the retry runs inside the failing attempt's call, and its
            // return value is ignored, so a success reaches the caller only through result.
            call();
        } else {
            handleOnFail(serverException);
        }
    }

    private void handleOnSend() {
        taskState = NetworkTaskState.SENDING;
        if (networkStateListener != null) {
            networkStateListener.onSend(requestMessage);
        }
    }

    @Override
    public T call() {
        T aaiResult = null;

        // Guards against running twice: in SENDING, SUCCEED, FAILED or CANCEL the task returns
        // null without sending.
        if (taskState != NetworkTaskState.WAITING && taskState != NetworkTaskState.RETRY) {
            AAILogger.info(logger, "the network task has been executed or is not retrying..");
            return aaiResult;
        }

        // handleOnSend fires only for the first attempt; retries arrive in RETRY state and skip
        // it.
        if (taskState == NetworkTaskState.WAITING) {
            handleOnSend();
        }

        String url = requestMessage.getUrl();
        Headers headers = Headers.of(requestMessage.getHeaders());
        RequestBody requestBody = requestMessage.getRequestBody();
        // Always a POST, whatever httpMethod the message carries, so the message must already hold
        // a request body.
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(requestBody)
                .build();

        Response response = null;
        AAILogger.info(logger, "prepare send a http request.");

        try {
            call = okHttpClient.newCall(request);
            // Covers a cancel that arrived before call was assigned: OkHttp then fails execute
            // with an IOException, which the catch below treats as a cancellation.
            if (cancelled) {
                call.cancel();
            }
            response = call.execute();

            if (response == null) {
                AAILogger.warn(logger, "the server response is null.");
                handleOnRetry(new ServerException(ServerExceptionType.SERVER_CONNECT_FAILED));
                return aaiResult;
            }

            if (response.isSuccessful()) {
                AAILogger.info(logger, "http response is success..");
            } else {
                AAILogger.error(logger, "HTTP code is error, code=" + response.code() +
                        ", message=" + response.message());
                handleOnHttpFail(response.code(), response.message());

                // A non-2xx reply is retried unless the task was cancelled, in which case the task
                // ends with null and no stored failure.
                if (!cancelled) {
                    ServerException se = new ServerException(response.code(), response.message());
                    handleOnRetry(se);
                    return aaiResult;
                }

                result = null;
                return aaiResult;
            }

            try {
                // A parse failure is final: it is stored and reported without a retry.
                aaiResult = responseParser.parse(response);
            } catch (ServerException e) {
                AAILogger.warn(logger, "transfer http response to aai result failed..");
                handleOnFail(e);
                return aaiResult;
            }
            handleOnResponse(aaiResult);
        } catch (IOException e) {
            {
                // An IOException after cancel is the expected result of aborting the call, so it
                // ends the task quietly instead of retrying.
                if (cancelled) {
                    result = null;
                    return null;
                }

                e.printStackTrace();
                AAILogger.warn(logger, "task execute with exception, the network task is retry..");
                ServerException s = new ServerException(ServerExceptionType.SERVER_CONNECT_FAILED);

                handleOnRetry(s);
            }
            return null;
        } finally {
            if (response != null) {
                // Runs on every path, including after a nested retry, so each attempt closes its
                // own response body.
                response.body().close();
            }
        }
        result = aaiResult;
        return aaiResult;
    }

    /**
     * 取消当前任务
     *
     * @return 是否取消成功
     */
    public boolean cancel() {
        boolean futureCancel = false;
        if (cancelled) {
            AAILogger.warn(logger, "the network task has been cancelled before..");
        } else {
            this.cancelled = true;

            if (call != null) {
                call.cancel();
            }

            if (future != null) {
                futureCancel = future.cancel(true);
            }

            handleOnCancel(futureCancel);

            if (future != null && future.isCancelled()) {
                AAILogger.info(logger, "the network cancelled success..");
            } else {
                AAILogger.info(logger, "the network cancelled failed..");
            }
        }
        return futureCancel;
    }

    /**
     * 获取请求消息
     *
     * @return 请求消息
     */
    public RequestMessage getRequestMessage() {
        return requestMessage;
    }

    /**
     * 获取当前网络请求任务状态
     *
     * @return 当前网络请求任务状态
     */
    public NetworkTaskState getTaskState() {
        return taskState;
    }

    /**
     * 开始执行网络请求
     *
     * @param stateListener 网络请求过程监听器
     * @return FaceIDResult对象
     * @throws ServerException 执行网络请求时出现服务端异常
     */
    public T start(NetworkStateListener<T> stateListener) throws ServerException {
        // A null listener keeps whatever listener was set before.
        if (stateListener != null) {
            this.networkStateListener = stateListener;
        }
        this.future = executorService.submit(this);
        try {
            // The future's value is ignored; the outcome is read from serverException and result
            // below.
            this.future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
            // call() throws no checked exceptions, so a cause here is a RuntimeException or an
            // Error and is rethrown unchanged.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
        } catch (CancellationException e) {
            // Raised when cancel() cancelled the future; start then returns result, which stays
            // null unless a parse had already succeeded.
            AAILogger.info(logger, "is task canceled.");
        }
        if (null != serverException) {
            throw serverException;
        }
        return result;
    }

    /**
     * Stages a task passes through; call() proceeds only in WAITING or RETRY.
     */
    enum NetworkTaskState {
        WAITING(0, "waiting"),
        SENDING(1, "sending"),
        SUCCEED(2, "succeed"),
        CANCEL(3, "cancel"),
        RETRY(4, "retry"),
        FAILED(5, "failed");

        private final int code;
        private final String desc;

        /**
         * 网络请求任务状态的构造函数
         *
         * @param code 网络请求任务状态码
         * @param desc 网络请求任务状态描述
         */
        NetworkTaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        /**
         * 获取网络请求任务状态码
         *
         * @return 网络请求任务的状态码
         */
        public int getCode() {
            return code;
        }

        /**
         * 获取网络请求任务的状态描述
         *
         * @return 网络请求任务的状态描述
         */
        public String getDesc() {
            return desc;
        }
    }

}

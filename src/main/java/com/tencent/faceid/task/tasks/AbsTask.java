/*
 * Base class for face-ID tasks. Each subclass builds a RequestMessage from its request, and start
 * hands that message and the response parser to a NetworkTask, then returns the parsed result.
 * Network callbacks arrive through one NetworkStateListener created in the constructor. That
 * listener routes each event to an overridable handleOn method, which logs, updates
 * faceIdTaskState and notifies the TaskLifecycleListener given to start. start must run before
 * cancel, because cancel uses the lifecycle listener and the network task that start sets.
 */
package com.tencent.faceid.task.tasks;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.log.AAILogger;
import com.tencent.faceid.model.FaceIdRequest;
import com.tencent.faceid.model.FaceIdResult;
import com.tencent.faceid.net.NetworkStateListener;
import com.tencent.faceid.net.NetworkTask;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.ResponseParser;
import com.tencent.faceid.task.TaskLifecycleListener;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTask<T1 extends FaceIdRequest, T2 extends FaceIdResult> {

    /**
     * Lifecycle states of a task. This class never reads code or desc; they only label each state.
     */
    public enum FaceIdTaskState {
        WAITING(0, "waiting"),
        SENDING(1, "sending"),
        SUCCEED(2, "succeed"),
        CANCEL(3, "cancel"),
        FAILED(4, "failed");

        FaceIdTaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        private final int code;
        private final String desc;

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }

    private final Logger logger = LoggerFactory.getLogger(AbsTask.class);
    protected final T1 request;
    protected final ResponseParser<T2> responseParser;

    protected NetworkTask<T2> networkTask;
    protected NetworkStateListener<T2> networkStateListener;
    protected final String appid;
    protected final String taskId;
    protected TaskLifecycleListener<AbsTask> taskLifecycleListener;
    protected FaceIdTaskState faceIdTaskState;

    /**
     * taskId is the request's request id as a string, so tasks built from the same request share
     * an id. The state starts at WAITING, and the network listener is created here so it already
     * exists when start passes it on.
     */
    AbsTask(String appid, T1 request, ResponseParser<T2> responseParser) {
        this.appid = appid;
        this.request = request;
        this.responseParser = responseParser;
        this.taskId = String.valueOf(request.getRequestId());
        this.faceIdTaskState = FaceIdTaskState.WAITING;
        init();
    }

    private void init() {
        // Each callback drops the RequestMessage argument and forwards only the event data.
        // Subclasses change behaviour by overriding the handleOn methods, not this listener.
        networkStateListener = new NetworkStateListener<T2>() {

            @Override
            public void onSend(RequestMessage requestMessage) {
                handleOnSend();
            }

            @Override
            public void onRetry(RequestMessage requestMessage, int i) {
                handleOnRetry(i);

            }

            @Override
            public void onFail(RequestMessage requestMessage, ServerException e) {
                handleOnFail(e);
            }

            @Override
            public void onCancel(RequestMessage requestMessage, boolean flag) {
                handleOnCancel(flag);
            }

            @Override
            public void onResponse(RequestMessage requestMessage, T2 t2) {
                handleOnResponse(t2);
            }

            @Override
            public void onHttpFail(RequestMessage requestMessage, int i, String s) {
                handleOnHttpFail(i, s);
            }
        };
    }

    /**
     * Notifies the lifecycle listener first, then returns whatever NetworkTask.cancel reports. The
     * state changes only later, if the network layer calls onCancel with a true flag.
     */
    public boolean cancel() {
        taskLifecycleListener.onCancel(this);
        return networkTask.cancel();
    }

    public FaceIdTaskState getFaceIdTaskState() {
        return faceIdTaskState;
    }

    protected abstract RequestMessage getRequestMessage() throws ClientException;

    public String getTaskId() {
        return taskId;
    }

    protected void handleOnCancel(boolean flag) {
        AAILogger.info(logger, "task id = {} is on cancel", taskId);
        // A false flag is logged but leaves the state as it was.
        if (flag) {
            faceIdTaskState = FaceIdTaskState.CANCEL;
        }
    }

    protected void handleOnFail(ServerException e) {
        AAILogger.info(logger, "task id = {} is on fail", taskId);
        // The listener is called before the state becomes FAILED, so getFaceIdTaskState still
        // returns the previous state inside that call. The exception is not passed on.
        taskLifecycleListener.onFail(this);
        faceIdTaskState = FaceIdTaskState.FAILED;
    }

    /**
     * HTTP failures and retries are only logged; neither one changes the state or notifies the
     * lifecycle listener.
     */
    protected void handleOnHttpFail(int i, String s) {
        AAILogger.info(logger, "task id = {} is on http fail", taskId);
    }

    protected void handleOnResponse(T2 t2) {
        AAILogger.info(logger, "task id = {} is on response", taskId);
        // As with failure, the listener runs before the state is set, here to SUCCEED. The parsed
        // result itself is not handed to it.
        taskLifecycleListener.onSuccess(this);
        faceIdTaskState = FaceIdTaskState.SUCCEED;
    }

    protected void handleOnRetry(int i) {
        AAILogger.info(logger, "task id = {} is on retry", taskId);
    }

    protected void handleOnSend() {
        AAILogger.info(logger, "task id = {} is on send", taskId);
        faceIdTaskState = FaceIdTaskState.SENDING;
    }

    /**
     * Resets the state to WAITING, stores the listener, and then builds the message. A
     * ClientException from getRequestMessage stops the call before any NetworkTask exists. The
     * lifecycle onSend fires only after networkTask.start has returned its result.
     */
    public T2 start(ExecutorService executorService, OkHttpClient okHttpClient,
                    TaskLifecycleListener<AbsTask> taskLifecycleListener) throws ClientException, ServerException {
        faceIdTaskState = FaceIdTaskState.WAITING;
        this.taskLifecycleListener = taskLifecycleListener;
        RequestMessage requestMessage = getRequestMessage();
        networkTask = new NetworkTask<T2>(executorService, okHttpClient, requestMessage, responseParser);
        T2 result = networkTask.start(networkStateListener);
        this.taskLifecycleListener.onSend(this);
        return result;
    }
}

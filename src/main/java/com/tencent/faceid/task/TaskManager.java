/*
 * Runs face-identity tasks on a fixed-size thread pool with one shared OkHttpClient, both sized by
 * the same concurrency limit from ClientConfiguration. sendTask registers a task under its id,
 * starts it with the pool, the client and a lifecycle listener, and returns its result. The
 * listener drops the task from the registry when it succeeds, fails or is cancelled. cancelTask
 * and release look tasks up in that same concurrent map. release also shuts the pool down, after
 * which the manager is no longer usable.
 */
package com.tencent.faceid.task;

import android.content.Context;

import com.tencent.faceid.config.ClientConfiguration;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.log.AAILogger;
import com.tencent.faceid.model.FaceIdResult;
import com.tencent.faceid.task.tasks.AbsTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * task任务管理器
 */
public final class TaskManager {

    private static final Logger logger = LoggerFactory.getLogger(TaskManager.class);

    /**
     * 最大的任务并发数
     */
    private final int maxTaskConcurrentNumber;

    /**
     * 线程池
     */
    private final ExecutorService taskExecutors;

    /**
     * 所有任务
     */
    private final Map<String, AbsTask> tasks;

    /**
     * Context
     */
    private final Context context;

    /**
     * appid
     */
    private final String appid;

    /**
     * OkHttpclient
     */
    private OkHttpClient okHttpClient;
    /**
     * 任务生命周期状态监听器
     */
    private final TaskLifecycleListener<AbsTask> taskLifecycleListener;

    public TaskManager(Context context, String appid) {
        this.context = context;
        this.appid = appid;
        // The limit must be assigned before the client is built, because getOkHttpClient sizes the
        // dispatcher from this field; until it is assigned, the field still reads 0.
        maxTaskConcurrentNumber = ClientConfiguration.getMaxTaskConcurrentNumber();
        okHttpClient = getOkHttpClient();
        taskExecutors = Executors.newFixedThreadPool(maxTaskConcurrentNumber);
        tasks = new ConcurrentHashMap<String, AbsTask>();
        taskLifecycleListener = getTaskLifecycleListener();
    }

    /**
     * 取消所有任务
     */
    private void cancelAllTask() {
        // Cancels each registered task. If a cancel removes entries through the listener,
        // ConcurrentHashMap iteration tolerates it without a ConcurrentModificationException.
        for (Map.Entry<String, AbsTask> entry : tasks.entrySet()) {
            entry.getValue().cancel();
        }
    }

    /**
     * 初始化OkHttpClient
     */
    private OkHttpClient getOkHttpClient() {
        // The client is built only once, and later calls return the same instance.
        if (okHttpClient == null) {

            // Redirects, automatic retries on connection failure and the response cache are all
            // turned off for every request.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .followRedirects(false).followSslRedirects(false)
                    .retryOnConnectionFailure(false).cache(null);

            HostnameVerifier mHostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // The requested host name s is ignored: the session is verified against the
                    // fixed name service.image.myqcloud.com, and this holds even when the base URL
                    // is changed through the system property.
                    return HttpsURLConnection.getDefaultHostnameVerifier()
                            .verify("service.image.myqcloud.com", sslSession);
                }
            };
            builder.hostnameVerifier(mHostnameVerifier);

            Dispatcher dispatcher = new Dispatcher();
            // Caps in-flight HTTP calls at the same limit as the thread pool, so a limit of 3
            // allows three concurrent tasks and three concurrent requests.
            dispatcher.setMaxRequests(maxTaskConcurrentNumber);

            // Timeouts come from ClientConfiguration and are given in milliseconds.
            builder.connectTimeout(ClientConfiguration.getHttpConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(ClientConfiguration.getHttpReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(ClientConfiguration.getHttpWriteTimeout(), TimeUnit.MILLISECONDS)
                    .dispatcher(dispatcher);

            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * 获取任务生命周期对象
     */
    private TaskLifecycleListener<AbsTask> getTaskLifecycleListener() {
        return new TaskLifecycleListener<AbsTask>() {
            @Override
            public void onSend(AbsTask absTask) {

            }

            @Override
            public void onSuccess(AbsTask absTask) {
                // Removing a finished task frees its id, so a new task with the same id can be
                // sent again.
                tasks.remove(absTask.getTaskId());
            }

            @Override
            public void onFail(AbsTask absTask) {
                tasks.remove(absTask.getTaskId());
            }

            @Override
            public void onCancel(AbsTask absTask) {
                tasks.remove(absTask.getTaskId());
            }
        };
    }


    /**
     * 取消任务
     *
     * @param taskId 任务ID
     * @return 是否取消成功
     */
    public boolean cancelTask(final int taskId) {
        // Tasks are stored under string ids, so the int id is converted before the lookup; for
        // example, 42 becomes "42".
        String tId = String.valueOf(taskId);
        AbsTask task = tasks.get(tId);
        if (task == null) {
            AAILogger.warn(logger, "the task is not exist.");
            return false;
        }
        // The task's own cancel decides whether cancellation succeeded; this method only logs and
        // returns that result.
        boolean isCancel = task.cancel();
        if (isCancel) {
            AAILogger.info(logger, "a task has been cancel, task id = {}", taskId);
        } else {
            AAILogger.info(logger, "task has cancel failed");
        }
        return isCancel;
    }

    /**
     * 释放，TaskManager 不可用
     */
    public void release() {
        // Tasks are cancelled before the pool stops. shutdown lets work that is already running
        // finish but accepts no new submissions.
        cancelAllTask();
        if (taskExecutors != null) {
            AAILogger.info(logger, "task manager has been release.");
            taskExecutors.shutdown();
        }
    }
    
    /**
     * 发送任务，获取结果
     *
     * @param task AbsTask
     * @return FaceIdResult
     * @throws ClientException exception
     * @throws ServerException exception
     */
    public FaceIdResult sendTask(AbsTask task) throws ClientException, ServerException {
        // A task whose id is already registered is not started again, and the caller gets null
        // instead of a result.
        if (tasks.containsKey(task.getTaskId())) {
            AAILogger.info(logger, "the task has exist.");
            return null;
        }
        tasks.put(task.getTaskId(), task);
        AAILogger.info(logger, "a task has been submit, task id = {}", task.getTaskId());
        FaceIdResult result;
        try {
            // Runs the task with the shared pool, the shared client and the listener that removes
            // the task from the registry when it ends.
            result = task.start(taskExecutors, okHttpClient, taskLifecycleListener);
        } catch (ClientException e) {
            // The entry is removed before rethrowing so the same id can be sent again; a
            // ServerException propagates without this removal.
            tasks.remove(task.getTaskId());
            throw e;
        }
        return result;
    }
}

// Stand-in for the Face-ID SDK's TaskLifecycleListener: the life steps of a task.
package com.tencent.faceid.task;

public interface TaskLifecycleListener<T> {

    void onSend(T task);

    void onSuccess(T task);

    void onFail(T task);

    void onCancel(T task);
}

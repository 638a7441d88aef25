package com.velvera.ssm.tasks;

/**
 * Told how a task ended.
 *
 * @param <T> the type of the task's result
 */
public interface ITaskEventListener<T> extends ITaskListener {

    /**
     * The task returned a result.
     *
     * @param result the result
     */
    void onSuccess(T result);

    /**
     * The task threw, or timed out while a caller waited for it.
     *
     * @param ex the exception
     */
    void onFail(Exception ex);

    /**
     * The task was cancelled.
     *
     * @param status the task
     */
    void onCancel(IProgressResult status);
}

/*
 * Runs one task by calling its request with the stored argument while holding the queue's monitor,
 * so tasks that share a TaskQueue never overlap; the callback, if there is one, then gets the id
 * and result after the lock is released.
 */
package com.netease.nrtc.utility.task;

import com.netease.nrtc.utility.task.request.TaskRequest;

/**
 * Runs its request on its queue and hands the result to its callback.
 */
public class TaskRunnable implements Runnable {
    private final TaskQueue queue;
    private final String id;
    private final Object argument;
    private final TaskCallback callback;
    /**
     * Must be set through setRequest before run, since run calls it with no null check.
     */
    private TaskRequest request;

    public TaskRunnable(TaskQueue queue, String id, Object argument, TaskCallback callback) {
        this.queue = queue;
        this.id = id;
        this.argument = argument;
        this.callback = callback;
    }

    public void setRequest(TaskRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Object result;
        synchronized (queue) {
            result = request.execute(argument);
        }
        // The callback runs outside the queue lock, so a slow callback does not hold back the
        // queue's next task.
        if (callback != null) {
            callback.onCompleted(id, result);
        }
    }
}

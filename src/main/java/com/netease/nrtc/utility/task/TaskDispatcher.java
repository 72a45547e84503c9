/*
 * Runs a task request through a TaskRunnable bound to the dispatcher's single TaskQueue, and hands
 * out a shared ThreadPool that is built when first asked for. The dispatcher itself is a singleton
 * created lazily through a holder class.
 */
package com.netease.nrtc.utility.task;

import com.netease.nrtc.utility.task.request.TaskRequest;
import com.netease.nrtc.utility.task.pool.ThreadPool;

/**
 * 负责Task的调度分发
 */
public class TaskDispatcher {

    private static final class InstanceHolder {
        private static TaskDispatcher instance = new TaskDispatcher();
    }

    public static TaskDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    //线程池
    private static ThreadPool threadPool;

    //消息队列
    private TaskQueue queue;

    private TaskDispatcher() {
        queue = new TaskQueue();
    }

    /**
     * 执行一个任务
     *
     * @param id       任务ID
     * @param argument 任务参数
     * @param request  任务请求构
     * @param callback 任务回调
     */
    public TaskRunnable execute(String id, Object argument, TaskRequest request, TaskCallback callback) {
        // The runnable runs synchronously on the caller's thread. A null request runs nothing and
        // returns null instead of the runnable.
        TaskRunnable run = new TaskRunnable(queue, id, argument, callback);
        if (request == null) {
            run = null;
        } else {
            run.setRequest(request);
            run.run();
        }
        return run;
    }

    public static ThreadPool getThreadPool() {
        // Built on the first call and reused on every later one.
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }
}

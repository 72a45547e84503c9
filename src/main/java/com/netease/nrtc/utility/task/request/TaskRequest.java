package com.netease.nrtc.utility.task.request;

/**
 * The work of a task: takes the task's argument, returns its result.
 */
public interface TaskRequest {
    Object execute(Object argument);
}

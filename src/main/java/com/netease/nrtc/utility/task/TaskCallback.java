/*
 * Hands back a finished task's result together with the id the task was created with.
 */
package com.netease.nrtc.utility.task;

public interface TaskCallback {
    void onCompleted(String id, Object result);
}

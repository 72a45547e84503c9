package com.netease.nrtc.utility.task;

/**
 * The tasks of one queue run one at a time.
 */
public class TaskQueue {
}

/*
 * Does a task's work, given the task and its callback.
 */
package cn.m4399.common.controller.task;

/**
 * The work a task does when it executes.
 */
public interface TaskAction<T> {

    void perform(BaseTask<T> task, TaskCallback<T> callback);
}

/*
 * Pairs the callback given at creation with the action a subclass supplies.
 */
package cn.m4399.common.controller.task;

/**
 * A task runs the action its subclass sets, handing it the callback given at creation.
 */
public abstract class BaseTask<T> {

    protected TaskAction<T> action;
    protected TaskCallback<T> callback;

    public BaseTask(TaskCallback<T> callback) {
        this.callback = callback;
    }

    public void execute() {
        // The subclass must set action first; while action is still null, this throws
        // NullPointerException.
        action.perform(this, callback);
    }
}

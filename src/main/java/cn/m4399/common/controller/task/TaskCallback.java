package cn.m4399.common.controller.task;

/**
 * Handed to a task when it is created. The login and register results reach the caller through the
 * ValidateListener kept in Session, so the callback declares nothing of its own.
 */
public interface TaskCallback<T> {
}

/*
 * Wraps RegisterAction in a BaseTask so that OperateCenter.register can open the registration
 * screen, using BaseTask's execute unchanged.
 */
package cn.m4399.operate.task;

import android.content.Context;

import cn.m4399.common.controller.task.BaseTask;
import cn.m4399.common.controller.task.TaskCallback;
import cn.m4399.common.model.SDKResult;

public class RegisterTask extends BaseTask<SDKResult> {

    private RegisterTask(TaskCallback<SDKResult> callback) {
        super(callback);

        this.action = new RegisterAction();
    }

    public RegisterTask(Context context, TaskCallback<SDKResult> callback) {
        this(callback);
    }
}

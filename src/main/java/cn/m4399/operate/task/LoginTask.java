/*
 * Wraps LoginAction in a BaseTask so that OperateCenter.login can open the login screen by calling
 * execute, which runs BaseTask's own logic.
 */
package cn.m4399.operate.task;

import android.content.Context;

import cn.m4399.common.controller.task.BaseTask;
import cn.m4399.common.controller.task.TaskCallback;
import cn.m4399.common.model.SDKResult;

public class LoginTask extends BaseTask<SDKResult> {

    private LoginTask(TaskCallback<SDKResult> callBack) {
        super(callBack);

        // The action field comes from BaseTask; setting it here ties every login task to
        // LoginAction.
        this.action = new LoginAction();
    }

    public LoginTask(Context context, TaskCallback<SDKResult> callBack) {
        this(callBack);
    }

    @Override
    public void execute() {
        super.execute();
    }
}

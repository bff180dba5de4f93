/*
 * Opens the SDK's host activity for registration when a register task runs. It builds an intent to
 * OpeHostActivity from Session's application context, puts a FragmentSchema built with 3 under the
 * schema extra and starts the activity. It matches LoginAction except for that schema value.
 */
package cn.m4399.operate.task;

import android.content.Intent;
import android.os.Bundle;

import cn.m4399.common.controller.task.BaseTask;
import cn.m4399.common.controller.task.TaskAction;
import cn.m4399.common.controller.task.TaskCallback;
import cn.m4399.common.model.SDKResult;
import cn.m4399.operate.controller.FragmentSchema;
import cn.m4399.operate.controller.OpeHostActivity;
import cn.m4399.operate.core.Session;

public class RegisterAction implements TaskAction<SDKResult> {

    private void startRegister() {
        Intent intent = new Intent(Session.getInstance().getContext(), OpeHostActivity.class);
        // Required because Session holds an application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("schema", new FragmentSchema(3));
        intent.putExtras(bundle);
        Session.getInstance().getContext().startActivity(intent);
    }

    @Override
    public void perform(BaseTask<SDKResult> task, TaskCallback<SDKResult> callback) {
        RegisterTask rtask = (RegisterTask) task;
        startRegister();
    }
}

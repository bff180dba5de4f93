/*
 * Opens the SDK's host activity for login when a login task runs. It builds an intent to
 * OpeHostActivity from the application context held by Session, puts a FragmentSchema built with 1
 * under the schema extra, and starts the activity.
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

public class LoginAction implements TaskAction<SDKResult> {

    private void startLogin() {
        Intent intent = new Intent(Session.getInstance().getContext(), OpeHostActivity.class);
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("schema", new FragmentSchema(1));
        intent.putExtras(bundle);
        Session.getInstance().getContext().startActivity(intent);
    }

    @Override
    public void perform(BaseTask<SDKResult> task, TaskCallback<SDKResult> callback) {
        startLogin();
    }
}

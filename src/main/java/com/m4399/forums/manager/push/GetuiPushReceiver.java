/*
 * Receives push broadcasts and dispatches on the integer "action" extra. One branch decodes the
 * "payload" bytes as UTF-8 and passes the text to ForumsPushManager.onPushMessage. The other
 * passes the "clientid" string to bindClientId. Any other action is ignored.
 */
package com.m4399.forums.manager.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.m4399.forumslib.utils.MyLog;

import java.nio.charset.Charset;

/**
 * 透传消息接收器
 */
public class GetuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int action = bundle.getInt("action");
        switch (action) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                // Without a payload nothing is logged or forwarded.
                if (payload != null) {
                    String taskId = bundle.getString("taskid");
                    String messageId = bundle.getString("messageid");
                    MyLog.d("ForumsPushManager", "taskId:" + taskId + ",messageId:" + messageId);
                    // UTF-8 is named explicitly so decoding does not depend on the device's
                    // default charset.
                    String pushMsg = new String(payload, Charset.forName("UTF-8"));
                    MyLog.d("ForumsPushManager", "Got Payload:" + pushMsg);
                    ForumsPushManager.getInstance().onPushMessage(pushMsg);
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                MyLog.d("ForumsPushManager", "Got clientid:" + cid);
                // The client id is forwarded as-is, even when the extra is absent and the value is
                // null.
                ForumsPushManager.getInstance().bindClientId(cid);
                break;
            default:
                break;
        }
    }
}

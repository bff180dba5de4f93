/*
 * Hands GetuiPushReceiver the extras the push service would send, then watches the test server's
 * state for the effects. A client id (10002) must be bound both to the device sign the app got
 * from the server and to the logged-in user, and logging out must drop the user binding. A client
 * id already held in Config must be registered again once the online config is fetched. A payload
 * (10001) must post a notification whose tap intent, run through UrlSkinActivity, opens the topic
 * named in its url. Server effects land asynchronously, so each check waits with
 * AppStartTest.idleUntil before asserting.
 */
package com.m4399.forums.manager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.activities.UrlSkinActivity;
import com.m4399.forums.controllers.main.MainActivity;
import com.m4399.forums.controllers.topic.TopicDetailActivity;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.settings.OnlineConfigManager;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ForumData;
import server.ServerState;

/** What the push service hands to GetuiPushReceiver: the client id (10002) and payloads (10001). */
@RunWith(SandboxPerTest.class)
@org.robolectric.annotation.Config(application = TestForumsApplication.class)
public class PushTest {

    /**
     * The tests read device bindings and forum push clients from this state after the app has
     * acted.
     */
    private final ServerState server = TestForumsApplication.server().state();

    /** Delivers the push service's broadcast to the manifest's receiver. */
    private static void deliver(Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly rather than through a broadcast, so the receiver has run by
        // the time deliver returns. The intent sets no action; the "action" extra tells the
        // receiver what arrived.
        new GetuiPushReceiver().onReceive(app, new Intent(app, GetuiPushReceiver.class).putExtras(extras));
    }

    @Test
    public void clientIdIsBoundForTheDeviceAndTheUser() throws InterruptedException {
        // Creates alice on the server; her uid is what the forum's client binding is checked
        // against below.
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        MainActivity home = LoginSteps.homeLoggedIn("alice", "secret1");
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", "cid-1");
        deliver(extras);

        // The device sign is read back from shared preferences because it is the key under which
        // the server keeps the device's client id.
        String sign = SharedPrefsUtil.getValue(SettingKey.DEVICE_SIGN_FROM_SERVER);
        // Waits until both bindings exist, the device's and the user's; the asserts then check the
        // bound values, not only the keys.
        AppStartTest.idleUntil(() -> server.pushBindings().containsKey(sign) && server.forum().pushClients().containsKey("cid-1"));
        assertEquals("cid-1", server.pushBindings().get(sign));
        assertEquals(alice.uid(), server.forum().pushClients().get("cid-1"));

        // Logging out from the settings screen must remove the user's binding. Only the forum's
        // user binding is checked afterwards, not the device one.
        LoginSteps.logOut(ScreenSteps.openSettings(home));
        AppStartTest.idleUntil(() -> !server.forum().pushClients().containsKey("cid-1"));
        assertFalse(server.forum().pushClients().containsKey("cid-1"));
    }

    @Test
    public void storedClientIdIsRegisteredAgainWhenTheNextStartGetsItsConfig() throws InterruptedException {
        AppStartTest.startToHome();
        // Puts a client id into Config directly, without going through the receiver.
        Config.setValue(SysConfigKey.GETUI_PUSH_ID, "cid-2");
        // Fetching the online config is what must send the stored id again. The wait is on the
        // value, because the key is the device sign, which is only looked up in the assert.
        OnlineConfigManager.getInstance().fetchOnlineConfig();
        AppStartTest.idleUntil(() -> server.pushBindings().containsValue("cid-2"));
        assertEquals("cid-2", server.pushBindings().get(SharedPrefsUtil.<String>getValue(SettingKey.DEVICE_SIGN_FROM_SERVER)));
    }

    @Test
    public void payloadShowsANotificationThatOpensItsTopic() throws InterruptedException {
        ForumData.Group group = server.forum().addGroup("猫咪");
        // bob writes the topic in a new group; the group's tagid and the topic's tid go into the
        // payload url.
        ForumData.Topic topic = server.forum().addTopic(group, LoginSteps.user("bob", "secret1"), "今天的猫", "喵");
        AppStartTest.startToHome();
        // The payload's id 7 becomes the notification id looked up below, title and content become
        // its title and text, and url carries the mtag and tid of the topic to open.
        String payload = "{\"push\":{\"id\":7,\"title\":\"新回复\",\"content\":\"今天的猫\",\"skip\":1,\"front\":true,"
                + "\"url\":\"mtag=" + group.tagid + "&tid=" + topic.tid + "\"}}";
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        // The payload travels as UTF-8 bytes, so the Chinese title and text must survive the
        // receiver's decoding.
        extras.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
        deliver(extras);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow keeps posted notifications by id, so 7 finds the one the payload
        // asked for.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("新回复", shadowOf(notification).getContentTitle().toString());
        assertEquals("今天的猫", shadowOf(notification).getContentText().toString());
        // The content intent is a PendingIntent; getSavedIntent gives the intent a tap would send,
        // which is then handed to UrlSkinActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        UrlSkinActivity skin = Robolectric.buildActivity(UrlSkinActivity.class, tap).setup().get();
        // UrlSkinActivity must turn the url into a start of TopicDetailActivity, recorded here as
        // its next started activity.
        Intent opened = shadowOf(skin).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The topic reaches TopicDetailActivity as a parcelable TopicSimpleDataModel under this
        // extra key, and its tid must match the one in the url.
        assertEquals(topic.tid, ((TopicSimpleDataModel) opened.getParcelableExtra("intent.extra.topic.data")).getTid());
    }
}

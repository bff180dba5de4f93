/*
 * Checks what application start-up leaves behind: a device sign fetched from the server and a
 * udid, both of which the server state must recognise as issued by it. It then asks UdidManager
 * for a udid again and requires the stored value to stay the same.
 */
package com.m4399.forums.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.udid.UdidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerState;

/** Application.onCreate's jobs against the stand-in server: the online config and the udid. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = TestForumsApplication.class)
public class ForumsApplicationTest {

    @Test
    public void startUpStoresTheOnlineConfigAndKeepsTheUdid() throws InterruptedException {
        ServerState server = TestForumsApplication.server().state();
        // Start-up work runs asynchronously, so the test idles until both stored values are
        // non-empty; an empty string here means the value has not been fetched yet.
        AppStartTest.idleUntil(() -> !"".equals(SharedPrefsUtil.getValue(SettingKey.DEVICE_SIGN_FROM_SERVER))
                && !"".equals(Config.getValue(SysConfigKey.APP_UDID)));
        assertTrue(server.isIssuedSign(SharedPrefsUtil.<String>getValue(SettingKey.DEVICE_SIGN_FROM_SERVER)));

        String udid = (String) Config.getValue(SysConfigKey.APP_UDID);
        assertTrue(server.isIssuedUdid(udid));
        // A second request after settle must not replace the udid: the manager's value and the
        // config's value must both still equal the first one.
        UdidManager.getInstance().requestUdid();
        ScreenSteps.settle();
        assertEquals(udid, UdidManager.getInstance().getUdid());
        assertEquals(udid, Config.getValue(SysConfigKey.APP_UDID));
    }
}

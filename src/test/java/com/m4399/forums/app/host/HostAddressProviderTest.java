/*
 * Checks how HostAddressProvider maps each HostType to a base URL, using the environment settings
 * stored through SharedPrefsUtil. The single test writes these settings one after another, so each
 * assertion depends on the ones before it: first the defaults, then a T1 address, then the
 * HTTP_ENVIRONMENT values.
 */
package com.m4399.forums.app.host;

import static org.junit.Assert.assertEquals;

import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.http.HostType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The internal build's environment switch chooses the forum API host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class HostAddressProviderTest {

    @Test
    public void environmentChoosesTheHost() {
        HostAddressProvider hosts = HostAddressProvider.getInstance();
        // With no settings written, the server host resolves to the test server's own base URL and
        // CUSTOM_URL resolves to the empty string.
        assertEquals(TestForumsApplication.server().baseUrl(), hosts.resolveApiUrl(HostType.SERVER_HOST));
        assertEquals("", hosts.resolveApiUrl(HostType.CUSTOM_URL));

        // Stores a blank T1 address; the next assertion shows the provider then uses its built-in
        // T1 host instead of the test server.
        SharedPrefsUtil.putValue(SettingKey.SETTING_ENVIRONMENT_T1_ADDRESS, " ");
        assertEquals("http://bbs3387.ot.my.portal.example", hosts.resolveApiUrl(HostType.SERVER_HOST));

        // Setting the environment takes precedence over the T1 address and changes both the server
        // host and the game host; "t2" switches the server host again.
        SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, "online");
        assertEquals("http://my.portal.example", hosts.resolveApiUrl(HostType.SERVER_HOST));
        assertEquals("http://mapi.apinet.example/", hosts.resolveApiUrl(HostType.GAME_HOST));
        SharedPrefsUtil.putValue(SettingKey.HTTP_ENVIRONMENT, "t2");
        assertEquals("http://api.my.portal.example:81", hosts.resolveApiUrl(HostType.SERVER_HOST));
    }
}

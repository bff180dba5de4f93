package com.m4399.forums.controllers.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.group.GroupDetailActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ForumData;

/** A link that the app is opened with (?id=<url type>&url=...) goes through UrlSkinActivity. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class UrlSkinActivityTest {

    @Test
    public void linkOpensItsGroup() throws Exception {
        ForumData.Group group = TestForumsApplication.server().state().forum().addGroup("猫咪");
        Application app = RuntimeEnvironment.getApplication();
        // The url parameter is URL-encoded because it holds its own & and = pairs (mtag and
        // kindid); left unencoded, they would become top-level query parameters of the link.
        Intent link = new Intent(app, UrlSkinActivity.class).setData(Uri.parse("forums://skin?id=1&url="
                + URLEncoder.encode("mtag=" + group.tagid + "&kindid=0", "UTF-8")));
        UrlSkinActivity skin = Robolectric.buildActivity(UrlSkinActivity.class, link).setup().get();
        GroupDetailActivity detail = ScreenSteps.open(skin, GroupDetailActivity.class);
        // The group name appears only after the detail page's request returns, so the test idles
        // until findText sees it.
        AppStartTest.idleUntil(() -> AppStartTest.findText(detail.getWindow().getDecorView(), "猫咪") != null);
        assertNotNull(AppStartTest.findText(detail.getWindow().getDecorView(), "猫咪"));
    }
}

/*
 * Checks that UserGroupsRequest forgets its server paging when resetPage is called. The test
 * drives one request through two pages with handleData and nextPage and reads the parameters that
 * fillParams writes. It then resets the request and expects the first-page parameters again.
 */
package com.m4399.forums.base.home;

import static org.junit.Assert.assertEquals;

import com.m4399.forums.TestForumsApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home grid's request: after a reset it asks for the first page, whatever the server paged by before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class UserGroupsRequestTest {

    @Test
    public void resetAfterTheLastPageAsksForTheFirstPage() throws Exception {
        UserGroupsRequest request = new UserGroupsRequest();
        request.resetPage();
        // The first page holds seven groups and an offset of "7". After nextPage the request asks
        // from start 7 with limit 8, so the second page's size differs from the first page's.
        request.handleData(new JSONObject("{\"totalPage\":2,\"offset\":\"7\",\"last\":0,"
                + "\"list\":[{\"tagid\":1},{\"tagid\":2},{\"tagid\":3},{\"tagid\":4},{\"tagid\":5},{\"tagid\":6},{\"tagid\":7}]}"));
        request.nextPage();
        Map<String, Object> params = new HashMap<>();
        request.fillParams(params);
        assertEquals(7, params.get("start"));
        assertEquals(8, params.get("limit"));
        // The last page answers with offset -1 and last 1.
        request.handleData(new JSONObject("{\"totalPage\":2,\"offset\":\"-1\",\"last\":1,\"list\":[{\"tagid\":8}]}"));

        request.resetPage();
        params.clear();
        request.fillParams(params);
        // After the reset, start returns to 0, limit to 7, offset to "0" and page to 1; offset is
        // compared through String.valueOf because the test does not fix the type it is stored as.
        assertEquals(0, params.get("start"));
        assertEquals(7, params.get("limit"));
        assertEquals("0", String.valueOf(params.get("offset")));
        assertEquals(1, params.get("page"));
    }
}

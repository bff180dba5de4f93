/*
 * Checks PagedRequest's paging rules through UserThreadsRequest, a concrete subclass. handleData
 * feeds in a server page, nextPage and setPage move the page, fillParams (read through the params
 * helper) shows what the next call would send, and isLastPage reports the end. An offset of "0"
 * leaves paging to totalPage, a positive offset is sent back unchanged, and "-1" ends the list.
 */
package com.m4399.forums.base.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.base.home.UserThreadsRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The paging of list requests: page numbers until the server gives an offset, then offsets; a reset starts from the top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class PagedRequestTest {

    /**
     * Builds a fresh map on every call, so each assertion sees only what fillParams writes at that
     * moment.
     */
    private static Map<String, Object> params(PagedRequest request) {
        Map<String, Object> params = new HashMap<>();
        request.fillParams(params);
        return params;
    }

    @Test
    public void pagesByNumberUntilTheServerGivesAnOffsetThenByOffset() throws Exception {
        PagedRequest request = new UserThreadsRequest();
        // With offset "0" the end is judged by comparing the page number with totalPage: page 1 of
        // 2 is not last, page 2 of 2 is.
        request.handleData(new JSONObject("{\"totalPage\":2,\"offset\":\"0\"}"));
        assertFalse("page 1 of 2", request.isLastPage());
        request.nextPage();
        request.handleData(new JSONObject("{\"totalPage\":2,\"offset\":\"0\"}"));
        assertTrue("page 2 of 2", request.isLastPage());

        request.resetPage();
        // After a reset the server gives offset "20", so the next page sends page 2 together with
        // that offset.
        request.handleData(new JSONObject("{\"totalPage\":3,\"offset\":\"20\"}"));
        request.nextPage();
        assertEquals(2, params(request).get("page"));
        assertEquals("20", params(request).get("offset"));
        request.handleData(new JSONObject("{\"totalPage\":3,\"offset\":\"-1\"}"));
        assertTrue("the server's offset -1 ends the list, whatever the page count", request.isLastPage());
    }

    @Test
    public void aResetAfterTheLastOffsetAsksFromTheTop() throws Exception {
        PagedRequest request = new UserThreadsRequest();
        // A one-page answer with offset -1 is echoed in the params until resetPage clears it back
        // to "0". setPage(3) then changes only the page number, and the request no longer counts
        // as on its last page.
        request.handleData(new JSONObject("{\"totalPage\":1,\"offset\":\"-1\"}"));
        assertEquals("-1", params(request).get("offset"));
        request.resetPage();
        request.setPage(3);
        assertEquals(3, params(request).get("page"));
        assertEquals("0", params(request).get("offset"));
        assertFalse(request.isLastPage());
    }
}

/*
 * Checks how FeedListRequest merges the recommend.feedList of a response into its item list. PAGE
 * is a response template whose recommended list is filled in with String.format, and ids reads
 * back the order of the items. Each recommended feed is inserted at its order position among the
 * three regular feeds, and one whose order lies past the end goes last.
 */
package com.m4399.forums.base.request.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.models.feed.FeedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where the feed tab puts the recommended feeds that come with its first page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class FeedListRequestTest {

    /**
     * Holds three regular feeds with ids 1 to 3; %s takes a JSON array of recommended feeds.
     */
    private static final String PAGE = "{data:[{feed_id:1},{feed_id:2},{feed_id:3}],recommend:{feedList:%s}}";

    private static List<Integer> ids(FeedListRequest request) {
        List<Integer> ids = new ArrayList<>();
        for (Object feed : request.getItems()) {
            ids.add(((FeedModel) feed).getId());
        }
        return ids;
    }

    @Test
    public void recommendedFeedsStandAtTheirOrderAndOnlyALoneOneOnTheFirstPageOffersMore() throws JSONException {
        FeedListRequest one = new FeedListRequest();
        // Order 1 puts feed 9 at index 1, giving 1, 9, 2, 3. Because it is the only recommended
        // feed on the first page, it also gets the show-more flag.
        one.handleData(new JSONObject(String.format(PAGE, "[{feed_id:9,recmmend_feed:1,order:1}]")));
        assertEquals(java.util.Arrays.asList(1, 9, 2, 3), ids(one));
        FeedModel recommended = (FeedModel) one.getItems().get(1);
        assertTrue(recommended.isRecommend() && recommended.isShowMoreRecommend());

        FeedListRequest two = new FeedListRequest();
        // With two recommended feeds, order 1 lands at index 1 and order 9 lies past the end, so
        // feed 9 goes last; neither one offers more.
        two.handleData(new JSONObject(String.format(PAGE, "[{feed_id:8,order:1},{feed_id:9,order:9}]")));
        assertEquals(java.util.Arrays.asList(1, 8, 2, 3, 9), ids(two));
        assertFalse(((FeedModel) two.getItems().get(1)).isShowMoreRecommend());

        FeedListRequest later = new FeedListRequest();
        // After nextPage the response counts as a later page, so even a lone recommended feed
        // offers no more.
        later.nextPage();
        later.handleData(new JSONObject(String.format(PAGE, "[{feed_id:9,order:1}]")));
        assertFalse(((FeedModel) later.getItems().get(1)).isShowMoreRecommend());
    }
}

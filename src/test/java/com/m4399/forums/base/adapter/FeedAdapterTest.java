/*
 * Checks which row layout FeedAdapter picks for a feed parsed from server JSON. layoutOf parses
 * the JSON with Fson, asks the adapter for the view type and looks that type up in the adapter's
 * itemLayouts table. Each assertion therefore pins one feed type, and for forwards also the
 * original's type, to one layout.
 */
package com.m4399.forums.base.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.R;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.models.feed.FeedModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which layout the feed lists give each feed, as the server sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class FeedAdapterTest {

    /**
     * The adapter gets a real Robolectric activity as its context and an empty list;
     * getFeedViewType is called directly, so the list's contents don't matter.
     */
    private final FeedAdapter adapter = new FeedAdapter(Robolectric.buildActivity(Activity.class).setup().get(),
            new ArrayList<FeedModel>(), null);

    private int layoutOf(String json) {
        return FeedAdapter.itemLayouts[adapter.getFeedViewType(Fson.convert2Model(json, FeedModel.class))];
    }

    @Test
    public void forwardsShowTheirOriginalsKindAndSharesTheirOwn() {
        // Type 6 is a forward, and its layout follows orl_feed's type; a forwarded type-4 feed
        // gets the same share layout as an unforwarded one.
        assertEquals(R.layout.m4399_activity_feed_adapter_item_forward_normal, layoutOf("{type:6,orl_feed:{type:1}}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_forward_topic, layoutOf("{type:6,orl_feed:{type:3}}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_share, layoutOf("{type:6,orl_feed:{type:4}}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_forward_video, layoutOf("{type:6,orl_feed:{type:7}}"));
        // An original of type 0 takes the deleted layout, unless its feedInfo carries type 2,
        // which gives the deleted-topic layout instead.
        assertEquals(R.layout.m4399_activity_feed_adapter_item_forward_deleted, layoutOf("{type:6,orl_feed:{type:0}}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_forward_topic_deleted,
                layoutOf("{type:6,orl_feed:{type:0,feedInfo:{type:2}}}"));
        // a forward without its original is shown, and from then on kept, as a plain feed
        FeedModel orphan = Fson.convert2Model("{type:6}", FeedModel.class);
        // Calls the adapter on the model itself rather than through layoutOf, so the same instance
        // can be inspected after the call.
        assertEquals(R.layout.m4399_activity_feed_adapter_item_normal, FeedAdapter.itemLayouts[adapter.getFeedViewType(orphan)]);
        assertEquals(1, orphan.getType());

        // Feeds that are not forwards map their own type straight to a layout.
        assertEquals(R.layout.m4399_activity_feed_adapter_item_normal, layoutOf("{type:1}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_topic, layoutOf("{type:3}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_share, layoutOf("{type:4}"));
        assertEquals(R.layout.m4399_activity_feed_adapter_item_video, layoutOf("{type:7}"));
    }
}

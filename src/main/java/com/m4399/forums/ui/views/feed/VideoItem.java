/*
 * Renders a video entry using NormalItem's text binding plus a video player, with the image grid
 * turned off. bindContent runs the inherited text and image steps, where the image step does
 * nothing here, then passes the video URL, title and backup URL to the player's a(...) method. S()
 * is called on the player each time the item is moved to the scrap heap.
 */
package com.m4399.forums.ui.views.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jc.adapter.JCVideoPlayerAdapter;
import com.m4399.forums.R;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.glide.GlideUtil;

/**
 * 视频的类型的动态
 */

public class VideoItem extends NormalItem {

    private JCVideoPlayerAdapter videoPlayer;

    public VideoItem(Context context) {
        super(context);
    }

    public VideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.m4399_view_feed_item_video;
    }


    @Override
    protected void findViews() {
        super.findViews();

        // super.findViews() also looks up NormalItem's ids in this video layout.
        videoPlayer = (JCVideoPlayerAdapter) findViewById(R.id.m4399_activity_feed_adapter_item_video);
    }

    @Override
    protected void bindSummaryImages(FeedAdapter adapter, FeedModel model) {
        // 不显示多图
    }

    @Override
    protected void bindContent(FeedAdapter adapter, FeedModel model) {
        super.bindContent(adapter, model);

        // When a(...) returns true, the first summary image, if there is one, is loaded into Q
        // with transparent placeholders.
        boolean needSetThumb = videoPlayer.a(model.getVideoUrl(), 1, model.getVideoTitle(), model.getBakVideoUrl());
        if (needSetThumb) {
            String[] images = model.getSummaryImages();
            if (images != null && images.length > 0) {
                GlideUtil.getInstance().loadImage(videoPlayer.Q, images[0], !adapter.isListWrapperReady(), R.color.m4399_transparent, R.color.m4399_transparent);
            }
        }
        videoPlayer.setTag(model);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // The base handling runs before S() is called on the player.
        super.onMovedToScrapHeap(view);
        videoPlayer.S();
    }
}

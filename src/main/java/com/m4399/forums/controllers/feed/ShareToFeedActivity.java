/*
 * Lets the user add a comment of up to 200 characters, counted after trimming, to a shared item
 * and post it as a feed share. The intent must carry a ShareInfo, and its type picks the request.
 * Any type other than -1 sends the share info itself, while -1 shares a topic by its tid. The rich
 * bar offers only emoticons, with album, camera and its own send button disabled, so sending goes
 * through the menu's send item. A successful request broadcasts share_success and closes the page.
 */
package com.m4399.forums.controllers.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.base.controller.CheckUnsaveContentActivity;
import com.m4399.forums.base.request.feed.ShareInfoPresenter;
import com.m4399.forums.base.request.feed.SharePresenter;
import com.m4399.forums.base.request.feed.TopicSharePresenter;
import com.m4399.forums.models.anniversary.ShareInfo;
import com.m4399.forums.models.topic.TopicDetailDataModel;
import com.m4399.forums.ui.views.CustEditText;
import com.m4399.forums.ui.views.RichBarView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forumslib.http.ApiRequest;

/**
 * 分享到说界面
 */
public class ShareToFeedActivity extends CheckUnsaveContentActivity {
    protected CustEditText contentEdit;
    protected RichBarView richBar;
    /**
     * Chosen once in handleIntent and reused by submit, which only sets its content before loading
     * it.
     */
    private SharePresenter sharePresenter;
    private ShareInfo shareInfo;
    private TopicDetailDataModel topicInfo;
    private ImageView picView;
    private TextView descView;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feed_share_topic;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // shareInfo is dereferenced at once, so a missing extra fails here; for type -1, topicInfo
        // must also be present to supply the tid.
        shareInfo = intent.getParcelableExtra("intent.extra.share_info");
        topicInfo = shareInfo.getTopicInfo();
        if (shareInfo.getType() != -1) {
            sharePresenter = new ShareInfoPresenter(this, shareInfo);
        } else {
            sharePresenter = new TopicSharePresenter(this, topicInfo.getTid());
        }
    }

    @Override
    protected void initViews(Bundle state) {
        contentEdit = (CustEditText) findViewById(R.id.m4399_activity_feed_share_topic_content_edt);
        // Adds the no-suggestions flag to the layout's input type instead of replacing the
        // existing flags.
        contentEdit.setInputType(contentEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        richBar = (RichBarView) findViewById(R.id.m4399_activity_feed_share_topic_rbv);
        richBar.setContentEdt(contentEdit);
        richBar.setFrameId(R.id.m4399_activity_feed_share_topic_content);
        richBar.addEmotions(EmojiGroupType.YANWENZI, EmojiGroupType.EMOJI);
        richBar.setAblumEnable(false);
        richBar.setCameraEnable(false);
        richBar.setSendEnable(false);
        richBar.setMaxPic(3);

        picView = (ImageView) findViewById(R.id.m4399_activity_feed_share_topic_imv);
        descView = (TextView) findViewById(R.id.m4399_activity_feed_share_topic_desc_tv);

        // 加载分享内容
        loadShareContent();
        // 稍后展开输入面板
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the activity handler 50 ms after initViews returns, so the keyboard
                // opens only after the views above are set up.
                richBar.showKeyboardForEdit();
            }
        }, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_common_edit, menu);
        return true;
    }

    @Override
    public void onLoadSuccess(ApiRequest apiRequest) {
        super.onLoadSuccess(apiRequest);
        BroadcastUtil.sendBroadcast("com.m4399.forums.base.constance.BroadcastAction.share_success");
        closePage(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.m4399_menu_common_edit_send) {
            submit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isTranslucentActivity() {
        // Unlike the post screen, a false result here clears nothing, because this screen keeps no
        // draft.
        return richBar.refreshKeyboardState();
    }

    protected void submit() {
        // Text is trimmed before the 200 limit, so leading and trailing spaces do not count; an
        // empty comment is still sent.
        String content = contentEdit.getText().toString().trim();
        if (content.length() > 200) {
            ForumsToastUtil.showWarning(getString(R.string.m4399_feed_max_post_feed_content_length, 200));
            return;
        }

        sharePresenter.setContent(content);
        // There is no picture upload step; the presenter is loaded directly through dataProvider.
        dataProvider.loadData(sharePresenter);
    }

    /**
     * 加载分享内容信息
     */
    protected void loadShareContent() {
        GlideUtil.getInstance().loadImage(picView, shareInfo.getPics(), true);
        // Uses the same type test as handleIntent; type -1 builds a topic title from the poll flag
        // and from stype masked to the single 0x20000 bit, which gives 0 or 0x20000.
        if (shareInfo.getType() != -1) {
            descView.setText(shareInfo.getTitle());
        } else {
            descView.setText(TopicUtil.getTopicTitle(
                    this, shareInfo.getTitle(), topicInfo.getStype() & 0x20000, topicInfo.isPoll(), descView));
        }
    }
}

/*
 * Lets the user forward a feed with optional extra text and an "also comment" choice. handleIntent
 * reads the FeedModel from the intent, prepares a FeedTranspondRequest for its id and puts a hint
 * entry at the front of the feed's forward users. initViews then wires the edit box, rich bar and
 * preview views and fills them from the feed. The send menu item checks the text length and loads
 * the request through dataProvider. onLoadSuccess broadcasts the new feed and the forward notices,
 * then closes the page.
 */
package com.m4399.forums.controllers.feed;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.base.controller.CheckUnsaveContentActivity;
import com.m4399.forums.base.request.feed.FeedTranspondRequest;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.ui.views.CustEditText;
import com.m4399.forums.ui.views.CustTextView;
import com.m4399.forums.ui.views.RichBarView;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.spannable.TopicUtil;
import com.m4399.forums.utils.text.DisableLinkMovementMethod;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:转发动态页面
 */
public class ForwardFeedActivity extends CheckUnsaveContentActivity implements View.OnClickListener {
    /**
     * Edit box for the forward text; showForwardContent fills it and marks the nick strings in it
     * as uneditable spans.
     */
    protected CustEditText contentEdt;

    /**
     * Built once in handleIntent and reused for every send attempt; its content is set just before
     * each load and its comment flag follows the toggle.
     */
    private FeedTranspondRequest forwardRequest;
    private FeedModel feedModel;
    /**
     * Template text naming the forwarded feed's author. It starts the prefilled text and is also
     * the name of the user entry that handleIntent puts first in the forward users.
     */
    private String forwardHint;
    protected RichBarView richBar;
    private ImageView previewImage;
    private CustTextView previewDesc;
    protected TextView commentToggle;
    /**
     * Starts true; each toggle click flips it and copies the new value into forwardRequest through
     * setCommentEnabled.
     */
    private boolean alsoComment = true;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Precondition: the caller must pass the feed under this key, because every following line
        // dereferences feedModel.
        feedModel = (FeedModel) intent.getParcelableExtra("intent.extra.feed_model");

        forwardRequest = new FeedTranspondRequest();
        forwardRequest.setFeedId(feedModel.getId());
        forwardHint = getString(R.string.m4399_feed_forward_content_template, feedModel.getNick());
        UserInfoModel turn = new UserInfoModel(feedModel.getUid(), forwardHint);
        // Inserting at index 0 changes the feed model's own forward-user list, so the nick loop in
        // showForwardContent handles this hint entry first and matches the hint text as a nick
        // span tied to the author's uid.
        feedModel.getForwardUsers().add(0, turn);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentEdt = (CustEditText) findViewById(R.id.m4399_activity_feed_forward_content_edt);
        int inputType = contentEdt.getInputType();
        // OR-ing in NO_SUGGESTIONS turns off suggestions and keeps every other input-type flag set
        // in the layout.
        inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        contentEdt.setInputType(inputType);

        richBar = (RichBarView) findViewById(R.id.m4399_activity_feed_forward_rbv);
        richBar.setContentEdt(contentEdt);
        richBar.setFrameId(R.id.m4399_activity_feed_forward_content);
        richBar.addEmotions(EmojiGroupType.YANWENZI, EmojiGroupType.EMOJI);
        // Only emoticon groups stay available: album, camera and the rich bar's own send are
        // switched off, and sending goes through the options menu instead.
        richBar.setAblumEnable(false);
        richBar.setCameraEnable(false);
        richBar.setSendEnable(false);
        richBar.setMaxPic(3);

        previewImage = (ImageView) findViewById(R.id.m4399_activity_feed_forward_imv);
        previewDesc = (CustTextView) findViewById(R.id.m4399_activity_feed_forward_desc_tv);

        commentToggle = (TextView) findViewById(R.id.m4399_activity_feed_forward_comment_tv);
        commentToggle.setOnClickListener(this);
        // Must run after contentEdt, previewImage and previewDesc are looked up, because it writes
        // into all three.
        showForwardContent();

        // 延迟显示键盘
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                richBar.showKeyboardForEdit();
            }
        }, 50);

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feed_forward;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m4399_activity_feed_forward_comment_tv:
                alsoComment = !alsoComment;
                // On shows the checked icon with dark text; off shows the unchecked icon with grey
                // text.
                int checkedRes = alsoComment ? R.drawable.m4399_ic_check_checked : R.drawable.m4399_ic_check_uncheck;
                commentToggle.setCompoundDrawablesWithIntrinsicBounds(checkedRes, 0, 0, 0);
                Resources res = getResources();
                int colorRes = alsoComment ? R.color.m4399_hei_333333 : R.color.m4399_hui_999999;
                commentToggle.setTextColor(res.getColor(colorRes));
                forwardRequest.setCommentEnabled(alsoComment);
                // Logs the new state as the string "true" or "false".
                EventUtils.onEvent("forward_feed_also_comment", Boolean.toString(alsoComment));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_common_edit, menu);
        return true;
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);

        // getFeed returns the feed produced by the request. It is stamped as type 6, with the post
        // time in whole seconds (for example 12345678 ms gives 12345), and then broadcast as a
        // newly added feed.
        FeedModel model = forwardRequest.getFeed();
        model.setType(6);
        model.setPostTime(System.currentTimeMillis() / 1000);
        Intent addIntent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_add");
        addIntent.putExtra("intent.extra.feed_model", model);
        BroadcastUtil.sendBroadcast(addIntent);

        Intent forwardIntent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_forward");
        // Announces the id of the feed that was just forwarded.
        forwardIntent.putExtra("intent.extra.feed_model_id", feedModel.getId());
        BroadcastUtil.sendBroadcast(forwardIntent);

        // When the forwarded feed is itself type 6, its original feed's id gets the same forward
        // broadcast.
        if (6 == feedModel.getType()) {
            FeedModel rawFeed = feedModel.getOriginalFeed();
            Intent rawIntent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_forward");
            rawIntent.putExtra("intent.extra.feed_model_id", rawFeed.getId());
            BroadcastUtil.sendBroadcast(rawIntent);
        }

        closePage(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The send item only validates and submits here; the outcome arrives later through
        // onLoadSuccess.
        if (itemId == R.id.m4399_menu_common_edit_send) {
            unregisterLocalReceiver();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isTranslucentActivity() {
        // The answer is whatever the rich bar returns when it refreshes its keyboard state, so it
        // is worked out again on each call.
        return richBar.refreshKeyboardState();
    }

    /**
     * Sends the forward. Text over 200 characters shows a warning and leaves the request unsent;
     * otherwise the text goes into the request and is loaded. The prefilled hint and chain sit in
     * the edit box, so they count toward the 200.
     */
    protected void unregisterLocalReceiver() {
        String content = this.contentEdt.getText().toString();
        if (content.length() > 200) {
            ForumsToastUtil.showWarning(getString(R.string.m4399_feed_max_post_feed_content_length, 200));
            return;
        }
        forwardRequest.setContent(content);
        dataProvider.loadData(forwardRequest);
    }

    /**
     * 展示转发原动态的内容
     */
    protected void showForwardContent() {
        int type = feedModel.getType();
        String content = null;
        // Only types 6, 4 and 5 prefill the box with the feed's content. Any other type leaves
        // content null, so the block below is skipped and the box stays empty.
        if (CollectionsUtil.valueInCollection(type, 6, 4, 5)) {
            content = feedModel.getContent();
        }
        if (StringUtils.isNotBlank(content)) {
            // Example: hint "H" plus content "abc" gives "Habc". Each forward user's nick,
            // starting with the prepended hint entry, is then matched into a nick span that
            // carries that user's uid.
            final SpannableStringBuilder builder = new SpannableStringBuilder(forwardHint + content);
            List<UserInfoModel> forwardUsers = feedModel.getForwardUsers();
            ArrayList<String> nickList = new ArrayList<>();
            if (forwardUsers != null) {
                for (UserInfoModel userInfo : forwardUsers) {
                    String nick = userInfo.getNickName();
                    SpannableStringUtil.matchNick(builder, nick, userInfo.getUid());
                    nickList.add(nick);
                }
            }
            contentEdt.setUneditableSpans(builder, nickList);
            // matchEmoji reports whether it found emoji; if it did, the same builder is set into
            // the box a second time 500 ms later.
            final boolean isMatch = SpannableStringUtil.matchEmoji(this.contentEdt, builder);
            this.contentEdt.setText(builder);
            if (isMatch) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentEdt.setText(builder);
                    }
                }, 500);
            }
            // Moves the cursor to the start, so typing goes in front of the prefilled forward
            // chain.
            contentEdt.setSelection(0);
        }
        // A type 6 feed previews its original feed; every other type previews itself.
        FeedModel previewFeed = 6 == type ? feedModel.getOriginalFeed() : feedModel;
        showPreview(previewFeed);
    }

    private void showPreview(FeedModel previewModel) {
        // Thumbnail order: the activity picture first, then the first summary image; if neither is
        // present the image view is hidden.
        String thumbnailUrl = previewModel.getActivityPic();
        if (StringUtils.isBlank(thumbnailUrl)) {
            String[] imgs = previewModel.getSummaryImages();
            if (imgs != null && imgs.length > 0) {
                thumbnailUrl = imgs[0];
            }
        }
        if (StringUtils.isBlank(thumbnailUrl)) {
            previewImage.setVisibility(View.GONE);
        } else {
            previewImage.setVisibility(View.VISIBLE);
            GlideUtil.getInstance().loadImage(previewImage, thumbnailUrl, true);
        }

        // The preview text depends on the type. 7 uses the content; 0 uses the content in grey and
        // centered; 4 and 5 use the activity title; 2 and 3 use a topic title built from subject,
        // stype and the vote flag; 1 uses the author nick plus content. Any other type leaves the
        // text unchanged.
        int previewType = previewModel.getType();
        switch (previewType) {
            case 7:
                previewDesc.setText(previewModel.getContent());
                break;
            case 4:
            case 5:
                previewDesc.setText(previewModel.getActivityTitle());
                break;
            case 2:
            case 3:
                SpannableStringBuilder topicTitle = TopicUtil.getTopicTitle(this,
                        previewModel.getSubject(),
                        previewModel.getStype(),
                        previewModel.isVotable());
                previewDesc.setText(topicTitle);
                break;
            case 1:
                // Example: nick "xy" gives the prefix "xy: ". Blank content then becomes that
                // prefix plus the empty-content string, and only the prefix is matched as a nick.
                String nickPrefix = previewModel.getNick() + ": ";
                String previewContent = previewModel.getContent();
                if (StringUtils.isBlank(previewContent)) {
                    previewContent = nickPrefix + getString(R.string.m4399_feed_forward_content_empty);
                    SpannableStringBuilder builder = new SpannableStringBuilder(previewContent);
                    SpannableStringUtil.matchNick(builder, nickPrefix, previewModel.getUid());
                    previewDesc.setText(builder);
                } else {
                    previewContent = nickPrefix + previewContent;
                    SpannableStringBuilder builder = new SpannableStringBuilder(previewContent);
                    // Non-blank content also gets link, nick and emoji spans. The view is then
                    // made visible and set not focusable, clickable or long-clickable.
                    SpannableStringUtil.matchALink(builder, null);
                    SpannableStringUtil.matchNick(builder, nickPrefix, previewModel.getUid());
                    SpannableStringUtil.matchEmoji(previewDesc, builder);
                    previewDesc.setText(builder);
                    previewDesc.setVisibility(View.VISIBLE);
                    previewDesc.setMovementMethod(DisableLinkMovementMethod.getInstance());
                    previewDesc.setFocusable(false);
                    previewDesc.setClickable(false);
                    previewDesc.setLongClickable(false);
                }
                break;
            case 0:
                previewDesc.setText(previewModel.getContent());
                previewDesc.setTextColor(getResources().getColor(R.color.m4399_hui_666666));
                previewDesc.setGravity(Gravity.CENTER);
                break;
            default:
                break;
        }
    }
}

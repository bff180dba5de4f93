/*
 * Lets the user write a short feed post of up to 200 characters with emoticons and up to three
 * pictures, optionally prefilled from a theme title passed in the intent. handleIntent must run
 * before initViews, because initViews uses the theme values and the draft manager that
 * handleIntent creates. A draft keyed by the theme id, or "0" when there is none, is loaded on
 * start. It is saved or discarded when the user leaves with unsaved content, and cleared after a
 * successful post. Sending hands the pictures, the data provider and the feed presenter to the
 * image upload utility. On success the new feed is broadcast and the page closes.
 */
package com.m4399.forums.controllers.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.base.controller.CheckUnsaveContentActivity;
import com.m4399.forums.base.request.feed.FeedPostPresenter;
import com.m4399.forums.draft.DraftManager;
import com.m4399.forums.draft.DraftType;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.models.draft.DraftModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.BaseSoftInputLayout;
import com.m4399.forums.ui.views.CustEditText;
import com.m4399.forums.ui.views.RichBarView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.api.ForumsUploadImageOperationUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 发布说说的界面，未发布的内容可保存为草稿
 */
public class PostFeedActivity extends CheckUnsaveContentActivity
        implements BaseSoftInputLayout.SoftInputCallback, TextWatcher, DraftManager.DraftView {
    /**
     * 最大能输入的字符
     */
    private static final int MAX_FEED_LEN = 200;

    protected CustEditText contentEdit;
    protected TextView currentLenView;
    protected RichBarView richBar;

    /**
     * Both values are read from the intent; themeId falls back to "0" in initViews and is the key
     * for loading and saving the draft.
     */
    private String themeTitle;
    private String themeId;

    /**
     * Receives the text to post in submit and supplies the created FeedModel in onLoadSuccess.
     */
    private FeedPostPresenter presenter;
    private DraftManager draftPresenter;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feed_post;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        presenter = new FeedPostPresenter();
        themeTitle = intent.getStringExtra("intent.extra.feed_theme_title");
        themeId = intent.getStringExtra("intent.extra.feed_theme_id");
        draftPresenter = new DraftManager();
        draftPresenter.setListener(this);
    }

    @Override
    protected void initViews(Bundle state) {
        currentLenView = (TextView) findViewById(R.id.m4399_activity_post_feed_current_len_tv);
        contentEdit = (CustEditText) findViewById(R.id.m4399_activity_post_feed_content_edt);
        // A non-blank theme title prefills the editor with the cursor at its end and the counter
        // set to its length, so a 6-character title shows 6; otherwise the counter starts at 0.
        if (StringUtils.isNotBlank(themeTitle)) {
            contentEdit.setText(themeTitle);
            contentEdit.setSelection(themeTitle.length());
            currentLenView.setText(Integer.toString(themeTitle.length()));
        } else {
            currentLenView.setText("0");
        }
        themeId = StringUtils.isNotBlank(themeId) ? themeId : "0";
        // The listener is added after prefilling, so the setText above never reaches
        // afterTextChanged; that is why the counter is set by hand.
        contentEdit.addTextChangedListener(this);

        richBar = (RichBarView) findViewById(R.id.m4399_activity_post_feed_rbv);
        richBar.setContentEdt(contentEdit);
        richBar.setFrameId(R.id.m4399_activity_post_feed_content);
        richBar.setOnMenuItemClickListener(this);
        richBar.addEmotions(EmojiGroupType.YANWENZI, EmojiGroupType.EMOJI);
        richBar.setMaxPic(3);
        // The draft is requested only after the editor and the rich bar exist, since onDraftLoaded
        // writes into both.
        DraftModel draftModel = new DraftModel(themeId, DraftType.POST_FEED);
        draftPresenter.loadDraft(draftModel);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The rich bar keeps its own state in the same Bundle, written by onSaveInstanceState
        // below.
        richBar.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        richBar.saveState(outState);
    }

    @Override
    public boolean isTranslucentActivity() {
        // A false result from refreshKeyboardState also clears the stored draft, so every caller,
        // submit included, discards the draft whenever it sees false.
        boolean translucent = richBar.refreshKeyboardState();
        if (!translucent) {
            draftPresenter.clearDraft();
        }
        return translucent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_common_edit, menu);
        return true;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed to the rich bar; cancelled or failed results are
        // dropped here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        richBar.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks run in order: empty state, then length, then upload; a failed check shows a warning
     * and sends nothing.
     */
    protected void submit() {
        EventUtils.onEvent("post_feed_click_post");
        // 没一点点内容的提醒用户
        if (!isTranslucentActivity()) {
            ForumsToastUtil.showWarning(R.string.m4399_common_input_content);
            return;
        }

        String content = contentEdit.getText().toString();
        // Length is measured on the untrimmed text, so 199 characters plus two spaces (201) is
        // rejected.
        if (content.length() > MAX_FEED_LEN) {
            ForumsToastUtil.showWarning(getString(R.string.m4399_feed_max_post_feed_content_length, MAX_FEED_LEN));
            return;
        }

        presenter.setContent(content);
        // The loading dialog is shown before the upload utility receives the pictures,
        // dataProvider and presenter.
        loadingDialog.setMessageResource(presenter.buildUrl());
        loadingDialog.show();
        ForumsUploadImageOperationUtil.uploadData(this, richBar.getPicture(), dataProvider, presenter);
    }

    /**
     * Left empty without calling super, so the base class's start handling does not run for this
     * screen.
     */
    @Override
    public void onLoadStart(ApiRequest apiRequest) {
    }

    @Override
    public void onLoadSuccess(ApiRequest apiRequest) {
        super.onLoadSuccess(apiRequest);
        FeedModel feed = presenter.getResult();
        // The returned feed is stamped as type 1 with the current time in seconds (milliseconds
        // divided by 1000) before it is broadcast as feed_add.
        feed.setType(1);
        feed.setPostTime(System.currentTimeMillis() / 1000);
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.feed_add");
        intent.putExtra("intent.extra.feed_model", feed);
        BroadcastUtil.sendBroadcast(intent);
        // Text and pictures are emptied before closePage, and the draft is cleared afterwards, so
        // no draft survives a successful post.
        contentEdit.getText().clear();
        richBar.getPicturePanelView().clearPictures();
        super.closePage(true);
        draftPresenter.clearDraft();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the raw character count of the editor, spaces included, which matches the
        // untrimmed length that submit checks.
        currentLenView.setText(Integer.toString(s.length()));
    }

    /**
     * These panel callbacks only log the event label written in each; onPanelRefresh instead sends
     * the post.
     */
    @Override
    public void onPanelFocus() {
        EventUtils.onEvent("post_feed_click_set", "at");
    }

    @Override
    public void onPanelHide() {
        EventUtils.onEvent("post_feed_click_set", "face");
    }

    @Override
    public void onPanelShow() {
        EventUtils.onEvent("post_feed_click_set", "camera");
    }

    @Override
    public void onPanelReset() {
        EventUtils.onEvent("post_feed_click_set", "album");
    }

    @Override
    public void onPanelRefresh() {
        submit();
    }

    /**
     * Draft text and pictures are written into the editor and the picture panel when the draft
     * manager delivers them.
     */
    @Override
    public void onDraftLoaded(DraftModel draftModel) {
        DraftManager.restoreText(draftModel, contentEdit);
        DraftManager.restorePictures(draftModel, richBar.getPicturePanelView());
    }

    @Override
    protected void showQuitDialog() {
        // Saving stores text and pictures under the same themeId and DraftType.POST_FEED key that
        // loadDraft uses; cancelling clears the draft; both choices close the page.
        DialogUtils.showMessageDialog(this, "你所编辑的内容未保存，是否保存?", "保存", getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveDraft();
                        closePage(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        draftPresenter.clearDraft();
                        closePage(true);
                    }
                }).show();
    }

    /**
     * Builds a fresh DraftModel on each call, so the saved draft holds only the current text and
     * picture list.
     */
    private void saveDraft() {
        String content = contentEdit.getText().toString();
        List<PictureInfo> pictures = richBar.getPicture();
        DraftModel draft = new DraftModel(themeId, DraftType.POST_FEED);
        draft.setContent(content);
        draft.setPics(pictures);
        draftPresenter.saveDraft(draft);
    }
}

/*
 * Shows one feed post with its like avatars and a paged comment list, and lets the signed-in user
 * comment on the post, reply to comments and delete comments. handleIntent reads the feed from the
 * intent and builds the list, send and delete requests. initViews wires the list footer and the
 * rich editor and asks the draft manager for the saved draft. Each successful first-page load
 * rebuilds the header from the fetched feed. Sends and deletes are not applied to the list
 * directly: on success they broadcast a local event, and FeedDetailReceiver uses those events,
 * along with like, forward, follow and feed-delete events, to update the shared feedModel,
 * commentList and counter views. Unsent text is kept in memory drafts per reply target, and on
 * close the active draft key is saved under the feed's REPLY_FEED record.
 */
package com.m4399.forums.controllers.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.FeedAdapter;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.feed.CommentDeleteRequest;
import com.m4399.forums.base.request.feed.CommentListRequest;
import com.m4399.forums.base.request.feed2.FeedCommentSendRequest;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.draft.DraftManager;
import com.m4399.forums.draft.DraftType;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.draft.DraftModel;
import com.m4399.forums.models.feed.FeedCommentModel;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.ui.views.CustEditText;
import com.m4399.forums.ui.views.RichEditText;
import com.m4399.forums.ui.views.feed.FeedCommentView;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.feed.FeedUtils;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.adapter.ViewHolderAdapter;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click, focus, send, auth and draft listener for its own views, so onClick
 * and onFocusChange pick the action by the clicked view's id.
 */
public class FeedDetailActivity extends ForumsCommonListActivity implements RichEditText.OnSendClickListener,
        View.OnClickListener, UserSession.AuthListener, View.OnFocusChangeListener, DraftManager.DraftView {

    private LinearLayout headerLayout;
    /**
     * Device width minus the comment margin, set in handleIntent and passed to every
     * FeedCommentView.
     */
    private int contentWidth;
    private LinearLayout likeAvatarLayout;
    private View likeArrowView;
    private View likeEmptyView;
    private View likeListContainer;
    private View expandCommentView;
    private TextView commentCountView;
    private TextView likeCountView;
    private TextView repeatCountView;
    /**
     * Starts as the parcelable from the intent and is replaced by the server copy on the first
     * page load; receiver events change it in place.
     */
    private FeedModel feedModel;
    /**
     * Paged comment request; its item list is the same object as commentList, and it also carries
     * the header feed, the comment id from the intent and an optional message to show.
     */
    private CommentListRequest detailApi;
    /**
     * Reused for every send; a toUid/toPid pair marks a reply target, and "0"/0 means a plain
     * comment on the feed.
     */
    private FeedCommentSendRequest commentApi;
    private CommentDeleteRequest deleteCommentApi;
    private boolean fromFeedList;
    /**
     * Read from the intent and consumed once, after the first successful list load.
     */
    private boolean showKeyboardOnLoad;
    private TextView followView;
    private UserSession accountManager;
    /**
     * Stays null if nobody is logged in at start; compared with each comment's uid to flag the
     * user's own comments.
     */
    private String currentUid;
    private int contentPadding;
    private RichEditText commentEditor;
    /**
     * Shared by the single avatars that updateLikeList inserts into the like row.
     */
    private LinearLayout.LayoutParams avatarLayoutParams;
    private int avatarSize;
    /**
     * Same list instance as detailApi.getItems(), so the adapter sees both what the request loads
     * and what the receiver inserts or removes.
     */
    private List<FeedCommentModel> commentList;
    private DraftManager draftManager;
    /**
     * Nick of the comment being replied to; with editor tips present, it makes fillDraftFromEditor
     * store a reply draft instead of a plain one.
     */
    private String replyNick;

    /**
     * avatarSize is still 0 at this point, so the params start at 0x0; initViews sets the real
     * width, height and right margin before any avatar uses them.
     */
    public FeedDetailActivity() {
        avatarLayoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
    }

    @Override
    protected ViewHolderAdapter createAdapter() {
        // Binds each comment to a FeedCommentView; the activity receives both delete and text
        // clicks, which onClick tells apart by view id.
        return new ForumsViewHolderAdapter<FeedCommentModel>(this, commentList, R.layout.m4399_view_feed_comment_view_line) {

            @Override
            protected void convert(ForumsViewHolder holder, FeedCommentModel data) {
                FeedCommentView commentView = (FeedCommentView) holder.getItemView();
                commentView.setContent(data, StringUtils.equals(data.getUid(), currentUid), true, contentWidth);
                commentView.setOnDeleteClick(FeedDetailActivity.this);
                commentView.setOnTextClick(FeedDetailActivity.this);
                // Same horizontal padding as the rest of the content, 9dp on top and none at the
                // bottom.
                commentView.setPadding(contentPadding, DensityUtils.dip2px(FeedDetailActivity.this, 9), contentPadding, 0);
            }
        };
    }

    /**
     * Refills one reused LinearLayout on every call, so the repeated calls from onLoadSuccess
     * rebuild its contents instead of creating a new header.
     */
    @Override
    protected View getHeaderView() {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            headerLayout.removeAllViews();
        }

        // Unless the page was opened from the feed list, the request holds no feed until the first
        // load succeeds, so the header stays empty until then.
        if (detailApi.getFeed() == null) {
            return headerLayout;
        }

        // This adapter only renders the single post and serves as the follow button's click
        // listener, so paging is turned off.
        FeedAdapter feedAdapter = new FeedAdapter(this, null, null) {

            @Override
            public boolean isPagingEnabled() {
                return false;
            }
        };
        // A clone lets the recommend flags be cleared for the header without changing feedModel,
        // which the receiver keeps updating.
        FeedModel feedModel2 = feedModel.clone();
        feedModel2.setIsRecommend(false);
        feedModel2.setShowMoreRecommend(false);
        ForumsViewHolder holder = ForumsViewHolder.obtain(this, null, listView,
                FeedAdapter.itemLayouts[feedAdapter.getFeedViewType(feedModel)], 0);
        feedAdapter.convert(holder, feedModel2);
        UserSession accountManager = feedAdapter.getSession();
        // A logged-out viewer is compared with the author as "0".
        String uid2 = accountManager.isLogin2() ? accountManager.getCurrentUser().getUid() : "0";
        followView = (TextView) holder.getView(R.id.m4399_activity_feed_adapter_item_follow_tv);
        // The author viewing their own post gets no follow button.
        if (StringUtils.equals(uid2, feedModel2.getUid())) {
            followView.setVisibility(View.GONE);
        } else if (feedModel2.getFollowStatus() == 0) {
            // 未关注
            followView.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) followView.getLayoutParams()).topMargin = DensityUtils.dip2px(this, 1.5f);
            followView.setOnClickListener(feedAdapter);
            followView.setTag(feedModel2);
            FeedUtils.updateFollowState(followView, feedModel2.getFollowStatus(), feedModel2, feedAdapter);
        }
        View itemView = holder.getItemView();
        // The header item spans the full width, so its horizontal padding is dropped and the
        // vertical padding is kept.
        itemView.setPadding(0, itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
        holder.setVisible(R.id.m4399_activity_feed_adapter_item_more_fl, true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getView(R.id.m4399_activity_feed_adapter_item_more_fl).getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dip2px(this, 2);
        headerLayout.addView(itemView);

        // Each rebuild inflates fresh like-list and counter views, so every field below is bound
        // again to the new views.
        ViewUtils.getLayoutInflater(this).inflate(R.layout.m4399_view_feed_detail_like_list, headerLayout);
        likeListContainer = headerLayout.findViewById(R.id.m4399_view_feed_detail_like_list_ll);
        likeListContainer.setOnClickListener(this);
        likeAvatarLayout = (LinearLayout) headerLayout.findViewById(R.id.m4399_view_feed_detail_like_list);
        likeEmptyView = headerLayout.findViewById(R.id.m4399_view_feed_detail_like_list_empty_tv);
        commentCountView = (TextView) headerLayout.findViewById(R.id.m4399_activity_feed_adapter_item_comment_count_tv);
        commentCountView.setOnClickListener(this);
        likeCountView = (TextView) headerLayout.findViewById(R.id.m4399_activity_feed_adapter_item_like_count_tv);
        repeatCountView = (TextView) headerLayout.findViewById(R.id.m4399_activity_feed_adapter_item_repeat_count_tv);
        likeArrowView = headerLayout.findViewById(R.id.m4399_view_feed_detail_like_list_right_arrow_iv);
        return headerLayout;
    }

    @Override
    public AbsListView getAbsListView() {
        return (AbsListView) findViewById(R.id.m4399_activity_feed_comment_lv);
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new FeedDetailReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Replying to a comment. The draft id is the comment's nick followed by the feed id,
            // e.g. nick "abc" on feed 12 gives "abc12".
            case R.id.m4399_view_feed_comment_content_tv: {
                // 判断是否登录
                if (!VerifyUtil.verfiyLogin(v.getContext())) {
                    return;
                }
                FeedCommentModel commentModel = (FeedCommentModel) v.getTag();
                String id = commentModel.getNick() + feedModel.getId();
                // findDraft first stores the editor's current text under the current key, so
                // switching targets does not lose it.
                DraftModel draft = findDraft(id);
                // A saved non-empty reply draft brings back its text and its target via
                // applyDraft; otherwise a fresh reply to this comment is set up.
                if (draft != null && !draft.isEmptyDraft()) {
                    applyDraft(draft);
                    KeyboardUtils.showKeyboardDelay(commentEditor.getEditText(), this, 0);
                } else {
                    replyNick = commentModel.getNick();
                    commentEditor.refreshKeyboardState();
                    commentEditor.setTips(R.string.m4399_topic_detail_hint_comment, replyNick);
                    commentApi.setToUid(commentModel.getUid());
                    commentApi.setToPid(commentModel.getId());
                    EditText editText = commentEditor.getEditText();
                    editText.requestFocus();
                    KeyboardUtils.showKeyboardDelay(editText, this, 0);
                }
                // The key is switched only after the lookup, so the next switch or close stores
                // this reply's text under its own id.
                draftManager.setDraftKey(id);
                break;
            }
            case R.id.m4399_view_feed_comment_delete_iv: {
                FeedCommentModel commentModel = (FeedCommentModel) v.getTag();
                deleteCommentApi.setComment(commentModel);
                // The row is not removed here; onLoadSuccess broadcasts the deletion and the
                // receiver removes it.
                dataProvider.loadData(deleteCommentApi);
                break;
            }
            case R.id.m4399_view_feed_comment_expand_comment_tv:
                // Requests the following page; onLoadSuccess then decides whether the footer stays
                // visible.
                detailApi.nextPage();
                dataProvider.loadData(detailApi);
                EventUtils.onEvent("feed_detail_click_more");
                break;
            case R.id.m4399_view_feed_detail_like_list_ll: {
                // 点赞列表
                if (feedModel.getLikeUses().isEmpty()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("intent.extra.feed_model_id", feedModel.getId());
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.feedLikeListPath, args, this, true);
                break;
            }
            case R.id.m4399_activity_feed_adapter_item_comment_count_tv: {
                if (!VerifyUtil.verfiyLogin(v.getContext())) {
                    return;
                }
                commentEditor.showKeyboardForEdit();
                EventUtils.onEvent("feed_detail_click_comment", this);
                break;
            }
            case R.id.m4399_id_avatar_iv: {
                // 打开个人中心
                FeedCommonUserModel userModel = (FeedCommonUserModel) v.getTag(R.id.forum_view_set_tag_key_1);
                RouterUtil.goToPersonHomepage(this, userModel.getUid(), "动态详细-点赞");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.m4399_view_rich_edit_edt:
                // Only gaining focus matters; if the login check fails, focus is dropped so no
                // text can be typed.
                if (!hasFocus) {
                    return;
                }
                if (!VerifyUtil.verfiyLogin(this)) {
                    v.clearFocus();
                } else {
                    // Once logged in, the editor's other panels are hidden while the text field
                    // has focus.
                    commentEditor.hideAllPanels();
                }
                break;
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        super.onLoadFailure(e, request);
        // On response code 402 the server's message is shown and the page closes.
        if (request.getCode() == 402) {
            ForumsToastUtil.showWarning(request.getMessage());
            closePage(true);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // All three requests report here and are told apart by identity.
        if (request == commentApi) {
            // The new comment reaches the list and the counter through the receiver. The target is
            // then reset to "0"/0 so the next send is a plain comment, and the finished draft is
            // dropped.
            BroadcastUtil.sendAddFeedCommentBroadcast(commentApi.getComment());
            commentApi.setToUid("0");
            commentApi.setToPid(0);
            commentEditor.refreshKeyboardState();
            commentEditor.clearFocus();
            draftManager.clearDraft();
        } else if (request == deleteCommentApi) {
            // As with sends, the receiver handles removing the row and lowering the count.
            BroadcastUtil.sendDeleteFeedCommentBroadcast(deleteCommentApi.getComment());
        } else if (request == detailApi) {
            // The first page replaces feedModel with the server copy and rebuilds the header.
            // getHeaderView must run before showLikeUsers because it binds the like views that
            // showLikeUsers fills.
            if (detailApi.isFirstPage()) {
                feedModel = detailApi.getFeed();
                getHeaderView();
                showLikeUsers(feedModel.getLikeUses());
            }
            // The expand footer shows only while more pages remain.
            expandCommentView.setVisibility(detailApi.isLastPage() ? View.GONE : View.VISIBLE);
            adapter.notifyDataSetChanged();
            // The flag is cleared before posting, so later pages and refreshes do not reopen the
            // keyboard; the editor opens 50 ms later.
            if (showKeyboardOnLoad) {
                showKeyboardOnLoad = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentEditor.showKeyboardForEdit();
                    }
                }, 50);
            }
            // A server message is shown once and then cleared so that later loads do not repeat
            // it.
            String commentMessage = detailApi.getCommentMessage();
            if (StringUtils.isNotBlank(commentMessage)) {
                detailApi.setCommentMessage(null);
                ForumsToastUtil.showWarning(commentMessage);
            }
            // The comment id from the intent applies only to the first successful load.
            detailApi.setCommentId(0);
        }
        // The base handling runs after this page's own updates.
        super.onLoadSuccess(request);
    }

    /**
     * Keeps the like list and the avatar row in step with the current user's like or unlike
     * without a reload. Logged-out users are ignored.
     */
    private void updateLikeList(boolean add) {
        if (!accountManager.isLogin2()) {
            return;
        }
        UserDataModel currentUser = accountManager.getCurrentUser();
        List<FeedCommonUserModel> usersModels = feedModel.getLikeUses();
        if (!add) {
            if (CollectionsUtil.isEmpty(usersModels)) {
                return;
            }
            String uid = currentUser.getUid();
            // Removes the first entry with the user's uid and the avatar at the same index, if the
            // row has that many children.
            for (int i = 0; i < usersModels.size(); i++) {
                if (uid.equals(usersModels.get(i).getUid())) {
                    usersModels.remove(i);
                    if (usersModels.isEmpty()) {
                        showLikeUsers(usersModels);
                    } else if (i < likeAvatarLayout.getChildCount()) {
                        likeAvatarLayout.removeViewAt(i);
                    }
                    return;
                }
            }
        } else {
            // A feed with no likers may have a null list, so one is created and stored on the
            // model.
            if (usersModels == null) {
                usersModels = new ArrayList<>(1);
                feedModel.setLikeUses(usersModels);
            }
            FeedCommonUserModel userModel = new FeedCommonUserModel(currentUser.getUid(), currentUser.getAvatar());
            usersModels.add(0, userModel);
            // The first like has to switch the row out of its empty state, so showLikeUsers
            // redraws it; otherwise one avatar is put at the front.
            if (usersModels.size() == 1) {
                showLikeUsers(usersModels);
            } else {
                ImageView imageView = createLikeAvatar(userModel);
                likeAvatarLayout.addView(imageView, 0, avatarLayoutParams);
                GlideUtil.getInstance().loadUserIcon(imageView, userModel.getAvatar());
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentPadding = (int) getResources().getDimension(R.dimen.m4399_common_content_padding);
        super.initViews(savedInstanceState);

        // Footer holding the "more comments" link; it starts hidden and cannot be selected as a
        // list item.
        expandCommentView = getLayoutInflater().inflate(R.layout.m4399_view_feed_detail_expand_comment, listView, false);
        expandCommentView.setVisibility(View.GONE);
        expandCommentView.findViewById(R.id.m4399_view_feed_comment_expand_comment_tv).setOnClickListener(this);
        listView.addFooterView(expandCommentView, null, false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setDividerHeight(0);

        commentEditor = (RichEditText) findViewById(R.id.m4399_common_rich_edt);
        commentEditor.setEnablePicture(false);
        commentEditor.setSendClickListener(this);
        commentEditor.setFrameId(R.id.m4399_activity_feed_content);
        commentEditor.setEmotionSources(new EmojiGroupType[]{EmojiGroupType.YANWENZI, EmojiGroupType.EMOJI});
        commentEditor.getEditText().setOnFocusChangeListener(this);

        // 点赞列表模块的尺寸/与间距单独设定
        avatarSize = DensityUtils.dip2px(this, 30);
        avatarLayoutParams.rightMargin = DensityUtils.dip2px(this, 8);
        avatarLayoutParams.width = avatarLayoutParams.height = avatarSize;
        // The feed's REPLY_FEED record is keyed by the feed id. The listener is registered before
        // loadDraft so that a loaded record can be delivered to onDraftLoaded.
        DraftModel memory = new DraftModel(String.valueOf(feedModel.getId()), DraftType.REPLY_FEED);
        draftManager.setListener(this);
        draftManager.loadDraft(memory);
    }

    /**
     * Saves the editor text as a memory draft under the active key, then saves a REPLY_FEED record
     * whose content is that key. For example, while replying to "abc" on feed 12 the record "12"
     * stores "abc12", which onDraftLoaded reads back next time.
     */
    @Override
    public void closePage(boolean executeBackAnim) {
        DraftModel memory = new DraftModel(draftManager.getDraftKey(), DraftType.MEMORY);
        fillDraftFromEditor(memory);
        draftManager.cacheInMemory(memory);
        DraftModel feed = new DraftModel(String.valueOf(feedModel.getId()), DraftType.REPLY_FEED);
        feed.setContent(draftManager.getDraftKey());
        draftManager.saveDraft(feed);
        super.closePage(executeBackAnim);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feed_detail;
    }

    @Override
    protected int getListViewId() {
        return R.id.m4399_activity_feed_comment_lv;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        feedModel = intent.getParcelableExtra("intent.extra.feed_model");
        // Comments carried in the intent's feed are cleared so that only fetched comments are
        // listed.
        List<FeedCommentModel> commentModels = feedModel.getComment();
        if (commentModels != null) {
            commentModels.clear();
        }
        accountManager = LoginManager.getInstance().getSession();
        if (accountManager.isLogin2()) {
            currentUid = accountManager.getCurrentUser().getUid();
        }
        detailApi = new CommentListRequest(feedModel.getId());
        fromFeedList = intent.getBooleanExtra("intent.extra.feed_from_feed_list", false);
        // When opened from the feed list, the request already holds the feed, so getHeaderView can
        // draw the post before any load.
        if (fromFeedList) {
            detailApi.setFeed(feedModel);
        }
        detailApi.setCommentId(feedModel.getCid());
        commentList = detailApi.getItems();
        dataProvider.setApi(detailApi);
        commentApi = new FeedCommentSendRequest();
        commentApi.setPid(feedModel.getId());
        deleteCommentApi = new CommentDeleteRequest();
        contentWidth = DeviceUtils.getDeviceWidthPixels(this) - (int) getResources().getDimension(R.dimen.m4399_feed_detail_comment_margin);
        showKeyboardOnLoad = intent.getBooleanExtra("intent.extra.feed_detail_show_keyboard", false);
        // initViews uses draftManager and feedModel, so it depends on this method having run
        // first.
        draftManager = new DraftManager();
    }

    /**
     * Builds a draft from the editor. A reply keeps its target and strips the tip text from the
     * content; a plain comment is keyed by the feed id, and the active key is switched to it.
     */
    private void fillDraftFromEditor(DraftModel model) {
        CustEditText editText = commentEditor.getEditText();
        String text = editText.getText().toString();
        String tips = editText.getTips();

        if (replyNick != null && tips != null) {
            text = text.replace(tips, "");
        } else {
            String eid = String.valueOf(feedModel.getId());
            model.setEid(eid);
            draftManager.setDraftKey(eid);
        }

        model.setContent(text);

        String uid = commentApi.getToUid();
        // The target is stored as "uid,pid", e.g. "1001,55", with the nick in extras, and only
        // when the uid is valid; applyDraft splits it back.
        if (!StringUtils.isBlank(replyNick) && tips != null && StringUtils.isValidUid(uid)) {
            model.setIdentification(uid + "," + commentApi.getToPid());
            model.setExtras(replyNick);
        }
    }

    /**
     * Fills the avatar row, or switches to the empty text when there are no likers.
     */
    private void showLikeUsers(List<FeedCommonUserModel> likeUses) {
        if (likeUses != null && !likeUses.isEmpty()) {
            likeListContainer.setClickable(true);
            likeEmptyView.setVisibility(View.GONE);
            likeArrowView.setVisibility(View.VISIBLE);
            likeAvatarLayout.setVisibility(View.VISIBLE);
            likeAvatarLayout.removeAllViews();
            GlideUtil loader = GlideUtil.getInstance();
            // Each avatar takes 38dp (30dp plus an 8dp margin). At 1080px and density 3 the row
            // gets 1080-288=792px and 792/114 gives showCount 6; the loop uses <=, so it shows at
            // most 7 avatars.
            int avatarViewWidth = DeviceUtils.getDeviceWidthPixels(this) - DensityUtils.dip2px(this, 96);
            //  avatar_view_width + layoutParams->leftMargin + layoutParams->rightMargin
            int itemSpace = DensityUtils.dip2px(this, 38);
            int avatarSize = DensityUtils.dip2px(this, 30);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            layoutParams.rightMargin = DensityUtils.dip2px(this, 8);
            int index = 0, showCount = avatarViewWidth / itemSpace;
            for (; index <= showCount && index < likeUses.size(); index++) {
                final FeedCommonUserModel data = likeUses.get(index);
                ImageView imageView = new RoundedImageView(this);
                RoundedImageView roundImageView = (RoundedImageView) imageView;
                // A corner radius equal to the size makes the avatar round.
                roundImageView.setCornerRadius((float) avatarSize);
                imageView.setOnClickListener(this);
                imageView.setId(R.id.m4399_id_avatar_iv);
                imageView.setTag(R.id.forum_view_set_tag_key_1, data);

                likeAvatarLayout.addView(imageView, layoutParams);
                loader.loadUserIcon(imageView, data.getAvatar());
            }
        } else {
            likeListContainer.setClickable(false);
            likeEmptyView.setVisibility(View.VISIBLE);
            likeArrowView.setVisibility(View.GONE);
            likeAvatarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSend(String content, List<PictureInfo> pictures) {
        // Text over 200 characters is refused with a warning and left in the editor.
        if (content.length() > 200) {
            ForumsToastUtil.showWarning(getString(R.string.m4399_feed_max_post_feed_comment_length, 200));
            return;
        }
        // With no reply tips showing, any leftover reply target is cleared so the text goes to the
        // feed itself.
        if (commentEditor.getTips() == null) {
            commentApi.setToUid("0");
            commentApi.setToPid(0);
        }
        commentApi.setContent(content);
        dataProvider.loadData(commentApi);
        // The editor is cleared as soon as the request is queued, before the server answers.
        commentEditor.clearText();
        EventUtils.onEvent("feed_detail_comment");
    }

    @Override
    public void onAuthChanged(boolean authenticated) {
        if (authenticated) {
            currentUid = accountManager.getCurrentUser().getUid();
        }
        onRefreshStarted(null);
    }

    @Override
    public void onDraftLoaded(DraftModel data) {
        // The feed's REPLY_FEED record holds the id of the draft that was active on close.
        String draftId = data.getContent();
        // findDraft first stores whatever the editor holds under the previous key, if there is
        // one.
        applyDraft(findDraft(draftId));
        draftManager.setDraftKey(draftId);
    }

    @Override
    protected String[] getReceiverActions() {
        // These are the actions FeedDetailReceiver handles.
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.feed_delete",
                "com.m4399.forums.base.constance.BroadcastAction.feed_comment_add",
                "com.m4399.forums.base.constance.BroadcastAction.feed_comment_delete",
                "com.m4399.forums.base.constance.BroadcastAction.feed_like_click",
                "com.m4399.forums.base.constance.BroadcastAction.feed_forward",
                "com.m4399.forums.base.constance.BroadcastAction.feed_like_click_cancel",
                "com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update"};
    }

    /**
     * Has a side effect: the current editor text is cached under the current key before the
     * requested id is looked up in memory.
     */
    private DraftModel findDraft(String draftId) {
        if (StringUtils.isNotBlank(draftManager.getDraftKey())) {
            DraftModel memory = new DraftModel(draftManager.getDraftKey(), DraftType.MEMORY);
            fillDraftFromEditor(memory);
            draftManager.cacheInMemory(memory);
        }
        DraftModel query = new DraftModel(draftId, DraftType.MEMORY);
        return draftManager.getFromMemory(query);
    }

    /**
     * A reply draft carries the nick in extras and "uid,pid" in identification, so "1001,55"
     * restores toUid "1001" and toPid 55. A plain draft restores only text and leaves the current
     * target as it is.
     */
    private void applyDraft(DraftModel draft) {
        if (draft == null) {
            return;
        }
        String nick = draft.getExtras();
        if (!StringUtils.isBlank(nick)) {
            replyNick = nick;
            String[] split = draft.getIdentification().split(",");
            commentApi.setToUid(split[0]);
            commentApi.setToPid(Integer.valueOf(split[1]));
            commentEditor.setTips(R.string.m4399_topic_detail_hint_comment, nick);
        }
        DraftManager.restoreText(draft, commentEditor.getEditText());
    }

    /**
     * Same setup as each avatar in showLikeUsers; the caller adds it with avatarLayoutParams and
     * loads the icon.
     */
    private ImageView createLikeAvatar(FeedCommonUserModel user) {
        int avatarSize = DensityUtils.dip2px(this, 30);
        ImageView imageView = new RoundedImageView(this);
        RoundedImageView roundImageView = (RoundedImageView) imageView;
        roundImageView.setCornerRadius((float) avatarSize);
        imageView.setOnClickListener(this);
        imageView.setId(R.id.m4399_id_avatar_iv);
        imageView.setTag(R.id.forum_view_set_tag_key_1, user);
        return imageView;
    }

    private class FeedDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.m4399.forums.base.constance.BroadcastAction.feed_comment_add".equals(action)) {
                FeedCommentModel commentModel = intent.getParcelableExtra("intent.extra.feed_comment_model");
                // A clone goes to the top of the shared list, and the count rises by one.
                commentList.add(0, commentModel.clone());
                adapter.notifyDataSetChanged();
                int commentCount = feedModel.getCommentNum() + 1;
                feedModel.setCommentNum(commentCount);
                commentCountView.setText(Integer.toString(commentCount));
            } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_comment_delete".equals(action)) {
                FeedCommentModel commentModel = intent.getParcelableExtra("intent.extra.feed_comment_model");
                // Only comments on this feed count. The count drops only if remove finds an equal
                // entry, and it never goes below 0.
                if (commentModel.getPid() == feedModel.getId()) {
                    if (commentList.remove(commentModel)) {
                        int commentCount = feedModel.getCommentNum() - 1;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }
                        feedModel.setCommentNum(commentCount);
                        commentCountView.setText(Integer.toString(commentCount));
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_like_click".equals(action)) {
                // A missing extra reads as id 0. Only this feed's likes bump the count, switch the
                // icon and add the user's avatar.
                int id = intent.getIntExtra("intent.extra.feed_model_id", 0);
                if (feedModel.getId() == id) {
                    int likeCount = feedModel.getLike() + 1;
                    feedModel.setLike(likeCount);
                    feedModel.setClicked(true);
                    likeCountView.setText(Integer.toString(likeCount));
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_like_clicked, 0, 0, 0);
                    updateLikeList(true);
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_forward".equals(action)) {
                if (feedModel != null) {
                    int feedId = intent.getIntExtra("intent.extra.feed_model_id", 0);
                    if (feedModel.getId() == feedId) {
                        int forwardCount = feedModel.getForward() + 1;
                        feedModel.setForward(forwardCount);
                        repeatCountView.setText(Integer.toString(forwardCount));
                    }
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_delete".equals(action)) {
                FeedModel model = intent.getParcelableExtra("intent.extra.feed_model");
                // Deleting this feed elsewhere closes the page, which still saves the draft.
                if (model.equals(feedModel)) {
                    closePage(true);
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_like_click_cancel".equals(action)) {
                int id = intent.getIntExtra("intent.extra.feed_model_id", 0);
                if (feedModel.getId() == id) {
                    // New like count after the user's like is undone.
                    id = feedModel.getLike() - 1;
                    feedModel.setLike(id);
                    likeCountView.setText(Integer.toString(id));
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m4399_ic_like, 0, 0, 0);
                    updateLikeList(false);
                }
            } else if ("com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update".equals(action)) {
                String uid = intent.getStringExtra("intent.extra.uid");
                int newFollowStatus = intent.getIntExtra("intent.extra.state", 0);
                if (feedModel.getUid().equals(uid)) {
                    feedModel.setFollowStatus(newFollowStatus);
                    // The button is only restyled here; the listener and tag set in getHeaderView
                    // stay as they are.
                    FeedUtils.updateFollowState(followView, newFollowStatus, null, null);
                }
            }
        }
    }
}

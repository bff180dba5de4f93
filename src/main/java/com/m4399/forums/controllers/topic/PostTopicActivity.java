/*
 * Runs a screen that either posts a new topic to a group or edits an existing topic. The mode is
 * chosen in handleIntent by whether group info arrives in the intent. handleIntent builds the
 * requests and one shared NetworkDataProvider, and initViews binds the views and, when posting,
 * loads any saved draft. onPrepareData then starts either the topic-detail load (edit) or the
 * category load (post). Every result returns to onLoadStart, onLoadSuccess, onLoadFailure and
 * onLoadEnd, which tell requests apart by object identity. publishTopic and saveTopic fill their
 * request from the editors and hand it, together with the picked pictures, to
 * ForumsUploadImageOperationUtil. A shared progress dialog and the kind list tie these steps
 * together.
 */
package com.m4399.forums.controllers.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.controller.CheckUnsaveContentActivity;
import com.m4399.forums.base.request.group.GroupKindsRequest;
import com.m4399.forums.base.request.group.PostThreadRequest;
import com.m4399.forums.base.request2.ThreadEditRequest;
import com.m4399.forums.base.request2.ThreadUpdateRequest;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.dialog.KindListDialogBuilder;
import com.m4399.forums.draft.DraftManager;
import com.m4399.forums.draft.DraftType;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.models.draft.DraftModel;
import com.m4399.forums.models.group.GroupDetailInfo;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.models.topic.TopicDetailDataModel;
import com.m4399.forums.models.topic.TopicGroupInfo;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.ui.views.CustEditText;
import com.m4399.forums.ui.views.MarkableImageView;
import com.m4399.forums.ui.views.PicturePanelView;
import com.m4399.forums.ui.views.common.CommonMarker;
import com.m4399.forums.ui.views.emoji.ForumsEmotionView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.api.ForumsUploadImageOperationUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 发帖页面
 */
public class PostTopicActivity extends CheckUnsaveContentActivity implements View.OnClickListener,
        CommonMarker, View.OnFocusChangeListener, PicturePanelView.OnPictureChangedListener
        , OnProviderLoadListener, UserSession.AuthListener, ContextDialog.ContextItemClickListener
        , View.OnTouchListener, DraftManager.DraftView {

    /**
     * 发贴Request
     */
    private PostThreadRequest postThreadRequest;
    /**
     * Used only in edit mode to save changes, but created in both modes, so onDestroy and
     * onLoadFailure can release its streams and files without a null check.
     */
    private ThreadUpdateRequest threadUpdateRequest;

    /**
     * Web-based HTML editor, shown only in edit mode when useSimpleEditor is false; in every other
     * case contentEdit is shown and used instead.
     */
    private RichEditor richEditor;

    /**
     * Dialog rows built from kindList by fillKindItems; created in handleIntent, so it exists
     * before any load callback.
     */
    private ArrayList<ContextDialog.ContextDialogItem> kindItems;
    private ContextDialog kindDialog;

    /**
     * Only one of these menu items is visible: post in post mode, save in edit mode (see
     * onCreateOptionsMenu).
     */
    private MenuItem postMenuItem;
    private MenuItem saveMenuItem;

    /**
     * 输入框--标题
     */
    private EditText titleEdit;
    /**
     * 输入框--内容
     */
    private CustEditText contentEdit;
    /**
     * 表情面板
     */
    private ForumsEmotionView emotionPanel;
    /**
     * 版区selector
     */
    private TextView subSectionTitle;

    /**
     * Categories of the current group, filled from groupKindsRequest and carried across recreation
     * through the instance-state bundle, so onPrepareData skips reloading once it is non-empty.
     */
    private ArrayList<GroupKindDataModel> kindList = new ArrayList<>();
    /**
     * 版区头像
     */
    private RoundedImageView headerIcon;
    /**
     * 附加工具栏（表情、@、相机、图片等）
     */
    private View addonLayout;

    /**
     * 是否是发新帖（否则为编辑帖子）
     */
    private Boolean isGroupPost = false;
    /**
     * 是否是从版区页面进来的
     */
    private boolean fromGroupDetail = false;

    /**
     * 版区分类Request
     */
    private GroupKindsRequest groupKindsRequest;

    /**
     * Single provider for every request on this screen; this activity is its listener, so each
     * callback compares the request against the stored fields to decide what to do.
     */
    private NetworkDataProvider dataProvider;

    /**
     * Created only in edit mode, from the topic id in the intent; it stays null in post mode.
     */
    private ThreadEditRequest threadEditRequest;
    private TopicDetailDataModel topicDetail;

    /**
     * 编辑的帖子id
     */
    private int topicDetailId;
    /**
     * 帖子所属版区
     */
    private TopicGroupInfo topicGroupInfo;

    /**
     * 版区信息
     */
    private GroupDetailInfo groupDetail;

    /**
     * 图片面板
     */
    private PicturePanelView picturePanel;

    /**
     * Shared by every request; onLoadStart sets a message per request and onLoadEnd dismisses it
     * whatever the outcome.
     */
    private CommonProgressDialog progressDialog;

    private TextView groupTitle;
    private MarkableImageView photoBtn;
    private MarkableImageView faceBtn;
    private MarkableImageView cameraBtn;

    private MarkableImageView atBtn;

    /**
     * Set in handleIntent for two specific device models and for SDK versions below 14, which
     * forces the plain EditText in place of the HTML editor.
     */
    private boolean useSimpleEditor = false;

    /**
     * 草稿箱管理
     */
    private DraftManager draftManager;

    /**
     * 草稿是否已经恢复
     */
    private boolean draftRestored;


    /**
     * 取消表情和图片面板
     */
    private void hidePanels() {
        // Hides both bottom panels together so that at most one of them stays visible after the
        // caller acts.
        emotionPanel.setVisibility(View.GONE);
        picturePanel.setVisibility(View.GONE);
    }

    /**
     * Post-mode send. The title is required, and the body may be empty only if at least one
     * picture is attached. The body is read from contentEdit because post mode always shows that
     * field. The upload helper receives both the picture list and the request and sends them
     * through dataProvider, whose callbacks then drive the dialog and navigation.
     */
    private void publishTopic() {

        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        if (TextUtils.isEmpty(title)) {
            ForumsToastUtil.showWarning(R.string.group_post_topic_null_title);
            return;
        } else if (TextUtils.isEmpty(content) && picturePanel.getPicturePaths().isEmpty()) {
            ForumsToastUtil.showWarning(R.string.m4399_common_input_content);
            return;
        }

        // onLoadStart shows the same dialog if it is not yet showing, so both places check first
        // to avoid showing it twice.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessageResource(R.string.common_sending);
            progressDialog.show();
        }

        EventUtils.onEvent("post_topic_do_post");

        postThreadRequest.setSubject(title);
        postThreadRequest.setMessage2(content);

        ForumsUploadImageOperationUtil.uploadData(this, picturePanel.getPicturePaths()
                , dataProvider, postThreadRequest);

    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // Called only from the post-mode quit dialog, where groupDetail is set. The draft key
        // (group tag id plus POST_TOPIC) matches the one initViews loads, so the draft is found
        // again on the next visit to the same group.
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        List<PictureInfo> picturePaths = picturePanel.getPicturePaths();

        // Mentioned nicknames are stored comma-joined as extras; onDraftLoaded hands them back to
        // DraftManager.highlightMentions.
        String extra = StringUtils.listToString(contentEdit.getNicks(), ',');
        DraftModel draftModel = new DraftModel(String.valueOf(groupDetail.getTagId()), DraftType.POST_TOPIC);
        draftModel.setIdentification(title);
        draftModel.setContent(content);
        draftModel.setPics(picturePaths);
        draftModel.setExtras(extra);
        // Stores "kindName,kindId", for example "Chat,12". onDraftLoaded splits on commas and
        // accepts only exactly two parts, so a kind name that itself contains a comma is not
        // restored.
        CharSequence klist = subSectionTitle.getText().toString() + "," + postThreadRequest.getKindId();
        draftModel.setOpreateType(klist.toString());
        draftManager.saveDraft(draftModel);
    }

    /**
     * Edit-mode save. The body comes from contentEdit or from the HTML editor, depending on
     * useSimpleEditor, and it uses the same title and body-or-picture checks as publishTopic. The
     * upload starts before the dialog is shown here, so onLoadStart may already have shown it with
     * the saving message.
     */
    private void saveTopic() {

        String title = titleEdit.getText().toString();
        String content;

        if (useSimpleEditor) {
            content = contentEdit.getText().toString();
        } else {
            content = richEditor.getHtml();
        }

        if (TextUtils.isEmpty(title)) {
            ForumsToastUtil.showWarning(R.string.group_post_topic_null_title);
            return;
        } else if (TextUtils.isEmpty(content) && picturePanel.getPicturePaths().isEmpty()) {
            ForumsToastUtil.showWarning(R.string.m4399_common_input_content);
            return;
        }
        threadUpdateRequest.setSubject(title);
        threadUpdateRequest.setMessage2(content);

        ForumsUploadImageOperationUtil.uploadData(this, picturePanel.getPicturePaths()
                , dataProvider, threadUpdateRequest);

        if (!progressDialog.isShowing()) {
            progressDialog.setMessageResource(R.string.common_saving);
            progressDialog.show();
        }
    }

    /**
     * 监听@ 功能按钮点击事件
     */
    private void whenClickAt() {

        // Mentions need a logged-in user with grade 3 or higher. The picker receives the nicknames
        // already in the text, and its selection comes back through onActivityResult with request
        // code 106.
        LoginManager loginManager = LoginManager.getInstance();
        UserSession userSession = loginManager.getSession();

        boolean mIsLogined = userSession.isLogin2();
        if (!mIsLogined) {
            MyLog.warn( "未登录用户无法使用@功能");
            return;
        }

        int level = userSession.getCurrentUser().getUserInfo().getGrade();

        //	等级限制3以上的用户才能@
        if (level < 3) {
            ForumsToastUtil.showWarning(R.string.m4399_topic_detail_at_level_limit);
            return;
        }

        RouterUtil.goToFollowListForSelect(this, contentEdit.getNicks());
        EventUtils.onEvent("click_at", this);
    }
    /**
     * 点击 相册
     */
    private void whenClickPhoto() {
        // Toggles the picture panel. If it is hidden and no pictures are picked yet, the album
        // opens directly instead of showing an empty panel. Showing the panel always hides the
        // emotion panel.
        KeyboardUtils.hideKeyboard(this, titleEdit, contentEdit, richEditor);
        if (picturePanel.getVisibility() == View.VISIBLE) {
            picturePanel.setVisibility(View.GONE);
        } else if (picturePanel.getPicturePaths() != null && picturePanel.getPicturePaths().size() == 0) {
            //列表中没有图片时直接打开相册
            picturePanel.openAlbum();
        } else {
            picturePanel.setVisibility(View.VISIBLE);
            emotionPanel.setVisibility(View.GONE);
        }
        EventUtils.onEvent("post_topic_click_pic");
    }


    /**
     * 点击相机
     */
    private void whenClickCamera() {
        // Caps pictures at four before opening the camera; the same count is passed into the
        // warning text.
        if (picturePanel.getPicturePaths().size() >= 4) {
            ForumsToastUtil.showWarning(getString(R.string.group_post_topic_selected_max, 4));
        } else {
            picturePanel.openCamera();
        }
        EventUtils.onEvent("post_topic_click_camera");
    }


    /**
     * 点击表情
     */
    private void whenClickEmotion() {
        // The picture panel is always hidden, so after this at most the emotion panel is visible,
        // toggled from its previous state.
        KeyboardUtils.hideKeyboard(this, titleEdit, contentEdit);
        final int visibility = emotionPanel.getVisibility();
        picturePanel.setVisibility(View.GONE);
        if (visibility == View.VISIBLE) {
            emotionPanel.setVisibility(View.GONE);
        } else {
            emotionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击文字输入框
     */
    private void whenClickText() {
        // Moves focus to the plain body field and closes both panels so the keyboard takes their
        // place.
        contentEdit.requestFocus();
        KeyboardUtils.showKeyboard(contentEdit, PostTopicActivity.this);
        hidePanels();
    }


    /**
     * 点击标题
     */
    private void whenClickTitle() {
        // Clears focus from both body editors, so that onFocusChange sees the title gaining focus
        // and hides the add-on toolbar.
        titleEdit.requestFocus();
        contentEdit.clearFocus();
        richEditor.clearFocusEditor();
        richEditor.clearFocus();
        KeyboardUtils.showKeyboard(titleEdit, PostTopicActivity.this);
        hidePanels();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A result with request code 105 retries the action for the current mode: publish in post
        // mode, save in edit mode.
        if (requestCode == 105) {
            if (isGroupPost) {
                publishTopic();
            } else {
                saveTopic();
            }
        } else {
            // Code 106 carries the picked nicknames. It returns early only when both the field and
            // the data exist; otherwise control falls through to the picture panel.
            if (requestCode == 106) {
                if(contentEdit!=null&&data!=null) {
                    ArrayList<String> pickedList = data.getStringArrayListExtra("intent.extra.selected_follow_nick");
                    contentEdit.updateNicks(pickedList);
                    return;
                }
            }
            // Any other result is passed to the picture panel, and the panel is then shown if it
            // holds pictures, hiding the emotion panel, or hidden if it does not.
            picturePanel.onActivityResult(requestCode, resultCode, data);
            if (picturePanel.hasPictures()) {
                picturePanel.setVisibility(View.VISIBLE);
                emotionPanel.setVisibility(View.GONE);
            } else {
                picturePanel.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_post_topic_camera_btn:
                whenClickCamera();
                break;
            case R.id.m4399_activity_post_topic_face_btn:
                whenClickEmotion();
                break;
            case R.id.m4399_activity_post_topic_photo_btn:
                whenClickPhoto();
                break;
            // Tapping the category label loads the kinds when none are cached; onLoadSuccess then
            // opens the dialog in edit mode or sets the default kind in post mode. With kinds
            // present, the dialog opens at once.
            case R.id.m4399_activity_post_topic_sub_section_title_tv:
                if (kindList == null || kindList.isEmpty()) {
                    if (kindList.isEmpty()) {
                        dataProvider.loadData(groupKindsRequest);
                    } else {
                        showKindDialog();
                    }
                } else {
                    showKindDialog();
                }
                break;
            case R.id.m4399_activity_post_topic_content_edt:
                whenClickText();
                break;
            case R.id.m4399_activity_post_topic_title_edt:
                whenClickTitle();
                break;
            case R.id.m4399_activity_post_topic_at_btn:
                whenClickAt();
                break;
            default:
                break;
        }
    }

    /**
     * groupDetail != null is the same test handleIntent uses for post mode, so exactly one of post
     * or save is offered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_post_topic, menu);
        postMenuItem = menu.findItem(R.id.m4399_menu_do_post_topic);
        saveMenuItem = menu.findItem(R.id.m4399_menu_do_save_topic);
        postMenuItem.setVisible(groupDetail != null);
        saveMenuItem.setVisible(!(groupDetail != null));
        return true;
    }

    /**
     * Releases open streams and temporary upload files of both requests, since either may have
     * been used, before destroying the web editor and calling the superclass.
     */
    @Override
    protected void onDestroy() {
        postThreadRequest.closeStreams();
        threadUpdateRequest.closeStreams();
        postThreadRequest.clearFiles();
        threadUpdateRequest.clearFiles();

        richEditor.destroy();
        super.onDestroy();
    }

    /**
     * Keeps one editor focused at a time. Focus on either body editor shows the add-on toolbar
     * (emoji, @, camera, photo) and clears the others, while focus on the title hides the toolbar.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        MyLog.verbose("View :{} ,oldFocus:{},focused:{}", v, v.isFocused(), hasFocus);
        if (v == richEditor && hasFocus) {
            titleEdit.clearFocus();
            hidePanels();
            addonLayout.setVisibility(View.VISIBLE);
            // Focusing the WebView alone does not put the caret into its editable content;
            // focusEditor does that.
            richEditor.focusEditor();

            KeyboardUtils.showKeyboardIfHide(v, PostTopicActivity.this);
        } else if (v == contentEdit) {
            if (hasFocus) {
                addonLayout.setVisibility(View.VISIBLE);
                titleEdit.clearFocus();

                richEditor.clearFocus();
                richEditor.clearFocusEditor();
            }
        } else if (v == titleEdit) {
            if (hasFocus) {
                addonLayout.setVisibility(View.GONE);
                contentEdit.clearFocus();

                richEditor.clearFocus();
                richEditor.clearFocusEditor();
            }
        }
    }

    /**
     * Applies the picked kind to whichever request the current mode will send, and shows its name
     * on the label.
     */
    @Override
    public void onItemClick(ContextDialog.ContextDialogItem targetEditText, Object object) {
        subSectionTitle.setText(targetEditText.getText());
        if (isGroupPost) {
            postThreadRequest.setKindId(targetEditText.getId());
        } else {
            threadUpdateRequest.setKindId(targetEditText.getId());
        }

    }

    /**
     * Called for every request, so the dialog never outlives a load, whatever its outcome.
     */
    @Override
    public void onLoadEnd(ApiRequest request) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * After a failed send or save, that request's streams and temporary files are released. A
     * response code of 163 closes the screen.
     */
    @Override
    public void onLoadFailure(Throwable throwable, ApiRequest request) {
        super.onLoadFailure(throwable, request);
        if (request == threadUpdateRequest) {
            threadUpdateRequest.closeStreams();
            threadUpdateRequest.clearFiles();
        }
        if (request == postThreadRequest) {
            postThreadRequest.closeStreams();
            postThreadRequest.clearFiles();
        }
        if (request.getCode() == 163) {
            closePage(true);
        }
    }

    /**
     * The category and topic loads always show the dialog with their own message. Send and save
     * show it only if publishTopic or saveTopic has not already done so.
     */
    @Override
    public void onLoadStart(ApiRequest request) {
        if (request == groupKindsRequest) {
            progressDialog.setMessageResource(R.string.group_post_topic_fetching_kind);
            progressDialog.show();
        } else if (request == postThreadRequest) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessageResource(R.string.common_sending);
                progressDialog.show();
            }
        } else if (request == threadUpdateRequest) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessageResource(R.string.common_saving);
                progressDialog.show();
            }
        } else if (request == threadEditRequest) {
            progressDialog.setMessageResource(R.string.common_loading);
            progressDialog.show();
        }
    }

    @Override
    public void onLoading(ApiRequest request, int soFarBytes, int totalBytes) {

    }

    @Override
    public void onLoadSuccess(ApiRequest request) {

        // Replaces the cached kinds and rebuilds the dialog rows. In post mode an empty list means
        // the user cannot post here, so the screen shows a warning and finishes.
        if (request == groupKindsRequest) {
            kindList.clear();
            kindList.addAll(groupKindsRequest.getKindList());
            fillKindItems();
            if (isGroupPost) {
                if (kindList.isEmpty()) {
                    ForumsToastUtil.showWarning(R.string.group_post_topic_no_permission_tips);
                    finish();
                } else {
                    // A kind restored from a draft takes priority. Otherwise, if the group names a
                    // kind, only its label is set, because handleIntent already put that id on the
                    // request. If not, the first kind is used: for kinds [A(5), B(7)] the label
                    // becomes A and the request kind 5.
                    if (!draftRestored) {
                        if (groupDetail.getKindId() != 0) {
                            for (GroupKindDataModel kind : kindList) {
                                if (kind.getKindId() == groupDetail.getKindId()) {
                                    subSectionTitle.setText(kind.getKindName());
                                    break;
                                }
                            }
                        } else {
                            GroupKindDataModel kindDataModel = kindList.get(0);
                            subSectionTitle.setText(kindDataModel.getKindName());
                            postThreadRequest.setKindId(kindDataModel.getKindId());
                        }
                    }
                    groupTitle.setText(groupKindsRequest.getTagName());

                    /**
                     * 更新版区头像
                     */
                    GlideUtil.getInstance().loadImage(headerIcon, groupKindsRequest.getIcon(), true);
                }
            } else {
                // In edit mode this load is started only by tapping the category label, so the
                // dialog opens as soon as the data arrives.
                showKindDialog();
            }
        } else if (request == postThreadRequest) {
            // On success the upload resources are released first. The returned topic gets the
            // typed body as its summary and, when a user is logged in, their nickname, and is then
            // opened in the detail screen.
            postThreadRequest.closeStreams();
            postThreadRequest.clearFiles();
            TopicSimpleDataModel topic;

            topic = postThreadRequest.getThread();
            topic.setSummaryStr(contentEdit.getText().toString());

            UserSession session = LoginManager.getInstance().getSession();
            if (session.isLogin2() && session.getCurrentUser() != null && session.getCurrentUser().getUserInfo() != null) {
                topic.setUserNick(session.getCurrentUser().getUserInfo().getNickName());
            }

            ForumsToastUtil.showSuccess(request.getMessage());
            RouterUtil.goToTopicDetail(this, topic, fromGroupDetail);

            // Other screens are notified, the page closes, and the draft is cleared because it has
            // now been published.
            BroadcastUtil.sendPostTopicBroadcast();
            super.closePage(true);
            draftManager.clearDraft();
        } else if (request == threadUpdateRequest) {
            threadUpdateRequest.closeStreams();
            threadUpdateRequest.clearFiles();
            ForumsToastUtil.showSuccess(request.getMessage());
            // Tells the caller the edit succeeded before the page closes.
            setResult(RESULT_OK);
            closePage(true);
            BroadcastUtil.sendPostTopicBroadcast();
        } else if (request == threadEditRequest) {
            // A category request is built for the topic's own group, so tapping the label can load
            // kinds later. The update request is preset with the thread, group and kind ids, so a
            // save changes only subject and body unless the user picks a new kind.
            topicDetail = threadEditRequest.getThreadDetail();
            groupKindsRequest = new GroupKindsRequest(topicDetail.getTagId());

            threadUpdateRequest.setThreadId(topicDetail.getTid());
            threadUpdateRequest.setTagId(topicDetail.getTagId());
            threadUpdateRequest.setKindId(topicDetail.getKindId());

            titleEdit.setText(topicDetail.getSubject());
            // Places the caret at the end of the loaded title.
            titleEdit.setSelection(topicDetail.getSubject().length());
            titleEdit.requestFocus();

            // The stored message goes into whichever body editor is visible: plain text on simple
            // devices, HTML otherwise.
            if (useSimpleEditor) {
                contentEdit.setText(topicDetail.getPostDataModel().getMessage());
            } else {
                richEditor.setHtml(topicDetail.getPostDataModel().getMessage());
            }
            if (topicGroupInfo != null) {
                groupTitle.setText(topicGroupInfo.getTagName());
                subSectionTitle.setText(topicGroupInfo.getKindName());
            }
        }
    }

    /**
     * Routes the two menu actions to the send or save paths; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.m4399_menu_do_post_topic) {
            publishTopic();
            return true;
        } else if (item.getItemId() == R.id.m4399_menu_do_save_topic) {
            saveTopic();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this, titleEdit, contentEdit, richEditor);
    }

    /**
     * Restores the cached kinds and picked pictures, closes any keyboard that recreation opened,
     * and marks the photo button when pictures exist.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        kindList = (ArrayList<GroupKindDataModel>) savedInstanceState.getSerializable("intent.extra.photo_exists_kind_list");
        picturePanel.restoreState(savedInstanceState);
        KeyboardUtils.hideKeyboard(this, titleEdit);
        KeyboardUtils.hideKeyboard(this, contentEdit);
        KeyboardUtils.hideKeyboard(this, richEditor);
        photoBtn.setShowMark(picturePanel.getPicturePaths().size() == 0 ? false : true);
    }

    /**
     * resumeTimers restarts the web view's timers; the null check covers a resume before initViews
     * has bound the editor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (richEditor != null) {
            richEditor.resumeTimers();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("intent.extra.photo_exists_kind_list", kindList);
        picturePanel.saveState(outState);
    }

    /**
     * Treats a touch on the HTML editor as a tap only if the finger moved less than the system
     * touch slop. For example, down at (100,200) and up at (103,204) is 5 px, a tap whenever the
     * slop is larger. The caret is placed 100 ms after requestFocus through the handler. Returning
     * false lets the web view still handle the touch itself.
     */
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {

        if (paramView == richEditor) {
            switch (paramMotionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = paramMotionEvent.getRawX();
                    touchDownY = paramMotionEvent.getRawY();

                    break;

                case MotionEvent.ACTION_UP:
                    ViewConfiguration configuration = ViewConfiguration.get(this);
                    int scaledTouchSlop = configuration.getScaledTouchSlop();
                    float distance = (float) Math.sqrt(Math.pow(paramMotionEvent.getRawX() - touchDownX, 2) + Math.pow(paramMotionEvent.getRawY() - touchDownY, 2));
                    if (distance < scaledTouchSlop) {
                        MyLog.verbose("mRichEditWebView ACTION_DOWN focused:{}", richEditor.isFocused());
                        if (!richEditor.isFocused()) {
                            richEditor.requestFocus();
                            titleEdit.clearFocus();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    richEditor.focusEditor();
                                }
                            }, 100L);
                        }
                        hidePanels();
                        KeyboardUtils.showKeyboard(richEditor, PostTopicActivity.this);
                    }
                    // Resetting the stored point after every release keeps one gesture from
                    // affecting the next.
                    touchDownX = 0;
                    touchDownY = 0;
                    break;
            }
        }
        return false;
    }

    /**
     * Edit mode loads the topic. Post mode loads kinds unless they came back from saved state.
     * onAuthChanged calls this again after a login.
     */
    @Override
    protected void onPrepareData() {
        if (groupDetail == null) {
            dataProvider.loadData(threadEditRequest);
        } else {
            if (kindList.isEmpty()) {
                dataProvider.loadData(groupKindsRequest);
            }
        }
    }


    /**
     * Hides the keyboard and returns true when anything has been entered: title text, non-blank
     * plain or HTML body, or at least one picture.
     */
    @Override
    public boolean isTranslucentActivity() {
        KeyboardUtils.hideKeyboard(this, titleEdit, contentEdit, richEditor);
        return !TextUtils.isEmpty(titleEdit.getText().toString())
                || StringUtils.isNotBlank(contentEdit.getText())
                || StringUtils.isNotBlank(richEditor.getHtml())
                || !picturePanel.getPicturePaths().isEmpty();
    }

    /**
     * Edit mode uses the superclass dialog. Post mode offers to keep a draft: saving stores it and
     * closes, cancel discards it and closes.
     */
    @Override
    protected void showQuitDialog() {
        if (!isGroupPost) {
            super.showQuitDialog();
        } else {
            DialogUtils.showMessageDialog(this, "你所编辑的内容未保存，是否保存?"
                    , "保存", getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
                    draftManager.clearDraft();
                    closePage(true);
                }
            }).show();
        }
    }

    /**
     * Rebuilds every dialog row from kindList in the same order, using the kind id as the row id
     * that onItemClick later passes to a request.
     */
    public void fillKindItems() {
        kindItems.clear();
        ContextDialog.ContextDialogItem item;
        for (GroupKindDataModel kind : kindList) {
            item = new ContextDialog.ContextDialogItem(kind.getKindId(), kind.getKindName());
            kindItems.add(item);
        }
    }

    /**
     * Does nothing when there are no kinds. The dialog is built once from kindItems and reused on
     * later calls.
     */
    public void showKindDialog() {
        if (!kindItems.isEmpty()) {
            if (this.kindDialog == null) {
                KindListDialogBuilder builder = new KindListDialogBuilder(this);
                builder.setItems(kindItems);
                builder.setItemListener(this);
                kindDialog = builder.build();
            }
            kindDialog.show();
        }
    }

    @Override
    protected void handleIntent(Intent paramIntent) {
        // The two device models and old SDK versions are given the plain EditText instead of the
        // HTML editor.
        if (Build.MODEL.equals("Lenovo A2580") || Build.MODEL.equals("SM-G5309W") || Build.VERSION.SDK_INT < 14) {
            useSimpleEditor = true;
        }

        kindItems = new ArrayList<>();
        groupDetail = paramIntent.getParcelableExtra("intent.extra.group.info");
        topicGroupInfo = paramIntent.getParcelableExtra("intent.extra.topic.group.info");
        fromGroupDetail = paramIntent.getBooleanExtra("intent.extra.is_from_group_detail", false);
        postThreadRequest = new PostThreadRequest();
        threadUpdateRequest = new ThreadUpdateRequest();
        dataProvider = new NetworkDataProvider(this);
        dataProvider.setOnProviderListener(this);
        // Group info in the intent selects post mode, and the new topic's group and default kind
        // come from it. Without it the screen edits the topic whose id is in the extra, which is 0
        // when the extra is missing.
        if (groupDetail != null) {
            isGroupPost = true;
            setTitle(R.string.group_post_topic_label);
            groupKindsRequest = new GroupKindsRequest(groupDetail.getTagId());

            postThreadRequest.setGroupId(groupDetail.getTagId());
            postThreadRequest.setKindId(groupDetail.getKindId());

        } else {
            setTitle(R.string.m4399_topic_detail_label_edit);
            topicDetailId = paramIntent.getIntExtra("intent.extra.topic.detail.data", 0);
            threadEditRequest = new ThreadEditRequest(topicDetailId);
        }
    }

    @Override
    protected void initViews(Bundle paramBundle) {
        subSectionTitle = (TextView) findViewById(R.id.m4399_activity_post_topic_sub_section_title_tv);
        titleEdit = (EditText) findViewById(R.id.m4399_activity_post_topic_title_edt);
        headerIcon = (RoundedImageView) findViewById(R.id.m4399_activity_post_topic_header_icon_imv);
        contentEdit = (CustEditText) findViewById(R.id.m4399_activity_post_topic_content_edt);
        emotionPanel = (ForumsEmotionView) findViewById(R.id.m4399_activity_post_topic_emotion_panel);
        groupTitle = (TextView) findViewById(R.id.m4399_activity_post_topic_group_title);
        findViewById(R.id.m4399_activity_post_topic_sub_section_bottom_line);
        picturePanel = (PicturePanelView) findViewById(R.id.m4399_activity_post_topic_picture_panel);
        picturePanel.setShowMenu(true);
        this.photoBtn = ((MarkableImageView) findViewById(R.id.m4399_activity_post_topic_photo_btn));
        cameraBtn = (MarkableImageView) findViewById(R.id.m4399_activity_post_topic_camera_btn);
        faceBtn = (MarkableImageView) findViewById(R.id.m4399_activity_post_topic_face_btn);
        addonLayout = findViewById(R.id.m4399_activity_post_topic_addon_ll);
        richEditor = (RichEditor) findViewById(R.id.m4399_activity_post_topic_content_wv_edt);
        // The touch listener and the focus listeners below give the WebView editor the same
        // tap-to-focus and toolbar behaviour as the plain fields.
        richEditor.setOnTouchListener(this);

        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        richEditor.setOnFocusChangeListener(this);

        progressDialog = DialogUtils.createProgressDialog(this, R.string.common_sending);
        cameraBtn.setOnClickListener(this);
        faceBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        subSectionTitle.setOnClickListener(this);
        picturePanel.setOnPictureChangedListener(this);
        titleEdit.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        atBtn = (MarkableImageView) findViewById(R.id.m4399_activity_post_topic_at_btn);
        atBtn.setOnClickListener(this);
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;// 吞掉回车事件
                }
                return false;
            }
        });

        // In post mode the header shows the group's name and icon. A cached kind list, if present,
        // preselects its first kind; in edit mode only the icon of the topic's group is shown.
        if (groupDetail != null) {
            /*若是版块页面进入
             */
            if (kindList.size() > 0) {
                GroupKindDataModel kind = kindList.get(0);
                subSectionTitle.setText(kind.getKindName());
                postThreadRequest.setKindId(kind.getKindId());
            }

            groupTitle.setText(groupDetail.getTagName());
            /**
             * 更新版区头像
             */
            GlideUtil.getInstance().loadImage(headerIcon, groupDetail.getIconUrl(), true);

        } else {
            /*若从其它页面进入
             */
            if (topicGroupInfo != null) {
                GlideUtil.getInstance().loadImage(headerIcon, topicGroupInfo.getIconUrl(), true);
            }
        }

        // Mentions are offered only when posting.
        atBtn.setVisibility(isGroupPost ? View.VISIBLE : View.GONE);

        // Emoji go into the HTML editor only in edit mode on devices that support it; in all other
        // cases they go into the plain field.
        if (!isGroupPost && !useSimpleEditor) {
            emotionPanel.attachRichEditor(richEditor);
        } else {
            emotionPanel.attachEditText(contentEdit);
        }
        emotionPanel.useDefaultTypes();
        // OR-ing in NO_SUGGESTIONS keeps each field's existing input type flags and only turns off
        // keyboard suggestions.
        titleEdit.setInputType(titleEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        contentEdit.setInputType(contentEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Post mode and simple devices show the plain field; in the remaining case the layout's
        // default visibility applies.
        if (isGroupPost || useSimpleEditor) {
            contentEdit.setVisibility(View.VISIBLE);
            richEditor.setVisibility(View.GONE);
        }
        /*
         * 设置emotionPanel的高度等于picutrePanel的高度
         */
        picturePanel.measure(0, 0);
        // measure(0,0) measures the picture panel at its natural size, and the emotion panel takes
        // that height, so switching panels keeps the bottom area the same height; the picture
        // panel is then hidden.
        ViewGroup.LayoutParams lp = emotionPanel.getLayoutParams();
        lp.height = picturePanel.getMeasuredHeight();
        picturePanel.hide();

        // Drafts exist only for posting, keyed by group tag id and POST_TOPIC, the same key
        // saveDraft writes, and the result arrives in onDraftLoaded.
        if (isGroupPost) {
            draftManager = new DraftManager();
            draftManager.setListener(this);
            DraftModel draftModel = new DraftModel(String.valueOf(groupDetail.getTagId()), DraftType.POST_TOPIC);
            draftManager.loadDraft(draftModel);

        }
    }

    @Override
    public void closePage(boolean finish) {
        // When posting, a blank title and blank plain body discard the draft on every close, even
        // if pictures were attached.
        if (isGroupPost) {
            String title = titleEdit.getText().toString();
            String content = contentEdit.getText().toString();
            if (StringUtils.isBlank(title) && StringUtils.isBlank(content)) {
                draftManager.clearDraft();
            }
        }
        super.closePage(finish);
    }

    @Override
    public void onPicturesChanged(List<PictureInfo> paramList, PictureInfo paramPictureInfo) {
        // Any change to the picture list shows the panel, hides emoji, and marks the photo button
        // while pictures remain.
        picturePanel.setVisibility(View.VISIBLE);
        emotionPanel.setVisibility(View.GONE);
        photoBtn.setShowMark(paramList.size() == 0 ? false : true);
    }

    @Override
    public void onAuthChanged(boolean isLoggedIn) {
        // A successful login reruns onPrepareData.
        if (isLoggedIn) {
            onPrepareData();
        }
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_post_topic;
    }

    /**
     * 记录点击坐标
     */
    private float touchDownX = 0;
    /**
     * Screen coordinates of the last ACTION_DOWN on the HTML editor, read on ACTION_UP to measure
     * how far the finger moved.
     */
    private float touchDownY = 0;

    @Override
    public void onDraftLoaded(DraftModel paramDraftModel) {
        // Restores title, body, pictures and mention highlights. A "name,id" kind of exactly two
        // parts sets the label and request kind, and sets draftRestored so the later category load
        // does not replace them; "Chat,12" gives label Chat and kind 12. A non-numeric id part
        // makes Integer.valueOf throw NumberFormatException.
        titleEdit.setText(paramDraftModel.getIdentification());
        titleEdit.setSelection(paramDraftModel.getIdentification().length());

        DraftManager.restoreText(paramDraftModel, contentEdit);
        DraftManager.restorePictures(paramDraftModel, picturePanel);
        DraftManager.highlightMentions(paramDraftModel.getExtras(), contentEdit);
        String skinds = paramDraftModel.getOpreateType();
        if (skinds != null) {
            String[] _skinds = skinds.split(",");
            if (_skinds != null && _skinds.length == 2) {
                subSectionTitle.setText(_skinds[0]);
                postThreadRequest.setKindId(Integer.valueOf(_skinds[1]));
                draftRestored = true;
            }
        }

    }
}

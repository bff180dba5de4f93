/*
 * Combines a custom edit text, a send button, an emotion panel and a picture panel into one input
 * bar on top of BaseSoftInputLayout, which switches between the soft keyboard and the panels
 * registered with registerToggle. Typing, at-nick updates, picture changes and restored state each
 * end in afterTextChanged, which enables the send button from hasContent. hasContent and the send
 * path both strip the edit text's tips string, so prefilled tips alone never count as content.
 * Button clicks pass a login check before anything else happens.
 */
package com.m4399.forums.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.ui.views.emoji.ForumsEmotionView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器与面板的控件已经组合，注意不要将editText，picturePanel等拿出来进行其他的RelativeLayout组合
 */
public class RichEditText extends BaseSoftInputLayout implements View.OnClickListener, CustEditText.SelectionInterceptor, PicturePanelView.OnPictureChangedListener, TextWatcher {
    public interface OnSendClickListener {
        void onSend(String content, List<PictureInfo> pictures);
    }

    protected CustEditText editText;
    private PicturePanelView picturePanel;
    private ForumsEmotionView emotionView;
    private MarkableImageView emotionBtn;
    private MarkableImageView moreBtn;
    private OnSendClickListener sendClickListener;
    private TextView sendBtn;
    private View panelContainer;
    /**
     * When true, touching the edit text while it is empty makes the picture button visible; see
     * interceptSelection.
     */
    private boolean autoShowPicture = false;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context) {
        super(context);
    }

    private void setHint(String hint) {
        editText.setHint(hint);
    }

    private void setHint(int hintRes) {
        editText.setHint(hintRes);
    }

    @Override
    protected void setupChildViews() {
        inflate(getContext(), R.layout.m4399_view_rich_edit,this);
        this.setOrientation(LinearLayout.VERTICAL);
        setFocusableInTouchMode(true);
        editText = (CustEditText) findViewById(R.id.m4399_view_rich_edit_edt);
        editText.addSelectionInterceptor(this);
        editText.addTextChangedListener(this);
        // Measured with unspecified specs before layout so that its natural height can size the
        // send button further down.
        editText.measure(0,0);
        moreBtn = (MarkableImageView) findViewById(R.id.m4399_view_rich_edit_more_btn);
        moreBtn.setOnClickListener(this);
        picturePanel = (PicturePanelView) findViewById(R.id.m4399_view_rich_edit_picture_panel);
        picturePanel.setOnPictureChangedListener(this);
        picturePanel.setShowMenu(true);
        picturePanel.setVisibility(GONE);
        // moreBtn toggles the picture panel under state 17. handleActivityResult compares
        // currentState with this same value.
        registerToggle(moreBtn, 17, picturePanel);
        emotionBtn = (MarkableImageView) findViewById(R.id.m4399_view_rich_edit_emotion_btn);
        emotionBtn.setOnClickListener(this);
        emotionView = (ForumsEmotionView) findViewById(R.id.m4399_view_rich_edit_emotion);
        emotionView.attachEditText(editText);
        emotionView.useDefaultTypes();
        // emotionBtn toggles the emotion panel under state 16.
        registerToggle(emotionBtn, 16, emotionView);
        sendBtn = (TextView)findViewById(R.id.m4399_view_rich_edit_send_btn);
        sendBtn.setOnClickListener(this);
        sendBtn.setEnabled(false);
        sendBtn.getLayoutParams().height = editText.getMeasuredHeight();
        // The picture panel's height under unspecified measuring sets both the minimum board
        // height and the panel container's fixed height.
        picturePanel.measure(0,0);
        setMinOtherBoardHeight(picturePanel.getMeasuredHeight());
        panelContainer = findViewById(R.id.m4399_view_rich_edit_panel_container);
        panelContainer.getLayoutParams().height = picturePanel.getMeasuredHeight();
        panelContainer.requestLayout();
    }

    /**
     * Area whose height is taken over by the panels.
     */
    @Override
    protected View getContainer() {
        return panelContainer;
    }

    public PicturePanelView getPicturePanelView(){
        return picturePanel;
    }

    public TextView getSendBtn() {
        return sendBtn;
    }

    public String getTips() {
        return editText.getTips();
    }

    /**
     * Returns true only when the result was consumed here. A code-106 result updates the @ nicks
     * from the selected-follow extra. A picture result that leaves pictures while state 17 is not
     * current opens the panel through moreBtn. Non-OK results return false without touching
     * anything. Other results still reach picturePanel but return false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode != Activity.RESULT_OK){
            return false;
        }
        if(requestCode == 106 && editText != null && data != null){
            ArrayList<String> atFollow = data.getStringArrayListExtra("intent.extra.selected_follow_nick");
            editText.updateNicks(atFollow);
            // afterTextChanged does not read its argument, so passing null only re-evaluates the
            // send button.
            afterTextChanged(null);
            return true;
        }
        picturePanel.onActivityResult(requestCode, resultCode, data);
        if(picturePanel.hasPictures() && currentState != 17){
            // performClick goes through onClick, so the login check and the more-button toggle
            // logic both apply.
            moreBtn.performClick();
            return true;
        }
        afterTextChanged(null);
        return false;
    }

    @Override
    public void showKeyboardForEdit(){
        editText.requestFocus();
        KeyboardUtils.showKeyboardDelay(editText, editText.getContext(), 0L);
    }

    public void refreshKeyboardState() {
        clearText();
        clearPictures();
        moreBtn.setShowMark(false);
    }

    public void clearPictures(){
        picturePanel.clearPictures();
    }

    public void clearText(){
        // Clears the existing Editable in place. If that throws, replacing the text with an empty
        // string is the fallback.
        try{
            editText.getText().clear();
        } catch (Exception e){
            editText.setText("");
        }
    }

    /**
     * Example: with tips "Reply x:" and text "Reply x:", the stripped content is blank, so the
     * result is false unless pictures are attached. replace removes every occurrence of the tips,
     * not only a leading one.
     */
    public boolean hasContent() {
        String content = editText.getText().toString();
        String tips = editText.getTips();
        if(StringUtils.isNotBlank(tips)) {
            content = content.replace(tips,"");
        }
        return (StringUtils.isNotBlank(content) || picturePanel.hasPictures());
    }

    @Override
    public CustEditText getEditText(){
        return editText;
    }

    public boolean isPanelShowing(){
        // Returns false, rather than failing, while either panel view has not been looked up yet.
        return picturePanel != null && emotionView != null && (picturePanel.isPanelVisible() || emotionView.isEmotionPanelVisible());
    }

    @Override
    public void onClick(View v) {
        // Without a login, nothing else runs: the clicked view loses focus and no panel toggles.
        if(!VerifyUtil.verfiyLogin(this.getContext())){
            v.clearFocus();
            return;
        }
        switch (v.getId()){
            case R.id.m4399_view_rich_edit_emotion_btn:
                super.onClick(v);
                EventUtils.onEvent("post_topic_click_face",getContext());
                break;

            case R.id.m4399_view_rich_edit_more_btn:
                // A tap while the picture panel is visible toggles the panel's menu instead of
                // closing the panel.
                if(picturePanel.isPanelVisible()){
                    picturePanel.toggleMenu();
                } else {
                    super.onClick(v);
                }
                break;

            case R.id.m4399_view_rich_edit_send_btn:
                if(sendClickListener!=null){
                    String content = editText.getText().toString();
                    // hasContent treats the tips as empty and accepts pictures without text, so
                    // this check matches the send button state.
                    if(!hasContent()){
                        ForumsToastUtil.showWarning(R.string.m4399_topic_detail_replay_limit_tips);
                        break;
                    }
                    String tips = editText.getTips();
                    if(StringUtils.isNotBlank(tips)){
                        content = content.replace(tips,"");
                    }
                    // The listener gets the text with tips removed plus the panel's current
                    // picture list. Nothing is cleared here; refreshKeyboardState does that.
                    sendClickListener.onSend(content, picturePanel.getPicturePaths());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hides the keyboard once this view leaves the window, so the keyboard does not stay open
        // for a view that is gone.
        KeyboardUtils.hideKeyboardIfOpen(getContext(), editText);
    }

    public void setAtFollowEnable(boolean enable) {
        if(enable) {
            // The edit text is linked only when enabling. Disabling leaves any earlier link in
            // place.
            picturePanel.setCustEditText(editText);
        }
        picturePanel.setAtFollowEnable(enable);
    }

    public void setAutoShowPictureBtn(boolean autoShowPicture) {
        this.autoShowPicture = autoShowPicture;
    }

    public void setEnableEmotion(boolean enable) {
        if(enable) {
            emotionBtn.setVisibility(VISIBLE);
        } else {
            emotionBtn.setVisibility(GONE);
        }
    }

    public void setEnablePicture(boolean enable) {
        if(enable) {
            moreBtn.setVisibility(VISIBLE);
        } else {
            moreBtn.setVisibility(GONE);
        }
        requestLayout();
    }

    public void restoreState(Bundle savedInstanceState) {
        picturePanel.restoreState(savedInstanceState);
        // Restored pictures reopen the picture panel and hide the emotion panel, so the attached
        // pictures are visible again.
        if(picturePanel.getPicturePaths().size()!=0){
            emotionView.hide();
            picturePanel.showPanel();
        }
        afterTextChanged(null);
    }

    public void saveState(Bundle savedInstanceState) {
        picturePanel.saveState(savedInstanceState);
    }

    public void setSendClickListener(OnSendClickListener listener) {
        this.sendClickListener = listener;
    }

    public void setText(String content) {
        editText.setText(content);
    }

    /**
     * hint is a string resource, and holders are the format arguments for it.
     */
    public void setTips(int hint, Object... holders) {
        editText.setTips(hint, holders);
    }

    public void setText(int resId){
        editText.setText(resId);
    }

    @Override
    public boolean interceptSelection(int pos, int selct) {
        // Returning false lets the selection proceed. The only effect is showing the picture
        // button on an empty field when autoShowPicture is set.
        if(StringUtils.isBlank(editText.getText()) && autoShowPicture) {
            setEnablePicture(true);
        }
        if(!StringUtils.isBlank(editText.getTips()) && StringUtils.isBlank(editText.getText())) {
        }
        return false;
    }

    @Override
    public void onPicturesChanged(List<PictureInfo> picturePaths, PictureInfo currentPicture) {
        // The mark on moreBtn shows whether any picture is attached.
        if(picturePaths.isEmpty()){
            moreBtn.setShowMark(false);
        }
        else{
            moreBtn.setShowMark(true);
        }
        afterTextChanged(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edt) {
        // Also called with null from the other methods; edt is never read.
        sendBtn.setEnabled(hasContent());
    }

    public void setEmotionSources(EmojiGroupType... sources){
        emotionView.setEmotionTypes(sources);
    }
}

/*
 * Input bar that pairs a CustEditText supplied by the host with toggleable picture and emoji
 * panels, plus camera, @ and send buttons. setupChildViews, an override from BaseSoftInputLayout,
 * inflates and wires the children and registers the photo and face buttons with their panels
 * through registerToggle. The send button is enabled when the text is non-blank or at least one
 * picture is attached. That check runs again on text changes, picture changes and activity
 * results. The host must call setContentEdt before use and forward onActivityResult, saveState and
 * restoreState.
 */
package com.m4399.forums.ui.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.ui.views.emoji.ForumsEmotionView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its picture panel for changes, to its own buttons for clicks, and to the content edit
 * text for edits.
 */
public class RichBarView extends BaseSoftInputLayout implements
        PicturePanelView.OnPictureChangedListener, View.OnClickListener, TextWatcher {

    private View panelContainer;
    private MarkableImageView photoBtn;
    private View faceBtn;
    private PicturePanelView picturePanel;
    private ForumsEmotionView emotionPanel;
    private View sendBtn;
    private View cameraBtn;
    private View atBtn;

    /**
     * Optional host callback; each button calls a different method on it before doing its own
     * work.
     */
    private SoftInputCallback menuListener;
    private CustEditText contentEditText;

    /**
     * Stays 0 until setMaxPic is called; at 0, size() >= maxPic holds, so the camera button only
     * shows the limit warning.
     */
    private int maxPic;

    public RichBarView(Context context) {
        super(context);
    }

    public RichBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RichBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RichBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Used for clicks the switch does not handle, so the keyboard takes over from both panels.
     */
    private void hideBothPanels() {
        emotionPanel.setVisibility(View.GONE);
        picturePanel.setVisibility(View.GONE);
    }

    private void initEmotionPanel() {

        // Sends emoji input into the content edit text; this is only called from setContentEdt,
        // after that field is set.
        emotionPanel.attachEditText(contentEditText);
        emotionPanel.useDefaultTypes();
    }

    public void addEmotions(EmojiGroupType... types) {
        emotionPanel.setEmotionTypes(types);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is ignored and the state is recomputed, which is why onActivityResult can
        // call this with null.
        sendBtn.setEnabled(refreshKeyboardState());
    }

    public void saveState(Bundle outState) {
        picturePanel.saveState(outState);
    }

    @Override
    protected void setupChildViews() {
        // Inflate layout
        ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.m4399_view_rich_bar, this);
        setOrientation(LinearLayout.VERTICAL);

        // Setup up photo buttons.
        photoBtn = (MarkableImageView) findViewById(R.id.m4399_view_rich_bar_photo_btn);
        photoBtn.setOnClickListener(RichBarView.this);
        picturePanel = (PicturePanelView) findViewById(R.id.m4399_view_rich_bar_picture_panel);
        picturePanel.setOnPictureChangedListener(this);
        // Starts the picture panel on its strip rather than its menu, and measures it so its
        // height can serve as the minimum board height below.
        picturePanel.setShowMenu(false);
        picturePanel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        registerToggle(photoBtn, 17, picturePanel);

        cameraBtn = findViewById(R.id.m4399_view_rich_bar_camera_btn);
        cameraBtn.setOnClickListener(this);
        atBtn = findViewById(R.id.m4399_view_rich_bar_at_btn);
        atBtn.setOnClickListener(this);

        // Setup up emotion buttons.
        faceBtn = findViewById(R.id.m4399_view_rich_bar_face_btn);
        faceBtn.setOnClickListener(RichBarView.this);
        emotionPanel = (ForumsEmotionView) findViewById(R.id.m4399_view_rich_bar_emotion_panel);
        registerToggle(faceBtn, 16, emotionPanel);
        panelContainer = findViewById(R.id.m4399_view_rich_bar_panel_container);
        setMinOtherBoardHeight(picturePanel.getMeasuredHeight());

        // Setup up send button.
        sendBtn = findViewById(R.id.m4399_view_rich_bar_send_btn);
        sendBtn.setOnClickListener(RichBarView.this);
    }

    @Override
    protected View getContainer() {
        return panelContainer;
    }

    @Override
    public EditText getEditText() {
        return contentEditText;
    }

    public List<PictureInfo> getPicture() {
        return picturePanel.getPicturePaths();
    }

    public PicturePanelView getPicturePanelView() {
        return picturePanel;
    }

    public boolean refreshKeyboardState() {
        // Pictures alone are enough; without them the text must be non-blank, and a missing edit
        // text counts as empty. Example: no pictures and "  " gives false, while one picture and
        // empty text gives true.
        if (!picturePanel.hasPictures()) {
            if (contentEditText == null || !StringUtils.isNotBlank(contentEditText)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_view_rich_bar_face_btn:
                if (menuListener != null) {
                    menuListener.onPanelHide();
                }
                // Delegates to the base layout, where this button was registered with
                // registerToggle.
                super.onClick(v);
                contentEditText.requestFocus();
                break;
            case R.id.m4399_view_rich_bar_photo_btn:
                if (menuListener != null) {
                    menuListener.onPanelReset();
                }
                // With no pictures the album opens instead of an empty panel; once pictures exist,
                // the base toggle handles the click.
                if (!picturePanel.hasPictures()) {
                    picturePanel.openAlbum();
                } else {
                    super.onClick(v);
                }
                break;
            case R.id.m4399_view_rich_bar_at_btn:
                if (menuListener != null) {
                    menuListener.onPanelFocus();
                }
                UserSession session = LoginManager.getInstance().getSession();
                if (!session.isLogin()) {
                    MyLog.warn("未登录用户无法使用@功能");
                }
                // Same rule as the panel's own @ button: grade below 3 is refused with a warning.
                if (session.getCurrentUser().getUserInfo().getGrade() < 3) {
                    ForumsToastUtil.showWarning(R.string.m4399_topic_detail_at_level_limit);
                    return;
                }
                RouterUtil.goToFollowListForSelect(getContext(), contentEditText.getNicks());
                break;
            case R.id.m4399_view_rich_bar_camera_btn:
                if (menuListener != null) {
                    menuListener.onPanelShow();
                }
                // The limit is checked before the camera opens. For example, with 4 of 4 attached,
                // a fifth photo gets the warning with maxPic in its text.
                if (picturePanel.getPicturePaths().size() >= maxPic) {
                   Resources resources = getContext().getResources();
                    ForumsToastUtil.showWarning(resources.getString(
                            R.string.group_post_topic_selected_max, maxPic));
                } else {
                    picturePanel.openCamera();
                }
                break;
            case R.id.m4399_view_rich_bar_send_btn:
                if (menuListener != null) {
                    menuListener.onPanelRefresh();
                }
                break;
            default:
                // Any other click returns focus to the text, shows the keyboard with no delay and
                // closes both panels.
                contentEditText.requestFocus();
                KeyboardUtils.showKeyboardDelay(contentEditText, getContext(), 0L);
                hideBothPanels();
                break;
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        picturePanel.restoreState(savedInstanceState);
        // Shows the picture panel after a restore only if pictures exist, and hides the emotion
        // panel so that only one panel is showing.
        if (picturePanel.hasPictures()) {
            emotionPanel.hide();
            picturePanel.showPanel();
        }
    }

    public void setAblumEnable(boolean b) {
        photoBtn.setVisibility(b ? VISIBLE : GONE);
    }

    public void setAtEnable(boolean b) {
        atBtn.setVisibility(b ? VISIBLE : GONE);
    }

    public void setCameraEnable(boolean b) {
        cameraBtn.setVisibility(b ? VISIBLE : GONE);
    }

    public void setContentEdt(CustEditText editText) {
        this.contentEditText = editText;
        contentEditText.addTextChangedListener(this);
        // Starts disabled until afterTextChanged evaluates the new edit text.
        sendBtn.setEnabled(false);
        initEmotionPanel();
    }

    public void setMaxPic(int maxPic) {
        this.maxPic = maxPic;
        // Keeps both limits equal so the camera check here and the limit inside the panel agree.
        picturePanel.setPhotoMaxNum(maxPic);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Non-OK results have already returned above, so only successful results reach the panel,
        // which acts on the request code.
        picturePanel.onActivityResult(requestCode, resultCode, data);

        if (picturePanel.hasPictures() && !picturePanel.isPanelVisible()) {
            // Routes through onClick, where pictures are now present, so the base toggle opens the
            // picture panel.
            photoBtn.performClick();
        }

        // follows selected for @
        if (requestCode == 106 && contentEditText != null
                && data != null) {
            ArrayList<String> nameList = data.getStringArrayListExtra("intent.extra.selected_follow_nick");
            contentEditText.updateNicks(nameList);
        }
        // Re-evaluates the send button, since nicks or pictures may have changed.
        afterTextChanged(null);
    }

    @Override
    public void onPicturesChanged(List<PictureInfo> pictures, PictureInfo picture) {
        // The mark shows whenever at least one picture is attached.
        photoBtn.setShowMark(pictures.size() != 0);
        sendBtn.setEnabled(refreshKeyboardState());
    }

    public void setOnMenuItemClickListener(SoftInputCallback listener) {
        this.menuListener = listener;
    }

    public void setSendEnable(boolean b) {
        sendBtn.setVisibility(b ? VISIBLE : GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}

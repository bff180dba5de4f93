/*
 * Loads, saves and clears the draft behind an editor screen, and offers static helpers that put a
 * draft's text, pictures and @-mentions back into the editor views. Each instance owns a DraftDao
 * and registers itself as its listener. The result of loadDraft therefore arrives later through
 * onLoaded, where it becomes the current draft and is passed to the DraftView given to
 * setListener. Database loads and saves happen only while a user is logged in, since
 * attachLoginUid gates both. Apart from the database, drafts can be parked in a static memory
 * cache that all instances share, keyed by draft key.
 */
package com.m4399.forums.draft;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.m4399.forums.R;
import com.m4399.forums.loader.LoadCallback;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.models.draft.DraftMemoryCache;
import com.m4399.forums.models.draft.DraftModel;
import com.m4399.forums.ui.views.CustEditText;
import com.m4399.forums.ui.views.PicturePanelView;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 草稿业务类
 */
public class DraftManager implements LoadCallback {
    //内存临时草稿
    private static final DraftMemoryCache memoryCache = new DraftMemoryCache(100);

    private DraftDao draftDao;

    //草稿数据
    private DraftModel draft;

    //加载回调接口
    private DraftView listener;

    //草稿key
    private String draftKey;


    public DraftManager() {
        // The dao is created per manager and reports its results to this instance through
        // onLoaded.
        draftDao = new DraftDao();
        draftDao.setListener(this);
    }

    /**
     * 为草稿设置当前登录用户的uid
     *
     * @return 未登录时返回false
     */
    private boolean attachLoginUid(DraftModel model) {
        // Returns false without touching the model when no user is logged in, so callers skip
        // their database work; otherwise it stamps the current user's uid on the model.
        UserSession userSession = LoginManager.getInstance().getSession();
        if (!userSession.isLogin2()) {
            return false;
        }
        model.setUid(userSession.getCurrentUser().getUserInfo().getUid());
        return true;
    }

    /**
     * 从数据库中查询草稿
     *
     * @param draftModel 参数中包含草稿的创建key，根据key进行查询
     */
    public void loadDraft(DraftModel draftModel) {
        if (draftModel != null) {
            // Nothing happens while logged out. The result arrives later in onLoaded, so
            // setListener should be called first for the view to receive it.
            if (attachLoginUid(draftModel)) {
                draftDao.loadByKey(draftModel);
            }
        }
    }

    /**
     * 清除无用草稿
     */
    public void clearDraft() {
        // draft is the last loaded draft; when nothing was loaded it is null and deleteByKey
        // returns at once. The memory copy is removed by draftKey, which has to be set through
        // setDraftKey beforehand for that step to run.
        draftDao.deleteByKey(draft);
        draft = null;
        if (StringUtils.isNotBlank(draftKey)) {
            removeFromMemory(new DraftModel(draftKey));
        }
    }

    /**
     * 移除内存中的草稿
     */
    public DraftModel removeFromMemory(DraftModel draftModel){
        return memoryCache.remove(draftModel.getKey());
    }

    /**
     * 保存草稿
     */
    public void saveDraft(DraftModel draftModel) {
        if (draftModel != null) {
            if (attachLoginUid(draftModel)) {
                // An empty draft is never written. If a non-empty draft was loaded earlier, it is
                // cleared instead, removing both the stored row and the memory copy, so emptying
                // the editor discards the old draft. When nothing was loaded, saving an empty
                // draft does nothing.
                if (!draftModel.isEmptyDraft()) {
                    draftDao.saveOrUpdate(draftModel);
                } else {
                    boolean clearWhenEmpty = draft != null && !draft.isEmptyDraft();
                    if (clearWhenEmpty) {
                        clearDraft();
                    }
                }
            }
        }
    }

    /**
     * 将草稿缓存到内存临时区，空草稿则从内存中移除
     *
     * @param draftModel 临时区草稿
     */
    public void cacheInMemory(DraftModel draftModel) {
        // Drafts with a blank key are ignored; an empty draft removes any cached entry for its key
        // rather than being cached.
        if (StringUtils.isNotBlank(draftModel.getKey())) {
            if (draftModel.isEmptyDraft()) {
                memoryCache.remove(draftModel.getKey());
            } else {
                memoryCache.put(draftModel.getKey(), draftModel);
            }
        }
    }

    public String getDraftKey() {
        return draftKey;
    }

    /**
     * 草稿加载完成回调方法
     *
     * @param result 返回结果
     */
    @Override
    public void onLoaded(List<?> result) {
        // Only the first row becomes the current draft; a null or empty result leaves the previous
        // draft in place and notifies no one.
        if (result != null && !result.isEmpty()) {
            this.draft = (DraftModel) result.get(0);
            if (listener != null) {
                listener.onDraftLoaded(this.draft);
            }
        }
    }

    /**
     * 获取内存中的草稿
     */
    public DraftModel getFromMemory(DraftModel draftModel) {
        return memoryCache.get(draftModel.getKey());
    }

    public void setListener(DraftView listener) {
        this.listener = listener;
    }

    public void setDraftKey(String draftKey) {
        this.draftKey = draftKey;
    }

    //草稿加载显示接口
    public interface DraftView {

        /**
         * 草稿加载完成
         */
        void onDraftLoaded(DraftModel currentDraftModel);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(Throwable e, String msg, StatusCode code) {

    }

    /************************************************************
     *草稿工具方法
     ************************************************************/

    /**
     * 恢复草稿文本信息
     *
     * @param etContent  草稿文本框
     */
    public static void restoreText(DraftModel draftModel, CustEditText etContent) {
        if (draftModel == null) return;
        // Emoji codes in the content become spans before insertion. A new-feed draft replaces
        // whatever the box holds, while the other types append to the existing text. The cursor
        // then moves to the end.
        SpannableStringBuilder ssb = new SpannableStringBuilder(draftModel.getContent());
        SpannableStringUtil.matchEmoji(etContent, ssb);
        if (draftModel.getType() == DraftType.POST_FEED) {//发布动态
            etContent.getText().clear();
        }
        etContent.removeTips();
        etContent.append(ssb);
        if (etContent.getText().length() > 0) {
            etContent.setSelection(etContent.getText().length());
        }
    }

    /**
     * 恢复草稿图片信息
     *
     * @param panelView  图片面板
     */
    public static void restorePictures(DraftModel draftModel, PicturePanelView panelView) {
        if (draftModel == null) return;
        // With no pictures the panel is cleared; otherwise it is shown while each path is added,
        // then hidden again.
        if (draftModel.getPics() == null || draftModel.getPics().isEmpty()) {
            panelView.clearPictures();
        } else {
            panelView.showPanel();
            for (PictureInfo pictureInfo : draftModel.getPics()) {
                panelView.addPicture(pictureInfo.getPath());
            }
            panelView.hide();
        }

    }

    /**
     * 恢复草稿@信息
     *
     * @param nicknames 草稿中@的用户的昵称
     * @param etContent 草稿文本框
     */
    public static void highlightMentions(String nicknames, CustEditText etContent) {
        if (StringUtils.isBlank(nicknames)) {
            return;
        }
        // nicknames is comma separated, and each name is searched for as '@name ' with a trailing
        // space, e.g. 'ann,bo' looks for '@ann ' and '@bo '. Only the first match of each name is
        // replaced by the same text in grey, and that name is added to the edit text's nick list;
        // names not found are skipped.
        String[] names = nicknames.split(",");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // The builder is reused across names, so it is emptied at the start of each pass.
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.append("@").append(names[i]).append(" ");
            // 昵称按字面匹配，不作为正则解析
            Matcher matcher = Pattern.compile(Pattern.quote(stringBuilder.toString())).matcher(etContent.getText().toString());
            if (matcher.find()) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder.toString());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(etContent.getResources().getColor(R.color.m4399_hui_999999));
                spannableStringBuilder.setSpan(foregroundColorSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                etContent.getText().replace(matcher.start(), matcher.end(), spannableStringBuilder);
                etContent.getNicks().add(names[i]);
            }
        }
    }
}

/*
 * Builds emoji picker panels for one text target, either a plain EditText or a RichEditor, from
 * the groups EmojiDataProvider currently holds. createEmotionContainer looks up the group whose
 * name equals the requested type's label and picks a panel view and grid size by whether the group
 * is character-based. It then binds the target and wraps the panel in an EmotionContainerView.
 * getGroupIcon uses the same lookup to find the tab icon.
 */
package com.m4399.forums.emoji;

import android.content.Context;
import android.widget.EditText;

import com.m4399.forums.models.emoji.ForumsEmojiDataInfo;
import com.m4399.forums.models.emoji.ForumsEmojiGroupDataModel;
import com.m4399.forums.ui.views.emoji.CharEmotionPanelView;
import com.m4399.forums.ui.views.emoji.CommonEmotionPannelView;
import com.m4399.forums.ui.views.emoji.DownloadPicEmotionPannelView;
import com.m4399.forums.ui.views.emoji.EmotionContainerView;
import com.m4399.forums.ui.widgets.commonsliding.b.GridPagingInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

public class EmotionPanelFactory {

    private Context context;

    private EditText editText;

    private RichEditor richEditor;

    /**
     * Each constructor sets one target and leaves the other null; createEmotionContainer binds
     * only the non-null one.
     */
    public EmotionPanelFactory(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    public EmotionPanelFactory(Context context, RichEditor richEditor) {
        this.context = context;
        this.richEditor = richEditor;
    }

    public EmotionContainerView createEmotionContainer(EmojiGroupType groupType) {
        List<PagingInfo> pagingInfoList = new ArrayList<>();
        // Reads the provider's live list, so before emoji data has loaded it is empty and the
        // empty fallback below is used.
        List<ForumsEmojiGroupDataModel> groupList = EmojiDataProvider.getInstance().getEmojiGroups();
        CommonEmotionPannelView commonEmotionPannelView = null;
        for (ForumsEmojiGroupDataModel groupDataModel : groupList) {
            // Only the first group whose name equals the label is used; the break below stops the
            // search.
            if (groupDataModel.getName().equals(groupType.getLabel())) {
                int columns;
                int rows;
                boolean isCharEmoji = groupDataModel.isChar();
                // Character emoji get a 4-column by 3-row grid in a CharEmotionPanelView; picture
                // emoji get 7 by 3 in a DownloadPicEmotionPannelView.
                if (isCharEmoji) {
                    columns = 4;
                    rows = 3;
                    List emojis = groupDataModel.getCharEmojis();
                    GridPagingInfo pagingInfo = new GridPagingInfo(columns, rows, emojis);
                    pagingInfoList.add(pagingInfo);
                    commonEmotionPannelView = new CharEmotionPanelView(context);
                } else {
                    columns = 7;
                    rows = 3;
                    List<ForumsEmojiDataInfo> emojis = groupDataModel.getEmojis();
                    GridPagingInfo pagingInfo = new GridPagingInfo(columns, rows, emojis);
                    pagingInfoList.add(pagingInfo);
                    commonEmotionPannelView = new DownloadPicEmotionPannelView(context);
                }
                break;
            }
        }
        // 没有匹配的分组时使用空的字符表情面板
        if (commonEmotionPannelView == null) {
            List<ForumsEmojiDataInfo> emojis = new ArrayList<>();
            GridPagingInfo pagingInfo = new GridPagingInfo(0, 0, emojis);
            pagingInfoList.add(pagingInfo);
            commonEmotionPannelView = new CharEmotionPanelView(context);
        }

        if (editText != null) {
            commonEmotionPannelView.setEditText(editText);
        }
        if (richEditor != null) {
            commonEmotionPannelView.setRichEditWebView(richEditor);
        }
        commonEmotionPannelView.setList(pagingInfoList);
        return new EmotionContainerView(context, commonEmotionPannelView);
    }

    public String getGroupIcon(EmojiGroupType groupType) {
        List<ForumsEmojiGroupDataModel> groupList = EmojiDataProvider.getInstance().getEmojiGroups();
        for (ForumsEmojiGroupDataModel groupDataModel : groupList) {
            if (groupDataModel.getName().equals(groupType.getLabel())) {
                return groupDataModel.getIcon();
            }
        }
        // Returns an empty string when no loaded group matches the label.
        return "";
    }
}

/*
 * Text-emoticon page for the emotion panel. Each cell shows the emotion's pattern as text. A tap
 * inserts the CharEmotionInfo's character content through the base class's onItemClick and then
 * logs an analytics event with the tapped position.
 */
package com.m4399.forums.ui.views.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.models.emoji.CharEmotionInfo;
import com.m4399.forums.models.emoji.CommonEmotionInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forumslib.utils.EventUtils;

public class CharEmotionPanelView extends CommonEmotionPannelView {

    public CharEmotionPanelView(Context context) {
        super(context);
    }

    @Override
    public Spannable buildSpannable(View view, CommonEmotionInfo emotionInfo) {
        // For other emotion types an empty builder is returned instead of null. The base
        // onItemClick therefore still goes on: it inserts nothing into the EditText but still
        // sends the pattern to the rich editor.
        SpannableStringBuilder spannable = new com.m4399.forums.utils.text.SpannableStringBuilder();
        if (emotionInfo instanceof CharEmotionInfo) {
            spannable.append(((CharEmotionInfo) emotionInfo).getCharContent());
        }
        return spannable;
    }

    @Override
    public View createCellView(PagingInfo mPagingInfo, int index) {
        CommonEmotionInfo mChararInfo = (CommonEmotionInfo) mPagingInfo.getItems().get(index);
        View convertView = inflater.inflate(R.layout.m4399_view_char_emotion_cell, null);
        TextView text_view = (TextView) convertView.findViewById(R.id.m4399_view_char_emotion_cell_tv);
        text_view.setText(mChararInfo.getPattern());
        return convertView;
    }

    public CharEmotionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharEmotionPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onItemClick(View insideView, int position, int selectPage, int pagingRows, PagingInfo pagingInfo) {
        super.onItemClick(insideView, position, selectPage, pagingRows, pagingInfo);
        // The position is reported one-based, so position 0 is sent as "1".
        EventUtils.onEvent("click_emotion_detail",
                String.valueOf(position + 1));
    }
}

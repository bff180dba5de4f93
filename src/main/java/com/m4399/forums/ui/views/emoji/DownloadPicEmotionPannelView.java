/*
 * Emoticon page whose images are downloaded. Each cell loads the emoji's URL through GlideUtil,
 * and the load listener marks the ForumsEmojiDataInfo as ready once the image arrives. A tap is
 * inserted through the parent's buildSpannable only for ready items. Before that, the null result
 * makes the base onItemClick ignore the tap.
 */
package com.m4399.forums.ui.views.emoji;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.m4399.forums.R;
import com.m4399.forums.models.emoji.CommonEmotionInfo;
import com.m4399.forums.models.emoji.ForumsEmojiDataInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forums.utils.glide.GlideUtil;

public class DownloadPicEmotionPannelView extends PicEmotionPanelView {

    public DownloadPicEmotionPannelView(Context context) {
        super(context);
    }

    @Override
    public Spannable buildSpannable(View insideView, CommonEmotionInfo emotionInfo) {
        if (emotionInfo instanceof ForumsEmojiDataInfo) {
            if (((ForumsEmojiDataInfo) emotionInfo).isSourceReady()) {
                return super.buildSpannable(insideView, emotionInfo);
            }
        }
        return null;
    }

    @Override
    public View createCellView(PagingInfo mPagingInfo, int index) {
        View convertView = inflater.inflate(R.layout.m4399_view_emotion_cell, null);
        ImageView image_view = (ImageView) convertView.findViewById(R.id.m4399_view_emotion_cell_imv);
        // Every item on this page must be a ForumsEmojiDataInfo, as the cast is unchecked.
        final ForumsEmojiDataInfo emojiInfo = (ForumsEmojiDataInfo) mPagingInfo.getItems().get(index);
        GlideUtil.getInstance().loadImage(image_view, emojiInfo.getEmojiUrl(), true, new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                emojiInfo.setSourceReady();
                // Returning false lets Glide go on to set the image on the target; the error path
                // likewise returns false and keeps Glide's own handling.
                return false;
            }

            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                return false;
            }
        });
        return convertView;
    }
}

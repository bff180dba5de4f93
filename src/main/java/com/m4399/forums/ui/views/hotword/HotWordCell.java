/*
 * Builds one hot-word chip: a title in a randomly picked text size and a given color, plus an icon
 * shown only when the word's locate value is a web URL. setData must be called before
 * getCellWidth, because the width estimate reads the stored model's title and the icon flag that
 * setData sets.
 */
package com.m4399.forums.ui.views.hotword;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.models.search.HotWordInfo;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.Random;

/**
 * 热词cell
 * 
 */
public class HotWordCell extends LinearLayout {

    private ImageView icon;

    private TextView title;
    private HotWordInfo dataModel;
    /**
     * Text sizes in sp, since TextView.setTextSize with a plain number uses sp; each cell gets one
     * at random, so neighboring chips differ in size.
     */
    private int[] textSizes = new int[]{13, 15, 17, 19, 21};
    private boolean hasIcon = true;
    public HotWordCell(Context context, int bgColorId) {
        super(context, null);
        initView(context, bgColorId);
    }
    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context, int bgColorId) {
        View view = ViewUtils.getLayoutInflater(context).inflate(R.layout.m4399_view_search_hot_word_cell, this);

        icon = (ImageView) view.findViewById(R.id.m4399_view_search_hot_word_icon);
        title = (TextView) view.findViewById(R.id.m4399_view_search_hot_word_title);
        int pos = new Random().nextInt(textSizes.length);
        title.setTextSize(textSizes[pos]);
        // Despite its name, bgColorId is applied as the title's text color resource.
        title.setTextColor(context.getResources().getColor(bgColorId));
    }

    public HotWordInfo getSearchHotKeyDataModel() {
        return dataModel;
    }

    /**
     * 设置数据
     * 
     * @param dataModel
     */
    public void setData(HotWordInfo dataModel) {
        this.dataModel = dataModel;
        title.setText(dataModel.getTitle());
        String icon = dataModel.getLocate();
        // A blank or non-URL value hides the icon, which also shrinks the width getCellWidth
        // reports.
        if(StringUtils.isNotBlank(icon) && Patterns.WEB_URL.matcher(icon).matches()) {
            GlideUtil.getInstance().loadImage(this.icon, dataModel.getLocate(), true);
            hasIcon = true;
        }else {
            this.icon.setVisibility(GONE);
            hasIcon = false;
        }
        setTag(dataModel.getLocate());
    }

    /**
     * 获取cell的宽度
     *
     * @return
     */
    public int getCellWidth() {
        // Width is the title's measured text width rounded up, plus 62dp of room with an icon or
        // 20dp without; e.g. 100px of text at density 2 gives 224px or 140px.
        int textWidth = (int) Math.ceil(title.getPaint().measureText(dataModel.getTitle()));
        return textWidth + (hasIcon? DensityUtils.dip2px(getContext(), 62) : DensityUtils.dip2px(getContext(), 20));
    }
}

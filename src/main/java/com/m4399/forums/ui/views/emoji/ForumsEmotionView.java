/*
 * Emotion panel that pairs a ViewPager of emotion pages with an icon tab indicator. A caller first
 * attaches an EditText or a RichEditor, then calls setEmotionTypes or useDefaultTypes. That builds
 * one page container and one tab icon per group type through a single EmotionPanelFactory,
 * installs them as the pager adapter and loads each icon into its tab. The emotionTypes array
 * stays index-aligned with the pages, so a selected page position maps back to its group for
 * logging a tab-click event.
 */
package com.m4399.forums.ui.views.emoji;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.emoji.ForumsIconPagerAdapter;
import com.m4399.forums.emoji.EmojiGroupType;
import com.m4399.forums.emoji.EmotionPanelFactory;
import com.m4399.forums.ui.views.pageindicator.ForumsIconPageIndicator;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.exception.ForumsException;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Desc: 通用的表情面板
 */
public class ForumsEmotionView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    /**
     * Group order used by useDefaultTypes; index i becomes page i and tab i.
     */
    private final EmojiGroupType[] defaultEmotionTypes = new EmojiGroupType[]{
            EmojiGroupType.DOUWA,
            EmojiGroupType.YANWENZI,
            EmojiGroupType.EMOJI
    };
    private ForumsIconPageIndicator indicator;
    private ForumsIconPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Created on the first setEmotionTypes call and reused afterwards, so a later attach call does
     * not change the editor it writes into.
     */
    private EmotionPanelFactory emotionHelper;
    private EmojiGroupType[] emotionTypes;
    private EditText editText;
    private RichEditor richEditor;
    private Context context;

    public ForumsEmotionView(Context context) {
        this(context, null);
    }

    /**
     * Runs from the constructor; the inflated layout must contain the indicator and pager ids, and
     * the indicator, not the pager, forwards page changes to this view.
     */
    private void initView(Context context) {
        ViewUtils.getLayoutInflater(context).inflate(getEmotionViewId(), this);
        indicator = (ForumsIconPageIndicator) findViewById(R.id.m4399_view_emotion_indicator);
        viewPager = (ViewPager) findViewById(R.id.m4399_view_emotion_vp);
        indicator.setOnPageChangeListener(this);
    }

    public void useDefaultTypes() {
        setEmotionTypes(defaultEmotionTypes);
        this.emotionTypes = defaultEmotionTypes;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public boolean isEmotionPanelVisible() {
        if (getVisibility() == VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions past the types array are ignored; the casts require the view's context to be an
     * Activity.
     */
    public void onPageSelected(int position) {
        if (position < emotionTypes.length) {
            EmojiGroupType type = emotionTypes[position];
            switch (type) {
                case DOUWA:
                    EventUtils.onEvent("emotion_tab_douwa_click", (Activity) getContext());
                    break;
                case YANWENZI:
                    EventUtils.onEvent("emotion_tab_char_click", (Activity) getContext());
                    break;
                case EMOJI:
                    EventUtils.onEvent("emotion_tab_emoji_click", (Activity) getContext());
                    break;
            }
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 插入适配器
     *
     * @param adapter
     */
    public void setAdapter(ForumsIconPagerAdapter adapter) {
        // A null adapter is ignored, leaving the current pages in place.
        if (adapter != null) {
            this.adapter = adapter;
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(0);
            indicator.setViewPager(viewPager, 0);  //默认显示第一页
        }
    }

    public void attachEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Stores the context for the panel factory created later in setEmotionTypes.
     */
    public ForumsEmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * 隐藏 view
     */
    public void hide() {
        this.setVisibility(GONE);
    }

    public void attachRichEditor(RichEditor richEditor) {
        this.richEditor = richEditor;
    }

    /**
     * Throws ForumsException when neither editor has been attached; if both are attached, the
     * EditText is used because it is checked first.
     */
    public void setEmotionTypes(EmojiGroupType... types) {
        this.emotionTypes = types;
        if (editText != null && emotionHelper == null) {
            emotionHelper = new EmotionPanelFactory(context, editText);
        }
        if (richEditor != null && emotionHelper == null) {
            emotionHelper = new EmotionPanelFactory(context, (RichEditor) richEditor);
        }
        if (emotionHelper == null) {
            throw new ForumsException("attach edittext is null");
        }


        List containers = new ArrayList<>();
        String[] icons = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            containers.add(emotionHelper.createEmotionContainer(types[i]));
            icons[i] = emotionHelper.getGroupIcon(types[i]);
        }

        adapter = new ForumsIconPagerAdapter(containers);
        setAdapter(adapter);
        // Must run before getTab so the indicator has made one tab per page; icons are then loaded
        // by matching index.
        indicator.notifyDataSetChanged();

        for (int i = 0; i < icons.length; i++) {
            String icon = icons[i];
            ImageView view = indicator.getTab(i);
            GlideUtil.getInstance().loadImage(view, icon, true);
        }
    }

    /**
     * Subclasses may return another layout; it is read during construction, before any subclass
     * fields are set.
     */
    protected int getEmotionViewId() {
        return R.layout.m4399_forums_emotion;
    }

}

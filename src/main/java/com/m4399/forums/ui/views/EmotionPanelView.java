/*
 * Shows emoticons as paged grids and writes the chosen one into a bound EditText. setList pads
 * every group so each page ends in a delete cell and short pages are filled with invisible cells,
 * then passes the list to the sliding base view, which asks getView for each cell and reports taps
 * through onEmotionClick. The cell kind comes from the item's resource id: -1 deletes, 0 is a
 * blank filler, and any other value is an image. Taps do nothing until setEditText has been
 * called.
 */
package com.m4399.forums.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.models.EmotionInfo;
import com.m4399.forums.ui.widgets.commonsliding.CommonSlidingView;
import com.m4399.forums.ui.widgets.commonsliding.model.PageItemGroup;

import java.util.List;

/**
 * 表情选择面板
 */
@SuppressLint("InflateParams")
public class EmotionPanelView extends CommonSlidingView implements CommonSlidingView.OnItemClickListener {
    private EditText editText;
    private Context context;
    private int deleteResId;
    private LayoutInflater layoutInflater;
    public EmotionPanelView(Context context) {
        super(context);
    }
    public EmotionPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EmotionPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * 设置表情列表
     * 
     * @param list
     * 列表将会自动加入最后一个删除图标，为空的资源将会自动设为隐形
     */
    @Override
    public void setList(List<PageItemGroup> list) {
        int groupSize = list.size();
        EmotionInfo deletetype = new EmotionInfo(-1);
        EmotionInfo invisiblelayouttype = new EmotionInfo(0);
        for (int i = 0; i < groupSize; i++) {
            PageItemGroup emotionInfoGroup = list.get(i);
            List<EmotionInfo> emotionInfoList = emotionInfoGroup.getItems();
            // Changes the caller's groups in place. A group that already holds an item equal to
            // the delete marker is skipped, so calling this again on the same list adds no second
            // round of markers or padding.
            if(!emotionInfoList.contains(deletetype)){
                int emotionInfoSize = emotionInfoList.size();
                int column = emotionInfoGroup.getColumnCount();
                int row = emotionInfoGroup.getRowCount();
                // One cell per page is kept for the delete key. Example: 3 columns by 7 rows gives
                // 21 cells, so pageSize is 20. With 45 emotions, count is 2 and the remainder is
                // 5, so count becomes 3 and 15 invisible items are appended, giving 60.
                int pageSize = column * row-1;
                int count = emotionInfoSize / pageSize;
                int modem = emotionInfoSize % pageSize;
                if (modem > 0) {
                    count++;
                    //填补空位，存放自动隐形的条目
                    for(int j=0;j<pageSize-modem;j++){
                        emotionInfoList.add(invisiblelayouttype);
                    }
                } else {
                    count = emotionInfoSize / pageSize;
                }
                // Each marker goes into the last cell of page j. In the example the markers land
                // at 20, 41 and 62. Each insert shifts later items right, and the last insert at
                // 62 equals the size and appends, leaving 63 items, which is three full pages of
                // 21. An empty group gets count 0 and is left unchanged.
                for (int j = 1; j <= count; j++) {

                    emotionInfoList.add(j * (pageSize+1) - 1, deletetype);
                }
            }
        }
        super.setList(list);
    }

    @Override
    protected final void init(Context context) {
        // Sets the inflater and default delete icon that getView relies on, turns off endless
        // scrolling and routes cell taps to onEmotionClick.
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        deleteResId = R.drawable.em_delete;
        setEndlessScrolling(false);
        setOnItemClickListener(this);
    }

    @Override
    public final View getView(PageItemGroup emotionInfoGroup, int position) {
        // A new cell is inflated on every call, with no view reuse. With a null root, the root
        // layout params of the cell layout are dropped.
        View emotionCell = layoutInflater.inflate(R.layout.m4399_view_emotion_cell, null);
        ImageView emotionImageView = (ImageView) emotionCell.findViewById(R.id.m4399_view_emotion_cell_imv);
        EmotionInfo info = (EmotionInfo) emotionInfoGroup.getItems().get(position);
        int resId = info.getResId();
        // -1 shows the icon held in deleteResId, 0 is a padding cell that leaves the ImageView
        // empty, and any other value is used directly as an image resource id.
        if (resId == -1) {
            emotionImageView.setImageResource(deleteResId);
        } else if (resId == 0) {
            
        } else {
            emotionImageView.setImageResource(info.getResId());
        }
        return emotionCell;
    }
    
    /**
     * 设置删除图标资源ID
     * @param deleteResId
     */
    public void setDeleteResId(int deleteResId) {
        // Only cells built after this call pick up the new icon, because getView reads the field
        // when it builds a cell.
        this.deleteResId = deleteResId;
    }

    /**
     * 设置输入框实例
     * @param editText
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }
    /**
     * 表情点击事件处理，处理删除、插入表情等
     * 
     */
    @Override
    public final void onEmotionClick(View v, int position, PageItemGroup emotionInfoGroup) {
        // Without a bound EditText, every tap is ignored.
        if (editText != null) {
            // show emotion
            EmotionInfo info = (EmotionInfo) emotionInfoGroup.getItems().get(position);
            if (info.getResId() == -1) {
                // Dispatches a key-down of the delete key so the EditText removes text as a
                // keyboard backspace would, rather than editing the text directly here.
                KeyEvent keyEventDelete = new KeyEvent(0L, 0L, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
                editText.dispatchKeyEvent(keyEventDelete);
            } else if (info.getResId() == 0) {
                
            } else {
                // Inserts the emotion's spannable at the start of the selection. A selected range
                // is not replaced; the emotion goes in front of it.
                int curIndex = editText.getSelectionStart();
                editText.getText().insert(curIndex, info.getSsb());
            }
        }
    }
    /**
     * 是否显示
     * @return
     */
    public final boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
    /**
     * Switches between VISIBLE and GONE. Unlike INVISIBLE, GONE also frees the panel's layout
     * space.
     */
    public final void toggleVisibility() {
        if(!isVisible()){
            show();
        } else {
            hide();
        }
    }
    private void show() {
        setVisibility(VISIBLE);
    }
    /***
     * 隐藏表情面板
     */
    public final void hide(){
        setVisibility(GONE);
    }
}

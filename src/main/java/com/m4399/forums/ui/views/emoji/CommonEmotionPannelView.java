/*
 * Base for paged emoticon panels built on CommonSlidingView. setList pads each page's items with
 * blank cells and puts a delete cell in the last slot of every page. createView draws those two
 * special cells itself and leaves all other cells to the subclass's createCellView. A tap on the
 * delete cell sends a key event, a tap on a blank cell is ignored, and any other tap inserts the
 * subclass's Spannable into the attached EditText and the escaped pattern into the attached
 * RichEditor. dispatchTouchEvent lets the parent take a swipe only when the panel cannot scroll
 * further that way.
 */
package com.m4399.forums.ui.views.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.models.emoji.CommonEmotionInfo;
import com.m4399.forums.models.emoji.PicEmotionInfo;
import com.m4399.forums.ui.widgets.commonsliding.CommonSlidingView;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forums.utils.HtmlUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 表情面板视图
 */
public abstract class CommonEmotionPannelView extends CommonSlidingView implements CommonSlidingView.OnItemClickListener {

    private EditText editText;
    private RichEditor richEditor;
    protected LayoutInflater inflater;
    private int deleteResId;

    public CommonEmotionPannelView(Context context) {
        super(context);
    }


    @Override
    protected void initPanel(Context context) {
        // deleteResId defaults to the built-in delete drawable; setDeleteResId can replace it
        // before cells are created.
        this.inflater = ViewUtils.getLayoutInflater(context);
        this.deleteResId = R.drawable.m4399_em_delete;
        //不循环滚动
        setEndlessScrolling(false);
        setOnItemClickListener(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isRightFlagAvailable = false;
        boolean isLeftFlagAvailable = false;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = 0;
                downX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_SCROLL:
                moveX = ev.getRawX();
                // Direction is the raw X distance since the last ACTION_DOWN: positive means a
                // swipe to the right, negative a swipe to the left. Any other action leaves both
                // flags false.
                isRightFlagAvailable = (moveX - downX) > 0;
                isLeftFlagAvailable = (moveX - downX) < 0;
                break;
        }

        // When the panel cannot scroll further in the swipe direction, the parent may intercept
        // and handle the swipe. In every other case, including DOWN and UP, interception is
        // refused so the pages get the gesture.
        if (((!canScrollToPrevious()) && isRightFlagAvailable)) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.dispatchTouchEvent(ev);
        }
        if ((!canScrollToNext() && isLeftFlagAvailable)) {
            getParent().requestDisallowInterceptTouchEvent(false);
            return super.dispatchTouchEvent(ev);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private float downX;
    private float moveX;


    // ===========================================================
    // Constructors
    // ===========================================================

    public void setDeleteResId(int deleteResId) {
        this.deleteResId = deleteResId;
    }

    public CommonEmotionPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonEmotionPannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    /**
     * 设置编辑框
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }


    /**
     * 初始化表情面板的每个View
     */
    @Override
    public View createView(PagingInfo mPagingInfo, int index) {
        // Only PicEmotionInfo items with resId -1 (delete) or 0 (blank padding) are built here;
        // every other item goes to createCellView.
        if (mPagingInfo.getItems().get(index) instanceof PicEmotionInfo) {
            int resId = ((PicEmotionInfo) mPagingInfo.getItems().get(index)).getResId();
            if (resId == -1 || resId == 0) {
                View convertView = inflater.inflate(R.layout.m4399_view_emotion_cell, null);
                ImageView image_view = (ImageView) convertView.findViewById(R.id.m4399_view_emotion_cell_imv);
                if (resId == -1) {
                    image_view.setImageResource(deleteResId);
                }
                if (resId == 0) {
                    // setImageResource(0) clears the image, leaving an empty cell.
                    image_view.setImageResource(resId);
                }
                return convertView;
            }
        }
        return createCellView(mPagingInfo, index);
    }

    @Override
    public void setList(List<PagingInfo> modifyPagingInfo) {
        PicEmotionInfo picEmotionInfo = null;
        int i, j, pageIndex;
        int dataSize;
        int length = modifyPagingInfo.size();
        boolean hasEmptity;
        PicEmotionInfo picEmotionInfoEmptity = new PicEmotionInfo(0);
        List dataList;
        picEmotionInfo = new PicEmotionInfo(-1);
        for (i = 0; i < length; i++) {
            dataList = modifyPagingInfo.get(i).getItems();
            // A list that already contains an item equal to the delete marker is treated as
            // processed and left alone.
            if (!dataList.contains(picEmotionInfo)) {
                dataSize = dataList.size();
                // The last slot of each page is kept for the delete cell, so columanCount is the
                // number of items a page holds. Because it is a divisor, each page needs at least
                // two slots. Example: 7 columns by 3 rows gives 20; 45 items give quotient 2 and
                // remainder 5, so 15 blanks are added (60 items) and quotient becomes 3.
                int columanCount = modifyPagingInfo.get(i).getColumnCount() * modifyPagingInfo.get(i).getRowCount() - 1;
                int quotient = dataSize / columanCount;
                int remainder = dataSize % columanCount;
                if (remainder > 0) {
                    hasEmptity = true;
                    quotient += 1;
                } else {
                    hasEmptity = false;
                }
                if (hasEmptity) {
                    for (j = 0; j < columanCount - remainder; j++) {
                        dataList.add(picEmotionInfoEmptity);
                    }
                }

                // In the example, delete cells go in at indices 20, 41 and 62, and each insertion
                // shifts the later items. Every page of 21 then ends with one, and the list grows
                // to 63.
                for (j = 1; j <= quotient; j++) {
                    pageIndex = columanCount + 1;
                    dataList.add(pageIndex * j - 1, picEmotionInfo);
                }
            }
        }
        super.setList(modifyPagingInfo);
    }

    @Override
    public void onItemClick(View insideView, int position, int selectPage, int pagingRows,
                            PagingInfo mPagingInfo) {
        CommonEmotionInfo emotionInfo = (CommonEmotionInfo) mPagingInfo.getItems().get(position);
        if (emotionInfo == null) {
            return;
        }
        // 删除事件
        if (mPagingInfo.getItems().get(position) instanceof PicEmotionInfo) {
            PicEmotionInfo picEmotionInfo = (PicEmotionInfo) emotionInfo;
            if (picEmotionInfo.getResId() == -1) {
                // The delete cell builds a key-down event with soft-keyboard flags, sends it to
                // each attached editor and stops there.
                KeyEvent keyDown = new KeyEvent(0, 0, 0,
                        67, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                if (editText != null) {
                    editText.dispatchKeyEvent(keyDown);
                }
                if (richEditor != null) {
                    richEditor.dispatchKeyEvent(keyDown);
                }
                return;
            } else if (picEmotionInfo.getResId() == 0) {
                // 点击空白占位点返回，忽略点击事件
                MyLog.verbose("点击表情空白节点,忽略点击");
                return;
            }
        }
        Spannable spannable = buildSpannable(insideView, emotionInfo);
        // A subclass returns null to refuse a tap, as DownloadPicEmotionPannelView does while an
        // image is not ready; in that case nothing is inserted.
        if (spannable == null) {
            return;
        }
        if (editText != null) {
            // The Spannable is inserted at the selection start. The rich editor instead gets the
            // emotion's pattern HTML-escaped, and both editors are updated when both are attached.
            int index = editText.getSelectionStart();
            editText.getText().insert(index, spannable);
        }
        if (richEditor != null) {
            richEditor.insertHtml(HtmlUtils.escapeHtml(emotionInfo.getPattern()));
        }
    }

    public abstract Spannable buildSpannable(View insideView, CommonEmotionInfo emotionInfo);

    public abstract View createCellView(PagingInfo mPagingInfo, int index);

    public void setRichEditWebView(RichEditor richEditor) {
        this.richEditor = richEditor;
    }
}

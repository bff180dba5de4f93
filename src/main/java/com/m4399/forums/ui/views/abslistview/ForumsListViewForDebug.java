/*
 * ListView that catches NullPointerException and ArrayIndexOutOfBoundsException thrown by its
 * touch handling, logs the debug text its owner set, and reports the event as not handled.
 */
package com.m4399.forums.ui.views.abslistview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.m4399.forumslib.utils.MyLog;

/**
 * 触摸事件出现异常时输出调试信息的ListView
 */
public class ForumsListViewForDebug extends ListView {

    /**
     * Free text supplied through setDebugInfo and logged when touch handling throws; it may be
     * null.
     */
    private String debugInfo;

    public ForumsListViewForDebug(Context context) {super(context);}


    public ForumsListViewForDebug(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForumsListViewForDebug(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @TargetApi(21)
    public ForumsListViewForDebug(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String getDebugInfo() {
        return debugInfo;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the two caught exception types are handled, and the event then counts as not
        // consumed; any other exception still propagates.
        try {
            return super.onTouchEvent(event);
        }catch (NullPointerException | ArrayIndexOutOfBoundsException e){
            MyLog.error(getDebugInfo());
        }
        return false;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }
}

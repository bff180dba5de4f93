/*
 * Draws a horizontal track for a CommonSlidingView: a background line across the full width, a
 * segment for each PagingInfo after the first over that group's page range, and a highlight
 * marking the current position. onMeasure supplies the sizes and setLines and setHighLine supply
 * the drawables. bindSlidingView reads the page count, then moveHighLine places the highlight and
 * invalidates. onDraw reads both lines and highLine, so set them before the first draw.
 */
package com.m4399.forums.ui.widgets.commonsliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;

import java.util.List;

public class LineLightbar extends View {

    private Drawable highLine;
    /**
     * Index 0 is the full-width background; index i draws the range of list entry i.
     */
    private Drawable[] lines;

    private int viewWidth, viewHeight;

    private int lineHeight, lineTop, highLineHeight, lineWidth, highLineTop;

    private CommonSlidingView slidingView;

    private int pageCount;
    /**
     * Fraction of the width per page; for example, 4 pages give 0.25.
     */
    private float pageScale;

    public LineLightbar(Context context) {
        super(context);
    }



    public LineLightbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineLightbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setHighLine(Drawable dr){
        if(dr == null) return;
        highLine = dr;
        highLineHeight = highLine.getIntrinsicHeight();
    }


    public void setLines(Drawable[] drs){
        if(drs == null) return;
        // The drawables are copied into a new array; the line height is taken from the first
        // drawable alone.
        lines = new Drawable[drs.length];
        for(int i = 0; i < drs.length; i++){
            lines[i] = drs[i];
        }

        lineHeight = drs[0].getIntrinsicHeight();
    }





    public void bindSlidingView(CommonSlidingView slidingView, int pageIndex){
        this.slidingView = slidingView;
        pageCount = slidingView.getPageCount();
        pageScale = 1.0f / pageCount;

        // lineWidth uses the measured width, so bind after measuring; with a width of 400 and 4
        // pages the highlight is 100 wide.
        lineWidth = viewWidth / pageCount;
        moveHighLine(pageIndex);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //draw bg
        if(lines[0] != null){
            lines[0].setBounds(0, lineTop, viewWidth, lineTop + lineHeight);
            lines[0].draw(canvas);
        }


        if(slidingView != null){
            List<PagingInfo> list = slidingView.getList();
            int[] interval;
            if(list != null && list.size() > 1){
                // The loop starts at 1 because index 0 is the background, and it stops when list
                // entries outnumber the drawables.
                for(int i = 1; i < list.size(); i++){
                    if(i > lines.length - 1){
                        break;
                    }
                    if(lines[i] != null){
                        PagingInfo page =  list.get(i);
                        interval = slidingView.getPageRange(page);

                        // Page units are turned into pixels; a range of 2 to 4 out of 8 pages on a
                        // width of 400 spans 100 to 200.
                        lines[i].setBounds((int)(interval[0]*viewWidth * pageScale), lineTop, (int)(interval[1]*viewWidth * pageScale), lineTop + lineHeight);
                        lines[i].draw(canvas);
                    }
                }
            }
        }

        //draw highLine
        highLine.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Centers the lines vertically; a height of 20 with a line height of 4 gives a top of 8.
        lineTop = (viewHeight - lineHeight) / 2;
        highLineTop = (viewHeight - highLineHeight) / 2;
    }

    public void moveHighLine(int pageIndex){
        if(slidingView == null)return;

        int w = slidingView.getWidth();
        // A width of 0 before layout returns early and avoids dividing by zero below.
        if(w == 0)return;

        // With viewWidth 400, a slidingView width of 800 and 4 pages, scale is 0.5, and a
        // pageIndex of 800 gives l = 100 and r = 200.
        float scale = viewWidth / (float)slidingView.getWidth();

        int l = (int)(pageIndex * scale * pageScale);
        int r = l + lineWidth;


        highLine.setBounds(l, highLineTop, r, highLineTop + highLineHeight);
        invalidate();
    }
}

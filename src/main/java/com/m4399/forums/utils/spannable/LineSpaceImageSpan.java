/*
 * Image span that draws its drawable against the bottom of the line. Constructors given a TextView
 * store its mSpacingAdd value, read through ReflectUtil, in spacingAdd. draw translates the canvas
 * using the line bottom, the alignment and that value, then draws the cached drawable.
 */
package com.m4399.forums.utils.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.m4399.forumslib.utils.ReflectUtil;

import java.lang.ref.WeakReference;

public class LineSpaceImageSpan extends ImageSpan {

    private WeakReference<Drawable> drawableRef;

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<>(d);
        }

        return d;
    }

    public LineSpaceImageSpan(Drawable b) {
        super(b);
    }

    public LineSpaceImageSpan(Drawable b, int verticalAlignment, TextView t) {
        super(b, verticalAlignment);
        // Without a TextView, spacingAdd stays null and draw makes no spacing adjustment.
        if (t != null)
            spacingAdd = (Float) ReflectUtil.get(t, "mSpacingAdd");
    }

    public LineSpaceImageSpan(Bitmap b, int verticalAlignment, TextView t) {
        // Unlike the other constructors this one needs t, because it takes the context from it.
        super(t.getContext(), b, verticalAlignment);
        spacingAdd = (Float) ReflectUtil.get(t, "mSpacingAdd");
    }

    public LineSpaceImageSpan(Context context, int resourceId, int verticalAlignment, TextView t) {
        super(context, resourceId, verticalAlignment);
        if (t != null)
            spacingAdd = (Float) ReflectUtil.get(t, "mSpacingAdd");
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // get the drawable to draw
        Drawable b = getCachedDrawable();
        canvas.save();

        // Puts the drawable's bottom on the line bottom. For bottom 120 and a 30-high drawable
        // this gives 90; baseline alignment with descent 8 gives 82, and a spacingAdd of 4 then
        // gives 78.
        int transY = bottom - b.getBounds().bottom;
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // baseline alignment: lift the drawable above the descent
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        }
        // subtract the TextView's extra line spacing on API level 21 and below
        if(spacingAdd != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            transY -= spacingAdd;

        canvas.translate(x, transY);

        b.draw(canvas);
        canvas.restore();
    }

    Float spacingAdd;
}

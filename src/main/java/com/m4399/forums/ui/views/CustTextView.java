/*
 * Shortens text with a trailing ellipsis at draw time and forwards taps on clickable spans. In
 * onDraw, a view inflated with android:singleLine whose text is longer than singleLineHandleLen
 * goes through ellipsizeText, which fits the text to the measured width with TextUtils.ellipsize.
 * Below API 16, applyMaxLinesEllipsis instead lays the text out with StaticLayout and trims it to
 * maxLines lines. originalText holds the text that trimming starts from, and onTextChanged and
 * onMeasure both reset it to the current text. settingEllipsizedText keeps the view's own setText
 * from re-arming pendingEllipsize, which setMaxLines and outside text changes set.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustTextView extends TextView {

    /**
     * Notified from applyMaxLinesEllipsis only when the ellipsized state flips.
     */
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    /**
     * Set by text changes from outside and by a positive setMaxLines, and cleared once
     * applyMaxLinesEllipsis runs, so the multi-line trim happens once per change.
     */
    private boolean pendingEllipsize;
    private boolean ellipsized;
    /**
     * Copies of the values passed to setLineSpacing, so buildLayout breaks lines with the same
     * spacing the view draws with.
     */
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;
    private boolean singleLine;
    /**
     * Read from XML as -1 when the attribute is absent; with the one-argument constructor no
     * attributes are read and it stays 0, which leaves max-lines trimming off.
     */
    private int singleLineHandleLen;
    private int maxLines;
    private boolean settingEllipsizedText;
    private CharSequence originalText;
    private boolean ellipsizeApplied;
    /**
     * Records that the platform END ellipsize was replaced by null, so later passes still qualify
     * even though getEllipsize now returns null.
     */
    private boolean endEllipsizeCleared;


    public CustTextView(Context context) {
        super(context);
    }

    public CustTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CustTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        singleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "singleLine", false);
        maxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", -1);
    }

    /**
     * Returns the field rather than the platform value, and applyMaxLinesEllipsis relies on it.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // singleLineHandleLen defaults to 0, so any non-empty text qualifies until it is set; with
        // it at 20, a 25-character text is ellipsized and a 15-character one is not.
        if (singleLine && originalText.length() > singleLineHandleLen) {
            ellipsizeText();
        }
        // On API 16 and later this view leaves max-lines ellipsizing to the platform.
        if (Build.VERSION.SDK_INT < 16) {
            applyMaxLinesEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Any exception thrown while the platform fills in the accessibility node is printed and
        // swallowed instead of propagating.
        try {
            super.onInitializeAccessibilityNodeInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshed after each measure so ellipsizeText works from the text the view currently
        // holds.
        originalText = getText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        // Text the view sets itself while trimming must not schedule another trim pass.
        if (settingEllipsizedText == false) {
            pendingEllipsize = true;
        }
        // This also runs when the view sets its own trimmed text, so originalText then holds the
        // shortened text.
        originalText = text;
        ellipsizeApplied = false;
    }

    // taps on a clickable span are handled here and consume the event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are checked; other actions go straight to the platform
        // handler.
        CharSequence text = getText();
        boolean consLink = false;
        if (text instanceof Spanned) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates are moved into layout space, with padding removed and scroll
                // added, then mapped to a line and a character offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();

                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                Spanned spanned = (Spanned) text;
                ClickableSpan[] link = spanned.getSpans(off, off, ClickableSpan.class);

                // Both DOWN and UP on a span are consumed, but only UP calls onClick, and only on
                // the first span found at that offset.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this);
                    }
                    consLink = true;
                }
            }
        }

        return consLink ? true : super.onTouchEvent(event);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        spacingAdd = add;
        spacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        // Zero or negative limits do not schedule a trim.
        if (maxLines > 0) {
            pendingEllipsize = true;
        }
    }

    public void setSingleLineHandleLen(int singleLineHandleLen) {
        this.singleLineHandleLen = singleLineHandleLen;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // New text from outside may be ellipsized again by ellipsizeText.
        ellipsizeApplied = false;
        super.setText(text, type);
    }

    /**
     * Trims text to fit getMaxLines lines at the view's width and appends "...". It runs only when
     * a pass is pending, the limit is positive and END truncation is requested, or was requested
     * and then cleared here.
     */
    private void applyMaxLinesEllipsis() {
        if (pendingEllipsize && getMaxLines() > 0 && (TextUtils.TruncateAt.END.equals(getEllipsize())
                || (endEllipsizeCleared && getEllipsize() == null))) {
            pendingEllipsize = false;
            // The platform ellipsize is cleared so it does not truncate the text a second time on
            // top of the manual trim.
            super.setEllipsize(null);
            endEllipsizeCleared = true;

            int maxLines = getMaxLines();
            CharSequence originalText = this.originalText;
            boolean ellipsized = false;
            if (maxLines != -1) {
                Layout layout = buildLayout(originalText);
                if (layout.getLineCount() > maxLines) {
                    originalText = this.originalText.subSequence(0, layout.getLineEnd(maxLines - 1));

                    while (buildLayout(originalText + "...").getLineCount() > maxLines) {
                        originalText = originalText.subSequence(0, originalText.length() - 1);
                    }

                    // String concatenation turns the result into a plain String, so any spans in
                    // the original text are lost.
                    originalText = originalText + "...";

                    ellipsized = true;
                }
            }

            // When trimming changed nothing, setText is skipped; otherwise the trimmed text is set
            // with settingEllipsizedText raised, and the finally block lowers it even if setText
            // throws.
            if (!originalText.equals(getText())) {
                settingEllipsizedText = true;

                try {
                    setText(originalText);
                } finally {
                    settingEllipsizedText = false;
                }
            }

            // Listeners hear only transitions, not every pass.
            if (ellipsized != this.ellipsized) {
                this.ellipsized = ellipsized;

                for (EllipsizeListener listener : ellipsizeListeners) {
                    listener.onEllipsizeChanged(ellipsized);
                }
            }
        }
    }

    private Layout buildLayout(CharSequence text) {
        // Lines are broken at the view width minus horizontal padding, with includepad off.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);
    }

    private void ellipsizeText() {
        // only ellipsize text again if using end truncation and we haven't ever applied it before
        if (!ellipsizeApplied && TextUtils.TruncateAt.END.equals(getEllipsize())) {
            CharSequence ellipsizedText;
            // Spanned text keeps its spans through TextUtils.ellipsize and is fitted to the full
            // measured width; plain text is converted to a String and fitted to the width minus
            // horizontal padding.
            if (originalText instanceof Spanned) {
                ellipsizedText = TextUtils.ellipsize(originalText, getPaint(), getMeasuredWidth(), TextUtils.TruncateAt.END);
            } else {
                ellipsizedText = TextUtils.ellipsize(originalText.toString(), getPaint(), getMeasuredWidth() - getPaddingRight() - getPaddingLeft(), TextUtils.TruncateAt.END);
            }
            // Text is replaced only when ellipsize produced something non-empty that differs from
            // originalText, so text that already fits is left alone.
            if (!TextUtils.isEmpty(ellipsizedText) && !ellipsizedText.equals(originalText)) {
                ellipsizeApplied = true;
                setText(ellipsizedText);
            }
        }
    }

    /**
     * Listener for being notified when the lines are ellipsized.
     */
    public interface EllipsizeListener {
        /**
         * This method is called to notify you that the ellipsized state has changed.
         *
         * @param ellipsized <code>true</code> iff the text is ellipsized
         */
        void onEllipsizeChanged(boolean ellipsized);
    }
}

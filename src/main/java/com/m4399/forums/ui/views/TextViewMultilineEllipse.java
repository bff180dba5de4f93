/*
 * A TextView that shortens its own text to the set maxLines and appends "..." instead of using
 * platform ellipsizing, which setEllipsize ignores. Text changes and setMaxLines only record the
 * full text and mark the view dirty. The next onDraw measures with StaticLayout at the current
 * width, sets the shortened text and notifies OnEllipsizeChangeListeners when the ellipsized state
 * flips. settingText stops that internal setText from overwriting the stored full text.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextViewMultilineEllipse extends TextView {
    private boolean ellipsized;
    private int maxLines;
    private boolean maxLinesSet;

    private String originalText;

    private final List<OnEllipsizeChangeListener> listeners;

    private boolean needsUpdate;

    private float spacingMulti;
    private float spacingAdd;

    private boolean settingText;

    public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.listeners = new ArrayList<>();
        // TextView's constructor applies an attribute maxLines through the overridden setMaxLines
        // before this body runs, and maxLinesSet has no initializer, so that value is kept.
        // Otherwise -1 means no limit.
        if (!maxLinesSet) {
            this.maxLines = -1;
        }
        this.spacingMulti = 1.0f;
        this.spacingAdd = 0.0f;
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listeners = new ArrayList<>();
        if (!maxLinesSet) {
            this.maxLines = -1;
        }
        this.spacingMulti = 1.0f;
        this.spacingAdd = 0.0f;
    }

    public TextViewMultilineEllipse(Context context) {
        super(context);
        this.listeners = new ArrayList<>();
        this.maxLines = -1;
        this.spacingMulti = 1.0f;
        this.spacingAdd = 0.0f;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    private void applyEllipsis() {
        // Whether the text had to be shortened
        boolean textChanged = false;

        final int layoutLineCount = getMaxLines();
        String workingText = originalText;

        if (layoutLineCount != -1) {
            Layout workingLayout = createLayout(workingText);

            if (workingLayout.getLineCount() > layoutLineCount) {
                // Example: with maxLines 2 and text laid out in 4 lines whose second line ends at
                // offset 40, this keeps the first 40 characters, trimmed. The loop then drops 3
                // characters at a time until that text plus "..." fits in 2 lines.
                workingText = originalText.substring(0, workingLayout.getLineEnd(layoutLineCount - 1)).trim();
                while (workingText.length() > 0
                        && createLayout(workingText + "...").getLineCount() > layoutLineCount) {
                    workingText = workingText.substring(0, Math.max(0, workingText.length() - 3));
                }

                workingText = workingText + "...";
                textChanged = true;
            }
        }

        // The text is set only when it differs. settingText stops onTextChanged from storing the
        // shortened text as the original.
        if (!workingText.equals(getText())) {
            settingText = true;
            try {
                setText(workingText);
            } finally {
                settingText = false;
            }
        }

        needsUpdate = false;
        // Listeners hear only about changes, so text that stays shortened across several updates
        // triggers one notification.
        if (textChanged != ellipsized) {
            ellipsized = textChanged;
            for (OnEllipsizeChangeListener listener : listeners) {
                listener.onEllipsizeChanged(textChanged);
            }
        }
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    private Layout createLayout(String text) {
        // The width is the view width minus horizontal padding, so the result is meaningful only
        // after layout; this is why the work waits for onDraw.
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL,
                spacingMulti,
                spacingAdd,
                false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsUpdate) {
            // Clears any platform ellipsize so it cannot truncate the already shortened text a
            // second time.
            super.setEllipsize(null);
            applyEllipsis();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            originalText = text.toString();
            needsUpdate = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so that createLayout measures with the same spacing the view draws with.
        spacingAdd = add;
        spacingMulti = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Recorded here as well as in TextView, because getMaxLines returns this field and
        // applyEllipsis reads it on the next draw.
        this.maxLines = maxlines;
        maxLinesSet = true;
        needsUpdate = true;
    }


    public interface OnEllipsizeChangeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}

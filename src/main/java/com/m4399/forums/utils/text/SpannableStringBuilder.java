package com.m4399.forums.utils.text;

import com.m4399.forumslib.utils.MyLog;

/**
 * An out-of-range call is logged and ignored instead of throwing, and the builder is left as it
 * was.
 */
public class SpannableStringBuilder extends android.text.SpannableStringBuilder {


    /**
     * Create a new SpannableStringBuilder with empty contents
     */
    public SpannableStringBuilder() {
        super();
    }

    /**
     * Create a new SpannableStringBuilder containing a copy of the
     * specified text, including its spans if any.
     */
    public SpannableStringBuilder(CharSequence text) {
        super(text);
    }

    /**
     * Create a new SpannableStringBuilder containing a copy of the
     * specified slice of the specified text, including its spans if any.
     */
    public SpannableStringBuilder(CharSequence text, int start, int end) {
        super(text, start, end);
    }

    @Override
    public android.text.SpannableStringBuilder delete(int start, int end) {
        if (!checkRange(start, end, this.length())){
            return this;
        }
        // Any exception from the platform is swallowed and the unchanged builder is returned.
        try {
            return super.delete(start, end);
        } catch (Exception e) {
            return this;
        }
    }

    @Override
    public android.text.SpannableStringBuilder replace(int start, int end, CharSequence tb) {
        if (!checkRange(start, end, this.length())){
            return this;
        }
        try {
            return super.replace(start, end, tb);
        } catch (Exception e) {
            return this;
        }
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        if (!checkRange(start, end, this.length())){
            // A bad range returns the whole builder, not an empty sequence.
            return this;
        }
        try {
            return super.subSequence(start, end);
        } catch (Exception e) {
            return this;
        }
    }

    /**
     * check range
     */
    private boolean checkRange(int start, int end, int length) {
        // A valid range needs 0 <= start <= end <= length. For length 5, (2,5) passes while (3,2)
        // and (0,6) fail.
        if (start < 0 || end < 0 || start > end || start > length || end > length) {
            MyLog.warn("check error start:{},end:{},len:{} return original ssb", start, end, length);
            return false;
        }
        return true;
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {
        // A span with a bad range is dropped without any notice to the caller beyond the log.
        if (!checkRange(start, end, this.length())) {
            return;
        }
        super.setSpan(what, start, end, flags);
    }

}

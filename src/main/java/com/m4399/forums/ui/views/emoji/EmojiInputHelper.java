/*
 * Watches an EditText and undoes any edit that inserts two or more characters at once when one of
 * them falls outside the accepted character ranges, showing a warning toast. beforeTextChanged
 * saves the text and cursor, and onTextChanged checks the inserted run starting at that saved
 * cursor, restoring the saved text on failure. The ignoreChange flag makes the watcher skip the
 * one change that its own setText call triggers. bindEditText must be called before any text
 * change reaches the watcher.
 */
package com.m4399.forums.ui.views.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.m4399.forums.R;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 表情输入辅助类，拦截某些不能输入的字符
 *
 */
public class EmojiInputHelper implements TextWatcher {

    /**
     * Cursor end saved before each change; the inserted run is read from here rather than from the
     * start argument.
     */
    private int lastSelectionEnd;

    private String lastText;

    /**
     * Set just before the text is restored, so the callbacks that setText causes skip checking;
     * onTextChanged clears it again.
     */
    private boolean ignoreChange;

    private EditText editText;

    private String customWarning;

    public void bindEditText(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (ignoreChange) {
            return;
        }
        lastSelectionEnd = editText.getSelectionEnd();
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ignoreChange) {
            ignoreChange = false;
            return;
        }

        // 只检查一次插入多个字符的情况（如表情的代理对），含非法字符时恢复原文本
        if (count < 2 || (s.length() < lastSelectionEnd + count)) {
            return;
        }

        // Example: with the cursor at 5, pasting a surrogate pair gives count 2, so s[5,7) is
        // checked; surrogate halves lie in 0xD800–0xDFFF, outside every accepted range, so the
        // edit is reverted.
        if (containsInvalidChars(s.subSequence(lastSelectionEnd, lastSelectionEnd +
                count).toString())) {
            ignoreChange = true;
            //如果设置了自定义warning提示就是用错定义的，否则使用默认的移除表情
            ForumsToastUtil.showWarning(StringUtils.isBlank(customWarning) ? editText.getContext().getResources().getString(R.string.personal_center_edit_no_emoji_tips) : customWarning);
            editText.setText(lastText);
            Editable etext = editText.getText();
            if (etext instanceof Spannable) {
                // Puts the cursor at the end of the restored text, not back at lastSelectionEnd.
                Selection.setSelection(etext, etext.length());
            }
            return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Do nothing
    }

    public boolean containsInvalidChars(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!isValidChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, line feed and carriage return, plus 0x20–0xD7FF and 0xE000–0xFFFD; other
     * control characters, all surrogate halves, 0xFFFE and 0xFFFF count as invalid.
     */
    private boolean isValidChar(char ch) {
        if (ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD) {
            return true;
        } else if ((ch >= 0x20)
                && (ch <= 0xD7FF)
                || (ch >= 0xE000 && ch <= 0xFFFD) || (ch >= 0x10000 && ch <= 0x10FFFF)) {
            return true;
        }
        return false;
    }
}

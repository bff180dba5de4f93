/*
 * Combines a search field, a clear icon and a search button whose views are declared in XML inside
 * this layout. References to them are looked up in onFinishInflate, so the methods that use them
 * work only after inflation has completed. Typing toggles the clear icon. The search button and
 * the keyboard search action both run a blank-input check before the search listener is called.
 * The clear listener is notified after the text has been wiped.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.utils.ForumsToastUtil;

/**
 * 带有本身删除按钮作用的EditText。
 * <p>为了方便使用，ForumsSearchView包含一个编辑框和一个按钮，并控制两者展示的逻辑。
 * <p>当编辑框中有文字的时候，会自动显示删除文字的按钮
 * <p>点击按钮，则会删除编辑框中的内容
 */
public class ForumsSearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * 输入框编辑器
     */
    private EditText editText;
    /**
     * Visible only while the field holds text.
     */
    private ImageView clearButton;
    private Button searchButton;
    /**
     * 当点击搜索按钮的事件监听
     */
    private OnClickListener searchListener;
    /**
     * 当点击清除按钮的事件监听
     */
    private OnClickListener clearListener;

    /**
     * Warning text resource shown for blank searches; 0 selects the default text.
     */
    private int nullHintResId = 0;

    public ForumsSearchView(Context context) {
        // Children are not looked up here; that happens in onFinishInflate.
        super(context);
    }

    public ForumsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取输入框的文本
     */
    public String getEditContent() {
        // Returns the raw text, untrimmed, for the search listener to read after a click.
        return editText.getText().toString();
    }

    /**
     * 获取编辑框
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 获取搜索按钮的事件监听
     */
    public OnClickListener getOnSearchClickListener() {
        return searchListener;
    }

    public Button getSearchBtn() {
        return searchButton;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_view_search_clear_btn: {
                editText.getText().clear();
                if (clearListener != null) {
                    clearListener.onClick(v);
                }
            }
            break;
            case R.id.m4399_view_search_btn: {
                String text = editText.getText().toString();
                // A blank search such as "  " clears the field and shows nullHintResId if it was
                // set, otherwise the default warning; the search listener is not called.
                if (text == null || TextUtils.isEmpty(text.trim())) {
                    editText.getText().clear();
                    if (nullHintResId == 0) {
                        ForumsToastUtil.showWarning(R.string.common_please_input_search_key);
                    } else {
                        ForumsToastUtil.showWarning(nullHintResId);
                    }
                } else {
                    if (searchListener != null) {
                        // The listener receives the button view and reads the query through
                        // getEditContent or getEditText.
                        searchListener.onClick(v);
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == editText && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Sends the keyboard search action through the button so it passes the same blank
            // check; returning true consumes it.
            searchButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        // The lookups require the XML children to be present, which they are only once inflation
        // has finished.
        editText = (EditText) findViewById(R.id.m4399_view_search_edt);
        clearButton = (ImageView) findViewById(R.id.m4399_view_search_clear_btn);
        searchButton = (Button) findViewById(R.id.m4399_view_search_btn);

        editText.setOnClickListener(this);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // The super call comes after the fields and listeners are set.
        super.onFinishInflate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text hides the clear icon and any character shows it; this runs on every edit,
        // including the clear performed in onClick.
        int visibility = TextUtils.isEmpty(s) ? GONE : VISIBLE;
        clearButton.setVisibility(visibility);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置提示
     */
    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Stores the warning shown on blank searches; 0 restores the default.
     */
    public void setNullHint(int resId) {
        nullHintResId = resId;
    }

    /**
     * 设置清除按钮的事件监听
     *
     * @param clearListener 监听对象
     */
    public void setOnClearClickListener(OnClickListener clearListener) {
        this.clearListener = clearListener;
    }

    /**
     * 设置搜索按钮的事件监听
     *
     * @param searchListener 监听对象
     */
    public void setOnSearchClickListener(OnClickListener searchListener) {
        this.searchListener = searchListener;
    }

}

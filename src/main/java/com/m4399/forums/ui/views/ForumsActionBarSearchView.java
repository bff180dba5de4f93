/*
 * Implements an action-bar search bar. It inflates its own layout into a horizontal row and
 * registers itself as the listener for the edit box, clear icon, search button and back control.
 * Every user action is handled in one place and forwarded to a single SearchBarOperateListener.
 * Typing shows or hides the clear icon. The keyboard's search action replays a click on the search
 * button, so both routes pass through the same blank-input check in onClick. Each callback checks
 * the listener for null, so before setOnSearchBarOperateListenr is called only the local effects
 * happen: clearing the text and showing the warning toast.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * Serves as click, text-change, editor-action and focus listener for its own children, so all
 * child events arrive in the methods below.
 */
public class ForumsActionBarSearchView extends LinearLayout implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private EditText editText;
    private ImageView clearButton;
    /**
     * Receives every outward callback; while it is null, events are handled locally and nothing is
     * reported.
     */
    private SearchBarOperateListener searchListener;

    /**
     * Callbacks through which the host reacts to the bar; onSearchClick is only reached when the
     * text is non-blank after trimming.
     */
    public interface SearchBarOperateListener {

        /**
         * 搜索点击
         *
         * @param v 点击图标或是界面图
         * @param key 搜索关键字
         */
        void onSearchClick(View v, String key);

        /**
         * 当搜索输入框被点击
         *
         * @param v  搜索输入框
         */
        void onSearchEditClick(EditText v);

        /**
         * 当搜索输入框获取到焦点
         *
         * @param v  搜索输入框
         */
        void onSearchEditFocused(EditText v);

        /**
         * 当搜索清除按钮点击
         */
        void onSearchClearClick();

        /**
         * 当主页搜索回退点击
         */
        void onSearchHomeAsUpClick(View v);

    }

    public ForumsActionBarSearchView(Context context) {
        super(context);
        initView(context);
    }

    public ForumsActionBarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout's children to this view; the findViewById lookups below depend on
        // this running first.
        LinearLayout.inflate(context, R.layout.m4399_view_actionbar_search_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = (EditText) findViewById(R.id.m4399_view_actionbar_search_view_edt);
        clearButton = (ImageView) findViewById(R.id.m4399_view_actionbar_search_view_clear_btn);

        findViewById(R.id.m4399_view_actionbar_search_view_homeasup).setOnClickListener(this);
        findViewById(R.id.m4399_view_actionbar_search_view_btn).setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Starts with the clear icon hidden because the box begins empty; the cast picks the
        // String overload, and TextUtils.isEmpty treats null as empty.
        updateClearButton((String) null);
        // Enlarges the edit box's touchable area through ViewUtils, passing 20.0F as the expansion
        // amount.
        ViewUtils.expandViewTouchDelegate(editText, 20.0F);
    }

    public EditText getEditText() {
        return editText;
    }

    public SearchBarOperateListener getOnSearchOperateListenr() {
        return searchListener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked child's id; any id not listed falls to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.m4399_view_actionbar_search_view_edt: {
                if (searchListener != null) {
                    searchListener.onSearchEditClick(editText);
                }
            }
            break;
            case R.id.m4399_view_actionbar_search_view_clear_btn: {
                // Clearing the text fires onTextChanged, which hides the clear icon again before
                // the listener is told.
                editText.getText().clear();
                if (searchListener != null) {
                    searchListener.onSearchClearClick();
                }
            }
            break;
            case R.id.m4399_view_actionbar_search_view_btn: {
                // The blank check uses the trimmed text, so "   " counts as empty: the box is
                // wiped, a warning toast is shown and onSearchClick is not called.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    editText.getText().clear();
                    ForumsToastUtil.showWarning(R.string.common_please_input_search_key);
                } else {
                    if (searchListener != null) {
                        // The key handed over is the untrimmed text, so " cat " reaches the
                        // listener with its spaces.
                        String key = editText.getText().toString();
                        searchListener.onSearchClick(v, key);
                    }
                }
            }
            break;
            case R.id.m4399_view_actionbar_search_view_homeasup: {
                if (searchListener != null) {
                    searchListener.onSearchHomeAsUpClick(v);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Routes the keyboard search action through performClick so it gets the same blank check.
        // Returning true consumes it; other actions return false and keep their default handling.
        if (v == editText && actionId == EditorInfo.IME_ACTION_SEARCH) {
            findViewById(R.id.m4399_view_actionbar_search_view_btn).performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is reported; losing focus is ignored.
        if (v == editText && hasFocus) {
            if (searchListener != null) {
                searchListener.onSearchEditFocused(editText);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the clear icon appears with the first character and disappears as
        // soon as the text is empty.
        updateClearButton(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void updateClearButton(String text) {
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setOnSearchBarOperateListenr(SearchBarOperateListener listener) {
        this.searchListener = listener;
    }
}

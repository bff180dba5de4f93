/*
 * A horizontal row holding an EditText and a clear icon, both inflated from a layout and styled in
 * initView from the ClearableEdittext attributes. The view registers itself as the icon's click
 * listener and as the field's click, text and focus listener, so these callbacks together decide
 * whether the icon shows. It shows when the text is non-empty after an edit, and on gaining focus
 * only if text exists. Tapping it empties the field, which hides it again through onTextChanged.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 带清除图标的编辑框
 */
public class ClearableEditText extends LinearLayout implements View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener {

    private ImageView clearButton;
    private EditText editText;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LinearLayout.inflate(context, R.layout.m4399_view_clearable_edittext, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ClearableEdittext);
        final String hint = arr.getString(3);
        final Drawable clearIcon = arr.getDrawable(8);
        final Drawable startIcon = arr.getDrawable(5);
        final float startIconPadding = arr.getDimensionPixelSize(6, 0);
        // The size is read as a pixel dimension, so it is applied below with COMPLEX_UNIT_PX and
        // not scaled a second time.
        final float textSize = arr.getDimensionPixelSize(0, DensityUtils.dip2px(context, 15));
        final int textColor = arr.getColor(1, Color.BLACK);
        final int textColorHint = arr.getColor(2, Color.GRAY);
        // With no inputType attribute the field gets TYPE_CLASS_TEXT, which is then only widened by
        // the no-suggestions flag.
        final int inputType = arr.getInt(7, InputType.TYPE_CLASS_TEXT);
        // -1 is the "no limit" default. Any other value replaces the field's filter array with a
        // single LengthFilter, so filters set by the layout are dropped; e.g. 11 stops input at 11
        // characters.
        final int maxLength = arr.getInt(4, -1);
        editText = (EditText) findViewById(R.id.m4399_view_clearable_edittext_edt);
        if (-1 != maxLength){
           InputFilter filters[] = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }
        clearButton = (ImageView) findViewById(R.id.m4399_view_clearable_edittext_clear_btn);

        if (!TextUtils.isEmpty(hint))
            editText.setHint(hint);
        if (clearIcon != null)
            clearButton.setImageDrawable(clearIcon);
        if (startIcon != null)
            editText.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
        editText.setCompoundDrawablePadding((int) startIconPadding);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextColor(textColor);
        editText.setHintTextColor(textColorHint);
        editText.setInputType(inputType);

        // All listeners point back to this view, so the visibility rules below live in one place.
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setOnClickListener(this);
        
        // This must run after setInputType(inputType); if it ran earlier, that call would
        // overwrite the no-suggestions flag.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        
        // Recycled only after every attribute has been read; reading from the array after this is
        // not allowed.
        arr.recycle();
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m4399_view_clearable_edittext_clear_btn:
                editText.getText().clear();
                break;
            case R.id.m4399_view_clearable_edittext_edt:
                // Tapping the field re-checks the icon, so it shows again after hideClearButton if
                // the field still has text.
                int visibility = TextUtils.isEmpty(editText.getText().toString())? View.GONE : View.VISIBLE;
                clearButton.setVisibility(visibility);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus loss the icon always hides; on focus gain it shows only for non-empty text.
        int visibility = hasFocus && !TextUtils.isEmpty(editText.getText())? View.VISIBLE : View.GONE;
        clearButton.setVisibility(visibility);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike onFocusChange, this ignores focus, so text set from code shows the icon even on
        // an unfocused field.
        int visibility = TextUtils.isEmpty(s)? View.GONE : View.VISIBLE;
        clearButton.setVisibility(visibility);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    
    /**
     * The icon stays hidden only until the next text change, focus change or tap on the field.
     */
    public void hideClearButton() {
        clearButton.setVisibility(View.GONE);
    }
}

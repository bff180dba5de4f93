/*
 * A password field with a clear icon and a show-password toggle, inflated from a layout and styled
 * from the same ClearableEdittext attributes as the plain clearable field. Only the styling
 * attributes are read; the field's initial input type comes from the layout and changes only when
 * the toggle is clicked. Text and focus callbacks decide the clear icon's visibility, and the
 * click handler serves both icons by view id. Unlike the plain variant, the field itself has no
 * click listener, so tapping it does not re-check the icon.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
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
 * 带清除图标的密码编辑框
 */
public class ClearablePwdEditText extends LinearLayout implements View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener {

    private ImageView clearButton;
    private ImageView lookPwdButton;
    private EditText editText;

    public ClearablePwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LinearLayout.inflate(context, R.layout.m4399_view_clearable_pwd_edittext, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ClearableEdittext);
        final String hint = arr.getString(3);
        final Drawable clearIcon = arr.getDrawable(8);
        final Drawable startIcon = arr.getDrawable(5);
        // Read as pixel dimensions, so the padding is cast to int and the text size is applied
        // with COMPLEX_UNIT_PX.
        final float startIconPadding = arr.getDimensionPixelSize(6, 0);
        final float textSize = arr.getDimensionPixelSize(0, DensityUtils.dip2px(context, 15));
        final int textColor = arr.getColor(1, Color.BLACK);
        final int textColorHint = arr.getColor(2, Color.GRAY);
        // Recycled right after the reads; nothing later touches the array.
        arr.recycle();


        editText = (EditText) findViewById(R.id.m4399_view_clearable_pwd_edittext_edt);
        clearButton = (ImageView) findViewById(R.id.m4399_view_clearable_pwd_edittext_clear_btn);
        lookPwdButton = (ImageView) findViewById(R.id.m4399_view_clearable_pwd_edittext_look_pwd_btn);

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

        // The field is not given a click listener here, so only text and focus changes move the
        // clear icon.
        clearButton.setOnClickListener(this);
        lookPwdButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m4399_view_clearable_pwd_edittext_clear_btn:
                editText.getText().clear();
                break;
            case R.id.m4399_view_clearable_pwd_edittext_look_pwd_btn:
                // The toggle's selected state records which of the two input types is applied, and
                // each click swaps it. Selected means the type without TYPE_CLASS_TEXT; unselected
                // means TYPE_CLASS_TEXT with the password variation.
                if (!lookPwdButton.isSelected()) {
                    lookPwdButton.setSelected(true);
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    lookPwdButton.setSelected(false);
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                editText.setSelection(editText.length());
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
        // Runs for every edit, including the clear button's own clear(), which hides the icon when
        // the field empties.
        int visibility = TextUtils.isEmpty(s)? View.GONE : View.VISIBLE;
        clearButton.setVisibility(visibility);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}

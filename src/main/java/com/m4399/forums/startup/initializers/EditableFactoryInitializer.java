/*
 * Swaps the Editable.Factory singleton by reflection. After that, each Editable made through
 * Editable.Factory.getInstance() is a SpannableEditable built on the app's own
 * SpannableStringBuilder.
 */
package com.m4399.forums.startup.initializers;

import android.content.Context;
import android.text.Editable;

import com.m4399.forums.startup.Initializer;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.ReflectUtil;

/**
 * 自定义{@link android.text.Editable.Factory}
 */
public class EditableFactoryInitializer implements Initializer {

    @Override
    public void initialize(Context appContext) {
        // 替换系统默认的Editable.Factory单例
        ReflectUtil.set(Editable.Factory.class, "sInstance", new SpannableFactory());
    }

    public static class SpannableFactory extends Editable.Factory {
        @Override
        public Editable newEditable(CharSequence source) {
            return new SpannableEditable(source);
        }
    }

    /**
     * Fixes only the type; all text behaviour comes from
     * com.m4399.forums.utils.text.SpannableStringBuilder.
     */
    public static class SpannableEditable extends SpannableStringBuilder {
        public SpannableEditable(CharSequence text) {
            super(text);
        }
    }


}

/*
 * Creates the range-checking SpannableStringBuilder for editable text.
 */
package com.m4399.forums.utils.text;

import android.text.Editable;

import com.m4399.forumslib.utils.ReflectUtil;

public class EditableFactory extends Editable.Factory {
    private static EditableFactory sharedFactory = new EditableFactory();

    public static EditableFactory getInstance() {
        return sharedFactory;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return new SpannableStringBuilder(source);
    }
    
    /**
     * Puts this factory into Editable.Factory's static sInstance field through reflection, so its
     * getInstance returns it.
     */
    public void init() {
    	ReflectUtil.set(Editable.Factory.class, "sInstance", getInstance());
    }
}

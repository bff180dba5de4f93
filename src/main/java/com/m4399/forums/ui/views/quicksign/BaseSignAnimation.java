/*
 * Holds the context and view list each animation piece shares; the constructor calls onInit last,
 * so subclasses build their views and animators there.
 */
package com.m4399.forums.ui.views.quicksign;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseSignAnimation {
    protected Context context;
    protected ArrayList<View> views;

    BaseSignAnimation(Context context){
        this.context = context;
        views = new ArrayList<View>();
        // Runs before the subclass constructor body, so subclass fields set in onInit must not
        // have field initializers, which would overwrite them.
        onInit();
    }

    abstract void stopAnimation();

    protected void onInit(){}
}

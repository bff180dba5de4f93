/*
 * Base for emoticons: holds a list position set through PositionAware and a name, and leaves each
 * subclass to define its text pattern.
 */
package com.m4399.forums.models.emoji;

import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;

public abstract class CommonEmotionInfo implements PositionAware {

    /**
     * emotion在列表中顺序
     */
    protected int position;
    protected String name;

    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    public abstract String getPattern();
}

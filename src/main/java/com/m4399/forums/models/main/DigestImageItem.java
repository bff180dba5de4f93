/*
 * Carousel entry. Its JSON fields are set by the injector, while position is private and changes
 * only through PositionAware.setPosition.
 */
package com.m4399.forums.models.main;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;

/**
 * 首页轮播图的一项
 */
@FsonModel
public class DigestImageItem implements PositionAware {

    String imageUrl;
    String desc;
    /** 点击后的跳转类型和地址，见 ForumsHandleUrlUtils.handleSkinUrlJump **/
    int skip;
    String url;

    /**
     * Not parsed from JSON; it stays 0 until setPosition is called.
     */
    private int position;

    public DigestImageItem() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getSkip() {
        return skip;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}

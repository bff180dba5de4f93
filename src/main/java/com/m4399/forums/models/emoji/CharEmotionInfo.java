/*
 * A text emoticon whose name serves both as the inserted character content and as its match
 * pattern.
 */
package com.m4399.forums.models.emoji;

public class CharEmotionInfo extends CommonEmotionInfo {

    public CharEmotionInfo(String name) {
        this.name = name;
    }

    public String getCharContent() {
        return name;
    }

    @Override
    public String getPattern() {
        return name;
    }
}

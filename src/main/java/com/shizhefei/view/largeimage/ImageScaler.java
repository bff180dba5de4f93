/*
 * Sets out the contract for scaling around a pivot point, with ScaleState holding a scale factor
 * together with its matching width and height.
 */
package com.shizhefei.view.largeimage;

/**
 * 图片缩放
 * 
 */
public interface ImageScaler {

    /**
     * 设置缩放
     * 
     * @param scale
     */
    public abstract void setScale(float scale, float pivotX, float pivotY);

    /**
     * 缩放比例及对应的宽高
     */
    public static class ScaleState {
        /**
         * The fields are volatile, so a write on one thread becomes visible to readers on other
         * threads.
         */
        volatile float scale;
        volatile int   width;
        volatile int   height;

        public ScaleState(float scale, int width, int height) {
            this.scale = scale;
            this.width = width;
            this.height = height;
        }

        void setScale2(float scale) {
            this.scale = scale;
        }

        void setHeight(int height) {
            this.height = height;
        }

        void setWidth(int width) {
            this.width = width;
        }
    }
}

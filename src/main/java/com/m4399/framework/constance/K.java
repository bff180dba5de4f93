/*
 * Holds string constants: event tags for the rxbus event channel and the argument key names used
 * to pass captcha data.
 */
package com.m4399.framework.constance;

/**
 * 常量
 */
public class K {

    /**
     * rxbus 事件类型
     */
    public static final class rxbus {
        /** 应用启动 **/
        public static final String TAG_APP_START = "tag.app.start";
        /** 显示图形验证码对话框 **/
        public static final String TAG_COMMON_CAPTCHA_DIALOG = "tag.common.captcha.dialog";
    }

    /**
     * Each value is a key name, so code that stores and code that reads captcha arguments must use
     * the same constant.
     */
    public static final class Captcha {
        /** 验证码数据提供者 **/
        public static final String PROVIDER = "provider";
        /** 验证码图片地址 **/
        public static final String CAPTCHA_URL = "captchaUrl";
        /** 验证码id **/
        public static final String CAPTCHA_ID = "captchaId";
        /** 验证码数值 **/
        public static final String CAPTCHA_VALUE = "captchaValue";
        /** 验证码监听器 **/
        public static final String LISTENER = "listener";
    }
}

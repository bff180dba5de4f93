/*
 * Copies a string to the system clipboard. It always writes through the legacy text
 * ClipboardManager; on API levels above 11 it also sets a plain-text ClipData on the content
 * ClipboardManager. It then shows a success toast.
 */
package com.m4399.forums.utils;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.m4399.forums.R;

public class ClipboardUitls {
    public static void copyToClipboard(Context context, String text) {
        //这种写法兼容低版本
        android.text.ClipboardManager cmb1 = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb1.setText(text);
        android.content.ClipboardManager cmb = null;
        //高于3.0版本
        if (Build.VERSION.SDK_INT > 11) {
            cmb = (android.content.ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            // The "shareUrl" label only describes the clip; paste targets read the text itself.
            ClipData clip = ClipData.newPlainText("shareUrl", text);
            cmb.setPrimaryClip(clip);
        } else {
            cmb1.setText(text);
        }
        ForumsToastUtil.showSuccess(R.string.common_copy_success);
    }
}

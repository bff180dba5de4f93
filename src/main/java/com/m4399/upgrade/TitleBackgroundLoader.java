/*
 * Downloads the upgrade dialog's title background image on its own thread and passes the result to
 * TitleBackgroundBinder through the handler, so binding and showing happen on the handler's
 * thread.
 */
package com.m4399.upgrade;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.m4399.upgrade.model.UpgradeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Runner for load the image of upgrade dialog background
 */
class TitleBackgroundLoader implements Runnable {
    final UpgradeInfo info;
    final Handler handler;
    final UpgradeDialog dialog;

    TitleBackgroundLoader(AppUpgradeManager sdk, UpgradeInfo info, Handler handler, UpgradeDialog dialog) {
        this.info = info;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // A malformed URL also throws an IOException, which leaves the bitmap null.
            URL obj = new URL(info.getTitleBackground());
            URLConnection conn = obj.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            InputStream inputStream = conn.getInputStream();

            // Returns null when the stream cannot be decoded.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Posted whether or not loading succeeded, so the dialog is always shown, with or without
        // the image.
        handler.post(new TitleBackgroundBinder(this, bitmap));
    }

}

/*
 * Runs on the handler's thread after the title image load ends. It binds the bitmap, which is null
 * if loading failed, and then shows the dialog.
 */
package com.m4399.upgrade;

import android.graphics.Bitmap;

/**
 * Runner for show the app upgrade dialog of {@link  AppUpgradeManager}
 */
class TitleBackgroundBinder implements Runnable {
    final TitleBackgroundLoader loader;
    final Bitmap bitmap;

    TitleBackgroundBinder(TitleBackgroundLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.dialog.bindTitleBackground(bitmap);
        loader.dialog.show();
    }

}

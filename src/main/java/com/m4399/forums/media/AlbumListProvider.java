/*
 * Lists the distinct image album names found in the device's external media store, as the result
 * of a background load.
 */
package com.m4399.forums.media;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forumslib.core.RequestTrackable;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册名列表查询
 */
public class AlbumListProvider extends NetworkDataProvider {

    public AlbumListProvider(RequestTrackable requestTrackable, ApiRequest request) {
        super(requestTrackable, request);
    }

    @Override
    public Object loadInBackground() {
        List<String> albums = new ArrayList<>();
        Application application = ForumsApplication.getApplication();
        String[] columns = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cur = null;
        try {
            cur = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            // A null cursor yields an empty list, without even the all-pictures entry.
            if (cur == null) return Collections.emptyList();

            // The all-pictures label comes first. Bucket names then follow in cursor order, each
            // added once.
            albums.add(application.getString(R.string.menu_all_picture));
            while (cur.moveToNext()) {
                String albumName = cur.getString(0);
                if (!albums.contains(albumName)) {
                    albums.add(albumName);
                }
            }
        } finally {
            // The cursor is closed in finally on every path, including the early return.
            if (cur != null) {
                cur.close();
            }
        }
        return albums;
    }
}

/*
 * Loads one page of image file paths from the device's media store, newest first by date taken,
 * optionally limited to a single album. Paging and the album come from the LocalCacheRequest
 * behind this provider. Its cache key carries the album name, and this load advances its total
 * page count.
 */
package com.m4399.forums.media;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.network.request.localdata.LocalCacheRequest;
import com.m4399.forumslib.core.RequestTrackable;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片路径查询
 */
public class PhotoPathProvider extends NetworkDataProvider {

    public PhotoPathProvider(RequestTrackable requestTrackable, ApiRequest apiRequest) {
        super(requestTrackable, apiRequest);
    }

    @Override
    public Object loadInBackground() {
        List<String> paths = new ArrayList<>();
        Application application = ForumsApplication.getApplication();
        String[] projectionPhotos = {MediaStore.Images.Media.DATA};
        String selection = null;
        String[] selectionArgs = null;
        // Assumes the current request is a LocalCacheRequest; its cache key holds the album name.
        LocalCacheRequest request = (LocalCacheRequest) this.currentApi;
        String bucketName = request.getCacheKey();
        // A null key or the all-pictures label leaves selection unset, so images from all albums
        // are returned.
        if (bucketName != null && !bucketName.equals(application.getString(R.string.menu_all_picture))) {
            //选择相册
            selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
            selectionArgs = new String[]{bucketName};
        }

        // Paging is carried in the sort clause as LIMIT offset,count. Start index 40 and page size
        // 20 give datetaken DESC LIMIT 40,20, which returns the 41st to 60th newest rows.
        String sortBy = "datetaken DESC LIMIT " + request.getStartIndex() + "," + request.getPageSize(); //降序

        Cursor photoCursor = null;
        try {
            photoCursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projectionPhotos, selection, selectionArgs, sortBy);
            // With no cursor, an empty list is returned and the total page count is left
            // unchanged.
            if (photoCursor == null) return paths;
            // A full page means more may follow, so one more page is counted; a short page leaves
            // it unchanged.
            if (photoCursor.getCount() == request.getPageSize()) {
                request.setTotalPage(request.getPage() + 1);
            }
            while (photoCursor.moveToNext()) {
                String imagePath = photoCursor.getString(0);
                // Blank paths are skipped, so the list can be shorter than the page count checked
                // above.
                if (StringUtils.isBlank(imagePath)) continue;
                paths.add(imagePath);
            }
        } finally {
            if (photoCursor != null) {
                photoCursor.close();
            }
        }
        return paths;
    }
}

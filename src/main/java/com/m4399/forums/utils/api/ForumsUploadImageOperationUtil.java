/*
 * Uploads a request after first compressing any attached pictures. With a non-empty picture list,
 * Glide's memory cache is cleared and a background task compresses each picture to a maximum width
 * of 720; its callback then attaches the resulting files to the request and hands it to the
 * provider. With a null or empty list the request is loaded directly.
 */
package com.m4399.forums.utils.api;

import android.content.Context;
import android.os.AsyncTask;

import com.m4399.forums.base.cache.CacheDirs;
import com.m4399.forums.base.request.UploadRequest;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.BitmapUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区图片上传统一处理类
 */
public class ForumsUploadImageOperationUtil {

    public static void uploadData(Context context, List<PictureInfo> listImagePath, NetworkDataProvider provider, final UploadRequest request) {
        if (listImagePath != null && !listImagePath.isEmpty()) {
            //如果列表不为空，先压缩图片再上传
            CallBack callBack = new CallBack() {
                @Override
                public void getResult(List<InputStream> listStreams) {
                    // The task in this file reports only through getFileResult; getResult serves
                    // callers that produce input streams instead.
                    request.setStreams(listStreams);
                    provider.loadData(request);
                }
                @Override
                public void getFileResult(List<File> listFiles) {
                    request.setFiles(listFiles);
                    provider.loadData(request);
                }
            };
            // Frees Glide's in-memory images before the compression work starts.
            GlideUtil.getInstance().clearMemoryCache(context);
            new GetImageStreamByMaxWidthTask(listImagePath, context, callBack).execute();

        } else {
            //直接上传请求
            provider.loadData(request);
        }

    }

    /**
     * Receives the prepared upload payload, either as streams or as files.
     */
    public interface CallBack {
        void getResult(List<InputStream> listStreams);

        void getFileResult(List<File> listFiles);
    }


    /**
     * 按最大宽度异步压缩图片，生成待上传的文件
     */
    public static class GetImageStreamByMaxWidthTask extends AsyncTask<Void, Integer, List<File>> {

        private CallBack callBack;
        private List<PictureInfo> listPaths;


        private GetImageStreamByMaxWidthTask(List<PictureInfo> images, Context context, CallBack callBack) {
            // Copies the list, so later changes by the caller do not affect the task.
            this.listPaths = new ArrayList<>(images);
            this.callBack = callBack;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            // Output keeps the input's order and count, one file per picture.
            List<File> listResult = new ArrayList<>();
            for (int i = 0; i < listPaths.size(); i++) {
                // Throwable is caught, so even an OutOfMemoryError falls back to the original
                // file. For example, if the second of three pictures fails, the result is
                // compressed 1, original 2, compressed 3.
                try {
                    //获取压缩文件
                    listResult.add(BitmapUtils.getCompressFile(CacheDirs.getCameraPath(), listPaths.get(i).getPath(), 720));
                } catch (Throwable throwable) {
                    //如果压缩失败，使用原图片文件进行上传
                    listResult.add(new File(listPaths.get(i).getPath()));
                }
            }
            return listResult;
        }


        @Override
        protected void onPostExecute(List<File> result) {
            // Runs on the main thread once compression ends, so provider.loadData is called from
            // the UI thread.
            callBack.getFileResult(result);
        }


    }

}

/*
 * Base class for requests that upload images. The stream and file lists are set beforehand and put
 * into the params under indexed imgs names. buildRequestParams builds them into an
 * UploadRequestParams through ApiRequest's buildParams. A reply with code 100 calls clear(), and
 * closeStreams and clearFiles empty the stored lists.
 */
package com.m4399.forums.base.request;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.UploadRequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadRequest extends ApiRequest {

    private List<InputStream> streams;
    private List<File> files;

    public void clearFiles() {
        if (files != null && !files.isEmpty()) {
            files.clear();
        }
    }

    public void closeStreams() {
        if (streams != null && !streams.isEmpty()) {
            for (InputStream inputStream : streams) {
                if (inputStream != null) {
                    try {
                        inputStream.close();// 关闭本地数据流，防止内存泄露。
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The list is emptied after closing, so a second call does not close the same streams
            // again. setStreams keeps the caller's list, so that list is emptied too.
            streams.clear();
        }
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putStreams(params, streams);
        // Files go in after streams under the same imgs[i] names, so when both lists are set, a
        // file replaces the stream at the same index.
        putFiles(params, files);
    }

    public void putStreams(Map<String, Object> params, List<InputStream> streams) {
        if (streams == null || streams.isEmpty())
            return;

        int size = streams.size();
        for (int i = 0; i < size; i++) {
            // For example, three streams become imgs[0], imgs[1] and imgs[2].
            params.put(String.format("imgs[%s]", i), streams.get(i));
        }
    }

    @Override
    public RequestParams buildRequestParams() {
        // Each call creates a fresh UploadRequestParams that replaces the previous one in
        // requestParams, and the shared buildParams then fills it.
        requestParams = new UploadRequestParams();
        buildParams(requestParams);
        return requestParams;
    }

    public void putFiles(Map<String, Object> params, List<File> files) {
        if (files == null || files.isEmpty())
            return;
        int size = files.size();
        for (int i = 0; i < size; i++) {
            params.put(String.format("imgs[%s]", i), files.get(i));
        }
    }


    public void setStreams(List<InputStream> streams) {
        this.streams = streams;
    }

    @Override
    public JSONObject parseResponse(String content) throws JSONException {
        JSONObject data = super.parseResponse(content);

        switch (getCode()) {
            case 100:
                // Code 100 runs the subclass's clear() after ApiRequest has handled the same code.
                clear();
                break;
        }
        return data;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }
}

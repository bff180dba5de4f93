package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改RequestParams,能处理上传多个file的情况
 */
public class UploadRequestParams extends RequestParams {
    /**
     * Single-file uploads from put(String, File, String, String) land here, not in the inherited
     * fileParams. Insertion order is kept, so parts go out in the order they were put.
     */
    private LinkedHashMap<String, FileWrapper> forumsFileParams;

    public UploadRequestParams() {
        forumsFileParams = new LinkedHashMap<String, FileWrapper>();
    }


    /**
     * Returns an HttpEntity containing all request parameters
     */
    private HttpEntity createFormEntity() {
        try {
            // Only string and object params are encoded; file and stream maps are ignored, so this
            // path is reached only when all of them are empty.
            return new UrlEncodedFormEntity(getParamsList(), contentEncoding);
        } catch (UnsupportedEncodingException e) {
            AsyncHttpClient.log.e("RequestParams", "createFormEntity failed", e);
            // A null entity means the request is sent with no body instead of failing.
            return null;
        }
    }

    /**
     * Returns an HttpEntity containing all request parameters, File uploads and
     * streams as JSON. Causes all string parameters to be serialized to JSON types
     *
     * @throws IOException if one of streams cannot be read
     */
    private HttpEntity createJsonStreamerEntity(final ResponseHandlerInterface progressHandler) throws IOException {
        // The second flag is true when any file or stream part exists, including ones held in
        // forumsFileParams.
        JsonStreamerEntity entity = new JsonStreamerEntity(progressHandler, !fileParams.isEmpty() || !forumsFileParams.isEmpty() || !streamParams.isEmpty(), elapsedFieldInJsonStreamer);
        // Add string params
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            entity.addPart(entry.getKey(), entry.getValue());
        }
        // Add non-string params
        for (Map.Entry<String, Object> entry : urlParamsWithObjects.entrySet()) {
            entity.addPart(entry.getKey(), entry.getValue());
        }

        // Add file params
        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            entity.addPart(entry.getKey(), entry.getValue());
        }
        // Add forums fileParams
        for (Map.Entry<String, FileWrapper> entry : forumsFileParams.entrySet()) {
            entity.addPart(entry.getKey(), entry.getValue());
        }
        // Add stream params
        for (Map.Entry<String, StreamWrapper> entry : streamParams.entrySet()) {
            StreamWrapper stream = entry.getValue();
            // Streams whose inputStream is null are skipped silently instead of adding an empty
            // part.
            if (stream.inputStream != null) {
                // A new wrapper is built from the same stream, name, type and autoClose flag, so
                // the source wrapper itself is not handed to the entity.
                entity.addPart(entry.getKey(), StreamWrapper.newInstance(stream.inputStream, stream.name, stream.contentType, stream.autoClose));
            }
        }
        return entity;
    }


    /**
     * 重写多文件的情况下
     */
    private HttpEntity createMultipartEntity(final ResponseHandlerInterface progressHandler) throws IOException {
        SimpleMultipartEntity entity = new SimpleMultipartEntity(progressHandler);
        // When isRepeatable is false, the entity may not be resendable after its streams are read,
        // for example on a retry.
        entity.setIsRepeatable(isRepeatable);
        // Add string params
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            entity.addPartWithCharset(entry.getKey(), entry.getValue(), contentEncoding);
        }
        // Add non-string params
        for (BasicNameValuePair kv : getParamsList(null, urlParamsWithObjects)) {
            entity.addPartWithCharset(kv.getName(), kv.getValue(), contentEncoding);
        }
        // Add stream params
        for (Map.Entry<String, StreamWrapper> entry : streamParams.entrySet()) {
            StreamWrapper stream = entry.getValue();
            if (stream.inputStream != null) {
                // Stream parts come before file parts, so the server sees them in that order.
                entity.addPart(entry.getKey(), stream.name, stream.inputStream, stream.contentType);
            }
        }
        // Add fileParams
        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            FileWrapper fileWrapper = entry.getValue();
            entity.addPart(entry.getKey(), fileWrapper.file, fileWrapper.contentType, fileWrapper.customFileName);
        }
        // Add forums fileParams
        for (Map.Entry<String, FileWrapper> entry : forumsFileParams.entrySet()) {
            FileWrapper fileWrapper = entry.getValue();
            entity.addPart(entry.getKey(), fileWrapper.file, fileWrapper.contentType, fileWrapper.customFileName);
        }
        // Each file in a list is sent under the same field name, once per file.
        for (Map.Entry<String, List<FileWrapper>> entry : fileArrayParams.entrySet()) {
            List<FileWrapper> fileWrappers = entry.getValue();
            for (FileWrapper fileWrapper : fileWrappers) {
                entity.addPart(entry.getKey(), fileWrapper.file, fileWrapper.contentType, fileWrapper.customFileName);
            }
        }
        return entity;
    }

    private List<BasicNameValuePair> getParamsList(String key, Object value) {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        if (value instanceof Map) {
            Map map = (Map) value;
            List list = new ArrayList(map.keySet());
            // Ensure consistent ordering in query string
            if (list.size() > 0 && list.get(0) instanceof Comparable) {
                Collections.sort(list);
            }
            for (Object nestedKey : list) {
                // Non-String keys are dropped, and so are null values.
                if (nestedKey instanceof String) {
                    Object nestedValue = map.get(nestedKey);
                    if (nestedValue != null) {
                        params.addAll(getParamsList(key == null ? (String) nestedKey : String.format(Locale.US, "%s[%s]", key, nestedKey), nestedValue));
                    }
                }
            }
        } else if (value instanceof List) {
            List list = (List) value;
            int listSize = list.size();
            for (int nestedValueIndex = 0; nestedValueIndex < listSize; nestedValueIndex++) {
                // Lists and arrays get indexed names, e.g. key "tags" with two items gives
                // "tags[0]" and "tags[1]".
                params.addAll(getParamsList(String.format(Locale.US, "%s[%d]", key, nestedValueIndex), list.get(nestedValueIndex)));
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            int arrayLength = array.length;
            for (int nestedValueIndex = 0; nestedValueIndex < arrayLength; nestedValueIndex++) {
                params.addAll(getParamsList(String.format(Locale.US, "%s[%d]", key, nestedValueIndex), array[nestedValueIndex]));
            }
        } else if (value instanceof Set) {
            Set set = (Set) value;
            for (Object nestedValue : set) {
                // Set members all reuse the same key with no index, since a set has no order to
                // number.
                params.addAll(getParamsList(key, nestedValue));
            }
        } else {
            // A null value reaching here throws NullPointerException; only null map values are
            // filtered out above.
            params.add(new BasicNameValuePair(key, value.toString()));
        }
        return params;
    }


    /**
     * Returns an HttpEntity containing all request parameters and file
     * attachments
     *
     * @param progressHandler ResponseHandlerInterface or its subclass to be notified on
     *                        progress
     * @return HttpEntity resulting HttpEntity to be included along with
     * {@link org.apache.http.client.methods.HttpEntityEnclosingRequestBase}
     * @throws IOException if one of streams cannot be read
     */
    @Override
    public HttpEntity getEntity(final ResponseHandlerInterface progressHandler) throws IOException {
        // The JSON streamer wins over multipart even when files are present, and any file or
        // stream forces multipart.
        if (useJsonStreamer)
            return createJsonStreamerEntity(progressHandler);
        else if (forceMultipartEntity || !streamParams.isEmpty() || !forumsFileParams.isEmpty() || !fileParams.isEmpty() || !fileArrayParams.isEmpty())
            return createMultipartEntity(progressHandler);
        else
            return createFormEntity();
    }

    /**
     * Checks if a parameter is defined.
     *
     * @param key the key to check for
     * @return Boolean, is the parameter defined?
     */
    @Override
    public boolean has(String key) {
        return urlParams.get(key) != null ||
                streamParams.get(key) != null ||
                fileParams.get(key) != null ||
                urlParamsWithObjects.get(key) != null ||
                fileArrayParams.get(key) != null ||
                forumsFileParams.get(key) != null;
    }


    /**
     * 单文件
     *
     * @param param key
     * @param file
     */
    @Override
    public void put(String param, File file, String contentType, String customFileName) throws FileNotFoundException {
        // A null or missing file is rejected before storing, so every wrapper held here points to
        // a file that existed when it was put.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException();
        }
        // A null key is ignored without an error, so the file is quietly not sent.
        if (param != null) {
            forumsFileParams.put(param, new FileWrapper(file, contentType, customFileName));
        }
    }


    /**
     * Removes a parameter from the request in this class's params and  and file params
     *
     * @param key the key name for the parameter to remove
     */
    @Override
    public void remove(String key) {
        urlParams.remove(key);
        streamParams.remove(key);
        fileParams.remove(key);
        urlParamsWithObjects.remove(key);
        fileArrayParams.remove(key);
        // Every map must be cleared, or a value under the same key in another map would still be
        // sent.
        forumsFileParams.remove(key);
    }

}

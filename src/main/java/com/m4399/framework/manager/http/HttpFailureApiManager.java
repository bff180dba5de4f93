/*
 * Records failed API requests and replays them later. saveFailureApi splits a URL into base and
 * query and stores it through the data provider; retryFailureApis reloads the stored list and, on
 * success, sends one retry request per record. Each retry has its own listener that deletes its
 * record by id once the retry succeeds, while failed retries leave the record for the next call.
 * Saving, listing and deleting all go through one shared dataProvider.
 */
package com.m4399.framework.manager.http;

import com.m4399.framework.models.failure.HttpFailureModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.http.HttpFailureDataProvider;
import com.m4399.framework.providers.http.HttpFailureRetryDataProvider;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 管理请求失败的api
 */

public class HttpFailureApiManager {
    private static HttpFailureApiManager instance;

    private HttpFailureDataProvider dataProvider = new HttpFailureDataProvider();


    private HttpFailureApiManager() {

    }

    public static synchronized HttpFailureApiManager getInstance() {
        if (instance == null) {
            instance = new HttpFailureApiManager();
        }
        return instance;
    }

    /**
     * 重试失败的api
     */
    public void retryFailureApis() {
        try {
            // Exceptions thrown while starting the reload are printed and swallowed.
            dataProvider.reloadData(new LoadFailureApiListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存失败的api
     *
     * @param url  url
     * @param method method
     */
    public void saveFailureApi(String url, int method, int apiType) {
        // A null url throws here and is swallowed with the other exceptions, so nothing is stored.
        try {
            String[] urlArr = url.split("\\?");
            String baseUrl = urlArr[0];
            String params = urlArr.length == 2 ? urlArr[1] : "";

            HttpFailureModel model = new HttpFailureModel();
            model.setUrl(baseUrl);
            model.setParams(params);
            model.setMethod(method);
            model.setApiType(apiType);

            dataProvider.saveHttpFailureData(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从db中加载失败api
     */
    private class LoadFailureApiListener implements ILoadPageEventListener {

        @Override
        public void onBefore() {

        }

        @Override
        public void onSuccess() {
            // Runs once the reload completes; each record gets a fresh retry provider and
            // listener, so the retries run independently of each other.
            ArrayList<HttpFailureModel> failures = dataProvider.getFailureRequests();
            int length = failures.size();
            for (int i = 0; i < length; i++) {
                HttpFailureModel model = failures.get(i);

                String url = model.getUrl();
                String params = model.getParams();
                int method = model.getMethod();
                int apiType = model.getApiType();
                HttpFailureRetryDataProvider retryDataProvider = new HttpFailureRetryDataProvider();
                retryDataProvider.setUrl(url);
                retryDataProvider.setParams(params);
                retryDataProvider.setMethod(method);
                retryDataProvider.setApiType(apiType);
                RetryFailureApiListener retryFailureApiListener = new RetryFailureApiListener();
                // The id ties the retry back to its stored row so only that row is deleted.
                retryFailureApiListener.setFailureApiId(model.getId());
                retryDataProvider.loadData(retryFailureApiListener);
            }
        }

        @Override
        public void onFailure(Throwable error, int errorCode, String msg, int assistCode, JSONObject content) {

        }
    }

    /**
     * 重试失败api，加载数据
     */
    private class RetryFailureApiListener implements ILoadPageEventListener {
        /**
         * Id of the stored failure row; it is set before loadData starts the retry.
         */
        private int failureApiId;

        @Override
        public void onBefore() {

        }

        @Override
        public void onSuccess() {
            // 成功则删除
            dataProvider.deleteHttpFailureData(failureApiId);
        }

        @Override
        public void onFailure(Throwable error, int errorCode, String msg, int assistCode, JSONObject content) {

        }

        public void setFailureApiId(int failureApiId) {
            this.failureApiId = failureApiId;
        }
    }
}

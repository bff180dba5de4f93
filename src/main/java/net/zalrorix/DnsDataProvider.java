/*
 * Fetches DNS information from a URL taken from Config and parses the JSON response into a
 * DnsModel, which getDnsModel returns afterwards. The provider adds no request parameters, accepts
 * any JSON for parsing and never reports itself empty.
 */
package net.zalrorix;

import android.support.v4.util.ArrayMap;

import app.download.DownloadConfig2;

import com.m4399.framework.config.Config;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import org.json.JSONObject;

public class DnsDataProvider extends NetworkDataProvider {
    /**
     * Null until parseResponseData runs; each response replaces it with a fresh model.
     */
    private DnsModel dnsModel;

    public DnsModel getDnsModel(){
        return dnsModel;
    }

    @Override
    protected int getApiType() {
        return 5;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {

    }


    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        // Passes the configured URL, with 1 as the second argument, to the base loader.
        super.loadData((String) Config.getValue(DownloadConfig2.DOWNLOAD_DNS_INFO_URL), 1, loadPageEventListener);
    }

    @Override
    protected boolean isAnyJsonResolvable() {
        return true;
    }

    @Override
    protected void parseResponseData(JSONObject contentJson) {
        dnsModel = new DnsModel();
        dnsModel.parse(contentJson);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

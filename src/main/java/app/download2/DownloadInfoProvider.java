/*
 * Fetches download details for one item from the "android/box/v4.0/download-info.html" endpoint.
 * Callers set the id, type and the optional url and package name before calling loadData.
 * buildRequestParams turns those fields into request parameters, and parseResponseData fills the
 * MD5, download URL, byte size and auth value from the reply. isEmpty stays true until a non-empty
 * download URL has been parsed.
 */
package app.download2;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 获取下载信息的 Provider
 */
public class DownloadInfoProvider extends NetworkDataProvider {
    private int id;
    private String packageName;
    private int type;
    /**
     * Sent as the "url" parameter, and only when non-empty.
     */
    private String url2;

    private String md5;
    private String downloadUrl;
    private long size;
    private String auth;

    public String getAuth() {
        return auth;
    }

    @Override
    protected int getApiType() {
        return 2;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(downloadUrl);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("android/box/v4.0/download-info.html", 1, listener);
    }

    @Override
    protected void buildRequestParams(String httpApi, ArrayMap params) {
        params.put("id", id);
        params.put("type", type);
        if (!TextUtils.isEmpty(url2)) {
            params.put("url", url2);
        }
        if (!TextUtils.isEmpty(packageName)) {
            params.put("package", packageName);
        }
    }

    @Override
    protected void clearAllData() {
        // Only md5 and downloadUrl are reset, so size and auth keep the values of an earlier
        // response.
        md5 = downloadUrl = null;
    }

    @Override
    protected void parseResponseData(JSONObject data) {
        // Each field is overwritten only when its key is present, so a key missing from the reply
        // leaves the previous value in place.
        if (data.has("md5_file")) {
            md5 = JSONUtils.getString("md5_file", data);
        }
        if (data.has("downurl")) {
            downloadUrl = JSONUtils.getString("downurl", data);
        }
        if (data.has("size_byte")) {
            size = JSONUtils.getLong("size_byte", data);
        }
        if (data.has("dl_auth")) {
            auth = JSONUtils.getString("dl_auth", data);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url2 = url;
    }
}

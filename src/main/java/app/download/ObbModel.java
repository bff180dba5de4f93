/*
 * Parses the obb_list array of a server response into ObbItem entries, each with a URL, MD5, size
 * and file path, and keeps their summed size. The JSON fields are transient, so after Java
 * deserialization only the parsed values remain. getObbJson and ObbItem.getJsonObject then rebuild
 * JSON from those values on demand. setObbJson reloads items from a given array.
 */
package app.download;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定下载obb文件js数据集
 */
public class ObbModel extends ServerModel implements Serializable {

    /**
     * Items are appended by loadObbs in array order.
     */
    private List<ObbItem> obbs = new ArrayList<ObbItem>();

    private transient JSONArray obbJson;
    /**
     * Running sum of item sizes, added to by every loadObbs pass.
     */
    private long totalSize = 0;

    public class ObbItem implements Serializable {

        private transient JSONObject jsonObject;
        private String downloadUrl = "";
        private String downloadMd5 = "";
        private long downloadSize = 0L;
        private String filePath = "";

        public ObbItem(JSONObject jsonObject) {
            this.jsonObject = jsonObject;

            // A null object leaves the empty-string and zero defaults.
            if (jsonObject != null) {
                downloadUrl = JSONUtils.getString("url", jsonObject);
                downloadMd5 = JSONUtils.getString("md5_file", jsonObject);
                downloadSize = JSONUtils.getLong("size", jsonObject);
                filePath = JSONUtils.getString("file_path", jsonObject);
            }
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
            JSONUtils.putObject("file_path", filePath,jsonObject);
        }

        public String getDownloadMd5() {
            return downloadMd5;
        }

        public long getDownloadSize() {
            return downloadSize;
        }

        /**
         * Rebuilt only when the original object is absent; the size is written as a string, and
         * file_path is left out when empty.
         */
        public JSONObject getJsonObject() throws JSONException {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("url", downloadUrl);
                jsonObject.put("md5_file", downloadMd5);
                jsonObject.put("size", "" + downloadSize);
                if (!TextUtils.isEmpty(filePath)) {
                    jsonObject.put("file_path", filePath);
                }
            }
            return jsonObject;
        }
    }

    @Override
    public void parse(JSONObject json) {
        obbJson = JSONUtils.getJSONArray("obb_list", json);
        loadObbs();
    }

    private void loadObbs() {
        if (obbJson != null) {
            for (int i = 0; i < obbJson.length(); i++) {
                JSONObject jsonObject = JSONUtils.getJSONObject(i, obbJson);
                ObbItem obbModel = new ObbItem(jsonObject);
                // Example: sizes 100 and 250 give a total of 350.
                totalSize += obbModel.getDownloadSize();
                obbs.add(obbModel);
            }
        }
    }

    public JSONArray getObbJson() {
        // Rebuilds the array only when none is held and there are items; with no held array and no
        // items, null is returned.
        if (obbJson==null&&!obbs.isEmpty()){
            obbJson = new JSONArray();
            for (int i = 0; i < obbs.size(); i++) {
                ObbItem item = obbs.get(i);
                try{
                    // An item whose JSON cannot be built is left out, and the others keep their
                    // indices.
                    JSONObject jsonObj = item.getJsonObject();
                    obbJson.put(i, jsonObj);
                }catch(JSONException e){
                }
            }
        }
        return obbJson;
    }

    public void setObbJson(JSONArray obbJson) {
        // A null array is ignored, keeping the current state.
        if (obbJson!=null){
            this.obbJson = obbJson;
            loadObbs();
        }
    }

    public List<ObbItem> getObbs() {
        return obbs;
    }

    public long getTotalDownloadSize() {
        return totalSize;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

/*
 * Holds the two manifest values a ppk install needs: the unpacked size and the directory for obb
 * files. parse reads both from the "dataBaseInfo" object and then reduces the copy path to a
 * directory with resoloveObbDir. isEmpty reports the manifest as unusable when either value is
 * missing.
 */
package app.install.zip;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.File;

import org.json.JSONObject;

public class ManifestInfo extends ServerModel {
    private long upzipSize;
    private String obbPath;

    /**
     * Keeps only the directory part of copyPath, unless a shared obb root exists, which then
     * replaces it entirely. A path with no '/' yields an empty string.
     */
    private String resoloveObbDir(String path) {
        File mnt = new File("/mnt/shell/emulated/obb");
        File storage = new File("/storage/emulated/obb");
        int slash = path.lastIndexOf("/");
        if(slash < 0) {
            return "";
        }
        String parentFolder = path.substring(0, slash);
        // The "/mnt/shell" root is checked first and wins when both roots exist.
        if(mnt.exists()) {
            parentFolder = "/mnt/shell/emulated/obb";
        } else if(storage.exists()) {
            parentFolder = "/storage/emulated/obb";
        }

        return parentFolder;
    }

    public String getObbPath() {
        return obbPath;
    }

    public long getUpzipSize() {
        return upzipSize;
    }

    @Override
    public boolean isEmpty() {
        // Either a zero size or an empty directory marks the manifest unusable, and ZipInstaller
        // then aborts the install.
        return upzipSize == 0L || TextUtils.isEmpty(obbPath);
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject dataBase = JSONUtils.getJSONObject("dataBaseInfo", json);
        // copyPath is read as a file path. Only its directory, or a shared obb root, remains after
        // resoloveObbDir.
        obbPath = JSONUtils.getString("copyPath", dataBase);
        upzipSize = JSONUtils.getLong("upZipSize", dataBase);
        obbPath = this.resoloveObbDir(obbPath);
    }

    @Override
    public void clear() {

    }

    public void setUpzipSize(long size) {
        this.upzipSize = size;
    }
}

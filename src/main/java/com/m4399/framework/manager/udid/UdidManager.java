/*
 * Keeps the device udid in memory and mirrors it to a hidden ".udid" file, to the image handled by
 * UdidImageUtil and to the APP_UDID config key. getUdid fills an empty value through readUDID,
 * where the image wins over the file, and then lets a non-empty config value win. A different
 * non-empty udid from the server replaces the value, is published and reported, and is then
 * written to all three stores on an io thread. Whenever the network is reported available while
 * the udid is still empty, requestUdid runs again.
 */
package com.m4399.framework.manager.udid;

import android.os.Environment;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.udid.PostNewUdidProvider;
import com.m4399.framework.providers.udid.UdidDataProvider;
import com.m4399.framework.utils.FileUtils;

import rx.subjects.PublishSubject;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import common.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.json.JSONObject;

public class UdidManager {

    private static UdidManager instance;

    /**
     * Created in the constructor, so it exists only after getInstance has run. It has no replay,
     * so subscribers see only values emitted after they subscribe.
     */
    private static PublishSubject<String> udidSubject;

    private String udid = "";
    private File udidFile;//保存udid的文件
    private UdidDataProvider udidDataProvider;//udid数据请求

    private UdidManager() {
        udidSubject = PublishSubject.create();//创建subject
        udidDataProvider = new UdidDataProvider();//数据请求
        udidFile = findUdidFile();//获取udid文件
        NetworkStatusManager.asObservable().subscribe((NetworkStats networkStats) -> {
            if (networkStats.networkAvalible() && TextUtils.isEmpty(udid)) {
                requestUdid();
            }
        });
    }

    /**
     * Takes the first volume that already holds ".udid"; if none does, it uses that name on
     * primary external storage, where saveUdidToFile will write.
     */
    private File findUdidFile() {
        Collection<StorageVolume> volumes = StorageManager.getStorageVolumes();//获取所有存储卷
        for (StorageVolume volume : volumes) {//通过路径匹配udid文件
            File file = new File(volume.getPath(), "/.udid");
            if (file.exists())
                return file;
        }
        return new File(Environment.getExternalStorageDirectory(), "/.udid");
    }

    private void saveUdidToFile() {
        try {
            FileUtils.writeToFile(udidFile, udid);
            Logger.warn("UdidManger write %s to %s", udid, udidFile);
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    public static UdidManager getInstance() {
        synchronized (UdidManager.class) {
            if (instance == null) {
                instance = new UdidManager();
            }
            return instance;
        }
    }

    /**
     * 获取udid
     *
     * @return Observable
     */
    public Observable<String> asGetUdidObservable() {
        return udidSubject.asObservable();
    }


    public String getUdid() {
        if (TextUtils.isEmpty(udid)) {//当本地存储的udid为空时
            String readUdid = readUDID();//从file中读取
            String configUdid = (String) Config.getValue(SysConfigKey.APP_UDID);//从配置中读取
            Logger.warn("UdidManger readUDID from config, result %s", configUdid);
            // Example: file "A" and config "B" end with udid "B". An empty config is instead
            // seeded with whatever udid now holds, which may still be empty.
            if (!TextUtils.isEmpty(readUdid))
                udid = readUdid;
            // 使用配置文件的udid, 并且保证配置文件与本地同步
            if (TextUtils.isEmpty(configUdid)) {//当配置中udid为空时
                Config.setValue(SysConfigKey.APP_UDID, udid);
            } else if (!configUdid.equals(udid)) {//配置与本地的与file中的udid不一致时
                // The config value wins, and writeUDID is scheduled on the io scheduler to bring
                // file and image in line with it.
                udid = configUdid;
                // 需要进行文件, image信息同步
                Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        writeUDID();
                    }
                });
            }
            Logger.info("UdidManager getUdid " + udid);
        }
        return udid;
    }

    /*读取UDID*/
    public String readUDID() {
        if (!TextUtils.isEmpty(udid))return udid;
        udid = FileUtils.readFile(udidFile.getAbsolutePath());//从file中读取
        Logger.warn("UdidManger readUDID from file %s, result %s", udidFile, udid);
        // The image is queried even when the file had a value, because the image decides conflicts
        // below.
        String imageUdid = UdidImageUtil.queryUDID();//从image中读取
        // A file-only value is copied into the image, and an image-only value is saved to the
        // file. On a mismatch the image wins: file "A" with image "B" rewrites the file with "B".
        // If both are empty, "" is returned.
        if (TextUtils.isEmpty(udid)) {
            if (TextUtils.isEmpty(imageUdid)) return "";//当file与image中的udid都为空时
            udid = imageUdid;//取image中的
            saveUdidToFile();//保存
        } else {
            if (TextUtils.isEmpty(imageUdid)) {//当file中有而image为空时
                UdidImageUtil.writeUDID(udid);//把file中的写入image
            } else if (!udid.equals(imageUdid)) {//当file与image中的不相等时，以image中的为准更新file
                udid = imageUdid;
                saveUdidToFile();
            }
        }
        return udid;
    }

    /*请求UDID*/
    public void requestUdid() {
        // If getUdid finds a stored value, subscribers get it first; the server is asked in every
        // case.
        if (!TextUtils.isEmpty(getUdid())) {
            udidSubject.onNext(udid);
        }
        requestUdidFromServer();
    }

    public void writeUDID(){
        // Writes the file first, then the image; UdidImageUtil skips the image write outside the
        // main process or when the stored value already matches.
        saveUdidToFile();
        UdidImageUtil.writeUDID(udid);
    }

    private void requestUdidFromServer() {
        udidDataProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                String oldUdid = udid;
                String newUdid = udidDataProvider.getUdid();
                // Only a non-empty server udid that differs from the current one triggers an
                // update; an equal or empty reply changes nothing.
                if (!TextUtils.isEmpty(newUdid) && !newUdid.equals(oldUdid)) {
                    udid = newUdid;
                    // Subscribers and the report see the new value at once, while the file, image
                    // and config writes follow on an io thread.
                    udidSubject.onNext(udid);
                    reportUdidChange(oldUdid, newUdid);
                    Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            writeUDID();
                            Config.setValue(SysConfigKey.APP_UDID, udid);
                        }
                    });
                }
            }

            @Override
            public void onBefore() {

            }

            // Failures are ignored; a retry happens on the next network-available event, and only
            // while udid is still empty.
            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorCode, JSONObject data) {

            }

        });
    }

    private static void reportUdidChange(String oldUdid, String newUdid){
        PostNewUdidProvider provider = new PostNewUdidProvider();
        provider.setOldUdid(oldUdid);
        provider.setNewUdid(newUdid);
        // Sends the old and new pair without a listener, so the result of the report is not
        // checked.
        provider.loadData(null);
    }

}

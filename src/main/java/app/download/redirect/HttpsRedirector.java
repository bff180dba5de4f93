/*
 * Detects a hijacked download and moves the task's URLs to another host, and can move them back.
 * checkKidnap uses the HEAD response and config to decide whether the download is hijacked. If it
 * is, checkKidnap resets progress, calls kidnapFromHttps and throws RedirectException. Before
 * rewriting anything, each host swap saves the first URL it sees under DOWNLOAD_ORIGINAL_URL, with
 * per-index keys for OBB files. It then rewrites the main URL, matching entries in the
 * "download.tasks.key" array and the OBB URLs, and persists the task with
 * DownloadDbHelper.updateInfo. kidnapChangeOriginalUrl reads those saved keys to restore the URLs.
 */
package app.download.redirect;

import android.text.TextUtils;

import app.download.DownloadConfig2;
import app.download.DownloadDbHelper;
import app.download.DownloadTask;
import app.download.ObbModel;
import app.download.log2.DownloadLogWriter;
import app.download.log2.HeadResponse;
import app.download.log2.task.DownloadTaskRunner;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.JSONUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载被劫持时切换下载地址
 */
public class HttpsRedirector {

    public static final String BACKUP_DOMAIN = "backup.download.example";
    public static final String MYSITERES = ".mirror.example";
    /**
     * Extras key for the URL the task had before any host swap; OBB items use this key plus
     * ".obb." and their index.
     */
    private static final String DOWNLOAD_ORIGINAL_URL = "download.original.url";

    /**
     * Returns normally unless the download counts as hijacked, in which case it throws after
     * rewriting the task. The "url_try_count" extra limits swaps, and kidnapFromHttps increments
     * it. With a count starting at 0, an https task is swapped on its first detection (count 1)
     * and on its second (1 > 1 is false, so count 2). After that, detections on an https URL are
     * ignored.
     */
    public static void checkKidnap(DownloadTaskRunner task,
                                   HeadResponse output,
                                   DownloadTask model) throws IOException {
        if (task == null || output == null) {
            return;
        }
        IStartupConfig config = BaseApplication.getApplication().getStartupConfig();
        boolean isKidnap = config.getDefaultEnv().equals("online") && output.isKidnaps();

        if (isKidnap) {
            boolean isHttps = model.getDownloadUrl().startsWith("https");
            int count = JSONUtils.getInt("url_try_count", model.getExtras());
            if (isHttps && count > 1) {
                isKidnap = false;
            }
        }

        // In release mode 2, with the online or "ot" HTTP environment and KIDNAP_DO_KIND set to 2,
        // the task is treated as hijacked while fewer than two swaps have been made, whatever the
        // response says.
        if (config.getReleaseMode() == 2) {
            String environment = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
            boolean isOnlineEnv = "online".equals(environment) ||
                "ot".equals(environment);

            if (isOnlineEnv) {
                int kidnapDoKind = (int) Config.getValue(DownloadConfig2.KIDNAP_DO_KIND);
                if (kidnapDoKind == 2) {
                    int redirectCount = JSONUtils.getInt("url_try_count", model.getExtras());
                    if (redirectCount < 2) {
                        isKidnap = true;
                    }
                }
            }
        }

        // Bytes and ETag are reset because the next attempt fetches from a different host and
        // starts the file again.
        if (isKidnap) {
            DownloadLogWriter log = task.getLog();
            if (log != null) {
                log.onUrlKidnap(model, output.getContextMd5());
            }
            model.addNumFailed();
            model.setCurrentBytes(0);
            model.setHeaderETag("");
            model.setStatus(1);
            kidnapFromHttps(model);
            throw new RedirectException("currt download is kidap");
        }
    }

    /**
     * 是否是https降级的任务
     */
    public static boolean isKidnapFromHttps(DownloadTask model) {
        // A null task or an empty URL counts as true. Otherwise the result is true only for an
        // https URL containing MYSITERES, which is the kind of URL kidnapFromHttps produces.
        if (model == null) {
            return true;
        }
        String downloadUrl = model.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            return true;
        }
        return downloadUrl.startsWith("https") && downloadUrl.contains(HttpsRedirector.MYSITERES);
    }

    /**
     * 当kidnap的时候，换成backup host
     */
    public static void kidnapChangeBakHost(DownloadTask model) {
        if (model == null) {
            return;
        }
        String originalUrl = model.getDownloadUrl();
        // The URL is saved only if none is stored yet, so after several swaps the saved value is
        // still the first URL.
        if (TextUtils.isEmpty(model.getExtra(DOWNLOAD_ORIGINAL_URL, ""))) {
            model.putExtra(DOWNLOAD_ORIGINAL_URL, originalUrl);
        }
        String backupUrl = replaceHost(originalUrl, BACKUP_DOMAIN);
        // Task entries are rewritten before setDownloadUrl, because replaceTaskUrls matches
        // entries that still hold the current URL.
        replaceTaskUrls(model, originalUrl, backupUrl);
        model.setDownloadUrl(backupUrl);
        replaceObbHosts(model, BACKUP_DOMAIN);
        DownloadDbHelper.updateInfo(model);
    }

    /**
     * 当kidnap的时候，换回原始url
     */
    public static void kidnapChangeOriginalUrl(DownloadTask model) {
        if (model == null) {
            return;
        }
        // If no URL was saved, the main URL is left alone; OBB URLs are restored separately from
        // their own per-index keys.
        String urlExtra = model.getExtra(DOWNLOAD_ORIGINAL_URL, "");
        if (!TextUtils.isEmpty(urlExtra)) {
            replaceTaskUrls(model, model.getDownloadUrl(), urlExtra);
            model.setDownloadUrl(urlExtra);
        }
        ObbModel obbModel = model.getPPKModel();
        if (obbModel != null) {
            List<ObbModel.ObbItem> obbsList = obbModel.getObbs();
            JSONArray obbs = obbModel.getObbJson();
            if (obbs != null) {
                for (int i = 0; i < obbs.length(); i++) {
                    JSONObject obb = JSONUtils.getJSONObject(i, obbs);
                    String obbExtra = model.getExtra(DOWNLOAD_ORIGINAL_URL + ".obb." + i, "");
                    if (!TextUtils.isEmpty(obbExtra)) {
                        // The current OBB URL is read before it is overwritten, so task entries
                        // that still use it can be switched back.
                        String obbUrl = JSONUtils.getString("url", obb);
                        JSONUtils.putObject("url", obbExtra, obb);
                        if (obbsList != null && i < obbsList.size()) {
                            obbsList.get(i).setDownloadUrl(obbExtra);
                        }
                        replaceTaskUrls(model, obbUrl, obbExtra);
                    }
                }
            }
        }
        DownloadDbHelper.updateInfo(model);
    }

    /**
     * 当kidnap的时候，换成随机前缀的备用域名
     */
    public static void kidnapFromHttps(DownloadTask model) {
        if (model == null) {
            return;
        }
        String originalUrl = model.getDownloadUrl();
        if (TextUtils.isEmpty(model.getExtra(DOWNLOAD_ORIGINAL_URL, ""))) {
            model.putExtra(DOWNLOAD_ORIGINAL_URL, originalUrl);
        }
        // Each call draws a new 8-character prefix, so each swap targets a different subdomain of
        // MYSITERES.
        String randMysiteresDomain = randomHostPrefix() + MYSITERES;
        String url = replaceHost(originalUrl, randMysiteresDomain);
        replaceTaskUrls(model, originalUrl, url);
        model.setDownloadUrl(url);
        replaceObbHosts(model, randMysiteresDomain);
        DownloadDbHelper.updateInfo(model);
        int count = JSONUtils.getInt("url_try_count", model.getExtras());
        model.putExtra("url_try_count", count + 1);
    }

    /**
     * Rewrites each OBB URL in the JSON array and in the matching ObbItem, when the list is long
     * enough. Each original OBB URL is first saved once under its per-index key, and task entries
     * that used the old OBB URL are updated.
     */
    private static void replaceObbHosts(DownloadTask model, String host) {
        ObbModel obbModel = model.getPPKModel();
        if (obbModel == null) {
            return;
        }
        List<ObbModel.ObbItem> obbsList = obbModel.getObbs();
        JSONArray obbs = obbModel.getObbJson();
        if (obbs != null) {
            for (int i = 0; i < obbs.length(); i++) {
                JSONObject obb = JSONUtils.getJSONObject(i, obbs);
                String obbUrl = JSONUtils.getString("url", obb);
                String key = DOWNLOAD_ORIGINAL_URL + ".obb." + i;
                if (TextUtils.isEmpty(model.getExtra(key, ""))) {
                    model.putExtra(key, obbUrl);
                }
                String newObbUrl = replaceHost(obbUrl, host);
                JSONUtils.putObject("url", newObbUrl, obb);
                if (obbsList != null && i < obbsList.size()) {
                    obbsList.get(i).setDownloadUrl(newObbUrl);
                }
                replaceTaskUrls(model, obbUrl, newObbUrl);
            }
        }
    }

    private static String replaceHost(String url, String hostToReplace) {
        //先替换一下http:
        if (url.startsWith("http:")) {
            url = url.replace("http:", "https:");
        }
        String originalHost = "";
        Pattern p = Pattern.compile("(\\w*)://(.*?)/.*");
        Matcher m = p.matcher(url);
        if (m.matches()) {
            originalHost = m.group(2);
        }
        String newUrl = url.replace(originalHost, hostToReplace);
        return newUrl;
    }

    /**
     * Only entries whose "downloadUrl" equals originalUrl exactly are changed, in place; a missing
     * or empty array changes nothing.
     */
    private static void replaceTaskUrls(DownloadTask model, String originalUrl, String replacedUrl) {
        JSONArray tasks = (JSONArray) model.getExtra("download.tasks.key");
        if (tasks != null && tasks.length() > 0) {
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = JSONUtils.getJSONObject(i, tasks);
                String downloadUrl = JSONUtils.getString("downloadUrl", task);
                if (originalUrl.equals(downloadUrl)) {
                    JSONUtils.putObject("downloadUrl", replacedUrl, task);
                }
            }
        }
    }

    /**
     * Draws 8 characters from the 36 letters and digits. nextFloat is in [0, 1), so the index runs
     * from 0 to 35; for example, 0.5 × 36 = 18 picks 's'.
     */
    private static String randomHostPrefix() {
        String base = "abcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        while (sb.length() < 8) {
            sb.append(base.charAt((int) (random.nextFloat() * base.length())));
        }
        return sb.toString();
    }
}

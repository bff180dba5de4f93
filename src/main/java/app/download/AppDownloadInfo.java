/*
 * Combines the download, visibility, patch and source contracts into one app-download contract,
 * and adds app identity and run-compatibility queries.
 */
package app.download;

/**
 * The basic information of Application download.
 */
public interface AppDownloadInfo extends DownloadBasicInfo, VisibilityInfo, PatchInfo, DownloadSourceProvider {

    int getAppId();

    int getDownloadType();

    boolean support();

    boolean isSuportEmulator();

    int getRunMinVersionCode();

    int getRunMaxVersionCode();

    boolean isNeedGPlay();

    String getStatFlag();
}

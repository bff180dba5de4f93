package app.download;

/**
 * The basic information for download tasks.
 */
public interface DownloadBasicInfo {
	String getDownloadUrl();

	String getPackageName();

	String getIconUrl();

	String getAppName();

	long getDownloadSize();
	
	/**
	 * Expected MD5 of the downloaded file, used to check its contents.
	 */
	String getDownloadMd5();
}

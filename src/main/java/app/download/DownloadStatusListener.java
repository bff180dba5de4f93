package app.download;

/**
 * Listener for download events.
 */
public interface DownloadStatusListener {

	/** download for request urls. */
	void onRequesting(String url);

	/** fail to request urls. */
	void onRequestFail(String url);

	/** download cancel by user. */
	void onCancel(DownloadTask downloadInfo);

	/** download failed. */
	void onFailure(DownloadTask downloadInfo);

	/** download was succesfull, and ready to install. */
	void onSuccess(DownloadTask downloadInfo);
	
	/** package is installed but its file is missing. */
	void onInstalledAndNoFile(DownloadTask downloadInfo);

	/** patch is being applied. */
	void onPatching(DownloadTask downloadInfo);

	/** package manager install the package. */
	void onInstalling(DownloadTask downloadInfo);

	/** package install succesfully. */
	void onInstalled(DownloadTask downloadInfo);

	/** package was uninstalled. */
	void onUnInstalled(DownloadTask downloadInfo);

	/** the ppk files are being extracted. */
	void onUnpackPPKing(DownloadTask downloadInfo);

	/** extract ppk files failed. */
	void onUnpackPPKFail(DownloadTask downloadInfo);

	/** extract ppk files successfully. */
	void onUnpackPPKReady(DownloadTask downloadInfo);

	/**
	 * Called repeatedly as bytes arrive; keep it light.
	 */
	void onUpdateProgress(DownloadTask downloadInfo);

	/**
	 * Called when the download is actively running.
	 */
	void onRunning(DownloadTask downloadInfo);

	/** space error. */
	void onSpaceError(DownloadTask downloadInfo);

	/**
	 * Called when the download waits for the user to confirm use of the current network.
	 */
	void onConfirmNetwork(DownloadTask downloadInfo);

	/**
	 * Called when the downloaded file's MD5 does not match the expected value.
	 */
	void onFileMd5Error(DownloadTask downloadInfo);
}

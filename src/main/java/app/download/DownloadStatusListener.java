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
	void onCancel(DownloadInfo downloadInfo);

	/** download failed. */
	void onFailure(DownloadInfo downloadInfo);

	/** download was succesfull, and ready to install. */
	void onSuccess(DownloadInfo downloadInfo);
	
	/** package is installed but its file is missing. */
	void onInstalledAndNoFile(DownloadInfo downloadInfo);

	/** patch is being applied. */
	void onPatching(DownloadInfo downloadInfo);

	/** package manager install the package. */
	void onInstalling(DownloadInfo downloadInfo);

	/** package install succesfully. */
	void onInstalled(DownloadInfo downloadInfo);

	/** package was uninstalled. */
	void onUnInstalled(DownloadInfo downloadInfo);

	/** the ppk files are being extracted. */
	void onUnpackPPKing(DownloadInfo downloadInfo);

	/** extract ppk files failed. */
	void onUnpackPPKFail(DownloadInfo downloadInfo);

	/** extract ppk files successfully. */
	void onUnpackPPKReady(DownloadInfo downloadInfo);

	/**
	 * Called repeatedly as bytes arrive; keep it light.
	 */
	void onUpdateProgress(DownloadInfo downloadInfo);

	/**
	 * Called when the download is actively running.
	 */
	void onRunning(DownloadInfo downloadInfo);

	/** space error. */
	void onSpaceError(DownloadInfo downloadInfo);

	/**
	 * Called when the download waits for the user to confirm use of the current network.
	 */
	void onConfirmNetwork(DownloadInfo downloadInfo);

	/**
	 * Called when the downloaded file's MD5 does not match the expected value.
	 */
	void onFileMd5Error(DownloadInfo downloadInfo);
}

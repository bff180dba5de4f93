/*
 * Reports the source a download task came from, as an int code.
 */
package app.download;

/**
 * 下载任务provider： 提供下载来源信息
 */
public interface DownloadSourceProvider {

	public int getDownloadSource();
}

/*
 * Exposes a torrent id and an int download implementation type.
 */
package app.download;

public interface TorrentDownloadInfo {

	int getDownloadImplType();
	
	String getTorrentId();
}

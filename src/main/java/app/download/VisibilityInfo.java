package app.download;

/**
 * Visibility of Application download. 
 */
public interface VisibilityInfo {
	/**
	 * How visible the download is to the user.
	 */
	int getVisible();
}

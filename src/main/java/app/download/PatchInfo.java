package app.download;

/**
 * Whether is or not support patch upgrade. <br>
 *  is patch upgrade download provider. <br>
 */
public interface PatchInfo {
	/**
	 * True when the download is a patch and not a full package.
	 */
	boolean isPatch();
}

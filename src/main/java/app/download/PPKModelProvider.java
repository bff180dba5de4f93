package app.download;

/**
 * 提供ppk model信息
 */
public interface PPKModelProvider {
	/** 获取ppk model */
	public ObbModel getPPKModel();
}

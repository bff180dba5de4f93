package com.m4399.forumslib.models;

/**
 * 网络数据操作接口类
 * 
 */
public interface INetWorkDataModel {
	/**
	 * 获取请求结果码
	 * 
	 * @return 返回请求结果码
	 */
	public int getApiResponseCode();

	/**
	 * 设置请求结果码
	 * 
	 * @param responseCode 请求结果码
	 */
	public void setApiResponseCode(final int responseCode);

	/**
	 * 设置请求结果信息
	 * 
	 * @param responsemessage 请求结果信息
	 */
	public void setApiResponseMessage(final String responsemessage);

	/**
	 * 获取请求结果信息
	 * 
	 * @return 返回请求结果信息
	 */
	public String getApiResponseMessage();

	/**
	 * 设置是否已下载
	 * 
	 * @param downloaded 是否已下载
	 */
	public void setDownloaded(boolean downloaded);

	/**
	 * 是否已下载
	 * 
	 * @return 返回是否已下载
	 */
	public boolean isDownloaded();
}

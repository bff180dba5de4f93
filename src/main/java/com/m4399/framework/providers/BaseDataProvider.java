package com.m4399.framework.providers;

import com.m4399.framework.net.ILoadPageEventListener;

/**
 * 所有数据读取类型
 * 
 * @see LOCAL 从本地读取数据
 * @see HTTP 从Http读取数据
 * @see DATABASE 从数据库读取数据
 */
public abstract class BaseDataProvider {

	/** 从本地读取数据 */
	public static final int LOCAL = 0;
	/** 从Http读取数据 */
	public static final int HTTP = 1;
	/** 从数据库读取数据 */
	public static final int DATABASE = 2;
	
	/** Provider的数据加载方式 */
	protected int dataSourceMethod;
	/** 是否加载中 */
	protected boolean dataLoading;
	/** 数据是否加载完成 */
	protected boolean dataLoaded;
	/** 是否有更多数据可加载 */
    protected boolean haveMore;
    /** 是否重新加载数据 */
    protected boolean dataReloading;

	/**
	 * The constructor calls the overridable init(), so a subclass override runs before that
	 * subclass's own field initializers and constructor body.
	 */
	public BaseDataProvider() {
		init();
	}
	
    /**
	 * 是否有更多数据可以加载
	 *
	 * 往往用于列表上拉加载时，需要获取当前列表后面是否有更多数据可加载
	 *
	 * @return true 有更多数据可加载，false 无更多数据可加载
	 */
	public boolean haveMore()
	{
		return haveMore;
	}

	/**
	 * provider初始化
	 */
	public void init() {
		// A fresh provider assumes more pages exist until a load says otherwise; all loading flags
		// start cleared.
		haveMore = true;
		dataLoading = false;
		dataReloading = false;
		dataLoaded = false;
	}
	
	/**
	 * 数据是否加载完成
	 *
	 * @return true marked state is done, false marked status to wait or
     *         incomplete
	 */
	public boolean isDataLoaded() {
		return dataLoaded;
	}

	/**
     * 标记开始重新加载数据
	 */
	protected void notifyBeginReloading() {
		// Only sets the flag; the subclass's load path decides when to clear old data and reset
		// it.
		dataReloading = true;
	}
	
	/**
     * 重新加载数据
	 *
     * @param listener
     *            加载监听
	 */
	public void reloadData(ILoadPageEventListener listener) {
		// The flag must be set before loadData so the load sees it and clears existing data before
		// parsing.
		notifyBeginReloading();
		loadData(listener);
	}
	
	/**
	 * 数据是否正在加载
	 *
	 * @return true 正在加载，false 数据加载完成
	 */
	public boolean isDataLoading() {
		return dataLoading;
	}
	
	/**
	 * 是否真的没数据<br>
	 * 通过此方法检查，可获知，是加载时有加载错误，还是数据加载完成仍无数据。
	 * 
	 * @return true，真没数据;false，有数据，要显示
	 */
	public abstract boolean isEmpty();
	
	/**
	 * 加载数据
	 *
	 * @param listener
	 *            页面加载监听
	 */
	public abstract void loadData(ILoadPageEventListener listener);

	/**
	 * 加载数据完成
	 */
	public void setDataLoaded() {
		dataLoaded = true;
	}

	/**
	 * 设置是否还有更多数据
	 *
	 * @param haveMore
	 *            true 有更多数据可供下次加载， false 无更多数据可供下次加载
	 */
	public void setHaveMore(boolean haveMore) {
		this.haveMore = haveMore;
	}
	
	/**
	 * 清理已有数据
	 */
	protected abstract void clearAllData();
}

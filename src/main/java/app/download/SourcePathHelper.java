package app.download;

/**
 * Tools for help metching the path by {@link #getPathBySourcekind(int)}.
 */
public class SourcePathHelper {

	/** 其它类型{@value} */
	public static final int OTHER = -1;

	/** 软件市场{@value} */
	public static final int MARKET = 0;

	/** 应用包-APP相关 */
	public static final int APP = 1;

	/** 插件包{@value} */
	public static final int PLUGIN = 2;

	/** 补丁包{@value} */
	public static final int APPUPGRADE = 3;

	/** MAME模拟器应用的查询{@value} */
	public static final int MAME_GAME_ROM = 4;

	/**
	 * get the path by type.
	 * 
	 * @see {@link #PLUGIN},{@link #APP},{@link #OTHER}...
	 */
	public static String getPathBySourcekind(int sourceKind) {

		String path = "";
		// MARKET and APP share "/bazaar"; OTHER and any unlisted kind, negative ones included,
		// fall to "/others", so the result is never empty.
		switch (sourceKind) {
		case MARKET:
		case APP:
			path = "/bazaar";
			break;
		case APPUPGRADE:
			path = "/upgrade";
			break;
		case PLUGIN:
			path = "/plugin";
			break;
		case MAME_GAME_ROM:
			path = "/mame/roms";
			break;
		case OTHER:
		default:
			path = "/others";
			break;
		}
		return path;
	}
}

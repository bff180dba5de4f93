/*
 * Declares the download engine's settings as enum constants. Each constant holds a preference key,
 * the type its value is stored as, and the value used when nothing is stored. Code elsewhere reads
 * a setting by handing a constant to the config layer, which reaches the key, type and default
 * only through the ISysConfigKey getters below.
 */
package app.download;

import com.m4399.framework.config.ConfigValueType;
import com.m4399.framework.config.ISysConfigKey;

/**
 * The download engine's settings, read through Config: each constant pairs a preference key with
 * its value type and default. The host settings default to the hosts the code names.
 */
public enum DownloadConfig2 implements ISysConfigKey {
    /**
     * 是否仅在wifi下下载
     */
    IS_WIFI_DOWNLOAD("pref.download.is.wifi.download", ConfigValueType.Boolean, false),
    /**
     * 下载实现: 0 HttpClient(HttpDownloader), 1 OkHttp多线程(log2.DownloadDispatcher)
     */
    DOWNLOAD_TYPE("pref.download.type", ConfigValueType.Integer, 1),
    /**
     * 劫持处理方式: 2 前两次强制切换下载地址, 3 未切换过地址时md5校验不通过
     */
    KIDNAP_DO_KIND("pref.download.kidnap.do.kind", ConfigValueType.Integer, 0),
    /**
     * 是否启用备用下载域名
     */
    DOWNLOAD_ENABLE_BAK_HOST("pref.download.enable.bak.host", ConfigValueType.Boolean, false),
    /**
     * HTTPDNS: 2 为签名接口(阿里), 其它为加密域名接口(腾讯)
     */
    DOWNLOAD_OPEN_HTTPDNS("pref.download.open.httpdns", ConfigValueType.Integer, 0),
    /**
     * HTTPDNS连接超时(毫秒)与解析结果缓存时间(秒)
     */
    DOWNLOAD_HTTPDNS_TIMEOUT("pref.download.httpdns.timeout", ConfigValueType.Integer, 3000),
    /**
     * The default of 600 is in seconds, while the timeout above is in milliseconds, so the two
     * numbers cannot be compared as they stand.
     */
    DOWNLOAD_HTTPDNS_TTL("pref.download.httpdns.ttl", ConfigValueType.Integer, 600),
    /**
     * HTTPDNS服务地址：腾讯 / 阿里
     */
    DOWNLOAD_HTTPDNS_TX_HOST("pref.download.httpdns.tx.host", ConfigValueType.String, "http://119.29.29.29"),
    DOWNLOAD_HTTPDNS_AL_HOST("pref.download.httpdns.al.host", ConfigValueType.String, "http://203.107.1.33"),
    /**
     * 网络检测连接的主机, 可带端口(host:port), 默认端口80
     */
    DOWNLOAD_NETWORK_PROBE_HOST("pref.download.network.probe.host", ConfigValueType.String, "www.baidu.com"),
    /**
     * 查询本机出口IP与DNS的地址
     */
    DOWNLOAD_DNS_INFO_URL("pref.download.dns.info.url", ConfigValueType.String, "http://who.wangsu.com/?key=wstong&form=json"),
    /**
     * 下载速度低于该值(KB/s)时上报日志
     */
    DOWNLOAD_SPEED_THRESHOLD("pref.download.speed.threshold", ConfigValueType.Integer, 50),
    /**
     * 首次响应耗时超过该值(毫秒)时上报日志
     */
    DOWNLOAD_RESPONSE_THRESHOLD("pref.download.response.threshold", ConfigValueType.Integer, 5000),
    /**
     * 日志中上报的应用版本
     */
    APP_DISPLAY_VERSION("pref.download.app.display.version", ConfigValueType.String, ""),
    /**
     * 是否开启root静默安装, 与安装位置: 1 内部, 0 外部
     */
    IS_OPEN_ROOT_INSTALL("pref.download.is.open.root.install", ConfigValueType.Boolean, false),
    /**
     * This is stored on its own key as a plain Integer, default 1, apart from the on/off switch
     * above it.
     */
    ROOT_INSTALL_LOCATION_INDEX("pref.download.root.install.location", ConfigValueType.Integer, 1),
    /**
     * 安装完成后是否自动删除安装包
     */
    IS_PACKAGE_AUTOCLEAR("pref.download.is.package.autoclear", ConfigValueType.Boolean, false),
    /**
     * The lone semicolon closes the constant list, and it must stay because fields and methods
     * follow it.
     */
    ;

    private String key;
    private ConfigValueType valueType;
    /**
     * Only an Object is kept here, so each default must already be the boxed type its valueType
     * names; for example, the literal 3000 becomes an Integer to match ConfigValueType.Integer.
     */
    private Object defaultValue;

    /**
     * Runs once for each constant when the enum class loads; enum constructors are implicitly
     * private, so no other setting can be made at run time.
     */
    DownloadConfig2(String key, ConfigValueType valueType, Object defaultValue) {
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    /**
     * The three getters only hand back what the constructor stored; nothing is read from
     * preferences here.
     */
    @Override
    public ConfigValueType getValueType() {
        return valueType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }
}

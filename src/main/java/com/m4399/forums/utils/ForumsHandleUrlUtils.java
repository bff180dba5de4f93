/*
 * Turns link URLs into in-app navigation. handleSkinUrlJump dispatches on a type code. WAP links
 * go to handleWapUrlJump and locate links go to handleLocateUrlJump. Three codes open the
 * celebration page directly, and CLASS links become a route path plus a Bundle built from the
 * query string. handleWapUrlJump tests the URL against the static pattern arrays in a fixed order
 * and opens the first matching screen, and handleUrlJump adds a system-browser fallback when
 * nothing matched. Every entry point uses the application's current activity when none is passed
 * in, and a false result means the URL was not handled in-app.
 */
package com.m4399.forums.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.controllers.activities.CommonCelebrationActivity;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forumslib.router.RouteOpener;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ReflectUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumsHandleUrlUtils {

    /**
     * Thread URL shapes. The first two capture tagId then tid, and the last captures only tid;
     * handleWapUrlJump tells them apart by group count. They are used with find(), so they can
     * match anywhere in the URL.
     */
    public static final String[] threadUrlPatterns = {
            "/forums-thread-tagid-(\\d+)-id-(\\d+).*\\.html",
            "/thread-view-tagid-(\\d+)-id-(\\d+).*",
            "/forums/thread-(\\d+).*"
    };
    /**
     * Host-only thread URLs. The first two capture tagId, tid and the host-only flag (three
     * groups), and the last captures tid and the flag. They are tried before threadUrlPatterns
     * because a URL such as "/forums-thread-tagid-1-id-2-hostonly-1.html" also matches the plain
     * thread pattern and would lose its flag.
     */
    public static final String[] hostOnlyThreadUrlPatterns = {
            "/forums-thread-tagid-(\\d+)-id-(\\d+)-hostonly-(\\d)\\.html",
            "/thread-view-tagid-(\\d+)-id-(\\d+)-host-(\\d)",
            "/thread-(\\d+)(?:.*?)hostonly-(\\d+).*"
    };
    /**
     * Group URLs capturing tagId then kindId. They are checked before groupTagUrlPatterns, because
     * the unanchored tag-only pattern would also find "/forums/mtag-12-3" and drop the kind id.
     */
    public static final String[] groupUrlPatterns = {
            "/forums-mtag-op-list-tagid-(\\d+)-kind-(\\d+)\\.html",
            "/mtag-index-tagid-(\\d+)-kid-(\\d+)",
            "/forums/mtag-(\\d+)-(\\d+)"
    };
    /**
     * Group URLs carrying only a tagId; only setTagId is called on the model.
     */
    public static final String[] groupTagUrlPatterns = {
            "/forums-mtag-tagid-(\\d+)\\.html",
            "/mtag-index-tagid-(\\d+)",
            "/forums/mtag-(\\d+)"
    };
    /**
     * The captured digits are handed to goToPersonHomepage as a string.
     */
    public static final String[] personZoneUrlPatterns = {
            "/zone/(\\d+)"
    };
    /**
     * The $ anchor matches only when the URL ends in /zone/zhuti, so a trailing query string or
     * "/zone/zhuti-sid-5" does not open the theme list.
     */
    public static final String[] themeListUrlPatterns = {
            "/zone/zhuti$"
    };
    /**
     * The captured number becomes the FeedThemeModel id.
     */
    public static final String[] themeDetailUrlPatterns = {
            "/zone/zhuti-sid-(\\d+)"
    };

    /**
     * 处理皮肤接口返回的URL
     *
     * @return false 为系统内部不能处理
     */
    public static boolean handleSkinUrlJump(Activity currentActivity, int type, String url) {
        // A blank URL is rejected before any activity lookup.
        if (StringUtils.isBlank(url)) {
            MyLog.warn("参数url为空");
            return false;
        }

        // With no caller activity, the application's current activity is used to start the next
        // screen.
        if (currentActivity == null) {
            currentActivity = ForumsApplication.getApplication().getCurrentActivity2();
        }

        // Unlike handleWapUrlJump, a missing activity here reports false (not handled).
        if (currentActivity == null) {
            MyLog.warn("调用ForumsApplication.getTopActivity()返回的topActivity为空");
            return false;
        }

        MyLog.debug("handleSkinUrlJump url:{}", url);

        // Codes come from URLType; any code not listed falls through to return false.
        switch (type) {
            case URLType.WAP:
                return handleWapUrlJump(currentActivity, url);
            case URLType.URL:
                return handleLocateUrlJump(currentActivity, url);
            // PUSH, VIEW and ACTIVITY all hand the raw URL to the celebration page and count as
            // handled.
            case URLType.PUSH:
                RouterUtil.goToCommonCelebrationActivity(currentActivity, url);
                return true;
            case URLType.VIEW:
                RouterUtil.goToCommonCelebrationActivity(currentActivity, url);
                return true;
            case URLType.ACTIVITY:
                RouterUtil.goToCommonCelebrationActivity(currentActivity, url);
                return true;
            case URLType.CLASS:
                // For CLASS, the query string becomes the key/value map that drives both router
                // choice and Bundle contents; a URL with no parameters is rejected.
                Map<String, String> map = UrlUtils.splitQuery(url);
                if (map == null || map.size() == 0) {
                    MyLog.warn("handleSkinUrlJump UrlUtils.splitQuery 解析 {}, 解析结果为空 ", url);
                    return false;
                } else {
                    String urlHost;
                    try {
                        URL tempUrl = new URL(url);
                        urlHost = tempUrl.getHost() + tempUrl.getPath();
                    } catch (MalformedURLException e) {
                        MyLog.e(e);
                        return false;
                    }
                    if (StringUtils.isBlank(urlHost)) {
                        MyLog.warn("url {} 中不包含host", url);
                        return false;
                    }


                    RouteRegistry routeRegistry = RouteRegistry.getInstance();
                    RouteOpener router;
                    String checkLoginParams = map.get("checklogin");
                    // checklogin=true (any case, per Boolean.parseBoolean) selects the auth
                    // router; any other value, or no value, uses the base router.
                    if (StringUtils.isNotBlank(checkLoginParams) && Boolean.parseBoolean(checkLoginParams)) {
                        router = routeRegistry.getAuthRouter();
                    } else {
                        router = routeRegistry.getBaseRouter();
                    }
                    Bundle bundle = new Bundle(map.size());
                    //处理intent.extra开头的参数
                    Pattern intentExtraPattern = Pattern.compile("(intent\\.extra(.*?))=");
                    Matcher intentExtraMatcher = intentExtraPattern.matcher(url);
                    Map<String, Parcelable> intentExtras = new HashMap<>();
                    while (intentExtraMatcher.find()) {
                        String extraKey = intentExtraMatcher.group(1);
                        String extraClassName = map.get(extraKey);
                        // The class must exist and implement Parcelable. Otherwise the key is
                        // skipped and stays in the map, so the loop below adds it as a plain
                        // string.
                        if (loadClass(extraClassName, Parcelable.class) == null) {
                            MyLog.warn("handleSkinUrlJump {} 不是Parcelable类型", extraClassName);
                            continue;
                        }
                        // The Parcelable is created by reflection, and the loop below fills its
                        // fields from the other parameters.
                        Parcelable parcelableInstance = (Parcelable) ReflectUtil.newInstance(extraClassName);
                        if (parcelableInstance == null) {
                            continue;
                        }
                        bundle.putParcelable(extraKey, parcelableInstance);
                        intentExtras.put(extraKey, parcelableInstance);
                        // Removing the key keeps the class name from also being written as a
                        // string extra.
                        map.remove(extraKey);
                    }


                    // Each remaining parameter goes into the Bundle and is also copied by name
                    // into every reflected Parcelable extra. Control keys such as checklogin,
                    // requestCode and the *_type entries are not removed, so they also appear in
                    // the Bundle.
                    Set<Map.Entry<String, String>> entrySet = map.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        String k = entry.getKey();
                        String v = entry.getValue();

                        // "true" and "false" in any case are stored as booleans rather than
                        // strings.
                        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {//如果是bool类型
                            bundle.putBoolean(k, Boolean.parseBoolean(v));
                            for (Parcelable item : intentExtras.values()) {
                                ReflectUtil.set(item, k, Boolean.parseBoolean(v));
                            }

                        } else {
                            // A sibling key named k_type may name a Serializable class. For
                            // example, mode=HOT with mode_type=com.x.Mode stores
                            // Mode.valueOf("HOT"). If that class is missing or not Serializable,
                            // the value stays a string.
                            String vType = map.get(k + "_type");
                            Class vTypeClass = StringUtils.isNotBlank(vType) ? loadClass(vType, Serializable.class) : null;
                            if (vTypeClass != null) {
                                //如果是枚举必须支持String到枚举类型的转换
                                bundle.putSerializable(k, (Serializable) ReflectUtil.invoke(vTypeClass, "valueOf", new Class[]{String.class}, v));
                            } else {
                                bundle.putString(k, v);
                            }
                            for (Parcelable item : intentExtras.values()) {
                                ReflectUtil.set(item, k, v);
                            }
                        }
                    }
                    // When present, requestCode is parsed with Integer.parseInt and passed to the
                    // open overload that takes a request code; a non-numeric value makes parseInt
                    // throw.
                    String requestCodeStr = map.get("requestCode");
                    if (StringUtils.isNotBlank(requestCodeStr)) {
                        router.open(urlHost, bundle, currentActivity, true, Integer.parseInt(requestCodeStr));
                    } else {
                        router.open(urlHost, bundle, currentActivity, true);
                    }
                    return true;
                }
        }
        // Reached only for type codes the switch does not list.
        return false;
    }


    /**
     * 处理URL跳转，优先内部解析，内部不能处理时用系统浏览器打开
     *
     * @param currentActivity 入栈触发url的activity
     * @param url             需处理的url
     */
    public static void handleUrlJump(Activity currentActivity, String url) {

        // Any false result, including an event URL seen from inside CommonCelebrationActivity,
        // sends the URL to the system browser.
        boolean handled = ForumsHandleUrlUtils.handleWapUrlJump(currentActivity, url);

        if (!handled) {
            // 跳转系统浏览器
            ForumsSystemIntentUtil.go2SystemBrowse(currentActivity, url);
        }
    }

    /**
     * 处理Wap类型的url
     *
     * @param currentActivity 入栈触发url的activity
     * @param url             需处理的url
     * @return 系统内部是否处理该url, false为系统内部不能处理，需跳转浏览器
     */
    public static boolean handleWapUrlJump(Activity currentActivity, String url) {

        // Blank input is reported as not handled.
        if (StringUtils.isBlank(url)) {
            MyLog.verbose("url 为空,忽略这次的url处理");
            return false;
        }

        if (currentActivity == null) {
            currentActivity = ForumsApplication.getApplication().getCurrentActivity2();
        }

        // Returning true here swallows the URL: callers treat it as handled and do not open the
        // browser.
        if (currentActivity == null) {
            MyLog.verbose("topActivity 为空,MainActivity已执行destroy方法,忽略这次的url拦截");
            return true;
        }

        // The pattern groups are tried in a fixed order, the first match wins, and patterns are
        // compiled on every call. "/thread-123-page-2-hostonly-1" hits the third pattern (two
        // groups), giving tid 123, tagId 0 and isHostOnly 1.
        for (String pattern : hostOnlyThreadUrlPatterns) {
            Pattern regexHostOnld = Pattern.compile(pattern);
            Matcher matcherHostOnld = regexHostOnld.matcher(url);
            if (matcherHostOnld.find()) {
                int tid;
                int tagId = 0;
                int isHostOnly = 0;
                if (matcherHostOnld.groupCount() == 3) {
                    tagId = ForumsNumberUtil.parseInt(matcherHostOnld.group(1));
                    tid = ForumsNumberUtil.parseInt(matcherHostOnld.group(2));
                    isHostOnly = ForumsNumberUtil.parseInt(matcherHostOnld.group(3));
                } else {
                    tid = ForumsNumberUtil.parseInt(matcherHostOnld.group(1));
                    isHostOnly = ForumsNumberUtil.parseInt(matcherHostOnld.group(2));
                }
                TopicSimpleDataModel simpleTopicModel = new TopicSimpleDataModel();
                simpleTopicModel.setTagId(tagId);
                simpleTopicModel.setTid(tid);
                RouterUtil.goToTopicDetail(currentActivity, simpleTopicModel, isHostOnly);
                return true;
            }
        }
        for (String pattern : threadUrlPatterns) {
            Pattern regexThread = Pattern.compile(pattern);
            Matcher matcherThread = regexThread.matcher(url);
            if (matcherThread.find()) {
                // tagId stays 0 for the tid-only pattern, e.g. "/forums/thread-456" gives tid 456.
                int tagId = 0;
                int tid;
                if (matcherThread.groupCount() == 1) {//不包含tagId
                    tid = ForumsNumberUtil.parseInt(matcherThread.group(1));
                } else {
                    tagId = ForumsNumberUtil.parseInt(matcherThread.group(1));
                    tid = ForumsNumberUtil.parseInt(matcherThread.group(2));
                }
                TopicSimpleDataModel simpleTopicModel = new TopicSimpleDataModel();
                simpleTopicModel.setTagId(tagId);
                simpleTopicModel.setTid(tid);
                RouterUtil.goToTopicDetail(currentActivity, simpleTopicModel);
                return true;
            }
        }
        for (String pattern : groupUrlPatterns) {
            Pattern regexMtag = Pattern.compile(pattern);
            Matcher matcherMtag = regexMtag.matcher(url);
            if (matcherMtag.find()) {
                int tagId = ForumsNumberUtil.parseInt(matcherMtag.group(1));
                int kindId = ForumsNumberUtil.parseInt(matcherMtag.group(2));
                GroupSimpleDataModel groupSimpleDataModel = new GroupSimpleDataModel();
                groupSimpleDataModel.setTagId(tagId);
                groupSimpleDataModel.setKindId(kindId);
                RouterUtil.goToGroupDetail(currentActivity, groupSimpleDataModel);
                return true;
            }
        }
        for (String pattern : groupTagUrlPatterns) {
            Pattern regexMtag = Pattern.compile(pattern);
            Matcher matcherMtag = regexMtag.matcher(url);
            if (matcherMtag.find()) {
                int tagId = ForumsNumberUtil.parseInt(matcherMtag.group(1));
                GroupSimpleDataModel groupSimpleDataModel = new GroupSimpleDataModel();
                groupSimpleDataModel.setTagId(tagId);
                RouterUtil.goToGroupDetail(currentActivity, groupSimpleDataModel);
                return true;
            }
        }
        // Event links are recognised by an event_type=events query or an /events/ path segment,
        // and the whole URL is passed as intent.extra.activities_url.
        Pattern regexEvent = Pattern.compile("event_type=events|/events/");
        Matcher matcherEvent = regexEvent.matcher(url);
        if (matcherEvent.find()) {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.activities_url", url);
            // Inside CommonCelebrationActivity the URL is reported as unhandled, so no further
            // celebration page is opened from there.
            if (currentActivity instanceof CommonCelebrationActivity) {

                return false;

            } else {
                // full_screen=true, or its percent-encoded form full_screen%3Dtrue (the D matched
                // in either case), picks the full-screen celebration route; otherwise the common
                // one is used.
                Pattern regexFullscreeen = Pattern.compile("full_screen(=|%3((?i)D))true");
                Matcher matcherFullscreen = regexFullscreeen.matcher(url);
                String path = matcherFullscreen.find() ? RouteRegistry.fullCelebrationPath : RouteRegistry.commonCelebrationPath;
                RouteRegistry.getInstance().getBaseRouter().open(path, bundle, currentActivity);
                return true;
            }

        }
        for (String pattern : personZoneUrlPatterns) {
            Pattern regexPerson = Pattern.compile(pattern);
            Matcher matcherPerson = regexPerson.matcher(url);
            if (matcherPerson.find()) {
                // The id is passed as the captured digit string, not parsed to int.
                RouterUtil.goToPersonHomepage(currentActivity, matcherPerson.group(1));
                return true;
            }
        }
        for (String pattern : themeListUrlPatterns) {
            Pattern regexPerson = Pattern.compile(pattern);
            Matcher matcherPerson = regexPerson.matcher(url);
            if (matcherPerson.find()) {
                RouterUtil.gotoThemeList(currentActivity);
                return true;
            }
        }
        for (String pattern : themeDetailUrlPatterns) {
            Pattern regexPerson = Pattern.compile(pattern);
            Matcher matcherPerson = regexPerson.matcher(url);
            if (matcherPerson.find()) {
                int sid = ForumsNumberUtil.parseInt(matcherPerson.group(1));
                FeedThemeModel themeModel = new FeedThemeModel();
                themeModel.setId(sid);
                RouterUtil.goToFeedThemeDetail(currentActivity, themeModel);
                return true;
            }
        }

        // browser=true (or browser%3Dtrue) asks for the system browser explicitly. It is checked
        // last, so any in-app pattern above takes precedence.
        Matcher matcherBrowser = Pattern.compile("browser(=|%3((?i)D))true").matcher(url);
        if (matcherBrowser.find()) {
            ForumsSystemIntentUtil.go2SystemBrowse(currentActivity, url);
            return true;
        }
        // false lets handleUrlJump fall back to the system browser.
        return false;
    }

    /**
     * 处理带mtag、url等参数的url
     *
     * @return false 为系统内部不能处理
     */
    public static boolean handleLocateUrlJump(Activity currentActivity, String url) {
        // Here the activity is resolved before the URL is checked, and a missing activity returns
        // false, unlike handleWapUrlJump, which returns true.
        if (currentActivity == null) {
            currentActivity = ForumsApplication.getApplication().getCurrentActivity2();
        }

        if (currentActivity == null) {
            MyLog.verbose("topActivity 为空,MainActivity已执行destroy方法,忽略这次的url拦截");
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The three mtag patterns go from most to least specific, because the tag-only one also
        // finds "mtag=12&tid=34". Parameters must be adjacent and in this order: "tid=34&mtag=12"
        // matches only the tag-only pattern.
        Pattern regexTopic = Pattern.compile("mtag=(\\d+)&tid=(\\d+)");
        Matcher matcherTopic = regexTopic.matcher(url);
        if (matcherTopic.find()) {
            // Only the topic jump is gated by ForumsClickableUtil.allowClick(); when it refuses,
            // false is returned and nothing opens.
            if (!ForumsClickableUtil.allowClick()) {
                return false;
            }
            int tagId = ForumsNumberUtil.parseInt(matcherTopic.group(1));
            int tid = ForumsNumberUtil.parseInt(matcherTopic.group(2));

            TopicSimpleDataModel simpleTopicModel = new TopicSimpleDataModel();
            simpleTopicModel.setTagId(tagId);
            simpleTopicModel.setTid(tid);
            RouterUtil.goToTopicDetail(currentActivity, simpleTopicModel, false);
            return true;
        }
        Pattern regexTag = Pattern.compile("mtag=(\\d+)&kindid=(\\d+)");
        Matcher matcherTag = regexTag.matcher(url);
        if (matcherTag.find()) {
            int tagId = ForumsNumberUtil.parseInt(matcherTag.group(1));
            int kindId = ForumsNumberUtil.parseInt(matcherTag.group(2));
            GroupSimpleDataModel groupSimpleDataModel = new GroupSimpleDataModel();
            groupSimpleDataModel.setTagId(tagId);
            groupSimpleDataModel.setKindId(kindId);
            RouterUtil.goToGroupDetail(currentActivity, groupSimpleDataModel);
            return true;
        }

        Pattern regexTag2 = Pattern.compile("mtag=(\\d+)");
        Matcher matcherTag2 = regexTag2.matcher(url);
        if (matcherTag2.find()) {
            int tagId = ForumsNumberUtil.parseInt(matcherTag2.group(1));
            GroupSimpleDataModel groupSimpleDataModel = new GroupSimpleDataModel();
            groupSimpleDataModel.setTagId(tagId);
            RouterUtil.goToGroupDetail(currentActivity, groupSimpleDataModel);
            return true;
        }

        Pattern regexEvent = Pattern.compile("url=(.*event_type=events.*|.*/events/.*)");
        Matcher matcherEvent = regexEvent.matcher(url);
        if (matcherEvent.find()) {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.activities_url", matcherEvent.group(1));

            Pattern regexFullscreeen = Pattern.compile("full_screen(=|%3((?i)D))true");
            Matcher matcherFullscreen = regexFullscreeen.matcher(url);
            String path = matcherFullscreen.find() ? RouteRegistry.fullCelebrationPath : RouteRegistry.commonCelebrationPath;
            RouteRegistry.getInstance().getBaseRouter().open(path, bundle, currentActivity);
            return true;

        }

        // Any other url= value is opened in the system browser exactly as captured, with no
        // decoding done here.
        Pattern regexExternal = Pattern.compile("url=(.*)");
        Matcher matcherExternal = regexExternal.matcher(url);
        if (matcherExternal.find()) {
            ForumsSystemIntentUtil.go2SystemBrowse(currentActivity, matcherExternal.group(1));
            return true;
        }
        return false;
    }

    /**
     * Resolves a class by name without initializing it (initialize=false, so static initializers
     * do not run). It is returned only if it is expectedType or a subtype; a blank name, an
     * unknown class or a wrong type yields null.
     */
    private static Class<?> loadClass(String className, Class<?> expectedType) {
        if (StringUtils.isBlank(className)) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(className, false, ForumsHandleUrlUtils.class.getClassLoader());
            return expectedType.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException e) {
            MyLog.e(e);
            return null;
        }
    }

    /**
     * Type codes compared against the type argument of handleSkinUrlJump.
     */
    private static class URLType {
        static final int WAP = 0;
        static final int URL = 1;
        static final int PUSH = 2;
        static final int VIEW = 3;
        static final int ACTIVITY = 4;
        public static final int CLASS = 5;
    }
}

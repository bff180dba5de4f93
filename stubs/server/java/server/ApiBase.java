package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the forums app's servers: what the forum API's parts (UserApi,
 * GroupApi, TopicApi, FeedApi, NoticeApi) share. The caller, the paging of lists, the replies,
 * and the JSON shapes of users, groups, topics and feeds, with the keys the app's models read.
 *
 * Identity: the app keeps the cookies a reply sets (loopj's PersistentCookieStore) and sends them
 * on every call; a sign-in (user-login, user-register*, user-code, user-refreshToken) sets the
 * cookie ServerState.COOKIE to the session's access token. An "access_token" param is read too.
 * The "uid" param every call carries names nobody: it is only what the app believes.
 *
 * Paging: "limit" items from "offset" when it is above 0, else from (page - 1) * limit. A list
 * answers "totalPage" and "offset" (where the next page starts, "-1" on the last page).
 */
abstract class ApiBase {
    static final int OK = 100;
    static final int FAILED = 101;
    static final int AUTH_INVALID = 16;
    static final int CAPTCHA = 210;

    final ServerState state;
    final ForumData forum;

    ApiBase(ServerState state) {
        this.state = state;
        this.forum = state.forum();
    }

    /** The reply to a path ("user-login", lower case, without "/fapi/"), or null when not this part's. */
    abstract Reply handle(String name, Request request, String baseUrl);

    // ---- replies

    static Reply ok(Object result) {
        return Reply.forum(OK, "", result);
    }

    static Reply ok(String msg, Object result) {
        return Reply.forum(OK, msg, result);
    }

    static Reply fail(String msg) {
        return Reply.forum(FAILED, msg, null);
    }

    static Reply needLogin() {
        return Reply.forum(AUTH_INVALID, "登录已失效，请重新登录", null);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        return ServerState.map(keysAndValues);
    }

    /** The signed-in reply: the user fields of UserDataModel, and the session cookie. */
    Reply signedIn(int code, String msg, ServerState.User user, ServerState.Session session) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", user.uid());
        result.put("username", user.username());
        result.put("access_token", session.accessToken);
        result.put("refresh_token", session.refreshToken);
        result.put("expires", session.expires);
        result.put("clients", new ArrayList<>());
        result.put("notice", counters(user.uid()));
        result.put("userInfo", userInfo(user, user.uid()));
        Reply reply = Reply.forum(code, msg, result);
        reply.headers.put("Set-Cookie", ServerState.COOKIE + "=" + session.accessToken + "; Path=/");
        return reply;
    }

    // ---- the caller and params

    /** The signed-in caller, or null. */
    ServerState.User caller(Request request) {
        String token = request.cookie(ServerState.COOKIE);
        if (token == null || token.isEmpty()) {
            token = request.param("access_token");
        }
        ServerState.Session session = token.isEmpty() ? null : state.sessionByToken(token);
        if (session == null || session.expires < ForumData.now()) {
            return null;
        }
        return state.userByUid(session.uid);
    }

    static String uidOf(ServerState.User user) {
        return user == null ? null : user.uid();
    }

    static int intParam(Request request, String name) {
        try {
            return Integer.parseInt(request.param(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long longParam(Request request, String name) {
        try {
            return Long.parseLong(request.param(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user a call is about: "ouid" when it names one, else the caller (may be null). */
    ServerState.User owner(Request request, ServerState.User caller) {
        String ouid = request.param("ouid");
        if (!ouid.isEmpty() && !"0".equals(ouid)) {
            return state.userByUid(ouid);
        }
        return caller;
    }

    /** Uploaded pictures (imgs[0], imgs[1], ... and any other file part), stored; their URLs. */
    List<String> savePictures(Request request, String baseUrl) {
        List<String> urls = new ArrayList<>();
        for (byte[] bytes : request.files.values()) {
            if (bytes.length > 0) {
                urls.add(baseUrl + "/static/upload/" + forum.saveFile(bytes));
            }
        }
        return urls;
    }

    // ---- paging

    static final class Page<T> {
        final List<T> items;
        final int totalPage;
        final String offset;

        Page(List<T> items, int totalPage, String offset) {
            this.items = items;
            this.totalPage = totalPage;
            this.offset = offset;
        }

        /** Puts totalPage and offset into a result; returns it. */
        Map<String, Object> into(Map<String, Object> result) {
            result.put("totalPage", totalPage);
            result.put("offset", offset);
            return result;
        }
    }

    static <T> Page<T> page(List<T> all, Request request) {
        int limit = intParam(request, "limit");
        if (limit <= 0) {
            limit = 20;
        }
        String offsetParam = request.param("offset").trim();
        int start;
        if ("-1".equals(offsetParam)) {
            start = all.size();
        } else {
            int offset = intParam(request, "offset");
            start = offset > 0 ? offset : (Math.max(1, intParam(request, "page")) - 1) * limit;
        }
        return page(all, start, limit);
    }

    static <T> Page<T> page(List<T> all, int start, int limit) {
        start = Math.min(Math.max(0, start), all.size());
        int end = Math.min(start + limit, all.size());
        int totalPage = (all.size() + limit - 1) / limit;
        return new Page<>(new ArrayList<>(all.subList(start, end)), totalPage, end < all.size() ? String.valueOf(end) : "-1");
    }

    // ---- shapes

    /** UserInfoModel (and what the personal screens read beside it). */
    Map<String, Object> userInfo(ServerState.User user, String viewer) {
        Map<String, Object> info = new LinkedHashMap<>();
        String uid = user.uid();
        info.put("uid", uid);
        info.put("username", user.username());
        info.put("nick", user.nick());
        info.put("avatar", user.avatar);
        info.put("sign", user.sign);
        info.put("grade", user.grade());
        info.put("credit", user.credit);
        info.put("num_thread", topicCount(uid, false));
        info.put("num_reply", replyCount(uid));
        info.put("num_digest", topicCount(uid, true));
        info.put("num_medal", forum.medalsOf(uid).size());
        info.put("num_mtag", forum.groupsOf(uid).size());
        info.put("num_favorite", forum.favorites(user).size());
        info.put("num_friend", forum.friends(user).size());
        info.put("privacy", user.privacyIndex);
        info.put("privacy_index", user.privacyIndex);
        info.put("feed_thread", user.feedThread);
        info.put("notification", new LinkedHashMap<>(user.notification));
        info.put("verified", user.verified ? 1 : 0);
        info.put("deco_timestamp", 0);
        info.put("day_task", 0);
        info.put("day_task_url", "");
        info.put("href_medal", "");
        info.put("follow_status", forum.followStatus(viewer, uid));
        return info;
    }

    int topicCount(String uid, boolean digestOnly) {
        int count = 0;
        for (ForumData.Topic topic : forum.topics.values()) {
            if (topic.uid.equals(uid) && (!digestOnly || topic.digest)) {
                count++;
            }
        }
        return count;
    }

    int replyCount(String uid) {
        int count = 0;
        for (ForumData.Post post : forum.posts.values()) {
            if (post.uid.equals(uid) && post.floor > 1) {
                count++;
            }
        }
        return count;
    }

    /** FeedCommonUserModel: a user in the feed's lists (follows, fans, visitors, likes, search). */
    Map<String, Object> feedUser(ServerState.User user, String viewer) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uid", user.uid());
        item.put("nick", user.nick());
        item.put("avatar", user.avatar);
        item.put("sign", user.sign);
        item.put("summary", user.sign);
        item.put("level", String.valueOf(user.grade()));
        item.put("verified", user.verified ? 1 : 0);
        item.put("follow_status", forum.followStatus(viewer, user.uid()));
        item.put("num_been_followed", String.valueOf(forum.fansOf(user.uid()).size()));
        item.put("join_time", String.valueOf(user.registered));
        item.put("last_activity_time", String.valueOf(lastActivity(user.uid())));
        Map<String, ForumData.Friend> friends = viewer == null ? null : forum.friends.get(viewer);
        ForumData.Friend friend = friends == null ? null : friends.get(user.uid());
        item.put("mark", friend == null ? "" : friend.mark);
        return item;
    }

    long lastActivity(String uid) {
        long last = 0;
        for (ForumData.Feed feed : forum.feeds.values()) {
            if (feed.uid.equals(uid)) {
                last = Math.max(last, feed.time);
            }
        }
        return last;
    }

    /** Users by uid, skipping unknown ones, each as feedUser plus "time" (and "visit_time"). */
    List<Map<String, Object>> feedUsers(List<String> uids, Map<String, Long> times, String viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String uid : uids) {
            ServerState.User user = state.userByUid(uid);
            if (user != null) {
                Map<String, Object> item = feedUser(user, viewer);
                long time = times == null || times.get(uid) == null ? 0 : times.get(uid);
                item.put("time", time);
                item.put("visit_time", time);
                list.add(item);
            }
        }
        return list;
    }

    /** A page of users under "data" (FeedUserListRequest), filtered by "keyword" when sent. */
    Map<String, Object> userPage(Request request, List<String> uids, Map<String, Long> times, String viewer) {
        String keyword = request.param("keyword").trim().toLowerCase();
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> user : feedUsers(uids, times, viewer)) {
            if (keyword.isEmpty() || String.valueOf(user.get("nick")).toLowerCase().contains(keyword)) {
                users.add(user);
            }
        }
        Page<Map<String, Object>> page = page(users, request);
        return page.into(map("data", page.items));
    }

    /** SubTab: a tab of the home screen. */
    List<Map<String, Object>> tabList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Tab tab : forum.tabs) {
            list.add(map("id", tab.id, "tabId", tab.id, "name", tab.name, "title", tab.name, "tagid", tab.tagid));
        }
        return list;
    }

    /** GroupSimpleDataModel, with the viewer's membership (grade_mtag = level, 0 when not joined). */
    Map<String, Object> groupSimple(ForumData.Group group, String viewer) {
        Map<String, Object> item = new LinkedHashMap<>();
        ForumData.Member member = viewer == null ? null : group.members.get(viewer);
        item.put("tagid", group.tagid);
        item.put("tagname", group.name);
        item.put("icon", group.icon);
        item.put("announcement", group.announcement);
        item.put("num_member", group.members.size());
        item.put("num_thread_total", forum.topics(group).size());
        item.put("grade_mtag", member == null ? 0 : member.level());
        item.put("days", member == null ? 0 : member.days);
        item.put("lastSign", member == null ? 0 : member.lastSign);
        item.put("grade_info", map("exper", member == null ? 0 : member.exper,
                "nextExper", String.valueOf(member == null ? 50 : member.level() * 50)));
        return item;
    }

    List<Map<String, Object>> groupList(List<ForumData.Group> groups, String viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Group group : groups) {
            list.add(groupSimple(group, viewer));
        }
        return list;
    }

    /** The stype bits the app draws: 0x80 digest, 0x100 top, 0x10 recommended. */
    static int stype(ForumData.Topic topic) {
        return (topic.digest ? 0x80 : 0) | (topic.top ? 0x100 : 0) | (topic.recommended ? 0x10 : 0);
    }

    String nickOf(String uid) {
        ServerState.User user = state.userByUid(uid);
        return user == null ? "" : user.nick();
    }

    String avatarOf(String uid) {
        ServerState.User user = state.userByUid(uid);
        return user == null ? "" : user.avatar;
    }

    /** TopicSimpleDataModel. */
    Map<String, Object> topicSimple(ForumData.Topic topic) {
        Map<String, Object> item = new LinkedHashMap<>();
        ForumData.Group group = forum.groups.get(topic.tagid);
        ForumData.Post first = topic.first;
        item.put("tid", topic.tid);
        item.put("tagid", topic.tagid);
        item.put("kind_id", topic.kindId);
        item.put("uid", topic.uid);
        item.put("user_nick", nickOf(topic.uid));
        item.put("subject", topic.subject);
        item.put("dateline", topic.dateline);
        item.put("lastpost", topic.lastpost);
        item.put("lastauthorid", intOf(topic.lastAuthorUid));
        item.put("lastauthor_nick", nickOf(topic.lastAuthorUid));
        item.put("num_reply", forum.replyCount(topic));
        item.put("num_view", topic.views);
        item.put("display_order", topic.top ? 1 : 0);
        item.put("stype", stype(topic));
        item.put("is_poll", topic.poll != null ? 1 : 0);
        item.put("pid", first == null ? "0" : String.valueOf(first.pid));
        item.put("summary", map("str", first == null ? "" : summary(first.message),
                "images", first == null ? new ArrayList<>() : new ArrayList<>(first.images),
                "c", first != null && !first.images.isEmpty() ? 1 : 0));
        item.put("mtag", map("name", group == null ? "" : group.name));
        item.put("src", "");
        item.put("mark", "");
        item.put("cid", 0);
        return item;
    }

    List<Map<String, Object>> topicList(List<ForumData.Topic> topics) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Topic topic : topics) {
            list.add(topicSimple(topic));
        }
        return list;
    }

    /** A time as the app's lists show it: 刚刚, N分钟前, N小时前, then MM-dd. */
    static String display(long time) {
        long ago = ForumData.now() - time;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        return new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date(time * 1000));
    }

    static String summary(String message) {
        String text = message == null ? "" : message.replaceAll("<[^>]*>", "");
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** FeedModel, with the original of a forward and the viewer's like. */
    Map<String, Object> feed(ForumData.Feed feed, String viewer) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("feed_id", feed.id);
        item.put("uid", feed.uid);
        item.put("nick", nickOf(feed.uid));
        item.put("avatar", avatarOf(feed.uid));
        ServerState.User author = state.userByUid(feed.uid);
        item.put("verified", author != null && author.verified ? 1 : 0);
        item.put("type", feed.type);
        item.put("content", feed.content);
        item.put("pics", new ArrayList<>(feed.pics));
        item.put("pics_big", new ArrayList<>(feed.pics));
        item.put("post_time", feed.time);
        item.put("timeint_display", display(feed.time));
        item.put("click", feed.likes.size());
        item.put("isClick", viewer != null && feed.likes.containsKey(viewer) ? 1 : 0);
        item.put("num_comment", forum.feedComments(feed).size());
        item.put("num_transpond", feed.transponds);
        item.put("follow_status", forum.followStatus(viewer, feed.uid));
        Map<String, Object> extra = new LinkedHashMap<>(feed.extra);
        if (feed.type == ForumData.FEED_TOPIC || feed.type == ForumData.FEED_TOPIC_SHARE) {
            ForumData.Topic topic = forum.topics.get((Integer) feed.extra.get("tid"));
            extra.put("num_reply", topic == null ? 0 : forum.replyCount(topic));
        }
        item.put("extra", extra);
        ForumData.Theme theme = forum.themeOf(feed);
        if (theme != null) {
            item.put("subject", theme(theme));
        }
        if (feed.originalId != 0) {
            item.put("orl_feed", forwarded(feed.originalId));
            if (feed.forwardedId != 0 && feed.forwardedId != feed.originalId) {
                item.put("feedInfo", forwarded(feed.forwardedId));
            }
        }
        List<Map<String, Object>> likers = new ArrayList<>();
        List<String> likeUids = new ArrayList<>(feed.likes.keySet());
        java.util.Collections.reverse(likeUids);
        for (Map<String, Object> user : feedUsers(likeUids, feed.likes, viewer)) {
            likers.add(user);
        }
        item.put("clickUser", map("list", likers));
        return item;
    }

    /** A forwarded feed as a forward shows it; a deleted one is type 0 with a note. */
    private Map<String, Object> forwarded(int id) {
        ForumData.Feed original = forum.feeds.get(id);
        if (original == null) {
            return map("feed_id", id, "type", 0, "content", "该说说已被删除");
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("feed_id", original.id);
        item.put("uid", original.uid);
        item.put("nick", nickOf(original.uid));
        item.put("avatar", avatarOf(original.uid));
        item.put("type", original.type);
        item.put("content", original.content);
        item.put("pics", new ArrayList<>(original.pics));
        item.put("pics_big", new ArrayList<>(original.pics));
        item.put("post_time", original.time);
        item.put("extra", new LinkedHashMap<>(original.extra));
        item.put("click", original.likes.size());
        item.put("num_comment", forum.feedComments(original).size());
        item.put("num_transpond", original.transponds);
        return item;
    }

    List<Map<String, Object>> feedList(List<ForumData.Feed> feeds, String viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Feed feed : feeds) {
            list.add(feed(feed, viewer));
        }
        return list;
    }

    /** FeedThemeModel; key_word is the "#keyword#" that files a feed under the theme, as the app shows and posts it. */
    Map<String, Object> theme(ForumData.Theme theme) {
        int count = 0;
        for (ForumData.Feed feed : forum.feeds.values()) {
            if (forum.themeOf(feed) == theme) {
                count++;
            }
        }
        return map("sid", theme.sid, "key_word", "#" + theme.keyword + "#", "describe", theme.describe,
                "image", theme.image, "image_small", theme.image, "describe_image", theme.image,
                "mold_icon", "", "feed_num", String.valueOf(count), "status", 1, "url", "");
    }

    /** ForumsMsgNumModel: unread notices per group, and the time counted. */
    Map<String, Object> counters(String uid) {
        Map<String, Object> counts = new LinkedHashMap<>();
        String[][] keys = {{"at", ForumData.AT}, {"mtag", ForumData.GROUP}, {"follow", ForumData.FOLLOW},
                {"feed", ForumData.FEED}, {"good", ForumData.GOOD}, {"friend", ForumData.FRIEND}};
        for (String[] key : keys) {
            int count = 0;
            if (uid != null) {
                for (ForumData.Notice notice : forum.noticesOf(uid, key[1])) {
                    if (notice.unread) {
                        count++;
                    }
                }
            }
            counts.put(key[0], count);
        }
        counts.put("time", ForumData.now());
        return counts;
    }
}

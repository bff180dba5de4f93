package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the forums app's servers: the forum API's groups ("mtag"). The group
 * list, recommended groups, kinds, tags, hot words, a group's topic list with the caller's
 * membership, the caller's groups, joining and leaving, the daily sign in one group or in all
 * (quick sign), and the group search.
 */
final class GroupApi extends ApiBase {
    /** The code of user-signMtag when the caller already signed today (the app's rule). */
    static final int ALREADY_SIGNED = 1098;
    /** The code of user-joinMtag when the caller is already a member (the app's rule). */
    static final int ALREADY_JOINED = 141;
    /** The level from which a group is signed by the quick sign; lower ones are signed one by one. */
    static final int QUICK_SIGN_LEVEL = 3;

    GroupApi(ServerState state) {
        super(state);
    }

    @Override
    Reply handle(String name, Request request, String baseUrl) {
        ServerState.User caller = caller(request);
        String viewer = uidOf(caller);
        switch (name) {
            case "mtag-list": {
                Page<ForumData.Group> page = page(new ArrayList<>(forum.groups.values()), request);
                return ok(page.into(map("list", groupList(page.items, viewer))));
            }
            case "mtag-recommend": {
                Page<ForumData.Group> page = page(recommended(viewer), request);
                return ok(page.into(map("recom", groupList(page.items, viewer))));
            }
            case "mtag-kinds":
                return kinds(request);
            case "mtag-tags":
                return tags(request);
            case "search-hotword":
                return hotWords(request);
            case "search-mtag":
                return search(request, viewer);
            case "threadlist":
                return threadList(request, caller);
            case "user-mtag":
                return userGroups(request, caller);
            default:
                break;
        }
        switch (name) {
            case "user-joinmtag":
            case "user-multijoinmtag":
            case "user-leavemtag":
            case "user-signmtag":
            case "user-forumssign":
                return caller == null ? needLogin() : member(name, request, caller);
            default:
                return null;
        }
    }

    private Reply member(String name, Request request, ServerState.User caller) {
        switch (name) {
            case "user-joinmtag": {
                ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
                if (group == null) {
                    return fail("版块不存在");
                }
                if (group.members.containsKey(caller.uid())) {
                    return Reply.forum(ALREADY_JOINED, "你已经加入该版块", map("userInfo", loginUser(group, caller)));
                }
                forum.join(caller, group);
                return ok("加入成功", map("userInfo", loginUser(group, caller)));
            }
            case "user-multijoinmtag": {
                ForumData.Group last = null;
                for (String tagid : request.param("tagids").split(",")) {
                    ForumData.Group group = forum.groups.get(intOf(tagid.trim()));
                    if (group != null) {
                        forum.join(caller, group);
                        last = group;
                    }
                }
                if (last == null) {
                    return fail("版块不存在");
                }
                return ok("加入成功", map("userInfo", loginUser(last, caller)));
            }
            case "user-leavemtag": {
                ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
                if (group == null || !group.members.containsKey(caller.uid())) {
                    return fail("你还没有加入该版块");
                }
                forum.leave(caller, group);
                return ok("已退出版块", null);
            }
            case "user-signmtag": {
                ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
                if (group == null) {
                    return fail("版块不存在");
                }
                ForumData.Member member = group.members.get(caller.uid());
                if (member == null) {
                    return fail("请先加入版块");
                }
                boolean signed = sign(member);
                Map<String, Object> result = signResult(group, member);
                return signed ? ok("签到成功", result) : Reply.forum(ALREADY_SIGNED, "今天已经签到过了", result);
            }
            default:
                return quickSign(request, caller);
        }
    }

    /** Signs in one group: +5 exper, days in a row. False when already signed today. */
    private static boolean sign(ForumData.Member member) {
        long today = UserApi.day(ForumData.now());
        if (member.lastSign != 0 && UserApi.day(member.lastSign) == today) {
            return false;
        }
        member.days = member.lastSign != 0 && UserApi.day(member.lastSign) == today - 1 ? member.days + 1 : 1;
        member.exper += 5;
        member.lastSign = ForumData.now();
        return true;
    }

    private static boolean signedToday(ForumData.Member member) {
        return member.lastSign != 0 && UserApi.day(member.lastSign) == UserApi.day(ForumData.now());
    }

    /** GroupSignResultInfo; ranking = how many members signed today. */
    private static Map<String, Object> signResult(ForumData.Group group, ForumData.Member member) {
        int ranking = 0;
        for (ForumData.Member other : group.members.values()) {
            if (signedToday(other)) {
                ranking++;
            }
        }
        return map("lastSign", member.lastSign, "level", member.level(), "days", member.days, "ranking", ranking,
                "grade_exper", member.exper, "grade_next_exper", String.valueOf(member.level() * 50),
                "adHref", "", "simpleHref", "");
    }

    /**
     * Quick sign (getInfo 1: only tell) of the joined groups at QUICK_SIGN_LEVEL and above
     * (height_level); the others (low_level) are signed one by one. can_sign: some of the first
     * is not signed today; a quick sign that finds none to sign is refused.
     */
    private Reply quickSign(Request request, ServerState.User caller) {
        boolean infoOnly = intParam(request, "getInfo") == 1;
        List<Map<String, Object>> high = new ArrayList<>();
        List<Map<String, Object>> low = new ArrayList<>();
        boolean signedNow = false;
        boolean canSign = false;
        for (ForumData.Group group : forum.groupsOf(caller.uid())) {
            ForumData.Member member = group.members.get(caller.uid());
            boolean quick = member.level() >= QUICK_SIGN_LEVEL;
            if (quick && !infoOnly) {
                signedNow |= sign(member);
            }
            canSign |= quick && !signedToday(member);
            Map<String, Object> item = groupSimple(group, caller.uid());
            item.put("level", member.level());
            item.put("exper", member.exper);
            item.put("next_exper", member.level() * 50);
            item.put("is_sign", signedToday(member));
            item.put("sign_days", member.days);
            (quick ? high : low).add(item);
        }
        if (!infoOnly && !signedNow) {
            return Reply.forum(ALREADY_SIGNED, "今天已经签到过了", null);
        }
        return ok(infoOnly ? "" : "签到成功", map("height_level", high, "low_level", low, "sign_fail", new ArrayList<>(),
                "can_sign", canSign, "totalPage", 1));
    }

    /** GroupLoginUserInfo: the caller in a group (role below 2 = not joined). */
    Map<String, Object> loginUser(ForumData.Group group, ServerState.User user) {
        ForumData.Member member = user == null ? null : group.members.get(user.uid());
        return map("uid", user == null ? "" : user.uid(), "nick", user == null ? "" : user.nick(),
                "role", member == null ? 0 : member.role, "grade", user == null ? 0 : user.grade(),
                "grade_mtag", member == null ? 0 : member.level(), "grade_exper", member == null ? 0 : member.exper,
                "grade_next_exper", member == null ? 50 : member.level() * 50,
                "days", member == null ? 0 : member.days, "lastSign", member == null ? 0 : member.lastSign,
                "adHref", "", "simpleHref", "", "config", map("m_flow", 0, "medal", "", "config", ""));
    }

    /** Groups marked recommended (or, when none is, every group) that the viewer didn't join, most members first. */
    private List<ForumData.Group> recommended(String viewer) {
        boolean marked = false;
        for (ForumData.Group group : forum.groups.values()) {
            marked |= group.recommended;
        }
        List<ForumData.Group> list = new ArrayList<>();
        for (ForumData.Group group : forum.groups.values()) {
            if ((group.recommended || !marked) && (viewer == null || !group.members.containsKey(viewer))) {
                list.add(group);
            }
        }
        list.sort((x, y) -> Integer.compare(y.members.size(), x.members.size()));
        return list;
    }

    private Reply kinds(Request request) {
        ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
        if (group == null) {
            return fail("版块不存在");
        }
        return ok(map("kindList", kindList(group), "tagname", group.name, "icon", group.icon, "totalPage", 1));
    }

    /** GroupKindDataModel items. */
    static List<Map<String, Object>> kindList(ForumData.Group group) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Kind kind : group.kinds) {
            list.add(map("kind_id", kind.id, "kind_name", kind.name));
        }
        return list;
    }

    private Reply tags(Request request) {
        ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
        if (group == null) {
            return fail("版块不存在");
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        for (String tag : group.tags) {
            tags.add(map("str", tag));
        }
        return ok(map("tags", tags, "totalPage", 1));
    }

    /** The hot words of a list, under the name the app sent as skey. */
    private Reply hotWords(Request request) {
        String skey = request.param("skey");
        List<Map<String, Object>> words = new ArrayList<>();
        List<String> list = forum.hotWords.get(skey);
        if (list != null) {
            for (String word : list) {
                words.add(map("title", word, "locate", ""));
            }
        }
        Map<String, Object> result = map("totalPage", 1);
        result.put(skey, words);
        return ok(result);
    }

    private Reply search(Request request, String viewer) {
        String keyword = request.param("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return fail("请输入关键字");
        }
        List<ForumData.Group> found = new ArrayList<>();
        for (ForumData.Group group : forum.groups.values()) {
            if (group.name.toLowerCase().contains(keyword)) {
                found.add(group);
            }
        }
        Page<ForumData.Group> page = page(found, request);
        return ok(page.into(map("list", groupList(page.items, viewer))));
    }

    /** A group's topics (kind_id, digest 1), top topics apart on the first page; the group and the caller's membership. */
    private Reply threadList(Request request, ServerState.User caller) {
        ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
        if (group == null) {
            return fail("版块不存在");
        }
        int kindId = intParam(request, "kind_id");
        boolean digest = intParam(request, "digest") == 1;
        List<ForumData.Topic> tops = new ArrayList<>();
        List<ForumData.Topic> normal = new ArrayList<>();
        for (ForumData.Topic topic : forum.topics(group)) {
            if ((kindId != 0 && topic.kindId != kindId) || (digest && !topic.digest)) {
                continue;
            }
            (topic.top && kindId == 0 && !digest ? tops : normal).add(topic);
        }
        Page<ForumData.Topic> page = page(normal, request);
        Map<String, Object> info = map("tagid", group.tagid, "tagname", group.name, "icon", group.icon,
                "announcement", group.announcement, "num_member", group.members.size(),
                "num_thread_total", forum.topics(group).size(), "num_reply_total", replyTotal(group),
                "grade_mtag", 1, "kindList", kindList(group));
        Map<String, Object> result = map("mtagInfo", info, "loginUser", loginUser(group, caller),
                "threadList", map("top", topicList(tops), "normal", topicList(page.items)), "ad", new ArrayList<>());
        for (ForumData.Kind kind : group.kinds) {
            if (kind.id == kindId) {
                result.put("kindInfo", map("kind_id", kind.id, "kind_name", kind.name));
            }
        }
        return ok(page.into(result));
    }

    private int replyTotal(ForumData.Group group) {
        int count = 0;
        for (ForumData.Topic topic : forum.topics(group)) {
            count += forum.replyCount(topic);
        }
        return count;
    }

    /**
     * The groups of "ouid" or the caller ("list", with that user's level and exp in each), paged by
     * "start" (the index to go on from) or page; "last" 1 when nothing follows; "recom" (recom 1,
     * first page): groups to join.
     */
    private Reply userGroups(Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        String viewer = uidOf(caller);
        List<ForumData.Group> groups = user == null ? new ArrayList<>() : forum.groupsOf(user.uid());
        int start = intParam(request, "start");
        Page<ForumData.Group> page;
        if (start > 0) {
            int limit = intParam(request, "limit");
            page = page(groups, start, limit <= 0 ? 20 : limit);
        } else {
            page = page(groups, request);
        }
        Map<String, Object> result = map("list", groupList(page.items, uidOf(user)), "last", "-1".equals(page.offset) ? 1 : 0);
        if (intParam(request, "recom") == 1 && start == 0) {
            result.put("recom", groupList(recommended(viewer), viewer));
        }
        return ok(page.into(result));
    }
}

package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the forums app's servers: the forum API's notices, friends and short
 * messages. Unread counters, the notices of a group (read once listed) and deleting them;
 * friends (list, search, requests: add, accept, ignore; remove, remark); conversations (list,
 * history, send, delete) and the blacklist.
 */
final class NoticeApi extends ApiBase {

    NoticeApi(ServerState state) {
        super(state);
    }

    @Override
    Reply handle(String name, Request request, String baseUrl) {
        switch (name) {
            case "notice-counter":
            case "notice-fetchbytype":
            case "notice-del":
            case "friend-list":
            case "friend-search":
            case "friend-add":
            case "friend-accept":
            case "friend-ignore":
            case "friend-remove":
            case "friend-setmarks":
            case "pm-list":
            case "pm-read":
            case "pm-post":
            case "pm-del":
            case "pm-addblack":
            case "pm-unblack":
                break;
            default:
                return null;
        }
        ServerState.User caller = caller(request);
        if (caller == null) {
            return needLogin();
        }
        if (name.startsWith("notice-")) {
            return notices(name, request, caller);
        }
        if (name.startsWith("friend-")) {
            return friends(name, request, caller);
        }
        return messages(name, request, caller);
    }

    // ---- notices

    private Reply notices(String name, Request request, ServerState.User caller) {
        switch (name) {
            case "notice-counter": {
                // "msg": groups (comma separated) whose notices the caller has seen.
                for (String group : request.param("msg").split(",")) {
                    for (ForumData.Notice notice : forum.noticesOf(caller.uid(), group.trim())) {
                        notice.unread = false;
                    }
                }
                return ok(counters(caller.uid()));
            }
            case "notice-fetchbytype": {
                Map<String, Object> counts = counters(caller.uid());
                Page<ForumData.Notice> page = page(forum.noticesOf(caller.uid(), request.param("type")), request);
                List<Map<String, Object>> list = new ArrayList<>();
                for (ForumData.Notice notice : page.items) {
                    list.add(notice(notice));
                    notice.unread = false;
                }
                return ok(page.into(map("list", list, "num", map("at", counts.get("at"), "mtag", counts.get("mtag"),
                        "follow", counts.get("follow"), "feed", counts.get("feed")), "time", ForumData.now())));
            }
            default: {
                // The fans screen deletes its notices with the scope "zone".
                String type = "zone".equals(request.param("type")) ? "follow" : request.param("type");
                Set<String> ids = ids(request.param("ids"));
                int count = 0;
                for (ForumData.Notice notice : new ArrayList<>(forum.notices.values())) {
                    if (notice.ownerUid.equals(caller.uid()) && ids.contains(String.valueOf(notice.nid))
                            && (type.isEmpty() || notice.group.equals(type))) {
                        forum.notices.remove(notice.nid);
                        count++;
                    }
                }
                return count == 0 ? fail("消息不存在") : ok("删除成功", map("num", count));
            }
        }
    }

    private static Set<String> ids(String text) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** NoticeModel. */
    private Map<String, Object> notice(ForumData.Notice notice) {
        ServerState.User from = state.userByUid(notice.fromUid);
        ForumData.Feed feed = notice.feedId == 0 ? null : forum.feeds.get(notice.feedId);
        ForumData.Group group = forum.groups.get(notice.tagid);
        String img = feed == null || feed.pics.isEmpty() ? "" : feed.pics.get(0);
        return map("id", notice.nid, "nid", notice.nid, "uid", notice.fromUid, "uid_from", notice.fromUid,
                "uid_to", notice.ownerUid, "fuid", intOf(notice.fromUid), "follow", notice.fromUid,
                "nick", from == null ? "" : from.nick(), "avatar", from == null ? "" : from.avatar,
                "verified", from != null && from.verified ? 1 : 0,
                // a friend request's status is 1 once the two are friends (FriendReqMsgActivity)
                "follow_status", !ForumData.FRIEND.equals(notice.group) ? forum.followStatus(notice.ownerUid, notice.fromUid)
                        : forum.areFriends(notice.ownerUid, notice.fromUid) ? 1 : 0,
                "from_user", map("uid", notice.fromUid, "nick", from == null ? "" : from.nick(), "avatar", from == null ? "" : from.avatar),
                "content", notice.content, "subject", notice.subject, "dateline", notice.time,
                "unread", notice.unread ? 1 : 0, "sys_type", 0, "notice_type", 0, "skip", 0, "dialog_id", 0,
                "tagid", notice.tagid,
                "extra", map("pid", String.valueOf(notice.pid), "tid", notice.tid, "feedId", notice.feedId,
                        "cid", notice.cid, "tagname", group == null ? "" : group.name, "url", "",
                        "feed", feed == null ? "" : feed.content, "replyTo", "", "img", img),
                "detail", map("content", feed == null ? notice.content : feed.content, "img", img, "feed_id", notice.feedId));
    }

    // ---- friends

    private Reply friends(String name, Request request, ServerState.User caller) {
        switch (name) {
            case "friend-list":
            case "friend-search": {
                String nick = "friend-search".equals(name) ? request.param("nick").trim().toLowerCase() : "";
                List<Map<String, Object>> list = new ArrayList<>();
                boolean showImport = false;
                for (ForumData.Friend friend : forum.friends(caller).values()) {
                    ServerState.User user = state.userByUid(friend.uid);
                    showImport |= user != null && !forum.isFollowing(caller.uid(), friend.uid);
                    if (user != null && (nick.isEmpty() || user.nick().toLowerCase().contains(nick)
                            || friend.mark.toLowerCase().contains(nick))) {
                        list.add(map("uid", user.uid(), "username", user.username(), "nick", user.nick(),
                                "avatar", user.avatar, "sign", user.sign, "mark", friend.mark, "note", friend.mark,
                                "gid", 0, "num", 0, "black", forum.isBlack(caller.uid(), user.uid()) ? 1 : 0,
                                "time", friend.time));
                    }
                }
                Page<Map<String, Object>> page = page(list, request);
                return ok(page.into(map("list", page.items, "showImport", showImport ? 1 : 0)));
            }
            case "friend-add": {
                ServerState.User other = state.userByUid(request.param("fuid"));
                if (other == null) {
                    return fail("用户不存在");
                }
                if (other == caller) {
                    return fail("不能加自己为好友");
                }
                if (forum.areFriends(caller.uid(), other.uid())) {
                    return fail("你们已经是好友了");
                }
                forum.askFriend(caller, other);
                return ok("好友请求已发送", null);
            }
            case "friend-accept": {
                Map<String, Long> asked = forum.friendRequests.get(caller.uid());
                List<String> from = new ArrayList<>();
                if (asked != null) {
                    for (String uid : asked.keySet()) {
                        if ("all".equals(request.param("type")) || uid.equals(request.param("fuid"))) {
                            from.add(uid);
                        }
                    }
                }
                if (from.isEmpty()) {
                    return fail("好友请求不存在");
                }
                for (String uid : from) {
                    ServerState.User other = state.userByUid(uid);
                    if (other != null) {
                        forum.makeFriends(caller, other);
                    }
                }
                return ok("已添加为好友", null);
            }
            case "friend-ignore": {
                // Ignored requests go, with their notices.
                Set<String> uids = ids(request.param("fuids"));
                Map<String, Long> asked = forum.friendRequests.get(caller.uid());
                if (asked != null) {
                    asked.keySet().removeAll(uids);
                }
                forum.notices.values().removeIf(notice -> notice.ownerUid.equals(caller.uid())
                        && ForumData.FRIEND.equals(notice.group) && uids.contains(notice.fromUid));
                return ok("已忽略", null);
            }
            case "friend-remove": {
                Set<String> uids = ids(request.param("fuids"));
                for (String uid : uids) {
                    Map<String, ForumData.Friend> mine = forum.friends.get(caller.uid());
                    Map<String, ForumData.Friend> theirs = forum.friends.get(uid);
                    if (mine != null) {
                        mine.remove(uid);
                    }
                    if (theirs != null) {
                        theirs.remove(caller.uid());
                    }
                }
                return ok("已删除好友", null);
            }
            default: {
                Map<String, ForumData.Friend> mine = forum.friends.get(caller.uid());
                ForumData.Friend friend = mine == null ? null : mine.get(request.param("fuid"));
                if (friend == null) {
                    return fail("对方不是你的好友");
                }
                friend.mark = request.param("marks").trim();
                return ok("备注已修改", map("mark", friend.mark));
            }
        }
    }

    // ---- short messages

    private Reply messages(String name, Request request, ServerState.User caller) {
        switch (name) {
            case "pm-list":
                return conversations(request, caller);
            case "pm-read":
                return history(request, caller);
            case "pm-post":
                return send(request, caller);
            case "pm-del": {
                for (String id : ids(request.param("tids"))) {
                    ForumData.Conversation conversation = forum.conversations.get(intOf(id));
                    if (conversation != null && (conversation.a.equals(caller.uid()) || conversation.b.equals(caller.uid()))
                            && !conversation.messages.isEmpty()) {
                        conversation.clearedSid.put(caller.uid(), last(conversation).sid);
                    }
                }
                return ok("删除成功", null);
            }
            default: {
                ServerState.User other = state.userByUid(request.param("toUid"));
                if (other == null) {
                    return fail("用户不存在");
                }
                Set<String> black = forum.blacklists.computeIfAbsent(caller.uid(), k -> new LinkedHashSet<>());
                if ("pm-addblack".equals(name)) {
                    black.add(other.uid());
                    return ok("已加入黑名单", null);
                }
                black.remove(other.uid());
                return ok("已移出黑名单", null);
            }
        }
    }

    private static ForumData.Message last(ForumData.Conversation conversation) {
        return conversation.messages.get(conversation.messages.size() - 1);
    }

    /** The messages of a conversation the caller still sees (after what they deleted). */
    private static List<ForumData.Message> visible(ForumData.Conversation conversation, String uid) {
        Integer cleared = conversation.clearedSid.get(uid);
        List<ForumData.Message> list = new ArrayList<>();
        for (ForumData.Message message : conversation.messages) {
            if (cleared == null || message.sid > cleared) {
                list.add(message);
            }
        }
        return list;
    }

    /** The caller's conversations, latest message first; maxtime > 0 keeps those older than it. */
    private Reply conversations(Request request, ServerState.User caller) {
        long maxTime = longParam(request, "maxtime");
        List<ForumData.Conversation> list = new ArrayList<>();
        for (ForumData.Conversation conversation : forum.conversations.values()) {
            if ((conversation.a.equals(caller.uid()) || conversation.b.equals(caller.uid()))
                    && !visible(conversation, caller.uid()).isEmpty() && (maxTime <= 0 || last(conversation).time < maxTime)) {
                list.add(conversation);
            }
        }
        list.sort((x, y) -> Integer.compare(last(y).sid, last(x).sid));
        Page<ForumData.Conversation> page = page(list, request);
        List<Map<String, Object>> items = new ArrayList<>();
        for (ForumData.Conversation conversation : page.items) {
            items.add(shortMessage(conversation, caller.uid()));
        }
        return ok(page.into(map("list", items)));
    }

    /** ShortMsgDataModel: a conversation as the caller's list shows it. */
    private Map<String, Object> shortMessage(ForumData.Conversation conversation, String uid) {
        String other = conversation.other(uid);
        ServerState.User user = state.userByUid(other);
        ForumData.Message last = last(conversation);
        Integer read = conversation.readSid.get(uid);
        int unread = 0;
        for (ForumData.Message message : visible(conversation, uid)) {
            if (message.toUid.equals(uid) && (read == null || message.sid > read)) {
                unread++;
            }
        }
        Map<String, ForumData.Friend> friends = forum.friends.get(uid);
        ForumData.Friend friend = friends == null ? null : friends.get(other);
        return map("tid", conversation.tid, "gtid", conversation.tid, "from_uid", uid, "to_uid", other,
                "nick", user == null ? "" : user.nick(), "avatar", user == null ? "" : user.avatar,
                "verified", user != null && user.verified ? 1 : 0, "last_message", last.text,
                "last_reply_uid", last.fromUid, "timeint_lastpost", last.time, "time", display(last.time),
                "num_new", unread, "black", forum.isBlack(uid, other) ? 1 : 0, "mark", friend == null ? "" : friend.mark);
    }

    /** ChatDataModel. */
    private Map<String, Object> chat(ForumData.Message message) {
        ServerState.User from = state.userByUid(message.fromUid);
        return map("sid", message.sid, "msg_id", message.sid, "tid", message.tid, "from_uid", message.fromUid,
                "to_uid", message.toUid, "nick", from == null ? "" : from.nick(), "avatar", from == null ? "" : from.avatar,
                "message", message.text, "time", display(message.time), "timeint_dateline", message.time,
                "src", "", "black", forum.isBlack(message.toUid, message.fromUid) ? 1 : 0);
    }

    /**
     * The conversation with "to_uid", oldest first: the latest "limit" messages; with "sid", the
     * ones before it (dir 0) or after it (dir 1). Marks them read. "black": the caller blacklisted
     * the other; "mark": the caller's remark for them.
     */
    private Reply history(Request request, ServerState.User caller) {
        ServerState.User other = state.userByUid(request.param("to_uid"));
        if (other == null) {
            return fail("用户不存在");
        }
        ForumData.Conversation conversation = forum.conversation(caller.uid(), other.uid(), false);
        List<ForumData.Message> all = conversation == null ? new ArrayList<>() : visible(conversation, caller.uid());
        int sid = intParam(request, "sid");
        boolean newer = intParam(request, "dir") == 1;
        List<ForumData.Message> chosen = new ArrayList<>();
        for (ForumData.Message message : all) {
            if (sid <= 0 || (newer ? message.sid > sid : message.sid < sid)) {
                chosen.add(message);
            }
        }
        int limit = intParam(request, "limit") <= 0 ? 20 : intParam(request, "limit");
        boolean more = chosen.size() > limit;
        if (more) {
            chosen = newer ? chosen.subList(0, limit) : chosen.subList(chosen.size() - limit, chosen.size());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Message message : chosen) {
            list.add(chat(message));
        }
        if (conversation != null && !conversation.messages.isEmpty()) {
            conversation.readSid.put(caller.uid(), last(conversation).sid);
        }
        Map<String, ForumData.Friend> friends = forum.friends.get(caller.uid());
        ForumData.Friend friend = friends == null ? null : friends.get(other.uid());
        int page = Math.max(1, intParam(request, "page"));
        return ok(map("list", list, "black", forum.isBlack(caller.uid(), other.uid()) ? 1 : 0,
                "mark", friend == null ? "" : friend.mark, "totalPage", more ? page + 1 : page));
    }

    private Reply send(Request request, ServerState.User caller) {
        ServerState.User other = state.userByUid(request.param("to_uid"));
        if (other == null) {
            return fail("用户不存在");
        }
        if (other == caller) {
            return fail("不能给自己发私信");
        }
        String text = request.param("message");
        if (text.trim().isEmpty()) {
            return fail("请输入内容");
        }
        ForumData.Message message = forum.sendMessage(caller, other, text);
        if (message == null) {
            return fail("对方已将你加入黑名单，无法发送私信");
        }
        Map<String, Object> result = chat(message);
        result.putAll(shortMessage(forum.conversations.get(message.tid), caller.uid()));
        return ok("发送成功", result);
    }
}

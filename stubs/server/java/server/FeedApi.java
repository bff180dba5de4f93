package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the forums app's servers: the forum API's feed ("说说"). The feed
 * lists (a user's, the caller's timeline, everyone's), posting with pictures, deleting, likes
 * and their users, forwards, comments, themes, recommended feeds, sharing a topic or a link,
 * following and the follow and fan lists.
 */
final class FeedApi extends ApiBase {

    FeedApi(ServerState state) {
        super(state);
    }

    @Override
    Reply handle(String name, Request request, String baseUrl) {
        ServerState.User caller = caller(request);
        String viewer = uidOf(caller);
        switch (name) {
            case "feed-list":
                return feedList(request, caller);
            case "feed-getclickuser":
                return likers(request, viewer);
            case "comment-zonelist":
                return comments(request, viewer);
            case "feed-subjectlist": {
                List<Map<String, Object>> themes = new ArrayList<>();
                for (ForumData.Theme theme : forum.themes.values()) {
                    themes.add(theme(theme));
                }
                Page<Map<String, Object>> page = page(themes, request);
                return ok(page.into(map("data", page.items)));
            }
            case "feed-subjectdetail":
                return themeDetail(request, viewer);
            case "feed-recommenddetail":
                return recommended(request, viewer);
            case "feed-followlist":
            case "feed-fanslist":
                return people(name, request, caller);
            default:
                break;
        }
        switch (name) {
            case "feed-send":
            case "feed-delete":
            case "feed-click":
            case "feed-transpond":
            case "comment-zonesend":
            case "comment-zonedel":
            case "feed-share":
            case "feed-threadshare":
            case "feed-follow":
            case "feed-unfollow":
            case "friend-importtofollow":
                return caller == null ? needLogin() : change(name, request, caller, baseUrl);
            default:
                return null;
        }
    }

    private Reply change(String name, Request request, ServerState.User caller, String baseUrl) {
        switch (name) {
            case "feed-send": {
                String content = request.param("content");
                List<String> pictures = savePictures(request, baseUrl);
                if (content.trim().isEmpty() && pictures.isEmpty()) {
                    return fail("请输入内容");
                }
                ForumData.Feed feed = forum.addFeed(caller, content, pictures.toArray(new String[0]));
                return ok("发表成功", feed(feed, caller.uid()));
            }
            case "feed-delete": {
                ForumData.Feed feed = forum.feeds.get(intParam(request, "feed_id"));
                if (feed == null) {
                    return fail("说说不存在或已被删除");
                }
                if (!feed.uid.equals(caller.uid())) {
                    return fail("没有权限删除该说说");
                }
                forum.deleteFeed(feed);
                return ok("删除成功", null);
            }
            case "feed-click": {
                ForumData.Feed feed = forum.feeds.get(intParam(request, "feed_id"));
                if (feed == null) {
                    return fail("说说不存在或已被删除");
                }
                String op = request.param("op");
                forum.like(feed, caller, op.isEmpty() || "add".equals(op));
                return ok(map("click", feed.likes.size(), "isClick", feed.likes.containsKey(caller.uid()) ? 1 : 0));
            }
            case "feed-transpond":
                return forward(request, caller);
            case "comment-zonesend":
                return comment(request, caller);
            case "comment-zonedel":
                return deleteComment(request, caller);
            case "feed-share":
                return share(request, caller);
            case "feed-threadshare": {
                ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
                if (topic == null) {
                    return fail("帖子不存在或已被删除");
                }
                ForumData.Feed feed = forum.addFeed(caller.uid(), ForumData.FEED_TOPIC_SHARE, request.param("content"));
                forum.topicExtra(feed, topic);
                return ok("分享成功", feed(feed, caller.uid()));
            }
            case "feed-follow":
            case "feed-unfollow":
                return follow(request, caller, "feed-follow".equals(name));
            default: {
                int count = 0;
                for (String uid : forum.friends(caller).keySet()) {
                    ServerState.User friend = state.userByUid(uid);
                    if (friend != null && !forum.isFollowing(caller.uid(), uid)) {
                        forum.follow(caller, friend);
                        count++;
                    }
                }
                return ok("已关注" + count + "位好友", map("num", count));
            }
        }
    }

    // ---- lists

    /**
     * "ouid": that user's feeds; else signed in with subscribe 1: the caller's and the followed
     * users' feeds; else everyone's. Newest first. First page: "subject" (the themes) and
     * "recommend": the recommended feeds not listed, newest first, each at its "order" from the
     * second row on, and the recommended users not followed, shown at recommend_order.
     */
    private Reply feedList(Request request, ServerState.User caller) {
        String viewer = uidOf(caller);
        ServerState.User owner = null;
        String ouid = request.param("ouid");
        if (!ouid.isEmpty() && !"0".equals(ouid)) {
            owner = state.userByUid(ouid);
            if (owner == null) {
                return fail("用户不存在");
            }
        }
        List<ForumData.Feed> feeds = new ArrayList<>();
        boolean timeline = owner == null && caller != null && intParam(request, "subscribe") == 1;
        for (ForumData.Feed feed : forum.feeds.values()) {
            if (owner != null ? feed.uid.equals(owner.uid())
                    : !timeline || feed.uid.equals(viewer) || forum.isFollowing(viewer, feed.uid)) {
                feeds.add(feed);
            }
        }
        Collections.reverse(feeds);
        Page<ForumData.Feed> page = page(feeds, request);
        Map<String, Object> result = map("data", feedList(page.items, viewer));
        boolean first = intParam(request, "page") <= 1 && intParam(request, "offset") <= 0;
        List<Map<String, Object>> themes = new ArrayList<>();
        List<String> users = new ArrayList<>();
        List<Map<String, Object>> recommended = new ArrayList<>();
        if (first && owner == null) {
            for (ForumData.Theme theme : forum.themes.values()) {
                themes.add(theme(theme));
            }
            for (ForumData.Feed feed : forum.feeds.values()) {
                if (feed.recommended && !feeds.contains(feed)) {
                    Map<String, Object> item = feed(feed, viewer);
                    item.put("recmmend_feed", 1);
                    recommended.add(0, item);
                }
            }
            for (int i = 0; i < recommended.size(); i++) {
                recommended.get(i).put("order", Math.min(1, page.items.size()) + i);
            }
            for (String uid : forum.recommendedUsers) {
                // the card shows two users (RecommendUserItem); 换一批 asks for pages of two
                if (users.size() < 2 && !uid.equals(viewer) && (viewer == null || !forum.isFollowing(viewer, uid))) {
                    users.add(uid);
                }
            }
        }
        result.put("subject", themes);
        result.put("recommend", map("feedList", recommended, "recommend_user", feedUsers(users, null, viewer),
                "recommend_order", Math.min(2, page.items.size())));
        return ok(page.into(result));
    }

    private Reply likers(Request request, String viewer) {
        ForumData.Feed feed = forum.feeds.get(intParam(request, "feed_id"));
        if (feed == null) {
            return fail("说说不存在或已被删除");
        }
        List<String> uids = new ArrayList<>(feed.likes.keySet());
        Collections.reverse(uids);
        Page<Map<String, Object>> page = page(feedUsers(uids, feed.likes, viewer), request);
        return ok(page.into(map("list", page.items)));
    }

    /** A feed ("pid") and its comments, oldest first. */
    private Reply comments(Request request, String viewer) {
        ForumData.Feed feed = forum.feeds.get(intParam(request, "pid"));
        if (feed == null) {
            return fail("说说不存在或已被删除");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.FeedComment comment : forum.feedComments(feed)) {
            list.add(feedComment(comment));
        }
        Page<Map<String, Object>> page = page(list, request);
        return ok(page.into(map("feed", feed(feed, viewer), "list", page.items,
                "comment_mes", feed.commentEnabled ? "" : "该说说已关闭评论")));
    }

    /** FeedCommentModel. */
    private Map<String, Object> feedComment(ForumData.FeedComment comment) {
        return map("id", comment.id, "pid", comment.feedId, "topid", comment.toPid, "uid", comment.uid,
                "nick", nickOf(comment.uid), "touid", comment.toUid, "tonick", nickOf(comment.toUid),
                "content", comment.content, "dateline", comment.time);
    }

    /** A theme ("sid"): subInfo, its most liked feeds ("hot", first page) and all its feeds newest first ("normal"). */
    private Reply themeDetail(Request request, String viewer) {
        ForumData.Theme theme = forum.themes.get(intParam(request, "sid"));
        if (theme == null) {
            return fail("话题不存在");
        }
        List<ForumData.Feed> feeds = new ArrayList<>();
        for (ForumData.Feed feed : forum.feeds.values()) {
            if (forum.themeOf(feed) == theme) {
                feeds.add(0, feed);
            }
        }
        List<ForumData.Feed> hot = new ArrayList<>();
        for (ForumData.Feed feed : feeds) {
            if (!feed.likes.isEmpty()) {
                hot.add(feed);
            }
        }
        hot.sort((x, y) -> Integer.compare(y.likes.size(), x.likes.size()));
        if (hot.size() > 3) {
            hot = hot.subList(0, 3);
        }
        Page<ForumData.Feed> page = page(feeds, request);
        boolean first = intParam(request, "page") <= 1 && intParam(request, "offset") <= 0;
        return ok(page.into(map("subInfo", theme(theme), "feedList", map("hot", feedList(first ? hot : new ArrayList<>(), viewer),
                "normal", feedList(page.items, viewer)))));
    }

    /** Recommended feeds (ForumData.recommendFeed), newest first, and recommended users on the first page. */
    private Reply recommended(Request request, String viewer) {
        List<ForumData.Feed> feeds = new ArrayList<>();
        for (ForumData.Feed feed : forum.feeds.values()) {
            if (feed.recommended) {
                feeds.add(0, feed);
            }
        }
        Page<ForumData.Feed> page = page(feeds, request);
        List<String> users = new ArrayList<>();
        if (intParam(request, "page") <= 1 && intParam(request, "offset") <= 0) {
            for (String uid : forum.recommendedUsers) {
                // the card shows two users (RecommendUserItem); 换一批 asks for pages of two
                if (users.size() < 2 && !uid.equals(viewer) && (viewer == null || !forum.isFollowing(viewer, uid))) {
                    users.add(uid);
                }
            }
        }
        return ok(page.into(map("feedList", feedList(page.items, viewer), "recommend_user", feedUsers(users, null, viewer),
                "recommend_order", 0)));
    }

    /** The follows or fans of "ouid" or the caller, latest first; the follow list says showImport when friends aren't followed yet. */
    private Reply people(String name, Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        if (user == null) {
            return caller == null ? needLogin() : fail("用户不存在");
        }
        boolean follows = "feed-followlist".equals(name);
        List<String> uids = follows ? forum.followsOf(user.uid()) : forum.fansOf(user.uid());
        Map<String, Long> times = new java.util.LinkedHashMap<>();
        for (String uid : uids) {
            Map<String, Long> followed = forum.follows.get(follows ? user.uid() : uid);
            times.put(uid, followed.get(follows ? uid : user.uid()));
        }
        Map<String, Object> result = userPage(request, uids, times, uidOf(caller));
        if (follows && caller == user) {
            boolean showImport = false;
            for (String uid : forum.friends(caller).keySet()) {
                showImport |= !forum.isFollowing(caller.uid(), uid);
            }
            result.put("showImport", showImport ? 1 : 0);
        }
        return ok(result);
    }

    // ---- changes

    /** Forwards "feed_id" (its original: "orl_feed_id", or the forwarded feed's own original). */
    private Reply forward(Request request, ServerState.User caller) {
        ForumData.Feed forwarded = forum.feeds.get(intParam(request, "feed_id"));
        if (forwarded == null) {
            return fail("说说不存在或已被删除");
        }
        int originalId = forwarded.originalId != 0 ? forwarded.originalId : forwarded.id;
        ForumData.Feed original = forum.feeds.get(originalId);
        ForumData.Feed feed = forum.addFeed(caller.uid(), ForumData.FEED_FORWARD, request.param("content"));
        feed.forwardedId = forwarded.id;
        feed.originalId = originalId;
        feed.commentEnabled = !"0".equals(request.param("comment"));
        forwarded.transponds++;
        if (original != null && original != forwarded) {
            original.transponds++;
        }
        forum.mention(caller.uid(), feed.content, ForumData.AT, null, 0).forEach(notice -> notice.feedId = feed.id);
        return ok("转发成功", feed(feed, caller.uid()));
    }

    private Reply comment(Request request, ServerState.User caller) {
        ForumData.Feed feed = forum.feeds.get(intParam(request, "pid"));
        if (feed == null) {
            return fail("说说不存在或已被删除");
        }
        if (!feed.commentEnabled) {
            return fail("该说说已关闭评论");
        }
        String content = request.param("content");
        if (content.trim().isEmpty()) {
            return fail("请输入评论内容");
        }
        ForumData.FeedComment comment = forum.addFeedComment(feed, caller, request.param("toUid"), intParam(request, "toPid"), content);
        return ok("评论成功", feedComment(comment));
    }

    /** Deletes a comment ("id"): its author or the feed's. */
    private Reply deleteComment(Request request, ServerState.User caller) {
        ForumData.FeedComment comment = forum.feedComments.get(intParam(request, "id"));
        if (comment == null) {
            return fail("评论不存在或已被删除");
        }
        ForumData.Feed feed = forum.feeds.get(comment.feedId);
        if (!comment.uid.equals(caller.uid()) && (feed == null || !feed.uid.equals(caller.uid()))) {
            return fail("没有权限删除该评论");
        }
        forum.feedComments.remove(comment.id);
        return ok("删除成功", null);
    }

    /** Shares a link: a feed of type 4 with its title, desc, url and picture. */
    private Reply share(Request request, ServerState.User caller) {
        if (request.param("url").isEmpty() && request.param("title").isEmpty()) {
            return fail("分享内容不能为空");
        }
        ForumData.Feed feed = forum.addFeed(caller.uid(), ForumData.FEED_LINK_SHARE, request.param("content"));
        feed.extra.put("title", request.param("title"));
        feed.extra.put("desc", request.param("desc"));
        feed.extra.put("url", request.param("url"));
        feed.extra.put("pic", request.param("pic"));
        feed.extra.put("stype", intParam(request, "type"));
        return ok("分享成功", feed(feed, caller.uid()));
    }

    private Reply follow(Request request, ServerState.User caller, boolean follow) {
        ServerState.User other = state.userByUid(request.param("follow"));
        if (other == null) {
            return fail("用户不存在");
        }
        if (other == caller) {
            return Reply.forum(FAILED, "不能关注自己", map("follow_status", 0));
        }
        if (follow) {
            forum.follow(caller, other);
        } else {
            forum.unfollow(caller, other);
        }
        return ok(follow ? "关注成功" : "已取消关注", map("follow_status", forum.followStatus(caller.uid(), other.uid())));
    }
}

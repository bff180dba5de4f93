/*
 * Serves the topic endpoints from in-memory forum data: handle first answers the read endpoints,
 * then sends the write endpoints to change only when a caller is signed in, otherwise needLogin,
 * and gives null for any other name. The handlers work directly on the shared forum maps. List
 * replies are paged through page and merged into the result by page.into. A first-page detail read
 * also adds one to the topic's view count.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the forums app's servers: the forum API's topics. The home screen
 * (index, tabs), the topics of the caller's groups and of a user, a topic's detail with its
 * replies, posting, editing and deleting topics, replies and comments, reactions, polls,
 * upvotes, recommending, favorites and the topic search; and the topic's web page.
 */
final class TopicApi extends ApiBase {
    TopicApi(ServerState state) {
        super(state);
    }

    @Override
    Reply handle(String name, Request request, String baseUrl) {
        ServerState.User caller = caller(request);
        switch (name) {
            case "index":
                return index(request, caller);
            case "index-tabthread":
                return tabThreads(request);
            case "user-newthread":
                return newThreads(request, caller);
            case "user-thread":
                return userThreads(request, caller);
            case "thread-detail":
                return detail(request, caller);
            case "app-thread":
                return threadPage(request);
            case "comment-list":
                return comments(request);
            case "search-thread":
                return search(request);
            default:
                break;
        }
        switch (name) {
            case "post-thread":
            case "post-threadedit":
            case "post-threadupdate":
            case "post-reply":
            case "post-comment":
            case "delete-thread":
            case "delete-reply":
            case "delete-comment":
            case "thread-click":
            case "thread-poll":
            case "poll-upvote":
            case "thread-recommend":
            case "favorite-add":
            case "favorite-del":
            case "favorite-list":
                return caller == null ? needLogin() : change(name, request, caller, baseUrl);
            default:
                return null;
        }
    }

    private Reply change(String name, Request request, ServerState.User caller, String baseUrl) {
        switch (name) {
            case "post-thread":
                return postThread(request, caller, baseUrl);
            case "post-threadedit":
                return editThread(request, caller);
            case "post-threadupdate":
                return updateThread(request, caller, baseUrl);
            case "post-reply":
                return reply(request, caller, baseUrl);
            case "post-comment":
                return comment(request, caller);
            case "delete-thread":
                return deleteThread(request, caller);
            case "delete-reply":
                return deleteReply(request, caller);
            case "delete-comment":
                return deleteComment(request, caller);
            case "thread-click":
                return click(request, caller);
            case "thread-poll":
                return vote(request, caller);
            case "poll-upvote":
                return upvote(request, caller);
            case "thread-recommend":
                return recommend(request, caller);
            default:
                return favorite(name, request, caller);
        }
    }

    // ---- lists

    private List<ForumData.Topic> allTopics() {
        List<ForumData.Topic> list = new ArrayList<>(forum.topics.values());
        ForumData.byActivity(list);
        return list;
    }

    /** The home screen: tabs, the caller's groups (or groups to join), the slide show, counters, the latest topics. */
    private Reply index(Request request, ServerState.User caller) {
        String viewer = uidOf(caller);
        List<ForumData.Group> groups = viewer == null ? new ArrayList<>() : forum.groupsOf(viewer);
        if (groups.isEmpty()) {
            groups = new ArrayList<>(forum.groups.values());
        }
        List<Map<String, Object>> turn = new ArrayList<>();
        for (ForumData.Banner banner : forum.banners) {
            turn.add(map("id", banner.id, "title", banner.title, "desc", banner.title, "pic", banner.pic,
                    "img", banner.pic, "imageUrl", banner.pic, "url", banner.url, "tid", banner.tid,
                    "skip", banner.tid != 0 ? 1 : 0));
        }
        Page<ForumData.Topic> page = page(allTopics(), request);
        return ok(page.into(map("tabs", tabList(), "mtag", groupList(groups, viewer), "turn", turn,
                "notice", counters(viewer), "topic", new ArrayList<>(),
                "threadList", map("normal", topicList(page.items)))));
    }

    private Reply tabThreads(Request request) {
        int tabId = intParam(request, "tabId");
        ForumData.Tab tab = null;
        for (ForumData.Tab each : forum.tabs) {
            if (each.id == tabId) {
                tab = each;
            }
        }
        if (tab == null) {
            return fail("标签不存在");
        }
        List<ForumData.Topic> topics = new ArrayList<>();
        for (ForumData.Topic topic : allTopics()) {
            if (tab.tagid == 0 || topic.tagid == tab.tagid) {
                topics.add(topic);
            }
        }
        Page<ForumData.Topic> page = page(topics, request);
        return ok(page.into(map("topic", new ArrayList<>(), "threadList", map("normal", topicList(page.items)),
                "ad", new ArrayList<>())));
    }

    /** The latest topics of the caller's groups (none when signed out). */
    private Reply newThreads(Request request, ServerState.User caller) {
        List<ForumData.Topic> topics = new ArrayList<>();
        if (caller != null) {
            for (ForumData.Topic topic : allTopics()) {
                ForumData.Group group = forum.groups.get(topic.tagid);
                if (group != null && group.members.containsKey(caller.uid())) {
                    topics.add(topic);
                }
            }
        }
        Page<ForumData.Topic> page = page(topics, request);
        return ok(page.into(map("threadList", map("normal", topicList(page.items)))));
    }

    /** The topics posted by "ouid" or the caller, newest first; tagid filters, digest 1 keeps digests. */
    private Reply userThreads(Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        if (user == null) {
            return caller == null ? needLogin() : fail("用户不存在");
        }
        int tagid = intParam(request, "tagid");
        boolean digest = intParam(request, "digest") == 1;
        List<ForumData.Topic> topics = new ArrayList<>();
        for (ForumData.Topic topic : forum.topics.values()) {
            if (topic.uid.equals(user.uid()) && (tagid == 0 || topic.tagid == tagid) && (!digest || topic.digest)) {
                topics.add(0, topic);
            }
        }
        Page<ForumData.Topic> page = page(topics, request);
        return ok(page.into(map("threadList", map("normal", topicList(page.items)))));
    }

    private Reply search(Request request) {
        String keyword = request.param("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return fail("请输入关键字");
        }
        int tagid = intParam(request, "tagid");
        List<ForumData.Topic> found = new ArrayList<>();
        for (ForumData.Topic topic : allTopics()) {
            String text = topic.subject + " " + (topic.first == null ? "" : topic.first.message);
            if (text.toLowerCase().contains(keyword) && (tagid == 0 || topic.tagid == tagid)) {
                found.add(topic);
            }
        }
        Page<ForumData.Topic> page = page(found, request);
        return ok(page.into(map("threadList", map("normal", topicList(page.items)))));
    }

    // ---- a topic

    /**
     * The topic (thread, with its first post), the caller's rights (loginUser), the group
     * (mtagInfo), share data, the template number, the poll, and a page of replies ("postList",
     * floor order; only_host 1 keeps the author's). Every first-page read counts a view.
     */
    private Reply detail(Request request, ServerState.User caller) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        if (intParam(request, "page") <= 1 && intParam(request, "offset") <= 0) {
            topic.views++;
        }
        boolean onlyHost = intParam(request, "only_host") == 1;
        List<ForumData.Post> replies = new ArrayList<>();
        for (ForumData.Post post : forum.posts(topic)) {
            if (post.floor > 1 && (!onlyHost || post.uid.equals(topic.uid))) {
                replies.add(post);
            }
        }
        Page<ForumData.Post> page = page(replies, request);
        List<Map<String, Object>> postList = new ArrayList<>();
        for (ForumData.Post post : page.items) {
            postList.add(post(post, topic));
        }
        ForumData.Group group = forum.groups.get(topic.tagid);
        String viewer = uidOf(caller);
        boolean moderator = isModerator(group, viewer);
        boolean author = topic.uid.equals(viewer);
        Map<String, Object> loginUser = map("uid", viewer == null ? "" : viewer,
                "role_id", String.valueOf(moderator ? ForumData.ROLE_MODERATOR : memberRole(group, viewer)),
                "role_name", moderator ? "版主" : "", "isAdmin", moderator ? 1 : 0,
                "isDel", author || moderator ? 1 : 0, "isEdit", author || moderator ? 1 : 0,
                "adminInfo", map("delThread", moderator ? 1 : 0, "editThread", moderator ? 1 : 0,
                        "delReply", moderator ? 1 : 0, "editReply", moderator ? 1 : 0, "delComment", moderator ? 1 : 0));
        Map<String, Object> result = map("thread", topicDetail(topic, viewer), "loginUser", loginUser,
                "mtagInfo", map("tagid", topic.tagid, "tagname", group == null ? "" : group.name,
                        "icon", group == null ? "" : group.icon, "kind_name", kindName(group, topic.kindId)),
                "share", map("title", topic.subject, "summary", summary(topic.first == null ? "" : topic.first.message),
                        "url", "", "images", topic.first == null || topic.first.images.isEmpty() ? "" : topic.first.images.get(0)),
                "template", 0, "postList", postList); // no page template is held here
        if (topic.poll != null) {
            result.put("poll", poll(topic.poll, viewer));
        }
        return ok(page.into(result));
    }

    /**
     * The page's script: binds its callbacks to the app's androidAPI bridge (the next floors are
     * added, a sent reply or comment reloads the page) and asks the bridge for more floors.
     */
    private static final String PAGE_SCRIPT = "var page=1;"
            + "function init(){androidAPI.bind('getPost','onPosts');androidAPI.bind('replyPost','reload');"
            + "androidAPI.bind('commentPost','reload');androidAPI.setJsInitFinish();}"
            + "function reload(data){if(data.code==100)location.reload();}"
            + "function more(){androidAPI.getPost(page+1);}"
            + "function onPosts(data,args){if(data.code!=100)return;page=+args[0];var list=data.result.postList;"
            + "for(var i=0;i<list.length;i++){var div=document.createElement('div');"
            + "div.innerHTML='<p><b></b> #'+list[i].num+'</p>'+list[i].message;"
            + "div.querySelector('b').textContent=list[i].nick;document.getElementById('posts').appendChild(div);}}";

    /**
     * The topic's web page (/mobile/app-thread, what TopicDetailActivity shows when it holds no
     * template): the subject, the first post and the first page of replies (only_host 1 keeps the
     * author's), each with its comments and a link to comment on it through the bridge; the
     * bridge gives the next floors (getPost) and takes replies.
     */
    private Reply threadPage(Request request) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return Reply.html(404, "<p>帖子不存在或已被删除</p>");
        }
        boolean onlyHost = intParam(request, "only_host") == 1;
        List<ForumData.Post> posts = new ArrayList<>();
        for (ForumData.Post post : forum.posts(topic)) {
            if (post.floor == 1 || !onlyHost || post.uid.equals(topic.uid)) {
                posts.add(post);
            }
        }
        String subject = AuthService.escape(topic.subject);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(subject).append("</title><script>").append(PAGE_SCRIPT).append("</script></head>")
                .append("<body onload=\"init()\"><h1>").append(subject).append("</h1><div id=\"posts\">");
        for (ForumData.Post post : page(posts, 0, 21).items) {
            String nick = AuthService.escape(nickOf(post.uid));
            html.append("<div><p><b>").append(nick).append("</b> #").append(post.floor).append("</p>").append(post.message);
            for (String image : post.images) {
                html.append("<img src=\"").append(AuthService.escape(image)).append("\">");
            }
            for (ForumData.Comment comment : forum.comments(post)) {
                html.append("<p>").append(AuthService.escape(nickOf(comment.uid))).append(": ")
                        .append(AuthService.escape(comment.content)).append("</p>");
            }
            html.append("<a href=\"#\" data-pid=\"").append(post.pid).append("\" data-nick=\"").append(nick)
                    .append("\" onclick=\"androidAPI.commentPost(this.dataset.pid,this.dataset.nick);return false\">评论</a></div>");
        }
        html.append("</div><a href=\"javascript:more()\">更多</a> <a href=\"javascript:androidAPI.replyPost()\">回复</a></body></html>");
        return Reply.html(200, html.toString());
    }

    private static int memberRole(ForumData.Group group, String uid) {
        ForumData.Member member = group == null || uid == null ? null : group.members.get(uid);
        return member == null ? 0 : member.role;
    }

    private static boolean isModerator(ForumData.Group group, String uid) {
        return memberRole(group, uid) >= ForumData.ROLE_MODERATOR;
    }

    private static String kindName(ForumData.Group group, int kindId) {
        if (group != null) {
            for (ForumData.Kind kind : group.kinds) {
                if (kind.id == kindId) {
                    return kind.name;
                }
            }
        }
        return "";
    }

    /** TopicDetailDataModel, its first post under "post". */
    private Map<String, Object> topicDetail(ForumData.Topic topic, String viewer) {
        ForumData.Group group = forum.groups.get(topic.tagid);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("tid", topic.tid);
        item.put("tagid", topic.tagid);
        item.put("tagname", group == null ? "" : group.name);
        item.put("subject", topic.subject);
        item.put("uid", topic.uid);
        item.put("dateline", topic.dateline);
        item.put("lastpost", topic.lastpost);
        item.put("lastauthorid", intOf(topic.lastAuthorUid));
        item.put("update_time", topic.first == null ? topic.dateline : topic.first.updateTime);
        item.put("num_reply", forum.replyCount(topic));
        item.put("num_view", topic.views);
        item.put("kind_id", topic.kindId);
        item.put("kind_name", kindName(group, topic.kindId));
        item.put("stype", stype(topic));
        item.put("display_order", topic.top ? 1 : 0);
        item.put("is_poll", topic.poll != null ? 1 : 0);
        item.put("is_vip", 0);
        item.put("hot", 0);
        item.put("status", 0);
        item.put("privatize", 0);
        item.put("isDelPro", 0);
        item.put("seo_description", summary(topic.first == null ? "" : topic.first.message));
        item.put("fav", viewer != null && forum.favorite(viewer, topic.tid) != null ? 1 : 0);
        for (int click = 11; click <= 15; click++) {
            Set<String> users = topic.clicks.get(click);
            item.put("click_" + click, users == null ? 0 : users.size());
        }
        if (topic.first != null) {
            item.put("post", post(topic.first, topic));
        }
        return item;
    }

    /** PostDataModel, with its images and comments. */
    private Map<String, Object> post(ForumData.Post post, ForumData.Topic topic) {
        ServerState.User author = state.userByUid(post.uid);
        ForumData.Group group = forum.groups.get(topic.tagid);
        ForumData.Member member = group == null ? null : group.members.get(post.uid);
        List<Map<String, Object>> comments = new ArrayList<>();
        for (ForumData.Comment comment : forum.comments(post)) {
            comments.add(comment(comment));
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("pid", post.pid);
        item.put("tid", post.tid);
        item.put("tagid", topic.tagid);
        item.put("uid", post.uid);
        item.put("nick", author == null ? "" : author.nick());
        item.put("avatar", author == null ? "" : author.avatar);
        item.put("grade", author == null ? 0 : author.grade());
        item.put("grade_mtag", member == null ? 0 : member.level());
        item.put("message", post.message);
        item.put("images", new ArrayList<>(post.images));
        item.put("dateline", post.dateline);
        item.put("update_time", post.updateTime);
        item.put("num", post.floor);
        item.put("isthread", post.floor == 1 ? 1 : 0);
        item.put("role", map("role_id", member == null ? 0 : member.role,
                "role_name", member != null && member.role >= ForumData.ROLE_MODERATOR ? "版主" : "", "role_icon", ""));
        item.put("ip", "");
        item.put("status", 0);
        item.put("privatize", 0);
        item.put("comment", String.valueOf(comments.size()));
        item.put("comments", comments);
        Map<String, Object> upvotes = new LinkedHashMap<>();
        for (Map.Entry<Integer, Set<String>> entry : post.upvotes.entrySet()) {
            upvotes.put(String.valueOf(entry.getKey()), entry.getValue().size());
        }
        item.put("upvote", upvotes);
        return item;
    }

    /** A comment on a post (CommentDataModel). */
    private Map<String, Object> comment(ForumData.Comment comment) {
        return map("id", comment.id, "cmt_id", comment.id, "tid", comment.tid, "pid", comment.pid,
                "uid", comment.uid, "nick", nickOf(comment.uid), "avatar", avatarOf(comment.uid),
                "to_uid", comment.toUid, "to_nick", nickOf(comment.toUid), "content", comment.content,
                "dateline", comment.dateline);
    }

    private Map<String, Object> poll(ForumData.Poll poll, String viewer) {
        List<Map<String, Object>> options = new ArrayList<>();
        for (ForumData.PollOption option : poll.options) {
            options.add(map("id", option.id, "text", option.text, "votes", option.votes.size(),
                    "voted", viewer != null && option.votes.contains(viewer) ? 1 : 0));
        }
        return map("poll_id", poll.id, "max_choices", poll.maxChoices, "end_time", poll.endTime,
                "voters", poll.voters.size(), "voted", viewer != null && poll.voters.contains(viewer) ? 1 : 0,
                "options", options);
    }

    /** The comments on a post ("pid"; 0 = the topic's text) of topic "tid", oldest first. */
    private Reply comments(Request request) {
        ForumData.Post post = postOf(request);
        if (post == null) {
            return fail("回复不存在或已被删除");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Comment comment : forum.comments(post)) {
            list.add(comment(comment));
        }
        Page<Map<String, Object>> page = page(list, request);
        return ok(page.into(map("comment", page.items)));
    }

    private ForumData.Post postOf(Request request) {
        int pid = intParam(request, "pid");
        if (pid != 0) {
            return forum.posts.get(pid);
        }
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        return topic == null ? null : topic.first;
    }

    // ---- posting

    /** A new topic in "tagid": subject, message (or pictures), kind_id, a poll (poll_option lines, poll_num choices, poll_time end). */
    private Reply postThread(Request request, ServerState.User caller, String baseUrl) {
        ForumData.Group group = forum.groups.get(intParam(request, "tagid"));
        if (group == null) {
            return fail("版块不存在");
        }
        String subject = request.param("subject").trim();
        String message = request.param("message");
        List<String> pictures = savePictures(request, baseUrl);
        if (subject.isEmpty()) {
            return fail("请输入标题");
        }
        if (message.trim().isEmpty() && pictures.isEmpty()) {
            return fail("请输入内容");
        }
        int kindId = intParam(request, "kind_id");
        if (kindId != 0 && kindName(group, kindId).isEmpty()) {
            return fail("分类不存在");
        }
        ForumData.Topic topic = forum.addTopic(group, caller, subject, message, pictures.toArray(new String[0]));
        topic.kindId = kindId;
        List<String> options = pollOptions(request.param("poll_option"));
        if (options.size() >= 2) {
            forum.addPoll(topic, intParam(request, "poll_num"), longParam(request, "poll_time"), options.toArray(new String[0]));
        }
        return ok("发帖成功", topicSimple(topic));
    }

    /** Poll options, one a line (or separated by "|"). */
    private static List<String> pollOptions(String text) {
        List<String> options = new ArrayList<>();
        for (String option : text.split("\\r?\\n|\\|")) {
            if (!option.trim().isEmpty()) {
                options.add(option.trim());
            }
        }
        return options;
    }

    private Reply editThread(Request request, ServerState.User caller) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        ForumData.Group group = forum.groups.get(topic.tagid);
        if (!topic.uid.equals(caller.uid()) && !isModerator(group, caller.uid())) {
            return fail("没有权限编辑该帖子");
        }
        return ok(map("threadInfo", topicDetail(topic, caller.uid()), "kindInfo", group == null ? new ArrayList<>() : GroupApi.kindList(group)));
    }

    private Reply updateThread(Request request, ServerState.User caller, String baseUrl) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        ForumData.Group group = forum.groups.get(topic.tagid);
        if (!topic.uid.equals(caller.uid()) && !isModerator(group, caller.uid())) {
            return fail("没有权限编辑该帖子");
        }
        String subject = request.param("subject").trim();
        if (subject.isEmpty()) {
            return fail("请输入标题");
        }
        int kindId = intParam(request, "kind_id");
        if (kindId != 0 && kindName(group, kindId).isEmpty()) {
            return fail("分类不存在");
        }
        topic.subject = subject;
        topic.kindId = kindId;
        topic.first.message = request.param("message");
        topic.first.images.addAll(savePictures(request, baseUrl));
        topic.first.updateTime = ForumData.now();
        return ok("保存成功", topicSimple(topic));
    }

    private Reply reply(Request request, ServerState.User caller, String baseUrl) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        String message = request.param("message");
        List<String> pictures = savePictures(request, baseUrl);
        if (message.trim().isEmpty() && pictures.isEmpty()) {
            return fail("请输入内容");
        }
        ForumData.Post post = forum.addReply(topic, caller, message, pictures.toArray(new String[0]));
        return ok("回复成功", post(post, topic));
    }

    private Reply comment(Request request, ServerState.User caller) {
        ForumData.Post post = postOf(request);
        if (post == null) {
            return fail("回复不存在或已被删除");
        }
        String content = request.param("content");
        if (content.trim().isEmpty()) {
            return fail("请输入内容");
        }
        ForumData.Comment comment = forum.addComment(post, caller, request.param("to_uid"), content);
        return ok("评论成功", comment(comment));
    }

    // ---- deleting: the author or a moderator of the group

    private Reply deleteThread(Request request, ServerState.User caller) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        if (!topic.uid.equals(caller.uid()) && !isModerator(forum.groups.get(topic.tagid), caller.uid())) {
            return fail("没有权限删除该帖子");
        }
        forum.deleteTopic(topic);
        return ok("删除成功", null);
    }

    private Reply deleteReply(Request request, ServerState.User caller) {
        ForumData.Post post = forum.posts.get(intParam(request, "pid"));
        ForumData.Topic topic = post == null ? null : forum.topics.get(post.tid);
        if (topic == null) {
            return fail("回复不存在或已被删除");
        }
        if (post.floor == 1) {
            return fail("主楼不能单独删除，请删除帖子");
        }
        if (!post.uid.equals(caller.uid()) && !isModerator(forum.groups.get(topic.tagid), caller.uid())) {
            return fail("没有权限删除该回复");
        }
        forum.deletePost(post);
        return ok("删除成功", null);
    }

    private Reply deleteComment(Request request, ServerState.User caller) {
        ForumData.Comment comment = forum.comments.get(intParam(request, "cmt_id"));
        ForumData.Topic topic = comment == null ? null : forum.topics.get(comment.tid);
        if (topic == null) {
            return fail("评论不存在或已被删除");
        }
        if (!comment.uid.equals(caller.uid()) && !isModerator(forum.groups.get(topic.tagid), caller.uid())) {
            return fail("没有权限删除该评论");
        }
        forum.comments.remove(comment.id);
        return ok("删除成功", null);
    }

    // ---- reactions, polls, upvotes, recommending

    /** A reaction (click_id 11..15), once per user and kind. */
    private Reply click(Request request, ServerState.User caller) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        int clickId = intParam(request, "click_id");
        if (clickId < 11 || clickId > 15) {
            return fail("表态类型不存在");
        }
        Set<String> users = topic.clicks.computeIfAbsent(clickId, k -> new LinkedHashSet<>());
        if (!users.add(caller.uid())) {
            return fail("你已经表过态了");
        }
        return ok("表态成功", map("click_id", clickId, "num", users.size()));
    }

    /** Votes: options are option ids, comma separated, at most the poll's choices, once per user, before its end. */
    private Reply vote(Request request, ServerState.User caller) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        ForumData.Poll poll = topic == null ? null : topic.poll;
        if (poll == null || (intParam(request, "poll_id") != 0 && intParam(request, "poll_id") != poll.id)) {
            return fail("投票不存在");
        }
        if (poll.endTime != 0 && poll.endTime < ForumData.now()) {
            return fail("投票已结束");
        }
        if (poll.voters.contains(caller.uid())) {
            return fail("你已经投过票了");
        }
        List<ForumData.PollOption> chosen = new ArrayList<>();
        for (String id : request.param("options").split(",")) {
            for (ForumData.PollOption option : poll.options) {
                if (String.valueOf(option.id).equals(id.trim()) && !chosen.contains(option)) {
                    chosen.add(option);
                }
            }
        }
        if (chosen.isEmpty()) {
            return fail("请选择投票选项");
        }
        if (chosen.size() > poll.maxChoices) {
            return fail("最多只能选择" + poll.maxChoices + "项");
        }
        for (ForumData.PollOption option : chosen) {
            option.votes.add(caller.uid());
        }
        poll.voters.add(caller.uid());
        return ok("投票成功", map("poll", poll(poll, caller.uid())));
    }

    /** Upvotes a post ("pid") for an object ("oid"), once per user. */
    private Reply upvote(Request request, ServerState.User caller) {
        ForumData.Post post = forum.posts.get(intParam(request, "pid"));
        if (post == null) {
            return fail("回复不存在或已被删除");
        }
        Set<String> users = post.upvotes.computeIfAbsent(intParam(request, "oid"), k -> new LinkedHashSet<>());
        if (!users.add(caller.uid())) {
            return fail("你已经赞过了");
        }
        return ok("点赞成功", map("pid", post.pid, "oid", intParam(request, "oid"), "num", users.size()));
    }

    /** Recommends a topic (a moderator of its group): it gets the recommended mark. */
    private Reply recommend(Request request, ServerState.User caller) {
        ForumData.Topic topic = forum.topics.get(intParam(request, "tid"));
        if (topic == null) {
            return fail("帖子不存在或已被删除");
        }
        if (!isModerator(forum.groups.get(topic.tagid), caller.uid())) {
            return fail("没有权限推荐该帖子");
        }
        topic.recommended = true;
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("tid", request.param("tid"));
        fields.put("content", request.param("content"));
        fields.put("admin", request.param("admin"));
        forum.record("thread-recommend", caller.uid(), fields);
        return ok("推荐成功", null);
    }

    // ---- favorites

    private Reply favorite(String name, Request request, ServerState.User caller) {
        if ("favorite-list".equals(name)) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (ForumData.Favorite favorite : forum.favorites(caller)) {
                list.add(favoriteItem(favorite));
            }
            Page<Map<String, Object>> page = page(list, request);
            return ok(page.into(map("threadList", page.items)));
        }
        int tid = intParam(request, "tid");
        if ("favorite-add".equals(name)) {
            ForumData.Topic topic = forum.topics.get(tid);
            if (topic == null) {
                return fail("帖子不存在或已被删除");
            }
            if (forum.favorite(caller.uid(), tid) != null) {
                return fail("你已经收藏过该帖子");
            }
            return ok("收藏成功", favoriteItem(forum.addFavorite(caller, topic)));
        }
        ForumData.Favorite favorite = forum.favorite(caller.uid(), tid);
        if (favorite == null) {
            return fail("你没有收藏该帖子");
        }
        // fid is the app's paging cursor (its last row): the reply is the next favorite after it,
        // which the app appends in place of the removed one
        int cursor = intParam(request, "fid");
        ForumData.Favorite next = null;
        boolean after = false;
        for (ForumData.Favorite other : forum.favorites(caller)) {
            if (after && other != favorite) {
                next = other;
                break;
            }
            after |= other.fid == cursor;
        }
        forum.favorites.remove(favorite.fid);
        return ok("已取消收藏", next == null ? null : favoriteItem(next));
    }

    /** MyCollectionDataModel: a favorite; is_del 1 when its topic was deleted. */
    private Map<String, Object> favoriteItem(ForumData.Favorite favorite) {
        ForumData.Topic topic = forum.topics.get(favorite.tid);
        ForumData.Group group = forum.groups.get(favorite.tagid);
        return map("fid", favorite.fid, "tid", favorite.tid, "tagid", favorite.tagid,
                "tagname", group == null ? "" : group.name,
                "subject", topic == null ? favorite.subject : topic.subject,
                "title", topic == null ? favorite.subject : topic.subject,
                "uid", topic == null ? "" : topic.uid, "nick", topic == null ? "" : nickOf(topic.uid),
                "num_reply", topic == null ? 0 : forum.replyCount(topic),
                "dateline", favorite.time, "lastpost", String.valueOf(topic == null ? favorite.time : topic.lastpost),
                "new", 0, "is_private", 0, "is_del", topic == null ? 1 : 0);
    }
}

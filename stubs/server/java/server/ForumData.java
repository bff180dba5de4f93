package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the forums app's servers: the forum's content, in memory. Groups (with
 * kinds and members), topics (the first post, replies, comments on replies, polls, reactions),
 * favorites, feeds (pictures, comments, likes, forwards, themes), follows, visitors, friends and
 * friend requests, notices, short messages, medals, and what the app reports (records). The forum
 * API (ApiBase and its subclasses) reads and changes it; tests seed and read it through
 * ServerState.forum(). Times are unix seconds. Every public method holds the ServerState's lock
 * (the API holds it for a whole call); the entities' fields are plain, read them when no call runs.
 */
public final class ForumData {

    /** Notice groups, as the app names them (counter keys: at, mtag, follow, feed, good, friend). */
    public static final String AT = "at";
    public static final String GROUP = "notAt";
    public static final String FOLLOW = "follow";
    public static final String FEED = "feed";
    public static final String GOOD = "good";
    public static final String FRIEND = "friend";

    /** Feed types the app shows: 1 text/pictures, 2 topic posted, 3 topic shared, 4 link shared, 6 forward. */
    public static final int FEED_TEXT = 1;
    public static final int FEED_TOPIC = 2;
    public static final int FEED_TOPIC_SHARE = 3;
    public static final int FEED_LINK_SHARE = 4;
    public static final int FEED_FORWARD = 6;

    /** Member roles: below 2 is not joined (the app's rule), 2 member, 3 moderator. */
    public static final int ROLE_MEMBER = 2;
    public static final int ROLE_MODERATOR = 3;

    public static final class Group {
        public final int tagid;
        public String name;
        public String icon = "";
        public String announcement = "";
        public boolean recommended;
        public final List<Kind> kinds = new ArrayList<>();
        public final Map<String, Member> members = new LinkedHashMap<>();
        /** Tags of the group (/fapi/mtag-Tags). */
        public final List<String> tags = new ArrayList<>();

        Group(int tagid, String name) {
            this.tagid = tagid;
            this.name = name;
        }
    }

    public static final class Kind {
        public final int id;
        public String name;

        Kind(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Member {
        public final String uid;
        public int role = ROLE_MEMBER;
        public int exper;
        public int days;
        public long lastSign;
        public final long joined = now();

        Member(String uid) {
            this.uid = uid;
        }

        /** Level in the group: 1 + exper / 50; the next level starts at level * 50. */
        public int level() {
            return 1 + exper / 50;
        }
    }

    public static final class Topic {
        public final int tid;
        public final int tagid;
        public int kindId;
        public final String uid;
        public String subject;
        public final long dateline = now();
        public long lastpost = dateline;
        public String lastAuthorUid;
        public int views;
        public boolean digest;
        public boolean top;
        public boolean recommended;
        public Poll poll;
        /** The first post (the topic's text). */
        public Post first;
        /** Reactions (thread-click): click id (11..15) -> uids. */
        public final Map<Integer, Set<String>> clicks = new TreeMap<>();

        Topic(int tid, int tagid, String uid, String subject) {
            this.tid = tid;
            this.tagid = tagid;
            this.uid = uid;
            this.subject = subject;
            this.lastAuthorUid = uid;
        }
    }

    public static final class Post {
        public final int pid;
        public final int tid;
        public final String uid;
        public String message;
        public final List<String> images = new ArrayList<>();
        public final long dateline = now();
        public long updateTime = dateline;
        /** Floor: 1 is the topic's text, replies count from 2. */
        public final int floor;
        /** Upvotes (poll-Upvote): object id -> uids. */
        public final Map<Integer, Set<String>> upvotes = new TreeMap<>();

        Post(int pid, int tid, String uid, String message, int floor) {
            this.pid = pid;
            this.tid = tid;
            this.uid = uid;
            this.message = message;
            this.floor = floor;
        }
    }

    public static final class Comment {
        public final int id;
        public final int tid;
        public final int pid;
        public final String uid;
        public final String toUid;
        public final String content;
        public final long dateline = now();

        Comment(int id, int tid, int pid, String uid, String toUid, String content) {
            this.id = id;
            this.tid = tid;
            this.pid = pid;
            this.uid = uid;
            this.toUid = toUid;
            this.content = content;
        }
    }

    public static final class Poll {
        public final int id;
        public final int maxChoices;
        /** Unix seconds; 0 = never ends. */
        public final long endTime;
        public final List<PollOption> options = new ArrayList<>();
        public final Set<String> voters = new LinkedHashSet<>();

        Poll(int id, int maxChoices, long endTime) {
            this.id = id;
            this.maxChoices = maxChoices;
            this.endTime = endTime;
        }
    }

    public static final class PollOption {
        public final int id;
        public final String text;
        public final Set<String> votes = new LinkedHashSet<>();

        PollOption(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** A favorite topic; subject and group are kept, so a deleted topic still shows (as deleted). */
    public static final class Favorite {
        public final int fid;
        public final String uid;
        public final int tid;
        public final int tagid;
        public final String subject;
        public final long time = now();

        Favorite(int fid, String uid, Topic topic) {
            this.fid = fid;
            this.uid = uid;
            this.tid = topic.tid;
            this.tagid = topic.tagid;
            this.subject = topic.subject;
        }
    }

    public static final class Feed {
        public final int id;
        public final String uid;
        public final int type;
        public final String content;
        /** Picture URLs (the same pictures serve as small and big). */
        public final List<String> pics = new ArrayList<>();
        public final long time = now();
        public boolean commentEnabled = true;
        /** A forward: the feed forwarded (0 = none) and the original at the start of the chain. */
        public int forwardedId;
        public int originalId;
        /** Type-specific fields, sent as "extra" (tid, tagid, subject, title, desc, url, pic ...). */
        public final Map<String, Object> extra = new LinkedHashMap<>();
        /** Likes: uid -> time. */
        public final Map<String, Long> likes = new LinkedHashMap<>();
        public int transponds;
        public boolean recommended;

        Feed(int id, String uid, int type, String content) {
            this.id = id;
            this.uid = uid;
            this.type = type;
            this.content = content;
        }
    }

    public static final class FeedComment {
        public final int id;
        public final int feedId;
        public final String uid;
        public final String toUid;
        public final int toPid;
        public final String content;
        public final long time = now();

        FeedComment(int id, int feedId, String uid, String toUid, int toPid, String content) {
            this.id = id;
            this.feedId = feedId;
            this.uid = uid;
            this.toUid = toUid;
            this.toPid = toPid;
            this.content = content;
        }
    }

    /** A feed theme: feeds whose text holds "#keyword#" belong to it. */
    public static final class Theme {
        public final int sid;
        public final String keyword;
        public String describe = "";
        public String image = "";

        Theme(int sid, String keyword) {
            this.sid = sid;
            this.keyword = keyword;
        }
    }

    public static final class Notice {
        public final long nid;
        public final String ownerUid;
        public final String group;
        public final String fromUid;
        public final String content;
        public String subject = "";
        public int tid;
        public int tagid;
        public int pid;
        public int feedId;
        public int cid;
        public final long time = now();
        public boolean unread = true;

        Notice(long nid, String ownerUid, String group, String fromUid, String content) {
            this.nid = nid;
            this.ownerUid = ownerUid;
            this.group = group;
            this.fromUid = fromUid;
            this.content = content;
        }
    }

    /** The short messages between two users. */
    public static final class Conversation {
        public final int tid;
        public final String a;
        public final String b;
        public final List<Message> messages = new ArrayList<>();
        /** uid -> the last message id that user has read. */
        final Map<String, Integer> readSid = new LinkedHashMap<>();
        /** uid -> the last message id that user deleted up to (pm-del). */
        final Map<String, Integer> clearedSid = new LinkedHashMap<>();

        Conversation(int tid, String a, String b) {
            this.tid = tid;
            this.a = a;
            this.b = b;
        }

        public String other(String uid) {
            return a.equals(uid) ? b : a;
        }
    }

    public static final class Message {
        public final int sid;
        public final int tid;
        public final String fromUid;
        public final String toUid;
        public final String text;
        public final long time = now();

        Message(int sid, int tid, String fromUid, String toUid, String text) {
            this.sid = sid;
            this.tid = tid;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.text = text;
        }
    }

    public static final class Friend {
        public final String uid;
        public String mark = "";
        public final long time = now();

        Friend(String uid) {
            this.uid = uid;
        }
    }

    public static final class Medal {
        public final int id;
        public final String uid;
        public final String name;
        public final String pic;
        public final long start;
        /** 0 = never ends. */
        public final long end;

        Medal(int id, String uid, String name, String pic, long start, long end) {
            this.id = id;
            this.uid = uid;
            this.name = name;
            this.pic = pic;
            this.start = start;
            this.end = end;
        }
    }

    /** A tab of the home screen: the topics of one group, or of every group (tagid 0). */
    public static final class Tab {
        public final int id;
        public final String name;
        public final int tagid;

        Tab(int id, String name, int tagid) {
            this.id = id;
            this.name = name;
            this.tagid = tagid;
        }
    }

    /** A picture of the home screen's slide show, pointing at a topic or a URL. */
    public static final class Banner {
        public final int id;
        public final String title;
        public final String pic;
        public final String url;
        public final int tid;

        Banner(int id, String title, String pic, String url, int tid) {
            this.id = id;
            this.title = title;
            this.pic = pic;
            this.url = url;
            this.tid = tid;
        }
    }

    /** A picture offered as the background of a personal page. */
    public static final class Background {
        public final int id;
        public final String small;
        public final String big;

        Background(int id, String small, String big) {
            this.id = id;
            this.small = small;
            this.big = big;
        }
    }

    /** Something the app sent that is only kept: a report, feedback, share, event, error log ... */
    public static final class Record {
        public final String kind;
        public final String uid;
        public final Map<String, String> fields;
        public final long time = now();

        Record(String kind, String uid, Map<String, String> fields) {
            this.kind = kind;
            this.uid = uid;
            this.fields = fields;
        }
    }

    private static final Pattern MENTION = Pattern.compile("@([^\\s@:：,，。!！?？<>\"']+)");

    private final ServerState state;
    private int nextId = 1;
    private long nextNid = 1;

    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Favorite> favorites = new LinkedHashMap<>();
    final Map<Integer, Feed> feeds = new LinkedHashMap<>();
    final Map<Integer, FeedComment> feedComments = new LinkedHashMap<>();
    final Map<Integer, Theme> themes = new LinkedHashMap<>();
    /** uid -> followed uid -> time. */
    final Map<String, Map<String, Long>> follows = new LinkedHashMap<>();
    /** host uid -> visitor uid -> last visit (most recent last). */
    final Map<String, Map<String, Long>> visitors = new LinkedHashMap<>();
    final Map<String, Map<String, Friend>> friends = new LinkedHashMap<>();
    /** uid asked -> uid asking -> time. */
    final Map<String, Map<String, Long>> friendRequests = new LinkedHashMap<>();
    final Map<Long, Notice> notices = new LinkedHashMap<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, Set<String>> blacklists = new LinkedHashMap<>();
    final List<Medal> medals = new ArrayList<>();
    /** search-HotWord: skey -> words. */
    final Map<String, List<String>> hotWords = new LinkedHashMap<>();
    final List<Tab> tabs = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Background> backgrounds = new ArrayList<>();
    final Set<String> recommendedUsers = new LinkedHashSet<>();
    final List<Record> records = new ArrayList<>();
    /** Uploaded files, served at /static/upload/<name>. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Push client id -> uid (system-bind). */
    final Map<String, String> pushClients = new LinkedHashMap<>();

    ForumData(ServerState state) {
        this.state = state;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    int nextId() {
        return nextId++;
    }

    ServerState.User user(String uid) {
        return uid == null ? null : state.userByUid(uid);
    }

    // ---- groups

    public Group addGroup(String name) {
        synchronized (state) {
            Group group = new Group(nextId(), name);
            groups.put(group.tagid, group);
            return group;
        }
    }

    public Kind addKind(Group group, String name) {
        synchronized (state) {
            Kind kind = new Kind(nextId(), name);
            group.kinds.add(kind);
            return kind;
        }
    }

    public Group group(int tagid) {
        synchronized (state) {
            return groups.get(tagid);
        }
    }

    public List<Group> groups() {
        synchronized (state) {
            return new ArrayList<>(groups.values());
        }
    }

    /** Joins a user to a group (kept if already a member); the membership. */
    public Member join(ServerState.User user, Group group) {
        synchronized (state) {
            Member member = group.members.get(user.uid());
            if (member == null) {
                member = new Member(user.uid());
                group.members.put(user.uid(), member);
            }
            return member;
        }
    }

    public void leave(ServerState.User user, Group group) {
        synchronized (state) {
            group.members.remove(user.uid());
        }
    }

    /** The groups a user joined, in joining order. */
    public List<Group> groupsOf(String uid) {
        synchronized (state) {
            List<Group> list = new ArrayList<>();
            for (Group group : groups.values()) {
                if (group.members.containsKey(uid)) {
                    list.add(group);
                }
            }
            return list;
        }
    }

    // ---- topics

    /** Posts a topic (its text is the first post); images are picture URLs. */
    public Topic addTopic(Group group, ServerState.User author, String subject, String message, String... images) {
        synchronized (state) {
            Topic topic = new Topic(nextId(), group.tagid, author.uid(), subject);
            topics.put(topic.tid, topic);
            Post first = new Post(nextId(), topic.tid, author.uid(), message, 1);
            Collections.addAll(first.images, images);
            posts.put(first.pid, first);
            topic.first = first;
            mention(author.uid(), message, AT, topic, first.pid);
            if (author.feedThread == 1) {
                Feed feed = new Feed(nextId(), author.uid(), FEED_TOPIC, "");
                topicExtra(feed, topic);
                feeds.put(feed.id, feed);
            }
            return topic;
        }
    }

    void topicExtra(Feed feed, Topic topic) {
        Group group = groups.get(topic.tagid);
        feed.extra.put("tid", topic.tid);
        feed.extra.put("tagid", topic.tagid);
        feed.extra.put("tagname", group == null ? "" : group.name);
        feed.extra.put("subject", topic.subject);
        feed.extra.put("num_reply", replyCount(topic));
        feed.extra.put("desc", topic.first == null ? "" : topic.first.message);
        if (topic.first != null && !topic.first.images.isEmpty()) {
            feed.pics.addAll(topic.first.images);
        }
    }

    /** Replies to a topic: a new post on the next floor; the topic's author is told. */
    public Post addReply(Topic topic, ServerState.User author, String message, String... images) {
        synchronized (state) {
            int floor = 1;
            for (Post post : posts.values()) {
                if (post.tid == topic.tid) {
                    floor = Math.max(floor, post.floor);
                }
            }
            Post post = new Post(nextId(), topic.tid, author.uid(), message, floor + 1);
            Collections.addAll(post.images, images);
            posts.put(post.pid, post);
            topic.lastpost = post.dateline;
            topic.lastAuthorUid = author.uid();
            if (!topic.uid.equals(author.uid())) {
                Notice notice = notify(topic.uid, GROUP, author.uid(), message);
                topicNotice(notice, topic, post.pid);
            }
            mention(author.uid(), message, AT, topic, post.pid);
            return post;
        }
    }

    /** Comments on a post; its author (and the user answered, toUid) are told. */
    public Comment addComment(Post post, ServerState.User author, String toUid, String content) {
        synchronized (state) {
            Comment comment = new Comment(nextId(), post.tid, post.pid, author.uid(), toUid == null ? "" : toUid, content);
            comments.put(comment.id, comment);
            Topic topic = topics.get(post.tid);
            Set<String> told = new LinkedHashSet<>();
            told.add(post.uid);
            if (!comment.toUid.isEmpty() && !"0".equals(comment.toUid)) {
                told.add(comment.toUid);
            }
            told.remove(author.uid());
            for (String uid : told) {
                Notice notice = notify(uid, GROUP, author.uid(), content);
                if (topic != null) {
                    topicNotice(notice, topic, post.pid);
                }
                notice.cid = comment.id;
            }
            if (topic != null) {
                mention(author.uid(), content, AT, topic, post.pid);
            }
            return comment;
        }
    }

    /** Adds a poll to a topic. */
    public Poll addPoll(Topic topic, int maxChoices, long endTime, String... options) {
        synchronized (state) {
            Poll poll = new Poll(nextId(), Math.max(1, maxChoices), endTime);
            for (String option : options) {
                poll.options.add(new PollOption(nextId(), option));
            }
            topic.poll = poll;
            return poll;
        }
    }

    public Topic topic(int tid) {
        synchronized (state) {
            return topics.get(tid);
        }
    }

    /** The topics of a group, newest activity first. */
    public List<Topic> topics(Group group) {
        synchronized (state) {
            List<Topic> list = new ArrayList<>();
            for (Topic topic : topics.values()) {
                if (topic.tagid == group.tagid) {
                    list.add(topic);
                }
            }
            byActivity(list);
            return list;
        }
    }

    static void byActivity(List<Topic> list) {
        list.sort((x, y) -> x.lastpost != y.lastpost ? Long.compare(y.lastpost, x.lastpost) : Integer.compare(y.tid, x.tid));
    }

    /** The posts of a topic by floor, the topic's text first. */
    public List<Post> posts(Topic topic) {
        synchronized (state) {
            List<Post> list = new ArrayList<>();
            for (Post post : posts.values()) {
                if (post.tid == topic.tid) {
                    list.add(post);
                }
            }
            list.sort((x, y) -> Integer.compare(x.floor, y.floor));
            return list;
        }
    }

    int replyCount(Topic topic) {
        int count = 0;
        for (Post post : posts.values()) {
            if (post.tid == topic.tid && post.floor > 1) {
                count++;
            }
        }
        return count;
    }

    public Post post(int pid) {
        synchronized (state) {
            return posts.get(pid);
        }
    }

    /** The comments on a post, oldest first. */
    public List<Comment> comments(Post post) {
        synchronized (state) {
            List<Comment> list = new ArrayList<>();
            for (Comment comment : comments.values()) {
                if (comment.pid == post.pid) {
                    list.add(comment);
                }
            }
            return list;
        }
    }

    /** Deletes a topic with its posts, comments and the feed that announced it (favorites stay, shown deleted). */
    public void deleteTopic(Topic topic) {
        synchronized (state) {
            topics.remove(topic.tid);
            posts.values().removeIf(post -> post.tid == topic.tid);
            comments.values().removeIf(comment -> comment.tid == topic.tid);
            feeds.values().removeIf(feed -> feed.type == FEED_TOPIC && Integer.valueOf(topic.tid).equals(feed.extra.get("tid")));
        }
    }

    /** Deletes a reply with its comments. */
    public void deletePost(Post post) {
        synchronized (state) {
            posts.remove(post.pid);
            comments.values().removeIf(comment -> comment.pid == post.pid);
        }
    }

    public List<Favorite> favorites(ServerState.User user) {
        synchronized (state) {
            List<Favorite> list = new ArrayList<>();
            for (Favorite favorite : favorites.values()) {
                if (favorite.uid.equals(user.uid())) {
                    list.add(favorite);
                }
            }
            Collections.reverse(list);
            return list;
        }
    }

    Favorite favorite(String uid, int tid) {
        for (Favorite favorite : favorites.values()) {
            if (favorite.uid.equals(uid) && favorite.tid == tid) {
                return favorite;
            }
        }
        return null;
    }

    public Favorite addFavorite(ServerState.User user, Topic topic) {
        synchronized (state) {
            Favorite favorite = favorite(user.uid(), topic.tid);
            if (favorite == null) {
                favorite = new Favorite(nextId(), user.uid(), topic);
                favorites.put(favorite.fid, favorite);
            }
            return favorite;
        }
    }

    // ---- feeds

    /** Posts a feed of type 1 (text, pictures); themes are matched by "#keyword#". */
    public Feed addFeed(ServerState.User author, String content, String... pics) {
        synchronized (state) {
            Feed feed = new Feed(nextId(), author.uid(), FEED_TEXT, content == null ? "" : content);
            Collections.addAll(feed.pics, pics);
            feeds.put(feed.id, feed);
            mention(author.uid(), feed.content, AT, null, 0).forEach(notice -> notice.feedId = feed.id);
            return feed;
        }
    }

    /** Adds a feed of any type (as the share and forward paths make them). */
    public Feed addFeed(String uid, int type, String content) {
        synchronized (state) {
            Feed feed = new Feed(nextId(), uid, type, content == null ? "" : content);
            feeds.put(feed.id, feed);
            return feed;
        }
    }

    public Feed feed(int id) {
        synchronized (state) {
            return feeds.get(id);
        }
    }

    /** The feeds of a user, newest first. */
    public List<Feed> feeds(ServerState.User user) {
        synchronized (state) {
            List<Feed> list = new ArrayList<>();
            for (Feed feed : feeds.values()) {
                if (feed.uid.equals(user.uid())) {
                    list.add(feed);
                }
            }
            Collections.reverse(list);
            return list;
        }
    }

    public void deleteFeed(Feed feed) {
        synchronized (state) {
            feeds.remove(feed.id);
            feedComments.values().removeIf(comment -> comment.feedId == feed.id);
        }
    }

    /** Comments on a feed; its author and the user answered are told. */
    public FeedComment addFeedComment(Feed feed, ServerState.User author, String toUid, int toPid, String content) {
        synchronized (state) {
            FeedComment comment = new FeedComment(nextId(), feed.id, author.uid(), toUid == null ? "" : toUid, toPid, content);
            feedComments.put(comment.id, comment);
            Set<String> told = new LinkedHashSet<>();
            told.add(feed.uid);
            if (!comment.toUid.isEmpty() && !"0".equals(comment.toUid)) {
                told.add(comment.toUid);
            }
            told.remove(author.uid());
            for (String uid : told) {
                Notice notice = notify(uid, FEED, author.uid(), content);
                notice.feedId = feed.id;
                notice.cid = comment.id;
            }
            mention(author.uid(), content, AT, null, 0).forEach(notice -> notice.feedId = feed.id);
            return comment;
        }
    }

    /** The comments on a feed, oldest first. */
    public List<FeedComment> feedComments(Feed feed) {
        synchronized (state) {
            List<FeedComment> list = new ArrayList<>();
            for (FeedComment comment : feedComments.values()) {
                if (comment.feedId == feed.id) {
                    list.add(comment);
                }
            }
            return list;
        }
    }

    /** Likes (or, with like false, unlikes) a feed; a new like tells its author. */
    public void like(Feed feed, ServerState.User user, boolean like) {
        synchronized (state) {
            if (!like) {
                feed.likes.remove(user.uid());
            } else if (!feed.likes.containsKey(user.uid())) {
                feed.likes.put(user.uid(), now());
                if (!feed.uid.equals(user.uid())) {
                    notify(feed.uid, GOOD, user.uid(), feed.content).feedId = feed.id;
                }
            }
        }
    }

    public Theme addTheme(String keyword, String describe) {
        synchronized (state) {
            Theme theme = new Theme(nextId(), keyword);
            theme.describe = describe == null ? "" : describe;
            themes.put(theme.sid, theme);
            return theme;
        }
    }

    /** The theme a feed belongs to ("#keyword#" in its text), or null. */
    Theme themeOf(Feed feed) {
        for (Theme theme : themes.values()) {
            if (feed.content.contains("#" + theme.keyword + "#")) {
                return theme;
            }
        }
        return null;
    }

    /** Marks a user as recommended (zone-Recommend, the feed list's recommended users). */
    public void recommendUser(ServerState.User user) {
        synchronized (state) {
            recommendedUsers.add(user.uid());
        }
    }

    /** Marks a feed as recommended (feed-recommendDetail). */
    public void recommendFeed(Feed feed) {
        synchronized (state) {
            feed.recommended = true;
        }
    }

    // ---- people

    /** user follows other; the other is told. */
    public void follow(ServerState.User user, ServerState.User other) {
        synchronized (state) {
            Map<String, Long> map = follows.computeIfAbsent(user.uid(), k -> new LinkedHashMap<>());
            if (!map.containsKey(other.uid())) {
                map.put(other.uid(), now());
                notify(other.uid(), FOLLOW, user.uid(), "");
            }
        }
    }

    public void unfollow(ServerState.User user, ServerState.User other) {
        synchronized (state) {
            Map<String, Long> map = follows.get(user.uid());
            if (map != null) {
                map.remove(other.uid());
            }
        }
    }

    boolean isFollowing(String uid, String other) {
        Map<String, Long> map = follows.get(uid);
        return map != null && map.containsKey(other);
    }

    /** 0 not following, 1 following, 3 following each other (the app's follow_status). */
    int followStatus(String viewer, String other) {
        if (viewer == null || viewer.equals(other) || !isFollowing(viewer, other)) {
            return 0;
        }
        return isFollowing(other, viewer) ? 3 : 1;
    }

    /** The uids a user follows, latest first. */
    public List<String> follows(ServerState.User user) {
        synchronized (state) {
            return followsOf(user.uid());
        }
    }

    List<String> followsOf(String uid) {
        Map<String, Long> map = follows.get(uid);
        List<String> list = map == null ? new ArrayList<>() : new ArrayList<>(map.keySet());
        Collections.reverse(list);
        return list;
    }

    /** The uids following a user, latest first. */
    public List<String> fans(ServerState.User user) {
        synchronized (state) {
            return fansOf(user.uid());
        }
    }

    List<String> fansOf(String uid) {
        List<Object[]> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> entry : follows.entrySet()) {
            Long time = entry.getValue().get(uid);
            if (time != null) {
                list.add(new Object[]{entry.getKey(), time});
            }
        }
        list.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
        List<String> uids = new ArrayList<>();
        for (Object[] item : list) {
            uids.add((String) item[0]);
        }
        return uids;
    }

    /** Records a visit of visitor to host's personal page. */
    public void visit(ServerState.User host, ServerState.User visitor) {
        synchronized (state) {
            Map<String, Long> map = visitors.computeIfAbsent(host.uid(), k -> new LinkedHashMap<>());
            map.remove(visitor.uid());
            map.put(visitor.uid(), now());
        }
    }

    /** Makes two users friends. */
    public void makeFriends(ServerState.User user, ServerState.User other) {
        synchronized (state) {
            friends.computeIfAbsent(user.uid(), k -> new LinkedHashMap<>()).putIfAbsent(other.uid(), new Friend(other.uid()));
            friends.computeIfAbsent(other.uid(), k -> new LinkedHashMap<>()).putIfAbsent(user.uid(), new Friend(user.uid()));
            Map<String, Long> asked = friendRequests.get(user.uid());
            if (asked != null) {
                asked.remove(other.uid());
            }
            asked = friendRequests.get(other.uid());
            if (asked != null) {
                asked.remove(user.uid());
            }
        }
    }

    /** user asks other to be friends; the other is told. */
    public void askFriend(ServerState.User user, ServerState.User other) {
        synchronized (state) {
            friendRequests.computeIfAbsent(other.uid(), k -> new LinkedHashMap<>()).put(user.uid(), now());
            notify(other.uid(), FRIEND, user.uid(), "");
        }
    }

    /** The friends of a user (uid -> friend entry with its remark). */
    public Map<String, Friend> friends(ServerState.User user) {
        synchronized (state) {
            Map<String, Friend> map = friends.get(user.uid());
            return map == null ? new LinkedHashMap<>() : new LinkedHashMap<>(map);
        }
    }

    boolean areFriends(String uid, String other) {
        Map<String, Friend> map = friends.get(uid);
        return map != null && map.containsKey(other);
    }

    // ---- notices

    /** Tells a user something (a notice in one of the groups AT, GROUP, FOLLOW, FEED, GOOD, FRIEND). */
    public Notice addNotice(ServerState.User owner, String group, ServerState.User from, String content) {
        synchronized (state) {
            return notify(owner.uid(), group, from == null ? "" : from.uid(), content);
        }
    }

    Notice notify(String ownerUid, String group, String fromUid, String content) {
        Notice notice = new Notice(nextNid++, ownerUid, group, fromUid, content == null ? "" : content);
        notices.put(notice.nid, notice);
        return notice;
    }

    void topicNotice(Notice notice, Topic topic, int pid) {
        Group group = groups.get(topic.tagid);
        notice.tid = topic.tid;
        notice.tagid = topic.tagid;
        notice.pid = pid;
        notice.subject = topic.subject;
        if (group != null && notice.subject.isEmpty()) {
            notice.subject = group.name;
        }
    }

    /** Tells every user named "@nick" in a text (not the writer). */
    List<Notice> mention(String fromUid, String text, String group, Topic topic, int pid) {
        List<Notice> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        Set<String> told = new LinkedHashSet<>();
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            ServerState.User user = state.userByNick(matcher.group(1));
            if (user != null && !user.uid().equals(fromUid) && told.add(user.uid())) {
                Notice notice = notify(user.uid(), group, fromUid, text);
                if (topic != null) {
                    topicNotice(notice, topic, pid);
                }
                list.add(notice);
            }
        }
        return list;
    }

    /** The notices of a user in one group, newest first. */
    public List<Notice> notices(ServerState.User owner, String group) {
        synchronized (state) {
            return noticesOf(owner.uid(), group);
        }
    }

    List<Notice> noticesOf(String uid, String group) {
        List<Notice> list = new ArrayList<>();
        for (Notice notice : notices.values()) {
            if (notice.ownerUid.equals(uid) && notice.group.equals(group)) {
                list.add(notice);
            }
        }
        Collections.reverse(list);
        return list;
    }

    // ---- short messages

    /** Sends a short message; refused (null) when the receiver blacklisted the sender. */
    public Message sendMessage(ServerState.User from, ServerState.User to, String text) {
        synchronized (state) {
            if (isBlack(to.uid(), from.uid())) {
                return null;
            }
            Conversation conversation = conversation(from.uid(), to.uid(), true);
            Message message = new Message(nextId(), conversation.tid, from.uid(), to.uid(), text);
            conversation.messages.add(message);
            conversation.readSid.put(from.uid(), message.sid);
            return message;
        }
    }

    Conversation conversation(String uid, String other, boolean create) {
        for (Conversation conversation : conversations.values()) {
            if ((conversation.a.equals(uid) && conversation.b.equals(other)) || (conversation.a.equals(other) && conversation.b.equals(uid))) {
                return conversation;
            }
        }
        if (!create) {
            return null;
        }
        Conversation conversation = new Conversation(nextId(), uid, other);
        conversations.put(conversation.tid, conversation);
        return conversation;
    }

    /** The messages between two users, oldest first. */
    public List<Message> messages(ServerState.User user, ServerState.User other) {
        synchronized (state) {
            Conversation conversation = conversation(user.uid(), other.uid(), false);
            return conversation == null ? new ArrayList<>() : new ArrayList<>(conversation.messages);
        }
    }

    boolean isBlack(String uid, String other) {
        Set<String> set = blacklists.get(uid);
        return set != null && set.contains(other);
    }

    /** The uids a user put on the blacklist. */
    public Set<String> blacklist(ServerState.User user) {
        synchronized (state) {
            Set<String> set = blacklists.get(user.uid());
            return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
        }
    }

    // ---- personal pages, home screen, search words

    public Medal addMedal(ServerState.User user, String name, String pic, long start, long end) {
        synchronized (state) {
            Medal medal = new Medal(nextId(), user.uid(), name, pic, start, end);
            medals.add(medal);
            return medal;
        }
    }

    List<Medal> medalsOf(String uid) {
        List<Medal> list = new ArrayList<>();
        for (Medal medal : medals) {
            if (medal.uid.equals(uid)) {
                list.add(medal);
            }
        }
        return list;
    }

    /** Adds a word to a hot word list (skey "" is the search screen's own list). */
    public void addHotWord(String skey, String word) {
        synchronized (state) {
            hotWords.computeIfAbsent(skey == null ? "" : skey, k -> new ArrayList<>()).add(word);
        }
    }

    public Tab addTab(String name, Group group) {
        synchronized (state) {
            Tab tab = new Tab(nextId(), name, group == null ? 0 : group.tagid);
            tabs.add(tab);
            return tab;
        }
    }

    public Banner addBanner(String title, String pic, String url, Topic topic) {
        synchronized (state) {
            Banner banner = new Banner(nextId(), title, pic, url == null ? "" : url, topic == null ? 0 : topic.tid);
            banners.add(banner);
            return banner;
        }
    }

    public Background addBackground(String small, String big) {
        synchronized (state) {
            Background background = new Background(nextId(), small, big);
            backgrounds.add(background);
            return background;
        }
    }

    // ---- records and files

    Record record(String kind, String uid, Map<String, String> fields) {
        Record record = new Record(kind, uid == null ? "" : uid, fields);
        records.add(record);
        return record;
    }

    /**
     * What the app sent that is only kept, of one kind: "thread-report", "feed-report", "opinion",
     * "share", "event", "error-log", "privacy-agree", "thread-recommend".
     */
    public List<Record> records(String kind) {
        synchronized (state) {
            List<Record> list = new ArrayList<>();
            for (Record record : records) {
                if (record.kind.equals(kind)) {
                    list.add(record);
                }
            }
            return list;
        }
    }

    /** Push client id -> uid, as bound by /fapi/system-bind. */
    public Map<String, String> pushClients() {
        synchronized (state) {
            return new LinkedHashMap<>(pushClients);
        }
    }

    /** Keeps an uploaded file; its name under /static/upload/. */
    String saveFile(byte[] bytes) {
        String extension = ".jpg";
        if (bytes.length > 3 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P') {
            extension = ".png";
        } else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            extension = ".gif";
        }
        String name = nextId() + extension;
        files.put(name, bytes);
        return name;
    }

    /** An uploaded file by its name under /static/upload/, or null. */
    public byte[] file(String name) {
        synchronized (state) {
            return files.get(name);
        }
    }
}

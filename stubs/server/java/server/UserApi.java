package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the forums app's servers: the forum API's accounts and personal pages.
 * Sign-in by password (three wrong passwords for a name ask for a picture captcha: code 210),
 * registration by name (captcha when ServerState.setRegisterCaptchaRequired) and by phone with an
 * SMS code, random names, the user's detail, nick, sign, avatar, daily sign, medals, the personal
 * page (zone) with its background, privacy and push settings, visitors and recommended users, and
 * what the app only reports (events, error logs, shares, feedback, reports, privacy agreement).
 * Also the platform accounts bound for sharing (user-bind, at /app/android/v2.1.0/user-bind.html).
 */
final class UserApi extends ApiBase {

    UserApi(ServerState state) {
        super(state);
    }

    @Override
    Reply handle(String name, Request request, String baseUrl) {
        ServerState.User caller = caller(request);
        switch (name) {
            case "user-login":
                return login(request, baseUrl);
            case "user-captcha":
                return "1".equals(request.param("is_reg")) && !state.registerCaptchaRequired()
                        ? ok(null) : ok(captcha(baseUrl));
            case "post-checkcaptcha":
                return checkCaptcha(request);
            case "user-register":
                return register(request, baseUrl);
            case "user-registersms":
                return registerSms(request);
            case "user-registermobile":
                return registerMobile(request);
            case "user-randname":
                return randomName();
            case "user-loginurl":
                return loginUrl(request, baseUrl);
            case "user-logincallback":
                return loginCallback(request);
            case "system-login":
                return ok(map("sdk", state.sdkLogin() ? 1 : 0));
            case "system-bind":
                forum.pushClients.put(request.param("clientId"), request.param("uid"));
                return ok(null);
            case "system-unbind":
                forum.pushClients.remove(request.param("clientId"));
                return ok(null);
            case "post-agree":
                return record("privacy-agree", caller, request, "udid", "device_id", "mac", "android_id", "version");
            case "events":
                return record("event", caller, request, "uid", "type", "extra");
            case "log-temp":
                return record("error-log", caller, request, "error");
            case "system-share":
                return record("share", caller, request, "channel", "param", "eid");
            case "operate-opinion":
                return opinion(request, caller, baseUrl);
            case "search-nicksearchall":
                return nickSearch(request, caller);
            default:
                break;
        }
        switch (name) {
            case "user-detail":
            case "user-savenick":
            case "zone-setsign":
            case "avatar-upload":
            case "user-sign":
            case "user-medal":
            case "user-tab":
            case "zone":
            case "zone-setbackground":
            case "zone-backgroundlist":
            case "zone-setprofile":
            case "zone-visitorlist":
            case "zone-recommend":
            case "thread-report":
            case "feed-report":
            case "user-bind":
                return personal(name, request, caller, baseUrl);
            default:
                return null;
        }
    }

    private Reply personal(String name, Request request, ServerState.User caller, String baseUrl) {
        switch (name) {
            case "user-detail":
                return detail(request, caller);
            case "user-tab":
                return ok(map("tabs", tabList()));
            case "zone":
                return zone(request, caller);
            case "zone-backgroundlist":
                return backgrounds(request, caller);
            case "zone-visitorlist":
                return visitors(request, caller);
            case "zone-recommend":
                return recommend(request, caller);
            case "user-medal":
                return medals(request, caller);
            default:
                break;
        }
        if (caller == null) {
            return needLogin();
        }
        switch (name) {
            case "user-savenick":
                return saveNick(request, caller);
            case "zone-setsign":
                caller.sign = request.param("sign");
                return ok("修改成功", map("sign", caller.sign));
            case "avatar-upload":
                return avatar(request, caller, baseUrl);
            case "user-sign":
                return sign(caller);
            case "zone-setbackground":
                return setBackground(request, caller, baseUrl);
            case "zone-setprofile":
                return setProfile(request, caller);
            case "user-bind":
                return bind(request, caller);
            case "thread-report":
                if (forum.topics.get(intParam(request, "tid")) == null) {
                    return fail("帖子不存在");
                }
                return record("thread-report", caller, request, "reason", "tid", "type", "fromType");
            default:
                if (forum.feeds.get(intParam(request, "id")) == null) {
                    return fail("说说不存在");
                }
                return record("feed-report", caller, request, "reason", "id", "type");
        }
    }

    // ---- sign-in and registration

    private Reply login(Request request, String baseUrl) {
        String username = request.param("username").trim();
        String password = request.param("password");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("请输入用户名和密码");
        }
        if (state.loginNeedsCaptcha(username)) {
            String id = request.param("captcha_id");
            if (request.param("captcha").isEmpty() || !state.takeCaptcha(id, request.param("captcha"))) {
                return Reply.forum(CAPTCHA, request.param("captcha").isEmpty() ? "请输入验证码" : "验证码错误", captcha(baseUrl));
            }
        }
        ServerState.User user = state.user(username);
        if (user == null) {
            user = state.userByPhone(username);
        }
        if (user == null || !user.passwordIs(password)) {
            state.recordLoginFailure(username);
            if (state.loginNeedsCaptcha(username)) {
                return Reply.forum(CAPTCHA, "用户名或密码错误", captcha(baseUrl));
            }
            return fail("用户名或密码错误");
        }
        state.clearLoginFailures(username);
        return signedIn(OK, "登录成功", user, state.newSession(user));
    }

    /** A new picture captcha: {captcha_id, captcha_url}. */
    private Map<String, Object> captcha(String baseUrl) {
        String id = state.issueCaptcha();
        return map("captcha_id", id, "captcha_url", baseUrl + "/static/captcha/" + id + ".png");
    }

    private Reply checkCaptcha(Request request) {
        String id = request.param("captcha_id");
        String answer = state.captchaAnswer(id);
        if (answer == null || !answer.equalsIgnoreCase(request.param("captcha").trim())) {
            return fail("验证码错误");
        }
        return ok(map("captcha_id", id));
    }

    private Reply register(Request request, String baseUrl) {
        String username = request.param("username").trim();
        String password = request.param("password");
        if (state.registerCaptchaRequired()
                && !state.takeCaptcha(request.param("captcha_id"), request.param("captcha"))) {
            return Reply.forum(FAILED, request.param("captcha").isEmpty() ? "请输入验证码" : "验证码错误", captcha(baseUrl));
        }
        String error = accountError(username, password);
        if (error != null) {
            return fail(error);
        }
        if (state.user(username) != null) {
            return fail("用户名已被注册");
        }
        ServerState.User user = state.addUser(username, password);
        return signedIn(OK, "注册成功", user, state.newSession(user));
    }

    private static String accountError(String username, String password) {
        if (username.isEmpty()) {
            return "请输入用户名";
        }
        if (username.matches(".*\\s.*")) {
            return "用户名不能包含空格";
        }
        if (password.length() < 6) {
            return "密码至少6位";
        }
        return null;
    }

    private Reply registerSms(Request request) {
        String phone = request.param("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        if (state.userByPhone(phone) != null) {
            return fail("该手机号已被注册");
        }
        state.issueSmsCode(phone);
        return ok("验证码已发送到" + phone, null);
    }

    private Reply registerMobile(Request request) {
        String phone = request.param("phone").trim();
        String password = request.param("password");
        if (state.userByPhone(phone) != null) {
            return fail("该手机号已被注册");
        }
        if (!state.takeSmsCode(phone, request.param("captcha_sms").trim())) {
            return fail("短信验证码错误");
        }
        String error = accountError(phone, password);
        if (error != null) {
            return fail(error);
        }
        String username = phone;
        for (int i = 1; state.user(username) != null; i++) {
            username = phone + "_" + i;
        }
        ServerState.User user = state.addUser(username, password);
        state.setPhone(user, phone);
        return signedIn(OK, "注册成功", user, state.newSession(user));
    }

    private Reply randomName() {
        java.util.Random random = new java.util.Random();
        String name;
        do {
            name = "forums" + (100000 + random.nextInt(900000));
        } while (state.user(name) != null);
        return ok(map("username", name));
    }

    /** The third-party sign-in page: the stand-in's own sign-in form, back to user-loginCallback. */
    private Reply loginUrl(Request request, String baseUrl) {
        String type = request.param("type").isEmpty() ? "third" : request.param("type");
        try {
            String url = baseUrl + "/oauth2/authorize.do?client_id=" + URLEncoder.encode(type, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(baseUrl + "/fapi/user-loginCallback", "UTF-8")
                    + "&response_type=code&auth_action=LOGIN";
            return ok(map("url", url));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the third-party sign-in page sends the app back: the code for a session. */
    private Reply loginCallback(Request request) {
        ServerState.User user = state.takeCode(request.param("code"));
        if (user == null) {
            return fail("授权码无效或已过期");
        }
        return signedIn(OK, "登录成功", user, state.newSession(user));
    }

    // ---- the user's own data

    private Reply detail(Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        if (user == null) {
            return caller == null && request.param("ouid").isEmpty() ? needLogin() : fail("用户不存在");
        }
        Map<String, Object> info = userInfo(user, uidOf(caller));
        info.put("medal", medalList(user.uid()));
        return ok(map("userInfo", info, "signInfo", signInfo(user)));
    }

    private static Map<String, Object> signInfo(ServerState.User user) {
        return map("credit", user.credit, "days", user.signDays, "lastSign", user.lastSign, "href", "");
    }

    private Reply saveNick(Request request, ServerState.User caller) {
        String nick = request.param("nick").trim();
        if (nick.isEmpty()) {
            return fail("请输入昵称");
        }
        if (nick.length() > 20) {
            return fail("昵称不能超过20个字");
        }
        ServerState.User other = state.userByNick(nick);
        if (other != null && other != caller) {
            return fail("该昵称已被使用");
        }
        caller.setNick(nick);
        return ok("修改成功", map("nick", nick));
    }

    private Reply avatar(Request request, ServerState.User caller, String baseUrl) {
        byte[] bytes = request.files.get("avatar");
        if (bytes == null || bytes.length == 0) {
            return fail("请选择头像");
        }
        caller.avatar = baseUrl + "/static/upload/" + forum.saveFile(bytes);
        return ok("头像上传成功", map("avatar", caller.avatar));
    }

    /**
     * The daily sign: +5 credit, days in a row; the reply's credit is what was earned. A second
     * sign the same day is refused with code 1098 and the same data as that day's sign.
     */
    private Reply sign(ServerState.User caller) {
        long today = day(ForumData.now());
        if (caller.lastSign != 0 && day(caller.lastSign) == today) {
            Map<String, Object> signed = signInfo(caller);
            signed.put("credit", 5);
            return Reply.forum(1098, "今天已经签到过了", signed);
        }
        caller.signDays = caller.lastSign != 0 && day(caller.lastSign) == today - 1 ? caller.signDays + 1 : 1;
        caller.credit += 5;
        caller.lastSign = ForumData.now();
        Map<String, Object> earned = signInfo(caller);
        earned.put("credit", 5);
        return ok("签到成功", earned);
    }

    /** The local day number of a time. */
    static long day(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    private List<Map<String, Object>> medalList(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        long now = ForumData.now();
        for (ForumData.Medal medal : forum.medalsOf(uid)) {
            list.add(map("id", medal.id, "name", medal.name, "pic", medal.pic,
                    "medal_name", medal.name, "medal_pic", medal.pic,
                    "start_time", date(medal.start), "end_time", medal.end == 0 ? "永久" : date(medal.end),
                    "effective", medal.end == 0 || medal.end > now ? 1 : 0));
        }
        return list;
    }

    /** A date as the medal wall shows it (it reads the year from the first 4 characters). */
    private static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }

    private Reply medals(Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        if (user == null) {
            return needLogin();
        }
        Page<Map<String, Object>> page = page(medalList(user.uid()), request);
        return ok(page.into(map("medal", page.items, "href", "")));
    }

    // ---- personal page

    private Reply zone(Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        if (user == null) {
            return caller == null ? needLogin() : fail("用户不存在");
        }
        if (caller != null && caller != user) {
            forum.visit(user, caller);
        }
        String uid = user.uid();
        String viewer = uidOf(caller);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("username", user.username());
        info.put("nick", user.nick());
        info.put("avatar", user.avatar);
        info.put("sign", user.sign);
        info.put("background", user.background);
        info.put("grade", user.grade());
        info.put("credit", user.credit);
        info.put("verified", user.verified ? 1 : 0);
        // the app reads 1 as a visible homepage: hidden (privacy index 1) only to others
        info.put("privacy", user.privacyIndex == 1 && caller != user ? 0 : 1);
        info.put("num_feed", forum.feeds(user).size());
        info.put("num_follow", forum.followsOf(uid).size());
        info.put("num_been_followed", forum.fansOf(uid).size());
        Map<String, Long> visits = forum.visitors.get(uid);
        info.put("num_visitor", visits == null ? 0 : visits.size());
        info.put("num_mtag", forum.groupsOf(uid).size());
        info.put("num_thread", String.valueOf(topicCount(uid, false)));
        info.put("num_reply", String.valueOf(replyCount(uid)));
        info.put("num_digest", topicCount(uid, true));
        info.put("num_medal", forum.medalsOf(uid).size());
        info.put("href_medal", "");
        info.put("isBeenFollow", forum.followStatus(viewer, uid));
        int friendStatus = 0;
        if (viewer != null && forum.areFriends(viewer, uid)) {
            friendStatus = 1;
        } else if (viewer != null && forum.friendRequests.containsKey(uid) && forum.friendRequests.get(uid).containsKey(viewer)) {
            friendStatus = 2;
        }
        info.put("friend_status", friendStatus);
        return ok(info);
    }

    private Reply backgrounds(Request request, ServerState.User caller) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumData.Background background : forum.backgrounds) {
            boolean current = caller != null && background.big.equals(caller.background);
            list.add(map("type", background.id, "bg_small", background.small, "bg_android", background.big, "status", current ? 1 : 0));
        }
        Page<Map<String, Object>> page = page(list, request);
        return ok(page.into(map("list", page.items)));
    }

    /** type -1: the picture is uploaded as "img"; otherwise "img" is a background of the list (its id or URL). */
    private Reply setBackground(Request request, ServerState.User caller, String baseUrl) {
        if (intParam(request, "type") == -1) {
            byte[] bytes = request.files.get("img");
            if (bytes == null || bytes.length == 0) {
                return fail("请选择图片");
            }
            caller.background = baseUrl + "/static/upload/" + forum.saveFile(bytes);
            return ok("设置成功", map("background", caller.background));
        }
        String img = request.param("img");
        for (ForumData.Background background : forum.backgrounds) {
            if (img.equals(String.valueOf(background.id)) || img.equals(background.big) || img.equals(background.small)) {
                caller.background = background.big;
                return ok("设置成功", map("background", caller.background));
            }
        }
        return fail("背景图不存在");
    }

    /**
     * field privacy/item index, field feed/item thread, field notification/item <switch>; val.
     * The app sends the group-message switch as item thread; it is kept as "forums", the key the
     * user info carries it under.
     */
    private Reply setProfile(Request request, ServerState.User caller) {
        String field = request.param("field");
        String item = request.param("item");
        String key = "notification".equals(field) && "thread".equals(item) ? "forums" : item;
        int value = intParam(request, "val");
        if ("privacy".equals(field) && "index".equals(item)) {
            caller.privacyIndex = value;
        } else if ("feed".equals(field) && "thread".equals(item)) {
            caller.feedThread = value;
        } else if ("notification".equals(field) && caller.notification.containsKey(key)) {
            caller.notification.put(key, value);
        } else {
            return fail("设置项不存在");
        }
        return ok("设置成功", map("field", field, "item", item, "val", value));
    }

    private Reply visitors(Request request, ServerState.User caller) {
        ServerState.User user = owner(request, caller);
        if (user == null) {
            return needLogin();
        }
        Map<String, Long> visits = forum.visitors.get(user.uid());
        List<String> uids = visits == null ? new ArrayList<>() : new ArrayList<>(visits.keySet());
        java.util.Collections.reverse(uids);
        return ok(userPage(request, uids, visits, uidOf(caller)));
    }

    /** Recommended users (ForumData.recommendUser); without any, the users the caller doesn't follow, most followed first. */
    private Reply recommend(Request request, ServerState.User caller) {
        String viewer = uidOf(caller);
        List<String> uids = new ArrayList<>();
        for (String uid : forum.recommendedUsers) {
            if (!uid.equals(viewer) && !forum.isFollowing(viewer == null ? "" : viewer, uid)) {
                uids.add(uid);
            }
        }
        if (forum.recommendedUsers.isEmpty()) {
            for (ServerState.User user : state.users()) {
                if (!user.uid().equals(viewer) && !forum.isFollowing(viewer == null ? "" : viewer, user.uid())) {
                    uids.add(user.uid());
                }
            }
            uids.sort((x, y) -> Integer.compare(forum.fansOf(y).size(), forum.fansOf(x).size()));
        }
        return ok(userPage(request, uids, null, viewer));
    }

    private Reply nickSearch(Request request, ServerState.User caller) {
        String keyword = request.param("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return fail("请输入关键字");
        }
        List<String> uids = new ArrayList<>();
        for (ServerState.User user : state.users()) {
            if (user.nick().toLowerCase().contains(keyword) || user.username().toLowerCase().contains(keyword)) {
                uids.add(user.uid());
            }
        }
        Page<Map<String, Object>> page = page(feedUsers(uids, null, uidOf(caller)), request);
        return ok(page.into(map("data", page.items)));
    }

    // ---- what is only kept

    /** The named params of the request, in that order. */
    private static Map<String, String> fields(Request request, String... names) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : names) {
            fields.put(name, request.param(name));
        }
        return fields;
    }

    private Reply record(String kind, ServerState.User caller, Request request, String... names) {
        forum.record(kind, uidOf(caller), fields(request, names));
        return ok(null);
    }

    /** Keeps the platform account (id 1 Sina, 2 Tencent) that the caller binds for sharing. */
    private Reply bind(Request request, ServerState.User caller) {
        Map<String, String> fields = fields(request, "id", "tokenid", "token", "expire", "tokenname", "accountname");
        caller.bindings.put(fields.get("id"), fields);
        return ok("绑定成功", null);
    }

    private Reply opinion(Request request, ServerState.User caller, String baseUrl) {
        if (request.param("content").trim().isEmpty()) {
            return fail("请输入反馈内容");
        }
        Map<String, String> fields = fields(request, "stype", "qq", "content", "phone");
        fields.put("pictures", String.join(",", savePictures(request, baseUrl)));
        forum.record("opinion", uidOf(caller), fields);
        return ok("感谢您的反馈", null);
    }

    /** A captcha picture: its answer drawn on a small PNG. */
    static byte[] captchaPicture(String answer) throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(answer, 12, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

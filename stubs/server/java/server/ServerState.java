package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the forums app's servers: everything the server holds, in memory.
 * Users (shared by the forum API's uid and the sign-in service), one-time sign-in codes, sessions,
 * per-device udids and device signs, push bindings, the values the app reads as online config,
 * picture captchas, SMS codes and failed logins, and the forum's content (forum(): ForumData).
 * Tests read and seed it through ForumsServer.state(). Every method is synchronized: calls come
 * from the server's threads and the test thread.
 */
public final class ServerState {

    /** A user account. */
    public static final class User {
        private final Object lock;
        private final String uid;
        private final String username;
        private String password;
        private String nick;

        User(Object lock, String uid, String username, String password) {
            this.lock = lock;
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.nick = username;
        }

        public String uid() {
            return uid;
        }

        public String username() {
            return username;
        }

        public String nick() {
            synchronized (lock) {
                return nick;
            }
        }

        public void setNick(String nick) {
            synchronized (lock) {
                this.nick = nick;
            }
        }

        boolean passwordIs(String value) {
            synchronized (lock) {
                return password.equals(value);
            }
        }

        // Profile, read and written by the forum API while it holds the state's lock.
        String phone = "";
        String avatar = "";
        String sign = "";
        String background = "";
        int credit;
        int signDays;
        long lastSign;
        boolean verified;
        long registered = System.currentTimeMillis() / 1000;
        /** zone-setProfile: privacy.index (0 open, 1 private) and feed.thread (1 = topics posted also go to the feed). */
        int privacyIndex;
        int feedThread = 1;
        /** Push switches (notification.<item>): all, feed, forums, at, good, friend, follow, pm; 1 = on. */
        final Map<String, Integer> notification = new LinkedHashMap<>();
        /** user-bind: the platform accounts bound for sharing, by id (1 Sina, 2 Tencent). */
        final Map<String, Map<String, String>> bindings = new LinkedHashMap<>();

        {
            for (String item : new String[]{"all", "feed", "forums", "at", "good", "friend", "follow", "pm"}) {
                notification.put(item, 1);
            }
        }

        public String avatar() {
            synchronized (lock) {
                return avatar;
            }
        }

        public void setAvatar(String avatar) {
            synchronized (lock) {
                this.avatar = avatar;
            }
        }

        public String sign() {
            synchronized (lock) {
                return sign;
            }
        }

        public void setSign(String sign) {
            synchronized (lock) {
                this.sign = sign;
            }
        }

        public String phone() {
            synchronized (lock) {
                return phone;
            }
        }

        public String background() {
            synchronized (lock) {
                return background;
            }
        }

        public int credit() {
            synchronized (lock) {
                return credit;
            }
        }

        public int privacyIndex() {
            synchronized (lock) {
                return privacyIndex;
            }
        }

        public int feedThread() {
            synchronized (lock) {
                return feedThread;
            }
        }

        public Map<String, Integer> notification() {
            synchronized (lock) {
                return new LinkedHashMap<>(notification);
            }
        }

        /** The platform account bound for sharing under its id (user-bind): its id, tokenid, token, expire, tokenname, accountname. */
        public Map<String, String> binding(String id) {
            synchronized (lock) {
                return bindings.get(id);
            }
        }

        public void setVerified(boolean verified) {
            synchronized (lock) {
                this.verified = verified;
            }
        }

        /** The level shown for the user's credit: 1 + credit / 100. */
        int grade() {
            return 1 + credit / 100;
        }
    }

    /** A signed-in session, as handed to the app after a code exchange or token refresh. */
    public static final class Session {
        public final String uid;
        public final String accessToken;
        public final String refreshToken;
        /** Expiry, unix seconds. */
        public final long expires;

        Session(String uid, String accessToken, String refreshToken, long expires) {
            this.uid = uid;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expires = expires;
        }
    }

    private static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;
    private static final long SESSION_LIFETIME_SECONDS = 30L * 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10001;

    private final Map<String, User> usersByName = new LinkedHashMap<>();
    private final Map<String, User> usersByUid = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByToken = new LinkedHashMap<>();
    private final Map<String, Session> sessionsByRefresh = new LinkedHashMap<>();

    private final Map<String, String> udidsByDevice = new LinkedHashMap<>();
    private final Set<String> issuedUdids = new HashSet<>();
    private final List<Map<String, String>> udidChanges = new ArrayList<>();
    private final Map<String, String> signsByDevice = new LinkedHashMap<>();
    private final Set<String> issuedSigns = new HashSet<>();
    private final Map<String, String> pushBindings = new LinkedHashMap<>();
    private final List<Map<String, String>> slowRequestReports = new ArrayList<>();

    private final Map<String, Object> onlineConfig = new LinkedHashMap<>();
    private final Map<String, Object> reqThreshold = new LinkedHashMap<>();
    private String area = "";
    private String auditRules = "";
    private String signInStatus = "up";
    private List<Map<String, Object>> emojiGroups = new ArrayList<>();
    private final Map<String, String> pages = new LinkedHashMap<>();

    ServerState() {
        pages.put("forumsApp-agreementWindow", "<html><body><h3>用户协议与隐私政策</h3><p>使用本应用即表示同意本协议。</p></body></html>");
        pages.put("forumsApp-about", "<html><body><h3>关于我们</h3><p>论坛客户端。</p></body></html>");
        onlineConfig.put("icon", iconConfig("", 0, 0, 0, 0, ""));
        onlineConfig.put("logo", iconConfig("", 0, 0, 0, 0, ""));
        onlineConfig.put("channel", map("image", "", "tagid", ""));
        onlineConfig.put("minSysVer", 0);
        onlineConfig.put("egg", new ArrayList<>());
        onlineConfig.put("app_agreement_version", 1);
        onlineConfig.put("no_user_search_switch", 1);
        reqThreshold.put("default", 5000);
        emojiGroups.add(emojiGroup("1", "默认", 3, "em", new String[][]{
                {"em_1f604", "笑脸", "1F604"}, {"em_1f602", "笑哭", "1F602"}, {"em_1f44d", "点赞", "1F44D"},
                {"em_1f62d", "大哭", "1F62D"}, {"em_1f621", "生气", "1F621"}}));
        emojiGroups.add(emojiGroup("2", "豆娃", 3, "dw", new String[][]{
                {"dw_001", "微笑"}, {"dw_002", "大笑"}, {"dw_003", "害羞"}, {"dw_004", "流泪"}}));
        emojiGroups.add(emojiGroup("3", "颜文字", 5, "yw", new String[][]{
                {"yw_001", "^_^"}, {"yw_002", "(=^ω^=)"}, {"yw_003", "T_T"}}));
    }

    // ---- users and sign-in

    /** Creates a user; the username must be free. */
    public synchronized User addUser(String username, String password) {
        if (usersByName.containsKey(username)) {
            throw new IllegalArgumentException("username taken: " + username);
        }
        User user = new User(this, String.valueOf(nextUid++), username, password);
        usersByName.put(username, user);
        usersByUid.put(user.uid, user);
        return user;
    }

    public synchronized User user(String username) {
        return usersByName.get(username);
    }

    public synchronized User userByUid(String uid) {
        return usersByUid.get(uid);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(usersByName.values());
    }

    /** The user when the password is right, otherwise null. */
    synchronized User checkPassword(String username, String password) {
        User user = usersByName.get(username);
        return user != null && user.passwordIs(password) ? user : null;
    }

    /** A one-time sign-in code for the user, valid for ten minutes. */
    synchronized String issueCode(User user, String clientId) {
        String code = token();
        codes.put(code, new String[]{user.uid, clientId, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MILLIS)});
        return code;
    }

    /** Takes a code (it can be used once); the user it was given for, or null. */
    synchronized User takeCode(String code) {
        String[] entry = codes.remove(code);
        if (entry == null || Long.parseLong(entry[2]) < System.currentTimeMillis()) {
            return null;
        }
        return usersByUid.get(entry[0]);
    }

    synchronized Session newSession(User user) {
        Session session = new Session(user.uid, token(), token(), System.currentTimeMillis() / 1000 + SESSION_LIFETIME_SECONDS);
        sessionsByToken.put(session.accessToken, session);
        sessionsByRefresh.put(session.refreshToken, session);
        return session;
    }

    /** A new session for a refresh token; the old session's tokens stop working. Null if unknown. */
    synchronized Session refresh(String refreshToken) {
        Session old = sessionsByRefresh.remove(refreshToken);
        if (old == null) {
            return null;
        }
        sessionsByToken.remove(old.accessToken);
        return newSession(usersByUid.get(old.uid));
    }

    public synchronized Session sessionByToken(String accessToken) {
        return sessionsByToken.get(accessToken);
    }

    /** The user with this phone number, or null. */
    public synchronized User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User user : usersByUid.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** The first user with this nick, or null. */
    public synchronized User userByNick(String nick) {
        for (User user : usersByUid.values()) {
            if (user.nick().equals(nick)) {
                return user;
            }
        }
        return null;
    }

    /** Sets the phone number of a user (the forum API's mobile registration and login by phone). */
    public synchronized void setPhone(User user, String phone) {
        user.phone = phone;
    }

    /** A new session for a user, as a sign-in would make it (tests put its token in the cookie COOKIE). */
    public synchronized Session signIn(User user) {
        return newSession(user);
    }

    /** The name of the cookie that carries the access token of the forum API's session. */
    public static final String COOKIE = "forums_auth";

    // ---- captchas, SMS codes and failed logins

    private static final int LOGIN_FAILURES_BEFORE_CAPTCHA = 3;
    private final Map<String, String> captchas = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Integer> loginFailures = new LinkedHashMap<>();
    private boolean registerCaptchaRequired;
    private boolean sdkLogin;
    private final ForumData forum = new ForumData(this);

    /** A new picture captcha; its id. The answer is 4 digits (see captchaAnswer). */
    public synchronized String issueCaptcha() {
        String id = token();
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            answer.append(random.nextInt(10));
        }
        captchas.put(id, answer.toString());
        return id;
    }

    /** The answer of a captcha still open, or null. */
    public synchronized String captchaAnswer(String id) {
        return captchas.get(id);
    }

    /** Checks an answer; a captcha is used up by a right answer. */
    synchronized boolean takeCaptcha(String id, String answer) {
        String expected = captchas.get(id);
        if (expected == null || !expected.equalsIgnoreCase(answer == null ? "" : answer.trim())) {
            return false;
        }
        captchas.remove(id);
        return true;
    }

    /** True when a login of this name must carry a captcha (after three wrong passwords). */
    synchronized boolean loginNeedsCaptcha(String username) {
        Integer failures = loginFailures.get(username);
        return failures != null && failures >= LOGIN_FAILURES_BEFORE_CAPTCHA;
    }

    synchronized void recordLoginFailure(String username) {
        Integer failures = loginFailures.get(username);
        loginFailures.put(username, failures == null ? 1 : failures + 1);
    }

    synchronized void clearLoginFailures(String username) {
        loginFailures.remove(username);
    }

    /** Whether registering by name needs a picture captcha (off by default). */
    public synchronized boolean registerCaptchaRequired() {
        return registerCaptchaRequired;
    }

    public synchronized void setRegisterCaptchaRequired(boolean required) {
        this.registerCaptchaRequired = required;
    }

    /** The value of /fapi/system-login's "sdk": true sends the app to the sign-in SDK (off by default). */
    public synchronized boolean sdkLogin() {
        return sdkLogin;
    }

    public synchronized void setSdkLogin(boolean sdkLogin) {
        this.sdkLogin = sdkLogin;
    }

    /** Sends (records) a new 6-digit SMS code for a phone number; the last one sent is valid. */
    synchronized String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The SMS code last sent to a phone number and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized boolean takeSmsCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** The forum's content: groups, topics, feeds, follows, notices, messages ... */
    public ForumData forum() {
        return forum;
    }

    /** "up" (the default) lets the sign-in SDK open its web sign-in; anything else closes it. */
    public synchronized String signInStatus() {
        return signInStatus;
    }

    public synchronized void setSignInStatus(String status) {
        this.signInStatus = status;
    }

    // ---- devices

    /**
     * The udid of a device (made on first sight, then remembered). With no key, a udid the device
     * already holds is kept when this server issued it; otherwise a new one is made.
     */
    synchronized String udidFor(String deviceKey, String heldUdid) {
        if (deviceKey.isEmpty()) {
            if (heldUdid != null && issuedUdids.contains(heldUdid)) {
                return heldUdid;
            }
            String udid = alnum(25);
            issuedUdids.add(udid);
            return udid;
        }
        String udid = udidsByDevice.get(deviceKey);
        if (udid == null) {
            udid = alnum(25);
            udidsByDevice.put(deviceKey, udid);
            issuedUdids.add(udid);
        }
        return udid;
    }

    /** Device key -> udid (plain text), for every device that asked. */
    public synchronized Map<String, String> udids() {
        return new LinkedHashMap<>(udidsByDevice);
    }

    public synchronized boolean isIssuedUdid(String udid) {
        return issuedUdids.contains(udid);
    }

    synchronized void recordUdidChange(String newUdid, String oldUdid) {
        udidChanges.add(map("newUdid", newUdid, "oldUdid", oldUdid));
    }

    /** The udid changes the app reported (newUdid, oldUdid), in order. */
    public synchronized List<Map<String, String>> udidChanges() {
        return new ArrayList<>(udidChanges);
    }

    /**
     * The device sign of the forum API. A device that sends its ids gets one sign per ids (made
     * once, then remembered: "1|..."). One that sends none keeps a sign it already holds from
     * here, or gets a "27|..." sign, which tells the app to send its ids next time.
     */
    synchronized String deviceSign(String deviceKey, String heldSign) {
        if (!deviceKey.isEmpty()) {
            String sign = signsByDevice.get(deviceKey);
            if (sign == null) {
                sign = "1|" + token();
                signsByDevice.put(deviceKey, sign);
                issuedSigns.add(sign);
            }
            return sign;
        }
        if (heldSign != null && issuedSigns.contains(heldSign)) {
            return heldSign;
        }
        String sign = "27|" + token();
        issuedSigns.add(sign);
        return sign;
    }

    public synchronized boolean isIssuedSign(String sign) {
        return issuedSigns.contains(sign);
    }

    /** Device key -> sign, for every device that sent its ids. */
    public synchronized Map<String, String> deviceSigns() {
        return new LinkedHashMap<>(signsByDevice);
    }

    synchronized void bindPush(String did, String cid) {
        pushBindings.put(did, cid);
    }

    /** did -> cid, as bound by /fapi/System-BindDeviceIgtSn (the last binding of a did wins). */
    public synchronized Map<String, String> pushBindings() {
        return new LinkedHashMap<>(pushBindings);
    }

    synchronized void recordSlowRequest(String url, String params, String times) {
        slowRequestReports.add(map("url", url, "params", params, "times", times));
    }

    /** The slow-request reports the framework sent (url, params, times). */
    public synchronized List<Map<String, String>> slowRequestReports() {
        return new ArrayList<>(slowRequestReports);
    }

    // ---- configuration the app reads

    /**
     * The result of /fapi/index-sysConfig, without device_login_sn (made per device). Keys: icon
     * and logo ({pic, start, end (unix seconds), type, skip, url}), channel ({image, tagid}),
     * minSysVer, egg ([{id, path, url, version, min_version, max_version}]),
     * app_agreement_version, no_user_search_switch (0 turns user search off).
     */
    public synchronized Map<String, Object> onlineConfig() {
        return new LinkedHashMap<>(onlineConfig);
    }

    public synchronized void setOnlineConfig(String key, Object value) {
        onlineConfig.put(key, value);
    }

    /** Builds an icon/logo value for setOnlineConfig. */
    public static Map<String, Object> iconConfig(String pic, long start, long end, int type, int skip, String url) {
        return map("pic", pic, "start", start, "end", end, "type", type, "skip", skip, "url", url);
    }

    /** The reqThreshold object of config-common.html (key -> milliseconds; "default" = 5000). */
    public synchronized Map<String, Object> reqThreshold() {
        return new LinkedHashMap<>(reqThreshold);
    }

    public synchronized void setReqThreshold(String key, int millis) {
        reqThreshold.put(key, millis);
    }

    /** The area code the udid reply carries (empty by default: the app then sends none). */
    public synchronized String area() {
        return area;
    }

    public synchronized void setArea(String area) {
        this.area = area;
    }

    public synchronized String auditRules() {
        return auditRules;
    }

    public synchronized void setAuditRules(String auditRules) {
        this.auditRules = auditRules;
    }

    /**
     * The emoji groups of /fapi/emoji-v3 (names the app looks up: 默认, 豆娃, 颜文字):
     * {id, name, stype (bits: 1 shown, 2 matched in text, 4 text faces),
     * icon, prefix, smilies: [{id, name, unified}]}. An icon without "://" is a file name under
     * the server's /static/emoji/.
     */
    /** The web pages the app opens under /services/ (agreement, about). */
    public synchronized String page(String name) {
        return pages.get(name);
    }

    public synchronized void setPage(String name, String html) {
        pages.put(name, html);
    }

    public synchronized List<Map<String, Object>> emojiGroups() {
        return new ArrayList<>(emojiGroups);
    }

    public synchronized void setEmojiGroups(List<Map<String, Object>> groups) {
        this.emojiGroups = new ArrayList<>(groups);
    }

    /** Builds an emoji group; each face is {id, name} or {id, name, unified}. */
    public static Map<String, Object> emojiGroup(String id, String name, int stype, String prefix, String[][] faces) {
        List<Map<String, Object>> smilies = new ArrayList<>();
        for (String[] face : faces) {
            smilies.add(map("id", face[0], "name", face[1], "unified", face.length > 2 ? face[2] : ""));
        }
        String icon = faces.length > 0 ? faces[0][0] + ".png" : "";
        return map("id", id, "name", name, "stype", stype, "icon", icon, "prefix", prefix, "smilies", smilies);
    }

    /** True when a file name is an emoji picture of the current groups ("<face id>.png"). */
    synchronized boolean isEmojiPicture(String fileName) {
        for (Map<String, Object> group : emojiGroups) {
            Object smilies = group.get("smilies");
            if (fileName.equals(group.get("icon"))) {
                return true;
            }
            if (smilies instanceof List) {
                for (Object face : (List<?>) smilies) {
                    if (face instanceof Map && fileName.equals(((Map<?, ?>) face).get("id") + ".png")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- helpers

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private String alnum(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}

package server;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the forums app's servers: the forum API ("stack 1", paths /fapi/...,
 * reply {"code","msg","result"}, 100 = success). Every call carries the form params app_id, uri,
 * uuid and uid; they are accepted, not required. Any method is accepted. This class answers the
 * config, emoji, push binding and session paths; UserApi, GroupApi, TopicApi, FeedApi and
 * NoticeApi answer the rest (see ApiBase for identity and paging).
 */
final class ForumApi {
    private static final int OK = 100;
    private static final int FAILED = 101;
    private static final int AUTH_INVALID = 16;

    private final ServerState state;
    private final UserApi userApi;
    /** The parts that answer the other paths, asked in turn. */
    private final List<ApiBase> parts = new ArrayList<>();

    ForumApi(ServerState state) {
        this.state = state;
        userApi = new UserApi(state);
        parts.add(userApi);
        parts.add(new GroupApi(state));
        parts.add(new TopicApi(state));
        parts.add(new FeedApi(state));
        parts.add(new NoticeApi(state));
    }

    Reply handle(Request request, String baseUrl) {
        return handle(request.path.substring(request.path.indexOf('/', 1) + 1).toLowerCase(), request, baseUrl);
    }

    /** The reply to the forum API's path {@code name}. */
    Reply handle(String name, Request request, String baseUrl) {
        // One call at a time: the content is shared by every path (and read by tests under the same lock).
        synchronized (state) {
            return answer(name, request, baseUrl);
        }
    }

    private Reply answer(String name, Request request, String baseUrl) {
        switch (name) {
            case "index-sysconfig":
                return sysConfig(request);
            case "emoji-v3":
                return emoji(baseUrl);
            case "system-binddeviceigtsn":
                return bindDevice(request);
            case "user-code":
                return userCode(request);
            case "user-refreshtoken":
                return refreshToken(request);
            default:
                for (ApiBase part : parts) {
                    Reply reply = part.handle(name, request, baseUrl);
                    if (reply != null) {
                        return reply;
                    }
                }
                return Reply.notFound();
        }
    }

    /** The online config, with the device sign made (or kept) for the calling device. */
    private Reply sysConfig(Request request) {
        StringBuilder key = new StringBuilder();
        for (String id : new String[]{"device_id", "mac", "android_id"}) {
            String value = request.param(id);
            if (!value.isEmpty() && !"null".equals(value)) {
                key.append(id).append('=').append(value).append(';');
            }
        }
        Map<String, Object> result = state.onlineConfig();
        result.put("device_login_sn", state.deviceSign(key.toString(), signInAgent(request.header("User-Agent"))));
        return Reply.forum(OK, "", result);
    }

    /**
     * The device sign the app puts in its user agent: URL-encoded
     * "app.4399.forums/<version>(android;<device>;<os>;<resolution>;<network>;<sign>;...)".
     */
    private static String signInAgent(String agent) {
        if (agent == null) {
            return null;
        }
        try {
            agent = URLDecoder.decode(agent, "UTF-8");
        } catch (Exception e) {
            return null;
        }
        int open = agent.indexOf('(');
        int close = agent.lastIndexOf(')');
        if (open < 0 || close < open) {
            return null;
        }
        String[] fields = agent.substring(open + 1, close).split(";", -1);
        return fields.length > 5 ? fields[5] : null;
    }

    private Reply emoji(String baseUrl) {
        String pictureUrl = baseUrl + "/static/emoji/";
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> group : state.emojiGroups()) {
            Map<String, Object> copy = new LinkedHashMap<>(group);
            Object icon = copy.get("icon");
            if (icon instanceof String && !((String) icon).isEmpty() && !((String) icon).contains("://")) {
                copy.put("icon", pictureUrl + icon);
            }
            groups.add(copy);
        }
        Map<String, Object> faces = new LinkedHashMap<>();
        faces.put("url", pictureUrl);
        faces.put("smilies", groups);
        return Reply.forum(OK, "", ServerState.map("faces", faces));
    }

    /** Binds the device (did) to its push client id (cid). */
    private Reply bindDevice(Request request) {
        String did = request.param("did");
        String cid = request.param("cid");
        if (did.isEmpty() || cid.isEmpty()) {
            return Reply.forum(FAILED, "did and cid are required", null);
        }
        state.bindPush(did, cid);
        return Reply.forum(OK, "", null);
    }

    /** Exchanges a one-time sign-in code (from the sign-in service's redirect) for a session. */
    private Reply userCode(Request request) {
        ServerState.User user = state.takeCode(request.param("code"));
        if (user == null) {
            return Reply.forum(FAILED, "授权码无效或已过期", null);
        }
        return userApi.signedIn(OK, "", user, state.newSession(user));
    }

    private Reply refreshToken(Request request) {
        ServerState.Session session = state.refresh(request.param("refresh_token"));
        if (session == null) {
            return Reply.forum(AUTH_INVALID, "登录已失效，请重新登录", null);
        }
        return userApi.signedIn(OK, "", state.userByUid(session.uid), session);
    }
}

package server;

/**
 * Part of the stand-in for the forums app's servers: a plain stand-in for the login SDK's sign-in
 * service (the real one can't be had), for the users the server holds.
 * - GET /resource/game_center2.htm: the SDK's config, flat JSON {status, login_and_register_url};
 *   the URL is the authorize page below as a format string (client id, redirect uri, response
 *   type, auth action), the way the SDK fills it.
 * - /oauth2/authorize.do?client_id&redirect_uri&response_type&auth_action: GET shows a sign-in
 *   form (auth_action REGISTER: a register form) that posts back to the same path; a right
 *   password, or a new user registered, answers 302 to redirect_uri with code=<one-time code>;
 *   a wrong password or a refused registration shows the form again with the error.
 *   /oauth2/register.do is the same with auth_action REGISTER.
 * The code is exchanged for a session at the forum API's /fapi/user-code.
 */
final class AuthService {
    private final ServerState state;

    AuthService(ServerState state) {
        this.state = state;
    }

    /** The reply, or null when the path is none of this service's. */
    Reply handle(Request request, String baseUrl) {
        switch (request.path) {
            case "/resource/game_center2.htm":
                return Reply.json(ServerState.map(
                        "status", state.signInStatus(),
                        "login_and_register_url", baseUrl + "/oauth2/authorize.do?client_id=%s&redirect_uri=%s"
                                + "&response_type=%s&auth_action=%s&show_topbar=false"));
            case "/oauth2/authorize.do":
                return authorize(request, "REGISTER".equalsIgnoreCase(request.param("auth_action")));
            case "/oauth2/register.do":
                return authorize(request, true);
            default:
                return null;
        }
    }

    private Reply authorize(Request request, boolean register) {
        String clientId = request.param("client_id");
        String redirectUri = request.param("redirect_uri");
        String responseType = request.param("response_type");
        if (clientId.isEmpty() || redirectUri.isEmpty()) {
            return Reply.html(400, page("错误", "<p class=\"error\">client_id 和 redirect_uri 不能为空</p>"));
        }
        if (!responseType.isEmpty() && !"code".equalsIgnoreCase(responseType)) {
            return Reply.html(400, page("错误", "<p class=\"error\">不支持的 response_type</p>"));
        }
        if (!"POST".equals(request.method)) {
            String history = request.param("username_history");
            int bar = history.indexOf('|');
            return Reply.html(200, form(request, register, bar < 0 ? history : history.substring(0, bar), null));
        }

        String username = request.param("username").trim();
        String password = request.param("password");
        ServerState.User user;
        if (register) {
            String error = registrationError(username, password, request);
            if (error != null) {
                return Reply.html(200, form(request, true, username, error));
            }
            synchronized (state) {
                if (state.user(username) != null) {
                    return Reply.html(200, form(request, true, username, "用户名已被注册"));
                }
                user = state.addUser(username, password);
            }
        } else {
            user = state.checkPassword(username, password);
            if (user == null) {
                return Reply.html(200, form(request, false, username, "用户名或密码错误"));
            }
        }
        String code = state.issueCode(user, clientId);
        return Reply.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
    }

    private static String registrationError(String username, String password, Request request) {
        if (username.isEmpty()) {
            return "请输入用户名";
        }
        if (username.matches(".*\\s.*")) {
            return "用户名不能包含空格";
        }
        if (password.length() < 6) {
            return "密码至少6位";
        }
        if (request.params.containsKey("password_confirm") && !password.equals(request.param("password_confirm"))) {
            return "两次输入的密码不一致";
        }
        return null;
    }

    private static String form(Request request, boolean register, String username, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form id=\"").append(register ? "register" : "login")
                .append("\" method=\"post\" action=\"/oauth2/authorize.do\">\n");
        hidden(sb, "client_id", request.param("client_id"));
        hidden(sb, "redirect_uri", request.param("redirect_uri"));
        hidden(sb, "response_type", request.param("response_type").isEmpty() ? "CODE" : request.param("response_type"));
        hidden(sb, "auth_action", register ? "REGISTER" : "LOGIN");
        if (error != null) {
            sb.append("<p class=\"error\" id=\"error\">").append(escape(error)).append("</p>\n");
        }
        sb.append("<input type=\"text\" name=\"username\" value=\"").append(escape(username)).append("\" placeholder=\"用户名\">\n");
        sb.append("<input type=\"password\" name=\"password\" placeholder=\"密码\">\n");
        if (register) {
            sb.append("<input type=\"password\" name=\"password_confirm\" placeholder=\"确认密码\">\n");
        }
        sb.append("<button type=\"submit\">").append(register ? "注册" : "登录").append("</button>\n</form>\n");
        String other = "/oauth2/authorize.do?client_id=" + encode(request.param("client_id"))
                + "&redirect_uri=" + encode(request.param("redirect_uri"))
                + "&response_type=CODE&auth_action=" + (register ? "LOGIN" : "REGISTER");
        sb.append("<a id=\"switch\" href=\"").append(escape(other)).append("\">")
                .append(register ? "已有账号，登录" : "注册新账号").append("</a>\n");
        return page(register ? "注册" : "登录", sb.toString());
    }

    private static void hidden(StringBuilder sb, String name, String value) {
        sb.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(value)).append("\">\n");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

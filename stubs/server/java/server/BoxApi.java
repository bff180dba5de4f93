package server;

/**
 * Part of the stand-in for the forums app's servers: the framework's API ("stack 2", paths
 * <host>/<path>.html, reply {"code","message","result"}, 100 = success). For api types 1 and 2 the
 * framework folds the query into the path ("a/b.html?x=1" is sent as "a/b-x-1.html"): such a path
 * matches its route and the folded pairs are read as params. Headers are read, not required.
 */
final class BoxApi {
    private static final int OK = 100;
    private static final int FAILED = 101;

    private static final String[] ROUTES = {
            "android/box/general/v3.1/software-getUdid",
            "app/android/v3.0/software-newUdid",
            "app/android/v3.0/config-common",
            "response_time/s",
    };

    private final ServerState state;

    BoxApi(ServerState state) {
        this.state = state;
    }

    /** The reply, or null when the path is none of this API's. */
    Reply handle(Request request) {
        String name = request.path.substring(1);
        if (name.endsWith(".html")) {
            name = name.substring(0, name.length() - ".html".length());
        }
        for (String route : ROUTES) {
            if (name.equalsIgnoreCase(route)) {
                return answer(route, request);
            }
            if (name.regionMatches(true, 0, route + "-", 0, route.length() + 1)) {
                String[] folded = name.substring(route.length() + 1).split("-");
                for (int i = 0; i + 1 < folded.length; i += 2) {
                    request.params.putIfAbsent(folded[i], folded[i + 1]);
                }
                return answer(route, request);
            }
        }
        return null;
    }

    private Reply answer(String route, Request request) {
        switch (route) {
            case "android/box/general/v3.1/software-getUdid":
                return udid(request);
            case "app/android/v3.0/software-newUdid":
                return newUdid(request);
            case "app/android/v3.0/config-common":
                return Reply.box(OK, "", ServerState.map("reqThreshold", state.reqThreshold()));
            default:
                return slowRequest(request);
        }
    }

    /**
     * The device's udid (made on first sight, then remembered per device), DES-encrypted (see
     * UdidCipher), with the area code and audit rules. The device is known by the headers the app
     * sends on every call: mdeviceId, a-id (Android id) and m-id (MAC); mudid is the udid it holds.
     */
    private Reply udid(Request request) {
        StringBuilder key = new StringBuilder();
        for (String header : new String[]{"mdeviceId", "a-id", "m-id"}) {
            String value = request.header(header);
            if (value != null && !value.isEmpty() && !"null".equals(value)) {
                key.append(header).append('=').append(value).append(';');
            }
        }
        String udid = state.udidFor(key.toString(), request.header("mudid"));
        return Reply.box(OK, "", ServerState.map(
                "udid", UdidCipher.encrypt(udid),
                "area", state.area(),
                "audit_rules", state.auditRules()));
    }

    /** The app reports that its udid changed. */
    private Reply newUdid(Request request) {
        String newUdid = request.param("newUdid");
        if (newUdid.isEmpty()) {
            return Reply.box(FAILED, "newUdid is required", null);
        }
        state.recordUdidChange(newUdid, request.param("oldUdid"));
        return Reply.box(OK, "", null);
    }

    /** The framework reports a request that took longer than its threshold. */
    private Reply slowRequest(Request request) {
        state.recordSlowRequest(request.param("url"), request.param("params"), request.param("times"));
        return Reply.box(OK, "", null);
    }
}

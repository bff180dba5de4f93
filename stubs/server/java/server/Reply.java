package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the forums app's servers: one answer (status, content type, body and
 * extra headers), with builders for the two envelopes the app reads.
 */
final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The forum API envelope (/fapi/...): {"code":..,"msg":..,"result":{..}}. */
    static Reply forum(int code, String msg, Object result) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("result", result == null ? new LinkedHashMap<>() : result);
        return json(envelope);
    }

    /** The framework envelope (*.html paths): {"code":..,"message":..,"result":{..}}. */
    static Reply box(int code, String message, Object result) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("result", result == null ? new LinkedHashMap<>() : result);
        return json(envelope);
    }

    static Reply html(int status, String page) {
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Reply redirect(String location) {
        Reply reply = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
        reply.headers.put("Location", location);
        return reply;
    }

    static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}

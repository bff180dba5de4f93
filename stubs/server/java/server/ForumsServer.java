package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the forums app's servers, which can't be had: the forum API (/fapi/...), the
 * framework's API (*.html paths) and the login SDK's sign-in service, in one small JDK HTTP server
 * on a loopback port, with in-memory state (see ServerState and its forum(), ForumData). Uploaded
 * pictures are served at /static/upload/<name>, captcha pictures at /static/captcha/<id>.png, a
 * topic's web page at /mobile/app-thread (TopicApi), the forum API's account binding at
 * /app/android/v2.1.0/user-bind.html (UserApi).
 * Unknown paths answer 404.
 *
 * In a test: {@code ForumsServer server = ForumsServer.start(0);} (0 = a free port), point the
 * app's host settings at {@code server.baseUrl()}, read or seed {@code server.state()}, and
 * {@code server.stop()} at the end. Alone: {@code java -cp <classes> server.ForumsServer [port]}
 * (default port 8399) prints its base URL and runs until killed.
 */
public final class ForumsServer {
    public static final int DEFAULT_PORT = 8399;

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state = new ServerState();
    private final ForumApi forumApi = new ForumApi(state);
    private final BoxApi boxApi = new BoxApi(state);
    private final AuthService authService = new AuthService(state);
    private final DownloadApi downloadApi = new DownloadApi();

    private ForumsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "forums-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static ForumsServer start(int port) throws IOException {
        ForumsServer server = new ForumsServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public DownloadApi downloads() {
        return downloadApi;
    }

    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            String host = request.header("Host");
            String baseUrl = host == null || host.isEmpty() ? baseUrl() : "http://" + host;
            reply = route(request, baseUrl);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            boolean noBody = reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request request, String baseUrl) throws IOException {
        if (request.path.startsWith("/fapi/") || request.path.equals("/mobile/app-thread")) {
            return forumApi.handle(request, baseUrl);
        }
        if (request.path.equals("/app/android/v2.1.0/user-bind.html")) {
            return forumApi.handle("user-bind", request, baseUrl);
        }
        if (request.path.startsWith("/static/emoji/")) {
            String file = request.path.substring("/static/emoji/".length());
            return state.isEmojiPicture(file) ? picture(file) : Reply.notFound();
        }
        if (request.path.startsWith("/services/")) {
            String page = state.page(request.path.substring("/services/".length()));
            return page == null ? Reply.notFound() : new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if (request.path.startsWith("/static/upload/")) {
            String file = request.path.substring("/static/upload/".length());
            byte[] bytes = state.forum().file(file);
            return bytes == null ? Reply.notFound() : new Reply(200, file.endsWith(".png") ? "image/png"
                    : file.endsWith(".gif") ? "image/gif" : "image/jpeg", bytes);
        }
        if (request.path.startsWith("/static/captcha/") && request.path.endsWith(".png")) {
            String answer = state.captchaAnswer(request.path.substring("/static/captcha/".length(), request.path.length() - 4));
            return answer == null ? Reply.notFound() : new Reply(200, "image/png", UserApi.captchaPicture(answer));
        }
        Reply reply = downloadApi.handle(request, baseUrl);
        if (reply == null) {
            reply = authService.handle(request, baseUrl);
        }
        if (reply == null) {
            reply = boxApi.handle(request);
        }
        return reply == null ? Reply.notFound() : reply;
    }

    /** A small square PNG, its colour taken from the file name, standing in for an emoji picture. */
    private static Reply picture(String file) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int rgb = new Color(file.hashCode() | 0xFF000000, true).getRGB();
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ForumsServer server = start(port);
        System.out.println(server.baseUrl());
    }
}

// Stand-in for the game platform's servers (configuration, sign-in, channels, PAuth, real-name
// checks, support and notice pages, logs, products). The real services can't be had here: this is
// one plain HTTP server on 127.0.0.1 that answers the paths the SDK calls from the request's own
// values and its own in-memory state. Each area adds its paths in a class of its own beside this.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class PlatformServer {
    /** The port the manifest's settings name; another is taken when it is busy. */
    public static final int PORT = 18090;

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<String, String>();
        public Map<String, String> form = new LinkedHashMap<String, String>();
        public Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body;

        /** A query or form value. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html);
        }
    }

    private static PlatformServer instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** The session and phone account paths, and their state. */
    public final SessionPaths sessionPaths;

    /** Starts the server once; later calls give the running one. */
    public static synchronized PlatformServer start() throws IOException {
        if (instance == null)
            instance = new PlatformServer();
        return instance;
    }

    private PlatformServer() throws IOException {
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server = s;
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        }));
        sessionPaths = SessionPaths.install(this);
        BillingPaths.install(this);
        ViewPaths.install(this);
        GamePagePaths.install(this);
        ChannelPaths.install(this);
        LogPaths.install(this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests whose path is this one or starts with it followed by '/'; the longest wins. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.query);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        request.body = readAll(exchange.getRequestBody());
        if ("gzip".equals(request.headers.get("content-encoding")))
            request.body = readAll(new GZIPInputStream(new ByteArrayInputStream(request.body)));
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(request.body, StandardCharsets.UTF_8), request.form);

        Reply reply;
        Route route = find(request.path);
        try {
            reply = route == null ? Reply.json(404, "{\"error\":\"no such path\"}") : route.handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Route find(String path) {
        String best = null;
        for (String p : routes.keySet())
            if ((path.equals(p) || path.startsWith(p.endsWith("/") ? p : p + "/"))
                    && (best == null || p.length() > best.length()))
                best = p;
        return best == null ? null : routes.get(best);
    }

    static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

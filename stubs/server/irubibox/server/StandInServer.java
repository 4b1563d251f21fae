/*
 * Stand-in for the app's own web server (the real one can't be had here). A small HTTP server on
 * 127.0.0.1 that answers the app's requests from its own state and the data file
 * stubs/server/data/catalog.json. Tests start it in-process; the start command runs it too.
 * Requests look like BASE/app/NAME?action=ACTION&...: each Api class routes its NAME/ACTION pairs.
 * Replies are UTF-8 with no charset in Content-Type (the app re-decodes Latin-1 bytes as UTF-8).
 */
package irubibox.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {
    /** Answers one request: a String, JSONArray or JSONObject (UTF-8 text), a Reply, or null for 404. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One request: its path, query and form parameters. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;

        Call(String method, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        /** A form parameter, else a query parameter, else "". */
        public String param(String name) {
            String value = form.containsKey(name) ? form.get(name) : query.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A reply with its own status and content type. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static final File DATA_DIR = new File("stubs/server/data");

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    /** The data file, as loaded; Api classes read their catalogue from it. */
    public final JSONObject data;
    public final AccountApi accounts;
    public final CatalogApi catalog;
    public final VideoApi videos;
    public final CommentApi comments;
    public final TicketApi tickets;
    public final SearchApi search;
    public final CoreApi core;

    private StandInServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "catalog.json").toPath()),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        accounts = new AccountApi(this);
        catalog = new CatalogApi(this);
        videos = new VideoApi(this);
        comments = new CommentApi(this);
        tickets = new TicketApi(this);
        search = new SearchApi(this);
        core = new CoreApi(this);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) throws IOException {
        try {
            return new StandInServer(port);
        } catch (JSONException e) {
            throw new IOException("bad data file", e);
        }
    }

    /** "http://127.0.0.1:PORT": the server base the app saves under TextSize. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Routes BASE/app/NAME?action=ACTION (NAME as ServerUrls writes it: users, favs, msgs, tiket, video-v1). */
    public void route(String name, String action, Handler handler) {
        routes.put("/app/" + name + "#" + action, handler);
    }

    /** Routes one exact path, whatever its query. */
    public void routePath(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Handler handler = routes.get(path + "#" + query.getOrDefault("action", ""));
            if (handler == null) {
                handler = routes.get(path);
            }
            Object result = null;
            if (handler != null) {
                result = handler.handle(new Call(exchange.getRequestMethod(), path, query, form));
            }
            Reply reply;
            if (result == null) {
                reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof Reply) {
                reply = (Reply) result;
            } else {
                reply = new Reply(200, "text/html", result.toString().getBytes(StandardCharsets.UTF_8));
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return out;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A file of the data folder (posters, the video, link files), or null when there is none. */
    public static Reply file(String name, String type) throws IOException {
        File file = new File(DATA_DIR, name);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(DATA_DIR.getCanonicalPath())) {
            return null;
        }
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    /** Runs the server until the process ends: java ... irubibox.server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.base());
    }
}

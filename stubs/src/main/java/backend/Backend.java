// Stand-in for the app's REST backend, for runs and tests on this machine: an HTTP server on a
// loopback address that answers the requests the app makes (shared/ENDPOINTS.md) from state kept
// in memory. This file holds the server, the routing, the reply envelope, the caller's
// authorization and the request helpers; the areas (Accounts, Churches, Wall, Events, Media)
// register their routes here.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    // Numeric codes of com.smart.church.ErrorCode that this stand-in answers with.
    static final int VALIDATION = 2, USER_NOT_FOUND = 4, LOGIN_PASSWORD_NOT_MATCHING = 5, PROFILE_NOT_FOUND = 6,
            CHURCH_NOT_FOUND = 9, WALL_POST_NOT_FOUND = 13, WALL_POST_WAS_DELETED = 14, FORBIDDEN = 15,
            ACCESS_DENIED = 17, OBJECT_EXISTS = 20, MISSING_CHURCH_HEADER = 21, EVENT_NOT_FOUND = 23,
            INVALID_TOKEN = 26, INVALID_OLD_PASSWORD = 27, NEW_PASSWORD_NOT_MATCHING = 28, INVALID_AMOUNT = 38,
            INVALID_DATETIME_RANGE = 94, INTERNAL_SERVER_ERROR = 100;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One route's work: returns the reply's data, or throws Fail for an error reply. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error reply: its code, message and, rarely, data. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message, null);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final List<Route> mRoutes = new ArrayList<>();
    private final String mUrl;
    private final Store mStore;

    /** Args: host and port, 127.0.0.1 and 0 (a free port) when left out. */
    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Backend listening on " + backend.url());
    }

    public static Backend start(String host, int port) {
        try {
            return new Backend(host, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Backend(String host, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mUrl = "http://" + host + ":" + mServer.getAddress().getPort();
        mStore = new Store(mUrl);
        new Accounts(mStore).routes(this);
        new Churches(mStore).routes(this);
        new Wall(mStore).routes(this);
        new Events(mStore).routes(this);
        new Media(mStore).routes(this);
        mExecutor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        });
        mServer.createContext("/", this::serve);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Scheme, host and port the stand-in serves, e.g. "http://127.0.0.1:8123". */
    public String url() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** The forgot-password and forgot-login requests received so far, as "kind:address". */
    public List<String> recoveryRequests() {
        synchronized (mStore) {
            return new ArrayList<>(mStore.recoveryRequests);
        }
    }

    /** Adds a need to a church as its owner does on the backend's own site (the app has no screen for it). */
    public void addNeed(int churchId, String name, String description, String amount) {
        synchronized (mStore) {
            for (Store.Profile p : mStore.profiles.values()) {
                if (p.owner && p.church.id == churchId) {
                    mStore.need(p, name, description, amount, 30);
                    return;
                }
            }
        }
    }

    /** The gifts recorded so far, as "need amount processor period state token" (period "-" for one-time). */
    public List<String> gifts() {
        List<String> result = new ArrayList<>();
        synchronized (mStore) {
            for (Store.Gift g : mStore.gifts) {
                result.add(String.join(" ", g.need.name, g.amount, g.processor, g.period != null ? g.period : "-", g.state, g.token));
            }
        }
        return result;
    }

    void on(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Store.Image image = null;
            if ("GET".equals(method) && path.startsWith("/images/")) {
                synchronized (mStore) {
                    image = mStore.image(path.substring(8));
                }
            }
            Route route = null;
            Matcher matcher = null;
            for (Route r : mRoutes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(method) && m.matches()) {
                    route = r;
                    matcher = m;
                    break;
                }
            }
            if (image != null) {
                type = image.type;
                out = image.bytes;
            } else if (route == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                out = "Not found".getBytes(StandardCharsets.UTF_8);
            } else {
                Req req = new Req(mStore, exchange, matcher, body);
                Object data;
                synchronized (mStore) {
                    data = route.handler.handle(req);
                }
                out = envelope(0, "", data);
            }
        } catch (Fail f) {
            status = f.code == VALIDATION ? 400 : f.code == FORBIDDEN || f.code == ACCESS_DENIED ? 403 : f.code == INVALID_AMOUNT ? 200 : 409;
            out = envelope(f.code, f.getMessage(), f.data);
        } catch (Exception e) {
            status = 500;
            out = envelope(INTERNAL_SERVER_ERROR, String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** The CWsBaseResponse / CWsResponse envelope. */
    private static byte[] envelope(int code, String message, Object data) {
        JsonObject reply = o("errorCode", code, "message", message, "response", code == 0 ? "SUCCESS" : "FAILURE", "data", data);
        return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... pairs) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                result.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return result;
    }

    static String str(JsonObject json, String key) {
        JsonElement value = json != null ? json.get(key) : null;
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Integer num(JsonObject json, String key) {
        String value = str(json, key);
        return value == null || value.trim().isEmpty() ? null : Integer.valueOf(value.trim());
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** UTF-8 text, or ISO-8859-1 for bytes that are not UTF-8 (Apache's StringEntity default). */
    static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final byte[] bytes;
        final String type;

        Part(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** One request: its path groups, query, headers, body and the caller it comes from. */
    static final class Req {
        private final Store mStore;
        private final HttpExchange mExchange;
        private final Matcher mMatcher;
        private final byte[] mBody;
        private final Map<String, String> mQuery = new HashMap<>();

        Req(Store store, HttpExchange exchange, Matcher matcher, byte[] body) throws IOException {
            mStore = store;
            mExchange = exchange;
            mMatcher = matcher;
            mBody = body;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        mQuery.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }

        String arg(int group) {
            return mMatcher.group(group);
        }

        int id(int group) {
            return Integer.parseInt(mMatcher.group(group));
        }

        String query(String name) {
            return mQuery.get(name);
        }

        Integer queryNum(String name) {
            String value = mQuery.get(name);
            return blank(value) ? null : Integer.valueOf(value);
        }

        JsonObject json() {
            return json(text(mBody));
        }

        static JsonObject json(String text) {
            if (blank(text)) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                throw fail(VALIDATION, "A JSON object is expected");
            }
            return element.getAsJsonObject();
        }

        /** The parts of a multipart body, by name; the boundary comes from Content-Type. */
        Map<String, Part> parts() {
            String contentType = mExchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType != null ? contentType : "");
            if (!boundary.find()) {
                throw fail(VALIDATION, "A multipart body is expected");
            }
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new HashMap<>();
            int at = indexOf(mBody, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < mBody.length && mBody[start] == '-' && mBody[start + 1] == '-') {
                    break;
                }
                int headEnd = indexOf(mBody, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(mBody, delimiter, headEnd + 4);
                if (next < 0) {
                    break;
                }
                String head = new String(mBody, start, headEnd - start, StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                if (name.find()) {
                    parts.put(name.group(1), new Part(Arrays.copyOfRange(mBody, headEnd + 4, Math.max(headEnd + 4, next - 2)),
                            type.find() ? type.group(1).trim() : null));
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The token of "Authorization: Basic base64url(deviceId:token)", or null without one. */
        String token() {
            String header = mExchange.getRequestHeaders().getFirst("Authorization");
            if (header == null || !header.startsWith("Basic ")) {
                return null;
            }
            try {
                String pair = new String(Base64.getUrlDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                return pair.substring(pair.lastIndexOf(':') + 1);
            } catch (IllegalArgumentException e) {
                return "";
            }
        }

        /** The signed-in caller: FORBIDDEN without a token, INVALID_TOKEN for an unknown or ended one. */
        Store.User user() {
            String token = token();
            if (token == null) {
                throw fail(FORBIDDEN, "Please sign in");
            }
            Store.User user = mStore.tokens.get(token);
            if (user == null) {
                throw fail(INVALID_TOKEN, "Your session has ended, please sign in again");
            }
            return user;
        }

        /** The caller when signed in, null for a guest. */
        Store.User userOrNull() {
            String token = token();
            return token != null ? mStore.tokens.get(token) : null;
        }

        /** The church of the Church header, null without one. */
        Store.Church churchOrNull() {
            String header = mExchange.getRequestHeaders().getFirst("Church");
            if (blank(header) || "-1".equals(header.trim())) {
                return null;
            }
            Store.Church church = mStore.churches.get(Integer.valueOf(header.trim()));
            if (church == null) {
                throw fail(CHURCH_NOT_FOUND, "Church not found");
            }
            return church;
        }

        Store.Church church() {
            Store.Church church = churchOrNull();
            if (church == null) {
                throw fail(MISSING_CHURCH_HEADER, "The church is missing");
            }
            return church;
        }

        /** The caller's profile in the header's church; ACCESS_DENIED when the caller does not follow it. */
        Store.Profile profile() {
            Store.User user = user();
            Store.Profile profile = mStore.profileOf(user, church());
            if (profile == null) {
                throw fail(ACCESS_DENIED, "Follow this church first");
            }
            return profile;
        }
    }
}

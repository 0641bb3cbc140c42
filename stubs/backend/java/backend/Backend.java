// Stand-in for the app's servers. The app calls its own servers at many *.example host names
// (stubs/hosts maps them all to 127.0.0.1); they can't be had, so this small server answers them:
// plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (key store target/tls/backend.p12), both
// dispatching by path only. Replies are computed from the seed data in stubs/backend/data/
// (Seed) and from what the app sent during the run, which is kept in memory until reset().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

    /** Answers one path. Runs under the state lock, so handlers need no locking of their own. */
    interface Route {
        Reply handle(Req r) throws Exception;
    }

    /** A reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /**
         * JSON with every non-ASCII character written as a \\u escape, so the reply reads the same
         * whatever charset the app decodes it with.
         */
        static Reply json(JSONObject o) {
            return json(200, o);
        }

        static Reply json(int status, JSONObject o) {
            String s = o.toString();
            StringBuilder b = new StringBuilder(s.length() + 16);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 0x80) {
                    b.append(c);
                } else {
                    b.append(String.format("\\u%04x", (int) c));
                }
            }
            return new Reply(status, "application/json; charset=utf-8",
                    b.toString().getBytes(StandardCharsets.US_ASCII));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply png(byte[] bytes) {
            return new Reply(200, "image/png", bytes);
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Route> PREFIXES = new LinkedHashMap<>();
    /** Every request the app made, by path, with its parameters (what the app sent). */
    private static final Map<String, List<Map<String, String>>> RECEIVED = new HashMap<>();
    private static final Object STATE = new Object();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    static {
        Catalogue.register();
        CarServices.register();
        Pages.register();
        Accounts.register();
        Social.register();
        Groups.register();
        Matcher.register();
    }

    private Backend() {
    }

    static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    static void prefix(String prefix, Route r) {
        PREFIXES.put(prefix, r);
    }

    /**
     * Starts the servers: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (the system properties
     * backend.http.port / backend.https.port may name other ports). A second call does nothing.
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        Catalogue.data();
        CarServices.data();
        Social.data();
        Groups.data();
        Matcher.data();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        try {
            int httpPort = Integer.getInteger("backend.http.port", 80);
            int httpsPort = Integer.getInteger("backend.https.port", 443);
            HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
            h.createContext("/", Backend::exchange);
            h.setExecutor(pool);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.createContext("/", Backend::exchange);
            s.setExecutor(pool);
            h.start();
            s.start();
            http = h;
            https = s;
        } catch (IOException e) {
            pool.shutdownNow();
            pool = null;
            throw new UncheckedIOException("backend stand-in could not bind its ports", e);
        }
    }

    /** Stops the servers (start() may be called again afterwards). */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            http = null;
            https = null;
            pool = null;
        }
    }

    /** Forgets what the app sent during the run; the seed data stays. */
    public static void reset() {
        synchronized (STATE) {
            RECEIVED.clear();
            Catalogue.reset();
            CarServices.reset();
            Accounts.reset();
            Social.reset();
            Groups.reset();
        }
    }

    /** The parameters of every request made to the path (e.g. "/radiostat/add"), oldest first. */
    public static List<Map<String, String>> received(String path) {
        synchronized (STATE) {
            List<Map<String, String>> l = RECEIVED.get(path);
            return l == null ? Collections.emptyList() : new ArrayList<>(l);
        }
    }

    /**
     * The comments held (the seed's and those the app sent), oldest first: id, source, target,
     * userid, type, content, playtime, and for voice ones the uploaded file's name and size.
     */
    public static List<Map<String, Object>> comments() {
        synchronized (STATE) {
            return Catalogue.sentComments();
        }
    }

    /** The car certifications the app sent, by user id (fields as sent, licence photo name and size). */
    public static Map<Integer, Map<String, Object>> certifications() {
        synchronized (STATE) {
            return CarServices.sentCertifications();
        }
    }

    /** The last SMS code memberapi/mbsendcode sent to the phone, or null when none was sent. */
    public static String lastCode(String phone) {
        synchronized (STATE) {
            return Accounts.lastCode(phone);
        }
    }

    /** A station's signature for the voice matcher (base64, as voice/decoder/VoiceRecognizer makes them), or null. */
    public static String stationSignature(int station) {
        return Matcher.signature(station);
    }

    /**
     * The user a request speaks for: the member named by its "token" when the server issued that
     * token and it has not expired (any other token names nobody: null), else the number in its
     * "userid" or "memberid" parameter (the app sends those without a token); null when it names
     * none. This is the one place to check tokens.
     */
    static Integer userOf(Req r) {
        String token = r.str("token");
        if (!token.isEmpty()) {
            return Accounts.memberOfToken(token);
        }
        for (String key : new String[] {"userid", "memberid"}) {
            Integer id = r.integer(key);
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    /** A JSON object from key, value pairs (a null value leaves the key out). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Adds to a JSON object. */
    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The success form that the app's Result readers take ("r" 1). */
    static JSONObject ok(String msg) {
        return obj("r", 1, "msg", msg);
    }

    /**
     * The failure form: "r" 0 and a nonzero "errcode" with the message under "msg" and "errmsg",
     * and none of the keys ("list", "data", ...) that the readers take a success from.
     */
    static JSONObject fail(String msg) {
        return obj("r", 0, "errcode", 1, "msg", msg, "errmsg", msg);
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static SSLContext tls() throws IOException {
        Path store = Paths.get(System.getProperty("backend.tls", "target/tls/backend.p12"));
        char[] password = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("bad key store " + store.toAbsolutePath(), e);
        }
    }

    private static Route find(String path) {
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Route r = ROUTES.get(p);
        if (r != null) {
            return r;
        }
        for (Map.Entry<String, Route> e : PREFIXES.entrySet()) {
            if (p.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return Pages.isImage(p) ? Pages::image : null;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            Route route = find(r.path);
            if (route == null) {
                reply = Reply.json(404, fail("no such path: " + r.path));
            } else {
                synchronized (STATE) {
                    RECEIVED.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r.paramsCopy());
                    reply = route.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, fail("server error: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            boolean empty = head || reply.body.length == 0;
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }
}

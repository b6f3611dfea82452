// Stand-in for the identity server (igi + isim back ends) used by the tests and the start command:
// one HTTPS server on localhost (RSA certificate made at start) serving the back end under /igi/v2
// with its root-level /ideas and /device calls, the one under /itim, and the device registration a
// QR names. State lives in memory, seeded from stubs/server/seed.json; every answer is computed
// from that state and the request.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.X509TrustManager;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class IdentityServer {
    public static final String IGI = "/igi/v2";
    public static final String ISIM = "/itim";
    public static final String REGISTER_PATH = "/device/register";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    // Made once per JVM, so a restarted server keeps the key the app pinned on first use.
    private static HeldCertificate root;
    private static HeldCertificate leaf;

    final Path seedFile;
    final long startedAt = System.currentTimeMillis();
    JsonObject igi;
    JsonObject isim;
    final Map<String, Token> tokens = new HashMap<>();
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final RestBackend rest = new RestBackend(this);
    final SessionBackend session = new SessionBackend(this);
    // okhttp's test server: unlike the JDK's HttpServer it sends header names as written
    // ("Set-Cookie", which Identify.saveCookiesFromHeaders matches case-sensitively).
    private MockWebServer http;
    private String base;
    /** Android's HTTP stack adds "X-Android-Response-Source: NETWORK <status>" to every response;
     *  the JVM's does not, and the app reads it to tell 200 from 205, so the server sends it. */
    public boolean sendResponseSource = true;
    /** Writes to the /itim back end must carry the session's CSRF token. */
    public boolean csrfChecks = true;
    /** Answers to requests whose path ends with this are held back delayMillis, as a slow server's. */
    public volatile String delayedPath;
    public volatile long delayMillis;
    /** Calls whose "METHOD path" matches this pattern answer failStatus with failBody instead, as a failing
     *  server or proxy would (e.g. a 500 with an empty body, a page that is not JSON). Cleared by reset. */
    public String failing;
    public int failStatus;
    public String failBody;

    public IdentityServer() {
        this(defaultSeed());
    }

    public IdentityServer(Path seedFile) {
        this.seedFile = seedFile;
        reset();
    }

    static Path defaultSeed() {
        String p = System.getProperty("server.seed");
        if (p != null) {
            return Paths.get(p);
        }
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.json");
            if (Files.exists(f)) {
                return f;
            }
        }
        return dir.resolve("stubs/server/seed.json");
    }

    /** Drops all tokens and sessions and reloads the seed. */
    public synchronized void reset() {
        try {
            // All data comes back from the seed file, so nothing the app wrote outlives a reset or
            // a new server, unlike a real server's stored data.
            JsonObject seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
            igi = seed.getAsJsonObject("igi");
            isim = seed.getAsJsonObject("isim");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + seedFile, e);
        }
        tokens.clear();
        log.clear();
        delayedPath = null;
        sendResponseSource = true;
        failing = null;
        failStatus = 500;
        failBody = "";
        rest.seeded();
        session.seeded();
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts on localhost (port 0 = a free port) and returns the base URL https://localhost:PORT. */
    public synchronized String start(int port) {
        try {
            HeldCertificate ca = root();
            HandshakeCertificates certs = new HandshakeCertificates.Builder()
                    .heldCertificate(leaf, ca.certificate()).build();
            http = new MockWebServer();
            http.useHttps(certs.sslSocketFactory(), false);
            http.setProtocols(List.of(Protocol.HTTP_1_1));
            http.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    http.takeRequest(0, TimeUnit.MILLISECONDS);
                    String slow = delayedPath;
                    return slow != null && request.getPath().split("\\?")[0].endsWith(slow)
                            ? handle(request).setHeadersDelay(delayMillis, TimeUnit.MILLISECONDS) : handle(request);
                }
            });
            http.start(InetAddress.getByName("localhost"), port);
            base = "https://localhost:" + http.getPort();
            return base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stop() {
        if (http != null) {
            try {
                http.shutdown();
            } catch (IOException e) {
                // already closed
            }
            http = null;
        }
    }

    public String baseUrl() {
        return base;
    }

    public String igiUrl() {
        return base + IGI;
    }

    public String isimUrl() {
        return base + ISIM;
    }

    public String registrationUri() {
        return base + REGISTER_PATH;
    }

    // ---------------------------------------------------------------- certificates

    static synchronized HeldCertificate root() {
        if (root == null) {
            root = new HeldCertificate.Builder().certificateAuthority(0).rsa2048()
                    .commonName("Loopback test root").duration(30, TimeUnit.DAYS).build();
            leaf = new HeldCertificate.Builder().rsa2048().commonName("localhost")
                    .addSubjectAlternativeName("localhost").signedBy(root).duration(30, TimeUnit.DAYS).build();
        }
        return root;
    }

    /** The root that signed the server certificate; the app's JVM must trust it. */
    public X509Certificate rootCertificate() {
        return root().certificate();
    }

    /** A trust manager that trusts the root, for a harness that builds its own TLS context. */
    public X509TrustManager trustManager() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(rootCertificate()).build().trustManager();
    }

    public String rootCertificatePem() {
        return root().certificatePem();
    }

    /** Writes a PKCS12 trust store holding the root (password "changeit"). */
    public Path writeTrustStore(Path file) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setCertificateEntry("loopback-root", rootCertificate());
            try (OutputStream out = Files.newOutputStream(file)) {
                ks.store(out, "changeit".toCharArray());
            }
            return file;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points this JVM's javax.net.ssl.trustStore at a store holding the root. Call it before the
     *  first TLS use in the JVM. */
    public Path useAsJvmTrustStore() {
        try {
            Path f = writeTrustStore(Files.createTempFile("loopback-trust", ".p12"));
            f.toFile().deleteOnExit();
            System.setProperty("javax.net.ssl.trustStore", f.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            return f;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- registration QR

    /** The QR text of the first pending registration code. */
    public synchronized String registrationQr() {
        List<String> codes = pendingRegistrationCodes();
        return codes.isEmpty() ? null : registrationQr(codes.get(0));
    }

    /** The shape UIQRScanView.parseScan takes for a registration (CloudQRScan). */
    public String registrationQr(String code) {
        JsonObject version = obj("number", "1.0", "platform", "loopback");
        JsonObject qr = obj("code", code, "accountName", rest.codeOwner(code), "registrationUri", registrationUri(),
                "version", version);
        return GSON.toJson(qr);
    }

    public synchronized List<String> pendingRegistrationCodes() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : igi.getAsJsonArray("registrationCodes")) {
            out.add(s(e.getAsJsonObject(), "code"));
        }
        return out;
    }

    /** Adds a registration code for a user of the /igi/v2 back end and returns its QR text. */
    public synchronized String newRegistrationCode(String userName) {
        String code = randomToken(12).replace('-', 'X').replace('_', 'Y').toUpperCase();
        igi.getAsJsonArray("registrationCodes").add(obj("code", code, "user", userName));
        return registrationQr(code);
    }

    // ---------------------------------------------------------------- state for tests

    /** The login password of a user of the /igi/v2 back end. */
    public synchronized String igiPassword(String userName) {
        return s(rest.user(userName), "password");
    }

    /** The password of an account of the /igi/v2 back end (default accounts share the login one). */
    public synchronized String igiAccountPassword(String accountId) {
        return rest.accountPassword(rest.account(accountId));
    }

    public synchronized boolean igiMustChangePassword(String userName) {
        return b(rest.user(userName), "mustChangePassword");
    }

    /** Ids of the pending activities assigned to a user of the /igi/v2 back end. */
    public synchronized List<String> pendingIgiActivityIds(String userName) {
        return rest.pendingIds(userName);
    }

    /** requestStatus, assignee, notes of an activity of the /igi/v2 back end. */
    public synchronized JsonObject igiActivity(String id) {
        return rest.activity(id).deepCopy();
    }

    /** Drops an attribute of a person of the /igi/v2 back end (e.g. "givenName"), as one a person lacks. */
    public synchronized void dropIgiUserAttribute(String userName, String attribute) {
        rest.user(userName).remove(attribute);
    }

    public synchronized boolean isDeviceRegistered(String deviceId) {
        return rest.device(deviceId) != null;
    }

    /** The login password of a person of the /itim back end. */
    public synchronized String isimPassword(String userName) {
        return s(session.person(userName), "password");
    }

    public synchronized String isimAccountPassword(String accountId) {
        return session.accountPassword(session.account(accountId));
    }

    /** Ids of the pending activities of an approver of the /itim back end. */
    public synchronized List<String> pendingIsimActivityIds(String userName) {
        return session.pendingIds(userName);
    }

    public synchronized JsonObject isimActivity(String id) {
        return session.activity(id).deepCopy();
    }

    /** The questions a person of the /itim back end has answers for. */
    public synchronized List<String> isimQuestions(String userName) {
        return new ArrayList<>(session.person(userName).getAsJsonObject("answers").keySet());
    }

    public synchronized boolean isimAnswerMatches(String userName, String question, String answer) {
        JsonElement h = session.person(userName).getAsJsonObject("answers").get(question);
        return h != null && h.getAsString().equals(SessionBackend.hashAnswer(answer));
    }

    /** Changes one attribute of an activity of the /igi/v2 back end; null removes it (e.g. its "entitlement"). */
    public synchronized void setIgiActivity(String id, String attribute, Object value) {
        if (value == null) {
            rest.activity(id).remove(attribute);
        } else {
            rest.activity(id).add(attribute, json(value));
        }
    }

    /** Changes one attribute of the /itim password configuration (e.g. "isSSOEnabled", true). */
    public synchronized void setIsimConfig(String attribute, Object value) {
        isim.getAsJsonObject("passwordConfig").add(attribute, json(value));
    }

    /** Changes one rule of an /igi/v2 password policy (e.g. 1, "maxRepeatedChar", -1); null drops the rule. */
    public synchronized void setIgiPolicyRule(int policyId, String rule, Object value) {
        JsonObject rules = find(igi, "passwordPolicies", "id", String.valueOf(policyId)).getAsJsonObject("rules");
        if (value == null) {
            rules.remove(rule);
        } else {
            rules.add(rule, json(value));
        }
    }

    /** Changes one password rule of an /itim service (e.g. "s2", "REVERSED_HISTORY_LENGTH", 2). */
    public synchronized void setIsimServiceRule(String serviceId, String rule, Object value) {
        find(isim, "services", "id", serviceId).getAsJsonObject("rules").add(rule, json(value));
    }

    /** Sets a route of the OpenRoutes table (key as listed there, e.g. "igi.accounts"). */
    public void setOpenRoute(String key, String method, String path) {
        OpenRoutes.set(key, method, path);
    }

    /** "METHOD path status" of every request so far. */
    public List<String> requestLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---------------------------------------------------------------- tokens

    static final class Token {
        final String kind;
        final String value;
        String user;
        String actor;
        String deviceId;
        String csrf;
        boolean expired;

        Token(String kind, String value, String user) {
            this.kind = kind;
            this.value = value;
            this.user = user;
        }
    }

    Token issue(String kind, String user) {
        Token t = new Token(kind, randomToken(24), user);
        tokens.put(t.value, t);
        return t;
    }

    Token find(String kind, String value) {
        Token t = value == null ? null : tokens.get(value.trim());
        return t != null && t.kind.equals(kind) ? t : null;
    }

    void revoke(Token t) {
        if (t != null) {
            tokens.remove(t.value);
        }
    }

    /** Marks one token (session, access, refresh or /itim session) as expired. */
    public synchronized boolean expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expired = true;
        }
        return t != null;
    }

    /** Kinds: "auth" (session tokens of /igi/v2: data calls then answer 401 EXPIRED_TOKEN, while
     *  /security/refresh still renews them), "access" (device access tokens: /ideas/oauth/login then
     *  answers the HTML sign-in page, so the app uses its refresh token), "refresh", "ltpa" (sessions
     *  of /itim: calls then answer 400 SESSION_EXPIRED). Returns how many were expired. */
    public synchronized int expireTokens(String kind, String userName) {
        return expire(kind, userName, false);
    }

    /** Makes a user's tokens of a kind unknown: "auth" then fails the refresh too (log in again),
     *  "refresh" makes the device register again. */
    public synchronized int revokeTokens(String kind, String userName) {
        return expire(kind, userName, true);
    }

    private int expire(String kind, String user, boolean drop) {
        int n = 0;
        for (Token t : new ArrayList<>(tokens.values())) {
            if (t.kind.equals(kind) && (user.equals(t.user) || user.equals(t.actor))) {
                if (drop) {
                    tokens.remove(t.value);
                } else {
                    t.expired = true;
                }
                n++;
            }
        }
        return n;
    }

    /** Live (not expired) tokens of a kind ("auth", "access", "refresh", "ltpa") held for a user. */
    public synchronized List<String> liveTokens(String kind, String userName) {
        List<String> out = new ArrayList<>();
        for (Token t : tokens.values()) {
            if (t.kind.equals(kind) && userName.equals(t.user) && !t.expired) {
                out.add(t.value);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: decoded path segments, query, headers, cookies, body; answered once. */
    static final class Call {
        final Headers headers;
        final String method;
        final String path;
        final List<String> segs = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> vars = new HashMap<>();
        final String body;
        int status;
        MockResponse response;

        Call(RecordedRequest r) {
            headers = r.getHeaders();
            method = String.valueOf(r.getMethod()).toUpperCase();
            HttpUrl url = r.getRequestUrl();
            StringBuilder p = new StringBuilder();
            for (String s : url.pathSegments()) {
                if (!s.isEmpty()) {
                    segs.add(s);
                    p.append('/').append(s);
                }
            }
            path = p.toString();
            for (String k : url.queryParameterNames()) {
                for (String v : url.queryParameterValues(k)) {
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(v == null ? "" : v);
                }
            }
            body = r.getBody().readUtf8();
        }

        /** A field of a form body (name=value&...), decoded. */
        String form(String name) {
            return HttpUrl.get("https://localhost/?" + body).queryParameter(name);
        }

        String header(String name) {
            List<String> v = headers.values(name);
            return v.isEmpty() ? null : v.get(0);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        /** All values of a cookie over every Cookie header (the app's own and the cookie store's). */
        List<String> cookies(String name) {
            List<String> out = new ArrayList<>();
            for (String h : headers.values("Cookie")) {
                for (String part : h.split("[;,]")) {
                    int i = part.indexOf('=');
                    if (i > 0 && part.substring(0, i).trim().equals(name)) {
                        out.add(part.substring(i + 1).trim());
                    }
                }
            }
            return out;
        }

        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e == null ? JsonNull.INSTANCE : e;
            } catch (RuntimeException e) {
                return JsonNull.INSTANCE;
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Matches "METHOD" and a path pattern whose {name} segments capture one segment. */
        boolean is(String m, String pattern) {
            if (status != 0 || !method.equals(m)) {
                return false;
            }
            String[] ps = pattern.substring(1).split("/");
            if (ps.length != segs.size()) {
                return false;
            }
            Map<String, String> got = new HashMap<>();
            for (int i = 0; i < ps.length; i++) {
                if (ps[i].startsWith("{") && ps[i].endsWith("}")) {
                    got.put(ps[i].substring(1, ps[i].length() - 1), segs.get(i));
                } else if (!ps[i].equals(segs.get(i))) {
                    return false;
                }
            }
            vars.putAll(got);
            return true;
        }

        /** Matches a route of the OpenRoutes table by its key. */
        boolean route(String key) {
            String[] r = OpenRoutes.get(key);
            return r != null && is(r[0], r[1]);
        }

        String var(String name) {
            return vars.get(name);
        }
    }

    /** A route handler; t is the caller's token once a back end has checked it. */
    interface Op {
        void run(Call c, Token t);
    }

    /** "METHOD" + path pattern, or an OpenRoutes key with a null path. */
    record Route(String method, String path, Op op) {
    }

    static boolean dispatch(Call c, List<Route> routes) {
        for (Route r : routes) {
            if (r.path() == null ? c.route(r.method()) : c.is(r.method(), r.path())) {
                r.op().run(c, null);
                return true;
            }
        }
        return false;
    }

    private MockResponse handle(RecordedRequest r) {
        Call c = new Call(r);
        try {
            synchronized (this) {
                if (failing != null && (c.method + " " + c.path).matches(failing)) {
                    text(c, failStatus, failBody);
                }
                if (!rest.handle(c) && !session.handle(c) && c.status == 0) {
                    json(c, 404, obj("scimType", "invalidPath", "detail", "no route " + c.method + " " + c.path));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (c.status == 0) {
                json(c, 500, obj("scimType", "internalError", "detail", String.valueOf(e)));
            }
        }
        log.add(c.method + " " + c.path + " " + c.status);
        return c.response;
    }

    /** Sends one answer; extra header name/value pairs may follow. 205 goes chunked. */
    void send(Call c, int status, String type, String body, String... headers) {
        if (c.status != 0) {
            return;
        }
        c.status = status;
        MockResponse m = new MockResponse().setResponseCode(status).setHeader("Cache-Control", "no-store");
        if (type != null) {
            m.setHeader("Content-Type", type);
        }
        if (sendResponseSource) {
            m.setHeader("X-Android-Response-Source", "NETWORK " + status);
        }
        for (int i = 0; i + 1 < headers.length; i += 2) {
            m.addHeader(headers[i], headers[i + 1]);
        }
        if (status == 205) {
            m.setChunkedBody(body, 4096);
        } else if (body != null && status != 204 && status != 304) {
            m.setBody(body);
        }
        c.response = m;
    }

    void json(Call c, int status, JsonElement body, String... headers) {
        send(c, status, "application/json; charset=utf-8", GSON.toJson(body), headers);
    }

    void text(Call c, int status, String body, String... headers) {
        send(c, status, "text/plain; charset=utf-8", body, headers);
    }

    void html(Call c, int status, String title, String... headers) {
        send(c, status, "text/html; charset=utf-8",
                "<!DOCTYPE html>\n<html lang=\"en\"><head><title>" + title + "</title></head><body>"
                        + "<form method=\"post\" action=\"" + ISIM + "/restlogin/j_security_check\"><h1>" + title
                        + "</h1><input name=\"j_username\"><input name=\"j_password\" type=\"password\"></form>"
                        + "</body></html>", headers);
    }

    // ---------------------------------------------------------------- small JSON helpers

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            a.add(json(o));
        }
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String k, int dflt) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = o.getAsJsonArray(k);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject find(JsonObject o, String k, String field, String value) {
        for (JsonObject x : list(o, k)) {
            if (value != null && value.equals(s(x, field))) {
                return x;
            }
        }
        return null;
    }

    /** Seed times are days relative to the server start. */
    long days(double d) {
        return startedAt + (long) (d * 86_400_000L);
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- start command

    /** Prints the QR text and the manual-login URLs, then serves until stopped.
     *  Arguments: [port] [seed.json]; -Dserver.trustStore=FILE also writes the trust store. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        IdentityServer server = args.length > 1 ? new IdentityServer(Paths.get(args[1])) : new IdentityServer();
        String url = server.start(port);
        String ts = System.getProperty("server.trustStore");
        if (ts != null) {
            server.writeTrustStore(Paths.get(ts));
        }
        System.out.println("Identity server stand-in on " + url + " (seed " + server.seedFile + ")");
        System.out.println("Registration QR text:");
        System.out.println(server.registrationQr());
        System.out.println("Manual login URLs:");
        System.out.println("  " + server.igiUrl() + "   users: " + server.rest.userSummary());
        System.out.println("  " + server.isimUrl() + "     users: " + server.session.userSummary());
        System.out.println("Root certificate (trust it in the app's JVM):");
        System.out.println(server.rootCertificatePem());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}

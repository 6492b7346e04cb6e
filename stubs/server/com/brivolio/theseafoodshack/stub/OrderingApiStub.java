// Stand-in for the chain's ordering API (and for Branch's session-open endpoint), for tests and the local run.
// Answers are computed from the JSON files in -Dstub.data (default stubs/data).
package com.brivolio.theseafoodshack.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class OrderingApiStub {
    private static final double NEAR_KM = 30;
    private record Reply(int code, String body, String type) {}

    private static SSLContext serverTls;
    private final Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
    private final AtomicInteger sessions = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ordering-api-stub");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private HttpsServer https;
    private volatile int minClientVersion = Integer.getInteger("stub.minClientVersion", 0);
    private volatile boolean failing;

    private OrderingApiStub(int port) throws IOException {
        http = serve(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
    }

    private <S extends HttpServer> S serve(S server) {
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    public static OrderingApiStub start(int port) {
        try {
            return new OrderingApiStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("ordering API stub failed to start", e);
        }
    }

    public String rootUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }
    public String baseUrl() { return rootUrl() + "api/"; }
    /** For Branch.setAPIUrl: Branch 5.2.0 only takes an https URL and appends "v1/install", "v1/open"... itself. */
    public synchronized String branchUrl() {
        if (https == null) try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            serve(https);
        } catch (Exception e) {
            throw new IllegalStateException("ordering API stub failed to start https", e);
        }
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }
    public void setMinClientVersion(int v) { minClientVersion = v; }
    public void setFailing(boolean f) { failing = f; }

    public synchronized void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        OrderingApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.baseUrl());
        System.out.println("branch: " + stub.branchUrl());
        Thread.currentThread().join();
    }

    // A self-signed certificate for 127.0.0.1, made once per JVM; HttpsURLConnection's default then trusts it as well.
    // JSSE's static setup fails under a first-ranked Conscrypt provider (Robolectric's default), so it runs without it.
    private static synchronized SSLContext tls() throws Exception {
        if (serverTls != null) return serverTls;
        List<Provider> front = new ArrayList<>();
        try {
            for (Provider p : Security.getProviders()) {
                if (p.getName().equals("SUN")) break;
                front.add(p);
                Security.removeProvider(p.getName());
            }
            return serverTls = makeTls();
        } finally {
            for (int i = 0; i < front.size(); i++) Security.insertProviderAt(front.get(i), i + 1);
        }
    }

    private static SSLContext makeTls() throws Exception {
        Path dir = Files.createTempDirectory("ordering-api-stub"), ks = dir.resolve("stub.p12");
        char[] pw = "stubpass".toCharArray();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", ks.toString(), "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(ks)) { keys.load(in, pw); }
        Files.delete(ks);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pw);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", keys.getCertificate("stub"));
        TrustManagerFactory def = TrustManagerFactory.getInstance("PKIX");
        def.init((KeyStore) null);
        int i = 0;
        for (X509Certificate c : ((X509TrustManager) def.getTrustManagers()[0]).getAcceptedIssuers()) trust.setCertificateEntry("ca" + i++, c);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        server.createSSLEngine();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) r = api(ex, path.substring(5).replaceAll("/+$", ""), q);
            else if (path.startsWith("/ordering/")) r = orderingPage(path);
            else if (path.startsWith("/v1/") || path.startsWith("/v2/")) r = branch(ex, path);
            else r = json(404, "{}");
        } catch (Exception e) {
            r = json(500, "{}");
        }
        byte[] body = r.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=utf-8");
        ex.sendResponseHeaders(r.code(), body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Reply api(HttpExchange ex, String p, Map<String, String> q) throws IOException {
        if (failing) return json(500, "{}");
        String v = ex.getRequestHeaders().getFirst("GLF-Client-Version");
        if (v != null && v.trim().matches("-?\\d{1,9}") && Integer.parseInt(v.trim()) < minClientVersion) return json(460, "{}");
        if (p.equals("restaurant")) return restaurantList(q);
        if (p.startsWith("restaurant/")) {
            JsonObject r = find("id", p.substring(11));
            return r == null ? json(404, "{}") : json(200, present(r, null).toString());
        }
        if (p.equals("restaurant_status")) {
            Set<String> ids = idSet(q.getOrDefault("ids", ""));
            JsonObject out = new JsonObject();
            for (JsonElement e : restaurants()) {
                JsonObject r = e.getAsJsonObject(), s = new JsonObject();
                if (!ids.contains(r.get("id").getAsString())) continue;
                s.add("opening_status", openingStatus(r));
                s.add("heartbeat_failed", r.get("heartbeat_failed"));
                out.add(r.get("id").getAsString(), s);
            }
            return json(200, out.toString());
        }
        if (p.equals("white_label/init")) {
            JsonElement chain = read("white_labels.json").getAsJsonObject().get(q.getOrDefault("bundle_id", ""));
            if (chain == null) return json(404, "{}");
            JsonObject out = new JsonObject();
            out.add("restaurants", chain);
            return json(200, out.toString());
        }
        if (p.equals("translation/language_pack")) {
            JsonArray packs = read("languages.json").getAsJsonArray();
            for (JsonElement e : packs) {
                JsonObject pack = e.getAsJsonObject();
                pack.addProperty("url", baseUrl() + "translation/pack/" + pack.get("language_code").getAsString());
            }
            return json(200, packs.toString());
        }
        if (p.startsWith("translation/pack/")) {
            String code = p.substring(17);
            Path file = data.resolve("packs").resolve(code + ".json");
            return code.matches("[a-z]{2,3}(-[a-z]{2,4})?") && Files.isRegularFile(file)
                    ? json(200, Files.readString(file)) : json(404, "{}");
        }
        if (p.equals("v2/maps_proxy/geocode")) return geocode(q.getOrDefault("address", "").trim());
        return json(404, "{}");
    }

    private Reply restaurantList(Map<String, String> q) throws IOException {
        double[] at = {Double.parseDouble(q.getOrDefault("lat", "0")), Double.parseDouble(q.getOrDefault("lng", "0"))};
        Set<String> ids = q.containsKey("ids") ? idSet(q.get("ids")) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : restaurants()) {
            JsonObject r = present(e.getAsJsonObject(), at);
            // without ids: only the restaurants near the point
            if (ids == null ? r.get("distance").getAsDouble() <= NEAR_KM : ids.contains(r.get("id").getAsString())) list.add(r);
        }
        list.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
        JsonArray arr = new JsonArray();
        list.forEach(arr::add);
        JsonObject out = new JsonObject();
        out.add("restaurants", arr);
        return json(200, out.toString());
    }

    private JsonObject present(JsonObject r, double[] at) {
        JsonObject o = JsonParser.parseString(r.toString().replace("{root}", rootUrl())).getAsJsonObject();
        double km = at == null ? 0 : haversine(at[0], at[1], r.get("latitude").getAsDouble(), r.get("longitude").getAsDouble());
        o.addProperty("distance", (float) (Math.round(km * 1000) / 1000.0));
        o.add("opening_status", openingStatus(r));
        return o;
    }

    static JsonObject openingStatus(JsonObject r) {
        LocalDateTime now = LocalDateTime.now();
        int day = now.getDayOfWeek().getValue(), minute = now.getHour() * 60 + now.getMinute();
        Map<String, Boolean> open = new HashMap<>();
        for (JsonElement e : r.getAsJsonArray("opening_hours")) {
            JsonObject h = e.getAsJsonObject();
            boolean covers = h.get("day_of_week").getAsInt() == day && h.get("begin_minute").getAsInt() <= minute
                    && minute < h.get("end_minute").getAsInt();
            open.merge(h.get("type").getAsString(), covers, Boolean::logicalOr);
        }
        boolean opening = open.getOrDefault("opening", false);
        JsonObject status = new JsonObject();
        for (String type : List.of("opening", "delivery", "pickup")) {
            JsonObject o = new JsonObject();
            o.addProperty("open", open.getOrDefault(type, opening));
            status.add(type, o);
        }
        return status;
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    private Reply geocode(String address) throws IOException {
        JsonObject hit = null;
        JsonArray places = read("gazetteer.json").getAsJsonArray();
        for (JsonElement e : places) {
            if (hit == null && e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(address)) hit = e.getAsJsonObject();
        }
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (hit == null && p.getAsJsonArray("types").toString().contains("\"country\"") && Pattern.compile(
                    "(?i)(^|\\W)" + Pattern.quote(p.get("name").getAsString()) + "($|\\W)").matcher(address).find()) hit = p;
        }
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        if (hit != null) {
            JsonObject res = hit.deepCopy();
            res.remove("name");
            results.add(res);
        }
        out.add("results", results);
        out.addProperty("status", hit == null ? "ZERO_RESULTS" : "OK");
        return json(200, out.toString());
    }

    private Reply orderingPage(String path) throws IOException {
        JsonObject r = find("uid", path.replaceAll("/+$", "").replaceAll(".*/", ""));
        if (r == null) return new Reply(404, "<html><body>Not found</body></html>", "text/html");
        String name = r.get("name").getAsString().replace("&", "&amp;").replace("<", "&lt;");
        return new Reply(200, "<html><head><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>Online ordering</p></body></html>", "text/html");
    }

    // Branch: v1/install and v1/open get the params of the opened link (sent as android_app_link_url / external_intent_uri).
    private Reply branch(HttpExchange ex, String path) throws IOException {
        // Only session opens and installs get link data in this stub. Every other Branch call,
        // including /v1/url link creation, gets an empty 200 object. Real Branch answers those
        // calls with their own data, for example a created link's URL.
        if (!path.matches("/v1/(open|install)/?")) return json(200, "{}");
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject links = read("branch_links.json").getAsJsonObject(), params = null;
        for (String key : List.of("android_app_link_url", "external_intent_uri", "link_identifier")) {
            JsonElement v = req.get(key);
            if (params != null || v == null || !v.isJsonPrimitive()) continue;
            String link = v.getAsString();
            if (!links.has(link)) link = link.replaceAll("[?#].*$", "").replaceAll("/+$", "");
            if (links.has(link)) {
                params = links.getAsJsonObject(link).deepCopy();
                params.addProperty("~referring_link", link);
            }
        }
        if (params == null) {
            params = new JsonObject();
            params.addProperty("+clicked_branch_link", false);
        }
        params.addProperty("+is_first_session", path.startsWith("/v1/install"));
        int n = sessions.incrementAndGet();
        JsonObject out = new JsonObject();
        out.addProperty("session_id", "100000000000000" + n);
        // Unlike Branch, which gives each user and device its own identity and tokens, this stub
        // gives every session the same identity_id, bundle token, device token and fingerprint.
        // Only session_id changes from one open to the next.
        out.addProperty("identity_id", "200000000000000001");
        out.addProperty("randomized_bundle_token", "300000000000000001");
        out.addProperty("randomized_device_token", "400000000000000001");
        out.addProperty("device_fingerprint_id", "400000000000000001");
        out.addProperty("link", "https://theseafoodshack.app.link?%24identity_id=200000000000000001");
        out.addProperty("data", params.toString());
        return json(200, out.toString());
    }

    private JsonArray restaurants() throws IOException { return read("restaurants.json").getAsJsonArray(); }

    private JsonObject find(String field, String value) throws IOException {
        for (JsonElement e : restaurants()) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement read(String file) throws IOException { return JsonParser.parseString(Files.readString(data.resolve(file))); }

    private static Set<String> idSet(String ids) {
        return Arrays.stream(ids.replaceAll("[\\[\\]\\s]", "").split(",")).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static Reply json(int code, String body) { return new Reply(code, body, "application/json"); }
}

// Replacement of the SSBP backend server for tests and the example: serves /v1/ssbp/* from a JSON data file, and the files beside it under /files/.
package ssbpserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class SSBPServer {
    public static final String PREFIX = "/v1/ssbp/";
    /** The VPAID template in the files folder (the mediation SDK's VPAID_SOURCE_URL). */
    public static final String VPAID_PATH = "/files/vpaid.html";

    private final JsonObject data;
    private final Path files;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();

    private SSBPServer(int port, JsonObject data, Path files) throws IOException {
        this.data = data;
        this.files = files;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ssbp-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(PREFIX, this::handle);
        server.createContext("/files/", this::file);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port) with the given data file; the
     * "files" folder beside it is served by plain GET under /files/.
     */
    public static SSBPServer start(int port, Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        Path files = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        return new SSBPServer(port, JsonParser.parseString(text).getAsJsonObject(), files);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ssbp.server.port", 18923);
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/ssbp-data.json");
        SSBPServer s = start(port, file);
        System.out.println("SSBP server up at " + s.baseUrl() + " (data " + file + ")");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the TargetHost for the SDK. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Request bodies received on a path such as "/v1/ssbp/addOfferLogs", oldest first. */
    public List<JsonObject> received(String path) {
        List<JsonObject> list = received.get(path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** Forgets the received requests (registered devices stay). */
    public void clear() {
        received.clear();
    }

    /** The token last sent for a device, null when the device is unknown. */
    public String deviceToken(String deviceId) {
        JsonObject d = deviceId == null ? null : devices.get(deviceId);
        return d == null ? null : text(d.get("deviceToken"));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Lowercase hex SHA-256 of appKey + t + secretKey. */
    public static String digest(String appKey, String t, String secretKey) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((appKey + t + secretKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject req;
            try {
                JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                req = new JsonObject();
            }
            received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(req);
            if (!checkDigest(req)) {
                send(ex, 200, result(901, "invalid appKey or digest"));
                return;
            }
            JsonObject res = answer(path.substring(PREFIX.length()), req);
            if (res == null) {
                send(ex, 404, result(404, "unknown path " + path));
            } else if (res.get("resultCode").getAsInt() == 905) {
                send(ex, 400, res);
            } else {
                send(ex, 200, res);
            }
        } catch (Exception e) {
            send(ex, 500, result(500, String.valueOf(e)));
        }
    }

    /** GET /files/name: the file's bytes, 404 when there is no such file. */
    private void file(HttpExchange ex) throws IOException {
        Path f = files.resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) {
            send(ex, 404, result(404, "no file " + ex.getRequestURI().getPath()));
            return;
        }
        byte[] b = Files.readAllBytes(f);
        String type = Files.probeContentType(f);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private boolean checkDigest(JsonObject req) {
        String appKey = text(req.get("appKey"));
        String digest = text(req.get("digest"));
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (text(app.get("appKey")).equals(appKey))
                return digest(appKey, text(req.get("t")), text(app.get("secretKey"))).equalsIgnoreCase(digest);
        }
        return false;
    }

    private JsonObject answer(String name, JsonObject req) {
        JsonObject res = result(0, null);
        switch (name) {
            case "authenticate":
            case "addBeaconLogs":
            case "addOfferLogs":
            case "addAdTapLogs":
            case "addGpsLogs":
            case "addAppLaunchLogs":
                return res;
            case "getSysParams":
                res.add("sysParams", data.get("sysParams"));
                return res;
            case "getLocales":
                res.add("locales", data.get("locales"));
                return res;
            case "getUuids":
                res.add("uuidListVersion", data.get("uuidListVersion"));
                res.add("uuids", data.get("uuids"));
                return res;
            case "getBeaconOffers": {
                JsonObject b = beacon(req);
                boolean namesNoBeacon = Stream.of("uuid", "major", "minor", "beaconId").allMatch(k -> text(req.get(k)).isEmpty());
                res.add("offers", b != null && b.has("offers") ? b.get("offers")
                        : namesNoBeacon ? data.get("generalOffers") : new JsonArray());
                return res;
            }
            case "getPushCampaign": {
                JsonObject p = byPushId("pushCampaigns", req);
                res.add("offers", p != null && p.has("offers") ? p.get("offers") : new JsonArray());
                return res;
            }
            case "getAdvertisement": {
                JsonObject b = beacon(req);
                if (b != null) return ads(res, b, req);
                res.add("ads", filter(data.getAsJsonArray("generalAds"), text(req.get("adType"))));
                return res;
            }
            case "getPushAd":
                return ads(res, byPushId("pushAds", req), req);
            case "getDeviceInfo": {
                JsonObject d = devices.get(text(req.get("deviceId")));
                if (d == null) return result(905, "unknown deviceId");
                res.addProperty("deviceId", text(d.get("deviceId")));
                res.addProperty("uuid", text(d.get("uuid")));
                res.add("deviceToken", d.get("deviceToken"));
                return res;
            }
            case "updateDeviceInfo": {
                String id = text(req.get("deviceId"));
                JsonObject old = devices.get(id);
                JsonObject d = req.deepCopy();
                d.remove("t");
                d.remove("digest");
                if (old == null) {
                    id = UUID.randomUUID().toString();
                    d.addProperty("uuid", UUID.randomUUID().toString());
                } else {
                    d.add("uuid", old.get("uuid"));
                }
                d.addProperty("deviceId", id);
                devices.put(id, d);
                res.addProperty("deviceId", id);
                res.add("uuid", d.get("uuid"));
                return res;
            }
            default:
                return null;
        }
    }

    /** Ads of a beacon or push entry (filtered by adType), with adTag / adTagSs when the entry has them. */
    private JsonObject ads(JsonObject res, JsonObject src, JsonObject req) {
        res.add("ads", filter(src != null && src.has("ads") ? src.getAsJsonArray("ads") : new JsonArray(), text(req.get("adType"))));
        if (src != null && src.has("adTag")) res.add("adTag", src.get("adTag"));
        if (src != null && src.has("adTagSs")) res.add("adTagSs", src.get("adTagSs"));
        return res;
    }

    private static JsonArray filter(JsonArray ads, String adType) {
        if (adType.isEmpty()) return ads;
        JsonArray out = new JsonArray();
        for (JsonElement e : ads)
            if (adType.equalsIgnoreCase(text(e.getAsJsonObject().get("adAction")))) out.add(e);
        return out;
    }

    /** The beacon named by uuid (any case) + major + minor, else by beaconId; null when none. */
    private JsonObject beacon(JsonObject req) {
        String uuid = text(req.get("uuid")), major = text(req.get("major")), minor = text(req.get("minor"));
        String beaconId = text(req.get("beaconId"));
        for (JsonElement e : data.getAsJsonArray("beacons")) {
            JsonObject b = e.getAsJsonObject();
            if (!uuid.isEmpty() && uuid.equalsIgnoreCase(text(b.get("uuid")))
                    && major.equals(text(b.get("major"))) && minor.equals(text(b.get("minor"))))
                return b;
        }
        for (JsonElement e : data.getAsJsonArray("beacons")) {
            JsonObject b = e.getAsJsonObject();
            if (!beaconId.isEmpty() && beaconId.equals(text(b.get("beaconId")))) return b;
        }
        return null;
    }

    private JsonObject byPushId(String list, JsonObject req) {
        String pushId = text(req.get("pushId"));
        for (JsonElement e : data.getAsJsonArray(list))
            if (pushId.equals(text(e.getAsJsonObject().get("pushId")))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject result(int code, String mess) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        if (mess != null) o.addProperty("resultMess", mess);
        return o;
    }

    /** A JSON value as text: "" for absent/null, numbers in plain decimal (1.7E9 and 1 both read as digits). */
    private static String text(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return "";
        if (e.getAsJsonPrimitive().isNumber()) {
            BigDecimal d = e.getAsBigDecimal();
            return (d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros()).toPlainString();
        }
        return e.getAsString();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] b = new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}

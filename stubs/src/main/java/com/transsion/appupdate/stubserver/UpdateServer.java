// Stands in for the maker's update server (the app's IHostName.TEST_HOST_NAME): it answers the
// app's JSON requests from a catalogue, serves the files its answers name and records tracker hits.
package com.transsion.appupdate.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Listens on 127.0.0.1:90; runs resolve test.update-api.example to 127.0.0.1 through
 * -Djdk.net.hosts.file=stubs/hosts. Port 90 needs root (or CAP_NET_BIND_SERVICE). The catalogue is
 * stubserver/catalogue.json; each catalogue app's APK is packed by aapt at build time from
 * src/main/stubserver-apks/&lt;pkg&gt;/AndroidManifest.xml, whose versionCode must match the catalogue.
 *
 * <p>Requests are POSTs of a JSON object to {@code /tms2-api/<api>}. Every answer is a JSON object with
 * a string "code": "200", or "400" (plus "message") when the body is not a JSON object of the
 * expected shape. Field names are those of the common beans (SimulatedData shows them).
 *
 * <pre>
 * v1/configs     request  PhoneInfo
 *                answer   {"code":"200","config":{ConfigInfo: reqServerInterval, reqCreativeServerInterval,
 *                          reqAppUpdateInterval, reqOsLabInterval, isTMSOpen, impressionInterval,
 *                          imageDownloadRetryTimes, apkDownloadRetryTimes, checkStep, network,
 *                          trackerReportInterval, dataCenterReportInterval, privacyPolicyInvalid,
 *                          privacyPolicyInterval}}
 * v1/creatives   request  CreativeRequestJson {registerTime, phoneInfo, cacheCreativeIDs:[CreativeIndex],
 *                          delCreativeIDs:[CreativeIndex], sdkAppIDs:[SdkAppID]}
 *                answer   registerTime &lt;= 0: {"code":"200","data":{"registerTime":&lt;now ms&gt;}} (handshake only)
 *                         else {"code":"200","data":{CreativeResBean: registerTime,
 *                          creativeInfos:[CreativeInfo]    valid catalogue creatives whose id+version is
 *                                                          neither cached nor deleted,
 *                          appDetailInfos:[AppDetailInfo]  the apps of the type 1 creatives sent,
 *                          invalidCreativeIDs:[CreativeIndex] cached ones gone from the catalogue or expired,
 *                          sdkAppConfigs:[SdkAppConfig]    one per named SDK app: its config (status 1)
 *                                                          when pkgName+signSha1 match, else
 *                                                          {"sdkAppID":&lt;as sent&gt;,"status":0}}}
 * v1/apps        request  {"phoneInfo":{PhoneInfo}, "installedApps":[{"pkgName":s,"versionCode":n}]}
 * v1/labs                 (installedApps optional: without it nothing counts as installed)
 *                answer   {"code":"200","data":{
 *                          "upgradeAppInfos":[AppDetailInfo]   installed below the catalogue version,
 *                          "recommendAppInfos":[AppDetailInfo] "recommend" apps not installed,
 *                          "silentAppInfos":[AppDetailInfo]    "silent" apps not installed or older}}
 *                         v1/apps offers the catalogue's "apps", v1/labs its "osLabApps" (OS Lab).
 *                         The media classes store these as AppDownLoadTask apkType 1 (upgrade) / 2
 *                         (recommend) and AppSilentDownLoadTask (silent); OS Lab likewise with
 *                         OsLabAppDownLoadTask / OsLabAppSilentDownLoadTask and
 *                         DBManager.saveOrUpdateOsLabAppDetailList.
 * v1/cmd         request  SdkAppID {pkgName, signSha1, codeVersion}
 *                answer   {"code":"200","sdkAppConfig":{SdkAppConfig}}, or {"code":"200"} for an
 *                          unknown pkgName+signSha1
 * v1/recommends  request  as v1/apps
 *                answer   {"code":"200","data":[{"appDetailInfoList":[AppDetailInfo]}]}: each task is
 *                          a RecommendTaskData (NewPhoneRecommendJobService's "recommend_data"); the
 *                          catalogue's newPhoneRecommends less those installed at that version or above
 * </pre>
 *
 * AppDetailInfo: appId, pkgName, versionCode, versionName, title, description, subDescription,
 * whatNew, descVersion, category, website, email, phone, policy, downloadUrl, md5, size,
 * icon:{id,url,md5}, apkScreenshotImgList:[ImgInfo], images:[ImgInfo].
 * CreativeInfo: the catalogue's fields plus icon, logo, images, screenShot (ImgInfo) and
 * impressionTracker / clickTracker (a JSON array of URLs inside a string).
 *
 * <p>Files (GET, with Range support): {@code http://test.update-api.example:90/files/apk/<pkg>.apk}
 * and {@code /files/img/<pkg or creativeN>-<icon|logo|image0|screenshotN>.png} (solid-colour PNGs made at
 * start). Trackers: any request to {@code /track/...} (the creatives name /track/impression/&lt;id&gt; and
 * /track/click/&lt;id&gt;) is recorded; {@link #trackerHits()} lists them.
 */
public class UpdateServer {

    public static final int PORT = 90;
    public static final String BASE_URL = "http://test.update-api.example:" + PORT;
    private static final String API = "/tms2-api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static UpdateServer running;

    private final HttpServer server;
    private final JsonObject catalogue;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, JsonObject> appDetails = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> osLabAppDetails = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> creatives = new LinkedHashMap<>();
    private final List<String> trackerHits = new CopyOnWriteArrayList<>();

    /**
     * Starts the server once; later calls return the running one.
     */
    public static synchronized UpdateServer start() {
        if (running == null) {
            try {
                running = new UpdateServer();
            } catch (IOException e) {
                throw new UncheckedIOException("update server stand-in could not start on port " + PORT, e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Update server stand-in on " + BASE_URL + API + " (127.0.0.1:" + PORT + ")");
        Thread.currentThread().join();
    }

    public void stop() {
        synchronized (UpdateServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * The tracker URLs requested so far, as path and query, e.g. "/track/impression/1".
     */
    public List<String> trackerHits() {
        return new ArrayList<>(trackerHits);
    }

    private UpdateServer() throws IOException {
        catalogue = JsonParser.parseString(new String(resource("stubserver/catalogue.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement app : catalogue.getAsJsonArray("apps")) {
            appDetails.put(app.getAsJsonObject().get("appId").getAsInt(), appDetail(app.getAsJsonObject()));
        }
        for (JsonElement app : catalogue.getAsJsonArray("osLabApps")) {
            osLabAppDetails.put(app.getAsJsonObject().get("appId").getAsInt(), appDetail(app.getAsJsonObject()));
        }
        for (JsonElement creative : catalogue.getAsJsonArray("creatives")) {
            JsonObject info = creativeInfo(creative.getAsJsonObject());
            creatives.put(creativeId(info), info);
        }
        // It listens where the app's test host resolves (the hosts file names a loopback address).
        InetAddress address;
        try {
            address = InetAddress.getByName(URI.create(BASE_URL).getHost());
        } catch (UnknownHostException e) {
            address = InetAddress.getLoopbackAddress();
        }
        server = HttpServer.create(new InetSocketAddress(address, PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "update-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    // ---- catalogue -> answer objects

    private JsonObject appDetail(JsonObject app) throws IOException {
        String pkgName = app.get("pkgName").getAsString();
        int color = color(app);
        JsonObject detail = app.deepCopy();
        detail.remove("color");
        detail.remove("screenshots");
        detail.remove("recommend");
        detail.remove("silent");
        byte[] apk = resource("stubserver/apk/" + pkgName + ".apk");
        String path = "/files/apk/" + pkgName + ".apk";
        files.put(path, apk);
        detail.addProperty("downloadUrl", BASE_URL + path);
        detail.addProperty("md5", md5(apk));
        detail.addProperty("size", apk.length);
        detail.add("icon", image(pkgName + "/icon", 0, color, 96, 96));
        JsonArray screenshots = new JsonArray();
        for (int i = 0; i < app.get("screenshots").getAsInt(); i++) {
            screenshots.add(image(pkgName + "/screenshot" + i, i, shade(color, i), 180, 320));
        }
        detail.add("apkScreenshotImgList", screenshots);
        JsonArray images = new JsonArray();
        images.add(image(pkgName + "/image0", 0, color, 320, 160));
        detail.add("images", images);
        return detail;
    }

    private JsonObject creativeInfo(JsonObject creative) throws IOException {
        int id = creativeId(creative);
        String name = "creative" + id;
        int color = color(creative);
        JsonObject info = creative.deepCopy();
        info.remove("color");
        info.add("icon", image(name + "/icon", 0, color, 96, 96));
        info.add("logo", image(name + "/logo", 0, shade(color, 1), 64, 64));
        JsonArray images = new JsonArray();
        images.add(image(name + "/image0", 0, color, 320, 160));
        info.add("images", images);
        JsonArray screenShot = new JsonArray();
        screenShot.add(image(name + "/screenshot0", 0, shade(color, 2), 180, 320));
        info.add("screenShot", screenShot);
        info.addProperty("impressionTracker", GSON.toJson(List.of(BASE_URL + "/track/impression/" + id)));
        info.addProperty("clickTracker", GSON.toJson(List.of(BASE_URL + "/track/click/" + id)));
        return info;
    }

    /**
     * A solid-colour PNG served under /files/img/; returns its ImgInfo {id, url, md5}.
     */
    private JsonObject image(String name, int id, int color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // one folder: the app names a cached image by the URL's last segment, so that segment is unique
        String path = "/files/img/" + name.replace('/', '-') + ".png";
        files.put(path, png.toByteArray());
        JsonObject imgInfo = new JsonObject();
        imgInfo.addProperty("id", id);
        imgInfo.addProperty("url", BASE_URL + path);
        imgInfo.addProperty("md5", md5(png.toByteArray()));
        return imgInfo;
    }

    private static int color(JsonObject entry) {
        return Integer.parseInt(entry.get("color").getAsString().substring(1), 16);
    }

    /**
     * The colour darkened by a fifth per step, so the pictures of one app differ.
     */
    private static int shade(int color, int step) {
        double factor = Math.pow(0.8, step);
        int r = (int) (((color >> 16) & 0xff) * factor);
        int g = (int) (((color >> 8) & 0xff) * factor);
        int b = (int) ((color & 0xff) * factor);
        return (r << 16) | (g << 8) | b;
    }

    private static int creativeId(JsonObject creative) {
        return creative.getAsJsonObject("creativeIndex").get("creativeID").getAsInt();
    }

    private static long creativeVersion(JsonObject creative) {
        return creative.getAsJsonObject("creativeIndex").get("creativeVersion").getAsLong();
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/track/")) {
                trackerHits.add(exchange.getRequestURI().toString());
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path);
            } else if (path.startsWith(API)) {
                JsonObject answer = answer(path.substring(API.length()), body(exchange));
                if (answer == null) {
                    send(exchange, 404, "text/plain", ("no such API: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The answer for one API, null for an unknown one.
     */
    private JsonObject answer(String api, String body) {
        JsonObject request;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) {
                return error("request is not a JSON object");
            }
            request = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return error("request is not JSON: " + e.getMessage());
        }
        try {
            switch (api) {
                case "v1/configs":
                    return ok("config", catalogue.getAsJsonObject("config").deepCopy());
                case "v1/creatives":
                    return ok("data", creatives(request));
                case "v1/apps":
                    return ok("data", apps(request, appDetails, catalogue.getAsJsonArray("apps")));
                case "v1/labs":
                    return ok("data", apps(request, osLabAppDetails, catalogue.getAsJsonArray("osLabApps")));
                case "v1/cmd":
                    return cmd(request);
                case "v1/recommends":
                    return ok("data", recommends(request));
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            // Gson's type errors: a field of the wrong kind, e.g. a string where a list belongs.
            return error("request has an unexpected shape: " + e);
        }
    }

    private JsonObject creatives(JsonObject request) {
        JsonObject data = new JsonObject();
        long registerTime = request.has("registerTime") ? request.get("registerTime").getAsLong() : 0L;
        if (registerTime <= 0) {
            data.addProperty("registerTime", System.currentTimeMillis());
            return data;
        }
        data.addProperty("registerTime", registerTime);
        Map<Integer, Long> cached = new HashMap<>();
        for (JsonElement index : list(request, "cacheCreativeIDs")) {
            JsonObject object = index.getAsJsonObject();
            cached.put(object.get("creativeID").getAsInt(), object.get("creativeVersion").getAsLong());
        }
        Set<String> deleted = new HashSet<>();
        for (JsonElement index : list(request, "delCreativeIDs")) {
            JsonObject object = index.getAsJsonObject();
            deleted.add(object.get("creativeID").getAsInt() + ":" + object.get("creativeVersion").getAsLong());
        }
        long now = System.currentTimeMillis();

        JsonArray creativeInfos = new JsonArray();
        JsonArray appDetailInfos = new JsonArray();
        Set<Integer> appIds = new HashSet<>();
        for (JsonObject creative : creatives.values()) {
            int id = creativeId(creative);
            long version = creativeVersion(creative);
            if (creative.get("validEndTime").getAsLong() <= now
                    || Long.valueOf(version).equals(cached.get(id)) || deleted.contains(id + ":" + version)) {
                continue;
            }
            if (creative.get("creativeType").getAsInt() == 1) {
                int appId = creative.get("appId").getAsInt();
                JsonObject app = appDetails.get(appId);
                if (app == null) {
                    continue;
                }
                if (appIds.add(appId)) {
                    appDetailInfos.add(app.deepCopy());
                }
            }
            creativeInfos.add(creative.deepCopy());
        }

        JsonArray invalid = new JsonArray();
        for (Map.Entry<Integer, Long> entry : cached.entrySet()) {
            JsonObject creative = creatives.get(entry.getKey());
            if (creative == null || creative.get("validEndTime").getAsLong() <= now) {
                JsonObject index = new JsonObject();
                index.addProperty("creativeID", entry.getKey());
                index.addProperty("creativeVersion", entry.getValue());
                invalid.add(index);
            }
        }

        JsonArray sdkAppConfigs = new JsonArray();
        for (JsonElement sdkAppID : list(request, "sdkAppIDs")) {
            JsonObject config = sdkAppConfig(sdkAppID.getAsJsonObject());
            if (config == null) {
                config = new JsonObject();
                config.add("sdkAppID", sdkAppID.deepCopy());
                config.addProperty("status", 0);
            }
            sdkAppConfigs.add(config);
        }

        data.add("appDetailInfos", appDetailInfos);
        data.add("creativeInfos", creativeInfos);
        data.add("invalidCreativeIDs", invalid);
        data.add("sdkAppConfigs", sdkAppConfigs);
        return data;
    }

    private JsonObject apps(JsonObject request, Map<Integer, JsonObject> details, JsonArray catalogueApps) {
        Map<String, Integer> installed = installed(request);
        JsonArray upgrade = new JsonArray();
        JsonArray recommend = new JsonArray();
        JsonArray silent = new JsonArray();
        for (JsonElement element : catalogueApps) {
            JsonObject app = element.getAsJsonObject();
            JsonObject detail = details.get(app.get("appId").getAsInt());
            Integer installedVersion = installed.get(app.get("pkgName").getAsString());
            boolean older = installedVersion != null && installedVersion < app.get("versionCode").getAsInt();
            if (older) {
                upgrade.add(detail.deepCopy());
            }
            if (installedVersion == null && app.get("recommend").getAsBoolean()) {
                recommend.add(detail.deepCopy());
            }
            if ((installedVersion == null || older) && app.get("silent").getAsBoolean()) {
                silent.add(detail.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("upgradeAppInfos", upgrade);
        data.add("recommendAppInfos", recommend);
        data.add("silentAppInfos", silent);
        return data;
    }

    private JsonObject cmd(JsonObject request) {
        if (!request.has("pkgName")) {
            return error("pkgName missing");
        }
        JsonObject answer = ok(null, null);
        JsonObject config = sdkAppConfig(request);
        if (config != null) {
            answer.add("sdkAppConfig", config);
        }
        return answer;
    }

    private JsonArray recommends(JsonObject request) {
        Map<String, Integer> installed = installed(request);
        JsonArray list = new JsonArray();
        for (JsonElement appId : catalogue.getAsJsonArray("newPhoneRecommends")) {
            JsonObject detail = appDetails.get(appId.getAsInt());
            Integer installedVersion = installed.get(detail.get("pkgName").getAsString());
            if (installedVersion == null || installedVersion < detail.get("versionCode").getAsInt()) {
                list.add(detail.deepCopy());
            }
        }
        JsonObject task = new JsonObject();
        task.add("appDetailInfoList", list);
        JsonArray data = new JsonArray();
        data.add(task);
        return data;
    }

    /**
     * The catalogue config of the SDK app with this pkgName and signSha1, or null.
     */
    private JsonObject sdkAppConfig(JsonObject sdkAppID) {
        String pkgName = string(sdkAppID, "pkgName");
        String signSha1 = string(sdkAppID, "signSha1");
        for (JsonElement element : catalogue.getAsJsonArray("sdkApps")) {
            JsonObject id = element.getAsJsonObject().getAsJsonObject("sdkAppID");
            if (id.get("pkgName").getAsString().equals(pkgName) && id.get("signSha1").getAsString().equals(signSha1)) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Package name to installed versionCode, from the request's "installedApps" (empty without it).
     */
    private static Map<String, Integer> installed(JsonObject request) {
        Map<String, Integer> installed = new HashMap<>();
        for (JsonElement element : list(request, "installedApps")) {
            JsonObject app = element.getAsJsonObject();
            installed.put(app.get("pkgName").getAsString(), app.get("versionCode").getAsInt());
        }
        return installed;
    }

    /**
     * The request's list under key; empty when it is absent or null.
     */
    private static JsonArray list(JsonObject request, String key) {
        JsonElement element = request.get(key);
        return element == null || element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        if (key != null) {
            answer.add(key, value);
        }
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "400");
        answer.addProperty("message", message);
        return answer;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, bytes);
            return;
        }
        // "bytes=start-" or "bytes=start-end", as a resumed download asks.
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds.length > 1 && !bounds[1].trim().isEmpty()
                ? Math.min(Integer.parseInt(bounds[1].trim()), bytes.length - 1) : bytes.length - 1;
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(bytes, start, part, 0, part.length);
        send(exchange, 206, type, part);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1: no body; 0 would mean a chunked one.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = UpdateServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name + " (build the stubs module)");
            }
            return in.readAllBytes();
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in (stubs/) for the network's API server, which can't be had here. It answers the calls
 * the app makes (token, public page config, menu config, users search, devices, files) from its
 * data file network.json and the files beside it, on localhost, and logs each request it answers.
 */
package com.zenmevio.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** The port the app's strings.xml points at. */
    public static final int DEFAULT_PORT = 18765;

    static final String TOKEN_PATH = "/oauth/token";
    static final String PUBLIC_PAGE_CONFIG_PATH = "/api/v1/public_page_config";
    static final String MENU_CONFIG_PATH = "/api/v1/burger_menu_config";
    static final String USERS_SEARCH_PATH = "/api/v1/users/search";
    static final String DEVICES_PATH = "/api/v1/user/devices";
    static final String FILES_PATH = "/files/";

    private final HttpServer server;
    private final String base;
    private final JSONObject data;
    private final JSONObject settings;
    /** access token -> [user id, expiry in epoch ms] */
    private final Map<String, long[]> sessions = new ConcurrentHashMap<>();
    /** device token -> user id */
    private final Map<String, Integer> devices = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/network.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        settings = data.getJSONObject("settings");
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException, JSONException {
        return start(DEFAULT_PORT);
    }

    public static ApiServer start(int port) throws IOException, JSONException {
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Each answered request as "METHOD path status", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public boolean holdsDevice(String deviceToken) {
        return devices.containsKey(deviceToken);
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String error) {
            return json(status, new JSONObject(Collections.singletonMap("error", error)));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Reply reply;
        try {
            reply = route(method, path, params);
        } catch (JSONException | RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        // Logged before the client can see the reply, so the log never lags behind what it saw.
        String line = method + " " + path + " " + reply.status;
        requests.add(line);
        System.out.println("[api-server] " + line);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> params) throws JSONException, IOException {
        if (method.equals("GET") && path.startsWith(FILES_PATH)) {
            return file(path.substring(FILES_PATH.length()));
        }
        if (method.equals("POST") && path.equals(TOKEN_PATH)) {
            return token(params);
        }
        if (method.equals("GET") && path.equals(PUBLIC_PAGE_CONFIG_PATH)) {
            return Reply.json(200, absolute(data.getJSONObject("public_page")));
        }
        boolean known = path.equals(MENU_CONFIG_PATH) || path.equals(USERS_SEARCH_PATH)
                || path.equals(DEVICES_PATH) || path.startsWith(DEVICES_PATH + "/");
        if (!known) {
            return Reply.error(404, "not_found");
        }
        long[] session = sessions.get(String.valueOf(params.get("access_token")));
        if (session == null || session[1] <= System.currentTimeMillis()) {
            return Reply.error(401, "invalid_token");
        }
        JSONObject user = user((int) session[0]);
        if (method.equals("GET") && path.equals(MENU_CONFIG_PATH)) {
            return Reply.json(200, menuConfig(user));
        }
        if (method.equals("GET") && path.equals(USERS_SEARCH_PATH)) {
            return Reply.json(200, new JSONObject().put("users", search(params)));
        }
        if (method.equals("POST") && path.equals(DEVICES_PATH)) {
            String deviceToken = params.get("device_token");
            if (deviceToken == null || deviceToken.isEmpty() || params.get("os") == null) {
                return Reply.error(422, "device_token and os are required");
            }
            devices.put(deviceToken, user.getInt("id"));
            return Reply.json(201, new JSONObject().put("device_token", deviceToken));
        }
        if (method.equals("DELETE") && path.startsWith(DEVICES_PATH + "/")) {
            String deviceToken = path.substring(DEVICES_PATH.length() + 1);
            if (!devices.remove(deviceToken, user.getInt("id"))) {
                return Reply.error(404, "unknown device_token");
            }
            return Reply.json(200, new JSONObject().put("device_token", deviceToken));
        }
        return Reply.error(405, "method_not_allowed");
    }

    /** The password grant: the app's own credentials sign in the network's user on this device. */
    private Reply token(Map<String, String> params) throws JSONException {
        if (!"password".equals(params.get("grant_type"))) {
            return Reply.error(401, "unsupported_grant_type");
        }
        if (!settings.getString("client_id").equals(params.get("client_id"))
                || !settings.getString("client_secret").equals(params.get("client_secret"))) {
            return Reply.error(401, "invalid_client");
        }
        if (!settings.getString("scope").equals(params.get("scope"))) {
            return Reply.error(401, "invalid_scope");
        }
        long lifetime = settings.getLong("token_lifetime_seconds");
        String accessToken = UUID.randomUUID().toString();
        sessions.put(accessToken, new long[]{settings.getInt("signed_in_user"), System.currentTimeMillis() + lifetime * 1000});
        return Reply.json(200, new JSONObject().put("access_token", accessToken).put("token_type", "bearer")
                .put("expires_in", lifetime).put("scope", settings.getString("scope")));
    }

    /** The network's menu configuration as the signed-in user sees it. */
    private JSONObject menuConfig(JSONObject user) throws JSONException {
        JSONObject menu = data.getJSONObject("menu");
        JSONObject config = new JSONObject();
        for (Iterator<String> keys = menu.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, menu.get(key));
        }
        JSONObject profile = new JSONObject(menu.getJSONObject("profile").toString())
                .put("picture", user.getString("avatar_medium_url"))
                .put("name", user.getString("name"))
                .put("headline", user.getString("headline"));
        JSONObject unread = user.getJSONObject("unread");
        config.put("profile", profile)
                .put("messages", new JSONObject().put("count", unread.getInt("messages")))
                .put("notifications", new JSONObject().put("count", unread.getInt("notifications")))
                .put("user_data", new JSONObject().put("last_location", user.getJSONObject("last_location")));
        return absolute(config);
    }

    /**
     * Users matching every query[...] filter: address (city or country), else a point with
     * last_location=true (within the radius), and any key that names a user field; with a point,
     * nearest first.
     */
    private JSONArray search(Map<String, String> params) throws JSONException {
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith("query[") && param.getKey().endsWith("]")) {
                query.put(param.getKey().substring(6, param.getKey().length() - 1), param.getValue());
            }
        }
        boolean near = "true".equals(query.remove("last_location")) && query.containsKey("lat") && query.containsKey("lng");
        double lat = near ? Double.parseDouble(query.remove("lat")) : 0;
        double lng = near ? Double.parseDouble(query.remove("lng")) : 0;
        String address = query.remove("address");
        double radius = settings.getDouble("search_radius_km");

        List<JSONObject> found = new ArrayList<>();
        Map<JSONObject, Double> distances = new HashMap<>();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            JSONObject location = user.getJSONObject("last_location");
            if (address != null && !address.equalsIgnoreCase(location.getString("city"))
                    && !address.equalsIgnoreCase(location.getString("country"))) {
                continue;
            }
            if (near) {
                double distance = distanceKm(lat, lng, location.getDouble("lat"), location.getDouble("lng"));
                if (address == null && distance > radius) {
                    continue;
                }
                distances.put(user, distance);
            }
            boolean matches = true;
            for (Map.Entry<String, String> filter : query.entrySet()) {
                Object value = user.opt(filter.getKey());
                if (value != null && !(value instanceof JSONObject) && !(value instanceof JSONArray)
                        && !String.valueOf(value).equalsIgnoreCase(filter.getValue())) {
                    matches = false;
                }
            }
            if (matches) {
                found.add(user);
            }
        }
        if (near) {
            found.sort(Comparator.comparing(distances::get));
        }
        JSONArray result = new JSONArray();
        for (JSONObject user : found) {
            JSONObject shown = new JSONObject(user.toString());
            shown.remove("unread");
            result.put(absolute(shown));
        }
        return result;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject user(int id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) {
                return users.getJSONObject(i);
            }
        }
        throw new JSONException("no user " + id);
    }

    private Reply file(String name) throws IOException {
        if (name.contains("/") || name.contains("..")) {
            return Reply.error(404, "not_found");
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("/files/" + name)) {
            if (in == null) {
                return Reply.error(404, "not_found");
            }
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".ttf") ? "font/ttf" : "application/octet-stream";
            return new Reply(200, type, in.readAllBytes());
        }
    }

    /** A copy in which every path on this server ("/...") is a full address. */
    private JSONObject absolute(JSONObject json) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            copy.put(key, absoluteValue(json.get(key)));
        }
        return copy;
    }

    private Object absoluteValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return absolute((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(absoluteValue(array.get(i)));
            }
            return copy;
        }
        if (value instanceof String && ((String) value).startsWith("/")) {
            return base + value;
        }
        return value;
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}

/*
 * Stand-in for the app's REST backend (SHServer_Singleton's API_BASEURL), which can't be had here.
 * It answers the calls the app makes, on 127.0.0.1 only: the data sets (app config, POIs, gas
 * stations, bridges, packages, notifications) come from the JSON files in stubs/backend/data/, read
 * relative to the working directory (the project dir); sign-in by phone number with a one-time code
 * that is printed to stdout in place of an SMS; the user, boats and payment intents. Everything it
 * learns (users, codes, tokens, edits, intents) is kept in memory only and is gone when it stops.
 * Nothing is ever paid.
 */
package evverio.seahelp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubBackend {
    private static final Path DATA = Paths.get("stubs", "backend", "data");
    /** The same placeholder secret the app signs the phone number with (SHServer_Singleton.generateHmac). */
    private static final String HMAC_SECRET = "HMAC_SECRET_PLACEHOLDER";
    private static final String[] DATA_SETS = {"appconfig", "poi", "gasstation", "bridge"};
    private static final String[] PROFILE_FIELDS = {"fcm_token", "current_region", "lang", "first_name", "last_name", "email"};
    private static final String[] ADDRESS_FIELDS = {"street_address", "zip_code", "city", "country"};
    private static final String[] BOAT_FIELDS = {"name", "marina", "registration", "make", "model", "year", "flag",
            "engine", "fuel_type", "casco", "charter_company", "length", "width", "draught", "hull_type"};
    private static final DateTimeFormatter LOCAL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();   // phone -> last code sent
    // Touched only by the server's single dispatcher thread:
    private final Map<String, String[]> logins = new HashMap<>();      // pk -> {phone, code}
    private final Map<String, JSONObject> tokens = new HashMap<>();    // token -> user
    private final Map<String, JSONObject> intents = new HashMap<>();   // idempotency key -> payment intent
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONArray packages;
    private int nextUserId = 1;

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubBackend(int port) throws IOException {
        try {
            packages = new JSONArray(read("packages.json"));
            JSONArray stored = new JSONArray(read("users.json"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject user = loadUser(stored.getJSONObject(i));
                users.add(user);
                nextUserId = Math.max(nextUserId, user.getInt("id") + 1);
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file in " + DATA.toAbsolutePath(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The one-time code last "sent by SMS" to that number, or null. */
    public String lastCode(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Stub backend listening on http://127.0.0.1:" + port);
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            body = route(ex);
        } catch (HttpError e) {
            status = e.status;
            body = new JSONObject(Map.of("detail", String.valueOf(e.getMessage())));
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            body = new JSONObject(Map.of("detail", "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new JSONObject(Map.of("detail", String.valueOf(e)));
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (method + " " + path) {
            case "GET /api/dataversion": basic(ex); return dataVersion();
            case "GET /api/appconfig": basic(ex); return new JSONObject(read("appconfig.json"));
            case "GET /api/poi": basic(ex); return poi(ex);
            case "GET /api/gasstation": basic(ex); return new JSONArray(read("gasstation.json"));
            case "GET /api/bridge": basic(ex); return new JSONArray(read("bridge.json"));
            case "GET /api/packages": basic(ex); return packages(query.getOrDefault("region", "ALL"));
            case "POST /login/generate": return generate(body(ex));
            case "POST /login/validate": return validate(body(ex));
            case "GET /api/user/me": return view(user(ex));
            case "PATCH /api/user": return updateUser(user(ex), body(ex));
            case "POST /api/backoffice/match": return match(user(ex), body(ex), "true".equals(query.get("create")));
            case "GET /api/notifications/last": return notifications(ex, query);
            case "POST /api/paymentintent": return paymentIntent(user(ex), body(ex));
        }
        if (method.equals("PATCH") && path.startsWith("/api/boat/")) {
            return updateBoat(user(ex), path.substring("/api/boat/".length()), body(ex));
        }
        if (method.equals("GET") && path.startsWith("/pano/")) {
            return panorama(ex, path);
        }
        throw new HttpError(404, "Not found: " + method + " " + path);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** The app's Basic credentials are placeholders, so any Basic header is accepted. */
    private static void basic(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            throw new HttpError(401, "Authentication credentials were not provided.");
        }
    }

    private JSONObject user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JSONObject user = auth != null && auth.startsWith("Token ") ? tokens.get(auth.substring(6).trim()) : null;
        if (user == null) {
            throw new HttpError(401, "Invalid token.");
        }
        return user;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- data sets ----

    /** Each data set's version is its file's modification time, so editing a file makes the app fetch it again. */
    private JSONArray dataVersion() throws IOException, JSONException {
        JSONArray versions = new JSONArray();
        for (String key : DATA_SETS) {
            Instant modified = Files.getLastModifiedTime(DATA.resolve(key + ".json")).toInstant();
            versions.put(new JSONObject().put("key", key)
                    .put("version", (int) modified.getEpochSecond())
                    .put("updated_at", UTC_TIME.format(modified.atOffset(ZoneOffset.UTC))));
        }
        return versions;
    }

    /** A panorama's "address" is stored as a path of this server; it is answered as a full URL. */
    private JSONArray poi(HttpExchange ex) throws IOException, JSONException {
        JSONArray pois = new JSONArray(read("poi.json"));
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            if ("PAN".equals(poi.optString("icon")) && poi.optString("address").startsWith("/")) {
                poi.put("address", "http://" + host + poi.getString("address"));
            }
        }
        return pois;
    }

    /** A two-colour (sky over sea) 64x32 panorama for every image a PAN point names. */
    private byte[] panorama(HttpExchange ex, String path) throws IOException, JSONException {
        JSONArray pois = new JSONArray(read("poi.json"));
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            if ("PAN".equals(poi.optString("icon")) && path.equals(poi.optString("address"))) {
                BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 32; y++) {
                    for (int x = 0; x < 64; x++) image.setRGB(x, y, y < 16 ? 0x87CEEB : 0x1E5AA0);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
        }
        throw new HttpError(404, "No panorama " + path);
    }

    private JSONArray packages(String region) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            if (region.equals("ALL") || region.equals(p.optString("region"))) result.put(p);
        }
        return result;
    }

    private JSONObject findPackage(int id) throws JSONException {
        for (int i = 0; i < packages.length(); i++) {
            if (packages.getJSONObject(i).getInt("id") == id) return packages.getJSONObject(i);
        }
        return null;
    }

    /** Notifications of the region (or GLOBAL ones) in the language, published within the last days; newest first as stored. */
    private JSONArray notifications(HttpExchange ex, Map<String, String> query) throws IOException, JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) user(ex);
        int days = Integer.parseInt(query.getOrDefault("days", "3"));
        String region = query.get("region");
        String lang = query.get("lang");
        LocalDateTime now = LocalDateTime.now();
        JSONArray all = new JSONArray(read("notifications.json"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            double ageHours = n.getDouble("age_hours");
            if (ageHours < 0 || ageHours > days * 24) continue;
            if (region != null && !region.equals(n.getString("region")) && !"GLOBAL".equals(n.getString("region"))) continue;
            if (lang != null && !lang.equals(n.getString("lang"))) continue;
            result.put(new JSONObject().put("id", n.get("id")).put("title", n.getString("title"))
                    .put("body", n.getString("body"))
                    .put("publish_at", LOCAL_TIME.format(now.minusMinutes(Math.round(ageHours * 60)))));
        }
        return result;
    }

    // ---- sign-in ----

    private static String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(HMAC_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Sends (prints) a new 6-digit code for the number; an earlier code for it stops working. */
    private JSONObject generate(JSONObject body) throws Exception {
        String phone = body.optString("phone_number");
        if (phone.trim().isEmpty()) throw new HttpError(400, "phone_number is required");
        if (!hmac(phone).equalsIgnoreCase(body.optString("secret_proof"))) throw new HttpError(400, "Invalid secret_proof");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String pk = hex(12);
        logins.values().removeIf(login -> login[0].equals(phone));
        logins.put(pk, new String[]{phone, code});
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return new JSONObject().put("pk", pk);
    }

    /** The right code for the pk signs in (a new number becomes a new user without a name) and gives a new token. */
    private JSONObject validate(JSONObject body) throws JSONException {
        String pk = body.optString("pk");
        String[] login = logins.get(pk);
        if (login == null) throw new HttpError(400, "Unknown or used pk");
        if (!login[1].equals(body.optString("otp"))) throw new HttpError(400, "Wrong code");
        logins.remove(pk);
        JSONObject user = null;
        for (JSONObject u : users) {
            if (login[0].equals(u.optString("phone_number"))) user = u;
        }
        if (user == null) {
            user = new JSONObject().put("id", nextUserId++).put("phone_number", login[0])
                    .put("first_name", "").put("last_name", "").put("email", "")
                    .put("address", new JSONObject().put("street_address", "").put("zip_code", "").put("city", "").put("country", ""))
                    .put("current_region", "GLOBAL").put("lang", "en").put("fcm_token", "")
                    .put("unpaid_invoices", false).put("unpaid_memberships", new JSONArray()).put("memberships", new JSONArray());
            users.add(user);
        }
        String token = hex(20);
        tokens.put(token, user);
        return new JSONObject().put("token", token);
    }

    // ---- user, boats, payments ----

    /**
     * Turns a stored user's relative membership dates ("..._days" from today) into dates and its
     * "package_id" into the package object the app reads.
     */
    private JSONObject loadUser(JSONObject user) throws JSONException {
        JSONArray memberships = user.getJSONArray("memberships");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < memberships.length(); i++) {
            JSONObject m = memberships.getJSONObject(i);
            m.put("active_from", today.plusDays(((Number) m.remove("active_from_days")).longValue()).toString());
            m.put("valid_to", today.plusDays(((Number) m.remove("valid_to_days")).longValue()).toString());
            LocalDateTime paid = LocalDate.now(ZoneOffset.UTC).minusDays(((Number) m.remove("paid_days_ago")).longValue()).atTime(10, 30);
            m.put("latest_payment", new JSONObject().put("payment_time", UTC_TIME.format(paid.atOffset(ZoneOffset.UTC))));
            JSONObject p = findPackage(((Number) m.remove("package_id")).intValue());
            m.put("package", new JSONObject().put("id", p.getInt("id")).put("type", p.getString("type"))
                    .put("description", p.getString("description")).put("name", p.getString("name"))
                    .put("region", p.getString("region")));
        }
        return user;
    }

    /** The user as the app reads it, with each membership's state worked out from its dates. */
    private JSONObject view(JSONObject user) throws JSONException {
        JSONArray memberships = user.getJSONArray("memberships");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < memberships.length(); i++) {
            JSONObject m = memberships.getJSONObject(i);
            m.put("expired", today.isAfter(LocalDate.parse(m.getString("valid_to"))));
            m.put("pending_activation", today.isBefore(LocalDate.parse(m.getString("active_from"))));
        }
        return user;
    }

    private JSONObject updateUser(JSONObject user, JSONObject body) throws JSONException {
        for (String field : PROFILE_FIELDS) {
            if (body.has(field) && !body.isNull(field)) user.put(field, body.getString(field));
        }
        JSONObject address = body.optJSONObject("address");
        if (address != null) {
            for (String field : ADDRESS_FIELDS) {
                if (address.has(field) && !address.isNull(field)) user.getJSONObject("address").put(field, address.getString(field));
            }
        }
        return view(user);
    }

    /** Changes only the fields sent, on every membership of the user that holds this boat. */
    private JSONObject updateBoat(JSONObject user, String boatId, JSONObject body) throws JSONException {
        JSONObject found = null;
        JSONArray memberships = user.getJSONArray("memberships");
        for (int i = 0; i < memberships.length(); i++) {
            JSONObject boat = memberships.getJSONObject(i).optJSONObject("boat");
            if (boat != null && boat.get("id").toString().equals(boatId)) {
                for (String field : BOAT_FIELDS) {
                    if (body.has(field)) boat.put(field, body.get(field));
                }
                found = boat;
            }
        }
        if (found == null) throw new HttpError(404, "No boat " + boatId + " for this user");
        return found;
    }

    /**
     * Links the signed-in user to the member record with that card number (or that e-mail and last
     * name): the record's memberships move to the user, and the user's empty profile fields are
     * filled from it. Without a match, create=true makes the user the member under the names sent.
     */
    private JSONObject match(JSONObject user, JSONObject body, boolean create) throws JSONException {
        String card = body.optString("card_number").trim();
        String email = body.optString("email").trim();
        String lastName = body.optString("last_name").trim();
        JSONObject found = null;
        for (JSONObject u : users) {
            JSONArray ms = u.getJSONArray("memberships");
            for (int i = 0; i < ms.length() && found == null; i++) {
                if (!card.isEmpty() && card.equalsIgnoreCase(ms.getJSONObject(i).optString("card"))) found = u;
            }
            if (found == null && !email.isEmpty() && email.equalsIgnoreCase(u.optString("email"))
                    && lastName.equalsIgnoreCase(u.optString("last_name"))) found = u;
            if (found != null) break;
        }
        if (found == null) {
            if (!create) throw new HttpError(404, "No matching member");
            for (String field : new String[]{"first_name", "last_name", "email"}) {
                if (!body.optString(field).isEmpty()) user.put(field, body.getString(field));
            }
        } else if (found != user) {
            JSONArray theirs = found.getJSONArray("memberships");
            for (int i = 0; i < theirs.length(); i++) user.getJSONArray("memberships").put(theirs.get(i));
            found.put("memberships", new JSONArray());
            for (String field : new String[]{"first_name", "last_name", "email"}) {
                if (user.optString(field).isEmpty()) user.put(field, found.optString(field));
            }
            if (user.getJSONObject("address").optString("street_address").isEmpty()) {
                user.put("address", new JSONObject(found.getJSONObject("address").toString()));
            }
        }
        return view(user);
    }

    /** Records the intent (one per idempotency key) and answers its client secret; it stays unpaid. */
    private JSONObject paymentIntent(JSONObject user, JSONObject body) throws JSONException {
        JSONObject p = findPackage(body.getInt("package_id"));
        if (p == null) throw new HttpError(400, "Unknown package_id");
        String key = body.optString("idempotency_key");
        JSONObject intent = intents.get(key);
        if (intent == null) {
            String id = "pi_" + hex(12);
            JSONObject boat = body.optJSONObject("boat");
            intent = new JSONObject().put("id", id).put("client_secret", id + "_secret_" + hex(12))
                    .put("status", "requires_payment_method").put("user", user.getInt("id"))
                    .put("package_id", p.getInt("id")).put("amount_eur", p.get("price_eur"))
                    .put("boat_length", boat != null ? boat.opt("length") : null)
                    .put("valid_from", body.optString("valid_from", null));
            intents.put(key.isEmpty() ? id : key, intent);
        }
        return new JSONObject().put("client_secret", intent.getString("client_secret"));
    }
}

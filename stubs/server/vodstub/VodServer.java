// A stand-in for the VOD server, which can't be had here. It speaks the app's messenger protocol
// (MessengerInput / MessangerOutput; the login calls' payloads encoded with MessengerCipher) and
// dispatches on the envelope's "method" whatever the path. It answers from stubs/server/catalog.json
// and its own state (devices, users, SMS codes printed to the console, sign-in tokens, auth tokens,
// wish lists, likes, follows, play positions, subscriptions), and serves solid-colour PNG
// placeholders, thumbnail WebVTT, subtitles and HLS playlists over the segment stubs/server/placeholder.ts.
// Tests start it in-process (start(port)); main() starts it alone.
package vodstub;

import com.example.vod.vod.domain.basemodel.MessengerCipher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public final class VodServer implements HttpHandler {
    static final int PAGE = 4;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Path DIR = Path.of(System.getProperty("vodstub.dir", "stubs/server"));

    /** One user's state, keyed by phone. */
    public static final class User {
        final String phone;
        String name, passKey, hint;
        long paidUntil;
        final Map<String, String> likes = new LinkedHashMap<>();
        final Set<String> wish = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
        final Map<String, Long> positions = new HashMap<>();
        final Map<String, Integer> sessionDurations = new LinkedHashMap<>();
        final List<String> commercialViews = new ArrayList<>();

        User(String phone) {
            this.phone = phone;
            this.name = phone;
        }
    }

    static final class Session {
        final String phone;
        String device;

        Session(String phone, String device) {
            this.phone = phone;
            this.device = device;
        }
    }

    /** An answer that is not OK: status and status_det names of MessangerOutput. */
    static final class Fail extends RuntimeException {
        final String status, det;

        Fail(String status, String det) {
            super(status + "/" + det, null, false, false);
            this.status = status;
            this.det = det;
        }
    }

    private final HttpServer server;
    private final JsonObject catalog;
    private final Map<String, JsonObject> medias = new LinkedHashMap<>(), casts = new LinkedHashMap<>(),
            lists = new LinkedHashMap<>(), listings = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {phone_code_hash, code}
    private final Map<String, String[]> tokens = new HashMap<>(); // token -> {device_hash, confirmed phone}
    private final Map<String, String> playSessions = new HashMap<>(); // session_id -> phone ("" anonymous)
    private final SecureRandom random = new SecureRandom();

    private VodServer(int port) throws IOException {
        catalog = GSON.fromJson(Files.readString(DIR.resolve("catalog.json")), JsonObject.class);
        index("medias", "media_id", medias);
        index("casts", "cast_id", casts);
        index("lists", "list_id", lists);
        index("listings", "listing_id", listings);
        for (JsonElement e : catalog.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(o.get("phone").getAsString());
            u.name = str(o, "name");
            u.passKey = str(o, "_pass_key");
            u.hint = str(o, "_hint");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    private void index(String key, String id, Map<String, JsonObject> into) {
        for (JsonElement e : catalog.getAsJsonArray(key)) into.put(e.getAsJsonObject().get(id).getAsString(), e.getAsJsonObject());
    }

    // ---- API for tests ----

    /** Starts the stand-in on 127.0.0.1 at port (0 = a free port). */
    public static VodServer start(int port) throws IOException {
        return new VodServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[1];
    }

    /** The only way to a subscription: a test's own in-process call (30 days). */
    public synchronized void grantSubscription(String phone) {
        user(phone).paidUntil = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
    }

    /** media_id -> "Liked"/"Disliked". */
    public synchronized Map<String, String> likes(String phone) {
        return Map.copyOf(user(phone).likes);
    }

    public synchronized Set<String> wishList(String phone) {
        return Set.copyOf(user(phone).wish);
    }

    public synchronized Set<String> follows(String phone) {
        return Set.copyOf(user(phone).follows);
    }

    /** Last position in seconds, or null. */
    public synchronized Long playPosition(String phone, String mediaId) {
        return user(phone).positions.get(mediaId);
    }

    /** session_id -> seconds played. */
    public synchronized Map<String, Integer> sessionDurations(String phone) {
        return Map.copyOf(user(phone).sessionDurations);
    }

    /** "id:view_type:view_time" per viewCommercial call. */
    public synchronized List<String> commercialViews(String phone) {
        return List.copyOf(user(phone).commercialViews);
    }

    /** The messenger addresses getDCs gives, in order; none: the stand-in's own. */
    public synchronized void setDcs(String... urls) {
        dcs = urls.length > 0 ? urls : new Object[]{"{base}/messenger"};
    }

    private Object[] dcs = {"{base}/messenger"};

    public synchronized Set<String> registeredDevices() {
        return Set.copyOf(devices.keySet());
    }

    /** The phone an auth token belongs to, or null when it is unknown or logged out. */
    public synchronized String phoneOf(String auth) {
        Session s = sessions.get(auth);
        return s == null ? null : s.phone;
    }

    /** The device an auth token's session registered, or null before its registerDevice. */
    public synchronized String deviceOf(String auth) {
        Session s = sessions.get(auth);
        return s == null ? null : s.device;
    }

    public static void main(String[] args) throws IOException {
        VodServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("VOD server stand-in listening at " + s.baseUrl() + "/");
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            if (!ex.getRequestMethod().equals("POST")) {
                get(ex, path, base);
                return;
            }
            JsonObject req = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            String text = path.endsWith("/getLinkObject") ? GSON.toJson(linkObject(str(req, "share_string"))) : envelope(req, base);
            send(ex, 200, "application/json; charset=utf-8", text.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String envelope(JsonObject req, String base) {
        String method = str(req, "method"), auth = str(req, "auth"), tmp = str(req, "tmp_session"), enc = str(req, "data_enc");
        String key = tmp != null && !tmp.isEmpty() ? tmp : auth != null ? auth : "";
        JsonObject out = new JsonObject();
        try {
            JsonElement d;
            try {
                d = enc != null ? GSON.fromJson(MessengerCipher.decode(key, enc), JsonElement.class) : req.get("data");
            } catch (java.security.GeneralSecurityException | RuntimeException e) {
                throw action("INVALID_INPUT");
            }
            JsonElement payload = call(method, d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject(), auth);
            out.addProperty("status", "OK");
            out.addProperty("status_det", "OK");
            if (enc != null && !"logout".equals(method)) {
                JsonObject wrapped = new JsonObject();
                wrapped.add("data", payload);
                out.addProperty("data_enc", MessengerCipher.encode(key, GSON.toJson(wrapped).replace("{base}", base)));
            } else {
                out.add("data", payload);
            }
        } catch (Fail f) {
            out.addProperty("status", f.status);
            out.addProperty("status_det", f.det);
        } catch (java.security.GeneralSecurityException e) {
            out.addProperty("status", "ERROR_ACTION");
            out.addProperty("status_det", "INVALID_INPUT");
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.addProperty("status", "ERROR_TRY_AGAIN");
            out.addProperty("status_det", "SERVER_ERROR");
        }
        return GSON.toJson(out);
    }

    private void get(HttpExchange ex, String path, String base) throws IOException {
        String[] p = path.split("/");
        if (path.startsWith("/img/") && p.length == 4) {
            send(ex, 200, "image/png", png(p[2]));
        } else if (path.startsWith("/thumbs/") && path.endsWith("/sprite.png")) {
            send(ex, 200, "image/png", png("thumb"));
        } else if (path.startsWith("/thumbs/") && medias.containsKey(p[2])) {
            StringBuilder vtt = new StringBuilder("WEBVTT\n");
            for (int i = 0; i < duration(p[2]); i++)
                vtt.append(String.format("\n00:00:%02d.000 --> 00:00:%02d.999\nsprite.png#xywh=%d,0,160,90\n", i, i, (i % 5) * 160));
            send(ex, 200, "text/vtt", vtt.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/subs/") && p.length == 4) {
            send(ex, 200, "application/x-subrip", ("1\n00:00:00,500 --> 00:00:02,500\n" + p[2] + " (" + p[3].replace(".srt", "") + ")\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/stream/")) {
            stream(ex);
        } else if (path.equals("/signin")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] t = tokens.get(q.get("token"));
            String phone = q.getOrDefault("phone", catalog.getAsJsonArray("users").get(0).getAsJsonObject().get("phone").getAsString());
            if (t != null) t[1] = user(phone).phone;
            send(ex, t == null ? 404 : 200, "text/html; charset=utf-8", ("<html><body>" + (t == null ? "Unknown or used sign-in token." : "Signed in as " + phone + ". Go back to the TV.") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/subscribe")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body>Subscriptions are not sold by this stand-in.</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** HLS: /stream/<id>.m3u8 lists the variants 36p and 90p, /stream/<id>/<h>.m3u8 their one-second segments /stream/<id>/<h>/<n>.ts, each the placeholder segment. */
    private void stream(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/stream/".length()).replace(".m3u8", "").split("/");
        if (p.length == 3) {
            send(ex, 200, "video/mp2t", Files.readAllBytes(DIR.resolve("placeholder.ts")));
            return;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (p.length == 1) {
            for (int h : new int[]{36, 90})
                m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(h * 1000).append(",RESOLUTION=").append(h * 16 / 9).append('x').append(h).append("\n").append(p[0]).append('/').append(h).append(".m3u8\n");
        } else {
            m3u8.append("#EXT-X-TARGETDURATION:1\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < duration(p[0].replace("-trailer", "")); i++)
                m3u8.append(i > 0 ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:1.0,\n").append(p[1]).append('/').append(i).append(".ts\n");
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        send(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A solid-colour PNG, one colour and size per kind of image. */
    static byte[] png(String kind) throws IOException {
        int[] size = switch (kind) {
            case "poster" -> new int[]{200, 300};
            case "cast", "avatar", "logo" -> new int[]{200, 200};
            case "thumb" -> new int[]{800, 90};
            default -> new int[]{320, 180};
        };
        Color c = switch (kind) {
            case "cover" -> new Color(0x1e3a5f);
            case "poster" -> new Color(0x7a1f1f);
            case "cast" -> new Color(0xc76b1a);
            case "logo" -> new Color(0x2e7d32);
            case "link" -> new Color(0x5e35b1);
            case "ad" -> new Color(0xf9a825);
            case "avatar" -> new Color(0x00796b);
            default -> Color.GRAY;
        };
        BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, size[0], size[1]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- methods ----

    JsonElement call(String method, JsonObject d, String auth) throws java.security.GeneralSecurityException {
        switch (method == null ? "" : method) {
            case "getBaseInfo": return baseInfo();
            case "getDCs": return obj("default_api_urls", arr(dcs));
            case "registerDevice": {
                Session s = auth == null || auth.isEmpty() ? null : sessions.get(auth);
                if (auth != null && !auth.isEmpty() && s == null) throw action("INVALID_AUTH");
                String hash = str(d, "device_hash");
                if (hash == null || hash.isEmpty()) throw action("INVALID_INPUT");
                devices.put(hash, d);
                if (s != null) s.device = hash;
                return new JsonObject();
            }
            case "sendCode": return sendCode(d);
            case "signIn": {
                String phone = str(d, "phone_number");
                String[] c = codes.get(phone);
                JsonObject o = new JsonObject();
                if (c == null || !c[0].equals(str(d, "phone_code_hash")) || !c[1].equals(str(d, "phone_code"))) {
                    o.addProperty("status", "InvalidCode");
                    return o;
                }
                String fresh = randomId(32);
                o.addProperty("auth", rsa(fresh, str(d, "public_key")));
                o.addProperty("status", "OK");
                sessions.put(fresh, new Session(user(phone).phone, null));
                codes.remove(phone);
                return o;
            }
            case "generateSignInToken": {
                String token = randomId(24);
                tokens.put(token, new String[]{str(d, "device_hash"), null});
                JsonObject o = obj("token", token);
                o.addProperty("sign_in_link", "{base}/signin?token=" + token);
                return o;
            }
            case "signInByToken": {
                String[] t = tokens.get(str(d, "token"));
                JsonObject o = new JsonObject();
                if (t == null) {
                    o.addProperty("status", "RegenerateToken");
                } else if (t[1] == null) {
                    o.addProperty("status", "NotYetActivated");
                } else {
                    String fresh = randomId(32);
                    o.addProperty("auth", rsa(fresh, str(d, "public_key")));
                    o.addProperty("status", "OK");
                    sessions.put(fresh, new Session(t[1], t[0]));
                    tokens.remove(str(d, "token"));
                }
                return o;
            }
            case "logout": {
                if (auth == null || sessions.remove(auth) == null) throw action("INVALID_AUTH");
                return null; // the client reads Void
            }
            default: return vod(method, d, userOf(auth));
        }
    }

    private JsonObject sendCode(JsonObject d) {
        String phone = str(d, "phone_number"), pass = str(d, "pass_key");
        if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) throw action("INVALID_INPUT");
        User u = user(phone);
        JsonObject o = new JsonObject();
        if (u.passKey != null && (pass == null || pass.isEmpty())) {
            o.addProperty("status", "SendPassKey");
            o.addProperty("hint_pass_key", u.hint);
            return o;
        }
        if (u.passKey != null && !u.passKey.equals(pass)) {
            o.addProperty("status", "InvalidPassKey");
            o.addProperty("hint_pass_key", u.hint);
            return o;
        }
        String code = String.valueOf(10000 + random.nextInt(90000)), hash = randomId(16);
        codes.put(phone, new String[]{hash, code});
        System.out.println("[VOD stand-in SMS] to " + phone + ": your code is " + code);
        o.addProperty("status", "OK");
        o.addProperty("phone_code_hash", hash);
        o.addProperty("code_digits_count", code.length());
        o.addProperty("has_confirmed_recovery_email", false);
        return o;
    }

    /** The user of a vod call: null when anonymous; INVALID_AUTH for an unknown auth, NOT_REGISTERED for an unregistered device. */
    private User userOf(String auth) {
        if (auth == null || auth.isEmpty()) return null;
        Session s = sessions.get(auth);
        if (s == null) throw action("INVALID_AUTH");
        if (s.device == null || !devices.containsKey(s.device)) throw action("NOT_REGISTERED");
        return user(s.phone);
    }

    /** The app sends numbers as 98..., the catalog keeps them as 0...: one user either way. */
    private User user(String phone) {
        return users.computeIfAbsent(phone.replaceFirst("^\\+?98", "0"), User::new);
    }

    private static User need(User u) {
        if (u == null) throw action("INVALID_AUTH");
        return u;
    }

    private JsonElement vod(String method, JsonObject d, User u) {
        String id = str(d, "media_id"), start = str(d, "start_id");
        switch (method) {
            case "getAccountInfo": {
                need(u);
                JsonObject info = obj("name", u.name);
                info.addProperty("phone", u.phone);
                info.addProperty("avatar_url", "{base}/img/avatar/" + u.phone + ".png");
                long left = u.paidUntil - System.currentTimeMillis();
                JsonObject sub = new JsonObject();
                sub.addProperty("has_paid_subscription", left > 0);
                sub.addProperty("paid_remaining_time", Math.max(0, left / 1000)); // seconds, as ProfileFragment reads it
                if (left > 0) sub.addProperty("paid_expiration_time", u.paidUntil / 1000);
                sub.addProperty("has_network_subscription", false);
                sub.add("buy_subscription_url", urlLink("{base}/subscribe"));
                JsonObject o = obj("user_info", info);
                o.add("subscription_info", sub);
                return o;
            }
            case "getCustomMenuItems": {
                JsonArray a = new JsonArray();
                for (JsonElement e : catalog.getAsJsonArray("menu")) a.add(linkItem(e.getAsJsonObject()));
                return obj("link_items", a);
            }
            case "getListing": {
                String lid = str(d, "listing_id");
                JsonObject l = listings.values().stream().filter(x -> x.get("listing_id").getAsString().equals(lid) || lid != null && lid.equals(str(x, "id_name"))).findFirst().orElseThrow(() -> action("INVALID_INPUT"));
                JsonArray a = new JsonArray();
                for (JsonElement e : l.getAsJsonArray("_lists")) a.add(plain(lists.get(e.getAsString())));
                return obj("lists", a);
            }
            case "getListItems": {
                JsonObject l = lists.get(str(d, "list_id"));
                if (l == null) throw action("INVALID_INPUT");
                List<JsonElement> items = new ArrayList<>();
                String type = l.get("type").getAsString();
                for (JsonElement e : l.getAsJsonArray("_items"))
                    items.add(type.equals("Media") ? media(e.getAsString(), u) : type.equals("Cast") ? plain(casts.get(e.getAsString())) : linkItem(e.getAsJsonObject()));
                return page(type.equals("Media") ? "medias" : type.equals("Cast") ? "casts" : "link_items", items, start);
            }
            case "getMedia": return obj("media", media(id, u));
            case "getMediaByShareString": {
                String share = str(d, "share_string");
                return obj("media", media(medias.values().stream().filter(m -> share != null && share.equals(str(m, "_share"))).map(m -> str(m, "media_id")).findFirst().orElseThrow(() -> action("INVALID_INPUT")), u));
            }
            case "getSeasonEpisodes": {
                String sid = raw(id).has("series_id") ? str(raw(id), "series_id") : id; // the player asks by the playing episode
                JsonObject series = raw(sid);
                String season = str(d, "season_id");
                if (season == null && series.has("seasons")) season = str(series.getAsJsonArray("seasons").get(0).getAsJsonObject(), "season_id");
                String s = season;
                return obj("episodes", mediaArray(episodes(sid).stream().filter(e -> e.equals(s) || s.equals(str(medias.get(e), "season_id"))).collect(Collectors.toList()), u));
            }
            case "getRelated": {
                JsonObject m = raw(id);
                return page("related_medias", toMedia(medias.keySet().stream().filter(o -> !o.equals(id) && !isEpisode(o) && shareGenre(m, medias.get(o))).collect(Collectors.toList()), u), start);
            }
            case "getCastDetails": {
                JsonObject c = casts.get(str(d, "cast_id"));
                if (c == null) throw action("INVALID_INPUT");
                return obj("cast", plain(c));
            }
            case "getCastMedias": {
                String cast = str(d, "cast_id");
                if (!casts.containsKey(cast)) throw action("INVALID_INPUT");
                return page("medias", toMedia(filter(m -> m.has("_casts") && m.get("_casts").toString().contains("\"" + cast + "\"")), u), start);
            }
            case "search": {
                String q = str(d, "query");
                String ql = q == null ? "" : q.trim().toLowerCase();
                return page("medias", toMedia(ql.isEmpty() ? List.of() : filter(m -> !isEpisode(str(m, "media_id")) && (String.valueOf(str(m, "title")) + " " + str(m, "latin_name")).toLowerCase().contains(ql)), u), start);
            }
            case "getWishList": return page("medias", toMedia(new ArrayList<>(need(u).wish), u), start);
            case "actionOnMedia": {
                need(u);
                raw(id);
                String action = String.valueOf(str(d, "action"));
                switch (action) {
                    case "Liked", "Disliked" -> u.likes.put(id, action);
                    case "UndoLikeOrDislike" -> u.likes.remove(id);
                    case "AddWishList" -> u.wish.add(id);
                    case "RemoveWishList" -> u.wish.remove(id);
                    case "Follow" -> u.follows.add(id);
                    case "UnFollow" -> u.follows.remove(id);
                    default -> throw action("INVALID_INPUT");
                }
                return null; // the client reads Void
            }
            case "getPlayInfo": return playInfo(id, str(d, "type"), u);
            case "getPlayStreamInfo": {
                String cid = str(d, "content_id");
                JsonObject o = new JsonObject();
                if (cid == null || !medias.containsKey(cid) || "Series".equals(str(medias.get(cid), "media_type"))) {
                    o.addProperty("status", "Invalid");
                    o.addProperty("status_message", "Unknown content");
                } else if (!hasAccess(cid, u)) {
                    o.addProperty("status", "Invalid");
                    o.addProperty("status_message", catalog.getAsJsonObject("play").get("not_access_message_text").getAsString());
                } else {
                    o.addProperty("status", "OK");
                    o.add("play_data", playData(cid));
                }
                return o;
            }
            case "getPlaySuggestedEpisode": {
                List<String> eps = episodes(id);
                if (eps.isEmpty()) throw action("INVALID_INPUT");
                String pick = eps.get(0);
                if (u != null) {
                    String last = null;
                    for (String e : eps) if (u.positions.containsKey(e)) last = e;
                    if (last != null) pick = u.positions.get(last) < duration(last) || eps.indexOf(last) == eps.size() - 1 ? last : eps.get(eps.indexOf(last) + 1);
                }
                return obj("episode", media(pick, u));
            }
            case "getNextEpisodeInfo": {
                String ep = str(d, "episode_id");
                List<String> eps = episodes(str(raw(ep), "series_id"));
                int i = eps.indexOf(ep);
                JsonObject o = new JsonObject();
                if (i >= 0 && i + 1 < eps.size()) o.add("next_episode", media(eps.get(i + 1), u));
                o.addProperty("has_next_episode", i >= 0 && i + 1 < eps.size());
                return o;
            }
            case "getNextMediaInfo": {
                raw(id);
                JsonObject pl = lists.get(str(d, "playlist_id"));
                List<String> order = new ArrayList<>();
                if (pl != null && "Media".equals(str(pl, "type"))) pl.getAsJsonArray("_items").forEach(e -> order.add(e.getAsString()));
                else medias.values().stream().filter(m -> "Movie".equals(str(m, "media_type"))).forEach(m -> order.add(str(m, "media_id")));
                int i = order.indexOf(id);
                String next = i >= 0 && i + 1 < order.size() ? order.get(i + 1) : null;
                JsonObject o = new JsonObject();
                if (next != null) o.add("next_media", media(next, u));
                o.addProperty("has_next_media", next != null);
                return o;
            }
            case "setCurrentPlayTime": {
                raw(id);
                if (u != null) u.positions.put(id, required(d, "play_time").getAsLong());
                return null; // the client reads Void
            }
            case "setSessionPlayDuration": {
                String sid = str(d, "session_id"), owner = playSessions.get(sid);
                if (owner == null) throw action("INVALID_INPUT");
                if (!owner.isEmpty()) user(owner).sessionDurations.put(sid, required(d, "time").getAsInt());
                return null; // the client reads Void
            }
            case "viewCommercial": {
                String ad = str(d, "play_commercial_id");
                if (ad == null || !catalog.getAsJsonObject("play").get("play_commercial_ads").toString().contains("\"id\":\"" + ad + "\"")) throw action("INVALID_INPUT");
                if (u != null) u.commercialViews.add(ad + ":" + str(d, "view_type") + ":" + d.get("view_time"));
                return null; // the client reads Void
            }
            default: throw action("INVALID_INPUT");
        }
    }

    private JsonObject baseInfo() {
        JsonObject update = obj("latest_version", latestVersion != null ? latestVersion : catalog.get("latest_version").getAsString());
        update.addProperty("force_update", false);
        update.add("changes", catalog.get("changes").deepCopy());
        String link = latestVersion == null ? "{base}/" : storeLink;
        if (link != null) update.add("store_landing", urlLink(link));
        JsonObject urls = obj("suggested_url", "{base}/");
        urls.addProperty("suggested_vod", "{base}/");
        JsonObject o = obj("update", update);
        o.add("suggested_urls", urls);
        if (startPopup != null) o.add("start_popup", startPopup.deepCopy());
        return o;
    }

    private JsonObject playInfo(String id, String type, User u) {
        JsonObject m = media(id, u), play = catalog.getAsJsonObject("play");
        boolean trailer = "Trailer".equals(type);
        if ("Series".equals(str(m, "media_type")) || trailer && !m.has("has_trailer") || trailer && !m.get("has_trailer").getAsBoolean()) throw action("INVALID_INPUT");
        JsonObject o = obj("media", m);
        boolean access = trailer || hasAccess(id, u);
        o.addProperty("has_access", access);
        if (!access) {
            o.add("not_access_message_text", play.get("not_access_message_text"));
            o.add("not_access_message_url", play.get("not_access_message_url"));
            o.add("not_access_message_link", urlLink(play.get("not_access_message_url").getAsString()));
            return o;
        }
        boolean live = raw(id).has("_live");
        Long pos = u == null || trailer ? null : u.positions.get(id);
        o.addProperty("start_play_time", pos == null || pos >= duration(id) ? 0 : pos);
        if (!live && !trailer) {
            o.add("play_messages", play.get("play_messages").deepCopy());
            o.add("play_skips", play.get("play_skips").deepCopy());
        }
        if (raw(id).has("_ads") && !trailer) o.add("play_commercial_ads", play.get("play_commercial_ads").deepCopy());
        o.add("play_data", playData(trailer ? id + "-trailer" : id));
        JsonArray subs = new JsonArray();
        for (String lang : new String[]{"fa", "en"}) {
            JsonObject s = obj("url", "{base}/subs/" + id + "/" + lang + ".srt");
            s.addProperty("id", id + "-" + lang);
            s.addProperty("code", lang);
            s.addProperty("title", lang.equals("fa") ? "Persian" : "English");
            s.addProperty("is_selected", false);
            subs.add(s);
        }
        if (!live && !trailer) o.add("subtitles", subs);
        String sid = randomId(20);
        playSessions.put(sid, u == null ? "" : u.phone);
        o.addProperty("session_id", sid);
        JsonObject sug = new JsonObject();
        sug.addProperty("is_enabled", !live);
        sug.addProperty("show_suggestion_time", Math.max(0, duration(id) - 1));
        o.add("play_suggestion", sug);
        o.addProperty("buffer_time", 0);
        if (live) {
            JsonArray ch = new JsonArray();
            for (JsonElement e : raw(id).getAsJsonArray("_schedule")) {
                JsonObject c = obj("duration", duration(e.getAsString()));
                c.add("media", media(e.getAsString(), u));
                ch.add(c);
            }
            o.add("channel_medias", ch);
        }
        return o;
    }

    /** Play data of a media id, or of its trailer for "<id>-trailer". */
    private JsonObject playData(String id) {
        boolean live = raw(id.replace("-trailer", "")).has("_live");
        JsonObject p = obj("play_id", "p-" + id);
        JsonObject q = obj("quality_type", "Auto");
        q.addProperty("default_quality", "90p");
        p.add("quality_data", q);
        p.add("play_speeds", catalog.getAsJsonObject("play").get("play_speeds").deepCopy());
        p.addProperty("auto_play", true);
        p.addProperty("play_url", "{base}/stream/" + id + ".m3u8");
        JsonObject audio = obj("id", "a-fa");
        audio.addProperty("display_name", "Persian");
        audio.addProperty("language", "fa");
        audio.addProperty("is_selected", true);
        p.add("audio_tracks", arr(audio));
        if (!live) p.addProperty("thumbnails", "{base}/thumbs/" + id.replace("-trailer", "") + "/thumbs.vtt");
        p.addProperty("play_type", live ? "Live" : "VOD");
        return p;
    }

    private boolean hasAccess(String id, User u) {
        return !raw(id).has("_paid") || u != null && u.paidUntil > System.currentTimeMillis();
    }

    // ---- catalog helpers ----

    private JsonObject raw(String id) {
        JsonObject m = id == null ? null : medias.get(id);
        if (m == null) throw action("INVALID_INPUT");
        return m;
    }

    /** A media in the wire shape, with images, genres, casts and the user's like, wish, follow and play status. */
    private JsonObject media(String id, User u) {
        JsonObject src = raw(id), m = plain(src);
        boolean channel = "Channel".equals(str(src, "media_type"));
        m.addProperty("cover_url", "{base}/img/cover/" + id + ".png");
        m.addProperty("poster_url", "{base}/img/poster/" + id + ".png");
        if (channel) m.addProperty("logo_url", "{base}/img/logo/" + id + ".png");
        JsonArray genres = new JsonArray();
        if (src.has("_genres")) src.getAsJsonArray("_genres").forEach(g -> genres.add(catalog.getAsJsonObject("genres").get(g.getAsString()).deepCopy()));
        m.add("genres", genres);
        if (src.has("_casts")) {
            JsonArray roles = new JsonArray();
            src.getAsJsonObject("_casts").entrySet().forEach(r -> {
                JsonArray cs = new JsonArray();
                r.getValue().getAsJsonArray().forEach(c -> cs.add(plain(casts.get(c.getAsString()))));
                JsonObject role = obj("role", r.getKey());
                role.add("casts", cs);
                roles.add(role);
            });
            m.add("casts_data", roles);
        }
        if (src.has("series_id")) m.add("seasons", raw(str(src, "series_id")).get("seasons").deepCopy());
        m.addProperty("publish_in_future", false);
        m.addProperty("remaining_time_to_publish", 0);
        String like = u == null ? null : u.likes.get(id);
        m.addProperty("like_status", like == null ? "None" : like);
        m.addProperty("in_wish_list", u != null && u.wish.contains(id));
        m.addProperty("is_following", u != null && u.follows.contains(id));
        Long pos = u == null ? null : u.positions.get(id);
        JsonObject ps = obj("status", pos == null ? "NotSeen" : pos >= duration(id) ? "Finished" : "InProgress");
        if (pos != null) ps.addProperty("progress_position", pos);
        m.add("play_status", ps);
        return m;
    }

    private JsonArray mediaArray(List<String> ids, User u) {
        JsonArray a = new JsonArray();
        ids.forEach(i -> a.add(media(i, u)));
        return a;
    }

    private List<JsonElement> toMedia(List<String> ids, User u) {
        List<JsonElement> a = new ArrayList<>();
        ids.forEach(i -> a.add(media(i, u)));
        return a;
    }

    private List<String> filter(Predicate<JsonObject> p) {
        return medias.values().stream().filter(p).map(m -> str(m, "media_id")).collect(Collectors.toList());
    }

    /** A series' episodes in season order. */
    private List<String> episodes(String seriesId) {
        JsonObject series = raw(seriesId);
        List<String> out = new ArrayList<>();
        if (series.has("seasons")) for (JsonElement s : series.getAsJsonArray("seasons"))
            out.addAll(filter(m -> seriesId.equals(str(m, "series_id")) && str(s.getAsJsonObject(), "season_id").equals(str(m, "season_id"))));
        return out;
    }

    private boolean isEpisode(String id) {
        return "Episode".equals(str(medias.get(id), "media_type"));
    }

    private static boolean shareGenre(JsonObject a, JsonObject b) {
        if (!a.has("_genres") || !b.has("_genres")) return false;
        for (JsonElement g : a.getAsJsonArray("_genres")) if (b.getAsJsonArray("_genres").contains(g)) return true;
        return false;
    }

    private int duration(String id) {
        JsonObject m = medias.get(id);
        return m != null && m.has("media_duration") ? m.get("media_duration").getAsInt() : 3;
    }

    private JsonObject linkItem(JsonObject spec) {
        JsonObject o = obj("type", str(spec, "type"));
        if (spec.has("list")) {
            o.add("list", plain(lists.get(str(spec, "list"))));
        }
        if (spec.has("listing")) {
            o.add("listing", plain(listings.get(str(spec, "listing"))));
        }
        if (spec.has("image_url")) o.add("image_url", spec.get("image_url"));
        return o;
    }

    private static JsonObject urlLink(String url) {
        JsonObject l = obj("type", "url");
        l.addProperty("link_url", url);
        return l;
    }

    /** The older API's answer: a link that opens the media a share string names. */
    private synchronized JsonObject linkObject(String share) {
        JsonObject o = obj("status", "1");
        String id = medias.values().stream().filter(m -> share != null && share.equals(str(m, "_share"))).map(m -> str(m, "media_id")).findFirst().orElse(null);
        o.addProperty("exist", id != null);
        if (id != null) {
            JsonObject data = obj("data_type", "ID");
            data.addProperty("media_id", id);
            data.addProperty("share_string", share);
            JsonObject link = obj("type", "vod_main_media");
            link.add("vod_main_media_data", data);
            o.add("link", link);
        }
        return o;
    }

    /** A page of PAGE items from the offset in start, with next_start_id and has_continue. */
    private static JsonObject page(String key, List<JsonElement> all, String start) {
        int from;
        try {
            from = start == null ? 0 : Math.max(0, Integer.parseInt(start));
        } catch (NumberFormatException e) {
            from = 0;
        }
        int to = Math.min(all.size(), from + PAGE);
        JsonArray a = new JsonArray();
        for (int i = from; i < to; i++) a.add(all.get(i));
        JsonObject o = obj(key, a);
        if (to < all.size()) o.addProperty("next_start_id", String.valueOf(to));
        o.addProperty("has_continue", to < all.size());
        return o;
    }

    // ---- small helpers ----

    /** The auth's public key (the client's encodeChars of its PEM) encrypts the new auth: Base64 of RSA/ECB/PKCS1Padding. */
    private static String rsa(String auth, String encodedPem) throws java.security.GeneralSecurityException {
        PublicKey key;
        try {
            String pem = decodeChars(encodedPem).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
        } catch (RuntimeException | java.security.spec.InvalidKeySpecException e) {
            throw action("INVALID_INPUT");
        }
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(c.doFinal(auth.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reverses CoreEncryptionHelperImpl.encodeChars: URL-safe Base64 (no padding) of UTF-8 text. */
    static String decodeChars(String s) {
        return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private String randomId(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static JsonObject plain(JsonObject src) {
        JsonObject o = new JsonObject();
        src.entrySet().forEach(e -> {
            if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue().deepCopy());
        });
        return o;
    }

    private static JsonElement required(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) throw action("INVALID_INPUT");
        return e;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else o.addProperty(k, (String) v);
        return o;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) {
            if (i instanceof JsonElement) a.add((JsonElement) i);
            else a.add((String) i);
        }
        return a;
    }

    private static Fail action(String det) {
        return new Fail("ERROR_ACTION", det);
    }

    // ---- base info for tests: the latest version (null = the catalog's) with its store link, and a start popup (null = none) ----
    private String latestVersion, storeLink;
    private JsonObject startPopup;

    public synchronized void setLatestVersion(String version, String storeLink) {
        latestVersion = version;
        this.storeLink = storeLink;
    }

    /** priority "High" or "Low"; id null sends none. */
    public synchronized void setStartPopup(String id, String priority, int countShow, String title, String text) {
        startPopup = id == null ? null : obj("id", id);
        if (startPopup == null) return;
        startPopup.addProperty("priority", priority);
        startPopup.addProperty("count_show", countShow);
        startPopup.addProperty("title", title);
        startPopup.addProperty("text", text);
    }
}

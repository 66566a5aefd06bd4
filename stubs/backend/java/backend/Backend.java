/*
 * Stand-in for the app's backend (its JSON API at https://prod.api.example), used by the tests
 * and the start command. It is an HTTPS server on the loopback address, port 443, with the
 * certificate stubs/backend/make-cert.sh makes at build time; the JVM that runs the app points
 * the API's host names at this machine (-Djdk.net.hosts.file) and trusts that certificate
 * (-Djavax.net.ssl.trustStore), so the app's URLs stay as written. Accounts, tokens and each
 * user's state live in memory for the life of the JVM; the content comes from the data files
 * beside it (see Content).
 */
package backend;

import static backend.Content.obj;
import static backend.Content.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Object LOCK = new Object();
    private static final Map<String, User> users = new LinkedHashMap<>();
    /** Issued token -> user id. */
    private static final Map<String, String> tokens = new HashMap<>();
    /** Issued token -> when it was issued (ms). */
    private static final Map<String, Long> issued = new HashMap<>();
    private static final Map<String, Integer> views = new HashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static Content content;

    private Backend() {
    }

    /**
     * Starts the server once per JVM: a later call, also from another class loader (each
     * Robolectric sandbox has its own), does nothing.
     */
    public static synchronized void start() {
        if (System.getProperty("backend.running") != null)
            return;
        try {
            content = new Content();
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/keystore.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("prod.api.example"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
            // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
            // does not keep the JVM alive.
            Thread starter = daemon(server::start);
            starter.start();
            starter.join();
            System.setProperty("backend.running", "true");
        } catch (Exception e) {
            throw new IllegalStateException("the backend stand-in did not start", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    }

    // ---- HTTP plumbing ----

    private record Reply(int status, String type, byte[] body) {
    }

    /** A request: method, path, query and form fields, a JSON body, and the MidaLor token. */
    private static final class Req {
        final String method, path, token;
        final Map<String, String> p = new HashMap<>();
        JsonObject json;

        Req(HttpExchange x) throws IOException {
            method = x.getRequestMethod();
            String path = x.getRequestURI().getRawPath(), query = x.getRequestURI().getRawQuery();
            this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            form(query);
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (type.contains("json") && body.trim().startsWith("{"))
                json = new JsonParser().parse(body).getAsJsonObject();
            else if (type.contains("x-www-form-urlencoded"))
                form(body);
            String auth = x.getRequestHeaders().getFirst("MidaLor"); // "MidaLor <token>"
            token = auth == null ? null : auth.substring(auth.indexOf(' ') + 1).trim();
        }

        private void form(String s) {
            if (s != null)
                for (String pair : s.split("&"))
                    if (!pair.isEmpty()) {
                        int eq = pair.indexOf('=');
                        p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
        }

        /** A form or query field, or a field of the JSON body. */
        String get(String name) {
            if (json != null && json.has(name) && !json.get(name).isJsonNull())
                return json.get(name).getAsString();
            return p.get(name);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            Req q = new Req(x);
            if (q.method.equals("GET") && q.path.startsWith("/img/") && q.path.endsWith(".png"))
                r = new Reply(200, "image/png", image(q.path.substring(5, q.path.length() - 4)));
            else
                synchronized (LOCK) {
                    r = route(q);
                }
        } catch (Exception e) {
            e.printStackTrace();
            r = error(500, 0, "Erro", String.valueOf(e), "midalor");
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Reply ok(JsonElement body) {
        return json(200, body);
    }

    /** JSON with every non-ASCII character escaped, so any charset the client decodes with reads it. */
    private static Reply json(int status, JsonElement body) {
        StringBuilder b = new StringBuilder();
        for (char c : new Gson().toJson(body).toCharArray())
            b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return new Reply(status, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** The error body the app reads: {"errors":[{code,title,message,source}]}. */
    private static Reply error(int status, int code, String title, String message, String source) {
        JsonArray errors = new JsonArray();
        errors.add(obj("code", code, "title", title, "message", message, "source", source));
        return json(status, obj("errors", errors));
    }

    private static Reply notFound() {
        return error(404, 6, "Erro", "Não encontrado", "midalor");
    }

    private static Reply missing(String what) {
        return error(400, 6, "Erro", "Falta " + what, "midalor");
    }

    // ---- routing ----

    private static Reply route(Req q) {
        String key = q.method + " " + q.path;
        // Blocked for maintenance while the system property backend.maintenance holds a message:
        // every call gets the blocking error (503, code 50) that the app shows and then exits on.
        if (System.getProperty("backend.maintenance") != null)
            return error(503, 50, "Manutenção", System.getProperty("backend.maintenance"), "midalor");
        switch (key) {
            case "POST /login": return login(q);
            case "POST /login/facebook":
            case "GET /login/facebook": return loginFacebook(q);
            case "POST /signup": return signup(q);
            case "POST /istokenvalid": return tokenValid(q);
            case "POST /refreshToken": return refresh(q);
            case "POST /notify/read": return notifyRead(q);
            case "GET /expand": return ok(content.expand(q.get("url")));
            case "POST /expand/page": return ok(content.metadata(q.get("url")));
            default: break;
        }
        User u = user(q.token);
        if (u == null)
            return error(401, 2, "Sessão", "Sessão inválida ou expirada", "midalor");
        switch (key) {
            case "POST /user/data": return ok(session(u, q.token, false));
            case "POST /facebook/connect": return connectFacebook(u, q);
            case "GET /facebook/disconnect":
                u.facebook = null;
                return ok(obj("response", obj("connected", false)));
            case "POST /linkedin/connect":
                if (blank(q.get("code"))) return missing("code");
                u.linkedin = true;
                return linked(u, "linkedin");
            case "POST /twitter/connect":
                if (blank(q.get("oauth_token")) || blank(q.get("oauth_verifier"))) return missing("oauth_token/oauth_verifier");
                u.twitter = true;
                return linked(u, "twitter");
            case "POST /feedly/connect":
                if (blank(q.get("code"))) return missing("code");
                u.feedly = true;
                return linked(u, "feedly");
            case "GET /feed": {
                JsonObject feed = content.feed(u, q.p);
                return feed == null ? notFound() : ok(feed);
            }
            case "GET /pipeline": return ok(content.pipeline(u, q.p));
            case "GET /organization": return ok(content.organization);
            case "GET /updates": {
                JsonObject synced = obj("facebook", u.facebook != null, "linkedin", u.linkedin, "twitter", u.twitter, "feedly", u.feedly);
                return ok(obj("response", obj("contacts", synced, "feed", synced)));
            }
            case "GET /contacts": return ok(obj("errors", new JsonArray(), "response", content.contacts(u))); // models.contactsnew.Contacts
            case "GET /formulas/categories": return ok(obj("response", content.categories));
            case "GET /formulas/favorites": return ok(obj("response", content.lists(u, null)));
            case "POST /browsing/url/bookmark": return externalBookmark(u, q);
            default: break;
        }
        String[] s = q.path.substring(1).split("/");
        if (s.length == 3 && s[0].equals("formulas") && s[1].equals("categories") && q.method.equals("GET"))
            return content.hasCategory(s[2]) ? ok(obj("response", content.lists(u, s[2]))) : notFound();
        if (s.length == 3 && s[0].equals("formulas") && s[2].equals("favorites") && (q.method.equals("POST") || q.method.equals("DELETE"))) {
            if (!content.lists.containsKey(s[1]))
                return notFound();
            if (q.method.equals("POST"))
                u.favorites.add(s[1]);
            else
                u.favorites.remove(s[1]);
            return ok(obj("response", obj("idformula", s[1], "favorite", u.favorites.contains(s[1]))));
        }
        if (s.length == 3 && s[0].equals("actions"))
            return action(u, s[1], s[2], q);
        if (s.length == 3 && s[0].equals("triggers") && content.hasTrigger(s[1])) {
            if (s[2].equals("voucher") && q.method.equals("POST"))
                return voucher(u, s[1], q);
            if (s[2].equals("ping") && q.method.equals("GET"))
                return ok(obj("response", obj("idTrigger", s[1], "views", views.merge(s[1], 1, Integer::sum))));
        }
        return notFound();
    }

    // ---- accounts ----

    private static Reply login(Req q) {
        User u = byEmail(q.get("email"));
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(q.get("password"))))
            return error(401, 1, "Login", "Email ou password incorretos", "midalor");
        return ok(session(u, issue(u), false));
    }

    private static Reply signup(Req q) {
        String name = q.get("name"), email = q.get("email"), password = q.get("password");
        if (blank(name) || blank(email) || blank(password))
            return error(400, 50, "Registo", "Indique o nome, o email e a password", "midalor");
        if (byEmail(email) != null)
            return error(409, 50, "Registo", "Já existe uma conta com este email", "midalor");
        User u = create(name, email);
        u.passwordHash = hash(password);
        return ok(session(u, issue(u), true));
    }

    /** The Facebook access token is the person's Facebook identity. */
    private static Reply loginFacebook(Req q) {
        String fb = q.get("accessToken") != null ? q.get("accessToken") : q.get("get");
        if (blank(fb))
            return error(401, 1, "Facebook", "Falta o token do Facebook", "midalor");
        User u = byFacebook(fb);
        boolean created = u == null;
        if (created) {
            String email = q.get("email");
            if (blank(email))
                return error(502, 51, "Facebook", "O Facebook não indicou o seu email", "facebook");
            if (byEmail(email) != null)
                return error(409, 50, "Registo", "Já existe uma conta com este email", "midalor");
            u = create(email.contains("@") ? email.substring(0, email.indexOf('@')) : email, email);
            u.facebook = fb;
            u.linkedAt.put("facebook", System.currentTimeMillis());
        }
        return ok(session(u, issue(u), created));
    }

    private static Reply tokenValid(Req q) {
        User u = user(q.token);
        String fb = q.get("accessToken");
        boolean facebook = !blank(fb) && (u != null ? fb.equals(u.facebook) : byFacebook(fb) != null);
        return ok(obj("response", obj("evaristo", u != null, "facebook", facebook)));
    }

    /** Body {"accessToken"} (Facebook identity) or {"accessToken","exchangeToken"} (a token issued here). */
    private static Reply refresh(Req q) {
        String exchange = q.get("exchangeToken"), fb = q.get("accessToken");
        User u = exchange == null ? null : users.get(tokens.get(exchange));
        if (u == null && !blank(fb))
            u = byFacebook(fb);
        if (u == null)
            return error(401, 2, "Sessão", "Não foi possível renovar a sessão", "midalor");
        return ok(session(u, issue(u), false));
    }

    private static Reply connectFacebook(User u, Req q) {
        String fb = q.get("accessToken");
        if (blank(fb))
            return missing("accessToken");
        User other = byFacebook(fb);
        if (other != null && other != u)
            return error(409, 50, "Facebook", "Esta conta do Facebook já está ligada a outro utilizador", "facebook");
        u.facebook = fb;
        u.linkedAt.put("facebook", System.currentTimeMillis());
        return ok(session(u, q.token, false));
    }

    /** A network linked now: its feed is indexed for a while (User.indexing). */
    private static Reply linked(User u, String network) {
        u.linkedAt.put(network, System.currentTimeMillis());
        return ok(obj("response", obj("connected", true)));
    }

    /**
     * The user of an issued token, or null. A token older than the system property
     * backend.tokenLifetime (ms), when set, has expired; /refreshToken still exchanges it.
     */
    private static User user(String token) {
        String lifetime = System.getProperty("backend.tokenLifetime");
        Long at = issued.get(token);
        if (token == null || lifetime != null && at != null && System.currentTimeMillis() - at > Long.parseLong(lifetime))
            return null;
        return users.get(tokens.get(token));
    }

    /**
     * The SessionData JSON (models.timeline.SessionData). While the system property
     * backend.noAvatars is set, users have no picture: the avatar is an empty string.
     */
    private static JsonObject session(User u, String token, boolean created) {
        boolean fb = u.facebook != null;
        JsonObject settings = obj("hasFacebook", fb, "hasFavorites", !u.favorites.isEmpty(), "dashboard", false, "newUser", created,
                "defaultChannel", fb ? "facebook" : "readlist", "tokens", obj("evaristo", true, "facebook", fb));
        JsonObject data = obj("first_name", u.first, "last_name", u.last, "userid", u.id, "idtoken", token, "facebookToken", u.facebook,
                "email", u.email, "avatar", System.getProperty("backend.noAvatars") != null ? "" : Content.img("avatar-" + u.id), "type", "user", "description", "",
                "facebookConnect", fb, "feedlyConnect", u.feedly, "linkedinConnect", u.linkedin, "twitterConnect", u.twitter,
                "settings", settings);
        return obj("type", "session", "errors", new JsonArray(),
                "response", obj("type", 0, "message", "OK", "sync", u.sync, "sessionData", data));
    }

    private static User create(String name, String email) {
        User u = new User("u" + (users.size() + 1));
        String[] n = name.trim().split("\\s+", 2);
        u.first = n[0];
        u.last = n.length > 1 ? n[1] : "";
        u.email = email;
        u.sync.add(obj("id", "welcome-" + u.id, "type", "tips", "event", "new"));
        users.put(u.id, u);
        return u;
    }

    private static String issue(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        issued.put(token, System.currentTimeMillis());
        return token;
    }

    private static User byEmail(String email) {
        for (User u : users.values())
            if (email != null && email.trim().equalsIgnoreCase(u.email))
                return u;
        return null;
    }

    private static User byFacebook(String fb) {
        for (User u : users.values())
            if (fb != null && fb.equals(u.facebook))
                return u;
        return null;
    }

    private static String hash(String password) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- per-user actions ----

    /** POST actions/{id}/like|read with state=true|false; POST or DELETE actions/{id}/bookmark. */
    private static Reply action(User u, String id, String kind, Req q) {
        JsonObject t = content.tickets.containsKey(id) ? content.tickets.get(id) : u.pages.get(id);
        if (t == null || !t.getAsJsonObject("actions").has(kind))
            return notFound();
        boolean on;
        if ((kind.equals("like") || kind.equals("read")) && q.method.equals("POST")) {
            Set<String> set = kind.equals("like") ? u.liked : u.read;
            on = !"false".equals(q.get("state"));
            if (on)
                set.add(id);
            else
                set.remove(id);
        } else if (kind.equals("bookmark") && q.method.equals("POST")) {
            on = true;
            if (!u.bookmarks.containsKey(id))
                u.bookmarks.put(id, ++u.order);
        } else if (kind.equals("bookmark") && q.method.equals("DELETE")) {
            on = false;
            u.bookmarks.remove(id);
            u.pages.remove(id);
        } else {
            return error(405, 6, "Erro", "Método não suportado", "midalor");
        }
        return ok(obj("response", obj("id", id, kind, on)));
    }

    /** POST browsing/url/bookmark/ form url adds a page bookmark; with ?delete=... removes it. */
    private static Reply externalBookmark(User u, Req q) {
        String url = q.get("url");
        if (blank(url))
            return missing("url");
        String id = null;
        for (Map.Entry<String, JsonObject> e : u.pages.entrySet())
            if (url.equals(str(e.getValue(), "url")))
                id = e.getKey();
        if (q.p.containsKey("delete")) {
            if (id != null) {
                u.pages.remove(id);
                u.bookmarks.remove(id);
            }
            return ok(obj("response", obj("url", url, "bookmarked", false)));
        }
        if (id == null) {
            id = "page-" + u.id + "-" + (++u.order);
            u.pages.put(id, content.pageTicket(id, url, u));
            u.bookmarks.put(id, u.order);
        }
        return ok(obj("response", obj("id", id, "url", url, "bookmarked", true)));
    }

    /** POST notify/read form data={"id":...}: the notice leaves its user's session sync list. */
    private static Reply notifyRead(Req q) {
        String id;
        try {
            id = str(new JsonParser().parse(q.get("data")).getAsJsonObject(), "id");
        } catch (Exception e) {
            return missing("data");
        }
        for (User u : users.values())
            if (u.sync.removeIf(n -> str(n, "id").equals(id)))
                return ok(obj("response", obj("id", id, "read", true)));
        return notFound();
    }

    /** One voucher per user and trigger: 403 when it was already issued. */
    private static Reply voucher(User u, String trigger, Req q) {
        String name = q.get("name"), email = q.get("email");
        if (blank(name) || blank(email))
            return missing("name/email");
        if (!u.vouchers.add(trigger))
            return error(403, 50, "Cupão", "Já foi emitido um cupão para este utilizador", "midalor");
        return ok(obj("response", obj("idTrigger", trigger, "email", email, "idPost", q.get("idPost"), "issued", true)));
    }

    // ---- images ----

    /** A solid PNG whose colour follows the name: small squares for avatars and icons, else 480x270. */
    private static byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png != null)
                return png;
            boolean square = name.startsWith("avatar") || name.startsWith("icon");
            int w = square ? 96 : 480, h = square ? 96 : 270, rgb = 0x404040 + (name.hashCode() & 0x7f7f7f);
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // no filter
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            images.put(name, out.toByteArray());
            return out.toByteArray();
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

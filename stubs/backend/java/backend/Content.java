/*
 * Loads five JSON resources once in the constructor, building entities before tickets because each
 * ticket looks up its sender and recipients by id in the entity map, then adding image URLs and
 * share actions to categories and read lists. Feed and pipeline requests pick tickets (or the
 * user's bookmarked pages) by network, type, entity, keyword and query clauses, deep-copy each
 * with the user's liked, bookmarked and read tags, and hand them with a unix cursor to page, which
 * sorts newest first, cuts by since and until, keeps at most 25 and reports per-key counts and
 * error codes. Every response object is assembled through obj and json, which turn nulls, numbers,
 * booleans, collections and other values into Gson elements.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's content, loaded from its data files (on the class path under
 * "backend/"): tickets and their entities, read lists and categories, organization tags and link
 * metadata. Builds tickets in the JSON shape the app reads and answers feed queries over them for
 * one user: filters, since/until paging, and the error codes 13 (no data), 15 (no more) and 102
 * (a newly linked network's feed still indexing).
 */
final class Content {
    static final String BASE = "https://prod.api.example";
    static final List<String> NETWORKS = Arrays.asList("facebook", "linkedin", "twitter", "feedly");
    static final int PAGE = 25, NO_DATA = 13, NO_MORE = 15, INDEXING = 102;
    /** One clause of the app's query, e.g. (tags.format != 'photo'). */
    private static final Pattern CLAUSE = Pattern.compile("\\(\\s*(tags\\.[a-z.]+)\\s*(!=|=)\\s*'([^']*)'\\s*\\)");

    final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    final Map<String, JsonObject> entities = new LinkedHashMap<>();
    final Map<String, JsonObject> lists = new LinkedHashMap<>();
    final JsonArray categories;
    final JsonObject organization, pages;

    Content() {
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JsonElement> e : load("entities.json").getAsJsonObject().entrySet())
            entities.put(e.getKey(), entity(e.getKey(), e.getValue().getAsJsonObject()));
        for (JsonElement e : load("tickets.json").getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            tickets.put(str(d, "id"), ticket(d, now - d.get("ago").getAsLong() * 60, entities.get(str(d, "from"))));
        }
        JsonObject readlists = load("readlists.json").getAsJsonObject();
        categories = readlists.getAsJsonArray("categories");
        for (JsonElement c : categories)
            for (String k : new String[] {"avatar", "icon", "iconM"})
                c.getAsJsonObject().addProperty(k, img(str(c.getAsJsonObject(), k)));
        for (JsonElement e : readlists.getAsJsonArray("lists")) {
            JsonObject l = e.getAsJsonObject();
            l.addProperty("UUID", str(l, "idformula"));
            l.addProperty("avatar", img(str(l, "avatar")));
            l.addProperty("cover", img(str(l, "cover")));
            l.add("actions", obj("share", "https://www.app-invite.example/readlist/" + str(l, "alias")));
            for (JsonElement o : l.getAsJsonArray("owner"))
                o.getAsJsonObject().addProperty("avatar", img(str(o.getAsJsonObject(), "avatar")));
            lists.put(str(l, "idformula"), l);
        }
        organization = load("organization.json").getAsJsonObject();
        pages = load("pages.json").getAsJsonObject();
    }

    // ---- feeds ----

    /** GET /feed; null when the read list it names is unknown. */
    JsonObject feed(User u, Map<String, String> p) {
        JsonObject list = null;
        for (String k : new String[] {"readlist", "idformula", "alias"}) {
            if (p.containsKey(k)) {
                list = list(k.equals("alias") ? "alias" : "idformula", p.get(k));
                if (list == null)
                    return null;
            }
        }
        List<String> nets = csv(p.containsKey("source") ? p.get("source") : p.get("networks"));
        List<String> types = csv(p.get("types"));
        List<String> words = new ArrayList<>();
        if (list != null) {
            if (nets.isEmpty())
                nets = strings(list, "networks");
            if (types.isEmpty())
                types = strings(list, "types");
            words = strings(list, "keywords");
        }
        String entity = p.get("entity");
        // A network's own timeline shows only networks the user has connected.
        boolean timeline = list == null && entity == null && types.isEmpty();
        if (nets.isEmpty())
            nets = timeline ? connected(u) : NETWORKS;
        List<String> keys = new ArrayList<>(nets);
        keys.retainAll(NETWORKS);
        if (u.indexing(nets)) {
            JsonObject none = page(new ArrayList<>(), Map.of(), keys, true);
            JsonArray errors = new JsonArray();
            errors.add(obj("code", INDEXING, "message", "A indexar"));
            none.add("errors", errors);
            return none;
        }
        List<Object[]> items = new ArrayList<>();
        for (JsonObject t : tickets.values()) {
            String source = str(t, "source");
            if (!nets.contains(source) || timeline && !u.connected(source)
                    || !types.isEmpty() && !types.contains(str(t, "contentType"))
                    || entity != null && !hasEntity(t, entity, p.get("type"))
                    || !words.isEmpty() && !mentions(t, words))
                continue;
            JsonObject d = withState(t, u);
            if (matches(d, p.get("query")))
                items.add(new Object[] {d, t.getAsJsonObject("created").get("unix").getAsLong()});
        }
        return page(items, p, keys, true);
    }

    /** GET /pipeline: the user's bookmarks, newest bookmark first. */
    JsonObject pipeline(User u, Map<String, String> p) {
        List<Object[]> items = new ArrayList<>();
        for (Map.Entry<String, Long> b : u.bookmarks.entrySet()) {
            JsonObject t = tickets.containsKey(b.getKey()) ? tickets.get(b.getKey()) : u.pages.get(b.getKey());
            JsonObject d = withState(t, u);
            if (matches(d, p.get("query")))
                items.add(new Object[] {d, b.getValue()});
        }
        return page(items, p, List.of("bookmark"), false);
    }

    /**
     * One page of items ({ticket, cursor}) newest first, after since= (newer) or until= (older;
     * a list of cursors as read lists send them, the oldest counts). Paging has an entry per key
     * (per source, or one "bookmark" entry) with the page's newest and oldest cursor.
     */
    private static JsonObject page(List<Object[]> items, Map<String, String> p, List<String> keys, boolean bySource) {
        String since = p.get("since"), until = p.get("until");
        items.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<Object[]> rest = new ArrayList<>();
        long after = since == null ? Long.MIN_VALUE : cursor(since, Long.MIN_VALUE);
        long before = until == null ? Long.MAX_VALUE : cursor(until, Long.MIN_VALUE);
        for (Object[] it : items) // until= a ticket id (the app's cursor after a tag is included again): older than it
            if (until != null && until.equals(str((JsonObject) it[0], "id")))
                before = (Long) it[1];
        for (Object[] it : items)
            if ((Long) it[1] > after && (Long) it[1] < before)
                rest.add(it);
        List<Object[]> page = rest.subList(0, Math.min(PAGE, rest.size()));
        JsonArray response = new JsonArray();
        for (Object[] it : page)
            response.add((JsonObject) it[0]);
        JsonObject paging = new JsonObject();
        for (String k : keys) {
            long newest = Long.MIN_VALUE, oldest = Long.MAX_VALUE;
            int n = 0;
            for (Object[] it : page) {
                if (!bySource || k.equals(str((JsonObject) it[0], "source"))) {
                    n++;
                    newest = Math.max(newest, (Long) it[1]);
                    oldest = Math.min(oldest, (Long) it[1]);
                }
            }
            paging.add(k, n == 0 ? obj("count", 0) : obj("since", "" + newest, "until", "" + oldest, "count", n));
        }
        JsonArray errors = new JsonArray();
        if (since == null && page.isEmpty())
            errors.add(obj("code", until == null ? NO_DATA : NO_MORE, "message", until == null ? "Sem dados" : "Não há mais conteúdo"));
        else if (since == null && rest.size() <= PAGE)
            errors.add(obj("code", NO_MORE, "message", "Não há mais conteúdo"));
        return obj("response", response, "paging", paging, "errors", errors);
    }

    /** The oldest number in a comma-separated cursor list, or dflt when there is none. */
    private static long cursor(String value, long dflt) {
        long c = Long.MAX_VALUE;
        for (String s : csv(value))
            if (s.matches("-?\\d+"))
                c = Math.min(c, Long.parseLong(s));
        return c == Long.MAX_VALUE ? dflt : c;
    }

    /** The ticket as this user sees it: tags.state holds liked, bookmarked and read. */
    private static JsonObject withState(JsonObject t, User u) {
        JsonObject d = t.deepCopy();
        String id = str(t, "id");
        JsonArray state = d.getAsJsonObject("tags").getAsJsonArray("state");
        if (u.liked.contains(id))
            state.add(tag("liked"));
        if (u.bookmarks.containsKey(id))
            state.add(tag("bookmarked"));
        if (u.read.contains(id))
            state.add(tag("read"));
        return d;
    }

    /** True when the ticket passes every clause of the app's query=(...) filter. */
    private static boolean matches(JsonObject t, String query) {
        if (query == null)
            return true;
        Matcher m = CLAUSE.matcher(query);
        while (m.find())
            if (tagNames(t, m.group(1)).contains(m.group(3)) != m.group(2).equals("="))
                return false;
        return true;
    }

    private static Set<String> tagNames(JsonObject t, String field) {
        Set<String> names = new HashSet<>();
        JsonObject tags = t.getAsJsonObject("tags");
        if (field.equals("tags.format") || field.equals("tags.state")) {
            for (JsonElement e : tags.getAsJsonArray(field.substring(5)))
                names.add(str(e.getAsJsonObject(), "name"));
        } else if (field.equals("tags.entity") || field.equals("tags.entity.user")) {
            for (JsonElement f : t.getAsJsonObject("entities").getAsJsonArray("from"))
                for (JsonElement e : f.getAsJsonObject().getAsJsonObject("tags").getAsJsonArray(field.equals("tags.entity") ? "entity" : "user"))
                    names.add(str(e.getAsJsonObject(), "name"));
        }
        return names;
    }

    private static boolean hasEntity(JsonObject t, String id, String type) {
        JsonObject ents = t.getAsJsonObject("entities");
        for (String side : new String[] {"from", "to"})
            for (JsonElement e : ents.getAsJsonArray(side))
                if (id.equals(str(e.getAsJsonObject(), "idSource")) && (type == null || type.equals(str(e.getAsJsonObject(), "type"))))
                    return true;
        return false;
    }

    private static boolean mentions(JsonObject t, List<String> words) {
        String text = (str(t, "title") + " " + str(t, "message") + " " + str(t, "description")).toLowerCase();
        for (String w : words)
            if (text.contains(w.toLowerCase()))
                return true;
        return false;
    }

    private static List<String> connected(User u) {
        List<String> nets = new ArrayList<>();
        for (String n : NETWORKS)
            if (u.connected(n))
                nets.add(n);
        return nets;
    }

    // ---- read lists, contacts, link previews, vouchers ----

    JsonObject list(String field, String value) {
        for (JsonObject l : lists.values())
            if (value.equals(str(l, field)))
                return l;
        return null;
    }

    /** The read lists of a category, or the user's favourites when category is null, with the user's favourite flags. */
    JsonArray lists(User u, String category) {
        JsonArray out = new JsonArray();
        for (String id : category == null ? u.favorites : lists.keySet()) {
            JsonObject l = lists.get(id);
            if (category == null || category.equals(str(l, "category"))) {
                JsonObject c = l.deepCopy();
                c.addProperty("favorite", u.favorites.contains(id));
                out.add(c);
            }
        }
        return out;
    }

    boolean hasCategory(String id) {
        for (JsonElement c : categories)
            if (id.equals(str(c.getAsJsonObject(), "id")))
                return true;
        return false;
    }

    /** The senders of the tickets of the user's connected networks, one each. */
    JsonArray contacts(User u) {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject t : tickets.values()) {
            if (u.connected(str(t, "source"))) {
                for (JsonElement e : t.getAsJsonObject("entities").getAsJsonArray("from")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("network", str(t, "source"));
                    found.putIfAbsent(str(c, "idSource"), c);
                }
            }
        }
        JsonArray out = new JsonArray();
        found.values().forEach(out::add);
        return out;
    }

    /** The link index the Twitter cards ask first: what the other sources' tickets say about a URL. */
    JsonObject expand(String url) {
        JsonArray docs = new JsonArray();
        for (JsonObject t : tickets.values()) {
            if (!str(t, "source").equals("twitter") && url != null && url.equals(str(t, "url"))) {
                String type = str(t, "contentType");
                JsonObject pics = t.getAsJsonObject("media").getAsJsonObject("pictures");
                docs.add(doc(type.equals("photo") || type.equals("video") ? type : "link", str(t, "title"), str(t, "description"),
                        pics.has("large") ? str(pics, "large") : "", type.equals("video") ? str(t.getAsJsonObject("media"), "embeddable") : null));
            }
        }
        return obj("response", obj("numFound", docs.size(), "docs", docs));
    }

    /** The page metadata the Twitter cards fall back to. */
    JsonObject metadata(String url) {
        JsonObject m = url == null || !pages.has(url) ? null : pages.getAsJsonObject(url);
        return m == null ? obj("hasInfo", false)
                : doc(str(m, "type"), str(m, "title"), str(m, "description"), img(str(m, "picture")), m.has("video_player") ? str(m, "video_player") : null);
    }

    private static JsonObject doc(String type, String title, String description, String image, String video) {
        return obj("hasInfo", true, "type", type, "title", title, "description", description == null ? "" : description,
                "image", image, "video_player", video);
    }

    boolean hasTrigger(String id) {
        for (JsonObject t : tickets.values())
            if (t.has("triggers"))
                for (JsonElement g : t.getAsJsonArray("triggers"))
                    if (id.equals(str(g.getAsJsonObject(), "idTrigger")))
                        return true;
        return false;
    }

    /** A link ticket for an external page the user bookmarked in the in-app browser. */
    JsonObject pageTicket(String id, String url, User u) {
        JsonObject m = pages.has(url) ? pages.getAsJsonObject(url) : null;
        for (JsonObject t : tickets.values())
            if (m == null && url.equals(str(t, "url")))
                m = t;
        JsonObject d = obj("id", id, "source", "midalor", "contentType", "link", "format", List.of("link", "external-bookmark"), "like", false,
                "url", url, "originUrl", url, "title", m == null ? url : str(m, "title"), "description", m == null ? null : str(m, "description"));
        if (m != null && m.has("picture"))
            d.addProperty("picture", str(m, "picture"));
        else if (m != null && m.has("media"))
            d.add("media", m.get("media"));
        JsonObject user = entity(u.id, obj("type", "user", "name", u.fullName(), "avatar", "avatar-" + u.id, "description", "", "tags", List.of()));
        return ticket(d, System.currentTimeMillis() / 1000, user);
    }

    // ---- JSON shapes ----

    /** A ticket (models.timelinenew.Ticket) from a data entry; state tags are added per user. */
    private JsonObject ticket(JsonObject d, long unix, JsonObject from) {
        String id = str(d, "id"), source = str(d, "source"), url = str(d, "url");
        JsonObject t = obj("id", id, "key", id, "ownerId", str(from, "idSource"), "source", source, "contentType", str(d, "contentType"));
        for (String k : new String[] {"postType", "title", "url", "description", "message", "expandInfo", "triggers"})
            if (d.has(k))
                t.add(k, d.get(k));
        t.addProperty("originUrl", d.has("originUrl") ? str(d, "originUrl") : "https://" + source + ".example/posts/" + id);
        t.addProperty("expandable", url != null || d.has("expandInfo"));
        if (d.has("story")) {
            JsonObject info = obj("subject", str(from.getAsJsonObject("name"), "full"), "url", str(from, "url"));
            t.add("story", obj("text", d.get("story"), "info", List.of(info)));
        }
        t.add("created", obj("timestamp", Instant.ofEpochSecond(unix).toString(), "unix", unix));
        t.add("builder", obj("preview", fields(false), "expand", fields(url != null)));
        JsonArray to = new JsonArray();
        if (d.has("to"))
            for (JsonElement e : d.getAsJsonArray("to"))
                to.add(entities.get(e.getAsString()));
        t.add("entities", obj("from", List.of(from), "to", to));
        JsonArray format = new JsonArray();
        for (JsonElement f : d.getAsJsonArray("format"))
            format.add(tag(f.getAsString()));
        t.add("tags", obj("format", format, "state", new JsonArray(), "user", new JsonArray()));
        JsonObject actions = obj("read", action(id, "read"), "bookmark", action(id, "bookmark"));
        if (!d.has("like") || d.get("like").getAsBoolean())
            actions.add("like", action(id, "like"));
        if (source.equals("twitter") && url != null) {
            actions.add("expand", obj("status", "active", "url", BASE + "/expand?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8)));
            actions.add("expandFallback", obj("status", "active", "url", "expand/page/?url=" + url));
        }
        t.add("actions", actions);
        t.add("media", d.has("media") ? d.get("media")
                : obj("pictures", d.has("picture") ? pictures(img(str(d, "picture"))) : new JsonObject(), "embeddable", str(d, "embeddable")));
        return t;
    }

    /** An entity (Entities.TicketEntity) from a data entry. */
    private static JsonObject entity(String id, JsonObject d) {
        String name = str(d, "name");
        int space = name.indexOf(' ');
        JsonArray tags = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("tags"))
            tags.add(tag(e.getAsString()));
        String avatar = img(str(d, "avatar"));
        return obj("idSource", id, "id", id, "type", str(d, "type"), "url", "https://profiles.example.org/" + id,
                "tags", obj("entity", tags, "user", new JsonArray()),
                "avatars", obj("small", avatar, "large", avatar, "original", avatar),
                "name", obj("full", name, "first", space < 0 ? name : name.substring(0, space), "last", space < 0 ? "" : name.substring(space + 1)),
                "description", obj("text", str(d, "description"), "urls", new JsonArray()));
    }

    private static JsonObject fields(boolean readMore) {
        return obj("entityCard", true, "date", obj("visible", true, "hours", true, "day", true),
                "body", obj("title", true, "message", true, "description", true),
                "expandData", obj("readMore", readMore), "tags", true, "actionBar", true);
    }

    /** A ticket action: the app calls end_point + "/" + url. */
    private static JsonObject action(String id, String kind) {
        return obj("status", "active", "url", "actions/" + id + "/" + kind);
    }

    private static JsonObject pictures(String url) {
        return obj("small", url, "medium", url, "large", url, "extraLarge", url, "original", url);
    }

    static JsonObject tag(String name) {
        return obj("name", name, "visible", true);
    }

    /** The URL the stand-in serves a generated picture of this name at. */
    static String img(String name) {
        return name == null ? null : BASE + "/img/" + name + ".png";
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null)
            return JsonNull.INSTANCE;
        if (v instanceof JsonElement)
            return (JsonElement) v;
        if (v instanceof Boolean)
            return new JsonPrimitive((Boolean) v);
        if (v instanceof Number)
            return new JsonPrimitive((Number) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v)
                a.add(json(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key))
            for (JsonElement e : o.getAsJsonArray(key))
                out.add(e.getAsString());
        return out;
    }

    private static List<String> csv(String value) {
        List<String> out = new ArrayList<>();
        if (value != null)
            for (String s : value.split(","))
                if (!s.trim().isEmpty())
                    out.add(s.trim());
        return out;
    }

    private static JsonElement load(String name) {
        try (Reader r = new InputStreamReader(Content.class.getClassLoader().getResourceAsStream("backend/" + name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        } catch (Exception e) {
            throw new IllegalStateException("backend data file " + name, e);
        }
    }
}

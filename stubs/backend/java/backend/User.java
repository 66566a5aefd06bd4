package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One account of the backend stand-in and everything kept for it: the linked networks, the
 * tickets it liked, read and bookmarked, its external page bookmarks, favourite read lists,
 * issued vouchers and pending notices.
 */
final class User {
    final String id;
    String first, last, email, passwordHash;
    /** The Facebook identity (access token) linked to the account, or null. */
    String facebook;
    boolean linkedin, twitter, feedly;
    /** When each network was linked (ms); its feed is indexed for a while after (see indexing). */
    final Map<String, Long> linkedAt = new HashMap<>();

    final Set<String> liked = new HashSet<>(), read = new HashSet<>(), vouchers = new HashSet<>();
    final Set<String> favorites = new LinkedHashSet<>();
    /** Bookmarked ticket id -> bookmark order (higher is newer); the /pipeline cursor. */
    final Map<String, Long> bookmarks = new HashMap<>();
    /** External page bookmarks: ticket id -> link ticket. */
    final Map<String, JsonObject> pages = new LinkedHashMap<>();
    /** Pending notices, each {id, type, event}. */
    final List<JsonObject> sync = new ArrayList<>();
    long order;

    User(String id) {
        this.id = id;
    }

    boolean connected(String network) {
        switch (network) {
            case "facebook": return facebook != null;
            case "linkedin": return linkedin;
            case "twitter": return twitter;
            case "feedly": return feedly;
            default: return false;
        }
    }

    /**
     * True while one of these networks was linked less than the system property backend.indexing
     * (ms) ago; without it, never.
     */
    boolean indexing(List<String> networks) {
        String time = System.getProperty("backend.indexing");
        for (String n : networks)
            if (time != null && connected(n) && linkedAt.containsKey(n) && System.currentTimeMillis() - linkedAt.get(n) < Long.parseLong(time))
                return true;
        return false;
    }

    String fullName() {
        return last == null || last.isEmpty() ? first : first + " " + last;
    }
}

// Stand-in for the app's REST backend, for runs and tests on this machine: the in-memory state
// (users, churches, posts, events, media, needs, notifications, shares, pictures), the
// dictionaries read from backend/data.json, and the JSON shapes of the rows the app parses.
package backend;

import static backend.Backend.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

final class Store {
    static final long DAY = 24L * 60 * 60 * 1000;
    static final int PAGE = 20;

    static final class User {
        int id;
        String email, passwordHash, firstName, lastName, headline, aboutMe, phone, street, city, zip, imageUrl;
        Integer stateId, countryId;
        JsonArray socialProfiles = new JsonArray();
    }

    /** A user's membership of one church; its id is the profile id the app works with. */
    static final class Profile {
        int id;
        User user;
        Church church;
        boolean owner, home, active = true;
    }

    static final class Church {
        int id;
        String name, street, city, zip, web, staff, scheduler, imageUrl;
        Integer stateId, denominationId, membershipSizeId;
        List<Integer> worshipStyles = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        Map<Integer, Post> mediaPosts = new HashMap<>();
    }

    static final class Post {
        int id, type;
        Church church;
        Profile creator;
        String title, text, imageUrl;
        long created;
        boolean deleted;
        JsonObject replacement;
        Integer eventId, mediaId, needId;
        TreeSet<Integer> likes = new TreeSet<>(), flags = new TreeSet<>();
        Map<Integer, Profile> rsvps = new TreeMap<>(), checkIns = new TreeMap<>();
        List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        int id;
        Post post;
        Profile creator;
        String text;
        long created;
        boolean deleted;
    }

    static final class Event {
        int id;
        Church church;
        Profile creator;
        Post post;
        String name, web, locationName, street, city, zip, leader, description, imageUrl;
        Integer stateId;
        long start, end;
        JsonArray sellers;
    }

    static final class Category {
        int id;
        String name, description, imageUrl;
        List<MediaItem> items = new ArrayList<>();
    }

    static final class MediaItem {
        int id;
        Category category;
        String name, description, author, bible, date, mediaUrl, imageUrl;
        long created;
    }

    static final class Need {
        int id;
        Church church;
        Profile creator;
        Post post;
        String name, description, amount, imageUrl;
        long start, end;
    }

    static final class Gift {
        int id;
        Need need;
        Profile giver;
        String amount, processor, period, token, state = "UNPAID";
    }

    static final class Share {
        int id;
        String code, type;
        Church church;
        int objectId;
        long created;
    }

    static final class Note {
        int id, objectId;
        Profile to;
        String message, image, type;
        long created;
        boolean isNew = true;
    }

    static final class Image {
        final byte[] bytes;
        final String type;

        Image(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final String url;
    final JsonObject data;
    private int mSequence;
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, Church> churches = new LinkedHashMap<>();
    final Map<Integer, Profile> profiles = new TreeMap<>();
    final Map<Integer, Post> posts = new TreeMap<>();
    final Map<Integer, Comment> comments = new TreeMap<>();
    final Map<Integer, Event> events = new TreeMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, MediaItem> media = new LinkedHashMap<>();
    final Map<Integer, Need> needs = new TreeMap<>();
    final List<Gift> gifts = new ArrayList<>();
    final Map<String, Share> shares = new HashMap<>();
    final Map<Integer, Note> notes = new TreeMap<>();
    /** Connection between users: "from:to" is 1 connected, 2 requested, 4 request blocked by "to". */
    final Map<String, Integer> links = new HashMap<>();
    final Map<String, Image> images = new HashMap<>();
    final List<String> recoveryRequests = new ArrayList<>();
    private final Map<Integer, JsonObject> mCountries = new HashMap<>(), mStates = new HashMap<>();

    Store(String url) {
        this.url = url;
        try (InputStream in = Store.class.getResourceAsStream("/backend/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement c : data.getAsJsonArray("countries")) {
            JsonObject country = c.getAsJsonObject();
            mCountries.put(country.get("id").getAsInt(), country);
            for (JsonElement s : country.getAsJsonArray("state")) {
                mStates.put(s.getAsJsonObject().get("id").getAsInt(), o("id", s.getAsJsonObject().get("id"),
                        "value", s.getAsJsonObject().get("value"), "country", countryValue(country.get("id").getAsInt())));
            }
        }
        long now = System.currentTimeMillis();
        int colour = 0;
        for (JsonElement c : data.getAsJsonArray("media")) {
            JsonObject json = c.getAsJsonObject();
            Category category = new Category();
            category.id = next();
            category.name = Backend.str(json, "name");
            category.description = Backend.str(json, "description");
            category.imageUrl = picture("media-" + colour++ + ".png");
            categories.put(category.id, category);
            for (JsonElement i : json.getAsJsonArray("items")) {
                JsonObject itemJson = i.getAsJsonObject();
                MediaItem item = new MediaItem();
                item.id = next();
                item.category = category;
                item.name = Backend.str(itemJson, "name");
                item.description = Backend.str(itemJson, "description");
                item.author = Backend.str(itemJson, "author");
                item.bible = Backend.str(itemJson, "bible");
                item.date = Backend.str(itemJson, "date");
                item.mediaUrl = Backend.str(itemJson, "mediaUrl");
                item.created = now - itemJson.get("daysAgo").getAsLong() * DAY;
                item.imageUrl = category.imageUrl;
                category.items.add(item);
                media.put(item.id, item);
            }
        }
    }

    int next() {
        return ++mSequence;
    }

    String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    Profile profileOf(User user, Church church) {
        for (Profile p : profiles.values()) {
            if (p.active && p.user == user && p.church == church) {
                return p;
            }
        }
        return null;
    }

    List<Profile> profilesOf(User user) {
        List<Profile> result = new ArrayList<>();
        for (Profile p : profiles.values()) {
            if (p.active && p.user == user) {
                result.add(p);
            }
        }
        return result;
    }

    List<Profile> followers(Church church) {
        List<Profile> result = new ArrayList<>();
        for (Profile p : profiles.values()) {
            if (p.active && p.church == church) {
                result.add(p);
            }
        }
        return result;
    }

    /** A need of the creator's church from yesterday to the given number of days ahead, with its wall post. */
    void need(Profile creator, String name, String description, String amount, long days) {
        long now = System.currentTimeMillis();
        Need n = new Need();
        n.id = next();
        n.church = creator.church;
        n.creator = creator;
        n.name = name;
        n.description = description;
        n.amount = amount;
        n.imageUrl = picture("need.png");
        n.start = now - DAY;
        n.end = now + days * DAY;
        n.post = post(n.church, creator, 10, "@userName@ posted the need " + n.name, "@needDescription@ Needed: @needAmount@");
        n.post.needId = n.id;
        n.post.imageUrl = n.imageUrl;
        n.post.replacement = o("@needAmount@", n.amount, "@needDescription@", n.description, "@currency@", "$");
        needs.put(n.id, n);
    }

    Post post(Church church, Profile creator, int type, String title, String text) {
        Post p = new Post();
        p.id = next();
        p.church = church;
        p.creator = creator;
        p.type = type;
        p.title = title;
        p.text = text != null ? text : "";
        p.created = System.currentTimeMillis();
        posts.put(p.id, p);
        return p;
    }

    /** A post of the header's church; deleted posts only where allowed. */
    Post postIn(Church church, int id, boolean deletedToo) {
        Post p = posts.get(id);
        if (p == null || p.church != church) {
            throw Backend.fail(Backend.WALL_POST_NOT_FOUND, "Post not found");
        }
        if (p.deleted && !deletedToo) {
            throw Backend.fail(Backend.WALL_POST_WAS_DELETED, "This post was deleted");
        }
        return p;
    }

    void notify(Profile to, Profile from, String message, String type, int objectId) {
        if (to == null || !to.active || to.user == from.user) {
            return;
        }
        Note n = new Note();
        n.id = next();
        n.to = to;
        n.message = name(from.user) + " " + message;
        n.image = from.user.imageUrl;
        n.type = type;
        n.objectId = objectId;
        n.created = System.currentTimeMillis();
        notes.put(n.id, n);
    }

    /** Items newest first by key: the first page, the page before id ("back") or after it ("next"). */
    static <T> List<T> page(List<T> newestFirst, ToIntFunction<T> key, String direction, Integer id) {
        List<T> result = new ArrayList<>();
        if (id == null) {
            result.addAll(newestFirst.subList(0, Math.min(PAGE, newestFirst.size())));
        } else if ("back".equals(direction)) {
            for (T item : newestFirst) {
                if (key.applyAsInt(item) < id && result.size() < PAGE) {
                    result.add(item);
                }
            }
        } else {
            for (T item : newestFirst) {
                if (key.applyAsInt(item) > id) {
                    result.add(item);
                }
            }
            result = result.subList(Math.max(0, result.size() - PAGE), result.size());
        }
        return result;
    }

    // Pictures: uploads as stored, defaults as small solid-colour PNGs.

    String picture(String name) {
        return url + "/images/" + name;
    }

    String upload(Backend.Part part) {
        String name = "upload-" + next();
        images.put(name, new Image(part.bytes, part.type != null ? part.type : "image/jpeg"));
        return picture(name);
    }

    Image image(String name) {
        Image image = images.get(name);
        if (image == null) {
            Integer colour = defaultColour(name);
            if (colour == null) {
                return null;
            }
            System.setProperty("java.awt.headless", "true");
            BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    picture.setRGB(x, y, colour);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            image = new Image(out.toByteArray(), "image/png");
            images.put(name, image);
        }
        return image;
    }

    private Integer defaultColour(String name) {
        switch (name) {
            case "church.png": return 0x3B6EA5;
            case "user.png": return 0x8A8A8A;
            case "event.png": return 0xE8893A;
            case "need.png": return 0x9B7BC4;
            default:
                JsonArray colours = data.getAsJsonArray("mediaColours");
                if (name.matches("media-\\d+\\.png")) {
                    int index = Integer.parseInt(name.substring(6, name.length() - 4));
                    return index < colours.size() ? Integer.decode(colours.get(index).getAsString()) : null;
                }
                return null;
        }
    }

    // Dictionary values.

    JsonObject countryValue(Integer id) {
        JsonObject country = id != null ? mCountries.get(id) : null;
        return country == null ? null : o("id", id, "value", country.get("value"));
    }

    JsonObject state(Integer id) {
        return id != null ? mStates.get(id) : null;
    }

    Integer countryOfState(Integer stateId) {
        JsonObject state = state(stateId);
        return state != null ? state.getAsJsonObject("country").get("id").getAsInt() : null;
    }

    /** {id, value} of a flat dictionary entry, or null. */
    JsonObject value(String dictionary, Integer id) {
        if (id != null) {
            for (JsonElement e : data.getAsJsonArray(dictionary)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(String.valueOf(id))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    JsonObject address(String street, String city, String zip, Integer stateId, Integer countryId) {
        Integer country = stateId != null ? countryOfState(stateId) : countryId;
        return o("street", street, "city", city, "zip", zip, "state", state(stateId), "country", countryValue(country));
    }

    // Rows as the app's data classes read them.

    static String name(User u) {
        return u.firstName + " " + u.lastName;
    }

    /** Connection status of other as viewer sees it: 0 none, 1 connected, 2 sent, 3 received, 4 blocked. */
    String status(User viewer, User other) {
        if (viewer == null || viewer == other) {
            return "0";
        }
        Integer mine = links.get(viewer.id + ":" + other.id), theirs = links.get(other.id + ":" + viewer.id);
        if (mine != null) {
            return mine == 1 ? "1" : "2";
        }
        return theirs == null ? "0" : theirs == 2 ? "3" : "4";
    }

    int connections(User u) {
        int count = 0;
        for (Map.Entry<String, Integer> link : links.entrySet()) {
            if (link.getValue() == 1 && link.getKey().startsWith(u.id + ":")) {
                count++;
            }
        }
        return count;
    }

    JsonObject church(Church c) {
        JsonArray worship = new JsonArray();
        for (Integer id : c.worshipStyles) {
            if (value("worshipStyles", id) != null) {
                worship.add(value("worshipStyles", id));
            }
        }
        JsonArray phones = new JsonArray();
        for (String phone : c.phones) {
            phones.add(o("phoneNumber", phone));
        }
        return o("id", c.id, "name", c.name, "imageUrl", c.imageUrl, "address", address(c.street, c.city, c.zip, c.stateId, null),
                "web", c.web, "denomination", value("denominations", c.denominationId),
                "membershipSize", value("membershipSizes", c.membershipSizeId), "scheduler", c.scheduler, "staff", c.staff,
                "worshipStyles", worship, "contact", o("id", c.id, "phones", phones));
    }

    /** Profiles made in the app (following or adding a church) are followers; the creator's rights come from the licence actions. */
    static JsonObject role(Profile p) {
        return o("id", 1, "name", "FOLLOWER", "viewable", true);
    }

    /** A CUserProfile. */
    JsonObject profile(Profile p) {
        return o("id", p.id, "role", role(p), "church", church(p.church), "churchId", p.church.id,
                "churchName", p.church.name, "imageUrl", p.church.imageUrl, "isHome", p.home);
    }

    /** A CConnectionUserInfo (and the profile part of a CUser). */
    JsonObject userInfo(User u, int id, User viewer) {
        JsonArray phones = new JsonArray();
        if (!Backend.blank(u.phone)) {
            phones.add(o("phoneNumber", u.phone));
        }
        return o("id", id, "firstName", u.firstName, "lastName", u.lastName, "headline", u.headline,
                "connectionsNum", String.valueOf(connections(u)), "imageUrl", u.imageUrl, "connectionStatus", status(viewer, u),
                "address", address(u.street, u.city, u.zip, u.stateId, u.countryId), "email", u.email, "phones", phones,
                "aboutMe", u.aboutMe, "socialProfiles", u.socialProfiles);
    }

    /** A CFollower. */
    JsonObject follower(Profile p, User viewer) {
        return o("id", p.id, "name", name(p.user), "imageUrl", p.user.imageUrl, "connectionStatus", status(viewer, p.user),
                "phoneNumber", Backend.blank(p.user.phone) ? null : p.user.phone, "email", p.user.email,
                "address", address(p.user.street, p.user.city, p.user.zip, p.user.stateId, p.user.countryId));
    }

    static boolean mine(Map<Integer, Profile> map, Profile viewer) {
        return viewer != null && map.containsValue(viewer);
    }

    /** The CPost part: id, counters and the viewer's own marks. */
    JsonObject social(Post p, Profile viewer) {
        int viewerId = viewer != null ? viewer.id : -1;
        int comments = 0;
        for (Comment c : p.comments) {
            comments += c.deleted ? 0 : 1;
        }
        return o("id", p.id, "likesNumber", p.likes.size(), "commentsNumber", comments, "rsvpNumber", p.rsvps.size(),
                "checkInNumber", p.checkIns.size(), "flagNumber", p.flags.size(), "likedByMe", p.likes.contains(viewerId),
                "flaggedByMe", p.flags.contains(viewerId), "rsvpByMe", mine(p.rsvps, viewer), "checkInByMe", mine(p.checkIns, viewer));
    }

    /** A CWallRow. */
    JsonObject row(Post p, Profile viewer) {
        JsonObject row = social(p, viewer);
        MediaItem item = p.mediaId != null ? media.get(p.mediaId) : null;
        JsonObject rest = o("post", p.text, "title", p.title, "created", String.valueOf(p.created), "deleted", p.deleted,
                "creatorProfileId", p.creator.id, "creatorName", name(p.creator.user), "postType", p.type,
                "imageUrl", p.imageUrl != null ? p.imageUrl : p.creator.user.imageUrl, "replacementMap", p.replacement,
                "profileConnectionStatus", p.creator.active ? status(viewer != null ? viewer.user : null, p.creator.user) : "5",
                "role", role(p.creator), "mediaId", p.mediaId, "mediaUrl", item != null ? item.mediaUrl : null);
        for (Map.Entry<String, JsonElement> e : rest.entrySet()) {
            row.add(e.getKey(), e.getValue());
        }
        return row;
    }

    /** A CComment. */
    JsonObject comment(Comment c, User viewer) {
        return o("id", c.id, "viewableProfil", true, "connectionStatus", status(viewer, c.creator.user), "comment", c.text,
                "created", String.valueOf(c.created), "creatorProfileId", c.creator.id, "creatorName", name(c.creator.user),
                "postType", c.post.type, "imageUrl", c.creator.user.imageUrl);
    }

    /** A CEventRow: the event's wall post with the event. */
    JsonObject eventRow(Event e, Profile viewer) {
        JsonObject row = social(e.post, viewer);
        row.add("event", o("id", e.id, "name", e.name, "web", e.web, "startDate", String.valueOf(e.start),
                "endDate", String.valueOf(e.end), "locationName", e.locationName, "createWallPostId", e.post.id,
                "owner", viewer != null && viewer == e.creator, "sellers", e.sellers,
                "address", address(e.street, e.city, e.zip, e.stateId, null), "description", e.description,
                "leader", e.leader, "creatorId", e.creator.id));
        row.addProperty("imageUrl", e.imageUrl);
        row.add("replacementMap", e.post.replacement);
        return row;
    }

    /** A CMediaRecent: the item's wall post in the church with the item. */
    JsonObject mediaRow(Church church, MediaItem m, Profile viewer) {
        Post post = church.mediaPosts.get(m.id);
        JsonObject row = social(post, viewer);
        row.add("media", o("id", m.id, "name", m.name, "description", m.description, "author", m.author, "bible", m.bible,
                "date", m.date, "created", String.valueOf(m.created), "mediaUrl", m.mediaUrl,
                "creatorName", name(post.creator.user), "creatorProfileId", post.creator.id, "createWallPostId", post.id,
                "mediaCategory", o("name", m.category.name)));
        row.addProperty("imageUrl", m.imageUrl);
        return row;
    }

    /** A CGive: the need's wall post with the need. */
    JsonObject give(Need n, Profile viewer) {
        JsonObject row = social(n.post, viewer);
        row.addProperty("imageUrl", n.imageUrl);
        row.add("need", o("id", n.id, "name", n.name, "startDate", String.valueOf(n.start), "endDate", String.valueOf(n.end),
                "description", n.description, "neededAmount", n.amount, "paymentInfo", new JsonObject(),
                "currency", o("symbol", "$"), "createWallPostId", n.post.id, "creatorId", n.creator.id,
                "acknowledged", false, "isRecurred", false));
        return row;
    }
}

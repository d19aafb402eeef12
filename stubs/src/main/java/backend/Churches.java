// Stand-in for the app's REST backend, for runs and tests on this machine: churches (creation,
// search, profile, draft edits, following, home church), licence modules and actions by role,
// dictionaries, merchants, and the needs each church starts with and the gifts made to them.
package backend;

import static backend.Backend.ACCESS_DENIED;
import static backend.Backend.CHURCH_NOT_FOUND;
import static backend.Backend.INVALID_AMOUNT;
import static backend.Backend.VALIDATION;
import static backend.Backend.blank;
import static backend.Backend.fail;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Churches {
    private static final String[] MODULES = {"POST", "WALL", "NEED", "CHURCH", "COMMENT", "EVENT", "FOLLOWER", "MEDIA", "MERCHANT_PAYPAL"};
    private static final String[] ALL_ACTIONS = {"READ", "UPDATE", "DELETE", "CREATE", "FLAG", "LINK", "IMPORT", "SHARE", "USE"};
    /** What a follower may do, module by module; the church's creator may do everything. */
    private static final String FOLLOWER_ACTIONS = "{\"POST\":[\"READ\",\"CREATE\",\"UPDATE\",\"DELETE\",\"FLAG\",\"SHARE\"],"
            + "\"WALL\":[\"READ\",\"CREATE\"],\"COMMENT\":[\"READ\",\"CREATE\",\"UPDATE\",\"DELETE\",\"FLAG\"],"
            + "\"EVENT\":[\"READ\",\"SHARE\",\"USE\"],\"FOLLOWER\":[\"READ\",\"LINK\"],\"MEDIA\":[\"READ\",\"SHARE\",\"USE\"],"
            + "\"NEED\":[\"READ\",\"USE\"],\"CHURCH\":[\"READ\",\"SHARE\"],\"MERCHANT_PAYPAL\":[\"USE\"]}";

    private final Store mStore;

    Churches(Store store) {
        mStore = store;
    }

    void routes(Backend b) {
        b.on("POST", "/ws/church", this::create);
        b.on("POST", "/ws/church/search", this::search);
        b.on("GET", "/ws/church/(\\d+)", r -> {
            Store.Church c = mStore.churches.get(r.id(1));
            if (c == null) {
                throw fail(CHURCH_NOT_FOUND, "Church not found");
            }
            return o("church", mStore.church(c));
        });
        b.on("GET", "/ws/church/draft", r -> {
            Store.Profile p = owner(r);
            JsonObject draft = mStore.church(p.church);
            draft.addProperty("defaultImage", mStore.picture("church.png"));
            draft.addProperty("new", true);
            draft.addProperty("imageState", "NotChanged");
            return draft;
        });
        b.on("POST", "/ws/church/draft", this::saveDraft);
        b.on("GET", "/ws/church/license/merchant/info", r -> {
            r.profile();
            return mStore.data.get("merchants");
        });
        b.on("POST", "/ws/profile/follow", this::follow);
        b.on("DELETE", "/ws/profile/follow", r -> {
            Store.Profile p = r.profile();
            p.active = false;
            if (p.home) {
                p.home = false;
                mStore.profilesOf(p.user).stream().findFirst().ifPresent(other -> other.home = true);
            }
            return mStore.profile(p);
        });
        b.on("POST", "/ws/profile/makeHome", r -> {
            Store.Profile p = r.profile();
            for (Store.Profile other : mStore.profilesOf(p.user)) {
                other.home = other == p;
            }
            return null;
        });
        b.on("GET", "/ws/license/modules", r -> {
            r.user();
            r.church();
            return MODULES;
        });
        b.on("GET", "/ws/license/modules/actions", r -> {
            Store.Profile p = mStore.profileOf(r.user(), r.church());
            if (p == null) {
                return new JsonObject();
            }
            if (!p.owner) {
                return Backend.Req.json(FOLLOWER_ACTIONS);
            }
            JsonObject all = new JsonObject();
            for (String module : MODULES) {
                all.add(module, Backend.GSON.toJsonTree(ALL_ACTIONS));
            }
            return all;
        });
        b.on("GET", "/ws/dictionary/version", r -> o("statusCode", 0, "message", ""));
        b.on("GET", "/ws/dictionary/country", r -> {
            List<JsonObject> result = new ArrayList<>();
            for (JsonElement c : mStore.data.getAsJsonArray("countries")) {
                result.add(o("id", c.getAsJsonObject().get("id").getAsString(), "value", c.getAsJsonObject().get("value")));
            }
            return result;
        });
        b.on("GET", "/ws/dictionary/country/state", r -> mStore.data.get("countries"));
        b.on("GET", "/ws/dictionary/country/(\\d+)/state", r -> {
            List<JsonObject> result = new ArrayList<>();
            for (JsonElement c : mStore.data.getAsJsonArray("countries")) {
                if (c.getAsJsonObject().get("id").getAsInt() == r.id(1)) {
                    for (JsonElement s : c.getAsJsonObject().getAsJsonArray("state")) {
                        result.add(mStore.state(s.getAsJsonObject().get("id").getAsInt()));
                    }
                }
            }
            return result;
        });
        b.on("GET", "/ws/dictionary/denomination", r -> mStore.data.get("denominations"));
        b.on("GET", "/ws/dictionary/membershipSize", r -> mStore.data.get("membershipSizes"));
        b.on("GET", "/ws/dictionary/worshipStyle", r -> mStore.data.get("worshipStyles"));
        b.on("GET", "/ws/dictionary/youthLeader", r -> mStore.data.get("youthLeaders"));
        b.on("GET", "/ws/dictionary/flagReasons", r -> mStore.data.get("flagReasons"));
        b.on("GET", "/ws/dictionary/sellers", r -> mStore.data.get("sellers"));
        b.on("GET", "/ws/dictionary/socialtypes", r -> mStore.data.get("socialTypes"));
        b.on("GET", "/ws/need/all", r -> {
            Store.Profile p = r.profile();
            long now = System.currentTimeMillis();
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Need n : mStore.needs.values()) {
                if (n.church == p.church && (!"ACTIVE".equals(r.query("filter")) || (n.start <= now && now <= n.end))) {
                    rows.add(mStore.give(n, p));
                }
            }
            return o("needs", rows);
        });
        b.on("POST", "/ws/need/give/batch", this::give);
        b.on("POST", "/ws/need/(\\d+)/post", r -> {
            Store.Profile p = r.profile();
            Store.Need n = mStore.needs.get(r.id(1));
            if (n == null || n.church != p.church) {
                throw fail(VALIDATION, "Need not found");
            }
            Store.Post post = mStore.post(p.church, p, 11, "@userName@ wrote about the need " + n.name, str(r.json(), "post"));
            post.needId = n.id;
            return String.valueOf(post.id);
        });
    }

    /** The caller's profile when it may change the church (its creator). */
    private static Store.Profile owner(Backend.Req r) {
        Store.Profile p = r.profile();
        if (!p.owner) {
            throw fail(ACCESS_DENIED, "Only the church's administrator may do this");
        }
        return p;
    }

    /** Applies the fields of a CChurchRegistrationInfo or CChurchDraftUpdate body that are present. */
    private void apply(Store.Church c, JsonObject d) {
        if (d.has("name")) c.name = str(d, "name");
        if (num(d, "stateId") != null && num(d, "stateId") != 0) c.stateId = num(d, "stateId");
        if (d.has("city")) c.city = str(d, "city");
        if (d.has("street")) c.street = str(d, "street");
        if (d.has("postCode")) c.zip = str(d, "postCode");
        if (d.has("web")) c.web = str(d, "web");
        if (d.has("staff")) c.staff = str(d, "staff");
        if (d.has("scheduler")) c.scheduler = str(d, "scheduler");
        if (d.has("denominationId")) c.denominationId = num(d, "denominationId");
        if (d.has("membershipSizeId")) c.membershipSizeId = num(d, "membershipSizeId");
        if (d.has("worshipStyleIds")) {
            c.worshipStyles.clear();
            for (JsonElement e : d.getAsJsonArray("worshipStyleIds")) {
                c.worshipStyles.add(e.getAsInt());
            }
        }
        if (d.has("phones")) {
            c.phones.clear();
            for (JsonElement e : d.getAsJsonArray("phones")) {
                if (!blank(str(e.getAsJsonObject(), "phoneNumber"))) {
                    c.phones.add(str(e.getAsJsonObject(), "phoneNumber"));
                }
            }
        }
    }

    /** A new church from the "data" part (and the "file" photo); its creator administers it. */
    private Object create(Backend.Req r) {
        Store.User u = r.user();
        Map<String, Backend.Part> parts = r.parts();
        JsonObject d = Backend.Req.json(parts.containsKey("data") ? Backend.text(parts.get("data").bytes) : null);
        Store.Church c = new Store.Church();
        apply(c, d);
        if (blank(c.name) || mStore.state(c.stateId) == null) {
            throw fail(VALIDATION, "The church's name and state are required");
        }
        c.id = mStore.next();
        Backend.Part file = parts.get("file");
        c.imageUrl = file != null && file.bytes.length > 0 ? mStore.upload(file) : mStore.picture("church.png");
        mStore.churches.put(c.id, c);
        Store.Profile p = join(u, c, true);
        mStore.post(c, p, 6, "@userName@ created the church " + c.name, c.name).imageUrl = c.imageUrl;
        for (JsonElement e : mStore.data.getAsJsonArray("needs")) {
            JsonObject seed = e.getAsJsonObject();
            mStore.need(p, str(seed, "name"), str(seed, "description"), str(seed, "neededAmount"), seed.get("days").getAsLong());
        }
        for (Store.MediaItem m : mStore.media.values()) {
            Store.Post post = mStore.post(c, p, 14, "@userName@ added @mediaName@ to @category@", m.description);
            post.mediaId = m.id;
            post.imageUrl = m.imageUrl;
            post.replacement = o("@mediaName@", m.name, "@category@", m.category.name);
            c.mediaPosts.put(m.id, post);
        }
        return mStore.profile(p);
    }

    /** The user's (new or renewed) profile in the church; the first church followed becomes home. */
    private Store.Profile join(Store.User u, Store.Church c, boolean owner) {
        Store.Profile p = null;
        for (Store.Profile old : mStore.profiles.values()) {
            if (old.user == u && old.church == c) {
                p = old;
            }
        }
        if (p == null) {
            p = new Store.Profile();
            p.id = mStore.next();
            p.user = u;
            p.church = c;
            p.owner = owner;
            mStore.profiles.put(p.id, p);
        }
        p.active = true;
        p.home = mStore.profilesOf(u).stream().noneMatch(other -> other.home);
        return p;
    }

    private Object follow(Backend.Req r) {
        Store.User u = r.user();
        Store.Church c = r.church();
        Store.Profile p = mStore.profileOf(u, c);
        if (p == null) {
            p = join(u, c, false);
            mStore.post(c, p, 1, "@userName@ started following " + c.name, "");
        }
        return mStore.profile(p);
    }

    /** Saved edits show in the church at once (draftState 1), with a wall post telling of them. */
    private Object saveDraft(Backend.Req r) {
        Store.Profile p = owner(r);
        Map<String, Backend.Part> parts = r.parts();
        JsonObject d = Backend.Req.json(parts.containsKey("data") ? Backend.text(parts.get("data").bytes) : null);
        Store.Church c = p.church;
        apply(c, d);
        Integer imageState = num(d, "imageState");
        Backend.Part file = parts.get("file");
        if (imageState != null && imageState == 0) {
            c.imageUrl = mStore.picture("church.png");
        } else if (imageState != null && imageState == 2 && file != null && file.bytes.length > 0) {
            c.imageUrl = mStore.upload(file);
        }
        Store.Post post = mStore.post(c, p, 6, "@userName@ updated the church profile", c.name);
        post.imageUrl = c.imageUrl;
        return o("draftState", 1, "draftPostId", post.id);
    }

    /** Church search: by name and filters (searchType 1) or all (searchType 0, nearby: no places here). */
    private Object search(Backend.Req r) {
        JsonObject body = r.json();
        JsonObject f = body.has("church") && body.get("church").isJsonObject() ? body.getAsJsonObject("church") : new JsonObject();
        boolean filtered = num(body, "searchType") != null && num(body, "searchType") == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Church c : mStore.churches.values()) {
            if (!filtered || (contains(c.name, str(f, "name")) && contains(c.city, str(f, "city"))
                    && contains(c.street, str(f, "street")) && contains(c.zip, str(f, "postCode"))
                    && same(mStore.countryOfState(c.stateId), num(f, "country")) && same(c.stateId, num(f, "stateId"))
                    && same(c.membershipSizeId, num(f, "membershipSizeId")) && anyOf(f, "denomination", Arrays.asList(c.denominationId))
                    && anyOf(f, "worshipStyle", c.worshipStyles))) {
                rows.add(mStore.church(c));
            }
        }
        int from = Math.min(rows.size(), Math.max(0, r.queryNum("id") != null ? r.queryNum("id") : 0));
        int max = r.queryNum("max") != null ? r.queryNum("max") : rows.size();
        return o("rows", rows.subList(from, Math.min(rows.size(), from + max)));
    }

    private static boolean contains(String value, String wanted) {
        return blank(wanted) || (value != null && value.toLowerCase().contains(wanted.trim().toLowerCase()));
    }

    private static boolean same(Integer value, Integer wanted) {
        return wanted == null || wanted.equals(value);
    }

    private static boolean anyOf(JsonObject filter, String key, List<Integer> values) {
        JsonArray wanted = filter.has(key) && filter.get(key).isJsonArray() ? filter.getAsJsonArray(key) : null;
        if (wanted == null || wanted.size() == 0) {
            return true;
        }
        for (JsonElement e : wanted) {
            if (values.contains(e.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the gifts of an OrderRequest, unpaid, and answers the token the payment page opens
     * with; the payment itself is the billing service's, so nothing here is ever marked paid. An
     * amount above the need's needed amount is refused with the amount that fits.
     */
    private Object give(Backend.Req r) {
        Store.Profile p = r.profile();
        JsonArray requests = r.json().has("paymentRequests") ? r.json().getAsJsonArray("paymentRequests") : new JsonArray();
        List<JsonObject> payments = new ArrayList<>();
        List<Store.Gift> gifts = new ArrayList<>();
        boolean valid = requests.size() > 0;
        for (JsonElement request : requests) {
            JsonObject recurrent = request.getAsJsonObject().getAsJsonObject("recurrent");
            for (JsonElement e : request.getAsJsonObject().getAsJsonArray("payments")) {
                Integer key = num(e.getAsJsonObject(), "key");
                String amount = str(e.getAsJsonObject(), "amount");
                Store.Need n = key != null ? mStore.needs.get(key) : null;
                boolean ok = n != null && n.church == p.church && amount != null && Double.parseDouble(amount) > 0;
                String fits = ok && Double.parseDouble(amount) > Double.parseDouble(n.amount) ? n.amount : ok ? amount : "0";
                valid &= ok && fits.equals(amount);
                payments.add(o("key", String.valueOf(key), "amount", fits));
                Store.Gift gift = new Store.Gift();
                gift.need = n;
                gift.amount = amount;
                gift.processor = str(request.getAsJsonObject(), "paymentProcessor");
                gift.period = recurrent != null ? str(recurrent, "periodUnit") : null;
                gifts.add(gift);
            }
        }
        if (!valid) {
            throw new Backend.Fail(INVALID_AMOUNT, "Please enter a valid amount", o("payments", payments));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        for (Store.Gift gift : gifts) {
            gift.id = mStore.next();
            gift.giver = p;
            gift.token = token;
            mStore.gifts.add(gift);
        }
        return o("payments", payments, "result", "PENDING", "correlationId", "gift-" + token.substring(0, 8), "token", token);
    }
}

// Stand-in for the app's REST backend, for runs and tests on this machine: church events
// (creation and edits with their photo, lists by date, RSVPs, check-ins, posts about them).
package backend;

import static backend.Backend.ACCESS_DENIED;
import static backend.Backend.EVENT_NOT_FOUND;
import static backend.Backend.INVALID_DATETIME_RANGE;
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
import java.util.List;
import java.util.Map;

final class Events {
    private final Store mStore;

    Events(Store store) {
        mStore = store;
    }

    void routes(Backend b) {
        b.on("POST", "/ws/event", r -> {
            Store.Profile p = r.profile();
            if (!p.owner) {
                throw fail(ACCESS_DENIED, "Only the church's administrator may add events");
            }
            Store.Event e = new Store.Event();
            e.church = p.church;
            e.creator = p;
            e.imageUrl = mStore.picture("event.png");
            edit(e, r.parts());
            e.id = mStore.next();
            e.post = mStore.post(p.church, p, 2, "@userName@ added the event " + e.name, "");
            e.post.eventId = e.id;
            mStore.events.put(e.id, e);
            edited(e);
            return String.valueOf(e.id);
        });
        b.on("GET", "/ws/event/all", r -> {
            Store.Profile p = r.profile();
            return o("currentEvents", list(p, "current", false), "comingEvents", list(p, "coming", false), "pastEvents", list(p, "past", false));
        });
        b.on("GET", "/ws/event/(current|coming|past)", r -> list(r.profile(), r.arg(1), false));
        b.on("GET", "/ws/event/current/rsvp", r -> list(r.profile(), "current", true));
        b.on("GET", "/ws/event/post/(\\d+)", r -> {
            Store.Profile p = r.profile();
            Integer id = mStore.postIn(p.church, r.id(1), true).eventId;
            return mStore.eventRow(event(p, id != null ? id : -1), p);
        });
        b.on("POST", "/ws/event/rsvp", r -> rsvp(r, true));
        b.on("DELETE", "/ws/event/rsvp", r -> rsvp(r, false));
        b.on("GET", "/ws/event/(\\d+)", r -> {
            Store.Profile p = r.profile();
            return mStore.eventRow(event(p, r.id(1)), p);
        });
        b.on("POST", "/ws/event/(\\d+)", r -> {
            Store.Profile p = r.profile();
            Store.Event e = event(p, r.id(1));
            if (!p.owner && e.creator != p) {
                throw fail(ACCESS_DENIED, "Only the event's creator may edit it");
            }
            edit(e, r.parts());
            edited(e);
            return mStore.eventRow(e, p);
        });
        b.on("POST", "/ws/event/(\\d+)/checkIn", r -> {
            Store.Profile p = r.profile();
            Store.Event e = event(p, r.id(1));
            if (!e.post.checkIns.containsValue(p)) {
                e.post.checkIns.put(mStore.next(), p);
                mStore.notify(e.creator, p, "checked in at " + e.name, "EVENT_PROFILE", e.id);
            }
            mStore.post(p.church, p, 3, "@userName@ checked in at " + e.name, str(r.json(), "post")).eventId = e.id;
            return mStore.eventRow(e, p);
        });
        b.on("POST", "/ws/event/(\\d+)/post", r -> {
            Store.Profile p = r.profile();
            Store.Event e = event(p, r.id(1));
            Store.Post post = mStore.post(p.church, p, 8, "@userName@ wrote about the event " + e.name, str(r.json(), "post"));
            post.eventId = e.id;
            return String.valueOf(post.id);
        });
        b.on("GET", "/ws/event/(\\d+)/rsvp/next", r -> {
            Store.Profile p = r.profile();
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, Store.Profile> rsvp : event(p, r.id(1)).post.rsvps.entrySet()) {
                rows.add(o("id", rsvp.getValue().id, "name", Store.name(rsvp.getValue().user), "viewableProfile", true,
                        "imageUrl", rsvp.getValue().user.imageUrl, "rsvpId", rsvp.getKey()));
            }
            return o("rows", rows);
        });
        b.on("GET", "/ws/event/(\\d+)/checkIn/(next|back)", r -> {
            Store.Profile p = r.profile();
            List<Map.Entry<Integer, Store.Profile>> list = new ArrayList<>(event(p, r.id(1)).post.checkIns.entrySet());
            list.sort((x, y) -> y.getKey() - x.getKey());
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, Store.Profile> c : Store.page(list, Map.Entry::getKey, r.arg(2), r.queryNum("checkInId"))) {
                rows.add(o("id", c.getValue().id, "name", Store.name(c.getValue().user), "viewableProfile", true,
                        "imageUrl", c.getValue().user.imageUrl, "checkInId", c.getKey()));
            }
            return o("rows", rows);
        });
    }

    private Store.Event event(Store.Profile p, int id) {
        Store.Event e = mStore.events.get(id);
        if (e == null || e.church != p.church) {
            throw fail(EVENT_NOT_FOUND, "Event not found");
        }
        return e;
    }

    /** Current (under way), coming or past events by their dates, optionally only those the caller RSVPed. */
    private List<JsonObject> list(Store.Profile p, String when, boolean rsvpOnly) {
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Event e : mStore.events.values()) {
            boolean matches = when.equals("current") ? e.start <= now && now <= e.end : when.equals("coming") ? e.start > now : e.end < now;
            if (e.church == p.church && !e.post.deleted && matches && (!rsvpOnly || e.post.rsvps.containsValue(p))) {
                rows.add(mStore.eventRow(e, p));
            }
        }
        return rows;
    }

    /** Applies a CEventRegistrationInfo "data" part (the fields present) and the "file" photo. */
    private void edit(Store.Event e, Map<String, Backend.Part> parts) {
        JsonObject d = Backend.Req.json(parts.containsKey("data") ? Backend.text(parts.get("data").bytes) : null);
        if (d.has("name")) e.name = str(d, "name");
        if (d.has("startDate")) e.start = d.get("startDate").getAsLong();
        if (d.has("endDate")) e.end = d.get("endDate").getAsLong();
        if (d.has("locationName")) e.locationName = str(d, "locationName");
        if (d.has("street")) e.street = str(d, "street");
        if (d.has("city")) e.city = str(d, "city");
        if (d.has("stateId")) e.stateId = num(d, "stateId");
        if (d.has("postCode")) e.zip = str(d, "postCode");
        if (d.has("web")) e.web = str(d, "web");
        if (d.has("leader")) e.leader = str(d, "leader");
        if (d.has("description")) e.description = str(d, "description");
        if (d.has("sellers")) {
            e.sellers = new JsonArray();
            for (JsonElement s : d.getAsJsonArray("sellers")) {
                JsonObject seller = s.getAsJsonObject().deepCopy();
                if (!seller.has("id")) {
                    seller.addProperty("id", num(seller, "sellerId"));
                }
                e.sellers.add(seller);
            }
        }
        if (blank(e.name) || e.start == 0 || e.end == 0) {
            throw fail(VALIDATION, "The event's name and dates are required");
        }
        if (e.end < e.start) {
            throw fail(INVALID_DATETIME_RANGE, "The event ends before it starts");
        }
        Backend.Part file = parts.get("file");
        if (file != null && file.bytes.length > 0) {
            e.imageUrl = mStore.upload(file);
        }
    }

    /** Keeps the event's wall post in step with the event. */
    private void edited(Store.Event e) {
        e.post.imageUrl = e.imageUrl;
        e.post.text = e.name + "\n@startDate@ - @endDate@" + (blank(e.locationName) ? "" : "\n@locationName@");
        e.post.replacement = o("@startDate@", String.valueOf(e.start), "@endDate@", String.valueOf(e.end),
                "@locationName@", e.locationName, "@eventDescription@", e.description);
    }

    /** RSVP (or take it back) by the event's wall post id. */
    private Object rsvp(Backend.Req r, boolean yes) {
        Store.Profile p = r.profile();
        Integer postId = num(r.json(), "wallPostId");
        Integer id = mStore.postIn(p.church, postId != null ? postId : -1, false).eventId;
        Store.Event e = event(p, id != null ? id : -1);
        if (yes && !e.post.rsvps.containsValue(p)) {
            e.post.rsvps.put(mStore.next(), p);
            mStore.notify(e.creator, p, "will attend " + e.name, "EVENT_PROFILE", e.id);
        } else if (!yes) {
            e.post.rsvps.values().remove(p);
        }
        return mStore.eventRow(e, p);
    }
}

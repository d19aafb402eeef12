// Stand-in for the app's REST backend, for runs and tests on this machine: church walls (posts,
// comments, likes, flags, edits, deletes, check-ins, updates), share links for posts, events and
// media, and the public sharing lookups.
package backend;

import static backend.Backend.ACCESS_DENIED;
import static backend.Backend.EVENT_NOT_FOUND;
import static backend.Backend.VALIDATION;
import static backend.Backend.WALL_POST_NOT_FOUND;
import static backend.Backend.fail;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Wall {
    private final Store mStore;

    Wall(Store store) {
        mStore = store;
    }

    void routes(Backend b) {
        b.on("GET", "/ws/wall/church/(next|back)", r -> {
            Store.Profile p = r.profile();
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post post : mStore.posts.values()) {
                if (post.church == p.church && !post.deleted) {
                    list.add(0, post);
                }
            }
            return o("rows", rows(Store.page(list, post -> post.id, r.arg(1), r.queryNum("id")), p));
        });
        b.on("GET", "/ws/wall/church/post", r -> {
            Store.Profile p = r.profile();
            return mStore.row(mStore.postIn(p.church, r.queryNum("id") != null ? r.queryNum("id") : -1, false), p);
        });
        b.on("POST", "/ws/wall/church/post", r -> {
            Store.Profile p = r.profile();
            return String.valueOf(mStore.post(p.church, p, 0, "@userName@", str(r.json(), "post")).id);
        });
        b.on("PUT", "/ws/wall/church/post/(\\d+)", r -> {
            Store.Profile p = r.profile();
            Store.Post post = mStore.postIn(p.church, r.id(1), false);
            if (post.creator != p) {
                throw fail(ACCESS_DENIED, "Only the author may edit this post");
            }
            post.text = str(r.json(), "post");
            return String.valueOf(post.id);
        });
        b.on("DELETE", "/ws/wall/church/post/(\\d+)", r -> {
            Store.Profile p = r.profile();
            Store.Post post = mStore.postIn(p.church, r.id(1), false);
            if (post.creator != p && !p.owner) {
                throw fail(ACCESS_DENIED, "Only the author may delete this post");
            }
            post.deleted = true;
            return String.valueOf(post.id);
        });
        b.on("GET", "/ws/wall/church/post/(\\d+)/comment/next", r -> {
            Store.Profile p = r.profile();
            Integer after = r.queryNum("id");
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Comment c : mStore.postIn(p.church, r.id(1), false).comments) {
                if (!c.deleted && (after == null || c.id > after) && rows.size() < Store.PAGE) {
                    rows.add(mStore.comment(c, p.user));
                }
            }
            return o("rows", rows);
        });
        b.on("POST", "/ws/wall/church/post/(\\d+)/comment", r -> {
            Store.Profile p = r.profile();
            Store.Post post = mStore.postIn(p.church, r.id(1), false);
            Store.Comment c = new Store.Comment();
            c.id = mStore.next();
            c.post = post;
            c.creator = p;
            c.text = str(r.json(), "comment");
            c.created = System.currentTimeMillis();
            post.comments.add(c);
            mStore.comments.put(c.id, c);
            mStore.notify(post.creator, p, "commented on your post", subwall(post), post.id);
            return mStore.row(post, p);
        });
        b.on("POST", "/ws/wall/church/post/(\\d+)/flag/(\\w+)", r -> {
            Store.Profile p = r.profile();
            Store.Post post = mStore.postIn(p.church, r.id(1), false);
            post.flags.add(p.id);
            return mStore.row(post, p);
        });
        b.on("PUT", "/ws/wall/church/post/comment/(\\d+)", r -> {
            Store.Comment c = comment(r, false);
            c.text = str(r.json(), "comment");
            return String.valueOf(c.id);
        });
        b.on("DELETE", "/ws/wall/church/post/comment/(\\d+)", r -> {
            Store.Comment c = comment(r, true);
            c.deleted = true;
            return String.valueOf(c.id);
        });
        b.on("POST", "/ws/wall/update", r -> {
            Store.Profile p = r.profile();
            JsonObject body = r.json();
            int a = num(body, "toId"), z = num(body, "fromId");
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Post post : mStore.posts.values()) {
                if (post.church == p.church && post.id >= Math.min(a, z) && post.id <= Math.max(a, z)) {
                    rows.add(0, mStore.row(post, p));
                }
            }
            return o("updated", rows);
        });
        b.on("POST", "/ws/like/church/post/(\\d+)", r -> like(r, true));
        b.on("DELETE", "/ws/like/church/post/(\\d+)", r -> like(r, false));
        b.on("GET", "/ws/like/church/post/(\\d+)/(next|back)", r -> {
            Store.Profile p = r.profile();
            return o("rows", likers(mStore.postIn(p.church, r.id(1), true), p.user, r.arg(2), r.queryNum("id")));
        });
        b.on("POST", "/ws/church/checkIn", r -> {
            Store.Profile p = r.profile();
            return mStore.row(mStore.post(p.church, p, 7, "@userName@ checked in at " + p.church.name, str(r.json(), "post")), p);
        });
        b.on("POST", "/ws/wall/(\\d+)/share", r -> share(r, "POST", mStore.postIn(r.church(), r.id(1), false).id));
        b.on("POST", "/ws/event/(\\d+)/share", r -> {
            Store.Event e = mStore.events.get(r.id(1));
            if (e == null || e.church != r.church()) {
                throw fail(EVENT_NOT_FOUND, "Event not found");
            }
            return share(r, "EVENT", e.id);
        });
        b.on("POST", "/ws/media/(\\d+)/share", r -> {
            if (!mStore.media.containsKey(r.id(1))) {
                throw fail(VALIDATION, "Media not found");
            }
            return share(r, "MEDIA", r.id(1));
        });
        b.on("GET", "/ws/sharing/([\\w-]+)", r -> {
            Store.Share s = shared(r);
            JsonObject object = s.type.equals("POST") ? mStore.row(mStore.postIn(s.church, s.objectId, false), null)
                    : s.type.equals("EVENT") ? mStore.eventRow(mStore.events.get(s.objectId), null)
                    : mStore.mediaRow(s.church, mStore.media.get(s.objectId), null);
            return o("id", s.id, "type", s.type, "churchId", s.church.id, "sharedId", s.code,
                    "createdDate", String.valueOf(s.created), "object", object);
        });
        b.on("GET", "/ws/sharing/([\\w-]+)/(like|rsvp|checkin|comment)", r -> {
            Store.Post post = sharedPost(shared(r));
            List<JsonObject> rows = new ArrayList<>();
            switch (r.arg(2)) {
                case "like":
                    return o("rows", likers(post, null, "next", null));
                case "comment":
                    for (Store.Comment c : post.comments) {
                        if (!c.deleted) {
                            rows.add(mStore.comment(c, null));
                        }
                    }
                    break;
                default:
                    for (Store.Profile p : (r.arg(2).equals("rsvp") ? post.rsvps : post.checkIns).values()) {
                        rows.add(mStore.follower(p, null));
                    }
            }
            return o("rows", rows);
        });
    }

    private List<JsonObject> rows(List<Store.Post> posts, Store.Profile viewer) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Post post : posts) {
            rows.add(mStore.row(post, viewer));
        }
        return rows;
    }

    /** The notification type that opens a post's own screen. */
    static String subwall(Store.Post post) {
        return post.eventId != null ? "EVENT_POST_SUBWALL" : post.mediaId != null ? "MEDIA_POST_SUBWALL" : "POST_SUBWALL";
    }

    private Object like(Backend.Req r, boolean like) {
        Store.Profile p = r.profile();
        Store.Post post = mStore.postIn(p.church, r.id(1), false);
        if (like && post.likes.add(p.id)) {
            mStore.notify(post.creator, p, "likes your post", subwall(post), post.id);
        } else if (!like) {
            post.likes.remove(p.id);
        }
        return mStore.row(post, p);
    }

    private List<JsonObject> likers(Store.Post post, Store.User viewer, String direction, Integer id) {
        List<Store.Profile> list = new ArrayList<>();
        for (Integer profileId : post.likes.descendingSet()) {
            list.add(mStore.profiles.get(profileId));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Profile p : Store.page(list, p -> p.id, direction, id)) {
            rows.add(mStore.follower(p, viewer));
        }
        return rows;
    }

    private Store.Comment comment(Backend.Req r, boolean ownerToo) {
        Store.Profile p = r.profile();
        Store.Comment c = mStore.comments.get(r.id(1));
        if (c == null || c.deleted || c.post.church != p.church) {
            throw fail(WALL_POST_NOT_FOUND, "Comment not found");
        }
        if (c.creator != p && !(ownerToo && p.owner)) {
            throw fail(ACCESS_DENIED, "Only the author may change this comment");
        }
        return c;
    }

    private Object share(Backend.Req r, String type, int objectId) {
        Store.Profile p = r.profile();
        Store.Share s = new Store.Share();
        s.id = mStore.next();
        s.code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        s.type = type;
        s.church = p.church;
        s.objectId = objectId;
        s.created = System.currentTimeMillis();
        mStore.shares.put(s.code, s);
        return s.code;
    }

    private Store.Share shared(Backend.Req r) {
        Store.Share s = mStore.shares.get(r.arg(1));
        if (s == null) {
            throw fail(VALIDATION, "This link is not valid");
        }
        return s;
    }

    /** The wall post whose likes, RSVPs, check-ins and comments a share shows. */
    private Store.Post sharedPost(Store.Share s) {
        return s.type.equals("POST") ? mStore.posts.get(s.objectId)
                : s.type.equals("EVENT") ? mStore.events.get(s.objectId).post : s.church.mediaPosts.get(s.objectId);
    }
}

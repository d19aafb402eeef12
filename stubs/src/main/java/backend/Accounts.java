// Stand-in for the app's REST backend, for runs and tests on this machine: accounts
// (registration, login, logout, passwords, e-mail, account details and photo, church profiles),
// connections between users, church followers and notifications.
package backend;

import static backend.Backend.ACCESS_DENIED;
import static backend.Backend.INVALID_OLD_PASSWORD;
import static backend.Backend.LOGIN_PASSWORD_NOT_MATCHING;
import static backend.Backend.NEW_PASSWORD_NOT_MATCHING;
import static backend.Backend.OBJECT_EXISTS;
import static backend.Backend.PROFILE_NOT_FOUND;
import static backend.Backend.USER_NOT_FOUND;
import static backend.Backend.VALIDATION;
import static backend.Backend.blank;
import static backend.Backend.fail;
import static backend.Backend.num;
import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Accounts {
    private final Store mStore;

    Accounts(Store store) {
        mStore = store;
    }

    void routes(Backend b) {
        b.on("POST", "/ws/user/register", this::register);
        b.on("POST", "/ws/user/login", this::login);
        b.on("DELETE", "/ws/user/logout", r -> {
            r.user();
            mStore.tokens.remove(r.token());
            return null;
        });
        b.on("PUT", "/ws/user/password", this::changePassword);
        b.on("PUT", "/ws/user/forgotPassword", r -> {
            mStore.recoveryRequests.add("forgotPassword:" + str(r.json(), "email"));
            return null;
        });
        b.on("PUT", "/ws/base/user/userName", this::changeEmail);
        b.on("PUT", "/ws/base/user", this::saveAccount);
        b.on("GET", "/ws/profile/account", r -> {
            Store.User u = r.user();
            Store.Profile p = r.churchOrNull() != null ? mStore.profileOf(u, r.churchOrNull()) : null;
            return me(u, p != null ? p.id : u.id, null);
        });
        b.on("POST", "/ws/profile/account", r -> {
            Store.User u = r.user();
            Backend.Part file = r.parts().get("file");
            u.imageUrl = file != null && file.bytes.length > 0 ? mStore.upload(file) : mStore.picture("user.png");
            return null;
        });
        b.on("GET", "/ws/profile/user", r -> {
            List<JsonObject> result = new ArrayList<>();
            for (Store.Profile p : mStore.profilesOf(r.user())) {
                result.add(mStore.profile(p));
            }
            return result;
        });
        b.on("GET", "/ws/profile/accountinfo/(\\d+)", r -> {
            Store.User u = r.user();
            Store.Profile p = mStore.profiles.get(r.id(1));
            if (p == null) {
                throw fail(PROFILE_NOT_FOUND, "Profile not found");
            }
            return mStore.userInfo(p.user, p.id, u);
        });
        b.on("PUT", "/ws/profile/(connect|disconnect|accept|block)/(\\d+)/(\\d+)", this::link);
        b.on("GET", "/ws/profile/church/(next|back)", this::followers);
        b.on("GET", "/ws/notification", this::notifications);
        b.on("PUT", "/ws/notification/(\\d+)/read", r -> {
            note(r).isNew = false;
            return null;
        });
        b.on("DELETE", "/ws/notification/(\\d+)", r -> {
            mStore.notes.remove(note(r).id);
            return null;
        });
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A CUser: the profile fields plus userId and, on sign-in, the token. */
    private JsonObject me(Store.User u, int id, String token) {
        JsonObject result = mStore.userInfo(u, id, u);
        result.addProperty("userId", u.id);
        if (token != null) {
            result.addProperty("token", token);
        }
        return result;
    }

    /** The app sends the password as typed here; it is kept as its MD5, which login then sends. */
    private Object register(Backend.Req r) {
        JsonObject body = r.json();
        String email = str(body, "email"), password = str(body, "password");
        if (blank(email) || blank(password)) {
            throw fail(VALIDATION, "E-mail and password are required");
        }
        if (mStore.userByEmail(email) != null) {
            throw fail(OBJECT_EXISTS, "A user with this e-mail is already registered");
        }
        Store.User u = new Store.User();
        u.id = mStore.next();
        u.email = email.trim();
        u.passwordHash = md5(password);
        u.firstName = str(body, "firstName");
        u.lastName = str(body, "lastName");
        u.imageUrl = mStore.picture("user.png");
        mStore.users.add(u);
        return me(u, u.id, mStore.newToken(u));
    }

    private Object login(Backend.Req r) {
        JsonObject body = r.json();
        String email = str(body, "email");
        Store.User u = blank(email) ? null : mStore.userByEmail(email);
        if (u == null) {
            throw fail(USER_NOT_FOUND, "No user is registered with this e-mail");
        }
        if (!u.passwordHash.equalsIgnoreCase(String.valueOf(str(body, "password")))) {
            throw fail(LOGIN_PASSWORD_NOT_MATCHING, "The e-mail and password do not match");
        }
        return me(u, u.id, mStore.newToken(u));
    }

    private Object changePassword(Backend.Req r) {
        Store.User u = r.user();
        JsonObject body = r.json();
        String old = str(body, "oldPassword"), password = str(body, "newPassword");
        if (old == null || !md5(old).equals(u.passwordHash)) {
            throw fail(INVALID_OLD_PASSWORD, "The current password is not correct");
        }
        if (blank(password) || !password.equals(str(body, "confirmNewPassword"))) {
            throw fail(NEW_PASSWORD_NOT_MATCHING, "The new password and its confirmation do not match");
        }
        u.passwordHash = md5(password);
        return null;
    }

    /** Signed in: changes the e-mail (the password comes as MD5). Signed out: a forgot-login request. */
    private Object changeEmail(Backend.Req r) {
        JsonObject body = r.json();
        String email = str(body, "userName");
        if (r.token() == null) {
            mStore.recoveryRequests.add("forgotLogin:" + email);
            return null;
        }
        Store.User u = r.user();
        if (!u.passwordHash.equalsIgnoreCase(String.valueOf(str(body, "password")))) {
            throw fail(LOGIN_PASSWORD_NOT_MATCHING, "The password is not correct");
        }
        if (blank(email)) {
            throw fail(VALIDATION, "The e-mail is required");
        }
        Store.User other = mStore.userByEmail(email);
        if (other != null && other != u) {
            throw fail(OBJECT_EXISTS, "A user with this e-mail is already registered");
        }
        u.email = email.trim();
        return null;
    }

    /** Applies the fields of a CUserChanges body that are present. */
    private Object saveAccount(Backend.Req r) {
        Store.User u = r.user();
        JsonObject body = r.json();
        if (body.has("firstName")) u.firstName = str(body, "firstName");
        if (body.has("lastName")) u.lastName = str(body, "lastName");
        // the body is the whole editable profile: an address part or link list it leaves out is cleared
        u.street = str(body, "street");
        u.city = str(body, "city");
        u.zip = str(body, "postCode");
        if (body.has("phone")) u.phone = str(body, "phone");
        if (body.has("aboutMe")) u.aboutMe = str(body, "aboutMe");
        if (body.has("headline")) u.headline = str(body, "headline");
        if (body.has("stateId")) {
            u.stateId = num(body, "stateId");
            u.countryId = mStore.countryOfState(u.stateId);
        } else if (body.has("countryId")) {
            u.stateId = null;
            u.countryId = num(body, "countryId");
        }
        JsonArray profiles = new JsonArray();
        if (body.has("socialProfiles")) {
            for (JsonElement e : body.getAsJsonArray("socialProfiles")) {
                JsonObject given = e.getAsJsonObject();
                Integer id = num(given, "id"), type = num(given.getAsJsonObject("profileType"), "id");
                JsonObject profileType = null;
                for (JsonElement t : mStore.data.getAsJsonArray("socialTypes")) {
                    if (type != null && t.getAsJsonObject().get("id").getAsInt() == type) {
                        profileType = t.getAsJsonObject();
                    }
                }
                if (profileType != null && !blank(str(given, "link"))) {
                    profiles.add(o("id", id != null && id > 0 ? id : mStore.next(), "link", str(given, "link"), "profileType", profileType));
                }
            }
        }
        u.socialProfiles = profiles;
        return null;
    }

    /** connect, disconnect, accept or block: the caller's profile, then the other user's profile. */
    private Object link(Backend.Req r) {
        Store.User u = r.user();
        Store.Profile mine = mStore.profiles.get(r.id(2)), other = mStore.profiles.get(r.id(3));
        if (mine == null || mine.user != u) {
            throw fail(ACCESS_DENIED, "This is not your profile");
        }
        if (other == null) {
            throw fail(PROFILE_NOT_FOUND, "Profile not found");
        }
        if (other.user == u) {
            throw fail(VALIDATION, "You cannot connect with yourself");
        }
        String ours = u.id + ":" + other.user.id, theirs = other.user.id + ":" + u.id;
        Integer request = mStore.links.get(theirs);
        switch (r.arg(1)) {
            case "connect":
                if (request != null && request != 1) {
                    connect(ours, theirs, other, mine, "accepted your connection request");
                } else if (!mStore.links.containsKey(ours)) {
                    mStore.links.put(ours, 2);
                    mStore.notify(other, mine, "would like to connect with you", "USER_PROFILE", mine.id);
                }
                return o("id", other.id, "connectionStatus", mStore.status(u, other.user), "shortProfile", mStore.follower(other, u));
            case "accept":
                if (request == null || request == 1) {
                    throw fail(VALIDATION, "There is no connection request to accept");
                }
                connect(ours, theirs, other, mine, "accepted your connection request");
                break;
            case "disconnect":
                mStore.links.remove(ours);
                mStore.links.remove(theirs);
                break;
            default:
                mStore.links.remove(ours);
                mStore.links.put(theirs, 4);
                break;
        }
        return o("id", other.id, "connectionStatus", mStore.status(u, other.user), "profileData", mStore.userInfo(other.user, other.id, u));
    }

    private void connect(String ours, String theirs, Store.Profile other, Store.Profile mine, String message) {
        mStore.links.put(ours, 1);
        mStore.links.put(theirs, 1);
        mStore.notify(other, mine, message, "USER_PROFILE", mine.id);
    }

    /** The church's followers, or with connectedOnly the connections of profileId's user. */
    private Object followers(Backend.Req r) {
        Store.User u = r.user();
        List<Store.Profile> list = new ArrayList<>();
        if ("true".equals(r.query("connectedOnly"))) {
            Store.Church church = r.churchOrNull();
            Store.Profile of = r.queryNum("profileId") != null ? mStore.profiles.get(r.queryNum("profileId")) : null;
            if (of == null) {
                throw fail(PROFILE_NOT_FOUND, "Profile not found");
            }
            for (Store.User other : mStore.users) {
                if (other != of.user && "1".equals(mStore.status(of.user, other))) {
                    List<Store.Profile> theirs = mStore.profilesOf(other);
                    Store.Profile p = church != null ? mStore.profileOf(other, church) : theirs.isEmpty() ? null : theirs.get(0);
                    if (p != null) {
                        list.add(p);
                    }
                }
            }
        } else {
            Store.Profile me = r.profile();
            for (Store.Profile p : mStore.followers(me.church)) {
                if (p != me || !"true".equals(r.query("excludeYourself"))) {
                    list.add(p);
                }
            }
        }
        list.sort((a, b) -> b.id - a.id);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Profile p : Store.page(list, p -> p.id, r.arg(1), r.queryNum("id"))) {
            rows.add(mStore.follower(p, u));
        }
        return o("rows", rows);
    }

    /** CNotifications: the caller's notifications in the header's church, and unread counts per church. */
    private Object notifications(Backend.Req r) {
        Store.User u = r.user();
        Store.Church church = r.churchOrNull();
        List<JsonObject> rows = new ArrayList<>();
        JsonObject summary = new JsonObject();
        for (Store.Profile p : mStore.profilesOf(u)) {
            int unread = 0;
            for (Store.Note n : mStore.notes.values()) {
                if (n.to == p) {
                    unread += n.isNew ? 1 : 0;
                    if (p.church == church) {
                        rows.add(o("id", n.id, "isNew", n.isNew, "image", n.image, "message", n.message, "objectType", n.type,
                                "objectId", String.valueOf(n.objectId), "createdDate", String.valueOf(n.created)));
                    }
                }
            }
            summary.add(String.valueOf(p.church.id), o("count", unread));
        }
        Collections.reverse(rows);
        Integer page = r.queryNum("page");
        int from = Math.min(rows.size(), (page != null && page > 1 ? page - 1 : 0) * Store.PAGE);
        return o("notifications", o("rows", rows.subList(from, Math.min(rows.size(), from + Store.PAGE))), "summaryForChurches", summary);
    }

    private Store.Note note(Backend.Req r) {
        Store.User u = r.user();
        Store.Note n = mStore.notes.get(r.id(1));
        if (n == null || n.to.user != u) {
            throw fail(VALIDATION, "Notification not found");
        }
        return n;
    }
}

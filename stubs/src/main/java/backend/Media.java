// Stand-in for the app's REST backend, for runs and tests on this machine: the media library
// (seeded from backend/data.json; each church shows it through its own wall posts), its
// categories and series, recent items and posts about an item.
package backend;

import static backend.Backend.VALIDATION;
import static backend.Backend.fail;
import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Media {
    private final Store mStore;

    Media(Store store) {
        mStore = store;
    }

    void routes(Backend b) {
        b.on("GET", "/ws/media//?category/list/ALL_ACTIVE", r -> {
            r.profile();
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Category c : mStore.categories.values()) {
                rows.add(o("id", c.id, "name", c.name, "description", c.description, "imageUrl", c.imageUrl));
            }
            return rows;
        });
        b.on("GET", "/ws/media/category/(\\d+)", r -> {
            r.profile();
            return o("name", category(r.id(1)).name);
        });
        b.on("GET", "/ws/media/list/ALL_ACTIVE", r -> {
            Store.Profile p = r.profile();
            Integer page = r.queryNum("page");
            List<Store.MediaItem> items = category(r.queryNum("categoryId") != null ? r.queryNum("categoryId") : -1).items;
            int from = Math.min(items.size(), (page != null && page > 1 ? page - 1 : 0) * Store.PAGE);
            return o("rows", rows(p, items.subList(from, Math.min(items.size(), from + Store.PAGE))));
        });
        b.on("GET", "/ws/media/recent/(\\d+)", r -> {
            Store.Profile p = r.profile();
            long since = System.currentTimeMillis() - r.id(1) * Store.DAY;
            List<Store.MediaItem> items = new ArrayList<>();
            for (Store.MediaItem m : mStore.media.values()) {
                if (m.created >= since) {
                    items.add(m);
                }
            }
            items.sort((x, y) -> Long.compare(x.created, y.created));
            return rows(p, items);
        });
        b.on("GET", "/ws/media/post/(\\d+)", r -> {
            Store.Profile p = r.profile();
            Integer id = mStore.postIn(p.church, r.id(1), true).mediaId;
            return mStore.mediaRow(p.church, item(id != null ? id : -1), p);
        });
        b.on("GET", "/ws/media/(\\d+)", r -> {
            Store.Profile p = r.profile();
            return mStore.mediaRow(p.church, item(r.id(1)), p);
        });
        b.on("POST", "/ws/media/(\\d+)/post", r -> {
            Store.Profile p = r.profile();
            Store.MediaItem m = item(r.id(1));
            Store.Post post = mStore.post(p.church, p, 15, "@userName@ wrote about @mediaName@", str(r.json(), "post"));
            post.mediaId = m.id;
            post.imageUrl = m.imageUrl;
            post.replacement = o("@mediaName@", m.name, "@category@", m.category.name);
            return String.valueOf(post.id);
        });
    }

    private List<JsonObject> rows(Store.Profile p, List<Store.MediaItem> items) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.MediaItem m : items) {
            rows.add(mStore.mediaRow(p.church, m, p));
        }
        return rows;
    }

    private Store.Category category(int id) {
        Store.Category c = mStore.categories.get(id);
        if (c == null) {
            throw fail(VALIDATION, "Category not found");
        }
        return c;
    }

    private Store.MediaItem item(int id) {
        Store.MediaItem m = mStore.media.get(id);
        if (m == null) {
            throw fail(VALIDATION, "Media not found");
        }
        return m;
    }
}

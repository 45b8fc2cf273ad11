// Stand-in for the app's API server (the host in ApiHost.apiBaseUrl): an in-memory server on 127.0.0.1 for tests and the start command.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users, notes, notebooks, collections, comments, chat messages and notifications are rows
 * (JsonObject) in tables; likes, follows, subscriptions and the like are pairs in relations.
 * Answers are built from them in the field names of the app's models (core/http/models).
 * A request is made by the user named in X-User-Id once that user has signed in.
 */
public class ApiServer {

    /** An answer with an error body {"error":[{"code","message"}]}, the shape CommonErrorInterceptor reads. */
    public static class ApiError extends RuntimeException {
        final int status, code;
        ApiError(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    interface Handler { Object handle(Req r); }

    private static class Route {
        final String methods; final Pattern pattern; final List<String> names; final Handler handler;
        Route(String methods, Pattern pattern, List<String> names, Handler handler) {
            this.methods = methods; this.pattern = pattern; this.names = names; this.handler = handler;
        }
    }

    /** One request: path parameters, and query, form, multipart and JSON-body values by name. */
    public static class Req {
        final Map<String, String> path = new HashMap<>();
        final Map<String, List<String>> args = new LinkedHashMap<>();
        String method, pathText;
        JsonObject me;
        String p(String name) { return path.get(name); }
        String s(String name) { List<String> v = args.get(name); return v == null || v.isEmpty() ? null : v.get(0); }
        String s(String name, String def) { String v = s(name); return v == null || v.isEmpty() ? def : v; }
        long l(String name, long def) {
            try { return Long.parseLong(s(name, String.valueOf(def))); } catch (NumberFormatException e) { return def; }
        }
        List<String> all(String name) { List<String> v = args.get(name); return v == null ? new ArrayList<String>() : v; }
        void add(String name, String value) {
            List<String> v = args.get(name);
            if (v == null) args.put(name, v = new ArrayList<>());
            v.add(value);
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
    private final Map<String, Set<String>> relations = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private long nextId = 1, lastChatAt;
    private HttpServer server;

    public ApiServer() {
        routes();
        routesC();
        routesD();
        routesG();
        routesG2();
        routesJ();
        routesK();
        routesH();
        routesJ2();
        routesJ3();
        routesE();
        routesH2();
        routesAd();
        routesAccount();
        routesReading();
        routesWriting();
        routesSocial();
        routesIslands();
        seed();
        seedSocial();
    }

    /** Listens on 127.0.0.1 on a free port. */
    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** The base URL, without a trailing slash, e.g. http://127.0.0.1:41234 */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { if (server != null) server.stop(0); }

    // ---------------------------------------------------------------- store

    private synchronized Map<Long, JsonObject> table(String name) {
        Map<Long, JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new LinkedHashMap<>());
        return t;
    }

    private JsonObject insert(String table, Object... keyValues) {
        JsonObject row = new JsonObject();
        long id = nextId++;
        row.addProperty("id", id);
        row.addProperty("created_at", now());
        for (int i = 0; i < keyValues.length; i += 2) row.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        table(table).put(id, row);
        return row;
    }

    /** A row by id, or by slug when the key is not a number. */
    private JsonObject find(String table, String key) {
        if (key == null) throw new ApiError(404, 404, "不存在");
        JsonObject byId = key.matches("\\d{1,18}") ? table(table).get(Long.parseLong(key)) : null;
        if (byId != null) return byId;
        for (JsonObject row : table(table).values()) {
            if (key.equals(str(row, "slug"))) return row;
        }
        throw new ApiError(404, 404, "不存在");
    }

    private List<JsonObject> rows(String table, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (key == null || String.valueOf(value).equals(str(row, key))) out.add(row);
        }
        return out;
    }

    private Set<String> rel(String name) {
        Set<String> r = relations.get(name);
        if (r == null) relations.put(name, r = new LinkedHashSet<>());
        return r;
    }

    private boolean has(String rel, long a, long b) { return rel(rel).contains(a + ":" + b); }

    /** Adds or removes the pair; true when that changed something. */
    private boolean link(String rel, long a, long b, boolean on) {
        return on ? rel(rel).add(a + ":" + b) : rel(rel).remove(a + ":" + b);
    }

    /** The b of every pair (a, b), or the a of every pair (a, b) when left; newest first. */
    private List<Long> linked(String rel, long id, boolean left) {
        List<Long> out = new ArrayList<>();
        for (String pair : rel(rel)) {
            String[] ab = pair.split(":");
            if (Long.parseLong(ab[left ? 1 : 0]) == id) out.add(0, Long.parseLong(ab[left ? 0 : 1]));
        }
        return out;
    }

    /** Drops the pairs, comments and submissions of a deleted row (ids are unique across tables). */
    private void purge(long id) {
        for (Set<String> pairs : relations.values()) pairs.removeIf(p -> p.startsWith(id + ":") || p.endsWith(":" + id));
        for (String t : new String[]{"comments", "submissions"}) {
            table(t).values().removeIf(row -> num(row, "note_id") == id || num(row, "collection_id") == id);
        }
    }

    private static long id(JsonObject row) { return row.get("id").getAsLong(); }

    private static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static long num(JsonObject row, String key) {
        String v = str(row, key);
        return v == null ? 0 : Long.parseLong(v);
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private JsonObject me(Req r) {
        if (r.me == null) throw new ApiError(401, 2, "请先登录");
        return r.me;
    }

    private JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- views (model field names)

    private JsonObject brief(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "slug", "nickname", "avatar", "intro"}) o.add(k, user.get(k));
        return o;
    }

    private JsonObject userView(JsonObject user, JsonObject me) {
        long id = id(user);
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("mobile_token");
        if (me == null || id(me) != id) o.remove("mobile_number");
        int publicNotes = 0, wordage = 0, likes = 0;
        List<JsonObject> notes = rows("notes", "user_id", id);
        for (JsonObject n : notes) {
            if (n.get("shared").getAsBoolean()) publicNotes++;
            wordage += num(n, "wordage");
            likes += linked("like", id(n), true).size();
        }
        o.addProperty("notes_count", notes.size());
        o.addProperty("public_notes_count", publicNotes);
        o.addProperty("private_notes_count", notes.size() - publicNotes);
        o.addProperty("total_wordage", wordage);
        o.addProperty("total_likes_received", likes);
        o.addProperty("following_count", linked("follow", id, false).size());
        o.addProperty("followers_count", linked("follow", id, true).size());
        o.addProperty("liked_notes_count", linked("like", id, false).size());
        o.addProperty("bookmarks_count", linked("bookmark", id, false).size());
        o.addProperty("notebooks_count", rows("notebooks", "user_id", id).size());
        o.addProperty("owned_collections_count", rows("collections", "owner_id", id).size());
        o.addProperty("subscriptions_count", linked("nbsub", id, false).size() + linked("csub", id, false).size());
        boolean following = me != null && has("follow", id(me), id);
        o.addProperty("is_following", following);
        o.addProperty("is_following_user", following);
        o.addProperty("is_followed", me != null && has("follow", id, id(me)));
        o.addProperty("is_followed_by_user", me != null && has("follow", id, id(me)));
        o.addProperty("is_blocking_user", me != null && has("block", id(me), id));
        return o;
    }

    private JsonObject noteView(JsonObject note, JsonObject me) {
        long id = id(note);
        JsonObject o = note.deepCopy();
        JsonObject author = find("users", str(note, "user_id"));
        JsonObject notebook = find("notebooks", str(note, "notebook_id"));
        o.add("user", brief(author));
        JsonObject nb = new JsonObject();
        nb.add("id", notebook.get("id"));
        nb.add("name", notebook.get("name"));
        o.add("notebook", nb);
        JsonArray collections = new JsonArray();
        for (long c : linked("cnote", id, true)) collections.add(collectionBrief(find("collections", "" + c)));
        o.add("collections", collections);
        o.addProperty("likes_count", linked("like", id, true).size());
        o.addProperty("comments_count", rows("comments", "note_id", id).size());
        o.addProperty("is_liked", me != null && has("like", id(me), id));
        o.addProperty("is_bookmarked", me != null && has("bookmark", id(me), id));
        o.addProperty("is_following_user", me != null && has("follow", id(me), id(author)));
        String content = str(note, "content"), text = content.replaceAll("<[^>]*>", "");
        o.addProperty("free_content", content);
        o.addProperty("mobile_content", content);
        o.addProperty("desc", text.length() > 60 ? text.substring(0, 60) : text);
        return o;
    }

    /** A list item of the flow lists (Flow: {"object":{"type":1,"data":note}}). */
    private JsonObject flow(JsonObject note, JsonObject me) {
        JsonObject object = new JsonObject();
        object.addProperty("type", 1);
        object.add("data", noteView(note, me));
        JsonObject o = new JsonObject();
        o.add("object", object);
        return o;
    }

    /** A search result (object type 18, FlowSearch: the note with its title and description as highlights). */
    private JsonObject searchFlow(JsonObject note, JsonObject me) {
        JsonObject o = flow(note, me);
        JsonObject object = o.getAsJsonObject("object");
        object.addProperty("type", 18);
        JsonObject data = object.getAsJsonObject("data");
        JsonArray title = new JsonArray();
        title.add(str(data, "title"));
        data.add("highlight_title", title);
        JsonArray desc = new JsonArray();
        desc.add(str(data, "desc"));
        data.add("highlight_desc", desc);
        return o;
    }

    private JsonObject notebookView(JsonObject notebook, JsonObject me) {
        long id = id(notebook);
        JsonObject o = notebook.deepCopy();
        o.add("user", brief(find("users", str(notebook, "user_id"))));
        int count = 0;
        for (JsonObject n : rows("notes", "notebook_id", id)) {
            if (n.get("shared").getAsBoolean() || (me != null && num(n, "user_id") == id(me))) count++;
        }
        o.addProperty("notes_count", count);
        o.addProperty("subscribers_count", linked("nbsub", id, true).size());
        boolean subscribed = me != null && has("nbsub", id(me), id);
        o.addProperty("is_subscribed", subscribed);
        o.addProperty("is_subscribing", subscribed);
        return o;
    }

    private JsonObject collectionBrief(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "slug", "title", "image"}) o.add(k, c.get(k));
        return o;
    }

    private JsonObject collectionView(JsonObject c, JsonObject me) {
        long id = id(c);
        JsonObject o = c.deepCopy();
        JsonObject owner = find("users", str(c, "owner_id"));
        o.add("owner", brief(owner));
        o.addProperty("notes_count", linked("cnote", id, false).size());
        o.addProperty("subscribers_count", linked("csub", id, true).size());
        boolean subscribed = me != null && has("csub", id(me), id);
        o.addProperty("is_subscribed", subscribed);
        o.addProperty("is_subscribing", subscribed);
        boolean editor = me != null && (id(me) == id(owner) || has("editor", id, id(me)));
        o.addProperty("is_current_user_editor", editor);
        o.addProperty("can_contribute", true);
        JsonArray coeditors = new JsonArray();
        for (long u : linked("editor", id, false)) coeditors.add(brief(find("users", "" + u)));
        o.add("coeditors", coeditors);
        o.addProperty("coeditors_count", coeditors.size());
        return o;
    }

    private JsonObject commentView(JsonObject c, JsonObject me, int children) {
        long id = id(c);
        JsonObject o = c.deepCopy();
        o.add("user", brief(find("users", str(c, "user_id"))));
        o.addProperty("likes_count", linked("clike", id, true).size());
        o.addProperty("is_liked", me != null && has("clike", id(me), id));
        o.addProperty("compiled_content", str(c, "content"));
        List<JsonObject> kids = rows("comments", "parent_id", id);
        o.addProperty("child_comments_count", kids.size());
        JsonArray list = new JsonArray();
        for (JsonObject k : kids.subList(0, Math.min(children, kids.size()))) list.add(commentView(k, me, 0));
        o.add("child_comments", list);
        return o;
    }

    /** The subscription list item (CollectionAndNotebookListRsp). */
    private JsonObject subscriptionView(String type, JsonObject row, JsonObject me) {
        JsonObject o = "collection".equals(type) ? collectionView(row, me) : notebookView(row, me);
        o.addProperty("subscription_type", type);
        o.addProperty("name", "collection".equals(type) ? str(row, "title") : str(row, "name"));
        o.addProperty("public_notes_count", o.get("notes_count").getAsInt());
        o.addProperty("source_identity", id(row) + ":" + type);
        if (type.equals("notebook")) o.addProperty("notebook_id", id(row));
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : table("notes").values()) {
            boolean in = type.equals("notebook") ? num(n, "notebook_id") == id(row) : has("cnote", id(row), id(n));
            if (in && n.get("shared").getAsBoolean()) notes.add(n);
        }
        if (!notes.isEmpty()) {
            JsonObject latest = notes.get(notes.size() - 1);
            o.add("latest_note_title", latest.get("title"));
            o.add("last_updated_at", latest.get("first_shared_at"));
        }
        o.addProperty("is_subscribing", true);
        if (!o.has("user")) o.add("user", o.get("owner"));
        return o;
    }

    private JsonObject chatMessageView(JsonObject m) {
        JsonObject o = m.deepCopy();
        o.add("user", brief(find("users", str(m, "user_id"))));
        return o;
    }

    // ---------------------------------------------------------------- events

    /**
     * A notification for the user, of the kind "source-event-target" that the app counts and filters
     * by (NotificationTypes), holding a feed object (TimelineRB).
     */
    private void notify(long userId, String sourceType, JsonObject source, String event, String targetType, JsonObject target) {
        if (source != null && sourceType.equals("User") && id(source) == userId) return;
        JsonObject feed = new JsonObject();
        feed.addProperty("id", nextId);
        feed.addProperty("event", event);
        feed.addProperty("created_at", now());
        feed.add("source", entity(sourceType, source));
        feed.add("target", entity(targetType, target));
        JsonObject notifiable = new JsonObject();
        notifiable.addProperty("type", "feed");
        notifiable.add("object", feed);
        String kind = sourceType.toLowerCase() + "-" + event + "-" + targetType.toLowerCase();
        insert("notifications", "user_id", userId, "kind", kind, "read", false, "notifiable", notifiable);
    }

    /** An entry of the user's own timeline (v3/users/{id}/activities). */
    private void activity(JsonObject user, String event, String targetType, JsonObject target) {
        JsonObject feed = new JsonObject();
        feed.addProperty("id", nextId);
        feed.addProperty("event", event);
        feed.addProperty("created_at", now());
        feed.add("source", entity("User", brief(user)));
        feed.add("target", entity(targetType, target));
        JsonObject object = new JsonObject();
        object.addProperty("type", 2);
        object.add("data", feed);
        insert("activities", "user_id", id(user), "object", object);
    }

    private JsonObject entity(String type, JsonObject object) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("object", object);
        return o;
    }

    // ---------------------------------------------------------------- paging

    /** Applies max_id / since_id (inclusive) and page / count. */
    private JsonArray page(List<JsonObject> items, Req r) {
        long maxId = r.l("max_id", 0), sinceId = r.l("since_id", 0);
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject o : items) {
            long id = o.has("id") ? id(o) : 0;
            if ((maxId <= 0 || id <= maxId) && (sinceId <= 0 || id >= sinceId)) kept.add(o);
        }
        int count = (int) r.l("count", r.l("per_page", 20)), page = (int) Math.max(1, r.l("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(kept.size(), page * count); i++) out.add(kept.get(i));
        return out;
    }

    // ---------------------------------------------------------------- routes

    private void on(String methods, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        routes.add(new Route(methods, Pattern.compile(regex.toString()), names, handler));
    }

    private void routes() {
        // ----- account
        on("POST", "v3/users/sign_in", r -> {
            JsonObject user = null;
            String name = r.s("sign_in_name", "");
            for (JsonObject u : table("users").values()) {
                if (name.equals(str(u, "mobile_number")) || name.equals(str(u, "email"))) user = u;
            }
            if (user == null) throw new ApiError(422, 105, "该账号尚未注册");
            if (!r.s("password", "").equals(str(user, "password"))) throw new ApiError(422, 1, "手机号/邮箱或密码错误");
            user.addProperty("mobile_token", UUID.randomUUID().toString().replace("-", ""));
            return myInfo(user);
        });
        on("POST", "v3/sign_out", r -> {
            me(r).remove("mobile_token");
            return ok("已退出");
        });
        on("GET", "v3/my/info", r -> myInfo(me(r)));
        on("GET", "v3/my/settings", r -> mySettings(me(r)));
        on("PUT", "v3/my/settings", r -> {
            JsonObject user = me(r);
            if (r.s("enable_find_by_phone") != null) user.addProperty("enable_find_by_phone", Boolean.parseBoolean(r.s("enable_find_by_phone")));
            return mySettings(user);
        });
        on("GET", "v5/my/account_info", r -> {
            JsonObject o = ok("");
            o.addProperty("id", id(me(r)));
            o.addProperty("notes_count", rows("notes", "user_id", id(r.me)).size());
            return o;
        });
        on("POST", "v1/users/{id}/mobile_token", r -> {
            JsonObject o = new JsonObject();
            o.add("token", me(r).get("mobile_token"));
            return o;
        });
        // ----- users
        on("GET", "v2/users/{id}", r -> userView(find("users", r.p("id")), r.me));
        on("PUT", "v1/users/{id}", r -> {
            JsonObject user = me(r);
            if (!r.p("id").equals(String.valueOf(id(user)))) throw new ApiError(403, 403, "没有权限");
            for (String k : new String[]{"nickname", "intro", "homepage", "gender", "birthdate", "email"}) {
                if (r.s(k) != null) user.addProperty(k, r.s(k));
            }
            // A new avatar comes as the multipart "upload_avatar" file; the user gets a fresh address for it.
            if (r.s("upload_avatar") != null) user.addProperty("avatar", url() + "/upload_images/avatar-" + id(user) + "-" + UUID.randomUUID() + ".jpg");
            return myInfo(user);
        });
        on("POST", "v2/users/{id}/follow", r -> follow(r, true));
        on("POST", "v2/users/{id}/unfollow", r -> follow(r, false));
        on("DELETE", "v2/my/followers/{id}", r -> {
            link("follow", id(find("users", r.p("id"))), id(me(r)), false);
            return ok("已移除");
        });
        on("GET", "v1/users/{id}/{type}", r -> {
            long id = id(find("users", r.p("id")));
            String type = r.p("type");
            if (type.equals("notebooks")) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject nb : rows("notebooks", "user_id", id)) out.add(notebookView(nb, r.me));
                return page(out, r);
            }
            if (type.equals("collections")) return userCollections(id, r);
            if (!type.equals("following") && !type.equals("followers")) throw new ApiError(404, 404, "不存在");
            List<JsonObject> out = new ArrayList<>();
            for (long u : linked("follow", id, type.equals("followers"))) out.add(userView(find("users", "" + u), r.me));
            return page(out, r);
        });
        on("GET", "v2/blacklists", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long u : linked("block", id(me(r)), false)) out.add(userView(find("users", "" + u), r.me));
            return page(out, r);
        });
        on("POST", "v2/blacklists/{action}", r -> {
            link("block", id(me(r)), id(find("users", r.s("target_user_id"))), r.p("action").equals("add"));
            return ok("");
        });
        on("GET", "v2/search/users", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : table("users").values()) {
                if (str(u, "nickname").contains(r.s("q", ""))) out.add(userView(u, r.me));
            }
            return page(out, r);
        });
        // ----- notes
        on("GET", "v3/notes/{id}", r -> {
            JsonObject note = readable(find("notes", r.p("id")), r.me);
            note.addProperty("views_count", num(note, "views_count") + 1);
            return noteView(note, r.me);
        });
        on("POST", "v2/author/notes", r -> {
            JsonObject user = me(r);
            List<JsonObject> own = rows("notebooks", "user_id", id(user));
            if (r.s("notebook_id") == null && own.isEmpty()) throw new ApiError(422, 422, "请先新建文集");
            JsonObject notebook = r.s("notebook_id") != null ? find("notebooks", r.s("notebook_id")) : own.get(0);
            if (num(notebook, "user_id") != id(user)) throw new ApiError(403, 403, "没有权限");
            JsonObject note = insert("notes", "user_id", id(user), "notebook_id", id(notebook), "views_count", 0,
                    "note_type", r.s("note_type", "plain"), "shared", false, "commentable", true);
            note.addProperty("slug", Long.toHexString(id(note) * 7919));
            writeNote(note, r, Boolean.parseBoolean(r.s("publicize", "false")));
            return noteView(note, user);
        });
        on("PUT", "v3/author/notes/{id}", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            writeNote(note, r, Boolean.parseBoolean(r.s("public", String.valueOf(note.get("shared").getAsBoolean()))));
            return noteView(note, r.me);
        });
        on("PUT", "v3/author/notes/{id}/{action}", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            if (!r.p("action").matches("publicize|privatize")) throw new ApiError(404, 404, "不存在");
            share(note, r.p("action").equals("publicize"));
            return noteView(note, r.me);
        });
        on("POST", "v1/write/notes/{id}/privatize", r -> {
            share(own(find("notes", r.p("id")), r), false);
            return ok("");
        });
        on("DELETE", "v1/write/notes/{id}", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            table("notes").remove(id(note));
            purge(id(note));
            return ok("已删除");
        });
        on("GET", "v1/write/notes/{id}/content", r -> noteView(own(find("notes", r.p("id")), r), r.me));
        on("GET", "v2/write/notes", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "user_id", id(me(r)))) out.add(0, noteView(n, r.me));
            return page(out, r);
        });
        on("POST", "v2/write/notes/{id}/change_notebook", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            JsonObject notebook = find("notebooks", r.s("notebook_id"));
            if (num(notebook, "user_id") != id(r.me)) throw new ApiError(403, 403, "没有权限");
            note.add("notebook_id", notebook.get("id"));
            return ok("");
        });
        on("GET", "v4/users/{id}/notes", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "user_id", id(find("users", r.p("id"))))) {
                if (n.get("shared").getAsBoolean()) out.add(0, flow(n, r.me));
            }
            return page(out, r);
        });
        on("GET", "v3/users/{id}/activities", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : rows("activities", "user_id", id(find("users", r.p("id"))))) out.add(0, a);
            return page(out, r);
        });
        on("GET", "v3/hot_notes|v5/discover|v5/discover/recommend|v4/search/top_notes", r -> {
            List<JsonObject> out = new ArrayList<>();
            // A signed-in reader's discover cards carry the "not interested" menu, and the notes he turned down stay out.
            boolean discover = r.pathText.startsWith("v5/discover") && r.me != null;
            for (JsonObject n : rows("notes", "shared", true)) {
                if (discover && has("uninterested", id(r.me), id(n))) continue;
                JsonObject flow = flow(n, r.me);
                if (discover) flow.add("menu", dislikeMenu(n, r.me));
                out.add(0, flow);
            }
            return page(out, r);
        });
        on("GET", "v4/search/notes|v2/search/notes", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "shared", true)) {
                if ((str(n, "title") + str(n, "content")).contains(r.s("q", ""))) out.add(0, searchFlow(n, r.me));
            }
            return page(out, r);
        });
        // ----- likes and bookmarks
        on("POST|DELETE", "v{v}/notes/{id}/voteup", r -> {
            JsonObject note = readable(find("notes", r.p("id")), me(r));
            boolean on = r.method.equals("POST");
            if (link("like", id(r.me), id(note), on) && on) {
                notify(num(note, "user_id"), "User", brief(r.me), "like_something", "Note", noteView(note, null));
                activity(r.me, "like_something", "Note", noteView(note, null));
            }
            JsonObject o = ok("");
            o.addProperty("id", id(note));
            return o;
        });
        on("GET", "v2/notes/{id}/liked_users", r -> {
            long note = id(find("notes", r.p("id")));
            List<JsonObject> out = new ArrayList<>();
            for (long u : linked("like", note, true)) {
                if (r.s("only_following", "false").equals("true") && (r.me == null || !has("follow", id(r.me), u))) continue;
                JsonObject o = new JsonObject();
                o.add("user", brief(find("users", "" + u)));
                o.addProperty("liked_at", now());
                o.addProperty("id", u);
                out.add(o);
            }
            return page(out, r);
        });
        on("GET", "v5/users/{id}/liked_notes", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long n : linked("like", id(find("users", r.p("id"))), false)) out.add(noteView(find("notes", "" + n), r.me));
            return page(out, r);
        });
        on("POST", "v1/notes/{id}/{action}", r -> {
            JsonObject note = find("notes", r.p("id"));
            if (!r.p("action").matches("bookmark|unbookmark")) throw new ApiError(404, 404, "不存在");
            link("bookmark", id(me(r)), id(note), r.p("action").equals("bookmark"));
            JsonObject o = ok("");
            o.addProperty("id", id(note));
            o.addProperty("is_bookmarked", has("bookmark", id(r.me), id(note)));
            return o;
        });
        on("GET", "v2/bookmarks", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long n : linked("bookmark", id(me(r)), false)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n);
                o.add("note", noteView(find("notes", "" + n), r.me));
                out.add(o);
            }
            return page(out, r);
        });
        // ----- comments
        on("GET", "v4/notes/{id}/comments|v4/notes/{id}/featured_comments", r -> {
            JsonObject note = readable(find("notes", r.p("id")), r.me);
            List<JsonObject> out = new ArrayList<>();
            int floor = 0;
            for (JsonObject c : rows("comments", "note_id", id(note))) {
                if (num(c, "parent_id") != 0) continue;
                c.addProperty("floor", ++floor);
                if (r.s("commenter_id") != null && num(c, "user_id") != r.l("commenter_id", 0)) continue;
                out.add(commentView(c, r.me, (int) r.l("with_children_count", 3)));
            }
            String order = r.s("order", "desc");
            if (order.equals("likes_count")) {
                Collections.sort(out, (a, b) -> b.get("likes_count").getAsInt() - a.get("likes_count").getAsInt());
            } else if (!order.equals("asc")) {
                Collections.reverse(out);
            }
            return page(out, r);
        });
        on("POST", "v4/notes/{id}/comments", r -> {
            JsonObject note = readable(find("notes", r.p("id")), me(r));
            String content = r.s("content", "").trim();
            if (content.isEmpty()) throw new ApiError(422, 422, "评论内容不能为空");
            if (!note.get("commentable").getAsBoolean()) throw new ApiError(422, 422, "作者关闭了评论");
            long parent = r.l("parent_id", 0);
            if (parent != 0 && num(find("comments", "" + parent), "note_id") != id(note)) throw new ApiError(404, 404, "不存在");
            JsonObject c = insert("comments", "note_id", id(note), "user_id", id(r.me), "parent_id", parent,
                    "content", content, "note_author_id", num(note, "user_id"));
            JsonObject view = commentView(c, r.me, 0);
            view.add("note", noteView(note, null));
            notify(num(note, "user_id"), "User", brief(r.me), "comment_on_note", "Comment", view);
            long parentAuthor = parent == 0 ? 0 : num(find("comments", "" + parent), "user_id");
            if (parentAuthor != 0 && parentAuthor != num(note, "user_id")) notify(parentAuthor, "User", brief(r.me), "comment_on_note", "Comment", view);
            activity(r.me, "comment_on_note", "Comment", view);
            return view;
        });
        on("GET", "v4/comments/{id}/children", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : rows("comments", "parent_id", id(find("comments", r.p("id"))))) out.add(commentView(c, r.me, 0));
            return page(out, r);
        });
        on("GET", "v4/comments/{id}/conversation", r -> {
            JsonObject c = find("comments", r.p("id"));
            while (num(c, "parent_id") != 0) c = find("comments", str(c, "parent_id"));
            return commentView(c, r.me, (int) r.l("count", 20));
        });
        on("DELETE", "v1/comments/{id}", r -> {
            JsonObject c = find("comments", r.p("id"));
            if (num(c, "user_id") != id(me(r)) && num(c, "note_author_id") != id(r.me)) throw new ApiError(403, 403, "没有权限");
            table("comments").remove(id(c));
            for (JsonObject child : rows("comments", "parent_id", id(c))) table("comments").remove(id(child));
            return ok("已删除");
        });
        on("POST", "v3/comments/{id}/{action}", r -> {
            JsonObject c = find("comments", r.p("id"));
            if (!r.p("action").matches("like|unlike")) throw new ApiError(404, 404, "不存在");
            boolean on = r.p("action").equals("like");
            if (link("clike", id(me(r)), id(c), on) && on) {
                notify(num(c, "user_id"), "User", brief(r.me), "like_something", "Comment", commentView(c, null, 0));
            }
            return linked("clike", id(c), true).size();
        });
        // ----- notebooks
        on("GET", "v2/write/notebooks", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject nb : rows("notebooks", "user_id", id(me(r)))) out.add(notebookView(nb, r.me));
            return page(out, r);
        });
        on("POST", "v1/write/notebooks", r -> {
            String name = r.s("name", r.s("notebook[name]", "")).trim();
            if (name.isEmpty()) throw new ApiError(422, 422, "文集名不能为空");
            return notebookView(insert("notebooks", "user_id", id(me(r)), "name", name), r.me);
        });
        on("PUT", "v1/write/notebooks/{id}", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            if (num(nb, "user_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
            nb.addProperty("name", r.s("notebook[name]", r.s("name", str(nb, "name"))));
            return notebookView(nb, r.me);
        });
        on("DELETE", "v1/write/notebooks/{id}", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            if (num(nb, "user_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
            if (!rows("notes", "notebook_id", id(nb)).isEmpty()) throw new ApiError(422, 422, "文集中还有文章");
            table("notebooks").remove(id(nb));
            return ok("已删除");
        });
        on("GET", "v2/notebooks/{id}", r -> notebookView(find("notebooks", r.p("id")), r.me));
        on("GET", "v2/notebooks/{id}/notes|v1/write/notebooks/{id}/notes|v2/write/notebooks/{id}/notes", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            boolean owner = r.me != null && num(nb, "user_id") == id(r.me);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "notebook_id", id(nb))) {
                if (owner || n.get("shared").getAsBoolean()) out.add(0, noteView(n, r.me));
            }
            if ("asc".equals(r.s("order_by")) || "seq".equals(r.s("order_by"))) Collections.reverse(out);
            return page(out, r);
        });
        on("POST", "v1/notebooks/{id}/{action}", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            if (!r.p("action").matches("subscribe|unsubscribe")) throw new ApiError(404, 404, "不存在");
            boolean on = r.p("action").equals("subscribe");
            if (link("nbsub", id(me(r)), id(nb), on) && on) {
                notify(num(nb, "user_id"), "User", brief(r.me), "like_something", "Notebook", notebookView(nb, null));
            }
            JsonObject o = ok("");
            o.addProperty("id", id(nb));
            o.addProperty("is_subscribed", on);
            o.addProperty("count", linked("nbsub", id(nb), true).size());
            return o;
        });
        on("GET", "v2/notebooks/{id}/subscribers|v2/collections/{id}/subscribers", r -> {
            boolean notebook = r.p("id") != null && r.pathText.startsWith("v2/notebooks");
            long id = id(find(notebook ? "notebooks" : "collections", r.p("id")));
            List<JsonObject> out = new ArrayList<>();
            for (long u : linked(notebook ? "nbsub" : "csub", id, true)) out.add(userView(find("users", "" + u), r.me));
            return page(out, r);
        });
        // ----- collections and subscriptions
        on("POST", "v2/collections", r -> {
            String title = r.s("title", r.s("collection[title]", "")).trim();
            if (title.isEmpty()) throw new ApiError(422, 422, "专题名不能为空");
            JsonObject c = insert("collections", "owner_id", id(me(r)), "title", title,
                    "description", r.s("description", r.s("content", r.s("collection[description]", ""))),
                    "audit_contribute", Boolean.parseBoolean(r.s("audit_contribute", "false")));
            c.addProperty("slug", Long.toHexString(id(c) * 104729));
            for (String u : r.all("editors[]")) link("editor", id(c), Long.parseLong(u), true);
            return collectionView(c, r.me);
        });
        on("DELETE", "v2/collections/{id}/editors|v2/my/collection_editors", r -> {
            JsonObject c = find("collections", r.p("id") != null ? r.p("id") : r.s("collection_id", ""));
            if (r.p("id") != null && num(c, "owner_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
            link("editor", id(c), r.p("id") != null ? id(find("users", r.s("user_id", ""))) : id(me(r)), false);
            return ok("");
        });
        on("GET", "v2/collections/{id}", r -> collectionView(find("collections", r.p("id")), r.me));
        on("PUT", "v1/collections/{id}", r -> {
            JsonObject c = editable(find("collections", r.p("id")), r);
            for (String k : new String[]{"title", "description"}) {
                String v = r.s(k, r.s("collection[" + k + "]", k.equals("description") ? r.s("content") : null));
                if (v != null) c.addProperty(k, v);
            }
            return collectionView(c, r.me);
        });
        on("DELETE", "v2/collections/{id}", r -> {
            JsonObject c = find("collections", r.p("id"));
            if (num(c, "owner_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
            table("collections").remove(id(c));
            purge(id(c));
            return ok("已删除");
        });
        on("POST", "v2/collections/{id}/{action}", r -> {
            JsonObject c = find("collections", r.p("id"));
            if (!r.p("action").matches("subscribe|unsubscribe")) return submit(c, r);
            boolean on = r.p("action").equals("subscribe");
            if (link("csub", id(me(r)), id(c), on) && on) {
                notify(num(c, "owner_id"), "User", brief(r.me), "like_something", "Collection", collectionView(c, null));
            }
            return ok("");
        });
        on("GET", "v2/collections/{id}/notes|v5/collections/{id}/notes", r -> {
            JsonObject c = find("collections", r.p("id"));
            List<JsonObject> out = new ArrayList<>();
            for (long n : linked("cnote", id(c), false)) {
                JsonObject note = find("notes", "" + n);
                if (!note.get("shared").getAsBoolean()) continue;
                if (r.pathText.startsWith("v5")) {
                    out.add(flow(note, r.me));
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", n);
                    o.add("note", noteView(note, r.me));
                    out.add(o);
                }
            }
            return page(out, r);
        });
        on("POST|DELETE", "v{v}/collections/{id}/notes/{note}", r -> {
            JsonObject c = editable(find("collections", r.p("id")), r);
            JsonObject note = find("notes", r.p("note"));
            boolean on = r.method.equals("POST");
            boolean changed = link("cnote", id(c), id(note), on);
            JsonObject o = ok("");
            o.add("collection", collectionBrief(c));
            o.add("note", noteView(note, r.me));
            o.addProperty("collection_note_state", on ? "approved" : "removed");
            if (changed && on) notify(num(note, "user_id"), "Collection", collectionBrief(c), "add_note", "CollectionNote", o);
            return o;
        });
        on("GET", "v2/collections/{id}/submissions|v2/mine/collection_submissions", r -> {
            List<JsonObject> out = new ArrayList<>();
            JsonObject only = r.p("id") == null ? null : editable(find("collections", r.p("id")), r);
            for (JsonObject s : table("submissions").values()) {
                boolean match = only != null ? num(s, "collection_id") == id(only) : num(s, "user_id") == id(me(r));
                if (match && (r.s("state") == null || r.s("state").equals(str(s, "state")))) out.add(0, submissionView(s, r.me));
            }
            return page(out, r);
        });
        on("POST", "v{v}/collection_submissions/{id}/{action}", r -> {
            JsonObject s = find("submissions", r.p("id"));
            JsonObject c = find("collections", str(s, "collection_id"));
            String action = r.p("action");
            if (action.equals("withdraw")) {
                if (num(s, "user_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
                s.addProperty("state", "withdrawn");
            } else {
                editable(c, r);
                if (!action.matches("approve|decline")) throw new ApiError(404, 404, "不存在");
                s.addProperty("state", action.equals("approve") ? "approved" : "declined");
                if (action.equals("approve")) link("cnote", id(c), num(s, "note_id"), true);
                notify(num(s, "user_id"), "Collection", collectionBrief(c), action + "_note", "CollectionSubmission", submissionView(s, null));
            }
            return submissionView(s, r.me);
        });
        on("GET", "v2/users/{id}/collections|v1/users/{id}/collections", r -> userCollections(id(find("users", r.p("id"))), r));
        on("GET", "v2/users/{id}/subscriptions|v3/users/{id}/subscriptions", r -> subscriptions(id(find("users", r.p("id"))), r));
        on("GET", "v3/subscriptions", r -> {
            JsonObject o = new JsonObject();
            o.add("subscriptions", subscriptions(id(me(r)), r));
            return o;
        });
        // ----- recommendation categories: the caller's chosen ones in order, else the defaults
        on("GET", "v5/discover/sub_types", r -> {
            List<Long> chosen = chosenSubTypes(r.me);
            List<JsonObject> out = new ArrayList<>();
            if (r.s("state", "selected").equals("selected")) {
                for (long t : chosen) out.add(find("sub_types", "" + t));
            } else {
                for (JsonObject t : table("sub_types").values()) if (!chosen.contains(id(t))) out.add(t);
            }
            JsonArray a = new JsonArray();
            for (JsonObject t : out) a.add(t);
            return a;
        });
        on("POST", "v5/discover/sub_types/select", r -> {
            long me = id(me(r));
            for (long t : linked("subsel", me, false)) link("subsel", me, t, false);
            List<String> ids = r.all("ids[]");
            for (int i = ids.size() - 1; i >= 0; i--) link("subsel", me, id(find("sub_types", ids.get(i))), true);
            return ok("");
        });
        on("GET", "v2/mine/has_subscribed", r -> {
            long me = id(me(r));
            JsonObject o = new JsonObject();
            o.addProperty("has_subscribed", !linked("follow", me, false).isEmpty() || !linked("csub", me, false).isEmpty()
                    || !linked("nbsub", me, false).isEmpty());
            return o;
        });
        // Users the caller does not follow, then collections the caller does not subscribe to.
        on("GET", "v2/subscriptions/recommended", r -> {
            long me = r.me == null ? 0 : id(r.me);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : table("users").values()) {
                if (id(u) == me || has("follow", me, id(u))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("source_type", "User");
                o.add("source", userView(u, r.me));
                out.add(o);
            }
            for (JsonObject c : table("collections").values()) {
                if (has("csub", me, id(c))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("source_type", "Collection");
                o.add("source", collectionView(c, r.me));
                out.add(o);
            }
            return page(out, r);
        });
        on("GET", "v2/notes/{id}/collections", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long c : linked("cnote", id(find("notes", r.p("id"))), true)) out.add(collectionView(find("collections", "" + c), r.me));
            return page(out, r);
        });
        on("GET", "v2/search/collections", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : table("collections").values()) {
                if (str(c, "title").contains(r.s("q", ""))) out.add(collectionView(c, r.me));
            }
            return page(out, r);
        });
        // ----- social accounts
        on("POST", "v2/accesses|v3/accesses", r -> {
            // Binds the provider's account to the signed-in user and answers the user's accounts of that provider.
            JsonObject user = me(r);
            String provider = r.s("provider", "");
            if (provider.isEmpty()) throw new ApiError(422, 1, "缺少 provider");
            JsonObject sns = new JsonObject();
            sns.addProperty("id", id(user));
            sns.addProperty("name", provider);
            sns.addProperty("nickname", str(user, "nickname"));
            JsonArray snses = new JsonArray();
            snses.add(sns);
            JsonObject o = new JsonObject();
            o.addProperty("provider", provider);
            o.add("snses", snses);
            return o;
        });
        // ----- islands (groups)
        on("GET", "v5/my/subscription_groups", r -> {
            // Joined islands, latest update first; since_last_updated_at / max_last_updated_at page by update time.
            long since = r.l("since_last_updated_at", 0), max = r.l("max_last_updated_at", 0);
            List<JsonObject> out = new ArrayList<>();
            for (long g : linked("gmember", id(me(r)), false)) {
                JsonObject group = find("groups", "" + g);
                long at = num(group, "last_updated_at");
                if ((since <= 0 || at > since) && (max <= 0 || at < max)) out.add(group);
            }
            out.sort((a, b) -> Long.compare(num(b, "last_updated_at"), num(a, "last_updated_at")));
            JsonArray list = new JsonArray();
            for (JsonObject g : out.subList(0, Math.min(out.size(), (int) r.l("count", 15)))) list.add(g);
            return list;
        });
        // ----- notifications
        on("GET", "v1/notifications", r -> {
            List<String> types = r.all("types[]");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notifications", "user_id", id(me(r)))) {
                if (types.isEmpty() || types.contains(str(n, "kind"))) out.add(0, n);
            }
            JsonArray answer = page(out, r);
            for (JsonElement n : answer) n.getAsJsonObject().addProperty("read", true);
            return answer;
        });
        on("GET", "v1/notifications/unread_counts", r -> {
            JsonObject counts = new JsonObject();
            for (JsonObject n : rows("notifications", "user_id", id(me(r)))) {
                String kind = str(n, "kind");
                if (!n.get("read").getAsBoolean()) counts.addProperty(kind, (counts.has(kind) ? counts.get(kind).getAsInt() : 0) + 1);
            }
            for (JsonObject m : rows("messages", "to_id", id(r.me))) {
                if (!m.get("read").getAsBoolean()) counts.addProperty("chat_message", (counts.has("chat_message") ? counts.get("chat_message").getAsInt() : 0) + 1);
            }
            return counts;
        });
        // ----- chat
        on("POST", "v2/chat_messages", r -> {
            JsonObject to = find("users", r.s("opposite_user_id", r.s("user_id", "")));
            if (has("block", id(to), id(me(r)))) throw new ApiError(422, 422, "对方已将你加入黑名单");
            String content = r.s("content", "").trim();
            if (content.isEmpty()) throw new ApiError(422, 422, "消息不能为空");
            JsonObject m = insert("messages", "user_id", id(r.me), "to_id", id(to), "content", content,
                    "uuid", r.s("uuid", UUID.randomUUID().toString()), "read", false);
            // Chat times are in milliseconds, one apart at least, so since/max cursors never skip one.
            lastChatAt = Math.max(System.currentTimeMillis(), lastChatAt + 1);
            m.addProperty("created_at", lastChatAt);
            return chatMessageView(m);
        });
        on("GET", "v5/my/chat_messages", r -> {
            long me = id(me(r)), other = r.l("opposite_user_id", 0);
            long since = r.l("since_timestamp", 0), max = r.l("max_timestamp", Long.MAX_VALUE);  // milliseconds
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject m : conversation(me, other)) {
                if (num(m, "to_id") == me) m.addProperty("read", true);
                long at = num(m, "created_at");
                if (at >= since && at < max) all.add(chatMessageView(m));
            }
            int count = (int) r.l("count", 20);
            JsonArray out = new JsonArray();
            for (JsonObject m : all.subList(Math.max(0, all.size() - count), all.size())) out.add(m);
            return out;
        });
        on("GET", "v2/chats", r -> {
            long me = id(me(r));
            Map<Long, JsonObject> chats = new LinkedHashMap<>();
            for (JsonObject m : table("messages").values()) {
                long other = num(m, "user_id") == me ? num(m, "to_id") : num(m, "to_id") == me ? num(m, "user_id") : -1;
                if (other < 0 || m.has("hidden_" + me)) continue;
                JsonObject chat = chats.remove(other);
                if (chat == null) {
                    chat = new JsonObject();
                    chat.addProperty("id", other);
                    chat.add("user", userView(find("users", "" + other), r.me));
                    chat.addProperty("unread_messages_count", 0);
                }
                chat.add("last_message_content", m.get("content"));
                chat.add("last_message_created_at", m.get("created_at"));
                if (num(m, "to_id") == me && !m.get("read").getAsBoolean()) {
                    chat.addProperty("unread_messages_count", chat.get("unread_messages_count").getAsInt() + 1);
                }
                chats.put(other, chat);
            }
            List<JsonObject> out = new ArrayList<>(chats.values());
            Collections.reverse(out);
            return page(out, r);
        });
        on("DELETE", "v2/chats/{id}", r -> {
            long me = id(me(r));
            for (JsonObject m : conversation(me, Long.parseLong(r.p("id")))) m.addProperty("hidden_" + me, true);
            return ok("已删除");
        });
        on("GET", "v2/chats/search_users", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long u : linked("follow", id(me(r)), false)) {
                JsonObject user = find("users", "" + u);
                if (str(user, "nickname").contains(r.s("q", ""))) out.add(userView(user, r.me));
            }
            return page(out, r);
        });
    }

    // ---------------------------------------------------------------- route helpers

    private JsonObject myInfo(JsonObject user) {
        JsonObject o = userView(user, user);
        o.add("mobile_token", user.get("mobile_token"));
        return o;
    }

    /** The user's privacy settings (MySettingsResponse); finding by phone is on until turned off. */
    private JsonObject mySettings(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(user));
        o.addProperty("user_id", id(user));
        o.addProperty("enable_find_by_phone", user.has("enable_find_by_phone") ? user.get("enable_find_by_phone").getAsBoolean() : true);
        return o;
    }

    private JsonObject follow(Req r, boolean on) {
        JsonObject user = find("users", r.p("id"));
        if (id(user) == id(me(r))) throw new ApiError(422, 422, "不能关注自己");
        if (link("follow", id(r.me), id(user), on) && on) {
            notify(id(user), "User", brief(r.me), "like_something", "User", brief(user));
            activity(r.me, "like_something", "User", brief(user));
        }
        return ok(on ? "关注成功" : "已取消关注");
    }

    /** A note the viewer may read: public, or the viewer's own. */
    private JsonObject readable(JsonObject note, JsonObject me) {
        if (note.get("shared").getAsBoolean() || (me != null && num(note, "user_id") == id(me))) return note;
        throw new ApiError(404, 404, "文章不存在或已被作者设为私密");
    }

    // ----- routes of part C

    private void routesC() {
        // daily writing: joined once the user has a note, the streak counts days with a note up to today
        on("GET", "v5/widgets/daily_activity", r -> {
            Set<Long> days = new java.util.HashSet<>();
            for (JsonObject note : rows("notes", "user_id", id(me(r)))) days.add(num(note, "created_at") / 86400);
            long today = now() / 86400, day = days.contains(today) ? today : today - 1;
            int streak = 0;
            while (days.contains(day--)) streak++;
            JsonObject o = new JsonObject();
            o.addProperty("joined", !days.isEmpty());
            o.addProperty("today_finished", days.contains(today));
            o.addProperty("days", streak);
            return o;
        });
        // write-an-article widget: the author's public notes and words written
        on("GET", "v5/widgets/author_info", r -> {
            JsonObject o = userView(me(r), r.me);
            o.add("notes_count", o.get("public_notes_count"));
            return o;
        });
    }

    // ----- routes of part D

    private void routesD() {
        // The trending lists (24 hours, 7 days, 30 days): notes shared within the span, most read first.
        on("GET", "v3/trending/(daily2|weekly|monthly)", r -> {
            long span = r.pathText.endsWith("daily2") ? 1 : r.pathText.endsWith("weekly") ? 7 : 30;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "shared", true)) {
                if (num(n, "created_at") >= now() - span * 86400) out.add(n);
            }
            out.sort((a, b) -> Long.compare(num(b, "views_count"), num(a, "views_count")));
            for (int i = 0; i < out.size(); i++) out.set(i, flow(out.get(i), r.me));
            return page(out, r);
        });
        // The new user's topic picker: every collection, marked when the caller subscribes to it (SpecialTopic).
        on("GET", "v2/subscriptions/recommended_collections", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : table("collections").values()) {
                JsonObject o = collectionBrief(c);
                o.addProperty("is_subscribed", r.me != null && has("csub", id(r.me), id(c)));
                out.add(o);
            }
            return page(out, r);
        });
        on("POST", "v2/collections/subscribe_in_batch", r -> {
            long me = id(me(r));
            for (String c : r.all("subscribe_ids[]")) link("csub", me, id(find("collections", c)), true);
            for (String c : r.all("unsubscribe_ids[]")) link("csub", me, id(find("collections", c)), false);
            return ok("");
        });
        // Users to follow: the owners, editors and authors of the given collections, or anyone not yet seen.
        on("GET", "v2/collection_recommended_users", r -> {
            Set<Long> users = new LinkedHashSet<>();
            for (String key : r.all("collection_ids[]")) {
                JsonObject c = find("collections", key);
                users.add(num(c, "owner_id"));
                users.addAll(linked("editor", id(c), false));
                for (long n : linked("cnote", id(c), false)) users.add(num(find("notes", "" + n), "user_id"));
            }
            return page(recommendUsersD(users, new ArrayList<String>(), r), r);
        });
        on("GET", "v2/recommendations/users", r -> {
            Set<Long> users = new LinkedHashSet<>();
            for (JsonObject u : table("users").values()) users.add(id(u));
            return page(recommendUsersD(users, r.all("seen_ids[]"), r), r);
        });
        // "v2/collections/pending" (the collections the caller edits, with their pending submissions) shares the
        // pattern of v2/collections/{id}: this route takes "pending" and hands every other id on, and goes first.
        final Handler showCollection = handler("GET", "v2/collections/([^/]+)");
        on("GET", "v2/collections/{id}", r -> "pending".equals(r.p("id")) ? pendingCollectionsD(r) : showCollection.handle(r));
        routes.add(0, routes.remove(routes.size() - 1));
        // A category's recommended notes (新上榜 and the others): the shared notes, newest first, paged by
        // max_recommended_at (the time a note was shared) or page.
        on("GET", "v2/recommendations/notes", r -> {
            long max = r.l("max_recommended_at", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "shared", true)) {
                JsonObject o = noteView(n, r.me);
                o.addProperty("recommended_at", num(n, "created_at"));
                if (max <= 0 || num(n, "created_at") <= max) out.add(0, o);
            }
            return page(out, r);
        });
        on("POST", "v2/users/follow_in_batch", r -> {
            long me = id(me(r));
            for (String u : r.all("ids[]")) {
                JsonObject user = find("users", u);
                if (id(user) != me && link("follow", me, id(user), true)) {
                    notify(id(user), "User", brief(r.me), "like_something", "User", brief(user));
                }
            }
            return ok("关注成功");
        });
    }

    /** The collections the caller edits (SubmissionCollection), each with its pending submissions. */
    private JsonArray pendingCollectionsD(Req r) {
        long me = id(me(r));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : table("collections").values()) {
            if (num(c, "owner_id") != me && !has("editor", id(c), me)) continue;
            JsonObject o = collectionBrief(c);
            int pending = 0;
            for (JsonObject s : rows("submissions", "collection_id", id(c))) {
                if (!"pending".equals(str(s, "state"))) continue;
                pending++;
                o.add("latest_contribute_note_title", find("notes", str(s, "note_id")).get("title"));
            }
            o.addProperty("pending_submissions_count", pending);
            out.add(o);
        }
        return page(out, r);
    }

    /** The users of ids the caller does not follow, leaving out the caller and the seen ones. */
    private List<JsonObject> recommendUsersD(Set<Long> ids, List<String> seen, Req r) {
        long me = r.me == null ? 0 : id(r.me);
        List<JsonObject> out = new ArrayList<>();
        for (long u : ids) {
            if (u == me || has("follow", me, u) || seen.contains("" + u)) continue;
            out.add(userView(find("users", "" + u), r.me));
        }
        return out;
    }

    // ----- routes of part G

    private void routesG() {
        // ----- reward and wallet settings (Pay.RewardSetting, WalletSetting)
        on("GET", "v2/users/{id}/reward_setting", r -> rewardSetting(find("users", r.p("id"))));
        on("PUT", "v2/mine/reward_setting", r -> {
            JsonObject user = me(r);
            user.addProperty("reward_enabled", Boolean.parseBoolean(r.s("enabled", "true")));
            user.addProperty("reward_amount", r.l("default_amount", 200));
            if (r.s("description") != null) user.addProperty("reward_description", r.s("description"));
            return ok("");
        });
        on("GET", "v2/wallet/setting", r -> walletSetting(me(r)));
        on("PUT", "v2/wallet/setting", r -> {
            JsonObject user = me(r);
            user.addProperty("password_free_enabled", Boolean.parseBoolean(r.s("password_free_enabled", "false")));
            user.addProperty("password_free_limit", r.l("password_free_limit", 0));
            return ok("");
        });
        // ----- update pushes of what the user follows (PushingListEntity.PushingEntity; "nopush" holds the ones turned off)
        on("GET", "v3/subscriptions/push_settings", r -> {
            JsonObject user = me(r);
            String type = r.s("types[]", "user");
            List<JsonObject> out = new ArrayList<>();
            String rel = type.equals("collection") ? "csub" : type.equals("notebook") ? "nbsub" : type.equals("user") ? "follow" : null;
            if (rel != null) {
                for (long id : linked(rel, id(user), false)) {
                    JsonObject row = find(type.equals("user") ? "users" : type + "s", "" + id);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("source_id", id);
                    o.addProperty("source_type", type);
                    o.addProperty("source_identity", id + ":" + type);
                    o.add("name", row.has("nickname") ? row.get("nickname") : row.has("title") ? row.get("title") : row.get("name"));
                    o.addProperty("image", "");
                    o.addProperty("enable_push", !has("nopush", id(user), id));
                    out.add(o);
                }
            }
            return page(out, r);
        });
        // ----- the edit-profile and account-security pages (EditMyInfoModel, ChangeStatus)
        on("GET", "v3/my/edit", r -> {
            JsonObject user = me(r), o = new JsonObject();
            for (String k : new String[]{"id", "nickname", "avatar", "intro", "homepage", "mobile_number", "gender", "birthdate"}) {
                if (user.has(k)) o.add(k, user.get(k));
            }
            o.add("accesses", new JsonArray());
            return o;
        });
        on("GET", "v4/my/nickname/change_status", r -> {
            me(r);
            JsonObject o = new JsonObject();
            o.addProperty("count_left", 3);
            return o;
        });
        on("PUT", "v2/subscriptions/{id}/enable_push", r -> {
            String[] source = r.p("id").split(":");
            link("nopush", id(me(r)), Long.parseLong(source[0]), "off".equals(r.s("switch_to"))); // "<id>:<kind>"
            return ok("设置成功");
        });
        // ----- a new picture for an image captcha (GeeTestCaptchaEntity): same id, another picture
        on("POST", "v2/captcha/{id}/refreshRequest", r -> {
            JsonObject o = new JsonObject(), data = new JsonObject();
            o.addProperty("id", r.p("id"));
            o.addProperty("type", "image");
            data.addProperty("url", "/captcha/" + r.p("id") + "/" + nextId++ + ".png");
            o.add("data", data);
            return o;
        });
        // ----- the serials the user bought (MinePaidNovelModel), most recently read first, below max_id;
        // no purchase route here, so the store starts with one: 林一 bought 周二's serial 读书笔记
        on("GET", "v3/my/paid_books", r -> {
            long me = id(me(r)), maxId = r.l("max_id", Long.MAX_VALUE);
            if (rel("paidbook").isEmpty()) {
                link("paidbook", id(rows("users", "slug", "lin1").get(0)), id(rows("notebooks", "name", "读书笔记").get(0)), true);
            }
            List<JsonObject> out = new ArrayList<>();
            for (long book : linked("paidbook", me, false)) {
                JsonObject nb = find("notebooks", "" + book), o = new JsonObject();
                o.addProperty("notebook_id", "" + book);
                o.add("name", nb.get("name"));
                o.addProperty("image", "");
                List<JsonObject> notes = rows("notes", "notebook_id", book);
                if (!notes.isEmpty()) o.add("latest_note_title", notes.get(notes.size() - 1).get("title"));
                o.addProperty("last_viewed_at", num(nb, "created_at"));
                o.add("user", brief(find("users", "" + num(nb, "user_id"))));
                if (num(nb, "created_at") <= maxId) out.add(o);
            }
            return out;
        });
    }

    private JsonObject rewardSetting(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", !user.has("reward_enabled") || user.get("reward_enabled").getAsBoolean());
        o.addProperty("default_amount", user.has("reward_amount") ? num(user, "reward_amount") : 200);
        o.addProperty("description", user.has("reward_description") ? str(user, "reward_description") : "小礼物走一走，来Haruki关注我");
        return o;
    }

    private JsonObject walletSetting(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("password_free_enabled", user.has("password_free_enabled") && user.get("password_free_enabled").getAsBoolean());
        o.addProperty("has_password", false);
        o.addProperty("password_free_limit", user.has("password_free_limit") ? num(user, "password_free_limit") : 1000);
        JsonObject defaults = new JsonObject();
        defaults.addProperty("max_password_free_limit", 20000);
        o.add("defaults", defaults);
        return o;
    }

    // ----- routes of part G2

    private void routesG2() {
        // ----- recycle bin: a deleted note is kept for 30 days, listed, restored or deleted for good
        Handler delete = null;
        for (Route route : routes) {
            if (route.methods.equals("DELETE") && route.pattern.pattern().equals("v1/write/notes/([^/]+)")) delete = route.handler;
        }
        final Handler deleteNote = delete;
        on("DELETE", "v1/write/notes/{id}", r -> {
            JsonObject copy = own(find("notes", r.p("id")), r).deepCopy();
            Object answer = deleteNote.handle(r);
            copy.addProperty("recycled_at", now());
            table("recycle").put(id(copy), copy);
            return answer;
        });
        routes.add(0, routes.remove(routes.size() - 1));
        on("GET", "v2/recycle/notes", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("recycle", "user_id", id(me(r)))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "slug", "title"}) o.add(k, n.get(k));
                o.addProperty("days_before_destroy", Math.max(0, 30 - (now() - num(n, "recycled_at")) / 86400));
                out.add(0, o);
            }
            return page(out, r);
        });
        on("PUT", "v2/recycle/notes/{id}/restore", r -> {
            JsonObject note = recycled(r);
            note.remove("recycled_at");
            table("notes").put(id(note), note);
            return ok("已恢复");
        });
        on("DELETE", "v2/recycle/notes/{id}", r -> {
            recycled(r);
            return ok("已删除");
        });
        // ----- gifts on a note: other users to give one to, three gifts per giver and note
        on("GET", "v3/notes/{id}/recommend_receivers|v3/notes/{id}/recommend_receivers/search", r -> {
            long note = id(find("notes", r.p("id")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : table("users").values()) {
                if (id(u) == id(me(r)) || !str(u, "nickname").contains(r.s("q", ""))) continue;
                JsonObject o = userView(u, r.me);
                o.addProperty("received", has("gift", note, id(u)));
                out.add(o);
            }
            return page(out, r);
        });
        on("POST", "v3/notes/{id}/gifts/{gift}/give", r -> {
            long note = id(find("notes", r.p("id"))), giver = id(me(r));
            long given = linked("gave", giver, false).stream().filter(n -> n == note).count();
            if (given >= 3) throw new ApiError(422, 422, "礼物已送完");
            link("gift", note, id(find("users", r.s("user_id"))), true);
            rel("gave").add(giver + ":" + note + ":" + r.s("user_id"));
            JsonObject o = ok("");
            o.addProperty("remaining_count", 2 - given);
            return o;
        });
        // ----- feedback: kept with its sender
        on("POST", "v2/app_feedbacks", r -> {
            if (r.s("content", "").trim().isEmpty()) throw new ApiError(422, 422, "内容不能为空");
            insert("feedbacks", "user_id", r.me == null ? 0 : id(r.me), "content", r.s("content"), "images", r.all("images[]"));
            return ok("");
        });
        // ----- avatar widgets: the served set, and the one the user has chosen
        on("GET", "v5/my/avatar_widgets", r -> {
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject w : avatarWidgets(me(r))) {
                list.add(w);
                if (w.get("selected").getAsBoolean()) o.add("current_avatar_widget", w);
            }
            o.add("avatar_widgets", list);
            return o;
        });
        on("POST", "v5/my/avatar_widgets/{key}/select", r -> {
            for (JsonObject w : avatarWidgets(me(r))) {
                if (str(w, "key").equals(r.p("key"))) {
                    r.me.add("avatar_widget_key", w.get("key"));
                    r.me.add("avatar_widget", w.get("image_url"));
                    return ok("");
                }
            }
            throw new ApiError(404, 404, "不存在");
        });
        // ----- a collection's labels and contribution switches: kept from the form, answered with the collection
        final Handler create = handler("POST", "v2/collections"), update = handler("PUT", "v1/collections/([^/]+)"),
                show = handler("GET", "v2/collections/([^/]+)");
        onBefore("POST", "v2/collections", r -> collectionSettings(create.handle(r), r));
        onBefore("PUT", "v1/collections/{id}", r -> collectionSettings(update.handle(r), r));
        onBefore("GET", "v2/collections/{id}", r -> collectionSettings(show.handle(r), null));
        // a collection's and a user's article tabs list notes as subject (42) and user (32) rows, the rows their flow lists show
        flowRows("v5/collections/{id}/notes", "v2/collections/([^/]+)/notes|v5/collections/([^/]+)/notes", 42);
        flowRows("v4/users/{id}/notes", "v4/users/([^/]+)/notes", 32);
    }

    private void flowRows(String path, String pattern, int type) {
        final Handler rows = handler("GET", pattern);
        on("GET", path, r -> {
            JsonArray out = (JsonArray) rows.handle(r);
            for (JsonElement row : out) row.getAsJsonObject().getAsJsonObject("object").addProperty("type", type);
            return out;
        });
        routes.add(routes.indexOf(route("GET", pattern)), routes.remove(routes.size() - 1));
    }

    private Route route(String methods, String pattern) {
        for (Route route : routes) {
            if (route.methods.equals(methods) && route.pattern.pattern().equals(pattern)) return route;
        }
        throw new IllegalStateException(methods + " " + pattern);
    }

    private Handler handler(String methods, String pattern) {
        return route(methods, pattern).handler;
    }

    /** A route put just before the one of the same method and path, which it takes over; routes before that keep their requests. */
    private void onBefore(String methods, String path, Handler handler) {
        on(methods, path, handler);
        Route made = routes.remove(routes.size() - 1);
        routes.add(routes.indexOf(route(methods, made.pattern.pattern())), made);
    }

    /** Stores the form's tag_list, can_contribute and audit_contribute (when sent) and puts them into a collection answer; other answers pass. */
    private Object collectionSettings(Object result, Req r) {
        if (!(result instanceof JsonObject)) return result;
        JsonObject answer = (JsonObject) result;
        JsonObject row = table("collections").get(id(answer));
        if (r != null && r.s("tag_list") != null) {
            JsonArray tags = new JsonArray();
            for (String t : r.s("tag_list").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            row.add("tags", tags);
        }
        for (String k : new String[]{"can_contribute", "audit_contribute"}) {
            if (r != null && r.s(k) != null) row.addProperty(k, Boolean.parseBoolean(r.s(k)));
            if (row.has(k)) answer.add(k, row.get(k));
        }
        if (row.has("tags")) answer.add("tags", row.get("tags"));
        return answer;
    }

    /** Takes the signed-in user's note out of the recycle bin. */
    private JsonObject recycled(Req r) {
        JsonObject note = table("recycle").get(Long.parseLong(r.p("id")));
        if (note == null || num(note, "user_id") != id(me(r))) throw new ApiError(404, 404, "不存在");
        return table("recycle").remove(id(note));
    }

    private List<JsonObject> avatarWidgets(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (String[] w : new String[][]{{"spring", "春日", "2023年春天获得"}, {"reader", "读书人", "读完十本书获得"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("key", w[0]);
            o.addProperty("name", w[1]);
            o.addProperty("desc", w[2]);
            o.addProperty("image_url", "");
            o.addProperty("selected", w[0].equals(str(me, "avatar_widget_key")));
            out.add(o);
        }
        return out;
    }

    // ----- routes of part J

    private void routesJ() {
        // ----- island posts
        on("POST", "v5/groups/{slug}/posts", r -> {
            JsonObject group = find("groups", r.p("slug"));
            JsonObject post = insert("posts", "user_id", id(me(r)), "group_id", id(group), "title", r.s("title", ""),
                    "content", r.s("content", ""), "commentable", true, "topic_id", r.l("topic_id", 0));
            post.addProperty("slug", Long.toHexString(id(post) * 7919));
            post.addProperty("published_at", num(post, "created_at"));
            return postView(post, r.me);
        });
        // ----- a note's feed cover (flow_type 14 one image with an abstract, 16 three images)
        on("GET", "v2/write/notes/{id}/cover_images", r -> {
            JsonObject note = own(find("notes", r.p("id")), r), o = new JsonObject();
            o.addProperty("flow_type", note.has("flow_type") ? num(note, "flow_type") : 0);
            o.addProperty("abbr", str(note, "abbr"));
            o.add("cover_image_urls", note.has("cover_image_urls") ? note.get("cover_image_urls") : new JsonArray());
            return o;
        });
        on("POST", "v2/write/notes/{id}/update_cover_images", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            note.addProperty("flow_type", r.l("flow_type", 0));
            note.addProperty("abbr", r.s("abbr"));
            note.add("cover_image_urls", gson.toJsonTree(r.all("cover_image_urls[]")));
            return ok("");
        });
        // ----- the editor: its notes answer in PublishNotes' shape too (note_id, note_name of the notebook)
        for (String[] route : new String[][]{{"POST", "v2/author/notes"}, {"PUT", "v3/author/notes/{id}"}, {"PUT", "v3/author/notes/{id}/{action}"}}) {
            publishAnswer(route[0], route[1]);
        }
        // updating a public note publicizes it with its new title and content
        Handler publicize = routes.get(0).handler;
        on("PUT", "v3/author/notes/{id}/{action}", r -> {
            if ("publicize".equals(r.p("action")) && r.s("title") != null) writeNote(own(find("notes", r.p("id")), r), r, true);
            return publicize.handle(r);
        });
        routes.add(0, routes.remove(routes.size() - 1));
        on("GET", "v3/my/can_publicize_note", r -> ok(""));
        on("GET", "v3/my/check_publish_note_state", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("can_publish_paid_note", false);
            return o;
        });
        on("GET", "v5/posts/{slug}", r -> postView(find("posts", r.p("slug")), r.me));
        on("GET", "v5/users/{id}/public_posts", r -> {
            // A user's posts, newest first, `count` a page.
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : rows("posts", "user_id", id(find("users", r.p("id"))))) out.add(0, postView(p, r.me));
            int count = (int) r.l("count", 10), from = (int) (r.l("page", 1) - 1) * count;
            JsonArray list = new JsonArray();
            for (JsonObject p : out.subList(Math.min(from, out.size()), Math.min(from + count, out.size()))) list.add(p);
            return list;
        });
        on("GET", "v5/posts/{slug}/similar_posts", r -> {
            // The other posts of the same island, newest first, as flow items (type 35).
            JsonObject post = find("posts", r.p("slug"));
            JsonArray list = new JsonArray();
            for (JsonObject other : rows("posts", "group_id", num(post, "group_id"))) {
                if (id(other) == id(post)) continue;
                JsonObject object = new JsonObject();
                object.addProperty("type", 35);
                object.add("data", postView(other, r.me));
                JsonObject flow = new JsonObject();
                flow.add("object", object);
                list.add(flow);
            }
            return list;
        });
        on("GET", "v2/upload_images/tokens", r -> {
            // One upload key a file, answered under the file's name; the url is where the upload stand-in keeps that key.
            JsonObject out = new JsonObject();
            for (String name : r.all("filenames[]")) {
                String key = "upload_images/" + id(me(r)) + "-" + UUID.randomUUID().toString().replace("-", "") + name.replaceAll(".*?(\\.\\w+)?$", "$1");
                JsonObject token = new JsonObject();
                token.addProperty("key", key);
                token.addProperty("token", UUID.randomUUID().toString());
                token.addProperty("filename", name);
                token.addProperty("url", new java.io.File(f.j.a.c.k.storeDir(), key.replace('/', '_')).toURI().toString());
                out.add(name, token);
            }
            return out;
        });
        on("GET", "v2/collections/to_submit/official", r -> {
            // Collections the user does not edit and has not been shown yet, each with the note's state in it.
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : table("collections").values()) {
                if (num(c, "owner_id") == id(me(r)) || has("editor", id(c), id(r.me)) || r.all("seen_ids[]").contains("" + id(c))) continue;
                JsonObject o = collectionView(c, r.me);
                o.addProperty("collection_note_state", noteStateIn(c, r.s("note_id", "0")));
                out.add(o);
            }
            JsonArray list = new JsonArray();
            for (JsonObject o : out.subList(0, Math.min(out.size(), (int) r.l("count", 15)))) list.add(o);
            return list;
        });
        on("GET", "v3/my/submitted_collections/recent", r -> {
            // The collections the user last submitted to, newest first (max_id: before that time), with the note's state in each.
            List<JsonObject> out = new ArrayList<>();
            List<Long> seen = new ArrayList<>();
            List<JsonObject> mine = rows("submissions", "user_id", id(me(r)));
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject s = mine.get(i), c = find("collections", str(s, "collection_id"));
                if (seen.contains(id(c)) || (r.l("max_id", 0) > 0 && num(s, "created_at") > r.l("max_id", 0))) continue;
                seen.add(id(c));
                JsonObject o = collectionView(c, r.me);
                o.add("submitted_at", s.get("created_at"));
                o.addProperty("collection_note_state", noteStateIn(c, r.s("note_id", "0")));
                out.add(o);
            }
            JsonArray list = new JsonArray();
            for (JsonObject o : out.subList(0, Math.min(out.size(), (int) r.l("count", 10)))) list.add(o);
            return list;
        });
        on("GET", "v2/notes/{id}/submissions", r -> {
            // The note's submissions, newest first, each with its collection and state; a note is submitted at most ten times.
            List<JsonObject> subs = rows("submissions", "note_id", id(own(find("notes", r.p("id")), r)));
            JsonArray list = new JsonArray();
            for (int i = subs.size() - 1; i >= 0; i--) {
                JsonObject o = new JsonObject();
                o.add("id", subs.get(i).get("id"));
                o.add("state", subs.get(i).get("state"));
                o.add("collection", collectionView(find("collections", str(subs.get(i), "collection_id")), r.me));
                list.add(o);
            }
            JsonObject record = new JsonObject();
            record.addProperty("can_submission", subs.size() < 10);
            record.addProperty("submissions_left", Math.max(0, 10 - subs.size()));
            record.add("collection_submissions", list);
            return record;
        });
    }

    private String noteStateIn(JsonObject c, String note) {
        if (has("cnote", id(c), Long.parseLong(note))) return "included";
        for (JsonObject s : rows("submissions", "collection_id", id(c))) {
            if (str(s, "note_id").equals(note) && "pending".equals(str(s, "state"))) return "pending";
        }
        return "not_included";
    }

    /** Puts a route before the shared one it hands on to, adding the note's id and notebook name to its answer. */
    private void publishAnswer(String method, String path) {
        String pattern = path.replaceAll("\\{\\w+}", "([^/]+)");
        Handler shared = null;
        for (Route route : routes) {
            if (route.methods.equals(method) && route.pattern.pattern().equals(pattern)) shared = route.handler;
        }
        final Handler next = shared;
        on(method, path, r -> {
            JsonObject note = (JsonObject) next.handle(r);
            note.add("note_id", note.get("id"));
            note.add("note_name", note.getAsJsonObject("notebook").get("name"));
            return note;
        });
        routes.add(0, routes.remove(routes.size() - 1));
    }

    /** A post in PostDetailResp's shape: its author, island and (still empty) comments. */
    private JsonObject postView(JsonObject post, JsonObject me) {
        JsonObject o = post.deepCopy();
        o.add("user", brief(find("users", str(post, "user_id"))));
        JsonObject group = find("groups", str(post, "group_id"));
        JsonObject g = new JsonObject();
        for (String k : new String[]{"id", "slug", "name", "image"}) g.add(k, group.get(k));
        g.addProperty("group_role", me != null && has("gmember", id(me), id(group)) ? 3 : 0);
        o.add("group", g);
        o.add("comments", new JsonArray());
        o.addProperty("comments_count", 0);
        o.addProperty("likes_count", 0);
        o.addProperty("is_liked", false);
        return o;
    }

    // ----- routes of part H

    private void routesH() {
        // a like spends the energy points it sends (a reader has 100): answered in LikeArticleRB's shape, the vote itself is the shared route's
        final Handler vote = handler("POST|DELETE", "v([^/]+)/notes/([^/]+)/voteup");
        onBefore("POST|DELETE", "v{v}/notes/{id}/voteup", r -> spend((JsonObject) vote.handle(r), r));
        // a dislike (votedown) is kept and spends energy like a like; the note shows its dislikes
        on("POST|DELETE", "v{v}/notes/{id}/votedown", r -> {
            JsonObject note = readable(find("notes", r.p("id")), me(r));
            link("dislike", id(r.me), id(note), r.method.equals("POST"));
            JsonObject o = ok("");
            o.addProperty("id", id(note));
            return spend(o, r);
        });
        final Handler noteDetail = handler("GET", "v3/notes/([^/]+)");
        onBefore("GET", "v3/notes/{id}", r -> dislikes((JsonObject) noteDetail.handle(r), r));
        // the like panel: the costs of a small, big and angry like, and the reader's energy (refilled in an hour)
        on("GET", "v5/notes/energy_point", r -> {
            JsonObject o = new JsonObject();
            o.add("energy_point", gson.toJsonTree(new int[]{1, 2, 5}));
            return o;
        });
        on("GET", "v3/my/energy_point", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("current_point", energy(me(r)));
            o.addProperty("recovery_time", System.currentTimeMillis() / 1000 + 3600);
            return o;
        });
        // a comment gets a created_time_id (a time id in microseconds), by which a note's newest-first comments page on from max_id
        final Handler comment = handler("POST", "v4/notes/([^/]+)/comments");
        onBefore("POST", "v4/notes/{id}/comments", r -> {
            JsonObject o = (JsonObject) comment.handle(r);
            o.addProperty("created_time_id", TimeUnit.NANOSECONDS.toMicros(System.nanoTime()));
            table("comments").get(id(o)).add("created_time_id", o.get("created_time_id"));
            return o;
        });
        final Route commentList = route("GET", "v4/notes/([^/]+)/comments|v4/notes/([^/]+)/featured_comments");
        final Handler comments = commentList.handler;
        on("GET", "v4/notes/{id}/comments", r -> {
            long max = r.l("max_id", 0);
            if (max <= 0) return comments.handle(r);
            int count = (int) r.l("count", 20);
            r.args.remove("max_id");
            r.args.put("count", new ArrayList<>(Collections.singletonList(String.valueOf(Integer.MAX_VALUE))));
            JsonArray out = new JsonArray();
            for (JsonElement c : (JsonArray) comments.handle(r)) {
                if (out.size() < count && num(c.getAsJsonObject(), "created_time_id") <= max) out.add(c);
            }
            return out;
        });
        routes.add(routes.indexOf(commentList), routes.remove(routes.size() - 1));
        // a note's state without its content, which the page merges into its cached copy (it reloads all when last_compiled_at is newer)
        on("GET", "v3/notes/{id}/status", r -> {
            JsonObject o = noteView(readable(find("notes", r.p("id")), r.me), r.me);
            for (String k : new String[]{"content", "free_content", "mobile_content"}) o.remove(k);
            return dislikes(o, r);
        });
        // a reader's report on a note or a comment (the abuse_report form): kept for the editors
        on("POST", "v1/abuse_reports", r -> {
            insert("abuse_reports", "user_id", id(me(r)), "reportable_id", r.l("abuse_report[abuse_reportable_id]", 0),
                    "reportable_type", r.s("abuse_report[abuse_reportable_type]", ""), "type", r.s("abuse_report[type]", ""),
                    "content", r.s("abuse_report[content]", ""));
            return ok("举报成功");
        });
        // the author's preview of an own note, also of one in the recycle bin: the note view with the fields of ArticlePreviewRB
        on("GET", "v3/author/notes/{id}/preview", r -> {
            boolean recycled = r.p("id").matches("\\d{1,18}") && table("recycle").containsKey(Long.parseLong(r.p("id")));
            JsonObject note = own(find(recycled ? "recycle" : "notes", r.p("id")), r);
            JsonObject o = noteView(note, r.me);
            o.getAsJsonObject("notebook").addProperty("is_paid_book", false);
            o.addProperty("schedule_publish_at", note.has("schedule_publish_at") ? num(note, "schedule_publish_at") : -1);
            o.addProperty("paid", false);
            return o;
        });
        // publishing an own note now (schedule_publish_at -1) or at a time (seconds)
        on("POST", "v2/author/notes/{id}/publicize", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            long at = r.l("schedule_publish_at", -1);
            if (at == -1) share(note, true);
            note.addProperty("schedule_publish_at", at);
            return noteView(note, r.me);
        });
        // the publish time set for an own private note, as the preview sends it (formatted text)
        on("POST", "v5/author/note_publish_schedule/{id}/update_time", r -> {
            JsonObject note = own(find("notes", r.p("id")), r);
            note.addProperty("schedule_time", r.s("schedule_time", ""));
            return ok("已设定发布时间");
        });
        // the serial categories a reader can choose from (ChannelSerialPresenter keeps the chosen ones on the device)
        on("GET", "v3/toutiao_book/categories", r -> {
            String[] names = {"言情", "悬疑", "历史", "科幻", "青春", "武侠"};
            JsonArray out = new JsonArray();
            for (int i = 0; i < names.length && i < r.l("count", names.length); i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", i + 1);
                c.addProperty("name", names[i]);
                c.addProperty("url", "https://www.site.example/books/category/" + (i + 1));
                out.add(c);
            }
            return out;
        });
    }

    private JsonObject dislikes(JsonObject note, Req r) {
        note.addProperty("downvotes_count", linked("dislike", id(note), true).size());
        note.addProperty("is_downvoted", r.me != null && has("dislike", id(r.me), id(note)));
        return note;
    }

    private long energy(JsonObject user) {
        return user.has("energy_point") ? num(user, "energy_point") : 100;
    }

    /** A vote's answer in LikeArticleRB's shape: a vote (POST) spends the energy_point it sends. */
    private JsonObject spend(JsonObject o, Req r) {
        int spent = r.method.equals("POST") ? (int) r.l("energy_point", 0) : 0;
        long left = Math.max(0, energy(r.me) - spent);
        r.me.addProperty("energy_point", left);
        o.addProperty("expend_energy_point", spent);
        o.addProperty("remaining_energy_point", left);
        o.addProperty("heat_value", String.valueOf(linked("like", id(find("notes", r.p("id"))), true).size()));
        return o;
    }

    // ----- routes of part J2

    private void routesJ2() {
        // ----- all islands (GroupRecommendModel), an island's page (GroupInfoResp), joining and leaving
        on("GET", "v5/groups/discovery", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : table("groups").values()) out.add(islandView(g, r.me));
            int count = (int) r.l("count", 15), from = (int) (r.l("page", 1) - 1) * count;
            JsonArray list = new JsonArray();
            for (JsonObject g : out.subList(Math.min(from, out.size()), Math.min(from + count, out.size()))) list.add(g);
            return list;
        });
        on("GET", "v5/groups/{slug}", r -> islandView(find("groups", r.p("slug")), r.me));
        // an island's posts as flow items (type 35), newest first, `count` a page below `max_id` (the sorted_id of the last one
        // shown); a topic's or the best ones only when asked, and no likes are kept on posts, so "hot" is newest first too
        on("GET", "v5/groups/{slug}/posts", r -> {
            long max = r.l("max_id", 0), topic = r.l("topic_id", 0);
            JsonArray list = new JsonArray();
            List<JsonObject> posts = rows("posts", "group_id", id(find("groups", r.p("slug"))));
            for (int i = posts.size() - 1; i >= 0 && list.size() < r.l("count", 15); i--) {
                JsonObject p = posts.get(i);
                if (max > 0 && id(p) >= max || topic > 0 && num(p, "topic_id") != topic) continue;
                if ("best".equals(r.s("order_by")) && !(p.has("is_best") && p.get("is_best").getAsBoolean())) continue;
                JsonObject object = new JsonObject();
                object.addProperty("type", 35);
                object.add("data", postView(p, r.me));
                object.getAsJsonObject("data").addProperty("sorted_id", id(p));
                JsonObject flow = new JsonObject();
                flow.add("object", object);
                list.add(flow);
            }
            return list;
        });
        on("POST", "v5/groups/{slug}/join_in|v5/groups/{slug}/leave", r -> {
            JsonObject g = find("groups", r.p("slug"));
            boolean join = r.pathText.endsWith("join_in");
            link("gmember", id(me(r)), id(g), join);
            return ok(join ? "加入成功" : "已退出");
        });
        // ----- island reports: a post reported by anyone, listed for the island's managers (its first member owns it)
        on("POST", "v5/posts/{slug}/abuse", r -> {
            JsonObject post = find("posts", r.p("slug"));
            insert("accusations", "user_id", id(me(r)), "group_id", num(post, "group_id"), "target_post_id", id(post),
                    "target_type", "post", "action_option", r.s("action_option", ""), "reason", r.s("content", ""), "state", "unresolved");
            return ok("举报成功");
        });
        // the choices of a report (any group_action) or of its handling (17); the chosen key is kept
        on("GET", "v5/group_manages/group_action_options", r -> reportOptions(r.l("group_action", 0)));
        on("GET", "v5/group_manages/accusations", r -> {
            JsonObject g = managed(r, r.l("group_id", 0));
            long since = r.l("since_id", 0), max = r.l("max_id", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : rows("accusations", "group_id", id(g))) {
                if ("all".equals(r.s("state")) || str(a, "state").equals(r.s("state", "unresolved"))) {
                    if ((since <= 0 || id(a) > since) && (max <= 0 || id(a) < max)) out.add(0, accusationView(a));
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject a : out.subList(0, Math.min(out.size(), (int) r.l("count", 15)))) list.add(a);
            return list;
        });
        on("POST", "v5/group_manages/resolve_accusation", r -> {
            JsonObject a = find("accusations", r.s("accusation_id"));
            managed(r, num(a, "group_id"));
            a.addProperty("state", "resolved");
            a.addProperty("result", r.s("action_option", ""));
            return ok("举报已处理");
        });
        on("GET", "v5/group_manages/total_unresolved_accusations", r -> {
            long count = 0;
            for (JsonObject g : managedIslands(me(r))) {
                if (r.s("group_id") == null || r.l("group_id", 0) == id(g)) count += unresolved(id(g));
            }
            JsonObject o = new JsonObject();
            o.addProperty("unresolved_counts", count);
            return o;
        });
        on("GET", "v5/group_manages/group", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : managedIslands(me(r))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "slug", "name", "image"}) o.add(k, g.get(k));
                o.addProperty("unresolved_counts", unresolved(id(g)));
                o.addProperty("group_role", 1);
                out.add(o);
            }
            int count = (int) r.l("count", 15), from = (int) (r.l("page", 1) - 1) * count;
            JsonArray list = new JsonArray();
            for (JsonObject g : out.subList(Math.min(from, out.size()), Math.min(from + count, out.size()))) list.add(g);
            return list;
        });
    }

    /** An island with its counts, the viewer's role (1 founder, 3 member, 0 guest) and its two newest posts. */
    private JsonObject islandView(JsonObject g, JsonObject me) {
        JsonObject o = g.deepCopy();
        List<Long> members = linked("gmember", id(g), true);  // newest first
        List<JsonObject> posts = rows("posts", "group_id", id(g));
        boolean member = me != null && members.contains(id(me));
        o.addProperty("members_count", members.size());
        o.addProperty("posts_count", posts.size());
        o.addProperty("isSubscribed", member);
        o.addProperty("group_role", !member ? 0 : members.get(members.size() - 1) == id(me) ? 1 : 3);
        JsonArray hot = new JsonArray();
        for (int i = posts.size() - 1; i >= Math.max(0, posts.size() - 2); i--) {
            JsonObject p = new JsonObject();
            for (String k : new String[]{"id", "slug", "title", "content"}) p.add(k, posts.get(i).get(k));
            hot.add(p);
        }
        o.add("hotest_posts", hot);
        o.add("topics", new JsonArray());
        return o;
    }

    private JsonArray reportOptions(long groupAction) {
        String[][] options = groupAction == 17 ? new String[][]{{"valid", "举报属实"}, {"invalid", "举报不实"}}
                : new String[][]{{"ad", "广告"}, {"abuse", "人身攻击"}, {"other", "其他"}};
        JsonArray list = new JsonArray();
        for (String[] o : options) {
            JsonObject option = new JsonObject();
            option.addProperty("key", o[0]);
            option.addProperty("content", o[1]);
            list.add(option);
        }
        return list;
    }

    /** The island, when the signed-in user manages it. */
    private JsonObject managed(Req r, long groupId) {
        for (JsonObject g : managedIslands(me(r))) if (id(g) == groupId) return g;
        throw new ApiError(403, 403, "你不是该小岛的管理员");
    }

    /** A report in GroupReportModel's shape: the reporter, the island and the reported post. */
    private JsonObject accusationView(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject option = new JsonObject();
        option.addProperty("key", str(a, "action_option"));
        option.addProperty("content", str(a, "action_option"));
        for (JsonElement e : reportOptions(0)) if (str(e.getAsJsonObject(), "key").equals(str(a, "action_option"))) option = e.getAsJsonObject();
        o.add("action_option", option);
        o.add("user", brief(find("users", str(a, "user_id"))));
        JsonObject group = find("groups", str(a, "group_id")), g = new JsonObject();
        for (String k : new String[]{"id", "slug", "name", "image"}) g.add(k, group.get(k));
        o.add("group", g);
        JsonObject post = find("posts", str(a, "target_post_id")), p = new JsonObject();
        for (String k : new String[]{"id", "slug", "title", "content"}) p.add(k, post.get(k));
        p.add("user", brief(find("users", str(post, "user_id"))));
        o.add("target_post", p);
        o.addProperty("children_count", 0);
        return o;
    }

    /** The islands whose first member (the one who founded it) is the user. */
    private List<JsonObject> managedIslands(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : table("groups").values()) {
            List<Long> members = linked("gmember", id(g), true);  // newest first
            if (!members.isEmpty() && members.get(members.size() - 1) == id(user)) out.add(g);
        }
        return out;
    }

    private long unresolved(long groupId) {
        long n = 0;
        for (JsonObject a : rows("accusations", "group_id", groupId)) if ("unresolved".equals(str(a, "state"))) n++;
        return n;
    }

    // ----- routes of part J3

    private void routesJ3() {
        // ----- the older editor reads the note answers as PublishNotes, whose note {shared, notebook} it keeps
        for (String[] route : new String[][]{{"POST", "v2/author/notes"}, {"PUT", "v3/author/notes/{id}"}, {"PUT", "v3/author/notes/{id}/{action}"}}) {
            String pattern = route[1].replaceAll("\\{\\w+}", "([^/]+)");
            Handler first = null;
            for (Route r : routes) {
                if (first == null && r.methods.equals(route[0]) && r.pattern.pattern().equals(pattern)) first = r.handler;
            }
            final Handler next = first;
            on(route[0], route[1], r -> {
                JsonObject note = (JsonObject) next.handle(r);
                JsonObject published = new JsonObject();
                published.add("shared", note.get("shared"));
                published.add("notebook", note.get("notebook"));
                note.add("note", published);
                return note;
            });
            routes.add(0, routes.remove(routes.size() - 1));
        }
    }

    // ----- routes of part E

    private void routesE() {
        // Authors like {id}, for the strip a follow opens: others with a shared note whom the caller does not follow yet.
        on("GET", "v3/users/{id}/similary_authors", r -> {
            long him = id(find("users", r.p("id")));
            JsonArray out = new JsonArray();
            for (JsonObject user : table("users").values()) {
                long id = id(user);
                int shared = 0;
                for (JsonObject n : rows("notes", "user_id", id)) if (n.get("shared").getAsBoolean()) shared++;
                if (id == him || shared == 0 || r.me != null && (id == id(r.me) || has("follow", id(r.me), id))) continue;
                JsonObject o = new JsonObject();
                o.add("item", userView(user, r.me));
                o.addProperty("recommend_reason", "写了" + shared + "篇文章");
                out.add(o);
            }
            return out;
        });
        // The switch for all update pushes of what one follows.
        on("PUT", "v2/subscriptions/push_settings/enable_subscription_push", r -> {
            me(r).addProperty("subscription_push", "on".equals(r.s("switch_to")));
            return ok("设置成功");
        });
        // The click address of a "not interested" reason: the note leaves that reader's discover feed.
        on("GET", "v5/feedbacks/dislike", r -> {
            link("uninterested", id(find("users", r.s("user_id"))), id(find("notes", r.s("note_id"))), true);
            return ok("");
        });
    }

    /** A discover card's menu: two reasons, each removing the card and reporting its click address. */
    private JsonObject dislikeMenu(JsonObject note, JsonObject me) {
        JsonArray items = new JsonArray();
        for (String reason : new String[]{"不感兴趣", "内容质量差"}) {
            JsonObject data = new JsonObject();
            data.addProperty("action", "dislike");
            data.addProperty("val", reason);
            JsonObject action = new JsonObject();
            action.add("data", data);
            JsonArray clicks = new JsonArray();
            clicks.add(url() + "/v5/feedbacks/dislike?user_id=" + id(me) + "&note_id=" + id(note));
            JsonObject mon = new JsonObject();
            mon.add("click_urls", clicks);
            JsonObject item = new JsonObject();
            item.addProperty("text", reason);
            item.addProperty("action_type", 1);
            item.add("action", action);
            item.add("mon", mon);
            items.add(item);
        }
        JsonObject menu = new JsonObject();
        menu.add("items", items);
        return menu;
    }

    // ----- routes of part H2

    private void routesH2() {
        // a notebook opened by id says whether it is a serial (is_book), which sends the app to the novel screen,
        // and carries its id as the string notebook_id, by which the novel screen reloads it and keys its settings
        final Handler showNotebook = handler("GET", "v2/notebooks/([^/]+)");
        onBefore("GET", "v2/notebooks/{id}", r -> {
            serialsH2();
            JsonObject o = (JsonObject) showNotebook.handle(r);
            o.addProperty("notebook_id", String.valueOf(id(o)));
            return o;
        });
        // the categories of the serials in the store (BookRecommendCategory), each with its page on the web site
        on("GET", "v5/books/recommend_categories", r -> {
            serialsH2();
            List<String> names = new ArrayList<>();
            for (JsonObject nb : rows("notebooks", "is_book", true)) {
                if (!names.contains(str(nb, "category"))) names.add(str(nb, "category"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (String name : names) {
                JsonObject c = new JsonObject();
                c.addProperty("id", out.size() + 1);
                c.addProperty("name", name);
                c.addProperty("url", "https://www.notes.example/mobile/books/category/" + (out.size() + 1));
                out.add(c);
            }
            return page(out, r);
        });
        // a book's chapters carry their recordings (the chapter list's play buttons)
        final Handler chapters = handler("GET", "v3/books/([^/]+)/chapters");
        onBefore("GET", "v3/books/{id}/chapters", r -> {
            serialsH2();
            JsonArray out = (JsonArray) chapters.handle(r);
            for (JsonElement c : out) {
                List<JsonObject> audio = rows("audios", "note_id", id(c.getAsJsonObject()));
                if (!audio.isEmpty()) c.getAsJsonObject().add("audio", audio.get(0));
            }
            return out;
        });
        // a serial's first free chapter (FreeNoteResp), which the novel screen's trial reading opens
        on("GET", "v3/paid_books/books/{id}/first_free_note", r -> {
            for (JsonObject n : rows("notes", "notebook_id", id(find("notebooks", r.p("id"))))) {
                if (n.get("shared").getAsBoolean() && !(n.has("paid") && n.get("paid").getAsBoolean())) {
                    JsonObject o = new JsonObject();
                    o.add("id", n.get("id"));
                    o.add("slug", n.get("slug"));
                    return o;
                }
            }
            throw new ApiError(404, 404, "没有免费章节");
        });
        // a serial's recordings (AudioModel), chapter order, and the address a recording plays from
        on("GET", "v3/books/{id}/note_audios", r -> {
            serialsH2();
            JsonArray out = new JsonArray();
            for (JsonObject a : rows("audios", "book_id", id(find("notebooks", r.p("id"))))) out.add(a);
            return out;
        });
        on("GET", "v3/note_audios/{id}/signed_url", r -> {
            serialsH2();
            JsonObject o = new JsonObject();
            o.add("url", find("audios", r.p("id")).get("url"));
            return o;
        });
    }

    /** No route makes a serial or uploads a recording, so the store starts with one: 周二's 读书笔记, with 城南旧事 read by him. */
    private synchronized void serialsH2() {
        if (!table("audios").isEmpty()) return;
        JsonObject book = rows("notebooks", "name", "读书笔记").get(0);
        book.addProperty("is_book", true);
        book.addProperty("category", "读书");
        JsonObject note = rows("notes", "title", "城南旧事").get(0);
        JsonObject audio = insert("audios", "book_id", id(book), "note_id", id(note), "title", "城南旧事", "dubber", "周二",
                "duration", 125, "filesize", 1024000, "paid", false, "purchased", false);
        audio.addProperty("url", "https://media.notes.example/audios/" + id(audio) + ".mp3");
    }

    // ----- routes of part K

    private void routesK() {
        // a book's chapters: its shared notes (all of them for the owner), oldest first unless order is desc
        on("GET", "v3/books/{id}/chapters", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            boolean owner = r.me != null && num(nb, "user_id") == id(r.me);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "notebook_id", id(nb))) {
                if (owner || n.get("shared").getAsBoolean()) out.add(chapterView(n, out.size() + 1));
            }
            if ("desc".equals(r.s("order"))) Collections.reverse(out);
            return page(out, r);
        });
        // comments on a book ("简友说"): newest first, or most liked first
        on("GET", "v4/books/{id}/comments", r -> {
            long book = id(find("notebooks", r.p("id")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : rows("comments", "book_id", book)) {
                if (num(c, "parent_id") == 0) out.add(0, commentView(c, r.me, (int) r.l("with_children_count", 3)));
            }
            if ("likes_count".equals(r.s("order"))) {
                Collections.sort(out, (a, b) -> b.get("likes_count").getAsInt() - a.get("likes_count").getAsInt());
            }
            return page(out, r);
        });
        on("POST", "v4/books/{id}/comments", r -> {
            long book = id(find("notebooks", r.p("id")));
            String content = r.s("content", "").trim();
            if (content.isEmpty()) throw new ApiError(422, 422, "评论内容不能为空");
            return commentView(insert("comments", "book_id", book, "user_id", id(me(r)), "parent_id", r.l("parent_id", 0),
                    "content", content), r.me, 0);
        });
        // ----- pay: a reward or a purchase makes an unpaid order; paying it through a channel answers a Ping++ charge
        // for the payment app, paying from the wallet balance settles it at once when the balance covers it
        on("POST", "v2/notes/{id}/rewards", r -> {
            JsonObject note = find("notes", r.p("id"));
            return charge(order(r, "reward", num(note, "user_id"), r.l("amount", 0)), r.s("channel", ""));
        });
        on("POST", "v3/users/{id}/rewards", r -> orderInfo(order(r, "reward", id(find("users", r.p("id"))), r.l("amount", 0))));
        on("POST", "v3/paid_notes/notes/{id}/buy", r -> buy(r, find("notes", r.p("id"))));
        on("POST", "v3/paid_books/books/{id}/buy", r -> buy(r, find("notebooks", r.p("id"))));
        on("GET", "v3/paid_notes/notes/{id}/promotions|v3/paid_books/books/{id}/promotions", r -> {
            me(r);
            return new JsonArray();
        });
        on("POST", "v2/orders/{guid}/pay/{channel}", r -> {
            JsonObject order = findOrder(r);
            if (order.get("paid").getAsBoolean()) throw new ApiError(422, 422, "订单已支付");
            if (!"balance".equals(r.p("channel"))) return charge(order, r.p("channel"));
            JsonObject me = me(r);
            needNoPassword(me, num(order, "amount"));
            if (num(me, "balance") < num(order, "amount")) throw new ApiError(422, 422, "余额不足");
            me.addProperty("balance", num(me, "balance") - num(order, "amount"));
            order.addProperty("paid", true);
            return ok("");
        });
        on("GET", "v2/orders/{guid}/status", r -> {
            JsonObject o = new JsonObject();
            o.add("paid", findOrder(r).get("paid"));
            return o;
        });
        on("GET", "v2/wallet/need_wallet_password", r -> {
            needNoPassword(me(r), r.l("amount", 0));
            JsonObject o = new JsonObject();
            o.addProperty("need_wallet_password", false);
            return o;
        });
        on("GET", "v2/wallet", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("balance", num(me(r), "balance"));
            o.add("mobile_number", r.me.get("mobile_number"));
            o.addProperty("recharge_disabled", false);
            return o;
        });
        on("GET", "v3/wallet", r -> {
            long income = 0;
            for (JsonObject order : rows("orders", "payee_id", id(me(r)))) {
                if (order.get("paid").getAsBoolean()) income += num(order, "amount");
            }
            JsonObject o = new JsonObject();
            o.addProperty("balance", num(r.me, "balance"));
            o.addProperty("income_amount", income);
            o.addProperty("promotions_count", 0);
            return o;
        });
    }

    private JsonObject order(Req r, String kind, long payee, long amount) {
        if (payee == id(me(r))) throw new ApiError(422, 422, "不能给自己付款");
        if (amount <= 0) throw new ApiError(422, 422, "金额不正确");
        return insert("orders", "guid", "o" + nextId, "kind", kind, "user_id", id(r.me), "payee_id", payee,
                "amount", amount, "message", r.s("message", ""), "paid", false);
    }

    /** No one here has set a wallet password, so only an amount within the user's password-free limit may be paid. */
    private void needNoPassword(JsonObject user, long amount) {
        boolean free = user.has("password_free_enabled") && user.get("password_free_enabled").getAsBoolean();
        if (!free || amount > (user.has("password_free_limit") ? num(user, "password_free_limit") : 1000)) {
            throw new ApiError(422, 2203, "请先设置支付密码");
        }
    }

    /** A paid note or book at its retail price; the price sent must be that price. */
    private JsonObject buy(Req r, JsonObject item) {
        long price = item.has("paid") && item.get("paid").getAsBoolean() ? num(item, "retail_price") : 0;
        if (price <= 0) throw new ApiError(422, 422, "不是付费内容");
        if (r.l("price", -1) != price) throw new ApiError(422, 422, "价格已变化，请重新购买");
        JsonObject order = order(r, "buy", num(item, "user_id"), price);
        JsonObject o = new JsonObject();
        o.add("guid", order.get("guid"));
        o.add("amount", order.get("amount"));
        return o;
    }

    private JsonObject findOrder(Req r) {
        for (JsonObject order : rows("orders", "guid", r.p("guid"))) {
            if (num(order, "user_id") == id(me(r))) return order;
        }
        throw new ApiError(404, 404, "订单不存在");
    }

    private JsonObject orderInfo(JsonObject order) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"guid", "amount", "paid"}) o.add(k, order.get(k));
        o.add("total_amount", order.get("amount"));
        return o;
    }

    /** The Ping++ charge a client hands to the payment SDK. */
    private JsonObject charge(JsonObject order, String channel) {
        if (channel.isEmpty()) throw new ApiError(422, 422, "请选择支付方式");
        JsonObject o = new JsonObject();
        o.addProperty("id", "ch_" + str(order, "guid"));
        o.addProperty("object", "charge");
        o.add("order_no", order.get("guid"));
        o.addProperty("channel", channel);
        o.add("amount", order.get("amount"));
        o.addProperty("paid", false);
        return o;
    }

    private JsonObject chapterView(JsonObject note, int num) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "slug", "title", "wordage", "views_count", "first_shared_at"}) {
            if (note.has(k)) o.add(k, note.get(k));
        }
        o.addProperty("chapterNum", num);
        o.addProperty("paid", false);
        return o;
    }

    private JsonObject own(JsonObject note, Req r) {
        if (num(note, "user_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
        return note;
    }

    private JsonObject editable(JsonObject c, Req r) {
        long me = id(me(r));
        if (num(c, "owner_id") != me && !has("editor", id(c), me)) throw new ApiError(403, 403, "没有权限");
        return c;
    }

    private void writeNote(JsonObject note, Req r, boolean shared) {
        for (String k : new String[]{"title", "content"}) note.addProperty(k, r.s(k, str(note, k) == null ? "" : str(note, k)));
        if (r.s("notebook_id") != null) note.add("notebook_id", find("notebooks", r.s("notebook_id")).get("id"));
        note.addProperty("wordage", str(note, "content").replaceAll("<[^>]*>|\\s", "").length());
        note.addProperty("content_updated_at", now());
        note.addProperty("last_compiled_at", now());
        share(note, shared);
    }

    private void share(JsonObject note, boolean shared) {
        note.addProperty("shared", shared);
        if (shared && !note.has("first_shared_at")) {
            note.addProperty("first_shared_at", now());
            note.addProperty("published_at", now());
            activity(find("users", str(note, "user_id")), "share_note", "Note", noteView(note, null));
        }
    }

    private Object submit(JsonObject c, Req r) {
        if (r.p("action").equals("editors")) {
            if (num(c, "owner_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
            JsonObject user = find("users", r.s("user_id", ""));
            link("editor", id(c), id(user), true);
            notify(id(user), "Collection", collectionBrief(c), "add_editor", "User", brief(user));
            return ok("");
        }
        if (!r.p("action").equals("submit")) throw new ApiError(404, 404, "不存在");
        JsonObject note = own(find("notes", r.s("note_id", "")), r);
        boolean direct = !c.get("audit_contribute").getAsBoolean() || num(c, "owner_id") == id(r.me) || has("editor", id(c), id(r.me));
        JsonObject s = insert("submissions", "collection_id", id(c), "note_id", id(note), "user_id", id(r.me),
                "state", direct ? "approved" : "pending");
        if (direct) {
            link("cnote", id(c), id(note), true);
        } else {
            notify(num(c, "owner_id"), "Collection", collectionBrief(c), "contribute_note", "CollectionSubmission", submissionView(s, null));
        }
        return submissionView(s, r.me);
    }

    private JsonObject submissionView(JsonObject s, JsonObject me) {
        JsonObject o = s.deepCopy();
        o.add("collection", collectionBrief(find("collections", str(s, "collection_id"))));
        o.add("note", noteView(find("notes", str(s, "note_id")), me));
        o.add("collection_note_state", s.get("state"));
        return o;
    }

    private JsonArray userCollections(long user, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : table("collections").values()) {
            boolean owner = num(c, "owner_id") == user;
            if (owner || (!"owner".equals(r.s("as")) && has("editor", id(c), user))) out.add(collectionView(c, r.me));
        }
        return page(out, r);
    }

    private JsonArray subscriptions(long user, Req r) {
        List<String> types = r.all("types[]");
        List<JsonObject> out = new ArrayList<>();
        if (types.isEmpty() || types.contains("collection")) {
            for (long c : linked("csub", user, false)) out.add(subscriptionView("collection", find("collections", "" + c), r.me));
        }
        if (types.isEmpty() || types.contains("notebook")) {
            for (long n : linked("nbsub", user, false)) out.add(subscriptionView("notebook", find("notebooks", "" + n), r.me));
        }
        return page(out, r);
    }

    private List<Long> chosenSubTypes(JsonObject me) {
        List<Long> chosen = me == null ? new ArrayList<>() : linked("subsel", id(me), false);
        if (chosen.isEmpty()) {
            for (JsonObject t : table("sub_types").values()) if (chosen.size() < 2) chosen.add(id(t));
        }
        return chosen;
    }

    private List<JsonObject> conversation(long a, long b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : table("messages").values()) {
            long from = num(m, "user_id"), to = num(m, "to_id");
            if ((from == a && to == b) || (from == b && to == a)) out.add(m);
        }
        return out;
    }

    /** Routes for the ad server's "no ad" answers and the start path's calls (issue 24). */
    private void routesAd() {
    }

    /** Routes for sign-in, passwords, codes, countries, account and app release (issue 25). */
    private void routesAccount() {
    }

    /** Routes for reading and pay (issue 26). */
    private void routesReading() {
    }

    /** Routes for writing, notebooks, submissions, island posts and topics (issue 27). */
    private void routesWriting() {
    }

    /** Routes for search, follows and finding people (issue 28, items 9-10). */
    private void routesSocial() {
        // ----- search: users, collections, notebooks and notes holding every word of q (SearchingResult)
        on("GET", "v4/search", r -> {
            String q = r.s("q", "");
            JsonObject o = new JsonObject();
            JsonArray users = new JsonArray(), collections = new JsonArray(), notebooks = new JsonArray();
            for (JsonObject u : table("users").values()) if (words(str(u, "nickname"), q)) users.add(userView(u, r.me));
            for (JsonObject c : table("collections").values()) if (words(str(c, "title"), q)) collections.add(collectionView(c, r.me));
            for (JsonObject nb : table("notebooks").values()) if (words(str(nb, "name"), q)) notebooks.add(notebookView(nb, r.me));
            o.add("users", users);
            o.add("collections", collections);
            o.add("notebooks", notebooks);
            o.add("notes", page(notesWith(q, r.me), r));
            return o;
        });
        // the suggestions while typing (SearchSuggestModel): the same matches, by kind
        on("GET", "v3/search/suggest", r -> {
            String q = r.s("q", "");
            JsonObject o = new JsonObject();
            o.addProperty("keyword", q);
            JsonArray users = new JsonArray(), collections = new JsonArray(), notes = new JsonArray();
            for (JsonObject u : table("users").values()) {
                if (!words(str(u, "nickname"), q)) continue;
                JsonObject b = brief(u);
                b.addProperty("followers_count", linked("follow", id(u), true).size());
                users.add(b);
            }
            for (JsonObject c : table("collections").values()) {
                if (!words(str(c, "title"), q)) continue;
                JsonObject b = collectionBrief(c);
                b.addProperty("notes_count", linked("cnote", id(c), false).size());
                collections.add(b);
            }
            for (JsonObject n : notesWith(q, r.me)) {
                JsonObject data = n.getAsJsonObject("object").getAsJsonObject("data"), b = new JsonObject();
                for (String k : new String[]{"id", "title", "views_count"}) b.add(k, data.get(k));
                notes.add(b);
            }
            o.add("users", users);
            o.add("collections", collections);
            o.add("books", new JsonArray());
            o.add("notes", notes);
            return o;
        });
        on("GET", "v3/search/notebooks", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject nb : table("notebooks").values()) if (words(str(nb, "name"), r.s("q", ""))) out.add(notebookView(nb, r.me));
            return page(out, r);
        });
        // a collection's own search box searches only its notes
        final Handler searchNotes = handler("GET", "v4/search/notes|v2/search/notes");
        on("GET", "v4/search/notes", r -> {
            if (r.s("collection_id") == null) return searchNotes.handle(r);
            long c = id(find("collections", r.s("collection_id")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : notesWith(r.s("q", ""), r.me)) {
                if (has("cnote", c, num(o.getAsJsonObject("object").getAsJsonObject("data"), "id"))) out.add(o);
            }
            return page(out, r);
        });
        routes.add(routes.indexOf(route("GET", "v4/search/notes|v2/search/notes")), routes.remove(routes.size() - 1));
        // ----- what the caller follows (PushingListEntity): users, collections and notebooks, latest update first
        onBefore("GET", "v3/subscriptions", r -> {
            long max = r.l("max_last_updated_at", 0);
            JsonArray list = new JsonArray();
            for (JsonObject o : followings(me(r), r.all("types[]"), "", "true".equals(r.s("only_push_enabled")))) {
                if ((max <= 0 || num(o, "last_updated_at") <= max) && list.size() < r.l("count", 20)) list.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("subscriptions", list);
            return o;
        });
        on("GET", "v2/subscriptions/search", r -> page(followings(me(r), new ArrayList<String>(), r.s("q", ""), false), r));
        // the shared notes of the followed users, collections and notebooks, newest first by received_at (the time shared)
        on("GET", "v2/subscriptions/notes", r -> {
            long me = id(me(r)), max = r.l("max_received_at", 0), since = r.l("since_received_at", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "shared", true)) {
                boolean followed = has("follow", me, num(n, "user_id")) || has("nbsub", me, num(n, "notebook_id"));
                for (long c : linked("cnote", id(n), true)) followed |= has("csub", me, c);
                long at = num(n, "first_shared_at");
                if (!followed || max > 0 && at > max || since > 0 && at < since) continue;
                JsonObject o = noteView(n, r.me);
                o.addProperty("received_at", at);
                out.add(o);
            }
            out.sort((a, b) -> Long.compare(num(b, "received_at"), num(a, "received_at")));
            JsonArray list = new JsonArray();
            for (JsonObject o : out.subList(0, (int) Math.min(out.size(), r.l("count", 15)))) list.add(o);
            return list;
        });
        // users and collections that the caller's followed users recently followed, with those friends (DefaultSeniorEntity)
        on("GET", "v2/subscriptions/recent_follow_activities", r -> {
            long me = id(me(r));
            List<String> types = r.all("types[]"), except = java.util.Arrays.asList(r.s("except_ids", "").split(","));
            Map<String, JsonObject> found = new LinkedHashMap<>();
            for (long friend : linked("follow", me, false)) {
                for (long u : types.contains("User") || types.isEmpty() ? linked("follow", friend, false) : new ArrayList<Long>()) {
                    if (u != me && !has("follow", me, u)) befriend(found, "User", userView(find("users", "" + u), r.me), friend);
                }
                for (long c : types.contains("Collection") || types.isEmpty() ? linked("csub", friend, false) : new ArrayList<Long>()) {
                    if (!has("csub", me, c)) befriend(found, "Collection", collectionView(find("collections", "" + c), r.me), friend);
                }
            }
            found.keySet().removeAll(except);
            return page(new ArrayList<>(found.values()), r);
        });
        // recommendations keep to the types asked for (user, collection), leaving out the ones already shown
        final Handler recommended = handler("GET", "v2/subscriptions/recommended");
        onBefore("GET", "v2/subscriptions/recommended", r -> {
            List<String> types = r.all("types[]"), seen = r.all("seen_ids[]");
            JsonArray out = new JsonArray();
            for (JsonElement e : (JsonArray) recommended.handle(r)) {
                JsonObject o = e.getAsJsonObject();
                if ((types.isEmpty() || types.contains(str(o, "source_type").toLowerCase())) && !seen.contains(str(o.getAsJsonObject("source"), "id"))) out.add(o);
            }
            return out;
        });
        // ----- interests (HobbyModel): the caller's are marked; choosing replaces them (and sets the gender when sent)
        on("GET", "v3/subscriptions/hobbies", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject h : table("hobbies").values()) {
                JsonObject o = new JsonObject();
                o.add("key", h.get("slug"));
                o.add("name", h.get("name"));
                o.add("img", h.get("img"));
                o.addProperty("selected", r.me != null && has("hobby", id(r.me), id(h)));
                out.add(o);
            }
            return out;
        });
        on("POST", "v3/subscriptions/hobbies/select", r -> {
            long me = id(me(r));
            for (long h : linked("hobby", me, false)) link("hobby", me, h, false);
            for (String key : r.all("keys[]")) link("hobby", me, id(find("hobbies", key)), true);
            if (r.s("gender") != null) r.me.addProperty("gender", r.l("gender", 0));
            return ok("");
        });
        on("GET", "v3/subscriptions/hobbies/{key}/users", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long u : linked("hobby", id(find("hobbies", r.p("key"))), true)) {
                if (r.me == null || u != id(r.me)) out.add(userView(find("users", "" + u), r.me));
            }
            return page(out, r);
        });
        // ----- recommendation cards (FlowRecommendItem): users not followed yet and collections not subscribed yet,
        // leaving out the seen_ids ("1,2,") already shown
        on("GET", "v3/flow/recommend_users", r -> {
            List<String> seen = java.util.Arrays.asList(r.s("seen_ids", "").split(","));
            JsonArray out = new JsonArray();
            for (JsonObject u : table("users").values()) {
                if (r.me != null && (id(u) == id(r.me) || has("follow", id(r.me), id(u))) || seen.contains("" + id(u))) continue;
                if (out.size() < r.l("count", 15)) out.add(recommendCard(userView(u, r.me), "写了" + rows("notes", "user_id", id(u)).size() + "篇文章", str(u, "intro")));
            }
            return out;
        });
        on("GET", "v3/flow/recommend_collections", r -> {
            List<String> seen = java.util.Arrays.asList(r.s("seen_ids", "").split(","));
            JsonArray out = new JsonArray();
            for (JsonObject c : table("collections").values()) {
                if (r.me != null && has("csub", id(r.me), id(c)) || seen.contains("" + id(c))) continue;
                JsonObject item = collectionView(c, r.me);
                JsonArray recent = new JsonArray();
                for (long n : linked("cnote", id(c), false)) {
                    JsonObject note = find("notes", "" + n);
                    JsonObject title = new JsonObject();
                    title.add("id", note.get("id"));
                    title.add("title", note.get("title"));
                    if (note.get("shared").getAsBoolean() && recent.size() < 3) recent.add(title);
                }
                item.add("recent_notes", recent);
                String reason = "收录了" + item.get("notes_count").getAsInt() + "篇文章";
                if (out.size() < r.l("count", 15)) out.add(recommendCard(item, reason, str(c, "description")));
            }
            return out;
        });
        // ----- an island's managers, newest first (GroupAdminister): its founder, its first member
        on("GET", "v5/groups/{slug}/admin_histories", r -> {
            List<Long> members = linked("gmember", id(find("groups", r.p("slug"))), true);
            List<JsonObject> out = new ArrayList<>();
            if (!members.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", members.get(members.size() - 1));
                o.addProperty("version", 1);
                o.addProperty("current", true);
                o.add("user", brief(find("users", "" + members.get(members.size() - 1))));
                out.add(o);
            }
            return page(out, r);
        });
    }

    /** True when the text holds every word of q (an empty q holds none). */
    private static boolean words(String text, String q) {
        if (text == null || q.trim().isEmpty()) return false;
        for (String w : q.trim().split("\\s+")) if (!text.contains(w)) return false;
        return true;
    }

    /** The shared notes whose title or text holds every word of q, newest first, as search results. */
    private List<JsonObject> notesWith(String q, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : rows("notes", "shared", true)) {
            if (words(str(n, "title") + " " + str(n, "content").replaceAll("<[^>]*>", ""), q)) out.add(0, searchFlow(n, me));
        }
        return out;
    }

    /** A followed user, collection or notebook as a PushingEntity, of the types asked for (all when none) and with q in its name. */
    private List<JsonObject> followings(JsonObject me, List<String> types, String q, boolean onlyPush) {
        List<JsonObject> out = new ArrayList<>();
        String[][] kinds = {{"user", "follow", "users"}, {"collection", "csub", "collections"}, {"notebook", "nbsub", "notebooks"}};
        for (String[] kind : kinds) {
            if (!types.isEmpty() && !types.contains(kind[0])) continue;
            for (long id : linked(kind[1], id(me), false)) {
                JsonObject row = find(kind[2], "" + id), o;
                if (kind[0].equals("user")) {
                    o = new JsonObject();
                    o.addProperty("id", id);
                    o.add("name", row.get("nickname"));
                    o.add("image", row.get("avatar"));
                    List<JsonObject> notes = rows("notes", "user_id", id);
                    notes.removeIf(n -> !n.get("shared").getAsBoolean());
                    if (!notes.isEmpty()) o.add("latest_note_title", notes.get(notes.size() - 1).get("title"));
                    if (!notes.isEmpty()) o.add("last_updated_at", notes.get(notes.size() - 1).get("first_shared_at"));
                } else {
                    o = subscriptionView(kind[0], row, me);
                }
                o.addProperty("source_id", id);
                o.addProperty("source_type", kind[0]);
                o.addProperty("source_identity", id + ":" + kind[0]);
                o.addProperty("enable_push", !has("nopush", id(me), id));
                if (!o.has("last_updated_at")) o.add("last_updated_at", row.get("created_at"));
                if ((!onlyPush || o.get("enable_push").getAsBoolean()) && str(o, "name").contains(q)) out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(num(b, "last_updated_at"), num(a, "last_updated_at")));
        return out;
    }

    /** Adds the friend to the entry (DefaultSeniorEntity) of the user or collection followed. */
    private void befriend(Map<String, JsonObject> found, String type, JsonObject source, long friend) {
        String key = id(source) + ":" + type.toLowerCase();
        JsonObject entry = found.get(key);
        if (entry == null) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("source_type", type);
            subscription.add("source", source);
            subscription.addProperty("source_identity", key);
            entry = new JsonObject();
            entry.addProperty("id", id(source));
            entry.add("subscription", subscription);
            entry.add("friends", new JsonArray());
            found.put(key, entry);
        }
        entry.getAsJsonArray("friends").add(userView(find("users", "" + friend), null));
        entry.addProperty("friends_count", entry.getAsJsonArray("friends").size());
    }

    private JsonObject recommendCard(JsonObject item, String reason, String desc) {
        JsonObject o = new JsonObject();
        o.add("item", item);
        o.addProperty("recommend_reason", reason);
        o.addProperty("desc", desc);
        return o;
    }

    /** The interests a reader can choose (v3/subscriptions/hobbies), by key. */
    private void seedSocial() {
        for (String[] h : new String[][]{{"reading", "读书"}, {"travel", "旅行"}, {"photography", "摄影"}, {"film", "电影"}}) {
            insert("hobbies", "slug", h[0], "name", h[1], "img", "");
        }
    }

    /** Routes for user pages' badges, editors, islands and liked posts, and island members, topics, punishments, edits and applications (issue 28, items 11-12). */
    private void routesIslands() {
    }

    // ---------------------------------------------------------------- seed

    /** Two writers with their notebooks, a few published notes and a collection. */
    private void seed() {
        JsonObject ann = insert("users", "nickname", "林一", "slug", "lin1", "mobile_number", "13800000001",
                "password", "password1", "intro", "写日记的人", "avatar", "", "gender", 2);
        JsonObject bo = insert("users", "nickname", "周二", "slug", "zhou2", "mobile_number", "13800000002",
                "password", "password2", "intro", "读书笔记", "avatar", "", "gender", 1);
        insert("notebooks", "user_id", id(ann), "name", "日记本");
        JsonObject books = insert("notebooks", "user_id", id(bo), "name", "读书笔记");
        for (String[] t : new String[][]{{"推荐", "false"}, {"读书", "true"}, {"旅行", "true"}}) {
            insert("sub_types", "name", t[0], "editable", Boolean.parseBoolean(t[1]));
        }
        String[][] notes = {{"春日读书记", "<p>春天适合读一本慢书。</p>"}, {"城南旧事", "<p>记得那些年的胡同和槐花。</p>"}};
        JsonObject collection = insert("collections", "owner_id", id(bo), "title", "读书", "slug", "reading",
                "description", "关于读书的文章", "image", "", "audit_contribute", true);
        for (String[] n : notes) {
            JsonObject note = insert("notes", "user_id", id(bo), "notebook_id", id(books), "title", n[0], "content", n[1],
                    "views_count", 0, "note_type", "plain", "commentable", true);
            note.addProperty("slug", Long.toHexString(id(note) * 7919));
            note.addProperty("wordage", n[1].replaceAll("<[^>]*>", "").length());
            share(note, true);
            link("cnote", id(collection), id(note), true);
        }
        JsonObject reading = insert("groups", "name", "读书岛", "slug", "dushu", "image", "", "unread_count", 3,
                "last_updated_at", 1700000000L, "latest_post_desc_abbr", "本周共读《城南旧事》");
        insert("groups", "name", "摄影岛", "slug", "sheying", "image", "", "unread_count", 0, "last_updated_at", 1700000100L);
        link("gmember", id(ann), id(reading), true);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            Req r = parse(ex);
            answer = null;
            Route route = null;
            synchronized (this) {
                for (Route candidate : routes) {
                    if (!("|" + candidate.methods + "|").contains("|" + r.method + "|")) continue;
                    Matcher m = candidate.pattern.matcher(r.pathText);
                    if (!m.matches()) continue;
                    for (int i = 0; i < candidate.names.size(); i++) {
                        if (m.group(i + 1) != null) r.path.put(candidate.names.get(i), m.group(i + 1));
                    }
                    route = candidate;
                    break;
                }
                if (route == null) {
                    System.err.println("apiserver: no endpoint for " + r.method + " /" + r.pathText);
                    throw new ApiError(404, 404, "Not found: " + r.method + " /" + r.pathText);
                }
                String userId = ex.getRequestHeaders().getFirst("X-User-Id");
                if (userId != null && table("users").containsKey(parseLong(userId))) {
                    JsonObject user = table("users").get(parseLong(userId));
                    if (user.has("mobile_token")) r.me = user;
                }
                answer = route.handler.handle(r);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonArray list = new JsonArray();
            list.add(error);
            JsonObject body = new JsonObject();
            body.add("error", list);
            answer = body;
        } catch (RuntimeException e) {
            status = 500;
            answer = ok(String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static long parseLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.pathText = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) continue;
                String value = part.substring(split + 4);
                r.add(name.group(1), part.substring(0, split).contains("filename=") ? "file" : value.replaceAll("\r\n$", ""));
            }
        } else if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.add(e.getKey(), e.getValue().getAsString());
            }
        } else {
            form(r, text);
        }
        return r;
    }

    private static void form(Req r, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            r.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

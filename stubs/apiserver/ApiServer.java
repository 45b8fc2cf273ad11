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
        final Map<String, byte[]> files = new HashMap<>();
        String method, pathText, body;
        JsonObject me;
        String device;
        String p(String name) { return path.get(name); }
        String s(String name) { List<String> v = args.get(name); return v == null || v.isEmpty() ? null : v.get(v.size() - 1); }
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
    private final Map<String, byte[]> uploads = new HashMap<>();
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
        seedAd();
        seedIslands();
        seedSocial();
        seedSettings();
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

    /** A signed-out caller's row, by the device it sends (X-Device-Guid), made when first seen. */
    private JsonObject guest(Req r) {
        List<JsonObject> seen = rows("guests", "device", r.device);
        return seen.isEmpty() ? insert("guests", "device", r.device) : seen.get(0);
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
        // the intro as the profile shows it, HTML (its text escaped, its line breaks <br>); the accounts the user shows, none unless kept
        String intro = str(user, "intro") == null ? "" : str(user, "intro");
        o.addProperty("intro_compiled", intro.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"));
        if (!o.has("public_snses")) o.add("public_snses", new JsonArray());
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
        int editable = 0;
        for (JsonObject c : table("collections").values()) if (num(c, "owner_id") == id || has("editor", id(c), id)) editable++;
        o.addProperty("editable_collections_count", editable);
        o.addProperty("subscriptions_count", linked("nbsub", id, false).size() + linked("csub", id, false).size());
        o.addProperty("groups_count", linked("gmember", id, false).size());
        o.addProperty("liked_posts_count", linked("plike", id, false).size());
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
        o.addProperty("featured_comments_count", featuredComments("comments", "note_id", "clike", id, me, 0, 0).size());
        o.addProperty("is_liked", me != null && has("like", id(me), id));
        o.addProperty("is_bookmarked", me != null && has("bookmark", id(me), id));
        o.addProperty("is_following_user", me != null && has("follow", id(me), id(author)));
        // the paid content is open to its author and to a reader who bought the note or the serial holding it
        o.addProperty("paid_content_accessible", me != null && (id(me) == id(author) || has("paidbook", id(me), id(notebook)) || boughtNote(me, id)));
        String content = str(note, "content"), text = content.replaceAll("<[^>]*>", "");
        o.addProperty("free_content", content);
        o.addProperty("mobile_content", content);
        o.addProperty("desc", text.length() > 60 ? text.substring(0, 60) : text);
        return o;
    }

    /** Whether the user paid an order for the note. */
    private boolean boughtNote(JsonObject user, long note) {
        for (JsonObject order : rows("orders", "user_id", id(user))) {
            if (order.get("paid").getAsBoolean() && order.has("note_id") && num(order, "note_id") == note) return true;
        }
        return false;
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

    /** A serial's notebook as a chapter's page reads it (BookRespModel): whether the reader bought it, the chapters before and after the note. */
    private JsonObject bookView(JsonObject notebook, JsonObject note, JsonObject me) {
        JsonObject o = notebookView(notebook, me);
        o.addProperty("notebook_id", id(notebook));
        o.addProperty("purchased", me != null && has("paidbook", id(me), id(notebook)));
        List<JsonObject> chapters = rows("notes", "notebook_id", id(notebook));
        chapters.removeIf(n -> !n.get("shared").getAsBoolean() && n != note);
        int at = chapters.indexOf(note);
        for (int i : new int[]{at - 1, at + 1}) {
            if (i < 0 || i >= chapters.size()) continue;
            JsonObject chapter = new JsonObject();
            for (String k : new String[]{"id", "slug"}) chapter.add(k, chapters.get(i).get(k));
            chapter.add("name", chapters.get(i).get("title"));
            o.add(i < at ? "prev_note" : "next_note", chapter);
        }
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
        return commentView(c, me, children, "comments", "clike");
    }

    /** A comment of the table with its likes in the relation, and its first replies. */
    private JsonObject commentView(JsonObject c, JsonObject me, int children, String table, String likes) {
        long id = id(c);
        JsonObject o = c.deepCopy();
        o.add("user", brief(find("users", str(c, "user_id"))));
        o.addProperty("likes_count", linked(likes, id, true).size());
        o.addProperty("is_liked", me != null && has(likes, id(me), id));
        o.addProperty("compiled_content", str(c, "content"));
        List<JsonObject> kids = rows(table, "parent_id", id);
        o.addProperty("child_comments_count", kids.size());
        JsonArray list = new JsonArray();
        for (JsonObject k : kids.subList(0, Math.min(children, kids.size()))) list.add(commentView(k, me, 0, table, likes));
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
            // A new avatar comes as the multipart "upload_avatar" file; it is kept under a fresh address, which the user gets.
            if (r.files.containsKey("upload_avatar")) {
                String file = "avatar-" + id(user) + "-" + UUID.randomUUID() + ".jpg";
                uploads.put(file, r.files.get("upload_avatar"));
                user.addProperty("avatar", url() + "/upload_images/" + file);
            }
            return myInfo(user);
        });
        on("GET", "upload_images/{file}", r -> {
            if (!uploads.containsKey(r.p("file"))) throw new ApiError(404, 404, "不存在");
            return uploads.get(r.p("file"));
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
            return ok(r.p("action").equals("add") ? "已加入黑名单" : "已移出黑名单");
        });
        // the authors shielded (已屏蔽作者) are the users blocked, which is how the program shields one
        on("GET", "v3/disliked_authors", handler("GET", "v2/blacklists"));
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
            JsonObject o = noteView(note, r.me), notebook = find("notebooks", str(note, "notebook_id"));
            if (notebook.has("is_book") && notebook.get("is_book").getAsBoolean()) o.add("book", bookView(notebook, note, r.me));
            return o;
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
            if (r.p("action").equals("toggle_reprintable")) {
                // 禁止转载 flips the note's forbid_reprintable; the answer says whether it may now be reprinted
                boolean forbid = !(note.has("forbid_reprintable") && note.get("forbid_reprintable").getAsBoolean());
                note.addProperty("forbid_reprintable", forbid);
                JsonObject o = noteView(note, r.me);
                o.addProperty("reprintable", !forbid);
                return o;
            }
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
            for (JsonObject n : rows("notes", "user_id", id(me(r)))) {
                // all=false: only the public or only the private ones, as shared says
                if (!"false".equals(r.s("all")) || n.get("shared").getAsString().equals(r.s("shared"))) out.add(0, noteView(n, r.me));
            }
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
            // The hot notes leave out those the program has shown (seen_ids "12,34,"), which it sends with page 1 to load more.
            List<String> seen = r.pathText.equals("v3/hot_notes") ? java.util.Arrays.asList(r.s("seen_ids", "").split(",")) : new ArrayList<>();
            for (JsonObject n : rows("notes", "shared", true)) {
                if (discover && has("uninterested", id(r.me), id(n)) || seen.contains("" + id(n))) continue;
                JsonObject flow = flow(n, r.me);
                if (discover) flow.add("menu", dislikeMenu(n, r.me));
                out.add(0, flow);
            }
            // The ad slots placed in the feed ("feed_ads": each row's object, e.g. type 53 {"vendor": ...}) come first.
            for (JsonObject ad : table("feed_ads").values()) out.add(0, ad);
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
        on("GET", "v4/notes/{id}/comments", r -> {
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
        // the featured ones, as an island post's: liked comments, most liked first, those after max_score when given
        on("GET", "v4/notes/{id}/featured_comments", r -> page(featuredComments("comments", "note_id", "clike",
                id(readable(find("notes", r.p("id")), r.me)), r.me, r.l("max_score", 0), (int) r.l("with_children_count", 3)), r));
        on("POST", "v4/notes/{id}/comments", r -> {
            JsonObject note = readable(find("notes", r.p("id")), me(r));
            String content = r.s("content", "").trim();
            if (content.isEmpty() && r.all("image_keys[]").isEmpty()) throw new ApiError(422, 422, "评论内容不能为空");
            if (!note.get("commentable").getAsBoolean()) throw new ApiError(422, 422, "作者关闭了评论");
            long parent = r.l("parent_id", 0);
            if (parent != 0 && num(find("comments", "" + parent), "note_id") != id(note)) throw new ApiError(404, 404, "不存在");
            JsonObject c = insert("comments", "note_id", id(note), "user_id", id(r.me), "parent_id", parent,
                    "content", content, "note_author_id", num(note, "user_id"), "images", images(r));
            JsonObject view = commentView(c, r.me, 0);
            view.add("note", noteView(note, null));
            notify(num(note, "user_id"), "User", brief(r.me), "comment_on_note", "Comment", view);
            long parentAuthor = parent == 0 ? 0 : num(find("comments", "" + parent), "user_id");
            if (parentAuthor != 0 && parentAuthor != num(note, "user_id")) notify(parentAuthor, "User", brief(r.me), "comment_on_note", "Comment", view);
            activity(r.me, "comment_on_note", "Comment", view);
            return view;
        });
        // the next replies: those not among the seen ids
        on("GET", "v4/comments/{id}/children", r -> {
            List<String> seen = r.all("seen_comment_ids[]");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : rows("comments", "parent_id", id(find("comments", r.p("id"))))) {
                if (!seen.contains("" + id(c))) out.add(commentView(c, r.me, 0));
            }
            return page(out, r);
        });
        // the comment it answers (or itself) with its first replies and the note it is on
        on("GET", "v4/comments/{id}/conversation", r -> {
            JsonObject c = find("comments", r.p("id"));
            while (num(c, "parent_id") != 0) c = find("comments", str(c, "parent_id"));
            JsonObject o = commentView(c, r.me, (int) r.l("count", 20));
            if (num(c, "note_id") != 0) o.add("note", noteView(find("notes", str(c, "note_id")), r.me));
            return o;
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
        // all=true (the author's chapter order and notebook editor): every note in the store's order, unpaged
        on("GET", "v2/notebooks/{id}/notes|v1/write/notebooks/{id}/notes|v2/write/notebooks/{id}/notes", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            boolean owner = r.me != null && num(nb, "user_id") == id(r.me), all = Boolean.parseBoolean(r.s("all"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "notebook_id", id(nb))) {
                if (owner || n.get("shared").getAsBoolean()) out.add(0, noteView(n, r.me));
            }
            String order = r.s("order_by", "");
            if (all || "asc".equals(order) || "seq".equals(order)) Collections.reverse(out);
            // 最新发布 and 最新评论: newest published or last commented first, as a search of one's notes orders them
            else if (order.matches("shared_at|comment_updated_at")) {
                String key = order.equals("shared_at") ? "published_at" : "commented_at";
                out.sort((a, b) -> Long.compare(noteOrder(b, key), noteOrder(a, key)));
            }
            return all ? gson.toJsonTree(out).getAsJsonArray() : page(out, r);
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
        // Users the caller does not follow, then collections the caller does not subscribe to, of the types asked for (user, collection),
        // each with its source's id; a later page sent with the seen_ids[] shown lists those not shown yet
        on("GET", "v2/subscriptions/recommended", r -> {
            long me = r.me == null ? 0 : id(r.me);
            List<String> types = r.all("types[]"), seen = r.all("seen_ids[]");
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
            for (JsonObject o : out) {
                o.add("id", o.getAsJsonObject("source").get("id"));
                o.addProperty("source_identity", id(o) + ":" + str(o, "source_type").toLowerCase());
            }
            out.removeIf(o -> !types.isEmpty() && !types.contains(str(o, "source_type").toLowerCase()) || seen.contains("" + id(o)));
            if (!seen.isEmpty()) r.args.remove("page");
            return page(out, r);
        });
        on("GET", "v2/notes/{id}/collections", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long c : linked("cnote", id(find("notes", r.p("id"))), true)) out.add(collectionView(find("collections", "" + c), r.me));
            return page(out, r);
        });
        // 收入专题: the collections the caller owns or edits, each with the note's state in it (its rows add or remove the note)
        on("GET", "v2/notes/{id}/current_user_collections", r -> {
            String note = "" + id(find("notes", r.p("id")));
            JsonArray out = userCollections(id(me(r)), r);
            for (JsonElement c : out) c.getAsJsonObject().addProperty("collection_note_state", noteStateIn(c.getAsJsonObject(), note));
            return out;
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

    /** A note the viewer may read: public, open to anyone by its address, or the viewer's own. */
    private JsonObject readable(JsonObject note, JsonObject me) {
        if (note.get("shared").getAsBoolean() || note.has("open_by_link") || (me != null && num(note, "user_id") == id(me))) return note;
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
        // follows the known users among the ids (the recommended users' padding rows send 0)
        on("POST", "v2/users/follow_in_batch", r -> {
            long me = id(me(r));
            for (String u : r.all("ids[]")) {
                JsonObject user = table("users").get(Long.valueOf(u));
                if (user != null && id(user) != me && link("follow", me, id(user), true)) {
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
        // the user's real-name certification (SignStateModel) as the certification web page left it; -1 when never applied
        on("GET", "v5/real_name_auth/auth_info", r -> {
            List<JsonObject> auth = rows("real_name_auths", "user_id", id(me(r)));
            return auth.isEmpty() ? jsonReading("status", -1) : auth.get(0);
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
                    "content", r.s("content", ""), "commentable", true, "topic_id", r.l("topic_id", 0), "images", images(r));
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
                JsonObject token = uploadToken(key);
                token.addProperty("filename", name);
                out.add(name, token);
            }
            return out;
        });
        // a comment's pictures are for members (membership is bought: only a memberships row, a test's own call, makes one)
        on("GET", "v3/my/can_comment_with_image", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("can_comment_with_image", r.me != null && !rows("memberships", "user_id", id(r.me)).isEmpty());
            return o;
        });
        // `count` upload keys for a comment's or an island post's pictures; the url is where the upload stand-in keeps that key
        on("GET", "v4/{type}/comment_image_tokens|v5/groups/{slug}/post_image_tokens", r -> {
            if (r.p("slug") != null) find("groups", r.p("slug"));
            JsonArray out = new JsonArray();
            for (long i = r.l("count", 1); i > 0; i--) {
                String key = "upload_images/" + id(me(r)) + "-" + UUID.randomUUID().toString().replace("-", "");
                out.add(uploadToken(key));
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

    /** An upload token for that key (key, token, and the url where the upload stand-in keeps it). */
    private static JsonObject uploadToken(String key) {
        JsonObject token = new JsonObject();
        token.addProperty("key", key);
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("url", stored(key).toURI().toString());
        return token;
    }

    /** Where the upload stand-in keeps the file of that key. */
    private static java.io.File stored(String key) {
        return new java.io.File(f.j.a.c.k.storeDir(), key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** The pictures of a comment or post (MutiStatusImageModel) by the keys it was sent with (image_keys[]); the size once the file is uploaded. */
    private static JsonArray images(Req r) {
        JsonArray out = new JsonArray();
        for (String key : r.all("image_keys[]")) {
            JsonObject o = new JsonObject();
            o.addProperty("url", stored(key).toURI().toString());
            try {
                java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(stored(key));
                o.addProperty("width", picture.getWidth());
                o.addProperty("height", picture.getHeight());
                o.addProperty("img_size", stored(key).length());
            } catch (IOException | RuntimeException notYet) {
                // not uploaded (or not a picture): its size is not known
            }
            out.add(o);
        }
        return out;
    }

    /** A post in PostDetailResp's shape: its author, island (with its counts) and (still empty) comments. */
    private JsonObject postView(JsonObject post, JsonObject me) {
        JsonObject o = post.deepCopy();
        o.add("user", brief(find("users", str(post, "user_id"))));
        JsonObject group = find("groups", str(post, "group_id"));
        JsonObject g = new JsonObject(), island = islandView(group, me);
        for (String k : new String[]{"id", "slug", "name", "image", "members_count", "posts_count"}) g.add(k, island.get(k));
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
        final Route commentList = route("GET", "v4/notes/([^/]+)/comments");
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
        // the author closes or opens the comments on an own note
        on("POST", "v3/notes/{id}/uncommentable|v3/notes/{id}/commentable", r -> {
            own(find("notes", r.p("id")), r).addProperty("commentable", !r.pathText.endsWith("uncommentable"));
            return ok("");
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
        on("GET", "v5/groups/{slug}", r -> {
            JsonObject g = find("groups", r.p("slug"));
            if (r.me != null) {
                link("gviewed", id(r.me), id(g), false);  // put again, so the last opened comes first
                link("gviewed", id(r.me), id(g), true);
            }
            return islandView(g, r.me);
        });
        // ----- the island square: its notices (GroupCenterTopicBannerModel); the islands not joined yet as one card list and
        // the posts newest first, as flow items (types 38, 40) of those not in seen_ids; the islands the caller opened, last first,
        // with those not joined yet (GroupCenterPathHistoryModel)
        on("GET", "v5/group_squares/notices", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : table("square_notices").values()) list.add(n);
            return list;
        });
        on("GET", "v5/group_squares/discovery", r -> {
            List<String> seen = java.util.Arrays.asList(r.s("seen_ids", "").split(","));
            JsonArray list = new JsonArray(), groups = notJoined(r.me);
            if (!seen.contains("groups") && groups.size() > 0) list.add(squareFlow(38, jsonReading("sid", "groups", "groups", groups)));
            List<JsonObject> posts = new ArrayList<>(table("posts").values());
            for (int i = posts.size() - 1; i >= 0 && list.size() < 15; i--) {
                String sid = "post" + id(posts.get(i));
                if (!seen.contains(sid)) list.add(squareFlow(40, jsonReading("sid", sid, "post", postView(posts.get(i), r.me))));
            }
            return list;
        });
        on("GET", "v5/group_squares/histories", r -> {
            JsonArray viewed = new JsonArray();
            for (long g : linked("gviewed", id(me(r)), false)) viewed.add(islandView(find("groups", "" + g), r.me));
            JsonObject o = new JsonObject();
            o.add("viewed_groups", viewed);
            o.add("suggest_groups", notJoined(r.me));
            return o;
        });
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

    private JsonArray notJoined(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject g : table("groups").values()) if (me == null || !has("gmember", id(me), id(g))) list.add(islandView(g, me));
        return list;
    }

    private JsonObject squareFlow(int type, JsonObject data) {
        JsonObject object = new JsonObject(), flow = new JsonObject();
        object.addProperty("type", type);
        object.add("data", data);
        flow.add("object", object);
        return flow;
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
            if (content.isEmpty() && r.all("image_keys[]").isEmpty()) throw new ApiError(422, 422, "评论内容不能为空");
            return commentView(insert("comments", "book_id", book, "user_id", id(me(r)), "parent_id", r.l("parent_id", 0),
                    "content", content, "images", images(r)), r.me, 0);
        });
        // ----- pay: a reward or a purchase makes an unpaid order; paying it through a channel answers a Ping++ charge
        // for the payment app, paying from the wallet balance settles it at once when the balance covers it
        on("POST", "v2/notes/{id}/rewards", r -> {
            JsonObject note = find("notes", r.p("id"));
            return charge(order(r, "reward", num(note, "user_id"), r.l("amount", 0)), r.s("channel", ""));
        });
        // a note's reward records (Pay.RewardRecord), newest first: the "rewards" rows of the note; one given outside the app
        // (through WeChat) has no user_id and so no buyer
        on("GET", "v3/notes/{id}/rewards", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject reward : rows("rewards", "note_id", id(find("notes", r.p("id"))))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"created_at", "amount_type", "amount", "reward_message"}) o.add(k, reward.get(k));
                if (reward.has("user_id")) o.add("buyer", brief(find("users", str(reward, "user_id"))));
                out.add(0, o);
            }
            return page(out, r);
        });
        on("POST", "v3/users/{id}/rewards", r -> orderInfo(order(r, "reward", id(find("users", r.p("id"))), r.l("amount", 0))));
        on("POST", "v3/paid_notes/notes/{id}/buy", r -> buy(r, "note_id", find("notes", r.p("id"))));
        on("POST", "v3/paid_books/books/{id}/buy", r -> buy(r, "notebook_id", find("notebooks", r.p("id"))));
        // the notes the caller bought (MinePaidArticleModel): those of the paid orders, last bought first
        on("GET", "v3/my/paid_notes/purchased", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : rows("orders", "user_id", id(me(r)))) {
                JsonObject note = order.get("paid").getAsBoolean() ? table("notes").get(num(order, "note_id")) : null;
                if (note != null) out.add(0, noteView(note, r.me));
            }
            return page(out, r);
        });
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
            boolean set = table("wallet_passwords").containsKey(id(me(r)));
            if (!set) needNoPassword(r.me, r.l("amount", 0));
            JsonObject o = new JsonObject();
            o.addProperty("need_wallet_password", set && !passwordFree(r.me, r.l("amount", 0)));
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

    /** Only an amount within the user's password-free limit may be paid without the wallet password. */
    private void needNoPassword(JsonObject user, long amount) {
        if (!passwordFree(user, amount)) throw new ApiError(422, 2203, "请先设置支付密码");
    }

    private boolean passwordFree(JsonObject user, long amount) {
        boolean free = user.has("password_free_enabled") && user.get("password_free_enabled").getAsBoolean();
        return free && amount <= (user.has("password_free_limit") ? num(user, "password_free_limit") : 1000);
    }

    /** A paid note or book at its retail price; the price sent must be that price. The order keeps the item under the key. */
    private JsonObject buy(Req r, String key, JsonObject item) {
        long price = item.has("paid") && item.get("paid").getAsBoolean() ? num(item, "retail_price") : 0;
        if (price <= 0) throw new ApiError(422, 422, "不是付费内容");
        if (r.l("price", -1) != price) throw new ApiError(422, 422, "价格已变化，请重新购买");
        JsonObject order = order(r, "buy", num(item, "user_id"), price);
        order.add(key, item.get("id"));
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

    /** Routes for the ad server's "no ad" answers and the start path's calls. */
    private void routesAd() {
        // The ad server (ApiHost.brssBaseUrl) serves no ads: its interstitial settings show none, every position
        // list is empty (packed as the app packs its request: gzip, then DecodeStrUtils), and AdX bids answer no ad.
        JsonObject noInterstitial = new JsonObject();
        for (String k : new String[]{"inScrInterval", "insScrShowsByStartUp", "inScrShowsByBack", "inScrShowsBySwitch"}) {
            noInterstitial.addProperty(k, 0);
        }
        on("POST", "agg/api/app/config", r -> dataAd(noInterstitial));
        on("POST", "agg/api/adInfoList", r -> dataAd(noAdsAd()));
        on("POST", "agg/api/compress/adInfoList", r -> dataAd(packAd(noAdsAd().toString())));
        on("POST", "bid/api/ads/bid", r -> dataAd(""));
        on("POST", "bid/api/ads/req", r -> dataAd(""));
        // Where vendor ads may show (VendorAdSetting): the app's own defaults.
        on("GET", "v4/admin/flow_ads/settings", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("my", true);
            o.addProperty("message", true);
            return o;
        });
        // The start path: the remote switches (AppConfigDataModel, each {"val": ...}), no A/B experiments, the
        // user page's events and subtitles (MiscInfo), and the tracking events, logs and device facts, kept.
        on("GET", "v5/confs", r -> {
            JsonObject o = new JsonObject();
            for (JsonObject c : table("confs").values()) {
                JsonObject v = new JsonObject();
                v.add("val", c.get("val"));
                o.add(str(c, "key"), v);
            }
            return o;
        });
        on("GET", "v5/hydra", r -> new JsonObject());
        // The home page's timed sign-in reward (TimingRewardModel) pays out Haruki diamonds: none is scheduled here.
        on("GET", "v5/login_rewards/show", r -> {
            me(r);
            JsonObject o = new JsonObject();
            o.addProperty("jsb_amount", 0);
            return o;
        });
        // The deep link an install came from (DeeplinkModel), asked once a new user agrees: none here.
        on("GET", "v2/admin/popup", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("slug", "");
            return o;
        });
        on("GET", "v3/my/misc", r -> {
            JsonObject o = new JsonObject();
            o.add("current_events", gson.toJsonTree(rows("current_events", null, null)));
            o.add("sub_titles", gson.toJsonTree(rows("sub_titles", null, null)));
            return o;
        });
        on("POST", "v1/events", r -> keepAd("events", r));
        on("POST", "v2/admin/app_logs", r -> keepAd("app_logs", r));
        on("POST", "v2/device_infos", r -> keepAd("device_infos", r));
        // The ad layer's logs (ApiHost.adLogBaseUrl): a plain-text batch, one log a line, each kept as a row.
        on("POST", "log_api/statistics/log", r -> {
            for (String line : r.body.split("\n")) if (!line.trim().isEmpty()) insert("ad_logs", "line", line.trim());
            return new JsonObject();
        });
        // The signed-in 关注 tab's 动态 feed (Flow object type 5, FlowFeed): what the users the caller follows did,
        // of the kinds asked for (types[] "user-<event>-<target>"), newest first, without the targets already shown.
        on("POST", "v4/group_target_feeds", r -> {
            List<Long> followed = linked("follow", id(me(r)), false);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : table("activities").values()) {
                JsonObject feed = a.getAsJsonObject("object").getAsJsonObject("data").deepCopy();
                JsonObject target = feed.getAsJsonObject("target");
                String type = str(target, "type").toLowerCase(), identity = type + ":" + str(target.getAsJsonObject("object"), "id");
                if (!followed.contains(num(a, "user_id")) || !r.all("types[]").contains("user-" + str(feed, "event") + "-" + type)
                        || r.all("seen_tids[]").contains(identity)) continue;
                feed.addProperty("createdAt", num(feed, "created_at"));
                feed.addProperty("target_identity", identity);
                feed.addProperty("sourcesCount", 1);
                JsonObject object = new JsonObject();
                object.addProperty("type", 5);
                object.add("data", feed);
                JsonObject flow = new JsonObject();
                flow.add("id", a.get("id"));
                flow.add("object", object);
                out.add(0, flow);
            }
            return page(out, r);
        });
        // The home page's 专题 tab: its banners (none in the store) and the collections, with the followed
        // users who subscribe to each (SubjectRespModel).
        on("GET", "v2/admin_banners", r -> page(rows("banners", "section", r.s("section")), r));
        on("GET", "v3/sub_banners", r -> page(rows("sub_banners", "section", r.s("section")), r));
        on("POST", "v2/subscriptions/featured_collections", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : table("collections").values()) {
                JsonArray friends = new JsonArray();
                for (long u : linked("csub", id(c), true)) {
                    if (r.me != null && has("follow", id(r.me), u)) friends.add(brief(find("users", "" + u)));
                }
                JsonObject o = new JsonObject();
                o.add("collection", collectionView(c, r.me));
                o.add("friends", friends);
                o.addProperty("friends_count", friends.size());
                out.add(o);
            }
            return page(out, r);
        });
        // The 连载 tab: the serials (BookRecommend) chosen, most read or paid, and its three strips (SerialList):
        // collections holding serial chapters, the serials with their chapters, and the serials of the 小说 category.
        on("GET", "v5/books", r -> {
            serialsH2();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject nb : rows("notebooks", "is_book", true)) {
                boolean paid = nb.has("paid") && nb.get("paid").getAsBoolean();
                if ("paid".equals(r.s("order_by")) && !paid) continue;
                long views = 0, words = 0;
                for (JsonObject n : chaptersAd(nb)) {
                    views += num(n, "views_count");
                    words += num(n, "wordage");
                }
                JsonObject o = new JsonObject();
                o.add("name", nb.get("name"));
                o.addProperty("intro", str(nb, "intro") == null ? "" : str(nb, "intro"));
                o.addProperty("image", str(nb, "image") == null ? "" : str(nb, "image"));
                o.addProperty("notebook_id", id(nb));
                o.addProperty("views_count", String.valueOf(views));
                o.addProperty("public_wordage", String.valueOf(words));
                o.addProperty("paid", paid);
                o.add("user", brief(find("users", str(nb, "user_id"))));
                out.add(o);
            }
            if ("hot".equals(r.s("order_by"))) out.sort((a, b) -> Long.compare(num(b, "views_count"), num(a, "views_count")));
            return page(out, r);
        });
        on("GET", "v5/books/selection", r -> {
            serialsH2();
            String type = r.s("type", "");
            JsonArray items = new JsonArray();
            if (type.equals("preferred_col")) {
                for (JsonObject c : table("collections").values()) {
                    JsonArray notes = new JsonArray();
                    for (JsonObject nb : rows("notebooks", "is_book", true)) {
                        for (JsonObject n : chaptersAd(nb)) if (has("cnote", id(c), id(n))) notes.add(chapterAd(nb, n));
                    }
                    if (notes.size() == 0) continue;
                    JsonObject o = collectionBrief(c);
                    o.addProperty("type", "collection");
                    o.add("col_slug", c.get("slug"));
                    o.add("name", c.get("title"));
                    o.add("image_url", c.get("image"));
                    o.add("items", notes);
                    items.add(o);
                }
            } else if (type.equals("preferred_serial") || type.equals("preferred_novel")) {
                for (JsonObject nb : rows("notebooks", "is_book", true)) {
                    if ("小说".equals(str(nb, "category")) != type.equals("preferred_novel")) continue;
                    JsonArray chapters = new JsonArray();
                    for (JsonObject n : chaptersAd(nb)) chapters.add(chapterAd(nb, n));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id(nb));
                    o.addProperty("notebook_id", id(nb));
                    o.addProperty("type", "notebook");
                    o.add("name", nb.get("name"));
                    o.add("title", nb.get("name"));
                    o.addProperty("image_url", str(nb, "image") == null ? "" : str(nb, "image"));
                    o.add("items", chapters);
                    items.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("position_name", type.equals("preferred_col") ? "优选专题" : type.equals("preferred_serial") ? "优选连载" : "优选小说");
            o.add("selection_items", items);
            return o;
        });
    }

    /** The ad server's answer {"data": ...}. */
    private JsonObject dataAd(Object data) {
        JsonObject o = new JsonObject();
        o.add("data", gson.toJsonTree(data));
        return o;
    }

    private JsonObject noAdsAd() {
        JsonObject o = new JsonObject();
        o.add("adInfoList", new JsonArray());
        return o;
    }

    /** Text gzipped and encoded as the ad layer's compressed calls carry it. */
    private static String packAd(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return com.welvodor.overseas.ad.request.DecodeStrUtils.encode(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a posted event, log or device report with its sender and plain fields. */
    private JsonObject keepAd(String table, Req r) {
        JsonObject row = insert(table, "user_id", r.me == null ? 0 : id(r.me));
        for (Map.Entry<String, List<String>> e : r.args.entrySet()) row.addProperty(e.getKey(), e.getValue().get(0));
        return row;
    }

    /** A serial's shared chapters in order. */
    private List<JsonObject> chaptersAd(JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : rows("notes", "notebook_id", id(book))) if (n.has("shared") && n.get("shared").getAsBoolean()) out.add(n);
        return out;
    }

    /** A chapter as a strip's item (SerialList.Selections.Items). */
    private JsonObject chapterAd(JsonObject book, JsonObject note) {
        JsonObject o = new JsonObject();
        o.add("id", note.get("id"));
        o.add("name", book.get("name"));
        o.add("public_title", note.get("title"));
        o.add("note_slug", note.get("slug"));
        o.add("author_name", find("users", str(book, "user_id")).get("nickname"));
        o.addProperty("image_url", str(book, "image") == null ? "" : str(book, "image"));
        return o;
    }

    /** The remote switches the app starts with (v5/confs), all at the values it assumes without them. */
    private void seedAd() {
        for (String[] c : new String[][]{{"js_activity", "0"}, {"black_white_homepage", "0"}, {"switch_v6", "0"}}) {
            insert("confs", "key", c[0], "val", c[1]);
        }
    }

    /** Routes for sign-in, passwords, codes, countries, account and app release. */
    private void routesAccount() {
        // ----- the captcha's first step (GeeTestRespModel): Geetest's servers are not here, so the challenge is made here (offline)
        on("GET", "v3/geetest", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("gt", "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
            o.addProperty("challenge", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("offline", true);
            return o;
        });
        // ----- passwords: change with the current one; reset with a code sent to the account's phone or email
        on("PUT", "v2/mine/reset_password", r -> {
            JsonObject user = me(r);
            if (!r.s("current_password", "").equals(str(user, "password"))) throw new ApiError(422, 1, "当前密码错误");
            if (!r.s("password", "").equals(r.s("password_confirmation"))) throw new ApiError(422, 1, "两次输入的密码不一致");
            user.addProperty("password", r.s("password", ""));
            return ok("密码修改成功");
        });
        on("POST", "v2/passwords/send_reset_code|v3/passwords/send_reset_code_with_geetest", r -> {
            String to = r.s("sign_in_name", "");
            account(to);
            sendCode(to);
            return ok("验证码已发送");
        });
        on("POST", "v2/passwords/reset", r -> {
            String to = r.s("sign_in_name", "");
            JsonObject user = account(to);
            checkCode(to, r.s("code"));
            user.addProperty("password", r.s("password", ""));
            return ok("密码已重置");
        });
        // ----- a phone number's code (force_user_exist / force_user_nonexist as the caller asks) and binding it
        on("POST", "v3/mobile_phone/send_code|v3/mobile_phone/send_code_with_geetest", r -> {
            String to = r.s("mobile_number", "");
            boolean taken = !rows("users", "mobile_number", to).isEmpty();
            if (Boolean.parseBoolean(r.s("force_user_exist")) && !taken) throw new ApiError(422, 105, "该手机号尚未注册");
            if (Boolean.parseBoolean(r.s("force_user_nonexist")) && taken) throw new ApiError(422, 1, "该手机号已被注册");
            sendCode(to);
            return ok("验证码已发送");
        });
        // signing in with the code sent to the phone; a number no account has gets a new account, as the sign-in page says, answered as newly registered
        on("POST", "v3/users/sign_in_with_sms_code", r -> {
            String to = r.s("mobile_number", "");
            checkCode(to, r.s("code"));
            List<JsonObject> found = rows("users", "mobile_number", to);
            JsonObject user = !found.isEmpty() ? found.get(0) : insert("users", "nickname", "简友" + to.substring(Math.max(0, to.length() - 4)),
                    "mobile_number", to, "intro", "", "avatar", "", "gender", 0);
            user.addProperty("mobile_token", UUID.randomUUID().toString().replace("-", ""));
            JsonObject o = myInfo(user);
            o.addProperty("is_newly_registered", found.isEmpty());
            return o;
        });
        on("PUT", "v3/my/mobile_number2", r -> {
            JsonObject user = me(r);
            String to = r.s("mobile_number", "");
            for (JsonObject u : rows("users", "mobile_number", to)) {
                if (id(u) != id(user)) throw new ApiError(422, 1, "该手机号已被其他账号绑定");
            }
            checkCode(to, r.s("code"));
            user.addProperty("mobile_number", to);
            return ok("绑定成功");
        });
        // ----- the secure session: a code to the account's phone (sms, voice) or email, and checking it
        on("GET", "v2/my/otp/valid_channels", r -> {
            JsonObject user = me(r), o = new JsonObject();
            String phone = str(user, "mobile_number"), email = str(user, "email");
            if (phone != null) o.addProperty("sms", phone.replaceAll("^(\\d{3})\\d{4}", "$1****"));
            if (phone != null) o.add("voice", o.get("sms"));
            if (email != null) o.addProperty("email", email.replaceAll("^(.{2})[^@]*", "$1****"));
            return o;
        });
        on("POST", "v2/secure_session/send_code", r -> {
            JsonObject user = me(r);
            String to = str(user, "email".equals(r.s("channel")) ? "email" : "mobile_number");
            if (to == null) throw new ApiError(422, 1, "请先绑定手机号或邮箱");
            sendCode(to);
            return ok("验证码已发送");
        });
        on("POST", "v2/secure_session/activate", r -> {
            JsonObject user = me(r);
            String code = r.s("code", "");
            checkCode(code.equals(sentCodes.get(str(user, "email"))) ? str(user, "email") : str(user, "mobile_number"), code);
            table("secure_sessions").put(id(user), jsonReading("at", now()));
            return ok("验证成功");
        });
        // ----- the switches for update pushes of what one follows (PushingSettingEntity)
        on("GET", "v2/mine/subscription_settings", r -> {
            JsonObject user = me(r), o = new JsonObject();
            o.addProperty("enable_subscription_push", !user.has("subscription_push") || user.get("subscription_push").getAsBoolean());
            o.addProperty("default_subscription_push", user.has("default_subscription_push") && user.get("default_subscription_push").getAsBoolean());
            return o;
        });
        // ----- the kinds of push a user turns on or off (NotificationSettingModel): a kind without a group stands alone,
        // the others are listed in their groups; "pushoff" holds the ones turned off
        on("GET", "v5/push_whitelist", r -> {
            long me = id(me(r));
            JsonArray singles = new JsonArray();
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject t : table("push_types").values()) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "name", "zh_name"}) o.add(k, t.get(k));
                o.addProperty("opened", !has("pushoff", me, id(t)));
                if (str(t, "group").isEmpty()) {
                    singles.add(o);
                    continue;
                }
                JsonObject g = groups.computeIfAbsent(str(t, "group"), k -> jsonReading("name", k, "zh_name", str(t, "group_zh_name"),
                        "opened", false, "types", new JsonArray()));
                g.getAsJsonArray("types").add(o);
                if (o.get("opened").getAsBoolean()) g.addProperty("opened", true);
            }
            JsonObject o = new JsonObject();
            o.add("single_groups", singles);
            o.add("group_list", gson.toJsonTree(groups.values()));
            return o;
        });
        on("POST", "v5/push_whitelist", r -> {
            long me = id(me(r));
            for (String t : r.all("type_ids[]")) link("pushoff", me, id(find("push_types", t)), !"on".equals(r.s("switch_to")));
            return ok("");
        });
        on("POST", "v1/devices/push_whitelist/{name}", r -> {
            long me = id(me(r));
            for (JsonObject t : rows("push_types", "name", r.p("name"))) link("pushoff", me, id(t), !"on".equals(r.s("switch_to")));
            return ok("");
        });
        // ----- do not disturb (免打扰): the switch, and its times when turned on (turning off sends none, so they are kept)
        on("POST", "v5/my/push_disturb_free_setting/{turnMode}", r -> {
            JsonObject user = me(r);
            user.addProperty("disturb_free", r.p("turnMode").equals("turn_on"));
            if (r.s("start_time") != null) user.addProperty("disturb_free_start_time", r.s("start_time"));
            if (r.s("end_time") != null) user.addProperty("disturb_free_end_time", r.s("end_time"));
            return ok("");
        });
        // ----- password reset is open to accounts that have a password (CanAccessModel)
        on("GET", "v2/mine/password_status", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("only_access", str(me(r), "password") == null);
            return o;
        });
        // ----- countries grouped by the pinyin initial of their Chinese names (CountrySpell)
        on("GET", "v2/countries", r -> {
            Map<String, JsonArray> groups = new java.util.TreeMap<>();
            for (String[] c : COUNTRIES) {
                JsonObject o = new JsonObject();
                o.addProperty("name_zh_cn", c[1]);
                o.addProperty("calling_code", c[2]);
                o.addProperty("iso_code", c[3]);
                groups.computeIfAbsent(c[0], k -> new JsonArray()).add(o);
            }
            JsonArray out = new JsonArray();
            for (JsonArray countries : groups.values()) {
                JsonObject group = new JsonObject();
                group.add("countries", countries);
                out.add(group);
            }
            return out;
        });
        // ----- deleting the account: only once its notes are gone
        on("DELETE", "v5/my/account", r -> {
            JsonObject user = me(r);
            if (!rows("notes", "user_id", id(user)).isEmpty()) throw new ApiError(422, 1, "只有文章状态为已清空，余额为0时 才可删除账号");
            for (JsonObject nb : rows("notebooks", "user_id", id(user))) table("notebooks").remove(id(nb));
            table("users").remove(id(user));
            purge(id(user));
            return ok("注销成功");
        });
        // ----- the latest release of the app (AppReleaseInfo)
        on("GET", "v2/admin/app_release", r -> {
            JsonObject o = appRelease.deepCopy();
            o.addProperty("link", url() + "/downloads/haruki-" + str(o, "version") + ".apk");
            o.addProperty("sha256", sha256(releasePackage(o)));
            return o;
        });
        // the release's package at that address
        on("GET", "downloads/haruki-{version}.apk", r -> {
            if (!r.p("version").equals(str(appRelease, "version"))) throw new ApiError(404, 404, "不存在");
            return releasePackage(appRelease);
        });
    }

    /** Countries: pinyin initial, name, calling code, ISO code. */
    private static final String[][] COUNTRIES = {
            {"Z", "中国", "86", "CN"}, {"Z", "中国香港", "852", "HK"}, {"Z", "中国台湾", "886", "TW"}, {"A", "澳大利亚", "61", "AU"},
            {"D", "德国", "49", "DE"}, {"F", "法国", "33", "FR"}, {"H", "韩国", "82", "KR"}, {"J", "加拿大", "1", "CA"},
            {"M", "美国", "1", "US"}, {"R", "日本", "81", "JP"}, {"X", "新加坡", "65", "SG"}, {"Y", "英国", "44", "GB"}};

    /** The last code "sent" to each phone number or email: no SMS or mail service is here. */
    private final Map<String, String> sentCodes = new HashMap<>();

    /** The release the server offers; by default the first one, which no build of the app is older than. */
    private JsonObject appRelease = release("1.0.0", 1, "");

    /** The code last sent to a phone number or email, as the user would read it there. */
    public synchronized String sentCode(String to) {
        return sentCodes.get(to);
    }

    /** Publishes a release of the app. */
    public synchronized void setAppRelease(String version, long build, String releaseNote) {
        appRelease = release(version, build, releaseNote);
    }

    private JsonObject release(String version, long build, String releaseNote) {
        JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.addProperty("build", build);
        o.addProperty("name", "Haruki " + version);
        o.addProperty("release_note", releaseNote);
        o.addProperty("notify_build_change", false);
        return o;
    }

    /** A release's package: no build of the app is here to hand out, so its bytes are the release's name and build. */
    private static byte[] releasePackage(JsonObject release) {
        return (str(release, "name") + " (" + str(release, "build") + ")").getBytes(StandardCharsets.UTF_8);
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user signing in with this phone number or email. */
    private JsonObject account(String signInName) {
        for (JsonObject u : table("users").values()) {
            if (signInName.equals(str(u, "mobile_number")) || signInName.equals(str(u, "email"))) return u;
        }
        throw new ApiError(422, 105, "该账号尚未注册");
    }

    private void sendCode(String to) {
        sentCodes.put(to, String.format("%06d", new java.util.Random().nextInt(1000000)));
    }

    /** A code is good once, for the address it was sent to. */
    private void checkCode(String to, String code) {
        if (code == null || !code.equals(sentCodes.get(to))) throw new ApiError(422, 1, "验证码错误");
        sentCodes.remove(to);
    }

    /** Routes for reading and pay. */
    private void routesReading() {
        // ----- the @ list before a search: the users the caller follows, likes and comments on, most interactions first
        on("GET", "v2/mine/most_interacted_users", r -> {
            long me = id(me(r));
            Map<Long, Integer> score = new LinkedHashMap<>();
            for (long u : linked("follow", me, false)) score.merge(u, 1, Integer::sum);
            for (long n : linked("like", me, false)) score.merge(authorReading(n), 1, Integer::sum);
            for (JsonObject c : rows("comments", "user_id", me)) score.merge(authorReading(num(c, "note_id")), 1, Integer::sum);
            score.remove(me);
            score.remove(0L);
            List<Long> users = new ArrayList<>(score.keySet());
            users.sort((a, b) -> score.get(b) - score.get(a));
            List<JsonObject> out = new ArrayList<>();
            for (long u : users) out.add(userView(find("users", "" + u), r.me));
            return page(out, r);
        });
        // ----- a note's reward paid from the wallet balance is sent without a channel: the order alone, which the wallet then pays
        final Handler reward = handler("POST", "v2/notes/([^/]+)/rewards");
        onBefore("POST", "v2/notes/{id}/rewards", r -> {
            if (!r.s("channel", "").isEmpty()) return reward.handle(r);
            return orderInfo(order(r, "reward", num(find("notes", r.p("id")), "user_id"), r.l("amount", 0)));
        });
        // ----- the wallet password is set within a secure session, which a password sign-in or a checked code opens for ten minutes
        final Handler signIn = handler("POST", "v3/users/sign_in");
        onBefore("POST", "v3/users/sign_in", r -> {
            JsonObject user = (JsonObject) signIn.handle(r);
            table("secure_sessions").put(id(user), jsonReading("at", now()));
            return user;
        });
        on("GET", "v2/secure_session/active", r -> jsonReading("in_secure_session", secureReading(me(r))));
        on("PUT", "v2/wallet/password", r -> {
            String password = r.s("password", r.s("confidential", ""));
            if (!secureReading(me(r))) throw new ApiError(422, 422, "请先完成安全验证");
            if (password.isEmpty()) throw new ApiError(422, 422, "请输入支付密码");
            table("wallet_passwords").put(id(r.me), jsonReading("password", password));  // as the app encrypted it
            return ok("支付密码设置成功");
        });
        final Handler wallet = handler("GET", "v2/wallet/setting");
        onBefore("GET", "v2/wallet/setting", r -> {
            JsonObject o = (JsonObject) wallet.handle(r);
            o.addProperty("has_password", table("wallet_passwords").containsKey(id(r.me)));
            return o;
        });
        // ----- an order another app opened for a payment in shells (BeiOrderModel), kept with its payer; no route here opens one.
        // Paying is a billing call: the order stays unpaid unless its row says "settle" (a test's own call)
        on("GET", "v5/open_orders/{guid}", r -> {
            JsonObject order = openOrderReading(r), o = new JsonObject();
            for (String k : new String[]{"guid", "app_desc", "subject", "amount", "paid", "expired"}) o.add(k, order.get(k));
            return o;
        });
        on("POST", "v5/open_orders/{guid}/pay", r -> {
            JsonObject order = openOrderReading(r);
            if (order.get("paid").getAsBoolean()) throw new ApiError(422, 422, "订单已支付");
            if (!order.has("settle") || !order.get("settle").getAsBoolean()) throw new ApiError(422, 422, "支付未完成");
            order.addProperty("paid", true);
            JsonObject o = ok("支付成功");
            o.add("redirect_url", order.get("redirect_url"));
            return o;
        });
        // ----- what a signed-in reader opens (the note page's own call) is kept, one row a reader and note with its last time;
        // the browsing history lists them, the reading rank counts today's words against the other readers
        final Handler note = handler("GET", "v3/notes/([^/]+)");
        onBefore("GET", "v3/notes/{id}", r -> {
            JsonObject o = (JsonObject) note.handle(r);
            if (r.me != null) table("views").put(viewKeyReading(id(r.me), id(o)), jsonReading("note_id", id(o), "viewed_at", now()));
            return o;
        });
        on("GET", "v2/mine/reading_ranking", r -> {
            long me = id(me(r)), words = wordsTodayReading(me);
            int others = 0, fewer = 0;
            for (long u : table("users").keySet()) {
                if (u == me) continue;
                others++;
                if (wordsTodayReading(u) < words) fewer++;
            }
            JsonObject o = jsonReading("wordage", words);
            o.addProperty("ranking", (others == 0 ? 100 : fewer * 100 / others) + "%");
            return o;
        });
        on("GET", "v2/mine/viewed_history", r -> {
            long since = r.l("since", 0), max = r.l("max", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : viewsReading(id(me(r)))) {
                JsonObject n = table("notes").get(num(v, "note_id"));
                long at = num(v, "viewed_at");
                if (n == null || at < since || max > 0 && at >= max) continue;
                JsonObject o = jsonReading("id", id(n), "slug", str(n, "slug"), "title", str(n, "title"));
                o.add("viewed_at", v.get("viewed_at"));
                out.add(o);
            }
            return page(out, r);
        });
        on("POST", "v3/viewed_history/clear|v3/viewed_history/remove", r -> {
            long me = id(me(r));
            List<String> notes = r.all("note_ids[]");
            for (JsonObject v : viewsReading(me)) {
                if (r.pathText.endsWith("clear") || notes.contains(str(v, "note_id"))) table("views").remove(viewKeyReading(me, num(v, "note_id")));
            }
            return ok("");
        });
        // ----- 我的追读: the serials the caller subscribes to, last read first, those read at or before max_viewed_at
        on("GET", "v3/my/viewed_subscriptions", r -> {
            serialsH2();
            long me = id(me(r)), max = r.l("max_viewed_at", Long.MAX_VALUE);
            List<JsonObject> out = new ArrayList<>();
            for (long b : linked("nbsub", me, false)) {
                JsonObject nb = find("notebooks", "" + b);
                if (!nb.has("is_book") || !nb.get("is_book").getAsBoolean()) continue;
                long viewed = 0, updated = 0;
                List<JsonObject> chapters = new ArrayList<>();
                for (JsonObject n : rows("notes", "notebook_id", b)) {
                    if (!n.get("shared").getAsBoolean()) continue;
                    chapters.add(n);
                    JsonObject v = table("views").get(viewKeyReading(me, id(n)));
                    if (v != null) viewed = Math.max(viewed, num(v, "viewed_at"));
                    updated = Math.max(updated, num(n, "first_shared_at"));
                }
                int unread = 0;
                for (JsonObject n : chapters) if (num(n, "first_shared_at") > viewed) unread++;
                if (viewed > max) continue;
                JsonObject o = jsonReading("notebook_id", b, "name", str(nb, "name"), "image", "", "unread_count", unread,
                        "has_update", unread > 0, "paid", nb.has("paid") && nb.get("paid").getAsBoolean(), "last_updated_at", updated,
                        "last_viewed_at", viewed, "source_identity", "notebook:" + b);
                if (!chapters.isEmpty()) o.add("latest_note_title", chapters.get(chapters.size() - 1).get("title"));
                o.add("author", brief(find("users", str(nb, "user_id"))));
                out.add(o);
            }
            out.sort((a, b) -> Long.compare(num(b, "last_viewed_at"), num(a, "last_viewed_at")));
            return page(out, r);
        });
        // ----- a serial category (the ids and names of v5/books/recommend_categories, its name as keyword) with its first serials,
        // and all its serials a page at a time
        on("GET", "v5/books/lists", r -> {
            List<String> names = categoriesReading();
            int i = (int) r.l("category_id", 0) - 1;
            if (i < 0 || i >= names.size()) throw new ApiError(404, 404, "不存在");
            JsonObject o = jsonReading("id", i + 1, "name", names.get(i), "keyword", names.get(i),
                    "url", "https://www.notes.example/mobile/books/category/" + (i + 1));
            List<JsonObject> books = new ArrayList<>();
            for (JsonObject nb : rows("notebooks", "category", names.get(i))) books.add(notebookView(nb, r.me));
            o.add("books", page(books, r));
            return o;
        });
        on("GET", "v3/toutiao_book/categories/{keyword}/books", r -> {
            serialsH2();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject nb : rows("notebooks", "category", decode(r.p("keyword")))) {
                if (nb.has("is_book") && nb.get("is_book").getAsBoolean()) out.add(serialReading(nb));
            }
            return page(out, r);
        });
        // ----- share as picture: the page template the app downloads with its themes (the free ones usable; no route here sells one),
        // and the pictures in the note as covers
        on("GET", "v4/image_share_themes", r -> {
            String build = Integer.toHexString(shareTemplateReading().hashCode());
            JsonObject o = jsonReading("build", build, "file", url() + "/share_templates/" + build + ".html");
            JsonArray themes = new JsonArray();
            for (JsonObject theme : shareThemesReading()) {
                JsonObject t = theme.deepCopy();
                long price = num(theme, "price");
                t.remove("price");
                t.addProperty("available", price == 0);
                JsonArray prices = new JsonArray();
                if (price > 0) prices.add(jsonReading("slug", "share_theme_" + str(theme, "name"), "period", 12, "amount", price));
                t.add("prices", prices);
                themes.add(t);
            }
            o.add("themes", themes);
            return o;
        });
        on("GET", "share_templates/{file}", r -> shareTemplateReading());
        // the note page's and the private-note preview's page templates: the build the server holds and where the app downloads it
        on("GET", "v3/mobile_app/templates/{kind}", r -> {
            String build = r.p("kind") + "-" + Integer.toHexString(noteTemplateReading(r.p("kind")).hashCode());
            return jsonReading("build", build, "file", url() + "/note_templates/" + build + ".html");
        });
        on("GET", "note_templates/{kind}-{build}.html", r -> noteTemplateReading(r.p("kind")));
        on("GET", "v3/image_share_pictures", r -> {
            Matcher m = Pattern.compile("<img[^>]+src=\"([^\"]+)\"").matcher(str(readable(find("notes", r.s("note_id")), r.me), "content"));
            JsonArray out = new JsonArray();
            while (m.find()) out.add(jsonReading("url", m.group(1)));
            return out;
        });
    }

    /** An object of the keys and values given. */
    private JsonObject jsonReading(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private long authorReading(long noteId) {
        JsonObject note = table("notes").get(noteId);
        return note == null ? 0 : num(note, "user_id");
    }

    private boolean secureReading(JsonObject user) {
        JsonObject session = table("secure_sessions").get(id(user));
        return session != null && now() - num(session, "at") < 600;
    }

    private JsonObject openOrderReading(Req r) {
        for (JsonObject order : rows("open_orders", "guid", r.p("guid"))) {
            if (num(order, "user_id") == id(me(r))) return order;
        }
        throw new ApiError(404, 404, "订单不存在");
    }

    /** The views table's key of a reader and a note (ids stay far below 2^31). */
    private static long viewKeyReading(long user, long note) {
        return user << 32 | note;
    }

    /** The reader's viewed notes, last viewed first. */
    private List<JsonObject> viewsReading(long user) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> v : table("views").entrySet()) if (v.getKey() >> 32 == user) out.add(0, v.getValue());
        out.sort((a, b) -> Long.compare(num(b, "viewed_at"), num(a, "viewed_at")));
        return out;
    }

    private long wordsTodayReading(long user) {
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond(), words = 0;
        for (JsonObject v : viewsReading(user)) {
            JsonObject n = table("notes").get(num(v, "note_id"));
            if (n != null && num(v, "viewed_at") >= today) words += num(n, "wordage");
        }
        return words;
    }

    /** The categories of the serials in the store, in the order v5/books/recommend_categories numbers them. */
    private List<String> categoriesReading() {
        serialsH2();
        List<String> names = new ArrayList<>();
        for (JsonObject nb : rows("notebooks", "is_book", true)) if (!names.contains(str(nb, "category"))) names.add(str(nb, "category"));
        return names;
    }

    /** A serial as the category lists show it (SerialRespModel). */
    private JsonObject serialReading(JsonObject nb) {
        List<JsonObject> chapters = new ArrayList<>();
        long views = 0;
        for (JsonObject n : rows("notes", "notebook_id", id(nb))) {
            if (n.get("shared").getAsBoolean()) chapters.add(n);
            views += num(n, "views_count");
        }
        JsonObject o = jsonReading("notebook_id", id(nb), "name", str(nb, "name"), "image", "", "intro", "", "notes_count", chapters.size(),
                "views_count", views, "paid", nb.has("paid") && nb.get("paid").getAsBoolean(), "retail_price", num(nb, "retail_price"));
        if (!chapters.isEmpty()) o.add("latest_note", chapterView(chapters.get(chapters.size() - 1), chapters.size()));
        o.add("user", brief(find("users", str(nb, "user_id"))));
        JsonArray categories = new JsonArray();
        categories.add(jsonReading("name", str(nb, "category")));
        o.add("categories", categories);
        return o;
    }

    /** The share picture's themes: no route makes one, so the store starts with a free one and one for sale. */
    private synchronized List<JsonObject> shareThemesReading() {
        if (table("share_themes").isEmpty()) {
            table("share_themes").put(1L, jsonReading("name", "plain", "cn_name", "简约", "thumbnail", "", "price", 0, "purchursed", false, "memberSencil", false));
            table("share_themes").put(2L, jsonReading("name", "paper", "cn_name", "信笺", "thumbnail", "", "price", 600, "purchursed", false, "memberSencil", false));
        }
        return new ArrayList<>(table("share_themes").values());
    }

    /** The share picture's page template: the note's title and author in the chosen theme (ShareArticleModel as data). */
    private String shareTemplateReading() {
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>\n"
                + "<body>\n<div id=\"picture\"><h1></h1><p class=\"author\"></p></div>\n<script>\n  var note = {{{data}}};\n"
                + "  document.body.className = note.theme || \"\";\n"
                + "  document.querySelector(\"h1\").textContent = note.note_title || \"\";\n"
                + "  document.querySelector(\".author\").textContent = note.note_author || \"\";\n</script>\n</body>\n</html>\n";
    }

    /** A note page's template: its title, (for a public note) author, and body, in the reader's mode and font size (the note as data). */
    private String noteTemplateReading(String kind) {
        if (!kind.matches("note|private_note")) throw new ApiError(404, 404, "不存在");
        boolean note = kind.equals("note");
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>\n"
                + "<body class=\"{{read_mode}} font-{{font_size}}\">\n<article><h1></h1><p class=\"author\"></p><div class=\"content\"></div></article>\n"
                + "<script>\n  var note = {{{data}}};\n  document.querySelector(\"h1\").textContent = note.title || \"\";\n"
                + (note ? "  document.querySelector(\".author\").textContent = (note.user && note.user.nickname) || \"\";\n" : "")
                + "  document.querySelector(\".content\").innerHTML = " + (note ? "note.free_content || note.content" : "note.mobile_content") + " || \"\";\n"
                + "</script>\n</body>\n</html>\n";
    }

    /** Routes for writing, notebooks, submissions, island posts and topics. */
    private void routesWriting() {
        // a submission answers how often the note was submitted and how often it may be yet (ten times a note, as its record says)
        final Handler collectionAction = handler("POST", "v2/collections/([^/]+)/([^/]+)");
        onBefore("POST", "v2/collections/{id}/{action}", r -> {
            if (!"submit".equals(r.p("action"))) return collectionAction.handle(r);
            long note = id(find("notes", r.s("note_id", "")));
            if (rows("submissions", "note_id", note).size() >= 10) throw new ApiError(422, 422, "今天不能再投稿了");
            JsonObject o = (JsonObject) collectionAction.handle(r);
            int count = rows("submissions", "note_id", note).size();
            o.addProperty("submitted_count", count);
            o.addProperty("submissions_left", 10 - count);
            o.addProperty("can_submission", count < 10);
            return o;
        });
        // the collections a user edits, asked about a note: each with the note's state in it (its rows switch on it)
        on("GET", "v1/users/{id}/collections", r -> {
            JsonArray out = userCollections(id(find("users", r.p("id"))), r);
            for (JsonElement c : out) {
                if (r.s("note_id") != null) c.getAsJsonObject().addProperty("collection_note_state", noteStateIn(c.getAsJsonObject(), r.s("note_id")));
            }
            return out;
        });
        routes.add(routes.indexOf(route("GET", "v1/users/([^/]+)/([^/]+)")), routes.remove(routes.size() - 1));
        // the user's order of his notebooks (seqs[<id>] = place): the store keeps his notebooks in it, so his lists follow it
        on("POST", "v1/write/notebooks/sequences", r -> {
            List<JsonObject> own = rows("notebooks", "user_id", id(me(r)));
            own.sort((a, b) -> Long.compare(r.l("seqs[" + id(a) + "]", Long.MAX_VALUE), r.l("seqs[" + id(b) + "]", Long.MAX_VALUE)));
            JsonArray out = new JsonArray();
            for (JsonObject nb : own) {
                table("notebooks").put(id(nb), table("notebooks").remove(id(nb)));
                JsonObject o = new JsonObject();
                o.add("id", nb.get("id"));
                o.addProperty("seq", out.size());
                out.add(o);
            }
            return out;
        });
        // his order of a notebook's notes (a serial's chapters; seqs[<id>] = place): they take the store's places of that
        // notebook's notes in it, so the notebook's lists follow it and other lists keep their places; answers a text
        on("POST", "v1/write/notebooks/{id}/sequences", r -> {
            JsonObject nb = find("notebooks", r.p("id"));
            if (num(nb, "user_id") != id(me(r))) throw new ApiError(403, 403, "没有权限");
            List<JsonObject> notes = rows("notes", "notebook_id", id(nb)), sorted = new ArrayList<>(notes);
            sorted.sort((a, b) -> Long.compare(r.l("seqs[" + id(a) + "]", Long.MAX_VALUE), r.l("seqs[" + id(b) + "]", Long.MAX_VALUE)));
            List<JsonObject> all = new ArrayList<>(table("notes").values());
            table("notes").clear();
            for (JsonObject n : all) {
                JsonObject o = notes.contains(n) ? sorted.remove(0) : n;
                table("notes").put(id(o), o);
            }
            return gson.toJsonTree("排序已保存");
        });
        // a search of one's own notes: all the words in the title or text; shared "none" any note, "false" the private ones, else the public ones
        on("GET", "v3/my/notes/search", r -> {
            List<String> words = new ArrayList<>();
            for (String w : r.s("q", "").trim().split("\\s+")) if (!w.isEmpty()) words.add(Pattern.quote(w));
            String shared = r.s("shared", "true"), order = r.s("order_by", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows("notes", "user_id", id(me(r)))) {
                String text = str(n, "title") + " " + str(n, "content").replaceAll("<[^>]*>", "");
                boolean all = "none".equals(shared) || n.get("shared").getAsBoolean() == Boolean.parseBoolean(shared);
                for (String w : words) all &= Pattern.compile(w).matcher(text).find();
                if (all && (r.s("notebook_id") == null || num(n, "notebook_id") == r.l("notebook_id", 0))) out.add(n);
            }
            // newest first, or by the time it was published, its last comment or its likes
            out.sort((a, b) -> Long.compare(noteOrder(b, order), noteOrder(a, order)));
            for (int i = 0; i < out.size(); i++) {
                JsonObject hit = searchFlow(out.get(i), r.me).getAsJsonObject("object").getAsJsonObject("data");
                for (String k : new String[]{"title", "desc"}) {
                    JsonArray marked = new JsonArray();
                    marked.add(words.isEmpty() ? str(hit, k) : str(hit, k).replaceAll(String.join("|", words), "<j>$0</j>"));
                    hit.add("highlight_" + k, marked);
                }
                out.set(i, hit);
            }
            return page(out, r);
        });
        // ----- an island post's comments: a reply's parent is the comment it sits under; the cursors are comment ids
        final Handler showPost = handler("GET", "v5/posts/([^/]+)");
        onBefore("GET", "v5/posts/{slug}", r -> {
            JsonObject o = (JsonObject) showPost.handle(r);
            o.addProperty("comments_count", rows("post_comments", "post_id", id(o)).size());
            o.addProperty("featured_comments_count", featuredComments("post_comments", "post_id", "pclike", id(o), r.me, 0, 0).size());
            return o;
        });
        on("POST", "v5/posts/{slug}/comments", r -> {
            JsonObject post = find("posts", r.p("slug"));
            String content = r.s("content", "").trim();
            if (content.isEmpty() && r.all("image_keys[]").isEmpty()) throw new ApiError(422, 422, "评论内容不能为空");
            if (!post.get("commentable").getAsBoolean()) throw new ApiError(422, 422, "帖子已被禁止回复");
            long parent = r.l("parent_id", 0);
            if (parent != 0 && num(find("post_comments", "" + parent), "post_id") != id(post)) throw new ApiError(404, 404, "不存在");
            JsonObject c = insert("post_comments", "post_id", id(post), "user_id", id(me(r)), "parent_id", parent, "content", content, "images", images(r));
            c.add("created_time_id", c.get("id"));
            return postCommentView(c, r.me, 0);
        });
        // the comments under the post: newest or oldest first below max_id / from since_id, or most liked first by page; the author's only when asked
        on("GET", "v5/posts/{slug}/comments", r -> {
            List<JsonObject> out = new ArrayList<>();
            int floor = 0;
            for (JsonObject c : rows("post_comments", "post_id", id(find("posts", r.p("slug"))))) {
                if (num(c, "parent_id") != 0) continue;
                c.addProperty("floor", ++floor);
                if (r.s("commenter_id") == null || num(c, "user_id") == r.l("commenter_id", 0)) out.add(postCommentView(c, r.me, (int) r.l("with_children_count", 3)));
            }
            if ("likes_count".equals(r.s("order"))) {
                out.sort((a, b) -> b.get("likes_count").getAsInt() - a.get("likes_count").getAsInt());
            } else if (!"asc".equals(r.s("order"))) {
                Collections.reverse(out);
            }
            return page(out, r);
        });
        // the featured ones: liked comments, most liked first, those after max_score when given
        on("GET", "v5/posts/{slug}/featured_comments", r -> {
            List<JsonObject> out = featuredComments("post_comments", "post_id", "pclike", id(find("posts", r.p("slug"))), r.me, r.l("max_score", 0), (int) r.l("with_children_count", 3));
            JsonArray list = new JsonArray();
            for (JsonObject c : out.subList(0, Math.min(out.size(), (int) r.l("count", 3)))) list.add(c);
            return list;
        });
        on("POST", "v5/post_comments/{id}/like|v5/post_comments/{id}/dislike", r -> {
            JsonObject c = find("post_comments", r.p("id"));
            link("pclike", id(me(r)), id(c), r.pathText.endsWith("/like"));
            return postCommentView(c, r.me, 0);
        });
        // a comment's page: the comment it answers (or itself) with its post and first replies, then the replies not seen yet
        on("GET", "v5/post_comments/{id}/conversation", r -> {
            JsonObject c = find("post_comments", r.p("id"));
            if (num(c, "parent_id") != 0) c = find("post_comments", str(c, "parent_id"));
            JsonObject o = postCommentView(c, r.me, (int) r.l("count", 15));
            o.add("post", postView(find("posts", str(c, "post_id")), r.me));
            return o;
        });
        on("GET", "v5/post_comments/{id}/children", r -> {
            List<String> seen = r.all("seen_comment_ids[]");
            JsonArray list = new JsonArray();
            for (JsonObject c : rows("post_comments", "parent_id", id(find("post_comments", r.p("id"))))) {
                if (!seen.contains("" + id(c)) && list.size() < r.l("count", 15)) list.add(postCommentView(c, r.me, 0));
            }
            return list;
        });
        // the viewer's role in an island (by id or slug), with the island
        on("GET", "v5/groups/{slug}/current_group_role", r -> islandView(find("groups", r.p("slug")), r.me));
        // ----- an island's topics: its founder makes them, edits their intro, closes, reopens and deletes them; listed by state, or the active ones by a keyword
        on("POST", "v5/group_topics", r -> {
            JsonObject g = managed(r, r.l("group_id", 0));
            String name = r.s("title", "").trim();
            if (name.isEmpty()) throw new ApiError(422, 422, "请填写话题名称");
            JsonObject t = insert("topics", "group_id", id(g), "user_id", id(r.me), "name", name, "intro", r.s("desc", ""),
                    "state", "active", "image", "");
            t.addProperty("slug", Long.toHexString(id(t) * 7919));
            return topicView(t, r.me);
        });
        on("PUT", "v5/group_topics/{id}", r -> {
            JsonObject t = find("topics", r.p("id"));
            managed(r, num(t, "group_id"));
            t.addProperty("intro", r.s("desc", ""));
            return topicView(t, r.me);
        });
        on("POST", "v5/group_topics/{id}/closed|v5/group_topics/{id}/active", r -> {
            JsonObject t = find("topics", r.p("id"));
            managed(r, num(t, "group_id"));
            t.addProperty("state", r.pathText.endsWith("closed") ? "closed" : "active");
            return ok("");
        });
        on("DELETE", "v5/group_topics/{id}", r -> {
            JsonObject t = find("topics", r.p("id"));
            managed(r, num(t, "group_id"));
            table("topics").remove(id(t));
            return ok("已删除");
        });
        on("GET", "v5/group_topics/{slug}", r -> topicView(find("topics", r.p("slug")), r.me));
        // the order the founder sorts the island's topics into (seqs[], top first) is kept: they are put back at the end, the last sent first,
        // so the list (newest first) shows them in that order
        on("POST", "v5/groups/{id}/reorder_topics", r -> {
            long group = id(managed(r, id(find("groups", r.p("id")))));
            List<String> seqs = r.all("seqs[]");
            for (int i = seqs.size() - 1; i >= 0; i--) {
                JsonObject t = find("topics", seqs.get(i));
                if (num(t, "group_id") == group) table("topics").put(id(t), table("topics").remove(id(t)));
            }
            return ok("");
        });
        on("GET", "v5/group_topics|v5/groups/{id}/topics", r -> {
            long group = id(find("groups", r.p("id") != null ? r.p("id") : r.s("group_id")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : rows("topics", "group_id", group)) {
                if (str(t, "state").equals(r.s("state", "active")) && str(t, "name").contains(r.s("keyword", ""))) out.add(0, topicView(t, r.me));
            }
            return page(out, r);
        });
    }

    /** A note's key in the order a search of one's notes or a notebook's list asks for, highest first: published, last commented, most liked, else newest. */
    private long noteOrder(JsonObject note, String order) {
        if (order.equals("published_at")) return num(note, "first_shared_at");
        if (order.equals("top")) return linked("like", id(note), true).size();
        if (!order.equals("commented_at")) return id(note);
        long last = 0;
        for (JsonObject c : rows("comments", "note_id", id(note))) last = Math.max(last, num(c, "created_at"));
        return last;
    }

    /** A post comment in ArticleComment's shape, with its first replies. */
    private JsonObject postCommentView(JsonObject c, JsonObject me, int children) {
        return commentView(c, me, children, "post_comments", "pclike");
    }

    /** A post's or note's liked comments (not replies), most liked first; a score is the place from the last, so those after one score less. */
    private List<JsonObject> featuredComments(String table, String key, String likes, long of, JsonObject me, long maxScore, int children) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : rows(table, key, of)) {
            if (num(c, "parent_id") == 0 && !linked(likes, id(c), true).isEmpty()) out.add(commentView(c, me, children, table, likes));
        }
        out.sort((a, b) -> b.get("likes_count").getAsInt() - a.get("likes_count").getAsInt());
        for (int i = 0; i < out.size(); i++) out.get(i).addProperty("score", out.size() - i);
        out.removeIf(o -> maxScore > 0 && o.get("score").getAsLong() >= maxScore);
        return out;
    }

    /** A topic in TopicModel's shape: its maker, its island and the number of posts written under it. */
    private JsonObject topicView(JsonObject t, JsonObject me) {
        JsonObject o = t.deepCopy();
        o.add("user", brief(find("users", str(t, "user_id"))));
        o.add("group", islandView(find("groups", str(t, "group_id")), me));
        o.addProperty("count", rows("posts", "topic_id", id(t)).size());
        return o;
    }

    /** Routes for search, follows and finding people. */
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
        // users and collections that the caller's followed users recently followed, with those friends (DefaultSeniorEntity);
        // a later page leaves out the except_ids already shown and lists those after them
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
            if (r.s("except_ids") != null) r.args.remove("page");
            return page(new ArrayList<>(found.values()), r);
        });
        // ----- interests (HobbyModel): the caller's are marked; choosing replaces them (and sets the gender when sent);
        // a signed-out caller's are kept by its device
        on("GET", "v3/subscriptions/hobbies", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject h : table("hobbies").values()) {
                JsonObject o = new JsonObject();
                o.add("key", h.get("slug"));
                o.add("name", h.get("name"));
                o.add("img", h.get("img"));
                o.addProperty("selected", r.me != null ? has("hobby", id(r.me), id(h)) : r.device != null && has("guest_hobby", id(guest(r)), id(h)));
                out.add(o);
            }
            return out;
        });
        on("POST", "v3/subscriptions/hobbies/select", r -> {
            JsonObject caller = r.me != null || r.device == null ? me(r) : guest(r);
            String rel = r.me != null ? "hobby" : "guest_hobby";
            long me = id(caller);
            for (long h : linked(rel, me, false)) link(rel, me, h, false);
            for (String key : r.all("keys[]")) link(rel, me, id(find("hobbies", key)), true);
            if (r.s("gender") != null) caller.addProperty("gender", r.l("gender", 0));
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

    /** Routes for user pages' badges, editors, islands and liked posts, and island members, topics, punishments, edits and applications. */
    private void routesIslands() {
        // ----- badges: a user's rows in badges, the fixed ones first, then the sortable ones in the order the user chose
        on("GET", "v2/users/{id}/badges|v5/users/{id}/badges", r -> {
            if (r.s("page_count") != null) r.add("count", r.s("page_count"));
            return page(badges(id(find("users", r.p("id")))), r);
        });
        on("PUT", "v5/users/badges/sort", r -> {
            List<String> ids = r.all("user_badge_ids[]");
            for (JsonObject b : badges(id(me(r)))) {
                if (b.get("sortable").getAsBoolean() && ids.contains(str(b, "id"))) b.addProperty("seq", ids.indexOf(str(b, "id")));
            }
            return ok("排序成功");
        });
        // the user page shows the first badges and their count
        Handler user = handler("GET", "v2/users/([^/]+)");
        onBefore("GET", "v2/users/{id}", r -> {
            JsonObject o = (JsonObject) user.handle(r);
            List<JsonObject> badges = badges(id(o));
            JsonArray shown = new JsonArray();
            for (JsonObject b : badges.subList(0, Math.min(2, badges.size()))) shown.add(b);
            o.add("badges", shown);
            o.addProperty("badges_count", badges.size());
            return o;
        });
        // ----- a collection's managers: its owner, then its editors
        on("GET", "v2/collections/{id}/editors", r -> {
            JsonObject c = find("collections", r.p("id"));
            List<JsonObject> out = new ArrayList<>();
            out.add(userView(find("users", str(c, "owner_id")), r.me));
            for (long u : linked("editor", id(c), false)) out.add(userView(find("users", "" + u), r.me));
            return page(out, r);
        });
        // ----- a user's islands: those managed (super_group) or only joined, oldest first (MyGroupModel)
        on("GET", "v5/users/{id}/groups", r -> {
            long him = id(find("users", r.p("id")));
            boolean managed = Boolean.parseBoolean(r.s("super_group", "false"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : table("groups").values()) {
                int role = role(id(g), him);
                if (role == 0 || (role < 3) != managed) continue;
                JsonObject o = islandBrief(g);
                o.addProperty("members_count", linked("gmember", id(g), true).size());
                o.addProperty("posts_count", rows("posts", "group_id", id(g)).size());
                o.addProperty("group_role", role);
                o.addProperty("current_user_joined", r.me != null && has("gmember", id(r.me), id(g)));
                out.add(o);
            }
            return page(out, r);
        });
        // ----- likes of posts, and the posts a user liked, last liked first (MyLikedPostsModel)
        on("POST", "v5/posts/{slug}/like|v5/posts/{slug}/dislike", r -> {
            link("plike", id(me(r)), id(find("posts", r.p("slug"))), r.pathText.endsWith("/like"));
            return ok("");
        });
        Handler post = handler("GET", "v5/posts/([^/]+)");
        onBefore("GET", "v5/posts/{slug}", r -> liked((JsonObject) post.handle(r), r.me));
        on("GET", "v5/users/{id}/liked_posts", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long p : linked("plike", id(find("users", r.p("id"))), false)) {
                JsonObject o = liked(postView(find("posts", "" + p), r.me), r.me);
                JsonObject topic = new JsonObject();
                if (num(o, "topic_id") > 0) topic.add("id", o.get("topic_id"));
                o.add("topic", topic);
                if (!o.has("images")) o.add("images", new JsonArray());
                out.add(o);
            }
            return page(out, r);
        });
        // ----- an island's members (GroupManager, GroupMemberModel, GroupMemberInfoModel) in the order they joined, found by name and role
        on("GET", "v5/group_users", r -> {
            long g = id(find("groups", r.s("group_id", "")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : members(g)) {
                JsonObject o = memberView(m);
                String name = str(o.getAsJsonObject("user"), "nickname");
                if (r.s("keyword") != null && !name.contains(r.s("keyword"))) continue;
                if (!r.all("group_roles[]").isEmpty() && !r.all("group_roles[]").contains(str(o, "group_role"))) continue;
                out.add(o);
            }
            return page(out, r);
        });
        on("GET", "v5/group_users/managers", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : members(id(find("groups", r.s("group_id", ""))))) {
                if (role(num(m, "group_id"), num(m, "user_id")) < 3) list.add(memberView(m));
            }
            return list;
        });
        // the founder names or removes managers (at most three with the founder), and picks those on duty for reports
        on("POST|DELETE", "v5/group_users/{id}/manager", r -> {
            JsonObject m = find("group_users", r.p("id"));
            if (role(num(m, "group_id"), id(me(r))) != 1) throw new ApiError(403, 403, "只有岛主可以设置管理员");
            boolean add = r.method.equals("POST");
            if (role(num(m, "group_id"), num(m, "user_id")) != (add ? 3 : 2)) throw new ApiError(422, 422, add ? "只能从岛民中选择管理员" : "不是管理员");
            int managers = 0;
            for (JsonObject o : members(num(m, "group_id"))) if (role(num(o, "group_id"), num(o, "user_id")) < 3) managers++;
            if (add && managers >= 3) throw new ApiError(422, 422, "管理员已满");
            m.addProperty("manager", add);
            if (!add) m.addProperty("on_duty", false);
            return ok(add ? "已添加管理员" : "已移除管理员");
        });
        on("POST", "v5/group_users/leave_manager_office", r -> {
            JsonObject m = member(r.l("group_id", 0), id(me(r)));
            if (m == null || role(num(m, "group_id"), id(r.me)) != 2) throw new ApiError(422, 422, "你不是副岛主");
            m.addProperty("manager", false);
            m.addProperty("on_duty", false);
            return ok("已卸任");
        });
        on("POST", "v5/group_users/on_duty", r -> {
            long g = r.l("group_id", 0);
            if (role(g, id(me(r))) != 1) throw new ApiError(403, 403, "只有岛主可以安排举报处理员");
            for (JsonObject m : members(g)) {
                m.addProperty("on_duty", role(g, num(m, "user_id")) < 3 && r.all("user_ids[]").contains(str(m, "user_id")));
            }
            return ok("");
        });
        // ----- punishments by an island's managers, kept as a log; an undo lifts the punishment still in force
        on("POST", "v5/group_users/silence|v5/group_users/cancel_silence|v5/group_users/banish|v5/group_users/free", r -> {
            String action = r.pathText.substring(r.pathText.lastIndexOf('/') + 1);
            long g = r.l("group_id", 0), u = id(find("users", r.s("user_id", "")));
            manages(r, g);
            punish(r, g, "user_id", u, action.matches(".*silence") ? 11 : 13, !action.matches("silence|banish"),
                    action.equals("silence") ? "禁言" : action.equals("banish") ? "拉黑" : action.equals("free") ? "解除拉黑" : "解除禁言");
            return ok(action.equals("silence") ? "已禁言用户" : action.equals("banish") ? "已拉黑用户" : action.equals("free") ? "已解除拉黑" : "已解除禁言");
        });
        on("POST", "v5/posts/{slug}/hide|v5/posts/{slug}/display|v5/posts/{slug}/uncommentable|v5/posts/{slug}/commentable", r -> {
            String action = r.pathText.substring(r.pathText.lastIndexOf('/') + 1);
            JsonObject p = find("posts", r.p("slug"));
            manages(r, num(p, "group_id"));
            boolean undo = action.matches("display|commentable");
            if (action.endsWith("commentable")) p.addProperty("commentable", undo);
            else p.addProperty("hide", !undo);
            punish(r, num(p, "group_id"), "post_id", id(p), action.endsWith("commentable") ? 5 : 1, undo,
                    action.equals("hide") ? "隐藏帖子" : action.equals("display") ? "取消隐藏" : action.equals("uncommentable") ? "禁止回复" : "允许回复");
            return ok(action.equals("hide") ? "帖子已隐藏" : action.equals("display") ? "帖子已恢复" : undo ? "已允许回复" : "已禁止回复");
        });
        // the punishments in force (punish_users, punish_posts) and every action (user_logs, post_logs), newest first
        on("GET", "v5/group_manages/punish_users|v5/group_manages/punish_posts|v5/group_manages/user_logs|v5/group_manages/post_logs", r -> {
            long g = r.l("group_id", 0);
            manages(r, g);
            boolean users = r.pathText.contains("user"), inForce = r.pathText.contains("punish_");
            long max = r.l("max_id", 0);
            List<JsonObject> punishments = rows("punishments", "group_id", g);
            JsonArray list = new JsonArray();
            for (int i = punishments.size() - 1; i >= 0 && list.size() < r.l("count", 15); i--) {
                JsonObject p = punishments.get(i);
                if (!p.has(users ? "user_id" : "post_id") || max > 0 && id(p) >= max) continue;
                if (!inForce || !p.get("undo").getAsBoolean() && !p.get("lifted").getAsBoolean()) list.add(punishView(p, r.me));
            }
            return list;
        });
        // ----- editing an island's intro, rules, posting hint or picture (its managers)
        on("PUT", "v5/groups/{slug}", r -> {
            JsonObject g = find("groups", r.p("slug"));
            manages(r, id(g));
            for (String k : new String[]{"intro", "regulation", "post_placeholder"}) if (r.s(k) != null) g.addProperty(k, r.s(k));
            if (r.s("image_key") != null) g.addProperty("image", stored(r.s("image_key")).toURI().toString());
            return islandView(g, r.me);
        });
        // an island's page shows sub-owners as such (role 2) and its managers' count
        Handler island = handler("GET", "v5/groups/([^/]+)");
        onBefore("GET", "v5/groups/{slug}", r -> {
            JsonObject o = (JsonObject) island.handle(r);
            int managers = 0;
            for (long u : linked("gmember", id(o), true)) if (role(id(o), u) < 3) managers++;
            o.addProperty("managers_count", managers);
            if (r.me != null) o.addProperty("group_role", role(id(o), id(r.me)));
            return o;
        });
        // ----- applying for a new island: its state (2 pending, 1 may apply: a bound phone, 0 not), its categories, a picture and the form
        on("GET", "v5/group_applications/current", r -> {
            JsonObject o = new JsonObject();
            boolean pending = false;
            for (JsonObject a : rows("group_applications", "user_id", id(me(r)))) pending |= "pending".equals(str(a, "state"));
            o.addProperty("state", pending ? 2 : str(r.me, "mobile_number") != null ? 1 : 0);
            o.add("conditions", gson.toJsonTree(new String[]{"已绑定手机号"}));
            JsonArray steps = new JsonArray();
            for (String[] s : new String[][]{{"提交申请", "填写小岛名称、类别、简介并上传头像"}, {"等待审核", "审核结果会以消息通知你"}}) {
                JsonObject step = new JsonObject();
                step.addProperty("title", s[0]);
                step.addProperty("content", s[1]);
                steps.add(step);
            }
            o.add("steps", steps);
            o.addProperty("responsibilities", "岛主负责维护小岛秩序，处理岛民的举报");
            return o;
        });
        on("GET", "v5/group_categories", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("total_count", table("group_categories").size());
            o.add("categories", page(new ArrayList<>(table("group_categories").values()), r));
            return o;
        });
        on("GET", "v5/group_applications/image_token", r -> {
            return uploadToken("group_applications/" + id(me(r)) + "-" + UUID.randomUUID().toString().replace("-", ""));
        });
        on("POST", "v5/group_applications", r -> {
            if (r.s("name", "").trim().isEmpty() || r.s("image_key", "").isEmpty()) throw new ApiError(422, 422, "请填写小岛名称并上传头像");
            JsonObject category = find("group_categories", r.s("category_id", ""));
            if (str(me(r), "mobile_number") == null) throw new ApiError(422, 422, "暂不符合申请条件");
            for (JsonObject a : rows("group_applications", "user_id", id(me(r)))) {
                if ("pending".equals(str(a, "state"))) throw new ApiError(422, 422, "已有申请在审核中");
            }
            insert("group_applications", "user_id", id(r.me), "name", r.s("name").trim(), "category_id", id(category),
                    "intro", r.s("intro", ""), "image_key", r.s("image_key"), "state", "pending");
            return ok("申请已提交");
        });
    }

    /** The user's badges: the fixed ones, then the sortable ones by their seq. */
    private List<JsonObject> badges(long userId) {
        List<JsonObject> out = rows("badges", "user_id", userId);
        out.sort((a, b) -> a.get("sortable").getAsBoolean() != b.get("sortable").getAsBoolean()
                ? (a.get("sortable").getAsBoolean() ? 1 : -1) : Long.compare(num(a, "seq"), num(b, "seq")));
        return out;
    }

    private JsonObject islandBrief(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "slug", "name", "image"}) o.add(k, g.get(k));
        return o;
    }

    /** A post with its likes. */
    private JsonObject liked(JsonObject post, JsonObject me) {
        post.addProperty("likes_count", linked("plike", id(post), true).size());
        post.addProperty("is_liked", me != null && has("plike", id(me), id(post)));
        return post;
    }

    /** The island's members in the order they joined (the founder first), each a group_users row, made when first listed. */
    private List<JsonObject> members(long groupId) {
        List<Long> users = linked("gmember", groupId, true);
        Collections.reverse(users);
        List<JsonObject> out = new ArrayList<>();
        for (long u : users) {
            JsonObject m = member(groupId, u);
            out.add(m != null ? m : insert("group_users", "group_id", groupId, "user_id", u, "manager", false, "on_duty", out.isEmpty()));
        }
        return out;
    }

    /** The user's group_users row in the island, or null; rows of those who left are dropped. */
    private JsonObject member(long groupId, long userId) {
        table("group_users").values().removeIf(m -> !has("gmember", num(m, "user_id"), num(m, "group_id")));
        for (JsonObject m : rows("group_users", "group_id", groupId)) if (num(m, "user_id") == userId) return m;
        return null;
    }

    /** 1 founder (the first member), 2 manager, 3 member, 0 not a member. */
    private int role(long groupId, long userId) {
        List<Long> users = linked("gmember", groupId, true);  // newest first
        if (!users.contains(userId)) return 0;
        if (users.get(users.size() - 1) == userId) return 1;
        JsonObject m = member(groupId, userId);
        return m != null && m.get("manager").getAsBoolean() ? 2 : 3;
    }

    private void manages(Req r, long groupId) {
        int role = role(groupId, id(me(r)));
        if (role == 0 || role > 2) throw new ApiError(403, 403, "你不是该小岛的管理员");
    }

    private JsonObject memberView(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "group_id", "on_duty"}) o.add(k, m.get(k));
        o.addProperty("group_role", role(num(m, "group_id"), num(m, "user_id")));
        o.add("user", brief(find("users", str(m, "user_id"))));
        o.add("last_visit_time", m.get("created_at"));
        return o;
    }

    /** Logs a punishment of a user or post of the island, or its undo, which lifts the ones of that kind still in force. */
    private void punish(Req r, long groupId, String targetKey, long target, int action, boolean undo, String text) {
        for (JsonObject p : rows("punishments", targetKey, target)) {
            if (undo && num(p, "group_id") == groupId && num(p, "group_action") == action) p.addProperty("lifted", true);
        }
        String reason = r.s("content", "");
        insert("punishments", "group_id", groupId, targetKey, target, "group_action", action, "undo", undo, "lifted", false,
                "operator_id", id(r.me), "action_text", reason.isEmpty() ? text : text + "：" + reason);
    }

    /** PunishUserModel / PunishPostModel: the action, who took it and the user or post. */
    private JsonObject punishView(JsonObject p, JsonObject me) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "created_at", "group_action", "action_text"}) o.add(k, p.get(k));
        o.addProperty("by_system", false);
        o.add("operator", brief(find("users", str(p, "operator_id"))));
        if (p.has("user_id")) o.add("user", brief(find("users", str(p, "user_id"))));
        else o.add("post", postView(find("posts", str(p, "post_id")), me));
        return o;
    }

    /** Badges of the two writers and the categories of islands. */
    private void seedIslands() {
        String[][] badges = {{"lin1", "日更达人", "1", "false", "连续日更三十天"}, {"lin1", "优秀读者", "2", "true", "读完一百篇文章"},
                {"lin1", "读书岛岛主", "3", "true", "创建了读书岛"}, {"zhou2", "签约作者", "4", "false", "签约写作"}};
        for (String[] b : badges) {
            insert("badges", "user_id", id(find("users", b[0])), "text", b[1], "icon", Integer.parseInt(b[2]),
                    "sortable", Boolean.parseBoolean(b[3]), "desc", b[4], "intro_url", "", "image_url", "", "seq", 0);
        }
        for (String c : new String[]{"读书", "电影", "旅行", "摄影"}) insert("group_categories", "name", c);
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

    /**
     * The site's account with its terms and privacy policy: notes the about page opens by slug, open to anyone by that
     * address but not shared, so listed nowhere; the kinds of push; the island square's notice.
     */
    private void seedSettings() {
        JsonObject keeper = insert("users", "nickname", "Haruki", "slug", "haruki", "intro", "Haruki 官方账号", "avatar", "", "gender", 0);
        JsonObject about = insert("notebooks", "user_id", id(keeper), "name", "关于 Haruki");
        String[][] notes = {{"c44d171298ce", "Haruki 服务条款", "<p>欢迎使用 Haruki。使用本服务即表示同意本条款。</p>"},
                {"2ov8x3", "Haruki 隐私政策", "<p>我们只收集提供服务所需的信息，并妥善保管。</p>"}};
        for (String[] n : notes) {
            JsonObject note = insert("notes", "user_id", id(keeper), "notebook_id", id(about), "slug", n[0], "title", n[1], "content", n[2],
                    "views_count", 0, "note_type", "plain", "commentable", false, "shared", false, "open_by_link", true);
            note.addProperty("wordage", n[2].replaceAll("<[^>]*>", "").length());
        }
        // the home page's collection, under the id the program submits to (47): open to submissions, which its editors review
        nextId = Math.max(nextId, 47);
        insert("collections", "owner_id", id(keeper), "title", "首页投稿", "slug", "bDHhpK", "description", "投稿到首页的文章",
                "image", "", "audit_contribute", true);
        String[][] pushes = {{"", "", "daily_pick", "精选推送"}, {"interaction", "互动消息", "comment", "评论"},
                {"interaction", "互动消息", "like", "喜欢和赞"}, {"interaction", "互动消息", "follow", "新的关注"},
                {"update", "更新提醒", "author_update", "关注的作者更新"}, {"update", "更新提醒", "collection_update", "关注的专题更新"}};
        for (String[] t : pushes) insert("push_types", "group", t[0], "group_zh_name", t[1], "name", t[2], "zh_name", t[3]);
        insert("square_notices", "image_url", "", "content", "读书岛：本周共读《城南旧事》", "url", "https://www.notes.example/g/dushu");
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
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/jpeg" : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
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
        r.device = ex.getRequestHeaders().getFirst("X-Device-Guid");
        r.pathText = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = r.body = new String(body, StandardCharsets.UTF_8);
        if (type.contains("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            // split as Latin-1, which keeps each byte of a file part as one char
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) continue;
                byte[] value = part.substring(split + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
                boolean file = part.substring(0, split).contains("filename=");
                if (file) r.files.put(name.group(1), value);
                r.add(name.group(1), file ? "file" : new String(value, StandardCharsets.UTF_8));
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

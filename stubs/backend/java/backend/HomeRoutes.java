// Part of the backend stand-in (see BackendServer): the paths of the home tab, radio stations and downloads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class HomeRoutes {
    private final BackendServer server;
    private final Store store;

    HomeRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        // the home page (the new tab and the older discover page read the same fields)
        server.route("/app/homePage/getPageV16", params -> homePage(params));
        server.route("/app/homePage/getPage", params -> homePage(params));
        // the station list: one type (subType "0" is every type), newest first, a page at a time
        server.route("/app/homePage/zhiBo", params -> {
            String type = params.getOrDefault("subType", "0");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : episodes()) {
                if ("0".equals(type) || type.isEmpty() || type.equals(row.optString("type"))) {
                    rows.add(stationRow(row));
                }
            }
            return Store.page(rows, Store.number(params, "page", 1), Store.number(params, "pageSize", 20));
        });
        // one episode, as the player reads it; each open counts as a play
        server.route("/app/zhibo/getAudio", params -> {
            JSONObject row = store.first("stations", "id", Store.require(params, "id"));
            if (row == null) {
                throw new BackendServer.ApiError(1, "电台不存在");
            }
            row.put("playNum", String.valueOf(row.optLong("playNum") + 1));
            return audio(row);
        });
        // who tipped an episode, newest first
        server.route("/app/zhibo/giftList", params -> {
            List<JSONObject> rows = store.where("station_gifts", "audioId", Store.require(params, "id"));
            rows.sort(byTimeDesc());
            return new JSONObject().put("count", rows.size())
                    .put("list", Store.page(rows, Store.number(params, "page", 1), Store.number(params, "pageSize", 20)));
        });
        // the episodes' sound files, which the player streams and the downloader saves
        for (JSONObject row : store.all("stations")) {
            try {
                final String id = row.getString("id");
                server.route(new URL(row.getString("url")).getPath(), params -> audioBytes(id));
            } catch (Exception e) {
                throw new IllegalStateException("bad station row " + row, e);
            }
        }
    }

    private Object homePage(Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject();
        JSONObject settings = store.all("home_settings").isEmpty() ? new JSONObject() : store.all("home_settings").get(0);
        data.put("question", settings.optString("question"));
        data.put("topic", settings.optString("topic"));
        data.put("icon", new JSONObject().put("isOpen", settings.optString("iconOpen")).put("address", settings.optString("iconAddress")));

        JSONArray entrances = new JSONArray();
        for (JSONObject row : sorted("home_entrances")) {
            entrances.put(new JSONObject().put("type", row.getString("type")).put("picUrl", row.optString("picUrl")));
        }
        data.put("entrance", new JSONObject().put("list", entrances));

        // the banner: parallel arrays, one entry per focus item in its order
        JSONObject focus = new JSONObject();
        for (String key : new String[]{"ids", "icon", "subType", "title", "commentNum", "praiseNum", "viewNum", "website", "subData"}) {
            focus.put(key, new JSONArray());
        }
        for (JSONObject row : sorted("home_focus")) {
            focus.getJSONArray("ids").put(row.getString("id"));
            focus.getJSONArray("icon").put(row.optString("icon"));
            focus.getJSONArray("subType").put(row.getString("subType"));
            focus.getJSONArray("title").put(row.optString("title"));
            focus.getJSONArray("commentNum").put(row.optString("commentNum", "0"));
            focus.getJSONArray("praiseNum").put(row.optString("praiseNum", "0"));
            focus.getJSONArray("viewNum").put(row.optString("viewNum", "0"));
            focus.getJSONArray("website").put(row.optString("website"));
            focus.getJSONArray("subData").put(row.has("zhibo") ? row.getJSONObject("zhibo") : "");
        }
        data.put("focus_new", focus);

        // the popup: the newest event still running, or empty fields when none runs (the app
        // keeps the last popup it parsed until it reads empty ones)
        List<JSONObject> events = store.where("home_huodong", "status", "1");
        events.sort(byTimeDesc());
        JSONObject event = events.isEmpty() ? new JSONObject() : events.get(0);
        data.put("huodong", new JSONObject().put("id", event.optString("id")).put("url", event.optString("url"))
                .put("pic", event.optString("pic")).put("type", event.optString("type")));

        List<JSONObject> trends = new ArrayList<>(store.all("home_trends"));
        trends.sort(byTimeDesc());
        JSONArray trendArray = new JSONArray();
        for (JSONObject row : trends) {
            JSONObject trend = new JSONObject(row.toString());
            trend.put("userPic", pic(row.getString("uid")));
            trendArray.put(trend);
        }
        data.put("trend", trendArray);

        // listeners, and the most active users, from the users the store holds
        JSONArray listeners = new JSONArray();
        JSONArray users = new JSONArray();
        JSONArray userExtend = new JSONArray();
        for (JSONObject user : store.all("users")) {
            String uid = user.getString("uid");
            if ("1".equals(user.optString("type"))) {
                listeners.put(new JSONObject().put("uid", uid).put("username", user.optString("username"))
                        .put("age", user.optString("age")).put("sex", user.optString("sex")).put("isV", user.optString("isV", "0"))
                        .put("type", "1").put("intro", user.optString("introduce")).put("introduce", user.optString("introduce"))
                        .put("online", user.optString("online", "0")).put("pic", pic(uid))
                        .put("totalTime", user.optString("totalTime", "0")).put("score", user.optString("score", "100")));
            }
            if ("1".equals(user.optString("isV"))) {
                userExtend.put(new JSONObject().put("uid", uid).put("username", user.optString("username")).put("isV", "1"));
            }
        }
        // the most active users: those who confided or tipped lately
        List<String> active = new ArrayList<>();
        for (JSONObject trend : trends) {
            active.add(trend.getString("toUid"));
        }
        List<JSONObject> gifts = new ArrayList<>(store.all("station_gifts"));
        gifts.sort(byTimeDesc());
        for (JSONObject gift : gifts) {
            active.add(gift.getString("uid"));
        }
        for (String uid : active) {
            JSONObject user = server.user(uid);
            if (user != null && users.length() < 5 && !users.toString().contains("\"uid\":\"" + uid + "\"")) {
                users.put(new JSONObject().put("uid", uid).put("name", user.optString("username"))
                        .put("sex", user.optString("sex")).put("pic", pic(uid)));
            }
        }
        data.put("listener", listeners);
        data.put("user", users);
        data.put("userExtend", userExtend);

        // the stations most listened to
        List<JSONObject> popular = new ArrayList<>(store.all("stations"));
        popular.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("playNum")).reversed());
        JSONArray stations = new JSONArray();
        for (JSONObject row : popular.subList(0, Math.min(3, popular.size()))) {
            JSONObject listener = server.user(row.getString("uid"));
            JSONObject confider = server.user(row.getString("subUid"));
            stations.put(new JSONObject().put("id", row.getString("id")).put("title", row.getString("topic"))
                    .put("uid", row.getString("uid")).put("username", name(listener))
                    .put("subUsername", name(confider)).put("subPic", row.optString("subPic"))
                    .put("playNum", row.optString("playNum")).put("backPic", row.optString("backPic"))
                    .put("userPic", pic(row.getString("uid"))));
        }
        data.put("zhibo", stations);

        List<JSONObject> articles = new ArrayList<>(store.all("home_articles"));
        articles.sort(byTimeDesc());
        JSONArray articleArray = new JSONArray();
        for (JSONObject row : articles) {
            articleArray.put(new JSONObject(row.toString()).put("userPic", pic(row.getString("uid"))));
        }
        data.put("article", articleArray);

        // the search asks a user with no phone number to bind one first
        JSONObject me = server.user(params.getOrDefault("deviceUid", ""));
        data.put("isBound", me != null && !me.optString("mobile").isEmpty() ? "1" : "0");
        return data;
    }

    /** The episodes, newest first. */
    private List<JSONObject> episodes() {
        List<JSONObject> rows = new ArrayList<>(store.all("stations"));
        rows.sort(byTimeDesc());
        return rows;
    }

    private JSONObject stationRow(JSONObject row) throws JSONException {
        return new JSONObject().put("id", row.getString("id")).put("url", row.getString("url"))
                .put("topic", row.getString("topic")).put("username", name(server.user(row.getString("uid"))))
                .put("playNum", row.optString("playNum", "0")).put("total", row.getString("total"))
                .put("lockPic", row.optString("lockPic")).put("type", row.getString("type"))
                .put("typeName", row.optString("typeName")).put("color", row.optString("color"));
    }

    private JSONObject audio(JSONObject row) throws JSONException {
        String id = row.getString("id");
        List<JSONObject> all = episodes();
        int at = 0;
        while (!all.get(at).getString("id").equals(id)) {
            at++;
        }
        // the first and the last episode name themselves as their neighbour
        String preId = all.get(Math.max(0, at - 1)).getString("id");
        String nextId = all.get(Math.min(all.size() - 1, at + 1)).getString("id");
        List<JSONObject> gifts = store.where("station_gifts", "audioId", id);
        int comments = 0;
        for (JSONObject comment : store.where("topicComments", "topic_id", id)) {
            if ("1".equals(comment.optString("type"))) {
                comments++;
            }
        }
        return new JSONObject().put("id", id).put("uid", row.getString("uid"))
                .put("username", name(server.user(row.getString("uid"))))
                .put("subUid", row.getString("subUid")).put("subUsername", name(server.user(row.getString("subUid"))))
                .put("topic", row.getString("topic")).put("detail", row.optString("detail"))
                .put("comment_num", String.valueOf(comments)).put("play_num", row.optString("playNum", "0"))
                .put("size", row.optString("size")).put("android_back_pic", row.optString("backPic"))
                .put("total", row.getString("total")).put("url", row.getString("url"))
                .put("preId", preId).put("nextId", nextId).put("sub_pic", row.optString("subPic"))
                .put("lock_pic", row.optString("lockPic"))
                .put("textStatus", gifts.isEmpty() ? "0" : "1")
                .put("text", gifts.isEmpty() ? "还没有人打赏，快来第一个打赏吧" : gifts.size() + "人打赏了这期电台")
                .put("userIcon", pic(row.getString("uid"))).put("subUserIcon", pic(row.getString("subUid")));
    }

    /** A short stand-in sound file for the episode (bytes that name it). */
    private byte[] audioBytes(String id) throws BackendServer.ApiError {
        JSONObject row = store.first("stations", "id", id);
        if (row == null) {
            throw new BackendServer.ApiError(404, "no such file");
        }
        byte[] bytes = new byte[32 * 1024];
        byte[] name = ("ID3 station " + id + " ").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = name[i % name.length];
        }
        return bytes;
    }

    private List<JSONObject> sorted(String collection) {
        List<JSONObject> rows = new ArrayList<>(store.all(collection));
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("sort")));
        return rows;
    }

    private static Comparator<JSONObject> byTimeDesc() {
        return Comparator.comparingLong((JSONObject row) -> row.optLong("time")).reversed();
    }

    private static String name(JSONObject user) {
        return user == null ? "" : user.optString("username");
    }

    /** The avatar sizes the app's pictures read, from the uid. */
    private static JSONObject pic(String uid) throws JSONException {
        String url = "http://avatar.service.example/user/" + Long.parseLong(uid) % 255 + "/" + uid + "/normal.png";
        return new JSONObject().put("big", url).put("normal", url).put("small", url);
    }
}

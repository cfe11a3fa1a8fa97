// Part of the backend stand-in (see BackendServer): the paths of live classes. Classes
// are the "lives" rows (status "0" announced, "2" live now, "1" finished with a replay; type "2"
// an album whose lessons are "liveLessons"); what a user bought is in "livePayments".
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class LiveRoutes {
    private static final String VIDEO = "http://video.live.example/";
    private final BackendServer server;
    private final Store store;

    LiveRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/live/homePage", p -> new JSONObject()
                .put("focus", rows(where(l -> "1".equals(l.optString("focus")))))
                .put("commend", rows(courses()))
                .put("foreshow", rows(where(l -> "0".equals(l.optString("status")) && !"2".equals(l.optString("type"))))));
        // The live page's tabs: 1 all, 2 live now, 3 announced, 4 replays.
        server.route("/app/live/foreshow", p -> {
            String type = p.getOrDefault("type", "1");
            String status = "2".equals(type) ? "2" : "3".equals(type) ? "0" : "4".equals(type) ? "1" : null;
            List<JSONObject> found = where(l -> status == null || status.equals(l.optString("status")));
            return list(found, Store.number(p, "page", 1), Store.number(p, "pageSize", 20));
        });
        server.route("/app/live/foreshowV16", p -> list(courses(), Store.number(p, "page", 1), 20));
        server.route("/app/live/liveView", p -> copy(live(p.get("id"))));
        server.route("/app/live/liveAlbumView", p -> copy(live(p.get("id"))));
        server.route("/app/live/applyV16", this::apply);
        server.route("/app/live/rec", p -> {
            JSONObject rec = store.add("liveRecs", new JSONObject().put("uid", p.get("deviceUid")).put("title", p.get("title")));
            rec.put("pushUrl", "rtmp://push.live.example/rec/" + rec.getString("id"));
            return new BackendServer.Reply("成功", new JSONObject().put("recId", rec.getString("id")).put("pushUrl", rec.getString("pushUrl")));
        });
        server.route("/app/live/recFinish", p -> {
            JSONObject rec = store.first("liveRecs", "id", Store.require(p, "recId"));
            if (rec == null) {
                throw new BackendServer.ApiError(1, "录制不存在");
            }
            if ("2".equals(p.get("type"))) {
                JSONObject live = live(p.get("liveId"));
                live.put("foreUrl", VIDEO + "rec/" + rec.getString("id") + ".mp4").put("foreDuration", "00:01:00");
            }
            store.remove("liveRecs", "id", rec.getString("id"));
            return new BackendServer.Reply("操作成功", "");
        });
        server.route("/app/live/isPayment", p -> new JSONObject().put("isPayment", paid(p.get("deviceUid"), live(p.get("liveId"))) ? "1" : "0"));
        server.route("/app/live/isLive", p -> new JSONObject().put("isLive", "2".equals(live(p.get("id")).optString("status")) ? "1" : "0"));
        server.route("/app/live/into", this::into);
        server.route("/app/live/quick", p -> {
            JSONObject live = live(p.get("id"));
            remove(live.getJSONArray("member"), p.get("deviceUid"));
            return "";
        });
        server.route("/app/live/praise", p -> {
            JSONObject live = live(p.get("id"));
            live.put("praiseRate", String.valueOf(live.optInt("praiseRate") + 1));
            return "";
        });
        server.route("/app/report/liveReport", p -> {
            live(p.get("id"));
            if (store.where("liveReports", "reporter", p.get("deviceUid")).stream().anyMatch(r -> r.optString("liveId").equals(p.get("id")))) {
                throw new BackendServer.ApiError(1, "您已举报过该课程");
            }
            store.add("liveReports", new JSONObject().put("liveId", p.get("id")).put("uid", p.get("uid")).put("reporter", p.get("deviceUid")));
            return "";
        });
        server.route("/app/live/gift", p -> {
            List<JSONObject> gifts = new ArrayList<>(store.where("liveGifts", "liveId", Store.require(p, "liveId")));
            gifts.sort(Comparator.comparing((JSONObject g) -> g.optString("time")).reversed());
            JSONArray page = Store.page(gifts, Math.max(1, Store.number(p, "page", 1)), Store.number(p, "pageSize", 20));
            for (int i = 0; i < page.length(); i++) {
                JSONObject user = server.user(page.getJSONObject(i).getString("uid"));
                page.getJSONObject(i).put("username", user == null ? "" : user.optString("username"))
                        .put("time", shown(page.getJSONObject(i).getString("time")));
            }
            return new JSONObject().put("count", gifts.size()).put("list", page);
        });
        server.route("/app/live/block", p -> {
            live(p.get("id"));
            store.remove("liveBlocks", "key", p.get("id") + "_" + Store.require(p, "uid"));
            store.add("liveBlocks", new JSONObject().put("key", p.get("id") + "_" + p.get("uid")).put("liveId", p.get("id")).put("uid", p.get("uid")));
            return "";
        });
        server.route("/app/live/pause", p -> {
            mine(p).put("isPause", "1");
            return "";
        });
        server.route("/app/live/finish", p -> {
            JSONObject live = mine(p);
            long seconds = Math.max(0, System.currentTimeMillis() / 1000 - live.optLong("liveSince", System.currentTimeMillis() / 1000));
            live.put("status", "1").put("isPause", "0").put("aipaiUrl", VIDEO + live.getString("id") + "/replay.mp4")
                    .put("recordedTime", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            return "";
        });
        server.route("/app/live/addComment", p -> {
            JSONObject live = live(Store.require(p, "liveId"));
            String uid = p.get("deviceUid");
            for (JSONObject c : store.where("liveComments", "liveId", live.getString("id"))) {
                if (c.optString("uid").equals(uid)) {
                    throw new BackendServer.ApiError(1, "您已经评价过这节课了");
                }
            }
            store.add("liveComments", new JSONObject().put("liveId", live.getString("id")).put("uid", uid)
                    .put("live_uid", live.getString("uid")).put("detail", p.getOrDefault("detail", ""))
                    .put("score", Store.require(p, "score")).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
            return "";
        });
        server.route("/app/live/commentList", p -> comments("liveComments", p, "1".equals(p.get("isLimit")) ? 3 : 0));
        server.route("/app/live/albumCommentList", p -> comments("liveAlbumComments", p, 0));
        server.route("/app/live/addAlbumComment", p -> {
            live(Store.require(p, "liveId"));
            store.add("liveAlbumComments", new JSONObject().put("liveId", p.get("liveId")).put("uid", p.get("deviceUid"))
                    .put("detail", Store.require(p, "detail")).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
            return "";
        });
        server.route("/app/live/albumView", p -> {
            JSONObject album = live(Store.require(p, "id"));
            JSONArray lessons = Store.page(store.where("liveLessons", "albumId", album.getString("id")), 1, 100);
            return new JSONObject().put("count", String.valueOf(lessons.length()))
                    .put("saleNum", String.valueOf(store.where("livePayments", "liveId", album.getString("id")).size()))
                    .put("isPayment", paid(p.get("deviceUid"), album) ? "1" : "0").put("zhiboInfos", lessons);
        });
        // My classes: type 1 the ones I bought (free ones are no purchase), type 2 the ones I host (newest first).
        server.route("/app/live/myV16", p -> {
            String uid = p.get("deviceUid");
            List<JSONObject> found = "2".equals(p.get("type"))
                    ? new ArrayList<>(store.where("lives", "uid", uid))
                    : where(l -> l.optDouble("price", 0) > 0 && paid(uid, l) && !l.optString("uid").equals(uid));
            found.sort(Comparator.comparing((JSONObject l) -> l.optLong("startTime")).reversed());
            JSONArray page = Store.page(found, Store.number(p, "page", 1), Store.number(p, "pageSize", 20));
            // A row of this list is an entry of type "2" (a class): status is its review ("10" when
            // bought), liveStatus its state ("3" an album), startTime shown as text, recordedTime
            // the start in seconds and duration the replay's length.
            java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("MM-dd HH:mm");
            for (int i = 0; i < page.length(); i++) {
                JSONObject row = page.getJSONObject(i);
                row.put("liveStatus", "2".equals(row.getString("type")) ? "3" : row.getString("status"))
                        .put("status", "2".equals(p.get("type")) ? row.getString("verify") : "10").put("type", "2")
                        .put("duration", row.getString("recordedTime")).put("recordedTime", row.getString("startTime"))
                        .put("startTime", shown.format(new java.util.Date(row.getLong("startTime") * 1000)))
                        .put("videoCount", String.valueOf(store.where("liveLessons", "albumId", row.getString("id")).size()));
            }
            return new JSONObject().put("count", found.size()).put("list", page);
        });
        // Buying a class (12), a replay (14) or an album (18) with coins; other orders go on to
        // the routes that were there before.
        BackendServer.Route create = server.routeOf("/app/purchase/CreateOrder");
        server.route("/app/purchase/CreateOrder", p -> {
            String type = p.get("type");
            if (!"12".equals(type) && !"14".equals(type) && !"18".equals(type)) {
                return handOn(create, p);
            }
            String liveId = new JSONObject(Store.require(p, "param")).optString("liveId");
            JSONObject live = live(liveId);
            if (paid(p.get("uid"), live)) {
                throw new BackendServer.ApiError(1, "您已购买过该课程");
            }
            JSONObject order = store.add("liveOrders", new JSONObject().put("buy_uid", Store.require(p, "uid"))
                    .put("sell_uid", live.getString("uid")).put("liveId", liveId).put("orderType", type)
                    .put("money", live.getString("price")).put("payType", p.getOrDefault("payType", "7")).put("status", "0"));
            return copy(order);
        });
        BackendServer.Route finish = server.routeOf("/app/orderGold/orderFinish");
        server.route("/app/orderGold/orderFinish", p -> {
            JSONObject order = store.first("liveOrders", "id", p.getOrDefault("id", ""));
            if (order == null) {
                return handOn(finish, p);
            }
            if (!"0".equals(order.getString("status"))) {
                throw new BackendServer.ApiError(1, "订单已支付");
            }
            JSONObject user = server.user(order.getString("buy_uid"));
            double price = Double.parseDouble(order.getString("money"));
            double gold = Double.parseDouble(user.optString("goldNum", "0"));
            double money = Double.parseDouble(user.optString("money", "0"));
            if (gold + money * 6 < price) {
                throw new BackendServer.ApiError(2, "果币不足，请充值");
            }
            double fromMoney = Math.max(0, price - gold) / 6;
            user.put("goldNum", String.valueOf((long) Math.max(0, gold - price)));
            user.put("money", String.format("%.2f", money - fromMoney));
            order.put("status", "1");
            store.add("livePayments", new JSONObject().put("uid", order.getString("buy_uid")).put("liveId", order.getString("liveId")));
            return new JSONObject().put("goldNum", user.getString("goldNum"));
        });
    }

    private static Object handOn(BackendServer.Route before, Map<String, String> p) throws Exception {
        if (before == null) {
            throw new BackendServer.ApiError(1, "不支持的订单类型");
        }
        return before.handle(p);
    }

    private Object apply(Map<String, String> p) throws Exception {
        String uid = Store.require(p, "deviceUid");
        JSONObject user = server.user(uid);
        if (user == null || !"1".equals(user.optString("type"))) {
            throw new BackendServer.ApiError(1, "成为慧员才能申请公开课");
        }
        String title = Store.require(p, "title");
        for (JSONObject l : store.where("lives", "uid", uid)) {
            if (l.optString("title").equals(title) && "0".equals(l.optString("status"))) {
                throw new BackendServer.ApiError(1, "这节课已经申请过了");
            }
        }
        boolean free = "2".equals(p.get("type"));
        JSONObject live = new JSONObject().put("id", store.nextId("lives")).put("uid", uid).put("username", user.optString("username"))
                .put("title", title).put("description", Store.require(p, "description"))
                .put("topic", p.getOrDefault("topic", "100")).put("type", "1").put("status", "0").put("subType", "0").put("subAddress", "")
                .put("price", free ? "0" : Store.require(p, "price")).put("startTime", Store.require(p, "startTime"))
                .put("pic", "http://img.live.example/live/" + p.getOrDefault("liveIcon", "cover.jpg")).put("capture", "").put("foreCapture", "")
                .put("foreUrl", "").put("foreDuration", "").put("hdlUrl", "").put("aipaiUrl", "").put("recordedTime", "")
                .put("popularity", "0").put("maxPopularity", "0").put("praiseRate", "0").put("giftNum", "0").put("isPause", "0")
                .put("focus", "0").put("verify", "0");
        live.put("groupId", "room" + live.getString("id"));
        store.add("lives", live);
        return new JSONObject().put("id", live.getString("id"));
    }

    /** Entering a class: the host (type 1) gets the push address and the class goes live; a viewer joins its room. */
    private Object into(Map<String, String> p) throws Exception {
        JSONObject live = live(Store.require(p, "id"));
        String uid = p.get("deviceUid");
        if ("1".equals(p.get("type"))) {
            if (!live.getString("uid").equals(uid)) {
                throw new BackendServer.ApiError(1, "这不是您的课程");
            }
            if (!"2".equals(live.optString("status"))) {
                live.put("liveSince", System.currentTimeMillis() / 1000);
            }
            live.put("status", "2").put("isPause", "0").put("hdlUrl", VIDEO + live.getString("id") + "/live.flv");
        } else if (!live.getString("uid").equals(uid)) {
            live.put("popularity", String.valueOf(live.optInt("popularity") + 1));
            live.put("maxPopularity", String.valueOf(Math.max(live.optInt("maxPopularity"), live.optInt("popularity"))));
            JSONArray member = live.optJSONArray("member");
            if (member == null) {
                live.put("member", member = new JSONArray());
            }
            remove(member, uid);
            member.put(uid);
        }
        JSONObject out = copy(live);
        out.put("pushUrl", "rtmp://push.live.example/live/" + live.getString("id"))
                .put("hlsUrl", VIDEO + live.getString("id") + "/live.m3u8")
                .put("isFocus", "0").put("isLandscape", "0").put("isPayment", paid(uid, live) ? "1" : "0");
        if (!out.has("member")) {
            out.put("member", new JSONArray());
        }
        return out;
    }

    private Object comments(String collection, Map<String, String> p, int limit) throws Exception {
        List<JSONObject> found = new ArrayList<>(store.where(collection, "liveId", Store.require(p, "liveId")));
        found.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).reversed());
        JSONArray page = limit > 0 ? Store.page(found, 1, limit)
                : Store.page(found, Store.number(p, "page", 1), Store.number(p, "pageSize", 20));
        for (int i = 0; i < page.length(); i++) {
            JSONObject c = page.getJSONObject(i);
            JSONObject user = server.user(c.getString("uid"));
            String name = user == null ? "" : user.optString("username");
            c.put("username", name).put("time", shown(c.getString("time")));
            c.put("userInfo", new JSONObject().put("uid", c.getString("uid")).put("name", name)
                    .put("pic", user == null ? new JSONObject().put("big", "").put("small", "") : user.getJSONObject("pic")));
        }
        return new JSONObject().put("count", found.size()).put("list", page);
    }

    /** Whether the user may watch the class: its host, free, or bought. */
    private boolean paid(String uid, JSONObject live) {
        if (uid == null) {
            return false;
        }
        if (live.optString("uid").equals(uid) || live.optDouble("price", 0) <= 0) {
            return true;
        }
        for (JSONObject pay : store.where("livePayments", "uid", uid)) {
            if (pay.optString("liveId").equals(live.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** The class the host who asks hosts. */
    private JSONObject mine(Map<String, String> p) throws Exception {
        JSONObject live = live(Store.require(p, "id"));
        if (!live.getString("uid").equals(p.get("deviceUid"))) {
            throw new BackendServer.ApiError(1, "这不是您的课程");
        }
        return live;
    }

    private JSONObject live(String id) throws BackendServer.ApiError {
        JSONObject live = id == null ? null : store.first("lives", "id", id);
        if (live == null) {
            throw new BackendServer.ApiError(1, "课程不存在");
        }
        return live;
    }

    /** The classes and albums (not the announced ones), newest start first. */
    private List<JSONObject> courses() {
        return where(l -> !"0".equals(l.optString("status")) || "2".equals(l.optString("type")));
    }

    private interface Test {
        boolean of(JSONObject live);
    }

    /** The approved classes that pass, newest start first. */
    private List<JSONObject> where(Test test) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : store.all("lives")) {
            if (test.of(l) && !"0".equals(l.optString("verify"))) {
                found.add(l);
            }
        }
        found.sort(Comparator.comparing((JSONObject l) -> l.optLong("startTime")).reversed());
        return found;
    }

    /** A time in unix seconds as the lists show it. */
    private static String shown(String seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(Long.parseLong(seconds) * 1000));
    }

    private static JSONObject list(List<JSONObject> rows, int page, int size) throws JSONException {
        return new JSONObject().put("count", rows.size()).put("list", Store.page(rows, page, size));
    }

    private static JSONArray rows(List<JSONObject> rows) throws JSONException {
        return Store.page(rows, 1, 8);
    }

    private static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    private static void remove(JSONArray array, String value) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optString(i).equals(value)) {
                array.remove(i);
            }
        }
    }
}

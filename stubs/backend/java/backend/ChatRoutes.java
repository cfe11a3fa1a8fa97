// Part of the backend stand-in (see BackendServer): the paths of conversations and one-to-one chat.
// Collections: "services" (a conversation's service row: sid, uid, serve_uid, addTime), "chatProfiles"
// (a listener's prices and tags by uid), "orders" (read for a chat's orders), "reviews" (reviews of a
// listener), "blacklist" (uid has blocked buid), "forbidWords", "follows" (uid follows fuid), "clients"
// (uid's clients), "invitations" (random-chat invitations by uniCode) and the records the app posts:
// "imRequests", "offlineNotices", "reports", "assistantInforms". Invitations: uid is the inviter,
// status "0" waiting, "1" accepted, "-1" refused. userChat also reads "listener_profiles", the reception
// assistants ("assistantSettings", "assistants"), a listener's paid "packages" with the call combos' "comboTerms",
// and a user's "canUseAgora" and "isVideoVersion" ("0": an app without RTC calls or video; a user without them
// has the current app).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ChatRoutes {
    /** The fields of a listener's "extends" that the chat screen and the order screen it opens read. */
    private static final String[] CHAT_FIELDS = {"miniCharge", "callTime", "videoTime", "textHours", "rank", "tag", "introduce",
            "callPrice", "textPrice", "videoPrice", "videoFrom", "textFrom", "is_listener", "is_chat_on", "is_call_on", "is_text_on",
            "is_video_on"};

    private final BackendServer server;
    private final Store store;

    ChatRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/userZone/userChat", this::userChat);
        server.route("/app/service/getService", params -> {
            JSONObject service = service(Store.require(params, "uid"), Store.require(params, "serve_uid"));
            return new JSONObject().put("list", serviceRow(service, params.get("serve_uid")));
        });
        server.route("/app/service/CreateService", params -> {
            JSONObject service = service(Store.require(params, "uid"), Store.require(params, "serve_uid"));
            return new JSONObject().put("sid", service.getString("sid"));
        });
        server.route("/app/service/removeServices", params -> {
            String uid = Store.require(params, "uid");
            int removed = 0;
            for (String sid : Store.require(params, "sids").split(" ")) {
                JSONObject service = store.first("services", "sid", sid);
                if (service != null && uid.equals(service.optString("uid"))) {
                    store.all("services").remove(service);
                    removed++;
                }
            }
            return new JSONObject().put("removed", removed);
        });
        server.route("/app/service/updateStatus", params -> "");
        server.route("/app/newOrder/iMRequest", params -> record("imRequests", params, "sell_uid", "buy_uid"));
        server.route("/app/notice/OfflineNoticeNew", params -> record("offlineNotices", params, "from", "toSubUid"));
        server.route("/app/assistant/inform", params -> record("assistantInforms", params, "uid", "aidUid"));
        server.route("/app/blackList/GetStatus", params -> {
            String peer = Store.require(params, "uid");
            String me = Store.require(params, "loginUid");
            // Whether I have blocked the peer: the chat menu offers 拉黑 or 取消拉黑 by it.
            return new JSONObject().put("status", blocked(me, peer) ? "1" : "0");
        });
        server.route("/app/chatGroup/forbidChar", params -> {
            JSONArray words = new JSONArray();
            for (JSONObject row : store.all("forbidWords")) {
                words.put(row.getString("word"));
            }
            return new JSONObject().put("forbid", words);
        });
        server.route("/app/report/groupReport", params -> {
            Store.require(params, "uid");
            Store.require(params, "ruid");
            if (params.get("content") == null || params.get("content").trim().isEmpty()) {
                throw new BackendServer.ApiError(1, "请填写举报内容");
            }
            return record("reports", params, "uid", "ruid");
        });
        server.route("/app/search/service", params -> {
            String keyword = params.get("keyword") == null ? "" : params.get("keyword").trim();
            if (keyword.isEmpty()) {
                throw new BackendServer.ApiError(1, "请输入搜索内容");
            }
            JSONArray list = new JSONArray();
            for (JSONObject user : store.all("users")) {
                if (user.optString("username").contains(keyword) || user.optString("uid").equals(keyword)) {
                    list.put(publicUser(user));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("/app/newUser/clientCard", params -> cards(params, "clients", "client"));
        server.route("/app/newUser/followCard", params -> cards(params, "follows", "fuid"));
        server.route("/app/newOrder/myClient", params -> {
            String uid = Store.require(params, "uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject client : sortedByIdDesc(store.where("clients", "uid", uid))) {
                JSONObject user = server.user(client.getString("client"));
                if (user != null) {
                    rows.add(new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username"))
                            .put("userPic", user.getJSONObject("pic")).put("type", user.optString("type"))
                            .put("isV", user.optString("isV")).put("time", client.optString("time")));
                }
            }
            return Store.page(rows, Store.number(params, "page", 1), 20);
        });
        server.route("/app/newOrder/delClient", params -> {
            String uid = Store.require(params, "uid");
            String client = Store.require(params, "client");
            for (JSONObject row : store.where("clients", "uid", uid)) {
                if (client.equals(row.optString("client"))) {
                    store.all("clients").remove(row);
                    return "";
                }
            }
            throw new BackendServer.ApiError(1, "该客户不存在");
        });
        server.route("/app/randomChat/checkInvi", params -> {
            JSONObject invitation = store.first("invitations", "uniCode", Store.require(params, "uniCode"));
            boolean valid = invitation != null && Store.require(params, "uid").equals(invitation.optString("uid"))
                    && pending(invitation);
            return new JSONObject().put("isValid", valid ? "1" : "0");
        });
        server.route("/app/randomChat/acceptInvi", params -> {
            Store.require(params, "uid");
            JSONObject invitation = store.first("invitations", "uniCode", Store.require(params, "uniCode"));
            if (invitation == null || !invitation.optString("uid").equals(params.get("toUid"))) {
                throw new BackendServer.ApiError(1, "邀请不存在");
            }
            if (!pending(invitation)) {
                throw new BackendServer.ApiError(1, "邀请已失效");
            }
            invitation.put("status", "1".equals(params.get("type")) ? "1" : "-1");
            invitation.put("answeredBy", params.get("uid"));
            return "";
        });
    }

    /** An invitation not yet answered and not expired. */
    private static boolean pending(JSONObject invitation) {
        return "0".equals(invitation.optString("status")) && invitation.optLong("expires") > System.currentTimeMillis() / 1000;
    }

    /** The chat screen's peer: the user, their prices and tags, last review, and the orders between the two. */
    private Object userChat(Map<String, String> params) throws Exception {
        String me = Store.require(params, "uid");
        String peerUid = Store.require(params, "serve_uid");
        JSONObject peer = server.user(peerUid);
        if (peer == null) {
            throw new BackendServer.ApiError(1, "该用户不存在！");
        }
        JSONObject data = publicUser(peer);
        if ("1".equals(peer.optString("type"))) {
            data.put("extends", listenerExtends(peer));
            data.put("isBusy", peer.optString("isBusy", "0"));
            comboOffer(data, store.first("packages", "uid", peerUid));
        }
        JSONArray orders = new JSONArray();
        List<JSONObject> between = new ArrayList<>();
        for (JSONObject order : store.all("orders")) {
            String buy = order.optString("buy_uid");
            String sell = order.optString("sell_uid");
            if (buy.equals(me) && sell.equals(peerUid) || buy.equals(peerUid) && sell.equals(me)) {
                between.add(order);
            }
        }
        between.sort(Comparator.comparingLong(o -> o.optLong("id")));
        for (JSONObject order : between) {
            orders.put(new JSONObject(order.toString()));
        }
        data.put("orderInfo", orders);
        data.put("orderCount", String.valueOf(orders.length()));
        data.put("sid", service(me, peerUid).getString("sid"));
        List<JSONObject> reviews = sortedByIdDesc(store.where("reviews", "sell_uid", peerUid));
        data.put("commentCount", reviews.size());
        if (!reviews.isEmpty()) {
            JSONObject review = reviews.get(0);
            JSONObject author = server.user(review.getString("uid"));
            JSONObject comment = new JSONObject().put("id", review.get("id")).put("content", review.getString("content"))
                    .put("time", review.optString("time")).put("count", String.valueOf(reviews.size()))
                    .put("uid", review.getString("uid"));
            if (author != null) {
                comment.put("userInfo", new JSONObject().put("uid", author.getString("uid"))
                        .put("name", author.getString("username")).put("pic", author.getJSONObject("pic")));
            }
            data.put("comment", comment);
        }
        data.put("subCount", "0");
        data.put("sublist", new JSONArray());
        JSONObject caller = server.user(me);
        data.put("isVideoVersion", peer.optString("isVideoVersion", "1"));
        data.put("isMonitor", "0");
        data.put("isMyBeBlack", blocked(peerUid, me) ? "1" : "0");
        data.put("canUseAgora", "0".equals(peer.optString("canUseAgora")) || caller != null && "0".equals(caller.optString("canUseAgora")) ? 0 : 1);
        data.put("aidUid", aide(peerUid, me));
        data.put("remind", remind(me, peerUid));
        return data;
    }

    /**
     * A listener's "extends" as the chat and order screens read it: the listener list's profile, the
     * listener's own settings, then the chat profile (later rows win); a field none of them has is
     * given as an unset setting is ("0" for a switch, else "").
     */
    private JSONObject listenerExtends(JSONObject peer) throws JSONException {
        JSONObject ext = new JSONObject();
        String uid = peer.getString("uid");
        for (JSONObject row : new JSONObject[]{store.first("listener_profiles", "uid", uid), peer.optJSONObject("extends"),
                store.first("chatProfiles", "uid", uid)}) {
            if (row != null) {
                putAll(ext, row);
            }
        }
        for (String key : CHAT_FIELDS) {
            if (!ext.has(key)) {
                ext.put(key, key.startsWith("is_") ? "0" : "");
            }
        }
        return ext;
    }

    /**
     * A listener's combos, once their deposit is paid: the package's switches and text prices (a price not
     * set keeps the user's), the call combos on the platform's terms ("comboTerms"); otherwise the user's row.
     */
    private void comboOffer(JSONObject data, JSONObject pack) throws JSONException {
        if (pack == null || !"1".equals(pack.optString("paid"))) {
            return;
        }
        data.put("isPack", "1".equals(pack.optString("isCall")) || "1".equals(pack.optString("isText")) ? "1" : "0")
                .put("packCall", pack.optString("isCall")).put("packText", pack.optString("isText"));
        for (int n = 1; n <= 3; n++) {
            if (!pack.optString("textPrice" + n).isEmpty()) {
                data.put("pTextPrice" + n, pack.optString("textPrice" + n));
            }
        }
        putAll(data, store.all("comboTerms").get(0));
    }

    /** Puts each field of the row into the object, over what it had. */
    private static void putAll(JSONObject into, JSONObject row) throws JSONException {
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, row.get(key));
        }
    }

    /** The assistant who receives the listener's new clients: the newest accepted one not busy, while the listener's assistants are on. */
    private String aide(String listener, String me) throws JSONException {
        JSONObject settings = store.first("assistantSettings", "uid", listener);
        if (settings == null || !"1".equals(settings.optString("is_assistant_on"))) {
            return "";
        }
        for (JSONObject row : sortedByIdDesc(store.where("assistants", "uid", listener))) {
            JSONObject aide = server.user(row.optString("aidUid"));
            if ("1".equals(row.optString("status")) && aide != null && !me.equals(aide.optString("uid"))
                    && !"1".equals(aide.optString("isBusy"))) {
                return aide.getString("uid");
            }
        }
        return "";
    }

    /** For an assistant chatting with a client of a listener they assist: whose client it is. */
    private String remind(String me, String peer) {
        for (JSONObject row : store.where("assistants", "aidUid", me)) {
            JSONObject listener = server.user(row.optString("uid"));
            if ("1".equals(row.optString("status")) && listener != null && findService(peer, listener.optString("uid")) != null) {
                return "您正在以" + listener.optString("username") + "的接待助理身份接待TA";
            }
        }
        return "";
    }

    /** The user as others see them (no device token). */
    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("token");
        return copy;
    }

    private boolean blocked(String blocker, String blockee) {
        for (JSONObject row : store.where("blacklist", "uid", blocker)) {
            if (blockee.equals(row.optString("buid"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findService(String uid, String serveUid) {
        for (JSONObject row : store.where("services", "uid", uid)) {
            if (serveUid.equals(row.optString("serve_uid"))) {
                return row;
            }
        }
        return null;
    }

    /** The service row of the two (made on first use). */
    private JSONObject service(String uid, String serveUid) throws Exception {
        if (server.user(serveUid) == null) {
            throw new BackendServer.ApiError(1, "该用户不存在！");
        }
        JSONObject service = findService(uid, serveUid);
        if (service == null) {
            String sid = store.nextId("services");
            service = store.add("services", new JSONObject().put("id", sid).put("sid", sid).put("uid", uid)
                    .put("serve_uid", serveUid).put("status", "1").put("tag", "")
                    .put("addTime", System.currentTimeMillis() / 1000));
        }
        return service;
    }

    /** A service row as MsgEntity reads it: the peer in userInfo. */
    private JSONObject serviceRow(JSONObject service, String serveUid) throws JSONException {
        JSONObject peer = server.user(serveUid);
        return new JSONObject().put("sid", service.getString("sid")).put("status", service.optString("status"))
                .put("tag", service.optString("tag")).put("addTime", service.optLong("addTime"))
                .put("type", peer.optString("type"))
                .put("userInfo", new JSONObject().put("uid", peer.getString("uid")).put("name", peer.getString("username"))
                        .put("pic", peer.getJSONObject("pic")).put("isV", peer.optString("isV"))
                        .put("type", peer.optString("type")));
    }

    /** A card list: the users the collection links to the signed-in user, newest first, 20 a page. */
    private Object cards(Map<String, String> params, String collection, String field) throws Exception {
        String uid = Store.require(params, "uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject link : sortedByIdDesc(store.where(collection, "uid", uid))) {
            JSONObject user = server.user(link.optString(field));
            if (user != null) {
                rows.add(new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username")));
            }
        }
        return new JSONObject().put("list", Store.page(rows, Store.number(params, "page", 1), 20));
    }

    private Object record(String collection, Map<String, String> params, String... required) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : required) {
            Store.require(params, key);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            row.put(entry.getKey(), entry.getValue());
        }
        row.put("time", System.currentTimeMillis() / 1000);
        store.add(collection, row);
        return "";
    }

    private static List<JSONObject> sortedByIdDesc(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("id")).reversed());
        return sorted;
    }
}

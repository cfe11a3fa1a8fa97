// Part of the backend stand-in (see BackendServer): the paths of the help-request plaza, events, web pages, push and share.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PlazaRoutes {
    private static final String ALL_TOPICS = "1000";
    private static final int MIN_TIP = 33;

    private final BackendServer server;
    private final Store store;

    PlazaRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/demand/list", params -> demandList(params));
        server.route("/app/demand/my", params -> myDemands(params));
        server.route("/app/demand/addV16", params -> addDemand(params));
        server.route("/app/demand/commentList", params -> commentList(params));
        server.route("/app/demand/addComment", params -> addComment(params));
        server.route("/app/demand/commentIsPay", params -> commentIsPay(params));
        server.route("/app/demand/close", params -> closeDemand(params));
        server.route("/app/demand/delete", params -> deleteDemands(params));
        server.route("/app/demand/addClient", params -> addClient(params));
        server.route("/app/report/demandReport", params -> reportDemand(params));
        server.route("/app/checkIn/huodongList", params -> huodongList(params));
        server.route("/app/checkIn/activityPacket", params -> activityPacket(params));
        // Buying a priced voice answer (order type 19) with coins; other orders go on to the
        // routes that were there before.
        BackendServer.Route create = server.routeOf("/app/purchase/CreateOrder");
        server.route("/app/purchase/CreateOrder", params -> "19".equals(params.get("type"))
                ? voiceOrder(params) : handOn(create, params));
        BackendServer.Route finish = server.routeOf("/app/orderGold/orderFinish");
        server.route("/app/orderGold/orderFinish", params -> store.first("demandOrders", "id", params.getOrDefault("id", "")) != null
                ? payVoiceOrder(params) : handOn(finish, params));
    }

    private static Object handOn(BackendServer.Route before, Map<String, String> params) throws Exception {
        if (before == null) {
            throw new BackendServer.ApiError(1, "不支持的订单类型");
        }
        return before.handle(params);
    }

    private Object voiceOrder(Map<String, String> params) throws Exception {
        JSONObject buyer = server.user(Store.require(params, "uid"));
        if (buyer == null) {
            throw new BackendServer.ApiError(1, "用户不存在");
        }
        String commentId = new JSONObject(Store.require(params, "param")).optString("commentId");
        JSONObject comment = store.first("demandComments", "id", commentId);
        if (comment == null || !"1".equals(comment.optString("subType"))) {
            throw new BackendServer.ApiError(1, "语音回答不存在");
        }
        for (JSONObject bought : store.where("demandVoicePaid", "commentId", commentId)) {
            if (bought.getString("uid").equals(buyer.getString("uid"))) {
                throw new BackendServer.ApiError(1, "您已购买过这条语音");
            }
        }
        // Ids of their own range, so that an order finish finds the right collection.
        JSONObject order = new JSONObject().put("id", String.valueOf(150000 + store.all("demandOrders").size() + 1))
                .put("buy_uid", buyer.getString("uid")).put("sell_uid", comment.getString("uid")).put("commentId", commentId)
                .put("orderType", "19").put("money", comment.getString("price")).put("payType", params.getOrDefault("payType", "7"))
                .put("status", "0");
        store.add("demandOrders", order);
        return new JSONObject(order.toString());
    }

    /** Takes the price from the buyer's coins (then balance, 6 coins a yuan) and unlocks the answer. */
    private Object payVoiceOrder(Map<String, String> params) throws Exception {
        JSONObject order = store.first("demandOrders", "id", params.get("id"));
        if (!"0".equals(order.getString("status"))) {
            throw new BackendServer.ApiError(1, "订单已支付");
        }
        JSONObject buyer = server.user(order.getString("buy_uid"));
        double price = Double.parseDouble(order.getString("money"));
        double gold = Double.parseDouble(buyer.optString("goldNum", "0"));
        double money = Double.parseDouble(buyer.optString("money", "0"));
        if (gold + money * 6 < price) {
            throw new BackendServer.ApiError(2, "果币不足，请充值");
        }
        buyer.put("goldNum", String.valueOf((long) Math.max(0, gold - price)));
        buyer.put("money", String.format("%.2f", money - Math.max(0, price - gold) / 6));
        order.put("status", "1");
        store.add("demandVoicePaid", new JSONObject().put("uid", buyer.getString("uid")).put("commentId", order.getString("commentId")));
        return new JSONObject().put("goldNum", buyer.getString("goldNum"));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A success the app shows by its message. */
    private static BackendServer.Reply ok(String msg) {
        return new BackendServer.Reply(msg, new JSONObject());
    }

    private JSONObject signedIn(Map<String, String> params) throws BackendServer.ApiError {
        JSONObject user = server.user(Store.require(params, "deviceUid"));
        if (user == null) {
            throw new BackendServer.ApiError(1, "用户不存在");
        }
        return user;
    }

    private JSONObject demand(String id) throws BackendServer.ApiError {
        JSONObject demand = store.first("demands", "id", id);
        if (demand == null) {
            throw new BackendServer.ApiError(1, "求助不存在");
        }
        return demand;
    }

    /** A request as the plaza rows read it, its response count taken from the answers it has. */
    private JSONObject demandRow(JSONObject demand) throws JSONException {
        JSONObject row = new JSONObject(demand.toString());
        Set<String> responders = new HashSet<>();
        for (JSONObject comment : store.where("demandComments", "demandId", demand.getString("id"))) {
            if (!comment.getString("uid").equals(demand.getString("uid"))) {
                responders.add(comment.getString("uid"));
            }
        }
        row.put("respondNum", String.valueOf(responders.size()));
        return row;
    }

    /** Newest first, one page of them, with the total count. */
    private JSONObject demandPage(List<JSONObject> rows, Map<String, String> params) throws JSONException {
        rows.sort((a, b) -> Long.compare(b.optLong("addTime"), a.optLong("addTime")));
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject demand : rows) {
            shown.add(demandRow(demand));
        }
        return new JSONObject().put("count", rows.size())
                .put("list", Store.page(shown, Store.number(params, "page", 1), Store.number(params, "pageSize", 20)));
    }

    private Object demandList(Map<String, String> params) throws JSONException {
        String topic = params.containsKey("topic") ? params.get("topic") : ALL_TOPICS;
        List<JSONObject> rows = ALL_TOPICS.equals(topic) ? new ArrayList<>(store.all("demands"))
                : store.where("demands", "topicId", topic);
        JSONObject hint = store.first("demandHints", "topic", topic);
        if (hint == null) {
            hint = store.first("demandHints", "topic", ALL_TOPICS);
        }
        JSONObject topicRow = store.first("demandTopics", "value", topic);
        return demandPage(rows, params).put("hint", new JSONObject().put("text", hint.getString("text"))
                .put("topic", topicRow == null ? "全部" : topicRow.getString("name")));
    }

    private Object myDemands(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject demand : store.where("demands", "uid", user.getString("uid"))) {
            if (demand.getString("isSolve").equals(params.getOrDefault("isSolve", "0"))) {
                rows.add(demand);
            }
        }
        return demandPage(rows, params);
    }

    /** Posts a request: the tip is taken from the poster's coins at once. */
    private Object addDemand(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        String content = Store.require(params, "content");
        String topicValue = Store.require(params, "topic");
        JSONObject topic = store.first("demandTopics", "value", topicValue);
        if (topic == null) {
            throw new BackendServer.ApiError(1, "请选择话题");
        }
        int tip;
        try {
            tip = Integer.parseInt(Store.require(params, "goldCost"));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(1, "小费格式不对");
        }
        if (tip < MIN_TIP) {
            throw new BackendServer.ApiError(1, "价格不能少于" + MIN_TIP + "果币");
        }
        int coins = user.optInt("goldNum", 0);
        if (coins < tip) {
            throw new BackendServer.ApiError(1, "果币不足");
        }
        user.put("goldNum", String.valueOf(coins - tip));
        JSONObject demand = new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username"))
                .put("topicId", topicValue).put("topic", topic.getString("name")).put("content", content)
                .put("price", String.valueOf(tip)).put("isSolve", "0").put("pic", "http://cache-img1.service.example/demand/topic-" + topicValue + ".jpg")
                .put("addTime", String.valueOf(now()));
        demand.put("id", store.nextId("demands"));
        store.add("demands", demand);
        return new JSONObject().put("id", demand.getString("id"));
    }

    private Object commentList(Map<String, String> params) throws Exception {
        JSONObject demand = demand(Store.require(params, "id"));
        List<JSONObject> comments = new ArrayList<>(store.where("demandComments", "demandId", demand.getString("id")));
        comments.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : comments) {
            JSONObject row = new JSONObject().put("comment", comment);
            JSONObject replied = store.first("demandComments", "id", comment.getString("replyId"));
            if (replied != null) {
                row.put("reply", new JSONObject().put("id", replied.getString("id")).put("uid", replied.getString("uid"))
                        .put("content", replied.getString("content")).put("grade", replied.getString("isV"))
                        .put("time", replied.getString("time")).put("username", replied.getString("username")));
            }
            rows.add(row);
        }
        String viewer = params.get("deviceUid");
        boolean focus = false;
        for (JSONObject follow : store.where("follows", "uid", viewer == null ? "" : viewer)) {
            focus |= follow.optString("fuid").equals(demand.getString("uid"));
        }
        return new JSONObject().put("isFocus", focus ? "1" : "0").put("count", rows.size())
                .put("list", Store.page(rows, Store.number(params, "page", 1), Store.number(params, "pageSize", 10)));
    }

    /** A text or priced voice answer; members and the poster may write, not on a solved request. */
    private Object addComment(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        JSONObject demand = demand(Store.require(params, "demand_id"));
        boolean owner = demand.getString("uid").equals(user.getString("uid"));
        if (!owner && !"1".equals(user.optString("type"))) {
            throw new BackendServer.ApiError(1, "只有青橙会员才可以评论，快去申请吧");
        }
        if ("1".equals(demand.getString("isSolve"))) {
            throw new BackendServer.ApiError(1, "该需求已解决！");
        }
        boolean audio = "1".equals(params.get("isAudio"));
        String content = params.getOrDefault("content", "");
        if (!audio && content.trim().isEmpty()) {
            throw new BackendServer.ApiError(1, "评论内容不能为空");
        }
        String replyId = params.getOrDefault("reply_id", "0");
        if (!"0".equals(replyId) && store.first("demandComments", "id", replyId) == null) {
            throw new BackendServer.ApiError(1, "回复的评论不存在");
        }
        JSONObject comment = new JSONObject().put("id", store.nextId("demandComments")).put("demandId", demand.getString("id"))
                .put("uid", user.getString("uid")).put("username", user.getString("username"))
                .put("isV", user.optString("isV", "0")).put("sex", user.optString("sex", "1"))
                .put("replyId", replyId).put("time", String.valueOf(now()));
        if (audio) {
            if (owner) {
                throw new BackendServer.ApiError(1, "帖主不能使用语音评论");
            }
            String file = Store.require(params, "audio");
            int seconds = Store.number(params, "voiceTotal", 0);
            if (seconds < 5 || seconds > 60) {
                throw new BackendServer.ApiError(1, "语音时长需在5到60秒之间");
            }
            comment.put("subType", "1").put("content", "").put("voiceTotal", String.valueOf(seconds))
                    .put("price", String.valueOf(Math.max(0, Double.parseDouble(params.getOrDefault("price", "0")))))
                    .put("voiceUrl", "http://cache-img1.service.example/demand/voice/" + comment.getString("id") + "-" + file);
        } else {
            comment.put("subType", "0").put("content", content).put("voiceTotal", "0").put("price", "0").put("voiceUrl", "");
        }
        store.add("demandComments", comment);
        return ok("评论成功");
    }

    /** Paid when the listener bought it (a finished order of type 19 for it) or wrote it. */
    private Object commentIsPay(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        String commentId = Store.require(params, "commentId");
        JSONObject comment = store.first("demandComments", "id", commentId);
        if (comment == null) {
            throw new BackendServer.ApiError(1, "评论不存在");
        }
        boolean paid = comment.getString("uid").equals(user.getString("uid")) || comment.optDouble("price", 0) <= 0;
        for (JSONObject bought : store.where("demandVoicePaid", "commentId", commentId)) {
            paid |= bought.getString("uid").equals(user.getString("uid"));
        }
        return new JSONObject().put("isPaid", paid ? "1" : "0");
    }

    private Object closeDemand(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        JSONObject demand = demand(Store.require(params, "id"));
        if (!demand.getString("uid").equals(user.getString("uid"))) {
            throw new BackendServer.ApiError(1, "只能关闭自己的求助");
        }
        if ("1".equals(demand.getString("isSolve"))) {
            throw new BackendServer.ApiError(1, "该需求已解决！");
        }
        demand.put("isSolve", "1");
        return ok("求助已解决");
    }

    /** Deletes the poster's own requests among the space-separated ids. */
    private Object deleteDemands(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        int deleted = 0;
        for (String id : Store.require(params, "demandIds").trim().split("\\s+")) {
            JSONObject demand = store.first("demands", "id", id);
            if (demand != null && demand.getString("uid").equals(user.getString("uid"))) {
                store.remove("demands", "id", id);
                store.remove("demandComments", "demandId", id);
                deleted++;
            }
        }
        if (deleted == 0) {
            throw new BackendServer.ApiError(1, "没有可删除的求助");
        }
        return ok("删除成功");
    }

    private Object addClient(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        String client = Store.require(params, "client");
        if (client.equals(user.getString("uid"))) {
            throw new BackendServer.ApiError(1, "不能添加自己为客户");
        }
        for (JSONObject row : store.where("demandClients", "uid", user.getString("uid"))) {
            if (row.getString("client").equals(client)) {
                throw new BackendServer.ApiError(1, "已经是您的客户了");
            }
        }
        store.add("demandClients", new JSONObject().put("uid", user.getString("uid")).put("client", client)
                .put("addTime", String.valueOf(now())));
        return ok("已加入客户");
    }

    private Object reportDemand(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        JSONObject demand = demand(Store.require(params, "demandId"));
        for (JSONObject row : store.where("demandReports", "demandId", demand.getString("id"))) {
            if (row.getString("uid").equals(user.getString("uid"))) {
                throw new BackendServer.ApiError(1, "您已经举报过了");
            }
        }
        store.add("demandReports", new JSONObject().put("uid", user.getString("uid")).put("demandId", demand.getString("id")));
        return ok("举报成功");
    }

    /** Events, newest first. */
    private Object huodongList(Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<>(store.all("huodongs"));
        rows.sort((a, b) -> Long.compare(b.optLong("addTime"), a.optLong("addTime")));
        return new JSONObject().put("count", rows.size())
                .put("list", Store.page(rows, Store.number(params, "page", 1), Store.number(params, "pageSize", 20)));
    }

    /** An event's red packet for sharing it: once per user, added to the balance. */
    private Object activityPacket(Map<String, String> params) throws Exception {
        JSONObject user = signedIn(params);
        JSONObject huodong = store.first("huodongs", "id", Store.require(params, "huodongId"));
        if (huodong == null) {
            throw new BackendServer.ApiError(1, "活动不存在");
        }
        for (JSONObject got : store.where("huodongPackets", "huodongId", huodong.getString("id"))) {
            if (got.getString("uid").equals(user.getString("uid"))) {
                throw new BackendServer.ApiError(1, "您已领取过该活动的红包");
            }
        }
        double packet = huodong.optDouble("packet", 0);
        user.put("money", String.format("%.2f", user.optDouble("money", 0) + packet));
        store.add("huodongPackets", new JSONObject().put("uid", user.getString("uid")).put("huodongId", huodong.getString("id"))
                .put("money", String.format("%.2f", packet)).put("time", String.valueOf(now())));
        return new JSONObject().put("money", String.format("%.2f", packet));
    }
}

// Part of the backend stand-in (see BackendServer): the paths of orders, payments, coins and the balance.
// Service orders (text, call, video) live in "orders", everything else bought (recharges, coins,
// rewards, slots, gifts) in "purchases", with one run of ids (status "0" unpaid, "1" paid); a
// user's cash is users.money, coins users.goldNum.
// Nothing a third party would pay (Alipay, WeChat, bank card) is ever paid here: only the balance
// (orderSmart/orderFinishV12) and coins (orderGold/orderFinish) settle an order.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Store.require;

class PayRoutes {
    /** Coins a coin pack (subType 1..6 of GuoBiTopUpActivity) gives, rewards included. */
    private static final int[] PACK_COINS = {0, 36, 132, 232, 768, 2128, 4368};

    private final BackendServer server;
    private final Store store;

    PayRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/orderSmart/CreateOrder", p -> "3".equals(p.get("orderType")) ? createRecharge(p) : createServiceOrder(p));
        server.route("/app/purchase/CreateOrder", this::createPurchase);
        server.route("/app/orderSmart/orderFinishV12", p -> finishByBalance(require(p, "id")));
        server.route("/app/orderGold/orderFinish", p -> finishByCoins(require(p, "id")));
        // the balance, also as the message the exchange and withdrawal screens show after refreshing it
        server.route("/app/User/GetUserMoney", p -> {
            String money = user(require(p, "uid")).getString("money");
            return new BackendServer.Reply("当前余额" + money + "元", new JSONObject().put("money", money));
        });
        server.route("/app/gold/rechargeList", p -> goldRecords(p, "recharge"));
        server.route("/app/gold/consumeList", p -> goldRecords(p, "consume"));
        server.route("/app/user/getPayViewInfo", this::payViewInfo);
        server.route("/app/userPromoCode/add", this::addCoupon);
        server.route("/app/userPromoCode/myPromoCode", this::myCoupons);
        server.route("/app/order/UpdateOrder", this::updateOrder);
        server.route("/app/newOrder/orderListV12", this::orderList);
        server.route("/app/newOrder/orderView", this::orderView);
        server.route("/app/newOrder/applyRefun", this::applyRefund);
        server.route("/app/newOrder/tasteRefun", this::tasteRefund);
        server.route("/app/newOrder/commendListener", this::commendListeners);
        server.route("/app/newOrder/transOrder", this::transOrder);
        server.route("/app/topic/shareOrder", this::shareOrder);
        server.route("/index/returnShowOrder", this::returnShowOrder);
        server.route("/app/AD/getSaleInfo", this::saleInfo);
        server.route("/app/AD/getSaleHistory", this::saleHistory);
        server.route("/app/AD/getSaleClickrate", this::saleClickRate);
        server.route("/app/gift/giftPurchase", this::giftPurchase);
        server.route("/app/gift/add", this::giftAdd);
        // Reviews of an order (and replies to them); any other comment goes on to a route that was there before.
        BackendServer.Route comment = server.routeOf("/app/comment/add");
        server.route("/app/comment/add", p -> comment == null || !p.getOrDefault("oid", "").isEmpty()
                || store.first("reviews", "id", p.getOrDefault("reply_id", "")) != null ? addReview(p) : comment.handle(p));
        if (server.routeOf("/app/user/getUserExtra") == null) {
            server.route("/app/user/getUserExtra", p -> copy(user(require(p, "uid"))));
        }
    }

    // ---- creating orders

    /** A cash recharge: an unpaid order the third party would settle; it adds nothing by itself. */
    private Object createRecharge(Map<String, String> p) throws Exception {
        JSONObject buyer = user(require(p, "uid"));
        BigDecimal amount = amount(p, "rechargeNum");
        JSONObject order = newOrder(buyer.getString("uid"), "10000", amount, BigDecimal.ZERO, p);
        order.put("orderType", "3");
        store.add("purchases", order);
        return new JSONObject().put("prepay_id", "wx" + order.getString("tradeNO")).put("tradeNO", order.getString("tradeNO"))
                .put("money", money(amount)).put("userCreate", buyer.optString("dateCreated", "20260101000000"));
    }

    /** A text, call or video service (service_type 1 call, 2 text, 3 video) bought from a listener. */
    private Object createServiceOrder(Map<String, String> p) throws Exception {
        JSONObject buyer = user(require(p, "uid"));
        JSONObject seller = user(require(p, "serve_uid"));
        BigDecimal balance = amount(p, "balancePayMoney", true);
        BigDecimal third = amount(p, "thirdPayMoney", true);
        checkBalance(buyer, balance);
        String couponId = p.getOrDefault("promoCodeId", "");
        JSONObject coupon = store.first("coupons", "id", couponId);
        if (new BigDecimal(p.getOrDefault("promoCodeMoney", "0").isEmpty() ? "0" : p.get("promoCodeMoney")).signum() > 0
                && (coupon == null || !coupon.getString("uid").equals(buyer.getString("uid")) || !"1".equals(coupon.optString("isEnable")))) {
            throw new BackendServer.ApiError(1000, "优惠券不可用");
        }
        JSONObject order = newOrder(buyer.getString("uid"), seller.getString("uid"), balance.add(third), balance, p);
        String service = require(p, "service_type");
        order.put("title", "1".equals(service) ? "通话服务" : "3".equals(service) ? "视频服务" : "文字服务").put("price", p.getOrDefault("price", ""))
                .put("actualDuration", "0").put("agoraDuration", "0").put("isTaste", "0").put("isLine", "0");
        order.put("orderType", "1").put("serviceType", require(p, "service_type")).put("sid", p.getOrDefault("sid", ""))
                .put("serviceDuration", p.getOrDefault("duration", "1")).put("serviceStatus", "0")
                .put("packType", p.getOrDefault("packType", "0")).put("remark", p.getOrDefault("remark", ""))
                .put("promoCodeId", p.getOrDefault("promoCodeId", "")).put("promoCodeMoney", p.getOrDefault("promoCodeMoney", "0"))
                .put("userInfo", userInfo(seller));
        store.add("orders", order);
        return new JSONObject().put("orderData", copy(order)).put("prepay_id", "wx" + order.getString("tradeNO"))
                .put("productName", "服务订单").put("productDescription", seller.getString("username"));
    }

    /** Rewards, slots, deposits, groups, lives, coins, tips: type says what is bought. */
    private Object createPurchase(Map<String, String> p) throws Exception {
        JSONObject buyer = user(require(p, "uid"));
        String type = require(p, "type");
        BigDecimal cost = amount(p, "cost");
        BigDecimal balance = amount(p, "balancePayMoney", true);
        if ("7".equals(p.get("payType"))) {
            // paid in coins
            if (new BigDecimal(buyer.optString("goldNum", "0")).compareTo(balance) < 0) {
                throw new BackendServer.ApiError(2, "果币不足");
            }
        } else {
            checkBalance(buyer, balance);
        }
        if ("7".equals(type)) {
            JSONObject show = show(p.getOrDefault("adTId", ""));
            if (show.getInt("remain") <= 0) {
                throw new BackendServer.ApiError(7, "该日期已售完，请选择其他日期");
            }
            if (new BigDecimal(show.getString("price")).compareTo(cost) != 0) {
                throw new BackendServer.ApiError(1, "金额错误");
            }
        }
        JSONObject order = newOrder(buyer.getString("uid"), p.getOrDefault("toUid", "30000"), cost, balance, p);
        order.put("type", type).put("param", p.getOrDefault("param", "")).put("remark", p.getOrDefault("remark", ""));
        for (String key : new String[]{"adTId", "adId", "adIntro", "isText", "isCall"}) {
            if (p.get(key) != null) {
                order.put(key, p.get(key));
            }
        }
        store.add("purchases", order);
        return copy(order);
    }

    // ---- settling orders

    /** Pays the order's balance share from the buyer's cash; what it bought takes effect. */
    private Object finishByBalance(String id) throws Exception {
        JSONObject order = unpaid(id);
        if (new BigDecimal(order.getString("thirdPayMoney")).signum() > 0) {
            throw new BackendServer.ApiError(3, "订单未支付");
        }
        JSONObject buyer = user(order.getString("buy_uid"));
        BigDecimal share = new BigDecimal(order.getString("balancePayMoney"));
        checkBalance(buyer, share);
        buyer.put("money", money(new BigDecimal(buyer.getString("money")).subtract(share)));
        settle(order, "0");
        return "";
    }

    /** Pays the order in coins (cost as a whole number of coins). */
    private Object finishByCoins(String id) throws Exception {
        JSONObject order = unpaid(id);
        JSONObject buyer = user(order.getString("buy_uid"));
        long coins = new BigDecimal(order.getString("balancePayMoney")).setScale(0, RoundingMode.UP).longValue();
        long have = Long.parseLong(buyer.optString("goldNum", "0"));
        if (have < coins) {
            throw new BackendServer.ApiError(2, "果币不足");
        }
        buyer.put("goldNum", String.valueOf(have - coins));
        goldRecord(buyer.getString("uid"), "consume", what(order), String.valueOf(coins));
        settle(order, "7");
        return "";
    }

    private void settle(JSONObject order, String payType) throws Exception {
        order.put("status", "1").put("payType", payType).put("payTime", now());
        if (order.optString("type").matches("gift100[34]")) {
            boolean call = "gift1003".equals(order.getString("type"));
            order.put("orderType", "1").put("serviceType", call ? "1" : "2").put("serviceDuration", call ? "15" : "1").put("isLine", "0")
                    .put("title", call ? "通话礼包" : "文字礼包").put("packType", "0").put("userInfo", userInfo(user(order.getString("sell_uid"))))
                    .put("actualDuration", "0").put("agoraDuration", "0");
            store.all("purchases").remove(order);
            store.add("orders", order);
        }
        if ("1".equals(order.optString("orderType"))) {
            order.put("serviceStatus", "2".equals(order.getString("serviceType")) ? "2" : "1").put("startTime", now());
        }
        String type = order.optString("type");
        JSONObject coupon = store.first("coupons", "id", order.optString("promoCodeId"));
        if (coupon != null && coupon.getString("uid").equals(order.getString("buy_uid"))) {
            coupon.put("isEnable", "0");
        }
        // a group (11) joins the buyer to it (and to its IM group), a combo deposit (6) lets the combos show,
        // the recommend deposit (8) gives the privilege
        String uid = order.getString("buy_uid");
        if ("11".equals(type)) {
            GroupRoutes.join(store, new JSONObject(order.getString("param")).getString("groupNo"), uid);
        } else if ("6".equals(type)) {
            JSONObject pack = store.first("packages", "uid", uid);
            (pack != null ? pack : store.add("packages", new JSONObject().put("uid", uid).put("isCall", order.optString("isCall"))
                    .put("isText", order.optString("isText")))).put("paid", "1");
        } else if ("8".equals(type)) {
            user(uid).put("isCommend", "1");
        }
        if ("7".equals(type)) {
            JSONObject show = show(order.optString("adTId"));
            show.put("remain", show.getInt("remain") - 1);
            store.add("adOrders", new JSONObject().put("id", nextId("adOrders")).put("uid", order.getString("buy_uid"))
                    .put("orderId", order.getString("id")).put("adTId", show.getString("adTId")).put("adId", show.getString("adId"))
                    .put("date", show.getString("date")).put("intro", order.optString("adIntro")).put("status", "2").put("clicks", 0));
        } else if ("17".equals(type)) {
            int pack = new JSONObject(order.getString("param")).optInt("subType", 0);
            int coins = pack > 0 && pack < PACK_COINS.length ? PACK_COINS[pack] : 0;
            JSONObject buyer = user(order.getString("buy_uid"));
            buyer.put("goldNum", String.valueOf(Long.parseLong(buyer.optString("goldNum", "0")) + coins));
            goldRecord(buyer.getString("uid"), "recharge", "充值" + coins + "个果币", String.valueOf(coins));
        } else if (!"7".equals(payType) && !order.getString("sell_uid").equals("10000")) {
            JSONObject seller = server.user(order.getString("sell_uid"));
            if (seller != null) {
                seller.put("money", money(new BigDecimal(seller.optString("money", "0")).add(new BigDecimal(order.getString("money")))));
            }
        }
        book(order, payType);
    }

    private JSONObject unpaid(String id) throws Exception {
        JSONObject order = store.first("orders", "id", id);
        if (order == null) {
            order = store.first("purchases", "id", id);
        }
        if (order == null) {
            throw new BackendServer.ApiError(4, "订单不存在");
        }
        if (!"0".equals(order.optString("status"))) {
            throw new BackendServer.ApiError(5, "订单已支付");
        }
        return order;
    }

    // ---- buying a service: what the pay screen needs

    private Object payViewInfo(Map<String, String> p) throws Exception {
        JSONObject listener = user(require(p, "uid"));
        String buyer = require(p, "buyUid");
        JSONObject ext = listener.optJSONObject("extends");
        BigDecimal tip = BigDecimal.ZERO;
        for (JSONObject row : store.where("demandTips", "buy_uid", buyer)) {
            if (row.optString("sell_uid").equals(listener.getString("uid"))) {
                tip = tip.add(new BigDecimal(row.getString("money")));
            }
        }
        return new JSONObject().put("extra", new JSONObject().put("callFrom", ext == null ? "15" : ext.optString("callFrom", "15"))
                .put("textFromValue", ext == null ? "1" : ext.optString("textFromValue", "1"))).put("demandMoney", money(tip));
    }

    // ---- coupons

    private Object addCoupon(Map<String, String> p) throws Exception {
        String uid = require(p, "uid");
        String code = p.getOrDefault("codeNo", "").trim();
        JSONObject promo = store.first("promoCodes", "codeNo", code);
        if (promo == null) {
            throw new BackendServer.ApiError(1000, "优惠码无效");
        }
        for (JSONObject mine : store.where("coupons", "uid", uid)) {
            if (code.equals(mine.optString("codeNo"))) {
                throw new BackendServer.ApiError(1000, "您已领取过该优惠券");
            }
        }
        JSONObject coupon = copy(promo).put("id", nextId("coupons")).put("uid", uid).put("isEnable", "1");
        store.add("coupons", coupon);
        return copy(coupon);
    }

    private Object myCoupons(Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject coupon : store.where("coupons", "uid", require(p, "uid"))) {
            // usable ones first, newest first
            rows.add("1".equals(coupon.optString("isEnable")) ? 0 : rows.size(), coupon);
        }
        return new JSONObject().put("count", rows.size()).put("list", copies(rows));
    }

    // ---- my orders

    private Object orderList(Map<String, String> p) throws Exception {
        String buyer = p.get("uid");
        String seller = p.get("sell_uid");
        int status = Store.number(p, "status", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : store.all("orders")) {
            boolean mine = buyer != null ? buyer.equals(order.optString("buy_uid")) : order.optString("sell_uid").equals(seller);
            if (!mine || !"1".equals(order.optString("orderType")) || seller != null && "0".equals(order.optString("status"))) {
                continue;
            }
            int service = order.optInt("serviceStatus", 0);
            if (status == 0 || status == service || status == 2 && (service == 1 || service == 2)) {
                rows.add(0, order);
            }
        }
        JSONArray list = Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20));
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            JSONObject other = server.user(row.getString(buyer != null ? "sell_uid" : "buy_uid"));
            if (other != null) {
                row.put("userInfo", userInfo(other));
            }
            int service = row.optInt("serviceStatus", 0);
            boolean refunding = store.first("refunds", "orderId", row.getString("id")) != null;
            row.put("refunable", service == 1 && !refunding ? "1" : "0").put("isRefund", refunding ? "1" : "0")
                    .put("transOrder", service == 1 && !"3".equals(row.optString("serviceType")) ? "1" : "0");
        }
        return new JSONObject().put("count", rows.size()).put("list", list);
    }

    private Object orderView(Map<String, String> p) throws Exception {
        JSONObject order = store.first("orders", "id", require(p, "orderId"));
        if (order == null) {
            throw new BackendServer.ApiError(4, "订单不存在");
        }
        JSONObject seller = user(order.getString("sell_uid"));
        JSONObject review = store.first("reviews", "oid", order.getString("id"));
        JSONObject reply = review == null ? null : store.first("reviews", "reply_id", review.getString("id"));
        String service = order.optString("serviceType", "2");
        return copy(order).put("orderType", service).put("listenerName", seller.getString("username"))
                .put("listenerPic", seller.getJSONObject("pic")).put("serviceDuration", order.optString("serviceDuration", "0"))
                .put("actualDuration", order.optString("actualDuration", "0")).put("payTime", order.optString("payTime"))
                .put("startTime", order.optString("startTime")).put("price", order.optString("price"))
                .put("promoCodeMoney", order.optString("promoCodeMoney", "0")).put("demandGold", order.optString("demandGold", "0"))
                .put("remark", order.optString("remark")).put("priceUnit", "2".equals(service) ? "/次" : "/分钟")
                .put("score", review == null ? "" : review.getString("score")).put("comment", review == null ? "" : review.getString("content"))
                .put("commentId", review == null ? "" : review.getString("id")).put("reply", reply == null ? "" : reply.getString("content"));
    }

    /** Ends (3) or finishes (4) a paid service. */
    private Object updateOrder(Map<String, String> p) throws Exception {
        JSONObject order = store.first("orders", "id", require(p, "orderid"));
        if (order == null || "0".equals(order.optString("status"))) {
            throw new BackendServer.ApiError(4, "订单不存在或未支付");
        }
        int status = Integer.parseInt(require(p, "status"));
        if (order.optInt("serviceStatus", 0) >= status || order.optInt("serviceStatus", 0) == 5) {
            throw new BackendServer.ApiError(5, "订单状态已更新");
        }
        order.put("serviceStatus", String.valueOf(status)).put("endTime", now());
        // the seconds used: the call screen sends them as duration, the chat's stop button by line; none lowers them
        String used = p.getOrDefault("duration", p.getOrDefault("actualNetDuration", p.get("actualSLDuration")));
        if (used != null && used.matches("\\d{1,9}") && Integer.parseInt(used) > order.optInt("actualDuration", 0)) {
            order.put("actualDuration", used);
        }
        return "";
    }

    /** A review of a finished order (stars ×2 as score), or the listener's reply to one. */
    private Object addReview(Map<String, String> p) throws Exception {
        String uid = require(p, "uid");
        String detail = p.getOrDefault("detail", "").trim();
        String replyTo = p.getOrDefault("reply_id", "0");
        JSONObject review = new JSONObject().put("id", nextId("reviews")).put("uid", uid).put("content", detail)
                .put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("reply_id", replyTo);
        if (!"0".equals(replyTo) && !replyTo.isEmpty()) {
            JSONObject target = store.first("reviews", "id", replyTo);
            if (target == null || !uid.equals(target.optString("sell_uid"))) {
                throw new BackendServer.ApiError(1, "只能回复对自己的评价");
            }
            if (detail.isEmpty() || detail.length() > 150) {
                throw new BackendServer.ApiError(1, "回复内容为1到150个字");
            }
            if (store.first("reviews", "reply_id", replyTo) != null) {
                throw new BackendServer.ApiError(1, "已回复过该评价");
            }
            store.add("reviews", review.put("sell_uid", target.getString("uid")).put("score", "0"));
            return "";
        }
        JSONObject order = store.first("orders", "id", p.getOrDefault("oid", ""));
        if (order == null || !uid.equals(order.optString("buy_uid")) || order.optInt("serviceStatus", 0) < 3) {
            throw new BackendServer.ApiError(1, "服务结束后才能评价");
        }
        if (store.first("reviews", "oid", order.getString("id")) != null) {
            throw new BackendServer.ApiError(1, "已评价过该订单");
        }
        String score = String.valueOf((int) Double.parseDouble(require(p, "score")));
        store.add("reviews", review.put("sell_uid", order.getString("sell_uid")).put("oid", order.getString("id")).put("score", score));
        order.put("serviceStatus", "4");
        return "";
    }

    // ---- refunds and moving an order

    private Object applyRefund(Map<String, String> p) throws Exception {
        String uid = require(p, "uid");
        String type = p.getOrDefault("type", "1");
        String contact = p.getOrDefault("contact", "").trim();
        String reason = p.getOrDefault("reason", "").trim();
        if (contact.length() < 3 || reason.isEmpty()) {
            throw new BackendServer.ApiError(1000, "请填写联系方式和退款原因");
        }
        JSONObject refund = new JSONObject().put("id", nextId("refunds")).put("uid", uid).put("type", type)
                .put("contact", contact).put("reason", reason).put("status", "0").put("time", now());
        if ("1".equals(type)) {
            JSONObject order = store.first("orders", "id", require(p, "orderId"));
            if (order == null || !uid.equals(order.optString("buy_uid")) || !"1".equals(order.optString("serviceStatus"))) {
                throw new BackendServer.ApiError(1000, "该订单不能退款");
            }
            if (store.first("refunds", "orderId", order.getString("id")) != null) {
                throw new BackendServer.ApiError(1000, "申请已在队列中，请勿重复提交");
            }
            refund.put("orderId", order.getString("id"));
        } else if ("8".equals(type)) {
            // the recommend privilege ends with the refund of its deposit
            JSONObject user = user(uid);
            if (!"1".equals(user.optString("isCommend"))) {
                throw new BackendServer.ApiError(1000, "没有可退的保证金");
            }
            user.put("isCommend", "0");
        }
        store.add("refunds", refund);
        return "";
    }

    /** A trial order is refunded at once: the balance share goes back. */
    private Object tasteRefund(Map<String, String> p) throws Exception {
        JSONObject refund = store.first("refunds", "orderId", require(p, "orderId"));
        JSONObject order = store.first("orders", "id", p.get("orderId"));
        if (refund == null || order == null || !"1".equals(order.optString("isTaste")) || "1".equals(refund.optString("status"))) {
            throw new BackendServer.ApiError(1000, "该订单不能直接退款");
        }
        JSONObject buyer = user(order.getString("buy_uid"));
        buyer.put("money", money(new BigDecimal(buyer.getString("money")).add(new BigDecimal(order.getString("balancePayMoney")))));
        refund.put("status", "1");
        order.put("serviceStatus", "5");
        return "";
    }

    /** Other online listeners offering the order's service, best rated first. */
    private Object commendListeners(Map<String, String> p) throws Exception {
        JSONObject order = store.first("orders", "id", require(p, "orderId"));
        if (order == null) {
            throw new BackendServer.ApiError(4, "订单不存在");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : store.all("users")) {
            JSONObject ext = user.optJSONObject("extends");
            if ("1".equals(user.optString("type")) && ext != null && "1".equals(user.optString("online"))
                    && !user.getString("uid").equals(order.getString("sell_uid")) && !user.getString("uid").equals(order.getString("buy_uid"))
                    && !"0".equals(ext.optString("2".equals(order.optString("serviceType")) ? "is_text_on" : "is_call_on"))) {
                rows.add(user);
            }
        }
        rows.sort((a, b) -> Double.compare(b.optJSONObject("extends").optDouble("score", 0), a.optJSONObject("extends").optDouble("score", 0)));
        JSONArray list = new JSONArray();
        for (JSONObject user : rows) {
            JSONObject ext = user.getJSONObject("extends");
            list.put(new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username"))
                    .put("age", user.optString("age", "25")).put("sex", user.optString("sex", "1")).put("type", "1")
                    .put("isV", user.optString("isV", "0")).put("pic", user.getJSONObject("pic")).put("extends", copy(ext))
                    .put("introduce", user.optString("introduce")).put("intro", user.optString("introduce"))
                    .put("rank", (int) Math.round(ext.optDouble("score", 5) * 20) + "%").put("callTime", ext.optString("callTime", "0")));
        }
        return new JSONObject().put("list", list);
    }

    private Object transOrder(Map<String, String> p) throws Exception {
        JSONObject order = store.first("orders", "id", require(p, "orderId"));
        JSONObject to = user(require(p, "sell_uid"));
        if (order == null || !"1".equals(order.optString("serviceStatus"))) {
            throw new BackendServer.ApiError(1, "该订单不能转单");
        }
        if (to.getString("uid").equals(order.getString("sell_uid")) || !"1".equals(to.optString("type"))) {
            throw new BackendServer.ApiError(1, "请选择其他慧员");
        }
        order.put("fromUid", order.getString("sell_uid")).put("sell_uid", to.getString("uid")).put("userInfo", userInfo(to));
        return "";
    }

    // ---- showing off a finished order

    private Object shareOrder(Map<String, String> p) throws Exception {
        String uid = require(p, "deviceUid");
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty() || content.length() > 75) {
            throw new BackendServer.ApiError(1, "内容为1到75个字");
        }
        String[] title = require(p, "title").split("_");
        if (title.length < 4) {
            throw new BackendServer.ApiError(1, "晒单信息不完整");
        }
        JSONObject user = user(uid);
        store.add("topics", new JSONObject().put("id", store.nextId("topics")).put("type", 3).put("tagType", "1")
                .put("content", content).put("title", p.get("title")).put("icon", "").put("tag", "")
                .put("ownUid", uid).put("ownName", user.getString("username")).put("userType", user.optString("type", "0"))
                .put("isV", user.optString("isV", "0")).put("isShowAuthIcon", 0).put("viewNum", "1").put("praiseNum", 0)
                .put("commentNum", 0).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        return "";
    }

    private Object returnShowOrder(Map<String, String> p) throws Exception {
        JSONObject order = store.first("orders", "id", require(p, "orderId"));
        if (order == null || !order.getString("sell_uid").equals(p.get("sell_uid"))) {
            throw new BackendServer.ApiError(4, "订单不存在");
        }
        order.put("shared", String.valueOf(order.optInt("shared", 0) + 1));
        return "";
    }

    // ---- promoted slots

    private Object saleInfo(Map<String, String> p) throws Exception {
        require(p, "uid");
        JSONArray topics = new JSONArray();
        for (JSONObject topic : store.all("adSlots")) {
            topics.put(copy(topic));
        }
        return new JSONObject().put("topic", topics);
    }

    private JSONObject show(String adTId) throws Exception {
        for (JSONObject topic : store.all("adSlots")) {
            JSONArray shows = topic.getJSONArray("show");
            for (int i = 0; i < shows.length(); i++) {
                if (shows.getJSONObject(i).getString("adTId").equals(adTId)) {
                    return shows.getJSONObject(i);
                }
            }
        }
        throw new BackendServer.ApiError(1, "请选择展示日期");
    }

    /** orderStatus 0 all, 2 waiting, 3 showing, 4 finished (by the slot's date). */
    private Object saleHistory(Map<String, String> p) throws Exception {
        String status = p.getOrDefault("orderStatus", "0");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("adOrders", "uid", require(p, "uid"))) {
            int cmp = row.getString("date").compareTo(today);
            String state = cmp > 0 ? "2" : cmp == 0 ? "3" : "4";
            if ("0".equals(status) || status.equals(state)) {
                rows.add(0, copy(row).put("status", state));
            }
        }
        int size = Store.number(p, "pageSize", 20);
        // the slot list asks with pageSize 0: all of them
        return new JSONObject().put("count", rows.size()).put("list", Store.page(rows, size > 0 ? Store.number(p, "page", 1) : 1, size > 0 ? size : rows.size()));
    }

    private Object saleClickRate(Map<String, String> p) throws Exception {
        JSONObject row = store.first("adOrders", "id", require(p, "id"));
        if (row == null) {
            throw new BackendServer.ApiError(4, "展示位订单不存在");
        }
        JSONObject show = show(row.getString("adTId"));
        return new JSONObject().put("uid", row.getString("uid")).put("topTitle", row.getString("date") + " 展示位")
                .put("title", row.optString("intro")).put("viewRate", String.valueOf(row.optInt("clicks", 0)))
                .put("price", show.getString("price"));
    }

    // ---- gifts

    /** A coin gift (type 1 live, 2 group, 3 chat, 4 radio, 5..7 after a call, 8 album); coins short are covered at 6 a yuan. */
    private Object giftPurchase(Map<String, String> p) throws Exception {
        JSONObject giver = user(require(p, "uid"));
        JSONObject to = user(require(p, "toUid"));
        long cost = amount(p, "cost").setScale(0, RoundingMode.UP).longValue();
        if (giver.getString("uid").equals(to.getString("uid"))) {
            throw new BackendServer.ApiError(1, "不能给自己送礼物");
        }
        long coins = Long.parseLong(giver.optString("goldNum", "0"));
        BigDecimal cash = new BigDecimal(giver.getString("money"));
        BigDecimal fromCash = BigDecimal.valueOf(Math.max(0, cost - coins)).divide(BigDecimal.valueOf(6), 2, RoundingMode.UP);
        if (fromCash.compareTo(cash) > 0) {
            throw new BackendServer.ApiError(2, "果币不足，请充值");
        }
        giver.put("goldNum", String.valueOf(Math.max(0, coins - cost))).put("money", money(cash.subtract(fromCash)));
        String name = p.getOrDefault("remark", "礼物");
        // the receiver holds the gift until exchanging it for cash, and has it as income at that rate
        store.add("gifts", new JSONObject().put("uid", to.getString("uid")).put("fromUid", giver.getString("uid")).put("name", name)
                .put("num", "1").put("cost", String.valueOf(cost)).put("status", "0").put("time", System.currentTimeMillis() / 1000));
        book(giver.getString("uid"), to.getString("uid"), "gift", name, cost + "果币",
                BigDecimal.valueOf(cost).divide(ConsultantRoutes.COINS_A_YUAN, 2, RoundingMode.DOWN));
        store.add("giftPurchases", new JSONObject().put("id", nextId("giftPurchases")).put("uid", giver.getString("uid"))
                .put("toUid", to.getString("uid")).put("name", name).put("cost", String.valueOf(cost))
                .put("type", p.getOrDefault("type", "")).put("subId", p.getOrDefault("subId", "")).put("time", now()));
        goldRecord(giver.getString("uid"), "consume", "礼物：" + name, String.valueOf(cost));
        JSONObject data = new JSONObject().put("goldNum", Long.parseLong(giver.getString("goldNum")));
        String pack = p.getOrDefault("subType", "");
        if ("3".equals(p.get("type")) && !pack.isEmpty()) {
            // a call (1) or text (2) pack opens a paid service with the listener
            JSONObject order = newOrder(giver.getString("uid"), to.getString("uid"), BigDecimal.ZERO, BigDecimal.ZERO, p);
            order.put("orderType", "1").put("serviceType", "1".equals(pack) ? "1" : "2").put("status", "1").put("payType", "7")
                    .put("serviceStatus", "1".equals(pack) ? "1" : "2").put("serviceDuration", "1".equals(pack) ? "15" : "1")
                    .put("title", name).put("packType", "0").put("userInfo", userInfo(to)).put("gift", name).put("isLine", "0")
                    .put("actualDuration", "0").put("agoraDuration", "0");
            store.add("orders", order);
            data.put("canCall", "1".equals(pack) ? "1" : "0").put("canText", "2".equals(pack) ? "1" : "0")
                    .put("order", copy(order).put("orderid", order.getString("id")));
        }
        return new BackendServer.Reply("赠送成功", data);
    }

    /** A cash gift: flowers (1001), a call pack (1003) or a text pack (1004). */
    private Object giftAdd(Map<String, String> p) throws Exception {
        JSONObject giver = user(require(p, "uid"));
        JSONObject to = user(require(p, "touid"));
        String gid = require(p, "gid");
        int num = Store.number(p, "num", 1);
        if (num <= 0) {
            throw new BackendServer.ApiError(1, "数量必须大于0");
        }
        // the prices the gift screen shows: a flower 0.1 yuan, a pack 8 yuan
        BigDecimal each = "1003".equals(gid) || "1004".equals(gid) ? new BigDecimal("8.00") : new BigDecimal("0.10");
        BigDecimal total = each.multiply(BigDecimal.valueOf(num));
        BigDecimal balance = new BigDecimal(giver.getString("money")).min(total);
        JSONObject order = newOrder(giver.getString("uid"), to.getString("uid"), total, balance, p);
        order.put("type", "gift" + gid).put("num", String.valueOf(num)).put("sid", p.getOrDefault("sid", ""));
        store.add("purchases", order);
        return new JSONObject().put("order", copy(order)).put("canCall", "1003".equals(gid) ? "1" : "0").put("canText", "1004".equals(gid) ? "1" : "0");
    }

    // ---- the money lists

    /** A settled order: the buyer's bill entry, and the seller's income when paid in cash (deposits, slots and coins earn no one). */
    private void book(JSONObject order, String payType) throws JSONException {
        String type = order.optString("type");
        String kind = type.startsWith("gift") || "5".equals(type) || "13".equals(type) ? "gift" : "11".equals(type) ? "group"
                : type.matches("12|14|18") ? "live" : "0".equals(order.optString("packType", "0")) ? "c2c" : "pack";
        boolean coins = "7".equals(payType);
        String spent = coins ? new BigDecimal(order.getString("balancePayMoney")).setScale(0, RoundingMode.UP) + "果币" : order.getString("money");
        book(order.getString("buy_uid"), coins || type.matches("[4678]|17") ? "" : order.getString("sell_uid"), kind, title(order),
                spent, new BigDecimal(order.getString("money")));
    }

    /** The buyer's bill entry of what they spent; a seller that is a user gets the income row and a bill entry of it. */
    private void book(String buyer, String seller, String kind, String title, String spent, BigDecimal earned) throws JSONException {
        long time = System.currentTimeMillis() / 1000;
        store.add("finance", bill(buyer, "0", "购买" + title, "已支付", "-" + spent, time));
        if (server.user(seller) != null && !"10000".equals(seller) && !seller.equals(buyer)) {
            store.add("incomes", new JSONObject().put("uid", seller).put("fromUid", buyer).put("kind", kind)
                    .put("money", money(earned)).put("title", title).put("time", time));
            store.add("finance", bill(seller, "1", title + "收入", "已到账", "+" + money(earned), time));
        }
    }

    private static JSONObject bill(String uid, String type, String title, String status, String amount, long time) throws JSONException {
        return new JSONObject().put("uid", uid).put("type", type).put("title", title).put("statusText", status)
                .put("moneyText", amount).put("time", time).put("thumb", "http://avatar.service.example/finance/bill.png");
    }

    /** What the bill calls a paid order. */
    private static String title(JSONObject order) {
        switch (order.optString("type")) {
            case "4": case "6": case "8": return "保证金";
            case "5": case "13": return "打赏";
            case "7": return "展示位";
            case "11": return "群组";
            case "17": return "果币";
            case "gift1001": return "鲜花";
            default: return order.optString("title", what(order));
        }
    }

    // ---- coin records

    private Object goldRecords(Map<String, String> p, String kind) throws Exception {
        String uid = require(p, "deviceUid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("goldRecords", "uid", uid)) {
            if (kind.equals(row.optString("kind"))) {
                rows.add(0, row);
            }
        }
        return new JSONObject().put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
    }

    private void goldRecord(String uid, String kind, String text, String coins) throws JSONException {
        store.add("goldRecords", new JSONObject().put("id", nextId("goldRecords")).put("uid", uid).put("kind", kind)
                .put("cost", text).put("goldNum", ("consume".equals(kind) ? "-" : "+") + coins).put("time", now()));
    }

    private static String what(JSONObject order) {
        switch (order.optString("type")) {
            case "12": return "直播课程";
            case "14": return "直播回放";
            case "18": return "专辑购买";
            case "19": return "语音回答";
            default: return "礼物";
        }
    }

    // ---- shared helpers

    JSONObject user(String uid) throws BackendServer.ApiError {
        JSONObject user = server.user(uid);
        if (user == null) {
            throw new BackendServer.ApiError(6, "用户不存在");
        }
        return user;
    }

    private static void checkBalance(JSONObject user, BigDecimal share) throws Exception {
        if (new BigDecimal(user.optString("money", "0").replace(",", "")).compareTo(share) < 0) {
            throw new BackendServer.ApiError(2, "余额不足");
        }
    }

    private JSONObject newOrder(String buyer, String seller, BigDecimal total, BigDecimal balance, Map<String, String> p) throws Exception {
        String id = String.valueOf(Math.max(Long.parseLong(nextId("orders")), Long.parseLong(nextId("purchases"))));
        return new JSONObject().put("id", id).put("tradeNO", "T" + id + System.currentTimeMillis() % 100000)
                .put("buy_uid", buyer).put("sell_uid", seller).put("money", money(total))
                .put("balancePayMoney", money(balance)).put("thirdPayMoney", money(total.subtract(balance).max(BigDecimal.ZERO)))
                .put("payType", p.getOrDefault("payType", "1")).put("status", "0").put("time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    static JSONObject userInfo(JSONObject user) throws JSONException {
        return new JSONObject().put("uid", user.getString("uid")).put("name", user.getString("username"))
                .put("type", user.optString("type", "0")).put("isV", user.optString("isV", "0"))
                .put("pic", user.optJSONObject("pic"));
    }

    /** Ids of this area's rows start at 13001. */
    String nextId(String collection) {
        return String.valueOf(Math.max(13001, Long.parseLong(store.nextId(collection))));
    }

    private static BigDecimal amount(Map<String, String> p, String key) throws BackendServer.ApiError {
        return amount(p, key, false);
    }

    private static BigDecimal amount(Map<String, String> p, String key, boolean zeroAllowed) throws BackendServer.ApiError {
        String value = zeroAllowed ? p.getOrDefault(key, "0") : require(p, key);
        try {
            BigDecimal amount = new BigDecimal(value.isEmpty() ? "0" : value);
            if (amount.signum() < 0 || (!zeroAllowed && amount.signum() == 0)) {
                throw new NumberFormatException();
            }
            return amount;
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(1, "金额格式错误");
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    static JSONArray copies(List<JSONObject> rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            out.put(copy(row));
        }
        return out;
    }
}

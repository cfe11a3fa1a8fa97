// Part of the backend stand-in (see BackendServer): the paths of orders, payments, coins and the balance (jobs P).
// Orders live in "orders" (status "0" unpaid, "1" paid); a user's cash is users.money, coins users.goldNum.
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
        server.route("/app/User/GetUserMoney", p -> new JSONObject().put("money", user(require(p, "uid")).getString("money")));
        server.route("/app/gold/rechargeList", p -> goldRecords(p, "recharge"));
        server.route("/app/gold/consumeList", p -> goldRecords(p, "consume"));
    }

    // ---- creating orders

    /** A cash recharge: an unpaid order the third party would settle; it adds nothing by itself. */
    private Object createRecharge(Map<String, String> p) throws Exception {
        JSONObject buyer = user(require(p, "uid"));
        BigDecimal amount = amount(p, "rechargeNum");
        JSONObject order = newOrder(buyer.getString("uid"), "10000", amount, BigDecimal.ZERO, p);
        order.put("orderType", "3");
        store.add("orders", order);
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
        JSONObject order = newOrder(buyer.getString("uid"), seller.getString("uid"), balance.add(third), balance, p);
        order.put("orderType", "1").put("serviceType", require(p, "service_type")).put("sid", p.getOrDefault("sid", ""))
                .put("serviceDuration", p.getOrDefault("duration", "1")).put("serviceStatus", "0")
                .put("packType", p.getOrDefault("packType", "")).put("remark", p.getOrDefault("remark", ""))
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
        JSONObject order = newOrder(buyer.getString("uid"), p.getOrDefault("toUid", "30000"), cost, balance, p);
        order.put("type", type).put("param", p.getOrDefault("param", "")).put("remark", p.getOrDefault("remark", ""));
        for (String key : new String[]{"adTId", "adId", "adIntro", "isText", "isCall"}) {
            if (p.get(key) != null) {
                order.put(key, p.get(key));
            }
        }
        store.add("orders", order);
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
        if ("1".equals(order.optString("orderType"))) {
            order.put("serviceStatus", "2".equals(order.getString("serviceType")) ? "2" : "1").put("startTime", now());
        }
        String type = order.optString("type");
        if ("17".equals(type)) {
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
    }

    private JSONObject unpaid(String id) throws Exception {
        JSONObject order = store.first("orders", "id", id);
        if (order == null) {
            throw new BackendServer.ApiError(4, "订单不存在");
        }
        if (!"0".equals(order.optString("status"))) {
            throw new BackendServer.ApiError(5, "订单已支付");
        }
        return order;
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
        String id = nextId("orders");
        return new JSONObject().put("id", id).put("tradeNO", "T" + id + System.currentTimeMillis() % 100000)
                .put("buy_uid", buyer).put("sell_uid", seller).put("money", money(total))
                .put("balancePayMoney", money(balance)).put("thirdPayMoney", money(total.subtract(balance).max(BigDecimal.ZERO)))
                .put("payType", p.getOrDefault("payType", "1")).put("status", "0").put("time", now());
    }

    static JSONObject userInfo(JSONObject user) throws JSONException {
        return new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username"))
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

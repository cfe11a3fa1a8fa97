// Part of the backend stand-in (see BackendServer): the paths of consultant settings and money screens.
// Collections: "incomes" (money uid earned: kind gift, c2c, pack, live or group, with fromUid, title and time),
// "gifts" (gifts uid received from fromUid: name, num, cost in coins, status 1 once exchanged for cash or applied for) and
// "voices" (uid's voice intros; status 1 is the chosen one). Balances are the "money" of "users".
// Also "finance" (uid's bill entries: type "1" income, "0" spending), "withdrawals" (balance taken out), "bankInfos" (a
// user's withdrawal accounts), "identityPics" (ID photos, kind withdraw, and certificates, kind listener, by type),
// "giftApplies" (gift withdrawal applications; gifts may name their kind as giftId 1001..1003), "listenerApplications",
// "upgradeApplies", "packages" (a listener's combo services) and "recordings" (check voices and an upgrade's answers).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ConsultantRoutes {
    private static final String[] KINDS = {"gift", "c2c", "pack", "live", "group"};
    /** The coins one yuan of a gift exchange takes. */
    static final BigDecimal COINS_A_YUAN = new BigDecimal(8);

    /** A listener's service settings, kept in the user's "extends". */
    private static final String[] SETTINGS = {"topic", "callPrice", "videoPrice", "videoFrom", "textPrice", "is_call_on",
            "is_text_on", "is_chat_on", "is_taste_on", "is_listener", "is_video_on", "miniTextTime"};

    private final BackendServer server;
    private final Store store;

    ConsultantRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/property/myPropertyV16", this::property);
        server.route("/app/property/myGainListV16", this::gainList);
        server.route("/app/property/myGiftV16", this::gifts);
        server.route("/app/withdraw/rewardWithdrawV16", this::exchangeGifts);
        server.route("/app/newUser/getListenerEditInfo", p -> {
            JSONObject me = user(Store.require(p, "uid"));
            JSONObject data = new JSONObject(me.toString());
            data.remove("token");
            // isAD 1: the listener has slot orders, so the settings row opens their list
            return data.put("extends", settings(me)).put("commendMoney", "200")
                    .put("isAD", store.where("adOrders", "uid", me.getString("uid")).isEmpty() ? 0 : 1);
        });
        server.route("/app/User/editApplyInfo", p -> {
            JSONObject me = user(Store.require(p, "uid"));
            if (!"1".equals(me.optString("type"))) {
                throw new BackendServer.ApiError(1000, "您还不是慧员");
            }
            JSONObject ext = settings(me);
            for (String key : SETTINGS) {
                if (p.containsKey(key)) {
                    ext.put(key, p.get(key));
                }
            }
            ext.put("tag", p.getOrDefault("tags", ext.optString("tag")));
            me.put("extends", ext);
            if (p.containsKey("introduce")) {
                me.put("introduce", p.get("introduce"));
            }
            return "";
        });
        server.route("/app/voice/myList", p -> {
            List<JSONObject> rows = newestFirst(store.where("voices", "uid", Store.require(p, "uid")));
            JSONObject me = user(p.get("uid"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject voice : rows) {
                out.add(new JSONObject(voice.toString()).put("date", date(voice.optLong("time")))
                        .put("userInfo", new JSONObject().put("uid", me.getString("uid")).put("name", me.getString("username"))
                                .put("sex", me.optString("sex")).put("pic", me.getJSONObject("pic"))));
            }
            return new JSONObject().put("count", out.size())
                    .put("list", Store.page(out, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
        server.route("/app/voice/editChoose", p -> {
            JSONObject voice = voice(p);
            for (JSONObject other : store.where("voices", "uid", voice.getString("uid"))) {
                other.put("status", "0");
            }
            voice.put("status", "1");
            user(voice.getString("uid")).put("voiceIntro", voice.getString("url"));
            return "";
        });
        bill();
        withdraw();
        settings();
        recordings();
        server.route("/app/voice/deleteVoice", p -> {
            JSONObject voice = voice(p);
            store.remove("voices", "id", voice.getString("id"));
            if ("1".equals(voice.optString("status"))) {
                user(voice.getString("uid")).remove("voiceIntro");
            }
            return "";
        });
    }

    /** One month's income by kind, the balance and coins; time is the month's first second. */
    private Object property(Map<String, String> p) throws Exception {
        JSONObject me = user(Store.require(p, "uid"));
        long[] month = month(p.get("time"));
        JSONObject data = months(me.getString("uid"), month);
        BigDecimal total = BigDecimal.ZERO;
        for (String kind : KINDS) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject income : incomes(me.getString("uid"), kind, month)) {
                sum = sum.add(new BigDecimal(income.getString("money")));
            }
            data.put(kind, money(sum));
            total = total.add(sum);
        }
        data.put("total", money(total)).put("balance", me.optString("money", "0.00")).put("goldNum", me.optString("goldNum", "0"));
        // the month's gains: all of it, and the gifts' share
        return data.put("monthGain", data.getString("total")).put("giftMonthGain", data.getString("gift"));
    }

    /** The month's income rows of each kind (filter 1 leaves out what is not yet settled: none here). */
    private Object gainList(Map<String, String> p) throws Exception {
        JSONObject me = user(Store.require(p, "uid"));
        long[] month = month(p.get("time"));
        JSONObject data = months(me.getString("uid"), month);
        BigDecimal total = BigDecimal.ZERO;
        for (String kind : KINDS) {
            JSONArray list = new JSONArray();
            for (JSONObject income : incomes(me.getString("uid"), kind, month)) {
                JSONObject from = server.user(income.optString("fromUid"));
                list.put(new JSONObject().put("id", income.getString("id")).put("uid", income.optString("fromUid"))
                        .put("username", from == null ? "" : from.getString("username")).put("money", income.getString("money"))
                        .put("title", income.optString("title")).put("time", date(income.optLong("time"))));
                total = total.add(new BigDecimal(income.getString("money")));
            }
            data.put(kind, new JSONObject().put("list", list));
        }
        return data.put("total", money(total));
    }

    /** Gifts the user received, newest first, and what the ones not yet exchanged are worth. */
    private Object gifts(Map<String, String> p) throws Exception {
        String uid = Store.require(p, "uid");
        List<JSONObject> rows = new ArrayList<>();
        BigDecimal coins = BigDecimal.ZERO;
        for (JSONObject gift : newestFirst(store.where("gifts", "uid", uid))) {
            JSONObject from = server.user(gift.optString("fromUid"));
            rows.add(new JSONObject().put("id", gift.getString("id")).put("uid", gift.optString("fromUid"))
                    .put("username", from == null ? "" : from.getString("username")).put("date", date(gift.optLong("time")))
                    .put("content", gift.optString("name")).put("num", gift.optString("num", "1")).put("action", "送给你")
                    .put("status", gift.optString("status", "0")).put("cost", gift.optString("cost", "0")));
            if (!"1".equals(gift.optString("status"))) {
                coins = coins.add(new BigDecimal(gift.optString("cost", "0")));
            }
        }
        return new JSONObject().put("count", rows.size()).put("totalMoney", money(coins.divide(COINS_A_YUAN, 2, RoundingMode.DOWN)))
                .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
    }

    /** The chosen gifts (or all not yet exchanged) become balance at 8 coins a yuan. */
    private Object exchangeGifts(Map<String, String> p) throws Exception {
        JSONObject me = user(Store.require(p, "uid"));
        List<JSONObject> chosen = new ArrayList<>();
        if ("1".equals(p.get("isCheckAll"))) {
            for (JSONObject gift : store.where("gifts", "uid", me.getString("uid"))) {
                if (!"1".equals(gift.optString("status"))) {
                    chosen.add(gift);
                }
            }
        } else {
            for (String id : p.getOrDefault("giftIds", "").split("_")) {
                JSONObject gift = id.isEmpty() ? null : store.first("gifts", "id", id);
                if (gift == null || !me.getString("uid").equals(gift.optString("uid"))) {
                    continue;
                }
                if ("1".equals(gift.optString("status"))) {
                    throw new BackendServer.ApiError(1000, "礼物已经兑换过了");
                }
                chosen.add(gift);
            }
        }
        if (chosen.isEmpty()) {
            throw new BackendServer.ApiError(1000, "请选择要兑换的礼物");
        }
        BigDecimal coins = BigDecimal.ZERO;
        for (JSONObject gift : chosen) {
            coins = coins.add(new BigDecimal(gift.optString("cost", "0")));
            gift.put("status", "1");
        }
        BigDecimal cash = coins.divide(COINS_A_YUAN, 2, RoundingMode.DOWN);
        me.put("money", money(new BigDecimal(me.optString("money", "0")).add(cash)));
        return new JSONObject().put("money", money(cash));
    }

    // ---- the income list and the bill ----

    private void bill() {
        server.route("/app/property/myGainList", p -> {
            String uid = me(p).getString("uid");
            List<JSONObject> rows = newestFirst(store.where("incomes", "uid", uid));
            BigDecimal total = BigDecimal.ZERO;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject income : rows) {
                total = total.add(new BigDecimal(income.getString("money")));
                JSONObject from = server.user(income.optString("fromUid"));
                JSONObject row = new JSONObject().put("title", income.optString("title"))
                        .put("money", income.getString("money")).put("time", date(income.getLong("time")));
                if (from != null) {
                    row.put("userInfo", new JSONObject().put("uid", from.getString("uid"))
                            .put("name", from.optString("username")).put("pic", from.getJSONObject("pic")));
                }
                list.add(row);
            }
            return new JSONObject().put("gainMoney", money(total)).put("count", list.size())
                    .put("list", Store.page(list, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
        // The bill, income ("1") or spending ("0"), newest first.
        server.route("/app/finance/myFinanceListV16", p -> {
            String uid = me(p).getString("uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject entry : newestFirst(store.where("finance", "uid", uid))) {
                if (entry.optString("type").equals(p.getOrDefault("type", "1"))) {
                    rows.add(new JSONObject().put("title", entry.optString("title"))
                            .put("statusText", entry.optString("statusText")).put("moneyText", entry.optString("moneyText"))
                            .put("date", date(entry.getLong("time"))).put("thumb", entry.optString("thumb")));
                }
            }
            return new JSONObject().put("count", rows.size())
                    .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
    }

    // ---- withdrawing, the withdrawal account, gift withdrawal applications ----

    private void withdraw() {
        server.route("/app/withdraw/balanceWithdraw", p -> {
            JSONObject user = me(p);
            String account = Store.require(p, "account");
            String name = Store.require(p, "verifyName");
            BigDecimal amount = new BigDecimal(Store.require(p, "money"));
            BigDecimal balance = new BigDecimal(user.optString("money", "0"));
            if (amount.compareTo(new BigDecimal(50)) < 0) {
                throw new BackendServer.ApiError(1000, "提现金额不能少于50元");
            }
            if (amount.compareTo(balance) > 0) {
                throw new BackendServer.ApiError(1000, "余额不足");
            }
            user.put("money", money(balance.subtract(amount)));
            store.add("withdrawals", new JSONObject().put("uid", user.getString("uid")).put("account", account)
                    .put("verifyName", name).put("type", p.getOrDefault("type", "1")).put("money", money(amount)).put("time", now()));
            store.add("finance", new JSONObject().put("uid", user.getString("uid")).put("type", "0").put("title", "提现到支付宝")
                    .put("statusText", "处理中").put("moneyText", "-" + money(amount)).put("time", now()).put("thumb", "http://avatar.service.example/finance/bill.png"));
            return "";
        });
        server.route("/app/bankInfo/infoByUid", p -> {
            String uid = me(p).getString("uid");
            JSONObject info = bankInfo(uid);
            JSONObject data = new JSONObject(info.toString());
            for (String type : new String[]{"0", "1"}) {
                JSONObject pic = identityPic(uid, "withdraw", type);
                if (pic != null) {
                    data.put(type.equals("0") ? "front" : "back", pic.getString("url"));
                }
            }
            return data;
        });
        server.route("/app/bankInfo/add", p -> {
            JSONObject info = bankInfo(me(p).getString("uid"));
            String prefix = p.containsKey("alipay_account") ? "alipay_" : "bank_";
            if (prefix.equals("alipay_") ? !p.get("alipay_account").equals(p.get("alipay_confirm_account"))
                    : !Store.require(p, "bank_card_no").equals(p.get("bank_confirm_card_no"))) {
                throw new BackendServer.ApiError(1000, "两次输入的账号不一致");
            }
            for (Map.Entry<String, String> field : p.entrySet()) {
                if (field.getKey().startsWith(prefix)) {
                    info.put(field.getKey(), field.getValue());
                }
            }
            return "";
        });
        server.route("/app/withdraw/uploadIdentityPic", p -> uploadPic(p, "withdraw"));
        server.route("/app/newUser/uploadIdentityPic", p -> uploadPic(p, "listener"));
        server.route("/app/withdraw/giftInfoByUid", p -> {
            String uid = me(p).getString("uid");
            JSONObject info = bankInfo(uid);
            JSONObject data = new JSONObject().put("alipay_name", info.optString("alipay_username"))
                    .put("alipay_account", info.optString("alipay_account")).put("bank_name", info.optString("bank_name"))
                    .put("bank_card_no", info.optString("bank_card_no"));
            for (int kind = 1; kind <= 3; kind++) {
                data.put("gift" + kind + "_total", String.valueOf(held(uid, kind, 0)));
            }
            return data;
        });
        server.route("/app/withdraw/giftApply", p -> {
            JSONObject user = me(p);
            long monthAgo = now() - 30L * 86400;
            for (JSONObject apply : store.where("giftApplies", "uid", user.getString("uid"))) {
                if (apply.optLong("time") > monthAgo) {
                    throw new BackendServer.ApiError(1000, "一个月内已申请过");
                }
            }
            JSONObject apply = new JSONObject().put("uid", user.getString("uid")).put("time", now())
                    .put("totalMoney", Store.require(p, "totalMoney")).put("withdrawType", p.getOrDefault("withdrawType", ""))
                    .put("statusName", "审核中");
            for (int kind = 1; kind <= 3; kind++) {
                int num = Store.number(p, "gift" + kind + "Num", 0);
                if (num < 0 || num > held(user.getString("uid"), kind, 0)) {
                    throw new BackendServer.ApiError(1, "礼物数量超过持有的数量");
                }
                apply.put("gift" + kind + "Num", String.valueOf(num));
            }
            for (int kind = 1; kind <= 3; kind++) {
                held(user.getString("uid"), kind, apply.getInt("gift" + kind + "Num"));
            }
            store.add("giftApplies", apply);
            return "";
        });
        server.route("/app/withdraw/giftApplyList", p -> {
            JSONObject user = me(p);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject apply : newestFirst(store.where("giftApplies", "uid", user.getString("uid")))) {
                rows.add(new JSONObject().put("created", date(apply.getLong("time"))).put("statusName", apply.optString("statusName"))
                        .put("username", user.optString("username")).put("gift1Num", apply.optString("gift1Num"))
                        .put("gift2Num", apply.optString("gift2Num")).put("gift3Num", apply.optString("gift3Num"))
                        .put("totalMoney", apply.optString("totalMoney")).put("icon", user.getJSONObject("pic")));
            }
            return new JSONObject().put("count", rows.size())
                    .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
    }

    /**
     * How many gifts of kind 1001..1003 (kind 1..3) the user holds, not exchanged or applied for; the first
     * `apply` of them are marked applied for (status 1), a row applied for in part split off from the rest it keeps.
     */
    private int held(String uid, int kind, int apply) throws JSONException {
        int total = 0;
        for (JSONObject gift : store.where("gifts", "uid", uid)) {
            if (String.valueOf(1000 + kind).equals(gift.optString("giftId")) && !"1".equals(gift.optString("status"))) {
                int num = gift.optInt("num");
                int take = Math.min(apply, num);
                if (take > 0 && take < num) {
                    long cost = gift.optLong("cost");
                    JSONObject rest = new JSONObject(gift.toString()).put("num", String.valueOf(num - take))
                            .put("cost", String.valueOf(cost * (num - take) / num));
                    rest.remove("id");
                    store.add("gifts", rest);
                    gift.put("num", String.valueOf(take)).put("cost", String.valueOf(cost - cost * (num - take) / num));
                }
                if (take > 0) {
                    gift.put("status", "1");
                    apply -= take;
                }
                total += num;
            }
        }
        return total;
    }

    private JSONObject bankInfo(String uid) throws Exception {
        JSONObject info = store.first("bankInfos", "uid", uid);
        if (info == null) {
            info = store.add("bankInfos", new JSONObject().put("uid", uid));
            for (String key : new String[]{"bank_username", "bank_name", "bank_sub_name", "bank_card_no", "bank_confirm_card_no",
                    "bank_user_mobile", "alipay_username", "alipay_account", "alipay_confirm_account", "alipay_user_mobile"}) {
                info.put(key, "");
            }
        }
        return info;
    }

    private JSONObject identityPic(String uid, String kind, String type) {
        for (JSONObject pic : store.where("identityPics", "uid", uid)) {
            if (pic.optString("kind").equals(kind) && pic.optString("type").equals(type)) {
                return pic;
            }
        }
        return null;
    }

    private Object uploadPic(Map<String, String> p, String kind) throws Exception {
        String uid = me(p).getString("uid");
        String type = Store.require(p, "type");
        Store.require(p, "identityPic");
        JSONObject pic = identityPic(uid, kind, type);
        if (pic == null) {
            pic = store.add("identityPics", new JSONObject().put("uid", uid).put("kind", kind).put("type", type));
        }
        pic.put("url", "http://avatar.service.example/identity/" + kind + "/" + uid + "_" + type + ".jpg").put("time", now());
        return "";
    }

    // ---- applying, combos, upgrading ----

    private void settings() {
        server.route("/app/newUser/applyListener", p -> {
            JSONObject user = me(p);
            if ("1".equals(user.optString("type")) || "2".equals(user.optString("type"))) {
                throw new BackendServer.ApiError(1000, "已提交过申请");
            }
            String name = Store.require(p, "username");
            JSONObject apply = new JSONObject().put("uid", user.getString("uid")).put("time", now());
            for (String key : new String[]{"username", "sex", "topic", "tags", "introduce", "mobile", "email", "is_listener"}) {
                apply.put(key, p.getOrDefault(key, "").trim());
            }
            apply.put("hasPhoto", p.containsKey("uploadPhotoData") ? "1" : "0");
            store.add("listenerApplications", apply);
            user.put("type", "2").put("username", name).put("sex", p.getOrDefault("sex", user.optString("sex")));
            return "";
        });
        server.route("/app/package/getPackage", p -> {
            JSONObject user = me(p);
            JSONObject pack = store.first("packages", "uid", user.getString("uid"));
            // validation: the combo deposit is paid, so combos show and their prices can be set.
            JSONObject data = new JSONObject().put("validation", pack != null && "1".equals(pack.optString("paid")) ? "1" : "0");
            if (pack != null) {
                for (String key : new String[]{"isCall", "isText", "textPrice1", "textPrice2", "textPrice3"}) {
                    data.put(key, pack.optString(key));
                }
            }
            return data;
        });
        server.route("/app/package/setPackage", p -> {
            JSONObject user = me(p);
            JSONObject pack = store.first("packages", "uid", user.getString("uid"));
            boolean isNew = pack == null;
            if (isNew) {
                pack = store.add("packages", new JSONObject().put("uid", user.getString("uid")).put("paid", "0"));
            }
            for (String key : new String[]{"isCall", "isText", "textPrice1", "textPrice2", "textPrice3"}) {
                pack.put(key, p.getOrDefault(key, pack.optString(key)));
            }
            // A first combo asks for the service deposit before it shows; later changes take effect at once.
            return new JSONObject().put("newPackage", "1".equals(pack.optString("paid")) ? "0" : "1")
                    .put("isCall", pack.optString("isCall")).put("isText", pack.optString("isText"))
                    .put("cost", "30").put("name", "套餐服务保证金");
        });
        server.route("/app/newUser/listenerUpgrade", p -> {
            JSONObject user = me(p);
            String level = Store.require(p, "level");
            String kind = "0".equals(level) ? "answer" : "listener";
            int needed = "0".equals(level) ? 3 : 2;
            int have = 0;
            for (JSONObject pic : store.where("identityPics", "uid", user.getString("uid"))) {
                have += kind.equals(pic.optString("kind")) ? 1 : 0;
            }
            for (JSONObject recording : store.where("recordings", "uid", user.getString("uid"))) {
                have += kind.equals(recording.optString("kind")) ? 1 : 0;
            }
            if (have < needed) {
                throw new BackendServer.ApiError(1000, "请先完成全部资料");
            }
            store.add("upgradeApplies", new JSONObject().put("uid", user.getString("uid")).put("level", level).put("time", now()));
            user.put("extends", settings(user).put("isApply", "1"));
            return "";
        });
    }

    // ---- recording a voice intro, a check voice or an upgrade's answers ----

    private void recordings() {
        server.route("/app/voice/introVoice", p -> {
            String uid = me(p).getString("uid");
            if (!p.containsKey("audio")) {
                throw new BackendServer.ApiError(1000, "请上传录音");
            }
            String id = store.nextId("voices");
            store.add("voices", new JSONObject().put("id", id).put("uid", uid).put("total", p.getOrDefault("total", "0"))
                    .put("status", "0").put("time", now()).put("url", "http://www.voice-app.example/upload/voice/" + uid + "_" + id + ".amr"));
            return new JSONObject().put("id", id);
        });
        server.route("/app/voice/voiceVerify", p -> recorded(p, "verify"));
        server.route("/app/newUser/answerVoice", p -> recorded(p, "answer"));
    }

    /** A recording that is not a voice intro: kept in "recordings" by kind (and answer number). */
    private Object recorded(Map<String, String> p, String kind) throws Exception {
        String uid = me(p).getString("uid");
        if (!p.containsKey("audio")) {
            throw new BackendServer.ApiError(1000, "请上传录音");
        }
        store.remove("recordings", "key", uid + "_" + kind + "_" + p.getOrDefault("num", ""));
        JSONObject row = store.add("recordings", new JSONObject().put("key", uid + "_" + kind + "_" + p.getOrDefault("num", ""))
                .put("uid", uid).put("kind", kind).put("num", p.getOrDefault("num", "")).put("time", now()));
        return new JSONObject().put("id", row.getString("id"));
    }

    // ---- helpers ----

    private JSONObject me(Map<String, String> p) throws Exception {
        return user(Store.require(p, "uid"));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONObject user(String uid) throws BackendServer.ApiError {
        JSONObject user = server.user(uid);
        if (user == null) {
            throw new BackendServer.ApiError(1000, "用户不存在");
        }
        return user;
    }

    private static JSONObject settings(JSONObject user) throws JSONException {
        JSONObject ext = user.has("extends") ? user.getJSONObject("extends") : new JSONObject();
        for (String key : SETTINGS) {
            if (!ext.has(key)) {
                ext.put(key, key.startsWith("is_") ? "0" : "");
            }
        }
        if (!ext.has("tag")) {
            ext.put("tag", "");
        }
        return ext;
    }

    private JSONObject voice(Map<String, String> p) throws Exception {
        JSONObject voice = store.first("voices", "id", Store.require(p, "id"));
        if (voice == null || !voice.optString("uid").equals(p.get("uid"))) {
            throw new BackendServer.ApiError(1000, "语音不存在");
        }
        return voice;
    }

    /** The month [start, end) that the timestamp falls in, or the current month. */
    private static long[] month(String time) {
        Calendar at = Calendar.getInstance();
        if (time != null && !time.isEmpty()) {
            at.setTimeInMillis(Long.parseLong(time) * 1000);
        }
        at.set(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long start = at.getTimeInMillis() / 1000;
        at.add(Calendar.MONTH, 1);
        return new long[]{start, at.getTimeInMillis() / 1000};
    }

    /** The month's label and timestamp, the month before, and the month after unless it is still to come. */
    private JSONObject months(String uid, long[] month) throws JSONException {
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(month[0] * 1000);
        before.add(Calendar.MONTH, -1);
        return new JSONObject().put("current", new SimpleDateFormat("yyyy年MM月").format(new Date(month[0] * 1000)))
                .put("currentTimeStamp", String.valueOf(month[0])).put("lastMonth", String.valueOf(before.getTimeInMillis() / 1000))
                .put("nextMonth", month[1] > System.currentTimeMillis() / 1000 ? "" : String.valueOf(month[1]));
    }

    private List<JSONObject> incomes(String uid, String kind, long[] month) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject income : newestFirst(store.where("incomes", "uid", uid))) {
            long time = income.optLong("time");
            if (kind.equals(income.optString("kind")) && time >= month[0] && time < month[1]) {
                found.add(income);
            }
        }
        return found;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("time")).reversed());
        return sorted;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}

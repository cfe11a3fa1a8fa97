// Part of the backend stand-in (see BackendServer): the paths of consultant settings and money screens (jobs K, W).
// Collections: "incomes" (money uid earned: kind gift, c2c, pack, live or group, with fromUid, title and time),
// "gifts" (gifts uid received from fromUid: name, num, cost in coins, status 1 once exchanged for cash) and
// "voices" (uid's voice intros; status 1 is the chosen one). Balances are the "money" of "users".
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
    private static final BigDecimal COINS_A_YUAN = new BigDecimal(8);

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
            return data.put("extends", settings(me)).put("commendMoney", "200");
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
        server.route("/app/voice/deleteVoice", p -> {
            JSONObject voice = voice(p);
            store.remove("voices", "id", voice.getString("id"));
            if ("1".equals(voice.optString("status"))) {
                user(voice.getString("uid")).remove("voiceIntro");
            }
            return "";
        });
    }

    /** W1: one month's income by kind, the balance and coins; time is the month's first second. */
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
        return data;
    }

    /** W2: the month's income rows of each kind (filter 1 leaves out what is not yet settled: none here). */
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

    /** W4, W5: gifts the user received, newest first, and what the ones not yet exchanged are worth. */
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

    /** W5: the chosen gifts (or all not yet exchanged) become balance at 8 coins a yuan. */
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

    // ---- helpers ----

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

// Part of the backend stand-in (see BackendServer): the paths of consultant settings and money screens (jobs K, W).
// Collections: "incomes" (what uid earned: kind c2c/gift/live/group/pack, money, title, from fromUid, at time), "receivedGifts"
// (gifts uid received from fromUid: content, num, cost in coins, status "1" once exchanged), "finance" (uid's bill entries,
// type "1" income / "0" spending), "withdrawals" (balance taken out), "bankInfos" (a user's withdrawal accounts),
// "identityPics" (ID and certificate photos by uid and type), "giftApplies" (gift withdrawal applications),
// "listenerSettings" (a listener's topics, tags, prices and switches: the "extends" of the settings screen),
// "listenerApplications", "upgradeApplies", "packages" (a listener's combo services), "voices" (voice intros, chosen "1").
// Seed rows may give "daysAgo" instead of "time" (seconds), so that they stay in the current month.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ConsultantRoutes {
    private static final String[] KINDS = {"c2c", "gift", "live", "group", "pack"};
    private static final ZoneId ZONE = ZoneId.systemDefault();

    private final BackendServer server;
    private final Store store;

    ConsultantRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        long now = System.currentTimeMillis() / 1000;
        for (String name : new String[]{"incomes", "receivedGifts", "finance", "giftApplies", "voices"}) {
            for (JSONObject row : store.all(name)) {
                if (row.has("daysAgo")) {
                    try {
                        row.put("time", now - row.getLong("daysAgo") * 86400 - row.optLong("id") % 60).remove("daysAgo");
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        property();
        gifts();
        withdraw();
        settings();
        voices();
    }

    // ---- W1, W2, W9: property by month and income lists ----

    private void property() {
        server.route("/app/property/myPropertyV16", p -> {
            JSONObject user = user(p);
            LocalDate month = month(p.get("time"));
            JSONObject data = monthFields(month);
            BigDecimal total = BigDecimal.ZERO;
            for (String kind : KINDS) {
                BigDecimal sum = BigDecimal.ZERO;
                for (JSONObject income : incomes(user.getString("uid"), month, kind)) {
                    sum = sum.add(new BigDecimal(income.getString("money")));
                }
                data.put(kind, money(sum));
                total = total.add(sum);
            }
            data.put("total", money(total));
            data.put("balance", user.optString("money", "0.00"));
            data.put("goldNum", user.optString("goldNum", "0"));
            return data;
        });
        server.route("/app/property/myGainListV16", p -> {
            JSONObject user = user(p);
            LocalDate month = month(p.get("time"));
            JSONObject data = monthFields(month);
            BigDecimal total = BigDecimal.ZERO;
            for (String kind : KINDS) {
                JSONArray list = new JSONArray();
                for (JSONObject income : incomes(user.getString("uid"), month, kind)) {
                    JSONObject from = server.user(income.optString("fromUid"));
                    list.put(new JSONObject().put("uid", income.optString("fromUid"))
                            .put("username", from == null ? "" : from.optString("username"))
                            .put("money", income.getString("money")).put("time", date(income.getLong("time")))
                            .put("title", income.optString("title")).put("id", income.getString("id")));
                    total = total.add(new BigDecimal(income.getString("money")));
                }
                data.put(kind, new JSONObject().put("list", list));
            }
            data.put("total", money(total));
            return data;
        });
        server.route("/app/property/myGainList", p -> {
            String uid = user(p).getString("uid");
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
        // W3: the bill, income ("1") or spending ("0"), newest first.
        server.route("/app/finance/myFinanceListV16", p -> {
            String uid = user(p).getString("uid");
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

    /** The month's label and the start (seconds) of it, the month before and the one after (empty for the current month). */
    private JSONObject monthFields(LocalDate month) throws Exception {
        LocalDate current = LocalDate.now(ZONE).withDayOfMonth(1);
        return new JSONObject().put("current", String.format("%d年%02d月", month.getYear(), month.getMonthValue()))
                .put("currentTimeStamp", String.valueOf(seconds(month)))
                .put("lastMonth", String.valueOf(seconds(month.minusMonths(1))))
                .put("nextMonth", month.isBefore(current) ? String.valueOf(seconds(month.plusMonths(1))) : "");
    }

    private List<JSONObject> incomes(String uid, LocalDate month, String kind) {
        long from = seconds(month);
        long to = seconds(month.plusMonths(1));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject income : newestFirst(store.where("incomes", "uid", uid))) {
            long time = income.optLong("time");
            if (income.optString("kind").equals(kind) && time >= from && time < to) {
                found.add(income);
            }
        }
        return found;
    }

    // ---- W4, W5: gifts received and exchanging them for cash ----

    private void gifts() {
        server.route("/app/property/myGiftV16", p -> {
            String uid = user(p).getString("uid");
            List<JSONObject> rows = new ArrayList<>();
            BigDecimal open = BigDecimal.ZERO;
            for (JSONObject gift : newestFirst(store.where("receivedGifts", "uid", uid))) {
                JSONObject from = server.user(gift.optString("fromUid"));
                rows.add(new JSONObject().put("id", gift.getString("id")).put("uid", gift.optString("fromUid"))
                        .put("username", from == null ? "" : from.optString("username"))
                        .put("date", date(gift.getLong("time"))).put("content", gift.optString("content"))
                        .put("num", gift.optString("num")).put("action", "送给你").put("status", gift.optString("status", "0"))
                        .put("cost", gift.optString("cost")));
                if (!"1".equals(gift.optString("status"))) {
                    open = open.add(new BigDecimal(gift.optString("cost", "0")));
                }
            }
            return new JSONObject().put("count", rows.size()).put("totalMoney", money(open.divide(new BigDecimal(8), 2, RoundingMode.DOWN)))
                    .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
        server.route("/app/withdraw/rewardWithdrawV16", p -> {
            JSONObject user = user(p);
            List<JSONObject> picked = new ArrayList<>();
            for (JSONObject gift : store.where("receivedGifts", "uid", user.getString("uid"))) {
                boolean chosen = "1".equals(p.get("isCheckAll")) || ("_" + p.getOrDefault("giftIds", "") + "_").contains("_" + gift.getString("id") + "_");
                if (chosen && !"1".equals(gift.optString("status"))) {
                    picked.add(gift);
                }
            }
            if (picked.isEmpty()) {
                throw new BackendServer.ApiError(1000, "请选择要兑换的礼物");
            }
            BigDecimal coins = BigDecimal.ZERO;
            for (JSONObject gift : picked) {
                coins = coins.add(new BigDecimal(gift.optString("cost", "0")));
                gift.put("status", "1");
            }
            BigDecimal cash = coins.divide(new BigDecimal(8), 2, RoundingMode.DOWN);
            user.put("money", money(new BigDecimal(user.optString("money", "0")).add(cash)));
            store.add("finance", new JSONObject().put("uid", user.getString("uid")).put("type", "1").put("title", "礼物兑换")
                    .put("statusText", "已到账").put("moneyText", "+" + money(cash)).put("time", now()).put("thumb", "http://avatar.service.example/finance/bill.png"));
            return new JSONObject().put("money", money(cash));
        });
    }

    // ---- W6, W7, W8: withdrawing, the withdrawal account, gift withdrawal applications ----

    private void withdraw() {
        server.route("/app/withdraw/balanceWithdraw", p -> {
            JSONObject user = user(p);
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
            String uid = user(p).getString("uid");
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
            JSONObject info = bankInfo(user(p).getString("uid"));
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
            String uid = user(p).getString("uid");
            JSONObject info = bankInfo(uid);
            JSONObject data = new JSONObject().put("alipay_name", info.optString("alipay_username"))
                    .put("alipay_account", info.optString("alipay_account")).put("bank_name", info.optString("bank_name"))
                    .put("bank_card_no", info.optString("bank_card_no"));
            for (int kind = 1; kind <= 3; kind++) {
                int total = 0;
                for (JSONObject gift : store.where("receivedGifts", "uid", uid)) {
                    if (String.valueOf(1000 + kind).equals(gift.optString("giftId")) && !"1".equals(gift.optString("status"))) {
                        total += gift.optInt("num");
                    }
                }
                data.put("gift" + kind + "_total", String.valueOf(total));
            }
            return data;
        });
        server.route("/app/withdraw/giftApply", p -> {
            JSONObject user = user(p);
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
                apply.put("gift" + kind + "Num", p.getOrDefault("gift" + kind + "Num", "0"));
            }
            store.add("giftApplies", apply);
            return "";
        });
        server.route("/app/withdraw/giftApplyList", p -> {
            JSONObject user = user(p);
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
        String uid = user(p).getString("uid");
        String type = Store.require(p, "type");
        Store.require(p, "identityPic");
        JSONObject pic = identityPic(uid, kind, type);
        if (pic == null) {
            pic = store.add("identityPics", new JSONObject().put("uid", uid).put("kind", kind).put("type", type));
        }
        pic.put("url", "http://avatar.service.example/identity/" + kind + "/" + uid + "_" + type + ".jpg").put("time", now());
        return "";
    }

    // ---- K2, K4, K6, K8: applying, listener settings, combos, upgrading ----

    private void settings() {
        server.route("/app/newUser/applyListener", p -> {
            JSONObject user = user(p);
            if ("1".equals(user.optString("type")) || "2".equals(user.optString("type"))) {
                throw new BackendServer.ApiError(1000, "已提交过申请");
            }
            String name = Store.require(p, "username");
            JSONObject apply = new JSONObject().put("uid", user.getString("uid")).put("time", now());
            for (String key : new String[]{"username", "sex", "topic", "tags", "introduce", "mobile", "email", "is_listener"}) {
                apply.put(key, p.getOrDefault(key, ""));
            }
            apply.put("hasPhoto", p.containsKey("uploadPhotoData") ? "1" : "0");
            store.add("listenerApplications", apply);
            user.put("type", "2").put("username", name).put("sex", p.getOrDefault("sex", user.optString("sex")));
            return "";
        });
        server.route("/app/newUser/getListenerEditInfo", p -> {
            JSONObject user = user(p);
            JSONObject data = new JSONObject(user.toString());
            data.remove("token");
            data.put("extends", listenerSettings(user.getString("uid")));
            data.put("commendMoney", "300");
            return data;
        });
        server.route("/app/User/editApplyInfo", p -> {
            JSONObject user = user(p);
            if (!"1".equals(user.optString("type"))) {
                throw new BackendServer.ApiError(1000, "您还不是慧员");
            }
            JSONObject settings = listenerSettings(user.getString("uid"));
            for (String key : new String[]{"tags", "topic", "introduce", "callPrice", "videoPrice", "videoFrom", "textPrice",
                    "is_call_on", "is_text_on", "is_chat_on", "is_taste_on", "is_listener", "is_video_on"}) {
                if (p.containsKey(key)) {
                    settings.put(key.equals("tags") ? "tag" : key, p.get(key).trim());
                }
            }
            return "";
        });
        server.route("/app/package/getPackage", p -> {
            JSONObject user = user(p);
            JSONObject pack = store.first("packages", "uid", user.getString("uid"));
            JSONObject data = new JSONObject().put("validation", "1".equals(user.optString("isV")) || "2".equals(user.optString("isV")) ? "1" : "0");
            if (pack != null) {
                for (String key : new String[]{"isCall", "isText", "textPrice1", "textPrice2", "textPrice3"}) {
                    data.put(key, pack.optString(key));
                }
            }
            return data;
        });
        server.route("/app/package/setPackage", p -> {
            JSONObject user = user(p);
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
            JSONObject user = user(p);
            String level = Store.require(p, "level");
            String kind = "0".equals(level) ? "answer" : "listener";
            int needed = "0".equals(level) ? 3 : 2;
            int have = 0;
            for (JSONObject pic : store.where("identityPics", "uid", user.getString("uid"))) {
                have += kind.equals(pic.optString("kind")) ? 1 : 0;
            }
            for (JSONObject voice : store.where("voices", "uid", user.getString("uid"))) {
                have += kind.equals(voice.optString("kind")) ? 1 : 0;
            }
            if (have < needed) {
                throw new BackendServer.ApiError(1000, "请先完成全部资料");
            }
            store.add("upgradeApplies", new JSONObject().put("uid", user.getString("uid")).put("level", level).put("time", now()));
            listenerSettings(user.getString("uid")).put("isApply", "1");
            return "";
        });
    }

    private JSONObject listenerSettings(String uid) throws Exception {
        JSONObject settings = store.first("listenerSettings", "uid", uid);
        if (settings == null) {
            settings = store.add("listenerSettings", new JSONObject().put("uid", uid).put("topic", "").put("tag", "")
                    .put("introduce", "").put("callPrice", "1").put("textPrice", "10").put("videoPrice", "2").put("videoFrom", "15")
                    .put("is_call_on", "1").put("is_text_on", "1").put("is_chat_on", "1").put("is_taste_on", "0")
                    .put("is_listener", "1").put("is_video_on", "0").put("isApply", "0"));
        }
        return settings;
    }

    // ---- K9: voice intros (and the recorded answers of an upgrade) ----

    private void voices() {
        server.route("/app/voice/introVoice", p -> recorded(p, "intro"));
        server.route("/app/voice/voiceVerify", p -> recorded(p, "verify"));
        server.route("/app/newUser/answerVoice", p -> recorded(p, "answer"));
        server.route("/app/voice/myList", p -> {
            JSONObject user = user(p);
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> mine = newestFirst(store.where("voices", "uid", user.getString("uid")));
            for (JSONObject voice : mine) {
                if ("intro".equals(voice.optString("kind"))) {
                    rows.add(new JSONObject().put("id", voice.getString("id")).put("status", voice.optString("chosen", "0"))
                            .put("url", voice.optString("url")).put("date", date(voice.getLong("time")))
                            .put("total", voice.optString("total", "0"))
                            .put("userInfo", new JSONObject().put("uid", user.getString("uid"))
                                    .put("name", user.optString("username")).put("pic", user.getJSONObject("pic"))));
                }
            }
            return new JSONObject().put("count", rows.size()).put("list", Store.page(rows, Store.number(p, "page", 1), 20));
        });
        server.route("/app/voice/editChoose", p -> {
            JSONObject voice = ownVoice(p);
            for (JSONObject other : store.where("voices", "uid", voice.getString("uid"))) {
                other.put("chosen", "0");
            }
            voice.put("chosen", "1");
            return "";
        });
        server.route("/app/voice/deleteVoice", p -> {
            store.remove("voices", "id", ownVoice(p).getString("id"));
            return "";
        });
    }

    private Object recorded(Map<String, String> p, String kind) throws Exception {
        String uid = user(p).getString("uid");
        if (!p.containsKey("audio")) {
            throw new BackendServer.ApiError(1000, "请上传录音");
        }
        String id = store.nextId("voices");
        JSONObject voice = store.add("voices", new JSONObject().put("id", id).put("uid", uid).put("kind", kind)
                .put("num", p.getOrDefault("num", "")).put("chosen", "0").put("total", "0").put("time", now())
                .put("url", "http://www.voice-app.example/upload/voice/" + uid + "_" + id + ".amr"));
        return new JSONObject().put("id", voice.getString("id"));
    }

    private JSONObject ownVoice(Map<String, String> p) throws Exception {
        String uid = user(p).getString("uid");
        JSONObject voice = store.first("voices", "id", Store.require(p, "id"));
        if (voice == null || !uid.equals(voice.optString("uid"))) {
            throw new BackendServer.ApiError(1000, "录音不存在");
        }
        return voice;
    }

    // ---- helpers ----

    private JSONObject user(Map<String, String> p) throws Exception {
        JSONObject user = server.user(Store.require(p, "uid"));
        if (user == null) {
            throw new BackendServer.ApiError(1000, "用户不存在");
        }
        return user;
    }

    private static LocalDate month(String seconds) {
        if (seconds == null || seconds.isEmpty()) {
            return LocalDate.now(ZONE).withDayOfMonth(1);
        }
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZONE).toLocalDate().withDayOfMonth(1);
    }

    private static long seconds(LocalDate day) {
        return day.atStartOfDay(ZONE).toEpochSecond();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JSONObject row) -> row.optLong("time")).reversed());
        return sorted;
    }
}

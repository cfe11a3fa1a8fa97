// Part of the backend stand-in (see BackendServer): the paths of the spokesman programme and reception assistants.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AgentRoutes {
    /** The system assistant's row in a list of assistants. */
    private static final String SYSTEM_ASSISTANT = "17099";

    private final BackendServer server;
    private final Store store;

    AgentRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        // The codes themselves are sent by user/sendMobileMsg and SendMobileVoiceMsg (ZoneRoutes),
        // which keep the last one per number in "phoneCodes".
        server.route("/app/agent/checkMobile", this::checkMobile);
        server.route("/app/agent/applyAgent", this::applyAgent);
        server.route("/app/agent/agentHome", p -> {
            JSONObject agent = agent(p);
            String uid = agent.getString("uid");
            return new JSONObject().put("subNum", String.valueOf(store.where("agentSubs", "uid", uid).size()))
                    .put("money", money(withdrawable(uid))).put("orderNum", String.valueOf(store.where("agentOrders", "uid", uid).size()))
                    .put("allMoney", money(income(uid, null)));
        });
        server.route("/app/agent/withdraw", this::withdraw);
        server.route("/app/agent/agentFinance", p -> {
            String uid = agent(p).getString("uid");
            return new JSONObject().put("list", newestFirst(store.where("agentFinance", "uid", uid), "date"))
                    .put("settled", money(sum(store.where("agentFinance", "uid", uid))))
                    .put("unsettle", money(income(uid, "0"))).put("money", money(withdrawable(uid)))
                    .put("allMoney", money(income(uid, null)));
        });
        server.route("/app/agent/myIncome", p -> incomeList(p, "mine"));
        server.route("/app/agent/subIncome", p -> incomeList(p, "sub"));
        server.route("/app/agent/subuserList", p -> {
            JSONArray list = newestFirst(store.where("agentSubs", "uid", agent(p).getString("uid")), "createTime");
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("uid", list.getJSONObject(i).getString("subUid")); // the member's own uid
            }
            return new JSONObject().put("list", list);
        });
        server.route("/app/agent/orderList", p -> new JSONObject()
                .put("list", newestFirst(store.where("agentOrders", "uid", agent(p).getString("uid")), "date")));

        server.route("/app/assistant/list", this::assistantList);
        server.route("/app/assistant/change", p -> setting(p, "is_assistant_on"));
        server.route("/app/assistant/systemAssist", p -> setting(p, "isSystemAssistOn"));
        server.route("/app/assistant/commend", this::commend);
        server.route("/app/assistant/invite", this::invite);
        server.route("/app/assistant/audit", this::audit);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal sum(List<JSONObject> rows) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            total = total.add(new BigDecimal(row.optString("money", "0")));
        }
        return total;
    }

    /** The agent's income, all of it or only the settled ("1") or unsettled ("0") part. */
    private BigDecimal income(String uid, String settled) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("agentIncome", "uid", uid)) {
            if (settled == null || settled.equals(row.optString("settled"))) {
                rows.add(row);
            }
        }
        return sum(rows);
    }

    /** Settled income less what was already withdrawn. */
    private BigDecimal withdrawable(String uid) {
        return income(uid, "1").subtract(sum(store.where("agentFinance", "uid", uid)));
    }

    private static JSONArray newestFirst(List<JSONObject> rows, String key) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> b.optString(key).compareTo(a.optString(key)));
        return Store.page(sorted, 1, sorted.size());
    }

    private JSONObject user(Map<String, String> p, String key) throws BackendServer.ApiError {
        JSONObject user = server.user(Store.require(p, key));
        if (user == null) {
            throw new BackendServer.ApiError(1, "用户不存在");
        }
        return user;
    }

    private JSONObject agent(Map<String, String> p) throws BackendServer.ApiError {
        JSONObject user = user(p, "uid");
        JSONObject agent = store.first("agents", "uid", user.optString("uid"));
        if (agent == null) {
            throw new BackendServer.ApiError(1, "您还不是代言人");
        }
        return agent;
    }

    /** The phone check: the number's last code must match; a listener's finished profile makes a phone-only spokesman ("2"). */
    private Object checkMobile(Map<String, String> p) throws Exception {
        JSONObject user = user(p, "uid");
        String mobile = Store.require(p, "mobile");
        String code = Store.require(p, "code");
        JSONObject sent = store.first("phoneCodes", "to", mobile);
        if (sent == null || !sent.optString("code").equals(code)) {
            throw new BackendServer.ApiError(1, "验证码错误");
        }
        for (JSONObject other : store.where("users", "mobile", mobile)) {
            if (!other.optString("uid").equals(user.optString("uid"))) {
                throw new BackendServer.ApiError(1, "该手机号已被绑定");
            }
        }
        store.remove("phoneCodes", "to", mobile);
        user.put("mobile", mobile);
        int finished = "1".equals(user.optString("type")) ? 1 : 0;
        if (finished == 1 && store.first("agents", "uid", user.getString("uid")) == null) {
            store.add("agents", new JSONObject().put("uid", user.getString("uid")).put("status", "2")
                    .put("username", user.optString("username")).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
            user.put("isAgent", "2");
        }
        return new BackendServer.Reply("验证成功", new JSONObject().put("isFinish", finished));
    }

    /** An application: the manifesto is required, once per user; name and sex come with the profile form. */
    private Object applyAgent(Map<String, String> p) throws Exception {
        JSONObject user = user(p, "uid");
        String slogen = p.getOrDefault("slogen", "").trim();
        if (slogen.isEmpty()) {
            throw new BackendServer.ApiError(1, "请填写代言宣言");
        }
        JSONObject agent = store.first("agents", "uid", user.getString("uid"));
        if (agent != null && !"2".equals(agent.optString("status"))) {
            throw new BackendServer.ApiError(1, "您已经是代言人了");
        }
        String username = p.getOrDefault("username", "").trim();
        if (!username.isEmpty()) {
            user.put("username", username);
        }
        if (agent == null) {
            agent = store.add("agents", new JSONObject().put("uid", user.getString("uid")));
        }
        agent.put("status", "1").put("username", user.optString("username")).put("sex", p.getOrDefault("sex", ""))
                .put("slogen", slogen).put("time", String.valueOf(System.currentTimeMillis() / 1000));
        user.put("isAgent", "1");
        return new BackendServer.Reply("申请成功", "");
    }

    private Object withdraw(Map<String, String> p) throws Exception {
        String uid = agent(p).getString("uid");
        if (p.getOrDefault("account", "").trim().isEmpty() || p.getOrDefault("verifyName", "").trim().isEmpty()) {
            throw new BackendServer.ApiError(1, "请填写支付宝账号和真实姓名");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(Store.require(p, "money"));
        } catch (NumberFormatException | BackendServer.ApiError e) {
            throw new BackendServer.ApiError(1, "请输入正确的金额");
        }
        if (amount.signum() <= 0) {
            throw new BackendServer.ApiError(1, "请输入正确的金额");
        }
        if (amount.compareTo(withdrawable(uid)) > 0) {
            throw new BackendServer.ApiError(1, "可提现金额不足");
        }
        store.add("agentFinance", new JSONObject().put("uid", uid).put("title", "提现到支付宝").put("money", money(amount))
                .put("account", p.get("account")).put("verifyName", p.get("verifyName"))
                .put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        return new BackendServer.Reply("提现申请已提交", "");
    }

    private Object incomeList(Map<String, String> p, String scope) throws Exception {
        String uid = agent(p).getString("uid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.where("agentIncome", "uid", uid)) {
            if (scope.equals(row.optString("scope"))) {
                rows.add(row);
            }
        }
        return new JSONObject().put("gain", money(sum(rows))).put("list", newestFirst(rows, "date"));
    }

    private JSONObject settings(String uid) throws JSONException {
        JSONObject row = store.first("assistantSettings", "uid", uid);
        if (row == null) {
            row = store.add("assistantSettings", new JSONObject().put("uid", uid).put("is_assistant_on", "0").put("isSystemAssistOn", "0"));
        }
        return row;
    }

    private Object setting(Map<String, String> p, String key) throws Exception {
        JSONObject user = user(p, "deviceUid");
        String type = Store.require(p, "type");
        if (!"1".equals(type) && !"0".equals(type)) {
            throw new BackendServer.ApiError(1, "参数错误");
        }
        settings(user.getString("uid")).put(key, type);
        return "";
    }

    /** Type 1: my assistants (the system one first when it is on); type 0: the switches and the invitations not yet answered. */
    private Object assistantList(Map<String, String> p) throws Exception {
        JSONObject user = user(p, "deviceUid");
        JSONObject settings = settings(user.getString("uid"));
        String status = "1".equals(p.get("type")) ? "1" : "0";
        JSONArray list = new JSONArray();
        if ("1".equals(status) && "1".equals(settings.optString("isSystemAssistOn"))) {
            list.put(new JSONObject().put("id", "0").put("uid", SYSTEM_ASSISTANT).put("username", "系统助理").put("isBusy", "0").put("type", "1"));
        }
        for (JSONObject row : store.where("assistants", "uid", user.getString("uid"))) {
            if (status.equals(row.optString("status"))) {
                JSONObject aide = server.user(row.getString("aidUid"));
                list.put(new JSONObject().put("id", row.getString("id")).put("uid", row.getString("aidUid"))
                        .put("username", aide == null ? "" : aide.optString("username"))
                        .put("isBusy", aide == null ? "0" : aide.optString("isBusy", "0")).put("type", "0"));
            }
        }
        return new JSONObject().put("is_assistant_on", settings.optString("is_assistant_on"))
                .put("isSystemAssistOn", settings.optString("isSystemAssistOn")).put("list", list);
    }

    private boolean linked(String uid, String aidUid) {
        for (JSONObject row : store.where("assistants", "uid", uid)) {
            if (row.optString("aidUid").equals(aidUid)) {
                return true;
            }
        }
        return false;
    }

    /** Listeners who could assist: not me, not already invited or assisting. */
    private Object commend(Map<String, String> p) throws Exception {
        String uid = user(p, "deviceUid").getString("uid");
        JSONArray out = new JSONArray();
        for (JSONObject listener : store.where("users", "type", "1")) {
            String other = listener.optString("uid");
            if (!other.equals(uid) && !linked(uid, other)) {
                out.put(new JSONObject().put("uid", other).put("username", listener.optString("username")));
            }
        }
        return out;
    }

    /** Invites each of the space-separated uids; each invitee gets an invitation to answer. */
    private Object invite(Map<String, String> p) throws Exception {
        String uid = user(p, "deviceUid").getString("uid");
        String[] invited = Store.require(p, "inviteUid").trim().split("\\s+");
        for (String aidUid : invited) {
            JSONObject aide = server.user(aidUid);
            if (aide == null || !"1".equals(aide.optString("type"))) {
                throw new BackendServer.ApiError(1, "只能邀请慧员成为助理：" + aidUid);
            }
            if (aidUid.equals(uid)) {
                throw new BackendServer.ApiError(1, "不能邀请自己哦");
            }
            if (linked(uid, aidUid)) {
                throw new BackendServer.ApiError(1, aide.optString("username") + "已经邀请过了");
            }
        }
        for (String aidUid : invited) {
            store.add("assistants", new JSONObject().put("uid", uid).put("aidUid", aidUid).put("status", "0").put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        return "";
    }

    /** An invitation answered (1 accept, -1 reject) or an assistant removed (-2). */
    private Object audit(Map<String, String> p) throws Exception {
        JSONObject row = store.first("assistants", "id", Store.require(p, "id"));
        if (row == null) {
            throw new BackendServer.ApiError(1, "邀请不存在");
        }
        String type = Store.require(p, "type");
        if ("1".equals(type)) {
            if (!"0".equals(row.optString("status"))) {
                throw new BackendServer.ApiError(1, "邀请已处理");
            }
            row.put("status", "1");
        } else if ("-1".equals(type) || "-2".equals(type)) {
            store.all("assistants").remove(row);
        } else {
            throw new BackendServer.ApiError(1, "参数错误");
        }
        return "";
    }
}

// Part of the backend stand-in (see BackendServer): the paths of user zones, social lists, the Mine tab, profile and settings.
// Collections: "users" (profile edits, sub-identities: parentUid), "follows" (uid follows fuid), "zoneVisits" (vuid visited
// uid's zone), "topics" / "topicPraises" / "topicComments" (posts, likes and comments, read and deleted here), "reviews"
// (reviews of a listener, sell_uid, with score and reply), "remarks" (uid's remark name for toUid), "reports", "blacklist"
// (uid has blocked buid), "checkIns", "switches" (uid's visit-message switch), "chatLogs" (a chat backup, served back at
// the avatar host's path), "phoneCodes" (codes sent to a phone or mail), "invites" (a redeemed invite code), "feedback",
// "appVersions" (the newest app version; its url serves a stand-in package, not one signed as the app).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ZoneRoutes {
    private final BackendServer server;
    private final Store store;

    ZoneRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        for (JSONObject user : store.all("users")) {
            recount(user.optString("uid"));
        }
        zone();
        follows();
        posts();
        reviews();
        remarksAndReports();
        mine();
        profile();
        settings();
    }

    // ---- a zone and its visitors ----

    private void zone() {
        server.route("/app/userZone/visitZone", p -> {
            String uid = Store.require(p, "uid");
            String viewer = p.getOrDefault("loginUid", "");
            JSONObject user = userOrRefuse(uid);
            if (!viewer.isEmpty() && !viewer.equals(uid) && Store.number(p, "page", 1) == 1) {
                store.add("zoneVisits", new JSONObject().put("uid", uid).put("vuid", viewer).put("time", now()));
                recount(uid);
            }
            JSONObject data = profileOf(user);
            data.put("isFocus", follows(viewer, uid) ? "1" : "0");
            JSONArray topics = new JSONArray();
            for (JSONObject topic : postsOf(uid)) {
                topics.put(new JSONObject().put("icon", topic.optString("icon")).put("topicId", topic.getString("id")));
            }
            data.put("topic", topics);
            List<JSONObject> trends = new ArrayList<>();
            for (JSONObject topic : postsOf(uid)) {
                trends.add(new JSONObject().put("type", "2".equals(topic.optString("type")) ? "5" : "4")
                        .put("topicId", topic.getString("id")).put("content", topic.optString("content"))
                        .put("title", topic.optString("title")).put("topicPic", topic.optString("icon"))
                        .put("commentNum", String.valueOf(store.where("topicComments", "topic_id", topic.getString("id")).size()))
                        .put("praiseNum", String.valueOf(store.where("topicPraises", "topic_id", topic.getString("id")).size()))
                        .put("viewNum", topic.optString("viewNum", "0")).put("uid", uid)
                        .put("time", time(topic.opt("time"))).put("sort", topic.optLong("time")));
            }
            for (JSONObject follow : store.where("follows", "uid", uid)) {
                JSONObject other = server.user(follow.getString("fuid"));
                if (other != null) {
                    trends.add(new JSONObject().put("type", "1").put("uid", other.getString("uid"))
                            .put("username", other.getString("username")).put("userPic", pic(other))
                            .put("time", time(follow.opt("time"))).put("sort", seconds(follow.opt("time"))));
                }
            }
            trends.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("sort")).reversed());
            data.put("trendsNum", String.valueOf(trends.size()));
            data.put("userTrends", Store.page(trends, Store.number(p, "page", 1), 20));
            return data;
        });
        server.route("/app/user/getUserExtra", p -> {
            JSONObject user = userOrRefuse(Store.require(p, "uid"));
            JSONObject data = new JSONObject();
            if (user.has("voiceIntro")) {
                data.put("voiceIntro", user.getString("voiceIntro"));
            }
            return data;
        });
        server.route("/app/userZone/visitor", p -> {
            String uid = Store.require(p, "uid");
            List<JSONObject> visits = new ArrayList<>(store.where("zoneVisits", "uid", uid));
            visits.sort(Comparator.comparingLong((JSONObject v) -> seconds(v.opt("time"))).reversed());
            JSONArray out = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject visit : visits) {
                JSONObject visitor = server.user(visit.getString("vuid"));
                if (visitor == null || seen.contains(visitor.getString("uid"))) {
                    continue;
                }
                seen.add(visitor.getString("uid"));
                out.put(new JSONObject().put("uid", visitor.getString("uid")).put("username", visitor.getString("username"))
                        .put("userPic", pic(visitor)).put("time", time(visit.opt("time")))
                        .put("isFocus", follows(uid, visitor.getString("uid"))));
            }
            return out;
        });
    }

    // ---- following ----

    private void follows() {
        server.route("/app/follow/add", p -> {
            String uid = Store.require(p, "uid");
            String fuid = Store.require(p, "fuid");
            userOrRefuse(fuid);
            if (uid.equals(fuid)) {
                throw new BackendServer.ApiError(1000, "不能关注自己");
            }
            if (follows(uid, fuid)) {
                throw new BackendServer.ApiError(1000, "已经关注过了");
            }
            store.add("follows", new JSONObject().put("uid", uid).put("fuid", fuid).put("time", now()));
            recount(uid);
            recount(fuid);
            return "";
        });
        server.route("/app/follow/del", p -> {
            String uid = Store.require(p, "uid");
            String fuid = Store.require(p, "fuid");
            if (!store.all("follows").removeIf(f -> uid.equals(f.optString("uid")) && fuid.equals(f.optString("fuid")))) {
                throw new BackendServer.ApiError(1000, "还没有关注");
            }
            recount(uid);
            recount(fuid);
            return "";
        });
        server.route("/app/follow/myFollow", p -> {
            String uid = Store.require(p, "uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject follow : newestFirst(store.where("follows", "uid", uid))) {
                JSONObject other = server.user(follow.getString("fuid"));
                if (other != null) {
                    rows.add(new JSONObject().put("fuid", other.getString("uid")).put("fusername", other.getString("username"))
                            .put("ficon", pic(other)));
                }
            }
            return new JSONObject().put("count", rows.size())
                    .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
        server.route("/app/follow/myFan", p -> {
            String uid = Store.require(p, "fuid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject follow : newestFirst(store.where("follows", "fuid", uid))) {
                JSONObject other = server.user(follow.getString("uid"));
                if (other != null) {
                    rows.add(new JSONObject().put("uid", other.getString("uid")).put("username", other.getString("username"))
                            .put("icon", pic(other)));
                }
            }
            return new JSONObject().put("count", rows.size())
                    .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
        });
    }

    // ---- posts, their likes and comments, the followed feed ----

    private void posts() {
        server.route("/app/topic/myList", p -> {
            String uid = Store.require(p, "uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject topic : postsOf(uid)) {
                rows.add(released(topic, userOf(uid), topic.opt("time")));
            }
            return listData(rows, p);
        });
        server.route("/app/topic/delTopic", p -> {
            String id = Store.require(p, "topic_id");
            JSONObject topic = store.first("topics", "id", id);
            if (topic == null) {
                throw new BackendServer.ApiError(1000, "心情不存在");
            }
            String uid = p.getOrDefault("deviceUid", "");
            if (!uid.equals(topic.optString("ownUid"))) {
                throw new BackendServer.ApiError(1000, "只能删除自己的心情");
            }
            store.remove("topics", "id", id);
            store.remove("topicComments", "topic_id", id);
            store.remove("topicPraises", "topic_id", id);
            return "";
        });
        server.route("/app/topic/myPraiseListNew", p -> {
            String uid = Store.require(p, "uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject topic : postsOf(uid)) {
                for (JSONObject praise : store.where("topicPraises", "topic_id", topic.getString("id"))) {
                    JSONObject liker = server.user(praise.optString("uid"));
                    if (liker != null && !uid.equals(liker.getString("uid"))) {
                        rows.add(released(topic, liker, praise.opt("time")));
                    }
                }
            }
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("sort")).reversed());
            return listData(rows, p);
        });
        server.route("/app/topic/myReplyedList", p -> {
            String uid = Store.require(p, "uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject topic : postsOf(uid)) {
                for (JSONObject comment : store.where("topicComments", "topic_id", topic.getString("id"))) {
                    JSONObject author = server.user(comment.optString("uid"));
                    if (author != null && !uid.equals(author.getString("uid"))) {
                        rows.add(released(topic, author, comment.opt("time")).put("commment", comment.optString("content")));
                    }
                }
            }
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("sort")).reversed());
            return listData(rows, p);
        });
        server.route("/app/topic/focusTrends", p -> {
            String uid = Store.require(p, "uid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject follow : store.where("follows", "uid", uid)) {
                JSONObject other = server.user(follow.getString("fuid"));
                if (other == null) {
                    continue;
                }
                for (JSONObject topic : postsOf(other.getString("uid"))) {
                    boolean article = "2".equals(topic.optString("type"));
                    JSONObject row = trend(other, article ? "5" : "4", topic.getString("id"),
                            article ? topic.optString("title") : topic.optString("content"), topic.opt("time"));
                    row.put("topic", article ? "" : new JSONObject().put("id", topic.getString("id"))
                            .put("uid", other.getString("uid")).put("username", other.getString("username"))
                            .put("content", topic.optString("content")).put("icon", topic.optString("icon"))
                            .put("subType", topic.optString("type")).put("viewNum", topic.optString("viewNum", "0"))
                            .put("commentNum", String.valueOf(store.where("topicComments", "topic_id", topic.getString("id")).size()))
                            .put("praiseNum", String.valueOf(store.where("topicPraises", "topic_id", topic.getString("id")).size())));
                    rows.add(row);
                }
                for (JSONObject theirs : store.where("follows", "uid", other.getString("uid"))) {
                    JSONObject target = server.user(theirs.getString("fuid"));
                    if (target != null) {
                        rows.add(trend(other, "1", theirs.optString("id"), "关注了 " + target.getString("username"), theirs.opt("time"))
                                .put("targetUid", target.getString("uid")).put("topic", ""));
                    }
                }
            }
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("sort")).reversed());
            JSONObject data = listData(rows, p);
            data.put("focusTrends", data.remove("list"));
            return data;
        });
    }

    // ---- reviews of a listener and the listener's replies ----

    private void reviews() {
        server.route("/app/comment/listByTheme", p -> reviewList(store.where("reviews", "sell_uid", Store.require(p, "uid")), p));
        // A listener's reply to a review goes to comment/add, which the order reviews answer (PayRoutes): it
        // is kept as a review row whose reply_id names the review.
    }

    // ---- remark names, reports and blocking ----

    private void remarksAndReports() {
        server.route("/app/newUser/setRemark", p -> {
            String uid = Store.require(p, "deviceUid");
            String toUid = Store.require(p, "toUid");
            String name = p.getOrDefault("name", "").trim();
            if (name.length() > 9) {
                throw new BackendServer.ApiError(1000, "备注名不能超过9个字");
            }
            store.all("remarks").removeIf(r -> uid.equals(r.optString("uid")) && toUid.equals(r.optString("toUid")));
            if (!name.isEmpty()) {
                store.add("remarks", new JSONObject().put("uid", uid).put("toUid", toUid).put("name", name));
            }
            // The app shows the message of this answer.
            throw new BackendServer.ApiError(0, "备注成功");
        });
        server.route("/app/newUser/getUserRemark", p -> {
            JSONArray out = new JSONArray();
            for (JSONObject remark : store.where("remarks", "uid", Store.require(p, "uid"))) {
                out.put(new JSONObject().put("toUid", remark.getString("toUid")).put("name", remark.getString("name")));
            }
            return out;
        });
        server.route("/app/report/add", p -> report(p, Store.require(p, "ruid")));
        server.route("/app/report/ChatReport", p -> report(p, Store.require(p, "targetUid")));
        server.route("/app/blackList/ShieldUser_new", p -> {
            String uid = Store.require(p, "loginUid");
            String other = Store.require(p, "uid");
            String status = Store.require(p, "status");
            store.all("blacklist").removeIf(b -> uid.equals(b.optString("uid")) && other.equals(b.optString("buid")));
            if (!"0".equals(status)) {
                store.add("blacklist", new JSONObject().put("uid", uid).put("buid", other).put("status", status).put("time", now()));
            }
            return "";
        });
    }

    // ---- the Mine tab ----

    private void mine() {
        server.route("/app/checkIn/add", p -> {
            String uid = Store.require(p, "deviceUid");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (JSONObject row : store.where("checkIns", "uid", uid)) {
                if (today.equals(row.optString("day"))) {
                    throw new BackendServer.ApiError(1000, "今天已经签到过了");
                }
            }
            JSONObject row = store.add("checkIns", new JSONObject().put("uid", uid).put("day", today).put("isOpen", "1")
                    .put("money", String.format("%.2f", 0.1 + store.where("checkIns", "uid", uid).size() % 5 * 0.1)));
            userOrRefuse(uid).put("checkInType", "1");
            return new JSONObject().put("id", row.getString("id")).put("isOpen", row.getString("isOpen"));
        });
        server.route("/app/checkIn/sendPacket", p -> {
            JSONObject row = store.first("checkIns", "id", Store.require(p, "id"));
            if (row == null || !row.optString("uid").equals(p.get("deviceUid"))) {
                throw new BackendServer.ApiError(1000, "红包不存在");
            }
            if (!"1".equals(row.optString("isOpen"))) {
                throw new BackendServer.ApiError(1000, "红包已经领过了");
            }
            row.put("isOpen", "0");
            JSONObject user = userOrRefuse(row.getString("uid"));
            user.put("money", String.format("%.2f", Double.parseDouble(user.optString("money", "0")) + row.getDouble("money")));
            return new JSONObject().put("money", row.getString("money"));
        });
        server.route("/app/user/UserListBySubNew", p -> {
            String uid = Store.require(p, "uid");
            JSONObject me = userOrRefuse(uid);
            String main = me.optString("parentUid", "").isEmpty() ? uid : me.getString("parentUid");
            List<JSONObject> rows = new ArrayList<>();
            rows.add(roleRow(userOrRefuse(main), main));
            for (JSONObject sub : store.where("users", "parentUid", main)) {
                rows.add(roleRow(sub, main));
            }
            return listData(rows, p);
        });
        server.route("/app/newUser/addRole", p -> {
            String uid = Store.require(p, "deviceUid");
            String name = Store.require(p, "nickname").trim();
            JSONObject me = userOrRefuse(uid);
            String main = me.optString("parentUid", "").isEmpty() ? uid : me.getString("parentUid");
            if (store.where("users", "parentUid", main).size() >= 9) {
                throw new BackendServer.ApiError(1000, "最多创建10个账号");
            }
            String subUid = String.valueOf(Math.max(900000, maxUid() + 1));
            JSONObject sub = new JSONObject(me.toString());
            sub.remove("token");
            sub.remove("sublist");
            sub.put("subCount", "0");
            sub.put("uid", subUid).put("username", name).put("parentUid", main).put("subuid", subUid).put("type", "0")
                    .put("isV", "0").put("money", "0.00").put("fansTotal", "0").put("focuTotal", "0").put("introduce", "");
            String pic = "http://avatar.service.example/user/" + Long.parseLong(subUid) % 255 + "/" + subUid + "/normal.png";
            sub.put("pic", new JSONObject().put("big", pic).put("small", pic));
            store.add("users", sub);
            subs(main);
            return new JSONObject().put("uid", subUid).put("username", name).put("pic", sub.getJSONObject("pic"));
        });
        server.route("/app/user/ChangeRole", p -> {
            // The device's sign-up answers with the identity it switched to.
            JSONObject from = userOrRefuse(Store.require(p, "oldUid"));
            JSONObject to = userOrRefuse(Store.require(p, "currentUid"));
            String main = from.optString("parentUid", "").isEmpty() ? from.getString("uid") : from.getString("parentUid");
            if (!main.equals(to.getString("uid")) && !main.equals(to.optString("parentUid"))) {
                throw new BackendServer.ApiError(1000, "只能切换到自己的角色");
            }
            if (from != to && from.has("token")) {
                to.put("token", from.remove("token"));
            }
            return "";
        });
        server.route("/app/user/delRole", p -> {
            String uid = Store.require(p, "uid");
            JSONObject sub = userOrRefuse(uid);
            if (sub.optString("parentUid", "").isEmpty()) {
                throw new BackendServer.ApiError(1000, "主账号不能删除");
            }
            store.remove("users", "uid", uid);
            subs(sub.getString("parentUid"));
            return "";
        });
        server.route("/app/invite/InviteCode", p -> {
            String uid = Store.require(p, "uid");
            String code = p.getOrDefault("inviteCode", "").trim().toUpperCase();
            if (code.isEmpty()) {
                throw new BackendServer.ApiError(1000, "请输入邀请码");
            }
            JSONObject inviter = code.startsWith("SG") ? server.user(code.substring(2)) : null;
            if (inviter == null) {
                throw new BackendServer.ApiError(1000, "邀请码不存在");
            }
            if (uid.equals(inviter.getString("uid"))) {
                throw new BackendServer.ApiError(1000, "不能使用自己的邀请码");
            }
            if (store.first("invites", "uid", uid) != null) {
                throw new BackendServer.ApiError(1000, "您已经兑换过邀请码了");
            }
            store.add("invites", new JSONObject().put("uid", uid).put("inviter", inviter.getString("uid")).put("time", now()));
            return "";
        });
        server.route("/app/feedback/add", p -> {
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) {
                throw new BackendServer.ApiError(1000, "请输入您的意见或建议");
            }
            return store.add("feedback", new JSONObject().put("uid", Store.require(p, "uid")).put("content", content)
                    .put("time", now())).getString("id");
        });
        server.route("/app/newUser/setOnline", p -> {
            userOrRefuse(Store.require(p, "uid")).put("online", Store.require(p, "isOnline"));
            return "";
        });
    }

    // ---- profile and bound phone or mail ----

    private void profile() {
        server.route("/app/User/GetUserInfo", p -> {
            // The profile screen shows the birthday as written; the store keeps it in epoch seconds.
            JSONObject data = profileOf(userOrRefuse(Store.require(p, "uid")));
            long birthday = seconds(data.opt("birthday"));
            return data.put("birthday", birthday == 0 ? "" : new SimpleDateFormat("yyyy年MM月dd日").format(new Date(birthday * 1000)));
        });
        server.route("/app/User/EditInfo", p -> {
            JSONObject user = userOrRefuse(Store.require(p, "uid"));
            String field = Store.require(p, "field");
            String value = p.getOrDefault("value", "");
            switch (field) {
                case "username":
                    if (value.trim().length() < 2 || value.trim().length() > 9) {
                        throw new BackendServer.ApiError(1000, "昵称需为2到9个字");
                    }
                    if ("1".equals(user.optString("type"))) {
                        // A listener's new name waits for review.
                        user.put("pendingName", value.trim());
                        throw new BackendServer.ApiError(0, "昵称已提交审核");
                    }
                    user.put("username", value.trim());
                    break;
                case "birthday":
                    try {
                        user.put(field, String.valueOf(new SimpleDateFormat("yyyy年MM月dd日").parse(value).getTime() / 1000));
                    } catch (java.text.ParseException e) {
                        throw new BackendServer.ApiError(1000, "生日格式不对");
                    }
                    break;
                case "sex":
                case "introduce":
                    user.put(field, value);
                    break;
                default:
                    throw new BackendServer.ApiError(1000, "不能修改" + field);
            }
            return "";
        });
        server.route("/app/user/UploadUserPic", p -> {
            JSONObject user = userOrRefuse(Store.require(p, "uid"));
            Store.require(p, "uploadPhotoData");
            String uid = user.getString("uid");
            String url = "http://avatar.service.example/user/" + Long.parseLong(uid) % 255 + "/" + uid + "/normal.png?v=" + System.nanoTime();
            JSONObject pic = new JSONObject().put("big", url).put("small", url).put("normal", url).put("origin", url);
            user.put("pic", pic);
            return pic;
        });
        server.route("/app/user/sendMobileMsg", p -> sendCode(Store.require(p, "mobile"), "sms"));
        server.route("/app/user/SendMobileVoiceMsg", p -> sendCode(Store.require(p, "mobile"), "voice"));
        server.route("/app/newUser/sendMail", p -> sendCode(Store.require(p, "email"), "mail"));
        server.route("/app/user/checkMobileCode", p -> {
            checkCode(Store.require(p, "mobile"), p.get("code"), false);
            return "";
        });
        server.route("/app/user/editMobile", p -> {
            String mobile = Store.require(p, "mobile");
            JSONObject owner = store.first("users", "mobile", mobile);
            JSONObject user = userOrRefuse(Store.require(p, "uid"));
            if (owner != null && owner != user) {
                throw new BackendServer.ApiError(1000, "该手机号已绑定其他账号");
            }
            checkCode(mobile, p.get("code"), true);
            user.put("mobile", mobile);
            return new JSONObject().put("reload", "0");
        });
        server.route("/app/user/delMobile", p -> {
            JSONObject user = userOrRefuse(Store.require(p, "uid"));
            if (!p.getOrDefault("mobile", "").equals(user.optString("mobile"))) {
                throw new BackendServer.ApiError(1000, "手机号不匹配");
            }
            user.put("mobile", "");
            return "";
        });
        server.route("/app/newUser/checkMail", p -> {
            JSONObject user = userOrRefuse(Store.require(p, "uid"));
            String email = Store.require(p, "email");
            String status = Store.require(p, "status");
            if ("4".equals(status)) {
                if (!email.equals(user.optString("email"))) {
                    throw new BackendServer.ApiError(1000, "邮箱不匹配");
                }
                user.put("email", "");
                return new JSONObject().put("reload", "0");
            }
            checkCode(email, p.get("code"), !"0".equals(status) && !"2".equals(status));
            if ("1".equals(status)) {
                user.put("email", email);
            }
            return new JSONObject().put("reload", "0");
        });
    }

    // ---- settings, chat backup, app version ----

    private void settings() {
        server.route("/app/switch/switchList", p -> {
            JSONObject row = store.first("switches", "uid", Store.require(p, "uid"));
            return new JSONObject().put("visitMsg", row == null ? "1" : row.getString("visitMsg"));
        });
        server.route("/app/switch/switch", p -> {
            String uid = Store.require(p, "uid");
            String value = Store.require(p, "visitMsg");
            JSONObject row = store.first("switches", "uid", uid);
            if (row == null) {
                store.add("switches", new JSONObject().put("uid", uid).put("visitMsg", value));
            } else {
                row.put("visitMsg", value);
            }
            return "";
        });
        server.route("/app/newUser/chatLog", p -> {
            String uid = Store.require(p, "uid");
            Store.require(p, "audio");
            store.remove("chatLogs", "uid", uid);
            store.add("chatLogs", new JSONObject().put("uid", uid).put("file", p.get("audio"))
                    .put("content", p.getOrDefault("audio#content", "")).put("time", now()));
            serveChatLog(uid);
            return "";
        });
        for (JSONObject log : store.all("chatLogs")) {
            serveChatLog(log.optString("uid"));
        }
        server.route("/html/updateApp/data.html", p -> {
            List<JSONObject> versions = store.all("appVersions");
            if (versions.isEmpty()) {
                throw new BackendServer.ApiError(1, "没有版本信息");
            }
            JSONObject newest = versions.get(versions.size() - 1);
            // the package the version's url names: a stand-in's bytes, which no device takes as this app
            final String id = newest.getString("id");
            server.route(new java.net.URI(newest.getString("url")).getPath(), q -> {
                JSONObject version = store.first("appVersions", "id", id);
                return ("stand-in package " + version.getString("versionName")).getBytes(StandardCharsets.UTF_8);
            });
            return new JSONObject(newest.toString());
        });
    }

    /** The uploaded backup at the avatar host's path the settings screen reads it from (none before an upload: 404). */
    private void serveChatLog(final String uid) {
        server.route("/user/" + Long.parseLong(uid) % 255 + "/" + uid + "/chatLog.db",
                q -> store.first("chatLogs", "uid", uid).getString("content").getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- helpers ----

    private JSONObject userOrRefuse(String uid) throws BackendServer.ApiError {
        JSONObject user = server.user(uid);
        if (user == null) {
            throw new BackendServer.ApiError(1000, "用户不存在");
        }
        return user;
    }

    private JSONObject userOf(String uid) {
        return server.user(uid);
    }

    private boolean follows(String uid, String fuid) {
        for (JSONObject follow : store.where("follows", "uid", uid)) {
            if (fuid.equals(follow.optString("fuid"))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the user row's counts (which sign-up hands to the app) in step with the store. */
    private void recount(String uid) {
        JSONObject user = server.user(uid);
        if (user == null) {
            return;
        }
        try {
            user.put("fansTotal", String.valueOf(store.where("follows", "fuid", uid).size()));
            user.put("focuTotal", String.valueOf(store.where("follows", "uid", uid).size()));
            user.put("visitTotal", String.valueOf(store.where("zoneVisits", "uid", uid).size()));
            user.put("postTotal", String.valueOf(postsOf(uid).size()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's row as the profile screens read it, with counts taken from the store. */
    private JSONObject profileOf(JSONObject user) throws JSONException {
        String uid = user.getString("uid");
        recount(uid);
        JSONObject data = new JSONObject(user.toString());
        data.remove("token");
        data.put("pic", pic(user));
        data.put("giftTotal", data.optString("giftTotal", "0"));
        data.put("integral", data.optString("integral", "0"));
        if (!data.has("birthday")) {
            data.put("birthday", "");
        }
        if (!data.has("introduce")) {
            data.put("introduce", "");
        }
        List<JSONObject> reviews = store.where("reviews", "sell_uid", uid);
        if ("1".equals(user.optString("type"))) {
            JSONObject ext = user.has("extends") ? new JSONObject(user.getJSONObject("extends").toString()) : new JSONObject();
            double score = 0;
            for (JSONObject review : reviews) {
                score += review.optDouble("score", 10);
            }
            ext.put("comment", String.valueOf(reviews.size()));
            ext.put("score", reviews.isEmpty() ? "10" : String.format("%.1f", score / reviews.size()));
            for (String key : new String[]{"create", "tag", "topic", "miniCharge", "callTime", "textTime"}) {
                if (!ext.has(key)) {
                    ext.put(key, "");
                }
            }
            data.put("extends", ext);
        }
        return data;
    }

    private JSONObject pic(JSONObject user) throws JSONException {
        JSONObject pic = user.has("pic") ? new JSONObject(user.getJSONObject("pic").toString()) : new JSONObject();
        String big = pic.optString("big", "");
        for (String size : new String[]{"normal", "origin", "small", "size_70"}) {
            if (!pic.has(size)) {
                pic.put(size, big);
            }
        }
        return pic;
    }

    /** The user's posts, newest first. */
    private List<JSONObject> postsOf(String uid) {
        List<JSONObject> topics = new ArrayList<>(store.where("topics", "ownUid", uid));
        topics.sort(Comparator.comparingLong((JSONObject t) -> seconds(t.opt("time"))).reversed());
        return topics;
    }

    /** A post as the released lists read it; who is the one who liked, commented or posted it. */
    private JSONObject released(JSONObject topic, JSONObject who, Object when) throws JSONException {
        String id = topic.getString("id");
        JSONObject owner = server.user(topic.optString("ownUid"));
        return new JSONObject().put("id", id).put("content", topic.optString("content")).put("icon", topic.optString("icon"))
                .put("thumb_icon", who == null ? "" : pic(who).getString("small"))
                .put("username", who == null ? "" : who.getString("username"))
                .put("ownUid", topic.optString("ownUid")).put("ownUsername", owner == null ? topic.optString("ownName") : owner.getString("username"))
                .put("ownUserType", owner == null ? "0" : owner.optString("type", "0")).put("isV", topic.optString("isV", "0"))
                .put("commentNum", String.valueOf(store.where("topicComments", "topic_id", id).size()))
                .put("praiseNum", String.valueOf(store.where("topicPraises", "topic_id", id).size()))
                .put("viewNum", topic.optString("viewNum", "0")).put("topicType", topic.optString("type", "1"))
                .put("commment", "").put("time", time(when)).put("sort", seconds(when));
    }

    private JSONObject trend(JSONObject who, String type, String id, String content, Object when) throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("targetUid", who.getString("uid")).put("content", content)
                .put("username", who.getString("username")).put("userPic", pic(who)).put("time", time(when))
                .put("sort", seconds(when));
    }

    private Object reviewList(List<JSONObject> all, Map<String, String> p) throws Exception {
        int type = Store.number(p, "type", 4);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject review : newestFirst(all)) {
            if (!review.optString("reply_id", "0").equals("0") && !review.optString("reply_id").isEmpty()) {
                continue;
            }
            String reply = review.optString("reply", "");
            JSONObject answer = store.first("reviews", "reply_id", review.getString("id"));
            if (answer != null) {
                reply = answer.optString("content");
            }
            double score = review.optDouble("score", 10);
            int grade = score >= 8 ? 3 : score >= 4 ? 2 : score > 0 ? 1 : 0;
            if (type != 4 && type != grade) {
                continue;
            }
            JSONObject author = server.user(review.optString("uid"));
            JSONObject row = new JSONObject().put("id", review.getString("id")).put("uid", review.optString("uid"))
                    .put("detail", review.optString("content")).put("score", review.optString("score", "10"))
                    .put("time", time(review.opt("time"))).put("reply", reply);
            if (author != null) {
                row.put("username", author.getString("username")).put("userInfo", new JSONObject()
                        .put("uid", author.getString("uid")).put("name", author.getString("username")).put("pic", pic(author)));
            }
            rows.add(row);
        }
        return listData(rows, p);
    }

    private Object report(Map<String, String> p, String ruid) throws Exception {
        // A chat report names only the other side; the reporter is the signed-in device.
        String uid = p.containsKey("uid") ? Store.require(p, "uid") : Store.require(p, "deviceUid");
        userOrRefuse(ruid);
        for (JSONObject row : store.where("reports", "uid", uid)) {
            if (ruid.equals(row.optString("ruid")) && p.getOrDefault("rId", "").equals(row.optString("rId"))) {
                throw new BackendServer.ApiError(1000, "您已经举报过了");
            }
        }
        store.add("reports", new JSONObject().put("uid", uid).put("ruid", ruid).put("rId", p.getOrDefault("rId", ""))
                .put("time", now()));
        return "";
    }

    /** Keeps the main account's sub-identity count and names (which sign-up hands to the app) current. */
    private void subs(String main) throws Exception {
        JSONArray names = new JSONArray();
        for (JSONObject sub : store.where("users", "parentUid", main)) {
            names.put(new JSONObject().put("name", sub.getString("username")).put("uid", sub.getString("uid")));
        }
        userOrRefuse(main).put("subCount", String.valueOf(names.length())).put("sublist", names);
    }

    private JSONObject roleRow(JSONObject user, String main) throws JSONException {
        JSONObject row = new JSONObject(user.toString());
        row.remove("token");
        row.put("subuid", main);
        row.put("pic", pic(user));
        return row;
    }

    private Object sendCode(String to, String how) throws Exception {
        store.remove("phoneCodes", "to", to);
        String code = String.format("%06d", (Math.abs(to.hashCode()) + store.all("phoneCodes").size() * 7919) % 1000000);
        store.add("phoneCodes", new JSONObject().put("to", to).put("code", code).put("how", how).put("time", now()));
        return "";
    }

    private void checkCode(String to, String code, boolean use) throws BackendServer.ApiError {
        JSONObject row = store.first("phoneCodes", "to", to);
        if (code == null || code.isEmpty()) {
            throw new BackendServer.ApiError(1000, "请输入验证码");
        }
        if (row == null || !code.equals(row.optString("code"))) {
            throw new BackendServer.ApiError(1000, "验证码错误");
        }
        if (use) {
            store.remove("phoneCodes", "to", to);
        }
    }

    private long maxUid() {
        long max = 0;
        for (JSONObject user : store.all("users")) {
            max = Math.max(max, user.optLong("uid", 0));
        }
        return max;
    }

    private static JSONObject listData(List<JSONObject> rows, Map<String, String> p) throws JSONException {
        return new JSONObject().put("count", rows.size())
                .put("list", Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JSONObject r) -> seconds(r.opt("time"))).reversed());
        return sorted;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time kept as epoch seconds (number or digits), or as text. */
    private static long seconds(Object time) {
        if (time instanceof Number) {
            return ((Number) time).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(time));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(Object time) {
        long seconds = seconds(time);
        return seconds == 0 ? String.valueOf(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}

// Part of the backend stand-in (see BackendServer): the paths of groups.
// Collections: "groups" (groupNo, name, description, icon, money, owner, class time, size limit,
// announcement and its time), "groupMembers" (groupNo, uid; isBlocking "1" when the member froze
// the group), "groupApplies" (a user's request to join, status "0" waiting), "groupReports".
// The IM's groups (its stand-in's, in this process) get and lose members as "groupMembers" does.
package backend;

import com.easemob.chat.EMGroupManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Serves the group paths of the app's backend by registering one handler per path on the server,
 * each reading request parameters and answering with JSON or a Reply, or throwing ApiError with
 * code 1 on bad input. The constructor first copies every stored membership into the IM group
 * manager, and afterwards join (which skips a user already listed) and leave (which also drops the
 * row from the collection store.all gives) change the store and the IM together, so both list the
 * same members. Most handlers find the group by groupNo through group, and owned also requires the
 * uid to match ownUid. A join request waits in "groupApplies" with status "0" until audit sets "1"
 * and joins the user, or sets "-1". Lists are built by row, whose free seats are maxCount (100
 * when unset) minus the current member count.
 */
class GroupRoutes {
    private final BackendServer server;
    private final Store store;

    GroupRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        for (JSONObject member : store.all("groupMembers")) {
            EMGroupManager.getInstance().addUsersToGroup(member.optString("groupNo"), new String[] {member.optString("uid")});
        }
        server.route("/app/chatGroup/my", params -> {
            String uid = Store.require(params, "uid");
            String type = params.get("type");
            JSONArray list = new JSONArray();
            for (JSONObject group : store.all("groups")) {
                boolean member = member(group.getString("groupNo"), uid) != null;
                if ("2".equals(type) ? !member : member) {
                    list.put(row(group, uid));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("/app/chatGroup/apply", params -> {
            String uid = Store.require(params, "uid");
            JSONObject group = group(params);
            if (member(group.getString("groupNo"), uid) != null) {
                throw new BackendServer.ApiError(1, "你已经在群里了");
            }
            for (JSONObject apply : store.where("groupApplies", "groupNo", group.getString("groupNo"))) {
                if (uid.equals(apply.optString("uid")) && "0".equals(apply.optString("status"))) {
                    throw new BackendServer.ApiError(1, "已申请，请等待群主审核");
                }
            }
            store.add("groupApplies", new JSONObject().put("groupNo", group.getString("groupNo")).put("uid", uid)
                    .put("status", "0").put("time", System.currentTimeMillis() / 1000));
            return new BackendServer.Reply("申请已发送，请等待群主审核", "");
        });
        server.route("/app/chatGroup/groupInfo", params -> {
            String uid = Store.require(params, "uid");
            JSONObject group = group(params);
            JSONObject owner = server.user(group.getString("ownUid"));
            JSONArray members = new JSONArray();
            for (JSONObject member : members(group.getString("groupNo"))) {
                JSONObject user = server.user(member.getString("uid"));
                if (user != null) {
                    JSONObject copy = new JSONObject(user.toString());
                    copy.remove("token");
                    members.put(copy);
                }
            }
            JSONObject mine = member(group.getString("groupNo"), uid);
            return new JSONObject().put("groupNo", group.getString("groupNo")).put("groupName", group.getString("groupName"))
                    .put("groupDescription", group.getString("groupDescription")).put("groupOwnUid", group.getString("ownUid"))
                    .put("groupOwnUsername", owner == null ? "" : owner.getString("username"))
                    .put("classTime", group.optString("classTime")).put("groupMemerCount", String.valueOf(members.length()))
                    .put("isOwner", uid.equals(group.getString("ownUid")) ? "1" : "0")
                    .put("announcement", group.optString("announcement"))
                    .put("isBlocking", mine == null ? "0" : mine.optString("isBlocking", "0")).put("member", members);
        });
        server.route("/app/chatGroup/announce", params -> {
            JSONObject group = group(params);
            return new JSONObject().put("announcement", group.optString("announcement"))
                    .put("announceTime", group.optString("announceTime", "0"));
        });
        server.route("/app/chatGroup/memberList", params -> {
            JSONObject group = group(params);
            JSONArray list = new JSONArray();
            for (JSONObject member : members(group.getString("groupNo"))) {
                JSONObject user = server.user(member.getString("uid"));
                if (user != null) {
                    list.put(new JSONObject().put("uid", user.getString("uid")).put("username", user.getString("username"))
                            .put("isOwner", user.getString("uid").equals(group.getString("ownUid")) ? "1" : "0"));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("/app/chatGroup/deleteMember", params -> {
            JSONObject group = owned(params);
            int removed = 0;
            for (String uid : Store.require(params, "memberUids").trim().split("\\s+")) {
                JSONObject member = member(group.getString("groupNo"), uid);
                if (member != null && !uid.equals(group.getString("ownUid"))) {
                    leave(member);
                    removed++;
                }
            }
            return new BackendServer.Reply("已移出" + removed + "位成员", new JSONObject().put("count", removed));
        });
        server.route("/app/chatGroup/quitGroup", params -> {
            String uid = Store.require(params, "uid");
            JSONObject group = group(params);
            if (uid.equals(group.getString("ownUid"))) {
                throw new BackendServer.ApiError(1, "群主不能退出群组");
            }
            JSONObject member = member(group.getString("groupNo"), uid);
            if (member == null) {
                throw new BackendServer.ApiError(1, "你不在该群");
            }
            leave(member);
            return new BackendServer.Reply("已退出该群", "");
        });
        server.route("/app/chatGroup/editName", params -> {
            JSONObject group = owned(params);
            String type = params.get("type");
            String field = "2".equals(type) ? "description" : "3".equals(type) ? "announce" : "1".equals(type) ? "classTime" : "groupName";
            String value = params.get(field);
            if (value == null || value.trim().isEmpty()) {
                throw new BackendServer.ApiError(1, "内容不能为空");
            }
            if ("description".equals(field)) {
                group.put("groupDescription", value);
            } else if ("announce".equals(field)) {
                group.put("announcement", value).put("announceTime", String.valueOf(System.currentTimeMillis() / 1000));
            } else {
                group.put(field, value);
            }
            return new BackendServer.Reply("修改成功", "");
        });
        server.route("/app/chatGroup/block", params -> {
            String uid = Store.require(params, "uid");
            JSONObject group = group(params);
            JSONObject member = member(group.getString("groupNo"), uid);
            if (member == null) {
                throw new BackendServer.ApiError(1, "你不在该群");
            }
            if ("1".equals(member.optString("isBlocking"))) {
                throw new BackendServer.ApiError(1, "该群已冻结");
            }
            member.put("isBlocking", "1");
            return new BackendServer.Reply("已冻结", "");
        });
        server.route("/app/chatGroup/add", params -> {
            String uid = Store.require(params, "uid");
            String name = params.get("groupName") == null ? "" : params.get("groupName").trim();
            if (name.isEmpty()) {
                throw new BackendServer.ApiError(1, "名字不能为空");
            }
            if (!store.where("groups", "groupName", name).isEmpty()) {
                throw new BackendServer.ApiError(1, "群名已存在");
            }
            String groupNo = store.nextId("groups");
            store.add("groups", new JSONObject().put("id", groupNo).put("groupNo", groupNo).put("groupName", name)
                    .put("groupDescription", params.get("description") == null ? "" : params.get("description"))
                    .put("icon", "http://images.example/image/group_" + groupNo + ".png").put("money", "0").put("ownUid", uid)
                    .put("classTime", "").put("maxCount", 100).put("isBuild", "0").put("announcement", "").put("announceTime", "0"));
            join(store, groupNo, uid);
            return new BackendServer.Reply("创建成功", new JSONObject().put("groupNo", groupNo));
        });
        server.route("/app/chatGroup/audit", params -> {
            JSONObject apply = store.first("groupApplies", "id", Store.require(params, "id"));
            if (apply == null) {
                throw new BackendServer.ApiError(1, "该申请不存在");
            }
            if (!"0".equals(apply.optString("status"))) {
                throw new BackendServer.ApiError(1, "该申请已处理");
            }
            boolean accept = "1".equals(Store.require(params, "type"));
            apply.put("status", accept ? "1" : "-1");
            if (accept) {
                join(store, apply.getString("groupNo"), apply.getString("uid"));
            }
            return new JSONObject().put("status", apply.getString("status"));
        });
        server.route("/app/report/clusterReport", params -> {
            Store.require(params, "uid");
            group(params);
            if (params.get("content") == null || params.get("content").trim().isEmpty()) {
                throw new BackendServer.ApiError(1, "请填写举报原因");
            }
            JSONObject report = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                report.put(entry.getKey(), entry.getValue());
            }
            store.add("groupReports", report);
            return new BackendServer.Reply("举报成功", "");
        });
    }

    private JSONObject group(Map<String, String> params) throws Exception {
        JSONObject group = store.first("groups", "groupNo", Store.require(params, "groupNo"));
        if (group == null) {
            throw new BackendServer.ApiError(1, "该群不存在");
        }
        return group;
    }

    /** The group, when the request comes from its owner. */
    private JSONObject owned(Map<String, String> params) throws Exception {
        JSONObject group = group(params);
        if (!Store.require(params, "uid").equals(group.getString("ownUid"))) {
            throw new BackendServer.ApiError(1, "只有群主可以操作");
        }
        return group;
    }

    private List<JSONObject> members(String groupNo) {
        List<JSONObject> members = new ArrayList<>(store.where("groupMembers", "groupNo", groupNo));
        members.sort(Comparator.comparingLong(m -> m.optLong("id")));
        return members;
    }

    private JSONObject member(String groupNo, String uid) {
        return member(store, groupNo, uid);
    }

    private static JSONObject member(Store store, String groupNo, String uid) {
        for (JSONObject member : store.where("groupMembers", "groupNo", groupNo)) {
            if (uid.equals(member.optString("uid"))) {
                return member;
            }
        }
        return null;
    }

    /** Makes the user a member of the group, in the store and in the IM's group, unless they are one already. */
    static void join(Store store, String groupNo, String uid) throws JSONException {
        if (member(store, groupNo, uid) == null) {
            store.add("groupMembers", new JSONObject().put("groupNo", groupNo).put("uid", uid));
            EMGroupManager.getInstance().addUsersToGroup(groupNo, new String[] {uid});
        }
    }

    /** The member leaves the group, in the store and in the IM's group. */
    private void leave(JSONObject member) {
        store.all("groupMembers").remove(member);
        EMGroupManager.getInstance().removeUserFromGroup(member.optString("groupNo"), member.optString("uid"));
    }

    /** A group as the lists read it, seen by this user. */
    private JSONObject row(JSONObject group, String uid) throws Exception {
        String groupNo = group.getString("groupNo");
        JSONObject owner = server.user(group.getString("ownUid"));
        JSONObject mine = member(groupNo, uid);
        int count = members(groupNo).size();
        return new JSONObject().put("groupNo", groupNo).put("groupName", group.getString("groupName"))
                .put("groupDescription", group.getString("groupDescription")).put("icon", group.getString("icon"))
                .put("memberStatus", mine == null ? "0" : "1").put("money", group.optString("money", "0"))
                .put("surplusNumber", String.valueOf(group.optInt("maxCount", 100) - count))
                .put("isBlocking", mine == null ? "0" : mine.optString("isBlocking", "0"))
                .put("classTime", group.optString("classTime")).put("count", String.valueOf(count))
                .put("ownUsername", owner == null ? "" : owner.getString("username"))
                .put("isBuild", group.optString("isBuild", "0")).put("ownUid", group.getString("ownUid"));
    }
}

/*
 * Wraps the group-chat HTTP endpoints. Each public method builds a form map, usually including the
 * logged-in uid from Account, and posts it asynchronously through HttpClient. The response handler
 * then reports the outcome to a caller-supplied listener. getGroupList fills the static
 * groupEntities list, which every instance shares and which getGroupEntities returns; when type is
 * "1" it also stamps each entry with its chat SDK conversation's last message time and sorts
 * newest first. getGroupInfo stores its parsed result in the instance field groupDetailEntity, so
 * getGroupDetailEntity only holds data after that call's success callback has run.
 */
package com.app.pinealgland.activity.model;

import com.app.pinealgland.activity.listener.OnApplyListener;
import com.app.pinealgland.activity.listener.OnGroupInfoListener;
import com.app.pinealgland.activity.listener.OnShowMsgListener;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GroupDetailEntity;
import com.app.pinealgland.entity.GroupEntity;
import com.app.pinealgland.entity.MemberEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel{

    /**
     * Shared by all instances and refilled in place on each successful getGroupList, so a list
     * object handed out earlier changes when a later refresh arrives.
     */
    private static List<GroupEntity> groupEntities = new ArrayList<>();

    /**
     * Null until getGroupInfo first succeeds; each later success replaces it with a new object.
     */
    private GroupDetailEntity groupDetailEntity;

    public static List<GroupEntity> getGroupEntities() {
        return groupEntities;
    }

    public GroupDetailEntity getGroupDetailEntity() {
        return groupDetailEntity;
    }

    //申请进群
    public void applyGroup(String uid, String groupNo, String isBuild, final OnApplyListener
            onApplyListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("groupNo", groupNo);//群号,申请要进群的群的群号，同时也是环信群聊天对话id
        //建群标志，为 1 的话，表示有人已经拉人建群，需 要给被邀请的人显示申请信息提醒
        if ("1".equals(isBuild)) {
            map.put("type", "1");
        }
        RequestParams params = HttpClient.getRequestParams(map);
        // Both callbacks accept a null listener. On success the server's "msg" text is forwarded;
        // if the body has no "msg" field, the JSONException is only printed and neither listener
        // method fires.
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/apply", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    if (onApplyListener != null) {
                        onApplyListener.onApplySuccess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (onApplyListener != null) {
                    onApplyListener.onApplyFail(msg);
                }
            }
        });
    }

    //群信息
    public void getGroupInfo(String groupNo,final OnGroupInfoListener onGroupInfoListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupNo", groupNo);
        // The current account's uid is sent along with the group number.
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/groupInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // A fresh entity is assigned before parsing. The listener is told success with
                    // an empty message and is expected to read the data through
                    // getGroupDetailEntity.
                    groupDetailEntity = new GroupDetailEntity();
                    groupDetailEntity.parse(data);
                    if (onGroupInfoListener != null) {
                        onGroupInfoListener.onSuccess("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    //我的群聊列表
    public void getGroupList(final IQueryDataResponse<List<GroupEntity>> iResponse,final String type, final boolean
            isConversation) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Account.getInstance().getUid());
        // type is forwarded only when it is "1" or "2"; any other value, null included, leaves it
        // out of the request.
        if ("1".equals(type) || "2".equals(type)) {
            map.put("type", type);
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/my", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // The list is cleared before parsing. If the body is malformed, the shared list is
                // left empty or holds only the entries parsed before the error, and
                // iResponse.onFail is called.
                groupEntities.clear();
                try {
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONArray jsa = dataObject.getJSONArray("list");
                    for (int i = 0; i < jsa.length(); i++) {
                        GroupEntity entity = new GroupEntity();
                        JSONObject jsonObject = jsa.getJSONObject(i);
                        entity.parse(jsonObject);
                        // With isConversation set, groups whose local conversation has no last
                        // message are dropped. For example, 5 groups from the server of which 2
                        // were never chatted in leaves 3.
                        if (isConversation) {
                            EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getGroupNo());
                            if (conversation.getLastMessage() != null) {
                                groupEntities.add(entity);
                            }
                        } else {
                            groupEntities.add(entity);
                        }
                    }
                    // Only type "1" re-sorts by chat time; type "2" and others keep the server's
                    // order.
                    if ("1".equals(type)) {//如果需要按照聊天时间排序
                        sortGroupEntity();
                    }

                    // The shared static list itself is passed, not a copy made here.
                    iResponse.onSuccess(groupEntities);
                } catch (JSONException e) {
                    e.printStackTrace();
                    iResponse.onFail(e.getMessage());
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
              iResponse.onFail(msg);
            }
        });
    }

    //“聊天列表”按照最近发言时间进行排序-----start-----
    public void sortGroupEntity() {
        // Walks every local conversation and, for each one, scans all groups, matching group
        // number to the conversation's user name. Only group-chat conversations that have a last
        // message set a time. Groups with no match keep whatever time parse gave them.
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        Iterator it = conversations.values().iterator();
        while (it.hasNext()) {
            EMConversation value = (EMConversation) it.next();
            for (int i = 0; i < groupEntities.size(); i++) {
                GroupEntity entity = groupEntities.get(i);
                if (entity.getGroupNo().equals(value.getUserName()) && value.getType() ==
                        EMConversation.EMConversationType.GroupChat && value.getLastMessage() != null) {
                    entity.setTime(value.getLastMessage().getMsgTime());
                }
            }
        }
        sortGroupByLastChatTime(groupEntities);
    }

    /**
     * Orders by time descending: times 100, 300, 200 become 300, 200, 100. Equal times compare as
     * 0, and Collections.sort is stable, so ties keep their incoming order.
     */
    private void sortGroupByLastChatTime(List<GroupEntity> groupEntityList) {
        Collections.sort(groupEntityList, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity con1, GroupEntity con2) {
                if (con1.getTime() == con2.getTime()) {
                    return 0;
                } else if (con2.getTime() > con1.getTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    //“聊天列表”按照最近发言时间进行排序-----end-----

    //群成员列表
    // type 为 @ 或 gift 时不包含自己
    public void getGroupMembers(String groupNo, final String type, final IQueryDataResponse<List<MemberEntity>> iResponse) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupNo", groupNo);
        RequestParams params = HttpClient.getRequestParams(map);
        // Unlike getGroupList, each success builds and returns a new list, so results are not
        // shared between calls.
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/memberList", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    List<MemberEntity> list = new ArrayList<>();
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONArray jsa = dataObject.getJSONArray("list");
                    for (int i = 0; i < jsa.length(); i++) {
                        MemberEntity entity = new MemberEntity();
                        JSONObject jsonObject = jsa.getJSONObject(i);
                        entity.parse(jsonObject);
                        // For "@" or "gift", members are kept only when their uid differs from the
                        // current account's uid. Any other type, null included, keeps every
                        // member.
                        if ("@".equals(type) || "gift".equals(type)) {
                            if (!entity.getUid().equals(Account.getInstance().getUid())) {
                                list.add(entity);
                            }
                        } else {
                            list.add(entity);
                        }
                    }
                    iResponse.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    iResponse.onFail(e.getMessage());
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                iResponse.onFail(msg);
            }
        });
    }

    //群成员剔除
    public void delGroupMember(String groupNo, String memberUids, final OnShowMsgListener onShowMsgListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupNo", groupNo);
        // All uids to remove travel as a single string value.
        map.put("memberUids", memberUids);//需要踢出的群成员 uid
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/deleteMember", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // The response must contain a "data" object. Without it, the JSONException
                    // skips the success listener even if "msg" is present.
                    response.getJSONObject("data");
                    String msg = response.getString("msg");
                    if (onShowMsgListener != null) {
                        onShowMsgListener.onSuccess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (onShowMsgListener != null) {
                    onShowMsgListener.onFail(msg);
                }
            }
        });
    }

    //退出群聊
    public void quitGroup(String groupNo, final OnShowMsgListener onShowMsgListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupNo", groupNo);
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        // Same pattern as the other calls: the server "msg" goes to onSuccess, the failure message
        // to onFail, and a null listener is skipped.
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/quitGroup", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {

                    String msg = response.getString("msg");
                    if (onShowMsgListener != null) {
                        onShowMsgListener.onSuccess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (onShowMsgListener != null) {
                    onShowMsgListener.onFail(msg);
                }
            }
        });
    }

    //群重命名
    public void renameGroup(String groupNo, String groupName, final OnShowMsgListener onShowMsgListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupNo", groupNo);
        map.put("groupName", groupName);
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        // On success only the server's message is passed on; no local group data is updated here.
        HttpClient.postAsync("http://www.app-service.example/app/chatGroup/editName", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    if (onShowMsgListener != null) {
                        onShowMsgListener.onSuccess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (onShowMsgListener != null) {
                    onShowMsgListener.onFail(msg);
                }
            }
        });
    }
}

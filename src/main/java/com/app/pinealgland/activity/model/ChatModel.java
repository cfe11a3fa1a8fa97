/*
 * Holds the state for one chat screen as a process-wide singleton: the peer uid, chat type, peer
 * profile, latest comment, orders, several flags and the Easemob conversation. getChatInfo fetches
 * the peer's chat info and fills these fields. Later calls such as refreshLocalMsgList,
 * postIMListener, sendMsgToOnlineUser, initConversation and getOrder read them, so getChatInfo
 * should succeed first. initConversation picks the conversation from the chat type and assistant
 * uid, then preloads a page of history from the local store. The other methods post requests for
 * follow state, blacklist status, order status and offline notices, and update fields or callbacks
 * from the HttpResponseHandler results.
 */
package com.app.pinealgland.activity.model;

import android.text.TextUtils;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.adapter.NewMessageAdapter;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.fragment.ChatMessageFragment;
import com.app.pinealgland.fragment.ChatPhoneFragment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel implements IChatModel {

    private int chatType;//0群聊，1单聊
    private UserEntity user;
    private CommentEntity comment;

    private EMConversation conversation;
    public static final String CHAT_SYSTEM_NOTICE = "10000";//系统消息uid
    public static final String CHAT_CONSUME_SERVICE = "80000";//消费客服
    /**
     * Shared singleton. getInstance creates it only when it is null, and resetChatModel clears it
     * so the next getInstance builds a fresh model.
     */
    private static ChatModel instance;

    /**
     * Number of messages requested per local history load in initConversation. It is also the
     * in-memory count below which a load is attempted.
     */
    private final int pagesize = 20;
    private String toUid;
    private String type;
    private String isVideoVersion;
    private String sid;
    private String orderCount;
    private OrderEntity[] orders;
    private String dTMsg;
    private String commendMsg;
    private String blackType;
    private boolean isFocus;
    private String isV;
    private String laheiStatus;
    private String onlineUid;
    private String isMonitor;
    /**
     * Default used until a getChatInfo response carries "monitorLimit", which replaces it.
     */
    private String monitorLimit = "3";
    private String aidUid;
    /**
     * Set by getChatInfo from the integer "canUseAgora": 0 gives false and any other number gives
     * true. It stays false if the key never arrives.
     */
    private boolean canUseAgora;
    private String fromAD;
    private ChatPhoneFragment chatPhoneFragment;
    private ChatMessageFragment chatMessageFragment;

    public ChatModel(String toUid, int chatType, String fromAD) {
        this.toUid = toUid;
        this.chatType = chatType;
        this.fromAD = fromAD;
        user = new UserEntity();
        comment = new CommentEntity();
    }

    /**
     * Creates the shared instance only when none exists. If one already exists, all three
     * arguments are ignored and the old instance is returned, so switching to another peer needs
     * resetChatModel first.
     */
    public static ChatModel getInstance(String toUid, int chatType, String fromAD) {
        if (instance == null) {
            instance = new ChatModel(toUid, chatType, fromAD);
        }
        return instance;
    }

    /**
     * Same as the three-argument form with fromAD null, which getFromAD later sends as "0".
     */
    public static ChatModel getInstance(String toUid, int chatType) {
        if (instance == null) {
            instance = new ChatModel(toUid, chatType, null);
        }
        return instance;
    }

    public static void resetChatModel() {
        instance = null;
    }

    public boolean isCanUseAgora() {
        return canUseAgora;
    }

    public String getIsVideoVersion() {
        return isVideoVersion;
    }

    public void setIsVideoVersion(String isVideoVersion) {
        this.isVideoVersion = isVideoVersion;
    }

    public String getAidUid() {
        return aidUid;
    }

    public String getIsMonitor() {
        return isMonitor;
    }

    public String getMonitorLimit() {
        return monitorLimit;
    }

    @Override
    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getBlackType() {
        return blackType;
    }

    public void setBlackType(String blackType) {
        this.blackType = blackType;
    }

    public boolean isFocus() {
        return isFocus;
    }

    @Override
    public void setIsV(String isV) {
        this.isV = isV;
    }

    public String getOnlineUid() {
        return onlineUid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public OrderEntity[] getOrders() {
        return orders;
    }

    public void setOrders(OrderEntity[] orders) {
        this.orders = orders;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public CommentEntity getComment() {
        return comment;
    }

    public ChatPhoneFragment getChatPhoneFragment() {
        return chatPhoneFragment;
    }

    public void setChatPhoneFragment(ChatPhoneFragment chatPhoneFragment) {
        this.chatPhoneFragment = chatPhoneFragment;
    }

    public ChatMessageFragment getChatMessageFragment() {
        return chatMessageFragment;
    }

    public void setChatMessageFragment(ChatMessageFragment chatMessageFragment) {
        this.chatMessageFragment = chatMessageFragment;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public String getDTMsg() {
        return dTMsg;
    }

    public String getCommendMsg() {
        return commendMsg;
    }

    /**
     * Requests chat info for toUid and copies the response into this model and into static
     * ChatActivity fields, then informs onRefreshView. onLoading runs before the request. On
     * success onCancelLoading runs first, then onRefresh, or onRefreshFail if parsing throws.
     */
    public void getChatInfo(final OnRefreshView onRefreshView) {
        Map<String, String> map = new HashMap<>();
        map.put("serve_uid", toUid);
        map.put("uid", Account.getInstance().getUid());
        map.put("fromAD", getFromAD());
        onRefreshView.onLoading();
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/userZone/userChat", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                onRefreshView.onCancelLoading();
                try {
                    JSONObject data = response.getJSONObject("data");
                    MyLog.e(data.toString());

                    // The assistant uid is taken only when it is non-empty and "orderCount" is
                    // "0". It is also pushed to ChatActivity and, if the message fragment and its
                    // presenter exist, to that presenter. When aidUid is present, a missing
                    // "orderCount" throws and ends parsing.
                    if (data.has("aidUid") && !data.getString("aidUid").equals("")) {
                        if (data.getString("orderCount").equals("0")) {
                            aidUid = data.getString("aidUid");
                            ChatActivity.setAidUid(aidUid);
                            if (chatMessageFragment != null && chatMessageFragment.getChatMessagePresenter() != null) {
                                chatMessageFragment.getChatMessagePresenter().setAidUid(aidUid);
                            }
                        }
                    }
                    if (data.has("sid")) {
                        sid = data.getString("sid");
                    }

                    //更新用户信息
                    user.parse(data);
                    // Writes the parsed profile and sid to the local User store. sid keeps its
                    // previous value if the response has none.
                    User.updateUser(user.getUid(), user.getUsername(), user.getType(), user.getIsV(), sid);

                    // Must follow user.parse, since the online lookup tests the parsed uid against
                    // the two special uids.
                    getOnlineUserInfo(data);

                    if (data.has("isVideoVersion")) {
                        isVideoVersion = data.getString("isVideoVersion");
                    }

                    //更新评论
                    if (data.has("comment") && data.getInt("commentCount") > 0) {
                        JSONObject c = data.getJSONObject("comment");
                        // getComment can return null after an earlier response without comments,
                        // so the entity is recreated here before parsing.
                        if (comment == null) {
                            comment = new CommentEntity();
                        }
                        comment.parse(c);
                    } else {
                        // Cleared when "comment" is missing or "commentCount" is 0 or less, so
                        // callers of getComment must handle null.
                        comment = null;
                    }

                    if (data.has("CommendMsg")) {
                        commendMsg = data.getString("CommendMsg");
                    }

                    if (data.has("dTMsg")) {
                        dTMsg = data.getString("dTMsg");
                    }

                    if (data.has("isMonitor")) {
                        isMonitor = data.getString("isMonitor");
                    }

                    if (data.has("monitorLimit")) {
                        monitorLimit = data.getString("monitorLimit");
                    }

                    if (data.has("isMyBeBlack")) {
                        String state = data.getString("isMyBeBlack");
                        // The "isMyBeBlack" value ends up in blackType, read back through
                        // getBlackType.
                        updateLaheiState(state);
                    }

                    if (data.has("mainUid")) {
                        // These static ChatActivity fields keep the last response's values until
                        // another response overwrites them.
                        ChatActivity.mainUid = data.getString("mainUid");
                    }

                    if (data.has("remind")) {
                        ChatActivity.remind = data.getString("remind");
                    }

                    if (data.has("memberRemind")) {
                        ChatActivity.memberRemind = data.getString("memberRemind");
                    }

                    if (data.has("canUseAgora")) {
                        int callType = data.getInt("canUseAgora");
                        if (callType == 0) {
                            canUseAgora = false;
                        } else {
                            canUseAgora = true;
                        }
                    }
                    // "type" and "orderInfo" are read without has checks. If either is absent, a
                    // JSONException skips the order update and onRefreshFail runs, while fields
                    // set above keep their new values.
                    type = data.getString("type");

                    //更新订单信息
                    JSONArray datas = data.getJSONArray("orderInfo");
                    // The array is rebuilt on each refresh and sized to the response. An empty
                    // "orderInfo" gives a zero-length array, which getOrder treats like null.
                    orders = new OrderEntity[datas.length()];
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jso = datas.getJSONObject(i);
                        OrderEntity orderEntity = new OrderEntity();
                        orderEntity.parse(jso);
                        orders[i] = orderEntity;
                    }

                    onRefreshView.onRefresh();
                } catch (JSONException e) {
                    onRefreshView.onRefreshFail();
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // On network failure onRefreshFail runs before onCancelLoading, the reverse of the
                // success order. The server message is then shown as a toast.
                onRefreshView.onRefreshFail();
                onRefreshView.onCancelLoading();
                ToastHelper.toast(AppApplication.getApp().getApplicationContext(), msg);
            }
        });
    }

    /**
     * Null or empty fromAD is sent as "0". For example, the two-argument getInstance leaves it
     * null, so "fromAD" is posted as "0".
     */
    private String getFromAD() {
        return TextUtils.isEmpty(fromAD) ? "0" : fromAD;
    }

    /**
     * Posts the peer as sell_uid and the current user as buy_uid, with the sid from getChatInfo.
     * The response is ignored either way, and sid is null if getChatInfo has not succeeded yet.
     */
    public void postIMListener() {
        Map<String, String> map = new HashMap<>();
        map.put("sell_uid", toUid);
        map.put("buy_uid", Account.getInstance().getUid());
        map.put("sid", sid);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/newOrder/iMRequest", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {

            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    /**
     * Works out onlineUid, the target sendMsgToOnlineUser notifies. It is skipped for the two
     * special uids, leaving onlineUid as it was.
     */
    private void getOnlineUserInfo(JSONObject data) {
        if (!CHAT_SYSTEM_NOTICE.equals(user.getUid()) && !CHAT_CONSUME_SERVICE.equals(user.getUid())) {
            try {
                // Any "subCount" other than "0" scans "sublist", and the last sub-user with status
                // "1" wins: statuses ["1","0","1"] pick the third. If none has status "1",
                // onlineUid is left unchanged.
                if (!data.getString("subCount").equals("0")) {
                    JSONArray jsa = data.getJSONArray("sublist");
                    for (int i = 0; i < jsa.length(); i++) {
                        UserEntity subUser = new UserEntity();
                        subUser.parse(jsa.getJSONObject(i));
                        if (subUser.getStatus().equals("1")) {
                            onlineUid = subUser.getUid();
                        }
                    }
                } else {
                    // With no sub-users, the peer itself is the notice target.
                    onlineUid = toUid;
                }
            } catch (JSONException e) {
                // A JSONException here is only logged, so getChatInfo continues with the remaining
                // fields.
                e.printStackTrace();
            }
        }
    }

    //更新本地消息列表
    public void refreshLocalMsgList() {
        // Ensures a local Msg row exists for toUid and is visible. A new row takes its sid from
        // getSid, so this should run after getChatInfo. The user record is inserted first so
        // getUserFromUid can attach it.
        if (!Msg.isExistByUid(toUid)) {
            Msg msg = new Msg();
            msg.uid = Account.getInstance().getUid();
            msg.toUid = toUid;
            msg.isShow = "1";
            msg.sid = getSid();
            User.insertUser(user.getUid(), user.getUsername(), user.getType(), user.getIsV(), getSid());
            msg.userInfo = User.getUserFromUid(user.getUid());
            msg.save();
        }

        // An existing row hidden with isShow "0" is switched back to "1"; a row created just above
        // already has "1".
        if ("0".equals(Msg.getMsgIsShow(toUid))) {
            Msg shownMsg = Msg.getMsgFromUid(toUid);
            shownMsg.isShow = "1";
            shownMsg.save();
        }
    }

    public interface UpdateLaheiStateCallBack {
        void onUpdateSuccess(boolean isBlack);
    }

    /**
     * Asks for the blacklist status between toUid and the current user and stores it in
     * laheiStatus. "0" reports false and any other value reports true. On a JSONException or
     * network failure the callback is never called.
     */
    public void getLaheiStatus(final UpdateLaheiStateCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", toUid);
        map.put("loginUid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/blackList/GetStatus", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    laheiStatus = response.getJSONObject("data").getString("status");
                    if ("0".equals(laheiStatus)) {
                        callBack.onUpdateSuccess(false);
                    } else {
                        callBack.onUpdateSuccess(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                MyLog.v("" + msg);
            }
        });
    }

    /**
     * Posts serve_uid with the current uid. The response is ignored, so callers get neither a
     * result nor an error.
     */
    public void queryChatStatus(String serve_uid) {
        Map<String, String> map = new HashMap<>();
        map.put("serve_uid", serve_uid);
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/service/updateStatus", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {

            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    /**
     * Chooses from the field chatType, not the argument. For field value 1 it uses toUid when
     * aidUid is null or empty or the argument is 1, otherwise aidUid. Any other field value opens
     * toUid's conversation with true as the second argument. Example: field 1, aidUid "A" and
     * argument 0 select A's conversation.
     */
    private void switchChatType(int chatType) {
        if (this.chatType == 1) {
            if (aidUid == null || aidUid.equals("") || chatType==1) {
                switchZhuli(toUid);
            } else {
                switchZhuli(aidUid);
            }
        } else {
            conversation = EMChatManager.getInstance().getConversation(toUid, true);
        }
    }

    /**
     * The parameter shadows the field toUid. Both the static NewMessageAdapter.conversation and
     * this model's conversation are set, so the adapter sees the same peer's conversation.
     */
    private void switchZhuli(String toUid) {
        NewMessageAdapter.conversation = EMChatManager.getInstance()
                .getConversation(toUid);
        conversation = EMChatManager.getInstance().getConversation(toUid, false);
    }

    /**
     * Should follow getChatInfo, because switchChatType reads aidUid, which that call fills. It
     * marks messages read, then preloads up to pagesize older messages from the local database.
     */
    public void initConversation(int chatType) {
        switchChatType(chatType);
        conversation.markAllMessagesAsRead();
        // When an assistant uid is set, the shown conversation may be the assistant's, so the
        // peer's own conversation is marked read as well.
        if (aidUid != null) {
            EMConversation conversationMainUid = EMChatManager.getInstance().getConversation(toUid, false);
            conversationMainUid.markAllMessagesAsRead();
        }
        List<EMMessage> msgs = conversation.getAllMessages();
        int msgCount = msgs != null ? msgs.size() : 0;
        // Loads only when fewer than pagesize messages are in memory and that count does not
        // exceed getAllMsgCount. Example: 5 in memory and 30 in total load up to 20 messages
        // before the first one.
        if (msgCount <= conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            // The oldest loaded message, at index 0, anchors the load; with none loaded, msgId
            // stays null.
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            // The field chatType picks single or group loading, matching the branch taken in
            // switchChatType.
            if (this.chatType == 1) {
                conversation.loadMoreMsgFromDB(msgId, pagesize);
            } else {
                conversation.loadMoreGroupMsgFromDB(msgId, pagesize);
            }
        }
    }

    private void updateLaheiState(String state) {
        blackType = state;
    }

    /**
     * Only "1" sets isFocus; any other value, including null, clears it.
     */
    private void updateFocusState(String state) {
        this.isFocus = "1".equals(state) ? true : false;
    }

    /**
     * Builds and posts an order update. On success the passed entity gets the new status and
     * duration before the callback runs. The callback may be null.
     */
    public void updateOrderStatus(final OrderEntity orderEntity, final String status,
                                  final int duration, String isSLine, int actualNetTime, int actualSLTime,
                                  final UpdateOrderStateCallBack callback) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderEntity.getId());
        map.put("status", status);
        // With isSLine null, neither actual duration is sent. "1" sends actualSLTime, and any
        // other value sends actualNetTime.
        if (isSLine != null) {
            map.put("isSLine", isSLine);
            if (isSLine.equals("1")) {
                map.put("actualSLDuration", "" + actualSLTime);
            } else {
                map.put("actualNetDuration", "" + actualNetTime);
            }
        }
        // duration is posted only when positive, but on success the entity's actual duration is
        // set to it even when it is 0.
        if (duration > 0) {
            map.put("duration", String.valueOf(duration));
        }
        // For status "3" on an order of type "2", duration becomes DataUtil.format of the current
        // time in seconds, replacing any value put above.
        if ("3".equals(status) && "2".equals(orderEntity.getOrderType())) {
            map.put("duration", DataUtil.format(System.currentTimeMillis() / 1000));
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/order/UpdateOrder", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                orderEntity.setServiceStatus(status);
                orderEntity.setActualDuration(String.valueOf(duration));
                if (callback != null) {
                    callback.onUpdateSuccess(status);
                    // Status "4" also calls onOrderFinish with the updated entity, after
                    // onUpdateSuccess.
                    if (status.equals("4")) {
                        callback.onOrderFinish(orderEntity);
                    }
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (callback != null) {
                    callback.onUpdateFail(status);
                }
            }
        });
    }

    public interface UpdateOrderStateCallBack {
        void onUpdateSuccess(String status);

        void onUpdateFail(String status);

        void onOrderFinish(OrderEntity order);
    }

    public interface OnRefreshView {
        void onLoading();

        void onCancelLoading();

        void onRefresh();

        void onRefreshFail();
    }

    /**
     * Follows toUid for the current user. On success the locally held follow total goes up by one;
     * failure does nothing.
     */
    public void focusUser() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("fuid", toUid);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/follow/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Skipped when the total is null. Both the user's focuTotal field and the account
                // setter are written, each from getFocuTotal plus one.
                if (Account.getInstance().getFocuTotal() != null) {
                    Account.getInstance().getUser().focuTotal = ""
                            + (Integer.parseInt(Account.getInstance().getFocuTotal()) + 1);
                    Account.getInstance().setFocuTotal(
                            ""
                                    + (Integer.valueOf(Account.getInstance().getFocuTotal()) + 1));
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    /**
     * Mirrors focusUser: it unfollows toUid and lowers the local total by one on success.
     */
    public void deleteFocus() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("fuid", toUid);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/follow/del", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                if (Account.getInstance().getFocuTotal() != null) {
                    Account.getInstance().getUser().focuTotal = ""
                            + (Integer.parseInt(Account.getInstance().getFocuTotal()) - 1);
                    Account.getInstance().setFocuTotal(
                            "" + (Integer.parseInt(Account.getInstance().getFocuTotal()) - 1));
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    /**
     * Sends the offline notice to onlineUid at most once per 600 seconds for each current user and
     * peer. The last success time is kept in milliseconds under "<uid>_notification_<toUid>". With
     * no stored value, nowTime is 0 and the notice is sent.
     */
    public void sendMsgToOnlineUser() {
        long nowTime = 0;
        if (!TextUtils.isEmpty(SharePref.getInstance()
                .getString(Account.getInstance().getUid() + "_notification_" + toUid))) {
            nowTime = Long.parseLong(SharePref.getInstance()
                    .getString(
                            Account.getInstance().getUid() + "_notification_" + toUid));
        }
        // Both sides are compared in seconds. A stored 1,000,000,000 ms gives 1,000,000 s, so a
        // call at 1,000,500 s is skipped and one at 1,000,600 s is sent.
        if (System.currentTimeMillis() / 1000 - nowTime / 1000 >= 600) {
            Map<String, String> map = new HashMap<>();
            map.put("toSubUid", toUid);
            map.put("to", onlineUid);
            map.put("from", Account.getInstance().getUid());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.service.example/app/notice/OfflineNoticeNew", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                    // The time is saved only on success, so a failed send is retried on the next
                    // call.
                    SharePref.getInstance().saveString(
                            Account.getInstance().getUid() + "_notification_" + toUid,
                            "" + (System.currentTimeMillis()));
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    MyLog.v(msg);
                }
            });
        }
    }

    /**
     * Only the last order is examined: it is returned when its service type equals serviceType,
     * else null. Example: orders [A(type x), B(type y)] with "x" return null. A null or empty
     * array also gives null.
     */
    public OrderEntity getOrder(String serviceType) {
        if (this.orders == null || this.orders.length == 0) {
            return null;
        }
        if (orders[orders.length - 1] != null
                && orders[orders.length - 1].getServiceType().equals(serviceType)) {
            return orders[orders.length - 1];
        }
        return null;
    }
}

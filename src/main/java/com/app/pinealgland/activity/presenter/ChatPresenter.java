/*
 * Presenter that drives the chat screen by combining a shared ChatModel, the view interface
 * obtained by casting the Context, a message-list fragment and a call fragment. setChatType picks
 * single or group mode and loads the forbidden-word cache. refreshViewByChatInfo then fills the
 * header and runs updateOrderStateView, which reads the orders keyed "1", "2" and "3" from the
 * model, toggles the view's boxes and sets the adapter's paid flags. Incoming command messages
 * (handlEMMessage) and returning activities (handleChatActivityResult) change the same model and
 * view state. setChatPhoneFm and setChatMessageFm must run first, because updateOrderStateView,
 * handlEMMessage and the result handler dereference both fragments.
 */
package com.app.pinealgland.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.ChatModel;
import com.app.pinealgland.activity.view.IChatView;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.fragment.ChatMessageFragment;
import com.app.pinealgland.fragment.ChatPhoneFragment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.HXSDKHelper;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.StreamUtils;
import com.app.pinealgland.utils.ToastHelper;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面所有操作presenter
 */
public class ChatPresenter {

    /**
     * Request codes matched in handleChatActivityResult. The six codes TEXT, VOICE, PICTURE,
     * LOCATION, VIDEO and FILE all lead to resendMessage.
     */
    public static final int REQUEST_CODE_TEXT = 5;
    public static final int REQUEST_CODE_VOICE = 6;
    public static final int REQUEST_CODE_PICTURE = 7;
    public static final int REQUEST_CODE_LOCATION = 8;
    public static final int REQUEST_CODE_VIDEO = 14;
    public static final int REQUEST_CODE_FILE = 10;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_PINGJIA = 101;
    public static final int REQUEST_CODE_PAID = 100;
    public static final int REQUEST_CODE_GIFT = 102;
    /**
     * Compared against the result code only when the request was REQUEST_CODE_CONTEXT_MENU, where
     * it toggles the speaker setting. It shares the value 8 with REQUEST_CODE_LOCATION without
     * clashing, because one is read as a request code and the other as a result code.
     */
    public static final int RESULT_CODE_CHANGE = 8;

    public static final String SERVER_SHOW_ORDER = "server_show_order";
    /**
     * Command-message actions compared with CmdMessageBody.action in handlEMMessage.
     */
    private static final String SERVER_TALKING_DELETE = "server_talking_delete";
    private static final String SERVER_TALKING_ONLINE = "server_talking_online";

    private static final String SERVER_TALKING_BLACK_ADD = "server_talking_black_add";
    private static final String SERVER_TALKING_BLACK_DEL = "server_talking_black_del";

    /**
     * Paid-order actions. The SELLER forms set the adapter's buyer role to 2 and the BUYER forms
     * set it to 1, each also marking its own service as paid.
     */
    private static final String ORDER_PAYED_CALL_SELLER = "order_payed_call_seller";
    private static final String ORDER_PAYED_VIDEO_SELLER = "order_payed_video_seller";
    private static final String ORDER_PAYED_TEXT_SELLER = "order_payed_text_seller";
    private static final String ORDER_PAYED_TEXT_BUYER = "order_payed_text_buyer";
    private static final String ORDER_PAYED_CALL_BUYER = "order_payed_call_buyer";
    private static final String ORDER_PAYED_VIDEO_BUYER = "order_payed_video_buyer";

    /**
     * Clipboard prefix that marks an image path. The paste branch strips it and sends the
     * remaining path as a picture.
     */
    public static final String COPY_IMAGE = "EASEMOBIMG";
    public static final String SHOW_MY_ORDER = "show_my_order";

    /**
     * Uids of two special accounts. clickTitle never opens the info box for either of them, and
     * refreshSingleHeadView disables the avatar and hides the follow button for
     * CHAT_CONSUME_SERVICE.
     */
    public static final String CHAT_SYSTEM_NOTICE = "10000";
    public static final String CHAT_CONSUME_SERVICE = "80000";

    public static final int REQUEST_CODE_MAP = 4;
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_GROUP_DETAIL = 21;
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;

    public static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    public static final int REQUEST_CODE_SELECT_FILE = 24;
    public static final int RESULT_CODE_COPY = 1;         //定义的一些结果code
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_OPEN = 4;
    public static final int RESULT_CODE_DWONLOAD = 5;
    public static final int RESULT_CODE_TO_CLOUD = 6;
    /**
     * Values of chatModel.getChatType(). Single chats fetch user and order info; group chats load
     * the group announcement instead.
     */
    public static final int CHATTYPE_SINGLE=1;
    public static final int CHATTYPE_GROUP=2;
    /**
     * Set through setChatMessageFm; its adapter and presenter are used by most order and message
     * paths below.
     */
    private ChatMessageFragment chatMessageFm;//聊天内容界面
    private Context mContext;
    private ArrayList<String> forbidList;
    private String groupName;
    /**
     * In group mode this holds the group number, which initGroupNoticeInfo sends as groupNo and
     * clickRightBtn passes to the group info screen.
     */
    private String toUid;   //对方Uid
    /**
     * Call fragment. A non-null callid on it means a call is in progress, which blocks leaving,
     * ordering and voice input.
     */
    private ChatPhoneFragment chatPhoneFm;//通话界面
    private String type;
    /**
     * Cached by updateOrderStateView from model orders "1", "2" and "3". textOrder is the order
     * that clickFinshTextOrder closes.
     */
    private OrderEntity speedOrder; //倾听
    private OrderEntity videoOrder; //视频通话
    private IChatView chatView;             //IChat接口
    private ChatModel chatModel;            //数据model
    private OrderEntity textOrder;         //文字
    /**
     * Points at the model's order array after updateOrder; it is set to null when updateOrder gets
     * null.
     */
    private OrderEntity[] orders;

    /**
     * announceTime is held as a string of milliseconds and stays "0" until the announce request
     * succeeds; clickRightBtn passes it to the group info screen.
     */
    private String announcement = "";
    private String announceTime = "0";
    /**
     * Set only by initGroupNoticeInfo; isShowNotice returns early while it is false.
     */
    private boolean isGroup = false;
    /**
     * Limits loadForbid to one automatic retry for the lifetime of this presenter, across both the
     * parse-error path and the network-failure path.
     */
    private boolean forbidRetried = false;
    /**
     * The hour-minute separator in the pattern is a full-width colon. SimpleDateFormat only treats
     * ASCII letters as pattern letters, so this character is copied literally into the output.
     */
    private final SimpleDateFormat format;

    /**
     * The Context must implement IChatView, or the cast throws ClassCastException. The model comes
     * from ChatModel.getInstance keyed by toUid, type and ad_uid.
     */
    public ChatPresenter(Context mContext, String toUid,int type,String ad_uid) {
        this.mContext = mContext;
        this.chatView = (IChatView) mContext;
        chatModel=ChatModel.getInstance(toUid,type,ad_uid);
        format = new SimpleDateFormat("yyyy-MM-dd HH：mm");
        this.toUid=toUid;
    }

    public void setChatType(int type){
        // The type is stored before the forbidden-word load, and later code reads it back through
        // chatModel.getChatType().
        chatModel.setChatType(type);
        loadForbid();
    }
    /**
     * Sends a request only when the cached "forbids" file in the cache directory is empty. On
     * success it writes the entries joined by commas, so ["a","b"] becomes "a,b". An empty array
     * writes "", which leaves the cache empty, so the next call requests the list again.
     */
    private void loadForbid(){
        String str = StreamUtils.readFile(mContext.getCacheDir().toString(), "forbids");
        if(TextUtils.isEmpty(str)){
            Map<String, String> params = new HashMap<String, String>();
            RequestParams httpRequest = HttpClient.getRequestParams(params);
            HttpClient.postAsync("http://www.app.example/app/chatGroup/forbidChar", httpRequest, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject data) {
                    try {
                        MyLog.e(data.toString());
                        // Expects the response shape {"data":{"forbid":[...]}}; a missing key
                        // throws JSONException and falls into the retry below.
                        JSONArray array = data.getJSONObject("data").getJSONArray("forbid");
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < array.length(); i++){
                            buffer.append(array.getString(i)+",");
                        }
                        // Removes the trailing comma that the loop adds after every entry.
                        StreamUtils.writeFile(buffer.length() > 0 ? buffer.toString().substring(0,buffer.length()-1) : "", mContext.getCacheDir().toString(), "forbids");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error or network failure this calls itself again once. That
                        // call re-reads the cache before it requests anything.
                        if (!forbidRetried) {
                            forbidRetried = true;
                            loadForbid();
                        }
                    }
                }

                @Override
                protected void onFail(Throwable ex, String msg, String errorCode) {
                    // A network failure takes the same single retry as a parse error, sharing the
                    // same forbidRetried flag.
                    if (!forbidRetried) {
                        forbidRetried = true;
                        loadForbid();
                    }
                }
            });
        }
    }
    /**
     * 初始化界面数据
     */
    public void reset(){
        chatModel.resetChatModel();
    }

    /**
     * 设置通话Fragment
     *
     * @param chatPhoneFm
     */
    public void setChatPhoneFm(ChatPhoneFragment chatPhoneFm) {
        // Stored both here and in the model. The presenter's own copy is what the callid checks
        // and reflashChatPhoneFm use.
        this.chatPhoneFm = chatPhoneFm;
        chatModel.setChatPhoneFragment(chatPhoneFm);
    }

    /**
     * 设置信息Fragment
     */
    public void setChatMessageFm(ChatMessageFragment chatMessageFm) {
        // Stored both here and in the model. The presenter's copy is used for adapter flags,
        // system texts and message sending.
        this.chatMessageFm = chatMessageFm;
        chatModel.setChatMessageFragment(chatMessageFm);
    }

    public String getIsVideoVersion() {
        return chatModel.getIsVideoVersion();
    }


    public void setGroupName(String name){

        this.groupName=name;
    }
    /**
     * An empty uid shows a toast and asks the view to finish. If orderState is true, a greeting
     * tip is shown. The uid is then stored in both the presenter and the model.
     */
    public void checkState(String toUid, String type, boolean orderState) {
        if (TextUtils.isEmpty(toUid)) {
            ToastHelper.toast(AppApplication.getApp().getApplicationContext(), "该用户不存在！");
            chatView.finishActivity();
        }
        if (orderState) {
            chatView.showChatTip("您已成功接单，先打个招呼吧！");
        }
        this.toUid = toUid;
        chatModel.setToUid(toUid);
    }

    /**
     * 刷新用户信息
     */
    public void refreshViewByChatInfo(final GetChatInfoCallBack callBack, final View view) {
        // Single chat: the model fetches the info and the callbacks drive the refresh. On success
        // the header, order and focus views are refreshed, then the order state. The S-line marker
        // is shown when order "1" or order "3" has isSLine "1". A failed fetch finishes the
        // activity.
        if(chatModel.getChatType()==CHATTYPE_SINGLE){
            chatModel.getChatInfo(new ChatModel.OnRefreshView() {
                @Override
                public void onRefresh() {
                    refreshSingleHeadView();
                    callBack.getChatInfoSuccess();
                    chatView.refreshOrderView();
                    chatView.refreshFocusView();
                    updateOrderStateView();
                    if(chatModel.getOrder("1") != null && chatModel.getOrder("1").getIsSLine().equals("1")){
                        chatView.visibilitySLine();
                    }
                    if(chatModel.getOrder("3") != null && chatModel.getOrder("3").getIsSLine().equals("1")){
                        chatView.visibilitySLine();
                    }
                }

                @Override
                public void onRefreshFail() {
                    chatView.finishActivity();
                }

                @Override
                public void onLoading() {
                    chatView.showChatLoadingDialog();
                }

                @Override
                public void onCancelLoading() {
                    chatView.cancelChatLoadingDialog();
                }
            });
        }else if(chatModel.getChatType()==CHATTYPE_GROUP){
            // Group chat: no user info is fetched. An empty UserEntity is put into the model so
            // later getUser() calls still return an object, and the success callback runs at once.
            initGroupNoticeInfo(toUid,view);
            UserEntity user=new UserEntity();
            chatModel.setUser(user);
            callBack.getChatInfoSuccess();
            chatView.setTitle(groupName);
            chatView.displayGroupView();
        }

    }

    /**
     * Requests the announcement for the group. On success it stores the text and turns
     * announceTime from seconds into milliseconds, so "1500" becomes "1500000", then decides
     * whether to show the notice panel.
     */
    private void initGroupNoticeInfo(String groupNo, final View view) {
        isGroup = true;
        Map<String, String> params = new HashMap<String, String>();

        params.put("groupNo", groupNo);
        RequestParams httpRequest = HttpClient.getRequestParams(params);
        HttpClient.postAsync("http://www.app.example/app/chatGroup/announce", httpRequest, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject data) {
                try {
                    JSONObject jsonObject = data.getJSONObject("data");
                    announcement = jsonObject.getString("announcement");
                    announceTime = String.valueOf(Long.parseLong(jsonObject.getString("announceTime"))*1000);
                    isShowNotice(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable ex, String msg, String errorCode) {
            }
        });
    }
    /**
     * Shows the announcement only if it is non-empty and newer than the last time this group's
     * notice was handled, stored under toUid + "announceTime". A pending @-mention notice is shown
     * in the same panel, either after the announcement is closed or directly when there is no new
     * announcement. The current time is saved at the end, so each announcement appears once.
     */
    private void isShowNotice(final View view) {
        if(!isGroup){
            return;
        }

        long intoGroupTime = SharePref.getInstance().getLong(toUid + "announceTime");
        view.setVisibility(View.VISIBLE);
        final TextView tvNoticeTitle = (TextView) view.findViewById(R.id.tv_notice_title);
        final TextView tvGroupNoticeTime = (TextView) view.findViewById(R.id.tv_group_notice_time);
        final TextView tvGroupNotice = (TextView) view.findViewById(R.id.tv_group_notice);
        final ImageView btnClose = (ImageView) view.findViewById(R.id.iv_group_notice_close);

        // Example: with a stored time of 1000 and announceTime "2000", 1000 < 2000, so the
        // announcement is displayed. Once the current time is saved, the next call takes the else
        // branch.
        if(!TextUtils.isEmpty(announcement) && intoGroupTime<Long.parseLong(announceTime)){
            tvGroupNoticeTime.setText(format.format(new Date(Long.parseLong(announceTime))));
            tvGroupNotice.setText(announcement);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //展示@消息
                    if (SharePref.getInstance().getBoolean("@" + toUid)) {
                        String name = SharePref.getInstance().getString("@" + toUid + "name");
                        String msgTime = SharePref.getInstance().getString("@" + toUid + "msgTime");
                        tvNoticeTitle.setText("提示");
                        tvGroupNoticeTime.setText(msgTime);
                        tvGroupNotice.setText(name + "在群消息中@了你，请注意查看消息。");
                        SharePref.getInstance().setBoolean("@" + toUid, false);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            // No new announcement: the panel shows a pending @-mention if there is one, otherwise
            // it is hidden.
            if (SharePref.getInstance().getBoolean("@" + toUid)) {
                String name = SharePref.getInstance().getString("@" + toUid + "name");
                String msgTime = SharePref.getInstance().getString("@" + toUid + "msgTime");
                tvNoticeTitle.setText("提示");
                tvGroupNoticeTime.setText(msgTime);
                tvGroupNotice.setText(name + "在群消息中@了你，请注意查看消息。");
                SharePref.getInstance().setBoolean("@" + toUid, false);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.setVisibility(View.GONE);
                    }
                });
            }else{
                view.setVisibility(View.GONE);
            }
        }
        // Saved on every call, even when nothing was displayed.
        SharePref.getInstance().setLong(toUid + "announceTime",
                System.currentTimeMillis());
    }
    public UserEntity getUser(){
        return chatModel.getUser();
    }
    public String getSid() {
        return chatModel.getSid();
    }
    public String getAidUid() {
        return chatModel.getAidUid();
    }
    public boolean isCanUseAgora() {
        return chatModel.isCanUseAgora();
    }
    /**
     * 刷新用户界面相关
     */
    public void refreshSingleHeadView() {
        UserEntity user = chatModel.getUser();
        CommentEntity com = chatModel.getComment();
        chatView.initHeadInfoView(user.getType());
        if ("1".equals(user.getType())) {
            chatView.setUserInfoBoxVisibility(View.VISIBLE);
            chatView.setOrderOptBoxxVisibility(View.VISIBLE);
        } else {
            // 服务号
            chatView.setUserInfoBoxVisibility(View.GONE);
            chatView.setOrderOptBoxxVisibility(View.GONE);
        }
        chatView.setTitle(user.getUsername());
        chatView.setThumb(user.getPic().getNormal());
        // For the CHAT_CONSUME_SERVICE account the avatar cannot be tapped and the
        // follow button is hidden.
        if (CHAT_CONSUME_SERVICE.equals(user.getUid())) {
            chatView.setThumbEnabel(false);
        } else {
            chatView.setThumbEnabel(true);
        }

        chatView.setSex(user.getSexStr());
        chatView.setAge(user.getAge() + "岁");
        if (CHAT_CONSUME_SERVICE.equals(user.getUid())) {
            chatView.setFocusVisibility(View.INVISIBLE);
        } else {
            chatView.setFocusVisibility(View.VISIBLE);
        }
        if ("1".equals(user.getType())) {
            chatView.setMoney("￥" + user.getExtends().getMiniCharge());
            chatView.setCallPrice(user.getExtends().getCallTime());
            chatView.setVideoPrice(user.getExtends().getVideoTime());
            // An empty text-hours value falls back to "2".
            chatView.setTextPrice(TextUtils.isEmpty(user.getExtends().getTextHours()) ? "2" : user.getExtends().getTextHours());
            chatView.setPinfen(user.getExtends().getRank());
            // With no comment, a placeholder text and a count of 0 are shown.
            if (com != null) {
                chatView.setCommentThumb(com.getUserInfo().getPic().getSmall());
                chatView.setCommentContent(com.getContent());
                chatView.setCommentCount("评价( " + com.getCount() + " )");
            } else {
                chatView.setCommentContent("暂无评论");
                chatView.setCommentCount("评价( " + 0 + " )");
            }
            setUserTag();

            updateFocus();
        }
    }

    public void updateFocus() {
        // The label follows the model's focus state. clickFocus later reads this same label back
        // to decide which action to take.
        if (chatModel.isFocus()) {
            chatView.setFocus("已关注");
        } else {
            chatView.setFocus("关注");
        }
    }

    private void setUserTag() {
        // Splits the tag string on single spaces. The index modulo 7 picks a slot, so the 8th tag
        // (index 7) reuses slot 0. An empty tag string yields one empty element, which is still
        // passed to the view.
        String[] tags = chatModel.getUser().getExtends().getTag().split(" ");
        for (int i = 0; i < tags.length; i++) {
            chatView.setUserTag(tags[i],i%7);
        }
    }


    /**
     * 显示预约提示
     */

    public void setBookingTips() {
        // The tip is shown at most three times in total, because the persisted counter must be
        // below 3 (values 0, 1, 2). It uses order "1", or order "3" if there is none, and shows
        // only when the current user bought that order and the other user's type is "1".
        int showIMTipsTimes = SharePref.getInstance().getCallTime("showIMTipsTimes");
        OrderEntity timeOrder = chatModel.getOrder("1");
        if (timeOrder == null) {
            timeOrder = chatModel.getOrder("3");
        }
        if (showIMTipsTimes < 3 && timeOrder.isBuyUser() && chatModel.getUser().getType().equals("1")) {
            chatView.displayBookingTips("记得先跟慧员预约通话时间哦");
            showIMTipsTimes++;
            SharePref.getInstance().setCallTime("showIMTipsTimes", showIMTipsTimes);
        }
    }

    public void getLaheiInfo() {
        // The model reports the block status asynchronously, and the popup is built with that
        // boolean.
        chatModel.getLaheiStatus(new ChatModel.UpdateLaheiStateCallBack() {
            public void onUpdateSuccess(boolean lahei) {

                chatView.showPopwindows(lahei);

            }
        });
    }

    /**
     * 尝试返回事件
     */
    public boolean tryFinish() {
        // Returns true when leaving must be blocked because a call is active; isServicing shows
        // the tip in that case. Otherwise it clears AppApplication.isWaiting and finishes the
        // view.
        boolean state = false;
        if (isServicing()) {
            state = true;
        } else {
            AppApplication.isWaiting = false;
            chatView.finishActivity();
        }
        return state;
    }

    /**
     * 尝试下单
     */
    public boolean tryXiaDan() {
        // Returns true to block a new order. An active call is checked before blackType "2", so
        // only the call tip appears when both apply.
        boolean blackState = false;
        if (chatPhoneFm != null && chatPhoneFm.callid != null) {
            blackState = true;
            chatView.showChatTip("通话服务中，待会再下单吧");
        } else if ("2".equals(chatModel.getBlackType())) {
            blackState = true;
            chatView.showChatTip("对方预约已满");
        }
        return blackState;
    }

    /**
     * 尝试语音
     */
    public boolean trySpeak() {
        // Returns true when voice input must be blocked because a call is active.
        boolean serviceState = false;
        if (chatPhoneFm != null && chatPhoneFm.callid != null) {
            serviceState = true;
            chatView.showChatTip("通话服务中，语音功能不可用");
        }
        return serviceState;
    }

    /**
     * 判断是否在服务
     */
    public boolean isServicing() {
        // A non-null callid on the call fragment counts as servicing. The tip is shown as a side
        // effect, so every caller that gets true has already informed the user.
        boolean serviceState = false;
        if (chatPhoneFm != null && chatPhoneFm.callid != null) {
            serviceState = true;
            chatView.showChatTip("通话服务中，暂时无法退出");
        }
        return serviceState;
    }

    /**
     * 单击主标题事件
     */
    public void clickTitle() {
        // Taps on the title are ignored in group chats.
        if(chatModel.getChatType()!=CHATTYPE_GROUP){
            //显示or隐藏
            if (chatView.getHeadInfoBoxVisibility() == View.GONE
                    && !ChatPresenter.CHAT_CONSUME_SERVICE.equals(chatModel.getUser().getUid())
                    && !ChatPresenter.CHAT_SYSTEM_NOTICE.equals(chatModel.getUser().getUid())) {
                displayInfoBox();
            } else {
                hideInfoBox();
            }
        }
    }

    /**
     * 单击关注
     */
    public void clickFocus() {
        //关注
        if ("关注".equals(chatView.getFocusText())) {
            // The action is chosen from the button's current label, not from the model. A label
            // other than the two shown does nothing.
            chatModel.focusUser();
            chatView.setFocus("已关注");
            chatView.setFocusDrawable(R.drawable.nike);
        } else if ("已关注".equals(chatView.getFocusText())) {
            chatModel.deleteFocus();
            chatView.setFocus("关注");
            chatView.setFocusDrawable(R.drawable.cross);
        }
    }

    /**
     * 点击隐藏箱子
     */
    public void hideInfoBox() {
        //隐藏title
        if (chatView.getHeadInfoBoxVisibility() != View.GONE) {
            // Each box is changed only when it is not already in the target state.
            chatView.setHeadInfoBoxVisibility(View.GONE);
        }
        //隐藏价格
        if (chatView.getUserInfoBoxVisibility() != View.GONE) {
            chatView.setUserInfoBoxVisibility(View.GONE);
        }
    }

    /**
     * 点击显示盒子
     */
    public void displayInfoBox() {
        if (chatView.getHeadInfoBoxVisibility() != View.VISIBLE) {
            chatView.setHeadInfoBoxVisibility(View.VISIBLE);
        }
        if (chatView.getUserInfoBoxVisibility() != View.VISIBLE) {
            // The user info box is reopened only for user type "1", matching
            // refreshSingleHeadView.
            if (chatModel.getUser().getType().equals("1")) {
                chatView.setUserInfoBoxVisibility(View.VISIBLE);
            }
        }
    }

    public void handlEMMessage(EMNotifierEvent event) {
        // Only new command messages are handled. The action is compared against each constant in
        // turn; because all constants differ, at most one branch runs per message.
        switch (event.getEvent()) {
            //接收透传消息
            case EventNewCMDMessage:
                EMMessage cmdMessage = (EMMessage) event.getData();
                CmdMessageBody cmdMsgBody = (CmdMessageBody) cmdMessage.getBody();
                String action = cmdMsgBody.action;//获取自定义action
                if (action.equals(SERVER_TALKING_DELETE)) {
                    // Marks the user as needing an update; the online action sets the offline flag
                    // to "0".
                    chatModel.getUser().setNeedUpdate("1");
                }
                if (action.equals(SERVER_TALKING_ONLINE)) {
                    chatModel.getUser().setOffLine("0");
                }
                if (action.equals(ORDER_PAYED_CALL_SELLER)) {
                    chatMessageFm.adapter.setIsCallPaid(true);
                    chatMessageFm.adapter.setIsBuyer(2);
                }
                if (action.equals(ORDER_PAYED_VIDEO_SELLER)) {
                    chatMessageFm.adapter.setIsVideoPaid(true);
                    chatMessageFm.adapter.setIsBuyer(2);
                }
                if (action.equals(ORDER_PAYED_TEXT_SELLER)) {
                    chatMessageFm.adapter.setIsTextPaid(true);
                    chatMessageFm.adapter.setIsBuyer(2);
                }
                if (action.equals(ORDER_PAYED_TEXT_BUYER)) {
                    chatMessageFm.adapter.setIsTextPaid(true);
                    chatMessageFm.adapter.setIsBuyer(1);
                    // The buyer-side text payment also posts a system message stamped with the
                    // current time.
                    chatMessageFm.getChatMessagePresenter().sendSysText("isTextOrderPayMsg", "服务已于" + DataUtil.getStandardDate(System.currentTimeMillis(), false) + "开始，请做好准备 ");
                }
                if (action.equals(ORDER_PAYED_CALL_BUYER)) {
                    chatMessageFm.adapter.setIsCallPaid(true);
                    chatMessageFm.adapter.setIsBuyer(1);
                }
                if (action.equals(ORDER_PAYED_VIDEO_BUYER)) {
                    chatMessageFm.adapter.setIsVideoPaid(true);
                    chatMessageFm.adapter.setIsBuyer(1);
                }
                if (action.equals(SERVER_TALKING_BLACK_ADD)) {
                    // blackType "1" or "0" is set here; tryXiaDan blocks ordering only for "2".
                    chatModel.setBlackType("1");
                }
                if (action.equals(SERVER_TALKING_BLACK_DEL)) {
                    chatModel.setBlackType("0");
                }
                if (action.equals(SHOW_MY_ORDER)) {
                    chatView.toShowOrderActivity(getShowOrderInfo(cmdMessage));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Parses the "info" attribute as JSON and copies seven fields into a bundle, renaming
     * serviceDuration to serviceTime and adding the model's sid. Every getString runs before any
     * put, so a missing key leaves the bundle empty. An absent attribute also returns an empty
     * bundle.
     */
    private Bundle getShowOrderInfo(EMMessage cmdMessage) {
        Bundle bundle=new Bundle();
        try {
            if (cmdMessage.getStringAttribute("info")!=null) {
                JSONObject jsonObject = new JSONObject(cmdMessage.getStringAttribute("info"));
                String orderId = jsonObject.getString("orderId");
                String gain = jsonObject.getString("gain");
                String time = jsonObject.getString("time");
                String serviceTime = jsonObject.getString("serviceDuration");
                String buyer = jsonObject.getString("buyer");
                String buy_uid = jsonObject.getString("buy_uid");
                String intro = jsonObject.getString("intro");
                bundle.putString("orderId", orderId);
                bundle.putString("gain", gain);
                bundle.putString("time", time);
                bundle.putString("serviceTime", serviceTime);
                bundle.putString("buyer", buyer);
                bundle.putString("buy_uid", buy_uid);
                bundle.putString("intro", intro);
                bundle.putString("sid", chatModel.getSid());
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }


    /**
     * 更新界面订单状态
     */
    public void updateOrderStateView() {
        // Keys "1", "2" and "3" are the listen, text and video orders, as the field comments name
        // them.
        speedOrder = chatModel.getOrder("1");
        textOrder = chatModel.getOrder("2");
        videoOrder = chatModel.getOrder("3");

        // Four layouts. With no orders, the order box is shown. With no text order but a call or
        // video order, the options are hidden, the booking tip is shown and rb2 is selected. With
        // only a text order, the options are shown and rb1 is selected. With a text order plus
        // another, the booking tip is shown and rb2 is selected.
        if (speedOrder == null && textOrder == null && videoOrder == null) {
            chatView.setXiaDanBoxVisibility(View.VISIBLE);
        } else if (textOrder == null) {
            chatView.setOrderOptBoxxVisibility(View.GONE);
            setBookingTips();
            chatView.rgCheck(R.id.rb2);
            hideInfoBox();
            hideInfoBox();
        } else if (speedOrder == null && videoOrder == null) {
            chatView.setOrderOptBoxxVisibility(View.VISIBLE);
            chatView.setXiaDanBoxVisibility(View.GONE);
            chatView.rgCheck(R.id.rb1);
            hideInfoBox();
        } else {
            setBookingTips();
            chatView.setXiaDanBoxVisibility(View.GONE);
            chatView.rgCheck(R.id.rb2);
            hideInfoBox();
        }
        // Text order status: "0" offers continued payment. "1" or "2" shows the service duration
        // and a manual-end button that is visible only when the current account is the buyer. "3"
        // hides the boxes. "4" marks the service done and shows the order box again.
        if (textOrder != null) {
            if ("0".equals(textOrder.getServiceStatus())) {
                chatView.setShoudongBoxVisibility(View.VISIBLE);
                chatView.setShoudong("继续支付");
            } else if ("2".equals(textOrder.getServiceStatus()) || "1".equals(textOrder.getServiceStatus())) {
                chatView.setShoudongLabelVisibility(View.VISIBLE);
                chatView.setShoudongLabel(R.string.str_service_time, textOrder.getOrderTextLongTime());
                chatView.setShoudongBoxVisibility(View.VISIBLE);
                chatView.setShoudong( "手动结束");
                OrderEntity orderEntity = chatModel.getOrder("2");
                if (orderEntity == null) {
                    chatView.finishActivity();
                }
                if (Account.getInstance().getUid().equals(orderEntity.getBuy_uid())) {
                    chatView.setShoudongVisibility(View.VISIBLE);
                } else {
                    chatView.setShoudongVisibility(View.GONE);
                }
            } else if ("3".equals(textOrder.getServiceStatus())) {
                chatView.setShoudongBoxVisibility(View.GONE);
                chatView.setOrderOptBoxxVisibility(View.GONE);
            } else if ("4".equals(textOrder.getServiceStatus())) {
                chatView.setShoudongVisibility(View.GONE);
                chatView.setShoudongBoxVisibility(View.GONE);
                chatView.setXiaDanBoxVisibility(View.VISIBLE);
                chatView.setShoudongLabel("服务已完成");
            }
        }
        // The call fragment receives the listen order in preference to the video order.
        if (speedOrder != null) {
            reflashChatPhoneFm(speedOrder);
        } else if (videoOrder != null) {
            reflashChatPhoneFm(videoOrder);
        }
        try {
            // If the message presenter reports 0 for the user state, or the call throws, the
            // activity is finished.
            if (chatMessageFm.getChatMessagePresenter().updateViewByUserState() == 0) {
                chatView.finishActivity();
            }
        } catch (Exception e) {
            chatView.finishActivity();
        }
        // These adapter flags are only ever set to true here; clickFinshTextOrder and its callback
        // are what reset them to false.
        if (speedOrder != null && chatMessageFm.adapter != null) {
            chatMessageFm.adapter.setIsTextPaid(true);
        }
        if (textOrder != null && chatMessageFm.adapter != null) {
            chatMessageFm.adapter.setIsCallPaid(true);
        }
        if (videoOrder != null && chatMessageFm.adapter != null) {
            chatMessageFm.adapter.setIsVideoPaid(true);
        }
        chatPhoneFm.displayGuideTips();
    }

    /**
     * 点击右上角按钮
     */
    public void clickRightBtn() {
        // Does nothing during a call, where isServicing already shows its tip. Single chats load
        // the block status for the popup; group chats open group info with the announcement time.
        if (!isServicing()) {
            if(chatModel.getChatType()==CHATTYPE_SINGLE){
                getLaheiInfo();
            }else{
                chatView.toGroupInfo(toUid,announceTime);
            }

        }
    }

    /**
     * 获取用户信息
     */
    public interface GetChatInfoCallBack {
        void getChatInfoSuccess();
    }

    public void clickFinshTextOrder() {
        // Moves the text order to status "3", which updateOrderStateView renders by hiding the
        // end-service boxes. On success the view is refreshed first, then order "2" is read from
        // the model. The paid flags are cleared, and the user goes to phone evaluation (user type
        // "1", with user and sid) or to the rating screen (order id and buyer uid). A completion
        // system message is then sent.
        chatModel.updateOrderStatus(textOrder, "3", 0, null, 0, 0,
                new ChatModel.UpdateOrderStateCallBack() {
                    public void onUpdateSuccess(String state) {
                        updateOrderStateView();
                        chatMessageFm.adapter.setIsCallPaid(false);
                        chatMessageFm.adapter.setIsTextPaid(false);
                        chatMessageFm.adapter.setIsVideoPaid(false);
                        OrderEntity timeOrder = chatModel.getOrder("2");
                        if ("1".equals(chatModel.getUser().getType())) {
                            chatView.gotoEvaluatePhone(chatModel.getUser(), timeOrder, chatModel.getSid());
                        } else {
                            chatView.gotoPingjia(timeOrder.getId(), timeOrder.getBuy_uid());
                        }
                        chatMessageFm.getChatMessagePresenter().sendSysText("isTextOrderPayMsg", "服务已于" + DataUtil.getStandardDate(System.currentTimeMillis(), false) + "完成，谢谢你的支持 ");
                        chatMessageFm.adapter.setIsTextPaid(false);
                    }

                    public void onUpdateFail(String state) {

                    }

                    public void onOrderFinish(OrderEntity orderEntity) {

                    }
                });
    }

    //刷新通话界面的订单
    private void reflashChatPhoneFm(OrderEntity order) {
        // The order is always stored. reflashOrder runs only when the fragment is resumed or
        // visible, so a hidden fragment picks up the order later. Passing null clears it.
        if(!chatPhoneFm.isResumed()&&!chatPhoneFm.isVisible()){
            chatPhoneFm.setOrderEntity(order);
        }else{
            chatPhoneFm.setOrderEntity(order);
            chatPhoneFm.reflashOrder();
        }
    }

    public void handleChatActivityResult(Activity activity,int requestCode,int resultCode,Intent data){

        // The notifier is reset on every result, with the group variant only for request 342.
        if (requestCode == 342) {
            HXSDKHelper.getInstance().getNotifier().resetGroup();
        } else {
            HXSDKHelper.getInstance().getNotifier().reset();
        }

        // Context-menu results are handled by result code, whether or not the result is RESULT_OK.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    // The message position comes from the "position" extra and defaults to -1.
                    EMMessage copyMsg = ((EMMessage) chatMessageFm.adapter.getItem(data
                            .getIntExtra("position", -1)));
                    chatView.setClipboard(((TextMessageBody) copyMsg.getBody()).getMessage());
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    EMMessage deleteMsg = (EMMessage) chatMessageFm.adapter.getItem(data.getIntExtra("position", -1));
                    chatModel.getConversation().removeMessage(deleteMsg.getMsgId());
                    // Seeks one item above the deleted position, so deleting position 5 seeks to
                    // 4. When the extra is missing it falls back to the item count minus one.
                    chatMessageFm.adapter.refreshSeekTo(data.getIntExtra("position", chatMessageFm.adapter.getCount()) - 1);
                    break;

                case RESULT_CODE_CHANGE: // 切换听筒/扬声器
                    if (HXSDKHelper.getInstance().getSettingMsgSpeaker()) {
                        HXSDKHelper.getInstance().setSettingMsgSpeaker(false);
                    } else {
                        HXSDKHelper.getInstance().setSettingMsgSpeaker(true);
                    }
                    break;

                default:
                    break;
            }
        }
        // All remaining branches run only for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
                // 清空会话
                EMChatManager.getInstance().clearConversation(toUid);
                chatMessageFm.adapter.refresh();

            } else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
                // Sends the camera file only if it was created and exists on disk.
                if (chatMessageFm.cameraFile != null && chatMessageFm.cameraFile.exists())
                    sendPicture(chatMessageFm.cameraFile.getAbsolutePath());

            } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送选中的视频

            } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }

            } else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选中的文件

            } else if (requestCode == REQUEST_CODE_MAP) { // 地图
            } else if (requestCode == REQUEST_CODE_TEXT || requestCode == REQUEST_CODE_VOICE 
                    || requestCode == REQUEST_CODE_PICTURE || requestCode == REQUEST_CODE_LOCATION
                    || requestCode == REQUEST_CODE_VIDEO || requestCode == REQUEST_CODE_FILE){
                // Each per-message-type request code resends through the message presenter.
                resendMessage();
            } else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
                // 粘贴
                if (!TextUtils.isEmpty(chatMessageFm.clipboard.getText())) {
                    String pasteText =chatMessageFm. clipboard.getText().toString();
                    if (pasteText.startsWith(ChatPresenter.COPY_IMAGE)) {
                        // 把图片前缀去掉，还原成正常的path
                        sendPicture(pasteText.replace(ChatPresenter.COPY_IMAGE, ""));
                    }

                }
            } else if (requestCode == REQUEST_CODE_ADD_TO_BLACKLIST) {
                // 移入黑名单
            } else if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
                // 退出群，
                chatView.finishActivity();
            } else if(requestCode == REQUEST_CODE_PAID){
                // The paid order comes back in the "order" extra and replaces the model's orders
                // through updateOrder. The call fragment is refreshed with order "1" before and
                // again inside the service-type branch. Type "3" switches it to the video order,
                // and any other type clears it. The view is rebuilt at the end.
                OrderEntity order=(OrderEntity) data.getParcelableExtra("order");
                updateOrder(order);
                chatMessageFm.adapter.setIsTextPaid(true);
                reflashChatPhoneFm(chatModel.getOrder("1"));
                if (order.getServiceType().equals("1")) {
                    reflashChatPhoneFm(chatModel.getOrder("1"));
                    chatMessageFm.getChatMessagePresenter().sendSysText("isTextOrderPayMsg", "倾听服务购买成功，请与对方预约时间！");
                } else if (order.getServiceType().equals("3")) {
                    reflashChatPhoneFm(chatModel.getOrder("3"));
                    chatMessageFm.getChatMessagePresenter().sendSysText("isTextOrderPayMsg", "视频服务购买成功，请与对方预约时间！");
                } else {
                    reflashChatPhoneFm(null);
                }
                updateOrderStateView();

            }else if(requestCode == REQUEST_CODE_PINGJIA){
                // After a rating, all orders are cleared and the view is rebuilt, showing the
                // order box again. The call fragment's order is then cleared.
                chatModel.setOrders(null);
                updateOrderStateView();
                reflashChatPhoneFm(null);

            }else if(requestCode == 65638){
                if(data!=null){
                    // Type "2" sets up the in-progress text layout directly instead of calling
                    // updateOrderStateView. Type "1" becomes the listen order, is handed to the
                    // call fragment and announced with a system message. Other types are ignored.
                    OrderEntity order=(OrderEntity) data.getParcelableExtra("order");
                    if("2".equals(order.getServiceType())){
                        textOrder=order;
                        updateOrder(textOrder);
                        chatView.setOrderOptBoxxVisibility(View.VISIBLE);
                        chatView.setXiaDanBoxVisibility(View.GONE);
                        chatView.rgCheck(R.id.rb1);
                        hideInfoBox();
                        chatView.setShoudongLabelVisibility(View.VISIBLE);
                        chatView.setShoudongLabel(R.string.str_service_time, textOrder.getOrderTextLongTime());
                        chatView.setShoudongBoxVisibility(View.VISIBLE);
                        chatView.setShoudong("手动结束");
                        chatMessageFm.adapter.setIsTextPaid(true);
                        reflashChatPhoneFm(null);
                    }else if ("1".equals(order.getServiceType())) {
                        speedOrder = order;
                        updateOrder(speedOrder);
                        chatMessageFm.adapter.setIsTextPaid(true);
                        reflashChatPhoneFm(speedOrder);
                        chatMessageFm.getChatMessagePresenter().sendSysText("isTextOrderPayMsg", "倾听服务购买成功，请与对方预约时间！");
                    }

                }else{
                    // Without data, the list refreshes and the activity reports RESULT_OK only
                    // when the conversation has messages.
                    if (chatModel.getConversation().getMsgCount() > 0) {
                        chatMessageFm.adapter.refresh();
                        activity.setResult(Activity.RESULT_OK);
                    }
                }
            }
        }
    }

    /**
     * Makes the model hold a new one-element order array with the given order at index 0, so any
     * orders the model held before are replaced. A null order only clears the local orders field
     * and leaves the model untouched.
     */
    private void updateOrder(OrderEntity order) {
        if(order!=null){
            ArrayList<OrderEntity> orderList=new ArrayList<>();
            orderList.add(order);
            Object []arr=orderList.toArray();
            chatModel.setOrders(new OrderEntity[arr.length]);
            orders = chatModel.getOrders();
            orders[0]=(OrderEntity)arr[0];
        }else{
            orders=null;
        }

    }

    private void resendMessage() {
        // Resending, picture and URI sends all go through the message fragment's presenter; the
        // URI form also passes this presenter's context.
        chatMessageFm.getChatMessagePresenter().resendMessage();
    }

    public void sendPicByUri(Uri selectedImage) {
        chatMessageFm.getChatMessagePresenter().sendPicByUri(mContext,selectedImage);
    }

    public void sendPicture(String filePath) {
        chatMessageFm.getChatMessagePresenter().sendPicture(filePath);
    }
}

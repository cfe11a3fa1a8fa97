/*
 * Shows the user's chat conversations as a pull-to-refresh list, built from entries that
 * MsgPresenter supplies. A pinned row with uid "12345" is added at the top, and the entry with uid
 * "50000" is dropped. The list is rebuilt in onStart and whenever the Easemob connection listener
 * reports a reconnect. A "reLogin" broadcast clears the list. MsgAdapter fills each row from the
 * last message of that uid's Easemob conversation, and the name can be overridden by
 * SharedPreferences or by the latest remark broadcast. The fragment implements IMsgView so the
 * presenter can toggle the loading bar and open chat screens. Conversations are deleted either
 * from a long-press dialog or from the result of DeleteMsgActivity.
 */
package com.app.pinealgland.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.DeleteMsgActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.MyAccActivity;
import com.app.pinealgland.activity.SearchActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.cppphone.CCPConfig;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.fragment.presender.MsgPresenter;
import com.app.pinealgland.fragment.view.IMsgView;
import com.app.pinealgland.im.SmileUtils;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.model.User;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the views, the adapter and the most recent remark. The presenter is built in the
 * constructor, and every other field is filled in onAttach or onViewCreated.
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener, IMsgView {
    private MainActivity mActivity;
    private PullToRefreshListView ptrListView;
    private MsgAdapter adapter;
    private Button reconnect;
    /**
     * Only the latest remark broadcast is kept. It is not applied right away: it replaces the name
     * of the matching row the next time setViewHanlder binds that row.
     */
    private String remark, remarkUid;
    /**
     * Listens for the two actions added in registBroadcastReceiver. "reLogin" refreshes the main
     * activity's count and empties the list without refilling it; rows come back on the next
     * updateMsgList call, such as from onStart or onConnected.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("reLogin")) {
                mActivity.getmMainPresenter().updateMineNum();
                adapter.clear();
            } else if ("remark_success".equals(intent.getAction())) {
                // Storing the remark does not redraw the list, so the new name appears only after
                // the adapter rebinds the row.
                remark = intent.getStringExtra("remark");
                remarkUid = intent.getStringExtra("uid");
            }
        }
    };
    /**
     * Network tip. It is shown on disconnect and while CheckIm's probe is pending, and hidden on
     * connect or when the probe succeeds.
     */
    private RelativeLayout im_network_tips;
    private MsgPresenter msgPresenter;
    private ProgressBar pb;
    /**
     * Kept in a field so that onDestroyView removes the same instance that onViewCreated added.
     */
    private EMConnectionListener connectionListener;

    /**
     * The presenter exists before any view does, so setLoadingVisibility must not be called before
     * onViewCreated has assigned pb.
     */
    public MsgFragment() {
        msgPresenter = new MsgPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_songyu_msg_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initPtrListView, because initPtrListView sets the visibility of
        // reconnect, which initView assigns. The tip view is found before the listener that uses
        // it is registered.
        initImageLoaderConfiguration();
        initView(view);
        initPtrListView(view);
        registBroadcastReceiver();
        im_network_tips = (RelativeLayout) view.findViewById(R.id.rel_dele_tishi);
        // Easemob calls these methods off the UI thread, so each one posts its view changes
        // through ThreadHelper.runOnUiThread.
        connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        im_network_tips.setVisibility(View.GONE);
                        // signed in again (such as from the reconnect button): the list fills
                        reconnect.setVisibility(View.GONE);
                        updateMsgList();
                        // After a reconnect, copies the VoIP account, password, sub-account,
                        // token, username and large picture from Account into the static CCPConfig
                        // fields. This is skipped when Account has no cpp user.
                        if (Account.getInstance().getUserCpp() != null) {
                            CCPConfig.VoIP_ID = Account.getInstance().getUserCpp().getVoipAccount();
                            CCPConfig.VoIP_PWD = Account.getInstance().getUserCpp().getVoipPwd();
                            CCPConfig.Sub_Account = Account.getInstance().getUserCpp().getSubAccountSid();
                            CCPConfig.Sub_Token = Account.getInstance().getUserCpp().getSubToken();
                            CCPConfig.Sub_Name = Account.getInstance().getUsername();
                            CCPConfig.THUMB = Account.getInstance().getPic().getBig();
                        }
                    }
                });
            }

            @Override
            public void onDisconnected(int i) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        im_network_tips.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // Registered only after every view the callbacks touch has been found.
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    @Override
    public void onDestroyView() {
        // Removed before super so that no callback reaches views that are being torn down.
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        super.onDestroyView();
    }


    /**
     * Configures the shared ImageLoader. It caches on disk but not in memory by default, decodes
     * as RGB_565 at 2 bytes per pixel, uses 3 loader threads, and caps the memory cache at
     * 2*1024*1024 = 2,097,152 bytes.
     */
    private void initImageLoaderConfiguration() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration c = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).threadPoolSize(3).memoryCacheSize(2 * 1024 * 1024).build();
        ImageLoader.getInstance().init(c);
    }

    private void initPtrListView(View view) {
        pb = (ProgressBar) view.findViewById(R.id.loadingBar);
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        // The adapter gets a page size of 300, but its rows are pushed in through addItem, not
        // loaded through MsgQueryData.
        int PAGE_SIZE = 300;
        adapter = new MsgAdapter(getActivity(), PAGE_SIZE);
        ptrListView.setAdapter(adapter);
        // The reconnect button is visible only while the IM helper reports that it is not logged
        // in. onConnected hides it again once the login from onClick succeeds.
        if (AppApplication.imHemper.isLogined()) {
            reconnect.setVisibility(View.GONE);
        } else {
            reconnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 再这里判断环信是否可用，如果不可用(即重复登录)显示提示
     */
    public void CheckIm() {
        // Shows the tip before sending the probe. Only the success callback hides the tip again,
        // so after a failed send it stays visible.
        im_network_tips.setVisibility(View.VISIBLE);
        final EMMessage cmdMsg = EMMessage
                .createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        String action = "action1";// action可以自定义，在广播接收时可以收到
        final CmdMessageBody cmdBody = new CmdMessageBody(action);
        // 不设置用户名字, 会发给所有登录用户
        String toUsername = "10000";// 发送给某个人的时候将Username设置成相应用户的
        // 用户名即可
        cmdMsg.setReceipt(toUsername);
        cmdMsg.addBody(cmdBody);
        // The callbacks arrive off the UI thread, so the view change is posted to the UI thread.
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        im_network_tips.setVisibility(View.GONE);

                    }
                });
                // The timestamp is set only on success. After a failure, the two-minute check in
                // onStart lets the next onStart probe again.
                AppApplication.im_relogin_last_time = System.currentTimeMillis();
            }

            @Override
            public void onError(int code, String error) {
                String message = error + "=====" + code;
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Sends clicks on the search area, the reconnect button and the delete text to onClick.
     */
    private void initView(View view) {
        reconnect = (Button) view.findViewById(R.id.reconnect);
        TextView searchArea = (TextView) view.findViewById(R.id.searchArea);
        searchArea.setOnClickListener(this);
        reconnect.setOnClickListener(this);
        view.findViewById(R.id.teview_delete).setOnClickListener(this);


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity. The receiver and the delete dialog call
        // MainActivity methods through mActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateMsgList();
        // 1000 * 60 * 2 = 120,000 ms. For example, if the last successful probe was 90 s ago,
        // CheckIm is skipped; at 150 s it runs.
        if (System.currentTimeMillis() - AppApplication.im_relogin_last_time > 1000 * 60 * 2) {
            CheckIm();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the adapter from the presenter's entries on the UI thread. It then asks the
     * presenter to update from the conversations.
     */
    public void updateMsgList() {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                List<MsgEntity> msgEntitys = msgPresenter.getMsgEntitys();
                // The synthetic entry has only a uid and a name. setViewHanlder recognises it by
                // uid "12345" and gives it fixed text, colour and picture.
                MsgEntity msgEntity = new MsgEntity();
                MsgEntity.UserInfo userInfo = new MsgEntity.UserInfo();
                userInfo.setUid("12345");
                userInfo.setName("客户");
                msgEntity.setUserInfo(userInfo);
                // Inserting at index 0 keeps the synthetic row above every real conversation.
                msgEntitys.add(0, msgEntity);
                MsgEntity entity = null;
                // Every entry must have non-null UserInfo. Because of the break, only the first
                // entry with uid "50000" is removed; any later duplicates stay in the list.
                for (final MsgEntity msg : msgEntitys) {
                    if ("50000".equals(msg.getUserInfo().getUid())) {
                        entity = msg;
                        break;
                    }
                }
                if (entity != null) {
                    msgEntitys.remove(entity);
                }
                adapter.addItem(msgEntitys);
            }
        });
        msgPresenter.updateViewByConversation();
    }

    /**
     * Appends one row. Used by the presenter through this fragment.
     */
    public void addItem(MsgEntity entity) {
        adapter.addItem(entity);
    }

    /**
     * Inserts a row at a given adapter position, passing position straight to PageAdapter.
     */
    public void addItem(MsgEntity entity, int position) {
        adapter.addItemPosition(entity, position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registBroadcastReceiver in onViewCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reLogin");
        intentFilter.addAction("remark_success");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }


    /**
     * Builds a confirmation dialog that names the contact. name must be non-null, because
     * toString() is called on it.
     */
    public void showDelDialog(Context context, final MsgEntity entity) {
        Dialog dialog = SysAlertDialog.buildAlertDialog(context, "您确定删除和【" + entity.getUserInfo().getName().toString() + "】的会话吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // On confirm, the row is removed from the adapter and from its list, and the
                // Easemob conversation is deleted. The unread badge is then updated, the
                // conversation for that uid is fetched again and marked read, and finally the list
                // is redrawn.
                adapter.remove(entity);
                adapter.getList().remove(entity);
                EMChatManager.getInstance().deleteConversation(entity.getUserInfo().getUid());
                mActivity.updateUnReadMsgLabel();
                EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getUserInfo().getUid());
                conversation.markAllMessagesAsRead();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the view id, using the three ids wired in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchArea:
                // Logs the Umeng event before opening search.
                MobclickAgent.onEvent(getActivity(), "N_Message_Searchbar");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.teview_delete: {//删除会话
                Intent intent = new Intent();
                intent.setClass(getActivity(), DeleteMsgActivity.class);
                // Request code 101 is what onActivityResult checks to apply the deletions.
                startActivityForResult(intent, 101);
                break;
            }
            case R.id.reconnect: {
                // Starts an IM login for the current account. The button and the tip are hidden
                // only when the connection listener's onConnected fires.
                AppApplication.imHemper.login(Account.getInstance().getUid());
                break;
            }
            default:
                break;
        }

    }

    /**
     * Applies deletions chosen in DeleteMsgActivity. data must carry a String[] named "uids". Each
     * uid is compared against every row, and each match is removed from the adapter, its list and
     * Easemob.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // RESULT_OK is a static constant, reached here through the activity instance.
        if (activity.RESULT_OK == resultCode && 101 == requestCode) {
            String[] uids = data.getStringArrayExtra("uids");
            // A missing or empty uid array leaves the list unchanged.
            if (uids == null || uids.length == 0) {
                return;
            }
            for (int j = 0; j < uids.length; j++) {
                for (int i = 0; i < adapter.getList().size(); i++) {
                    MsgEntity msgEntity = adapter.getItem(i);
                    // Rows are matched by exact uid string. For uids ["7","9"], every row whose
                    // uid is "7" or "9" is deleted.
                    if (msgEntity.getUserInfo().getUid().equals(uids[j])) {
                        adapter.remove(msgEntity);
                        adapter.getList().remove(msgEntity);
                        EMChatManager.getInstance().deleteConversation(msgEntity.getUserInfo().getUid());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Lets the presenter show or hide the loading bar. Takes a View visibility constant.
     */
    @Override
    public void setLoadingVisibility(int visibility) {
        pb.setVisibility(visibility);
    }

    @Override
    public void setDelTipsVisiable(int delTipsVisiable) {
    }

    /**
     * Opens a chat with contactId through ActivityIntentHelper, passing chatType through
     * unchanged.
     */
    @Override
    public void gotoChatAcitivity(String contactId, int chatType) {
        ActivityIntentHelper.toChatActivity(getActivity(), contactId, chatType);
    }

    @Override
    public void gotoSysChatAcitivity() {
        // Opens SystemMessageActivity for the fixed id "10000".
        getActivity().startActivity(SystemMessageActivity.getStartIntent(getContext(),"10000"));
    }

    @Override
    public void gotoZhuliChatAcitivity(String contactId, String zhuliId) {
        // Opens a chat with contactId through ActivityIntentHelper, together with zhuliId.
        ActivityIntentHelper.toZhuliChatActivity(getActivity(), contactId, zhuliId);
    }

    @Override
    public void gotoAccountActivity() {
        // Opens MyAccActivity.
        startActivity(new Intent(getActivity(), MyAccActivity.class));
    }

    /**
     * Binds every row to the item_msg layout and to the conversation for the entry's uid.
     */
    class MsgAdapter extends PageAdapter<MsgEntity, ViewHolder> {
        ArrayList<ViewHolder> ViewHolderlist = new ArrayList<>();
        /**
         * Reassigned on every bind to the preferences file "CheckZhuLi" + current uid, whose keys
         * are row uids.
         */
        private SharedPreferences sp;

        public MsgAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<MsgEntity> getDataQuery() {
            return new MsgQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int viewType) {
            return R.layout.item_msg;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int viewType) {
            return new ViewHolder(view);
        }

        /**
         * Resolves the displayed name in order: the entity name, then the last message's "name"
         * attribute when the entity name is empty, then the preferences value for this uid, then
         * the remark if remarkUid matches. Example: name "", attribute "A", stored "B" gives "B";
         * a matching remark "C" gives "C".
         */
        @Override
        protected void setViewHanlder(final ViewHolder viewHolder, final MsgEntity entity, int position) {
            // The code relies on getConversation returning a conversation for every uid.
            // lastMessage is null when it holds no messages, and that case leaves the time and
            // text untouched.
            final EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getUserInfo().getUid());
            final EMMessage lastMessage = conversation.getLastMessage();
            ViewHolderlist.add(viewHolder);
            String nick = entity.getUserInfo().getName();
            if ((null == nick || nick.equals("")) && lastMessage != null) {
                try {
                    nick = lastMessage.getStringAttribute("name");
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
            //如果有锁定助理备注
            String keyName = "CheckZhuLi" + Account.getInstance().getUid();
            sp = getActivity().getSharedPreferences(keyName, Context.MODE_PRIVATE);
            String spName = sp.getString(entity.getUserInfo().getUid(), null);
            if (spName != null) {
                nick = spName;
            }


            if (!TextUtils.isEmpty(remarkUid) && remarkUid.equals(entity.getUserInfo().getUid())) {
                //如果本次修改成功了
                nick = remark;
            }
            viewHolder.nameLabel.setText(nick);

            // Picks the name colour for the fixed uids 10000, 80000 and 12345; every other uid
            // gets gray_normal.
            if (entity.getUserInfo().getUid().equals("10000")) {
                viewHolder.nameLabel.setTextColor(getResources().getColor(R.color.listener_tag_red));
            } else if (entity.getUserInfo().getUid().equals("80000")) {
                viewHolder.nameLabel.setTextColor(getResources().getColor(R.color.bg_default_color));
            } else if (entity.getUserInfo().getUid().equals("12345")) {
                viewHolder.nameLabel.setTextColor(getResources().getColor(R.color.bg_color));
            } else {
                viewHolder.nameLabel.setTextColor(getResources().getColor(R.color.gray_normal));
            }
            if (lastMessage != null) {
                viewHolder.msgTime.setVisibility(View.VISIBLE);
                // Message time is in milliseconds and is divided down to seconds both for display
                // and for the entity's receive time; for example, 5,250 ms becomes 5.
                viewHolder.msgTime.setText(DataUtil.getStandardDate(lastMessage.getMsgTime() / 1000));
                entity.setReceiveTime(lastMessage.getMsgTime() / 1000);
                switch (lastMessage.getType()) {
                    case TXT: {
                        TextMessageBody textMessageBody = (TextMessageBody) lastMessage.getBody();
                        try {
                            // If the "info" attribute holds JSON whose systemType is 100, the
                            // message is removed from the conversation. Any parse or number error
                            // is swallowed. The row still uses the lastMessage it has already
                            // read.
                            if (lastMessage.getStringAttribute("info") != null) {

                                JSONObject data = new JSONObject(lastMessage.getStringAttribute("info"));
                                if (data.has("systemType")) {
                                    String systemType = data.getString("systemType");
                                    switch (Integer.valueOf(systemType)) {
                                        case 100:
                                            conversation.getMessage(lastMessage.getMsgId());
                                            conversation.removeMessage(lastMessage.getMsgId());
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Reading msgType decides the format. If it throws, the text is shown with
                        // smileys. Otherwise the text is phrased as a recommendation, depending on
                        // who sent it and whether groupName is set.
                        try {
                            // throws when the message carries no msgType, i.e. a plain text message
                            lastMessage.getIntAttribute("msgType");
                            // A missing "name" attribute throws EaseMobException here too, so the
                            // message falls back to the smiley text branch.
                            if (lastMessage.getStringAttribute("name").equals(Account.getInstance().getUsername())) {
                                viewHolder.msgLabel.setText("你推荐了" + textMessageBody.getMessage());
                            } else {
                                try {
                                    // This call is used only for the exception it throws. When
                                    // groupName is present, the "name:" form is used; when it is
                                    // absent, the "向你推荐了" form is used.
                                    lastMessage.getStringAttribute("groupName");
                                    viewHolder.msgLabel.setText(lastMessage.getStringAttribute("name") + ":推荐了" + textMessageBody.getMessage());
                                } catch (Exception e) {
                                    viewHolder.msgLabel.setText(lastMessage.getStringAttribute("name") + "向你推荐了" + textMessageBody.getMessage());
                                }
                            }
                            MyLog.e(lastMessage.getStringAttribute("name"));
                        } catch (EaseMobException e) {
                            // SmileUtils turns the emoji markers in the raw text into image spans.
                            Spannable span = SmileUtils.getSmiledText(getContext(), textMessageBody.getMessage());
                            viewHolder.msgLabel.setText(span, TextView.BufferType.SPANNABLE);
                        }

                        // An invite-call text is removed from the conversation only when it holds
                        // more than one message, so the conversation never becomes empty. This
                        // bind still shows the removed text.
                        if (textMessageBody.getMessage().equals(Msg.SPECIAL_WORD_INVITE_CALL) && conversation.getMsgCount() > 1) {
                            conversation.removeMessage(lastMessage.getMsgId());
                        }
                        // A "mainUid" attribute marks the chat as going through an assistant. The
                        // marker appears only when no preferences name overrides this uid. The
                        // entity stores mainUid, or "" when it is absent or unreadable.
                        try {
                            if (lastMessage.getStringAttribute("mainUid") != null) {
                                if (spName == null) {
                                    viewHolder.vZhuli.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.vZhuli.setVisibility(View.INVISIBLE);
                                }
                                entity.setTalkWithZhuliByMainUid(lastMessage.getStringAttribute("mainUid"));
                            } else {
                                viewHolder.vZhuli.setVisibility(View.INVISIBLE);
                                entity.setTalkWithZhuliByMainUid("");
                            }
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            viewHolder.vZhuli.setVisibility(View.INVISIBLE);
                            entity.setTalkWithZhuliByMainUid("");
                        }
                        break;
                    }
                    // Non-text messages get fixed placeholder text for images, voice and any other
                    // type.
                    case IMAGE:
                        viewHolder.msgLabel.setText("[图片]");
                        break;
                    case VOICE:
                        viewHolder.msgLabel.setText("[语音]");
                        break;
                    default:
                        viewHolder.msgLabel.setText("新的消息");
                        break;

                }
            } else {
                viewHolder.vZhuli.setVisibility(View.INVISIBLE);
            }

            // Hides the unread badge when there are no unread messages. A single chat shows its
            // own count; other types show the presenter's group count only when that count is
            // above zero.
            if (conversation.getUnreadMsgCount() <= 0) {
                viewHolder.msgNumLabel.setVisibility(View.GONE);
            } else {
                if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                    viewHolder.msgNumLabel.setText("" + conversation.getUnreadMsgCount());
                } else if (msgPresenter.getUnReadGroupNum() > 0) {
                    viewHolder.msgNumLabel.setText("" + msgPresenter.getUnReadGroupNum());
                }
                viewHolder.msgNumLabel.setVisibility(View.VISIBLE);
            }
            // Uid 12345 gets a fixed picture, any other non-empty uid gets its user picture by
            // uid, and an empty uid loads nothing.
            if (entity.getUserInfo().getUid().equals("12345")) {
                ImageLoader.getInstance().displayImage("http://images.example/image/my_account_list.png", viewHolder.thumb);
            } else if (!entity.getUserInfo().getUid().equals("")) {
                ImageLoader.getInstance().displayImage(User.getUserPic(entity.getUserInfo().getUid(), "normal.png"), viewHolder.thumb);
            }

            MsgEntity.UserInfo userInfo = entity.getUserInfo();
            // The level icon is loaded first and then hidden for uids 10000 and 80000 and for rows
            // named from preferences. User type "11" runs last, so it always shows the fixed icon.
            UserViewHelper.loadAllUserTypeLevelImg(viewHolder.vLabel, userInfo.getUid(), userInfo.getType(), userInfo.getIsV());

            if (entity.getUserInfo().getUid().equals("10000") || entity.getUserInfo().getUid().equals("80000")) {
                viewHolder.vLabel.setVisibility(View.GONE);
            }
            if (spName != null) {
                viewHolder.vLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entity.getUserType()) && entity.getUserType().equals("11")) {
                viewHolder.vLabel.setVisibility(View.VISIBLE);
                viewHolder.vLabel.setImageResource(R.drawable.image_xiaomishu);
            }
            // Logs a Umeng event for the synthetic row, for type "11" and for uid 10000. Type "11"
            // opens ChatActivity directly with uid and type; every other row is passed to the
            // presenter's clickItem.
            viewHolder.msgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //友盟统计
                    if ("12345".equals(entity.getUserInfo().getUid())) {
                        MobclickAgent.onEvent(getActivity(), "N_Message_Client");
                    } else if ("11".equals(entity.getUserType())) {
                        MobclickAgent.onEvent(getActivity(), "N_Message_Nassistant");
                    } else if ("10000".equals(entity.getUserInfo().getUid())) {
                        MobclickAgent.onEvent(getActivity(), "N_Message_Sysnotification");
                    }
                    if (TextUtils.isEmpty(entity.getUserType()) || !entity.getUserType().equals("11")) {
                        msgPresenter.clickItem(entity);
                    } else {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("uid", entity.getUserInfo().getUid());
                        intent.putExtra("type", entity.getUserType());
                        startActivity(intent);
                    }
                    if (!TextUtils.isEmpty(entity.getTalkWithZhuliByMainUid())) {
                    }


                }
            });

            // Runs after all the bindings above, so the synthetic row always shows fixed text,
            // with its time and unread badge hidden.
            if (entity.getUserInfo().getUid().equals("12345")) {
                viewHolder.msgLabel.setText("将心比心，用心倾听");
                viewHolder.msgTime.setVisibility(View.INVISIBLE);
                viewHolder.msgNumLabel.setVisibility(View.INVISIBLE);
            }

            // Fixed uids and uids parsed in the range 60001 to 70000 only get a refusal toast; any
            // other uid opens showDelDialog. A uid that cannot be parsed as a long throws
            // NumberFormatException. Returning true consumes the long press.
            viewHolder.msgBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    switch (entity.getUserInfo().getUid()) {
                        case "10000":
                            showToast("亲不能删除系统通知哦~", false);
                            break;
                        case "80000":
                            showToast("亲不能删除客服哦~", false);
                            break;
                        case "12345":
                            showToast("亲不能删除客户哦~", false);
                            break;
                        default:
                            if (Long.parseLong(entity.getUserInfo().getUid()) >= 60001 && Long.parseLong(entity.getUserInfo().getUid()) <= 70000) {
                                showToast("亲不能删除小秘书哦~", false);
                                break;
                            } else {
                                showDelDialog(getContext(), entity);
                            }
                    }
                    return true;
                }
            });


        }


    }

    /**
     * Both methods supply no data; rows reach the adapter only through addItem.
     */
    class MsgQueryData implements IDataQuery<MsgEntity> {
        @Override
        public List<MsgEntity> query(int index, int count) {
            return null;
        }

        @Override
        public void queryAsync(int index, int count, IQueryDataResponse<List<MsgEntity>> iQueryDataResponse) {

        }
    }

    /**
     * Caches the item_msg views for one row. msgBtn is the msg_layout container that receives the
     * click and long-click listeners.
     */
    class ViewHolder extends BaseViewHolder {
        TextView nameLabel;
        TextView msgTime;
        TextView msgNumLabel;
        TextView msgLabel;
        ImageView thumb;
        ImageView vLabel;
        ImageView vZhuli;
        LinearLayout msgBtn;


        public ViewHolder(View convertView) {
            super(convertView);
            nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
            thumb = (ImageView) convertView.findViewById(R.id.thumb);
            msgTime = (TextView) convertView.findViewById(R.id.msgTime);
            msgNumLabel = (TextView) convertView.findViewById(R.id.msgNumLabel);
            msgLabel = (TextView) convertView.findViewById(R.id.msgLabel);
            msgBtn = (LinearLayout) convertView.findViewById(R.id.msg_layout);
            vLabel = (ImageView) convertView.findViewById(R.id.vLabel);
            vZhuli = (ImageView) convertView.findViewById(R.id.vZhuli);
        }
    }


}

/*
 * Drives the chat screen for one single or group conversation. It handles input-bar clicks, the
 * press-to-speak gesture, list scrolling and incoming IM SDK events, and it builds outgoing text,
 * image and voice messages. Each send path raises timesSend and must pass the isShowBuyTxtTips
 * gate. It then tags and addresses the message through setMainUid and the aidUid/order rule, runs
 * IMListener, appends the message to the ChatModel conversation and refreshes the
 * NewMessageAdapter. State is shared through ChatModel, static ChatActivity and AppApplication
 * fields, and SharePref keys built from the own uid and the peer uid. setAdapter must be called
 * before any send, scroll load or event handling, because those paths call the adapter.
 */
package com.app.pinealgland.fragment.presender;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.model.ChatModel;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.adapter.NewMessageAdapter;
import com.app.pinealgland.cppphone.CCPHelper;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.MemberEntity;
import com.app.pinealgland.fragment.ChatMessageFragment;
import com.app.pinealgland.fragment.view.IChatMessageView;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.CommonUtils;
import com.app.pinealgland.im.ExpressionAdapter;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.im.SmileUtils;
import com.app.pinealgland.im.VoicePlayClickListener;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;
import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagePresenter {
    /**
     * Guards scroll so that only one older-page load runs at a time; it is set before the load and
     * cleared on every exit path.
     */
    private boolean isloading;
    /**
     * Editor kept in a field so sendText can persist the per-uid "sendMemberMsg" flag.
     */
    private SharedPreferences.Editor edit;
    /**
     * Page size for loading older messages from the database; a page shorter than this ends
     * paging.
     */
    private final int pagesize = 20;
    /**
     * Static, so constructing another presenter overwrites the conversation id that every instance
     * reads. It holds the peer uid in single chats or the group number in group chats.
     */
    public static String uid;
    private boolean hadShowBuyTips;
    private Boolean isDown = true;
    /**
     * Cleared once the database returns fewer than pagesize messages, which stops further
     * top-of-list loads.
     */
    private boolean haveMoreData = true;
    private NewMessageAdapter adapter;
    /**
     * Hint text put in the input box for customer-to-customer chats without an order.
     */
    private String msg;
    /**
     * When non-null, and the chat is single with no order, outgoing messages are addressed here
     * instead of to uid.
     */
    private String aidUid;
    /**
     * "1" hides the gift button and the bottom bar in group chats.
     */
    private String isBlocking;
    private IChatMessageView mChatMessageView;
    private ChatModel chatModel;
    private static final String IS_FIRST = "1";


    /**
     * Falls back to the static ChatActivity.aidUid when no aidUid is passed. timesSend is restored
     * from SharePref under the key ownUid + "_531_prompt_count_" + peerUid, so the send count
     * survives reopening the chat. chatModel.getUser() must be non-null at this point.
     */
    public ChatMessagePresenter(String uid, int chatType, String isBlocking, IChatMessageView chatMessageView, String aidUid) {
        mChatMessageView = chatMessageView;
        this.uid = uid;
        this.aidUid = aidUid != null ? aidUid : ChatActivity.aidUid;
        this.isBlocking = isBlocking;
        chatModel = ChatModel.getInstance(uid, chatType);
        timesSend = SharePref.getInstance().getInt(Account.getInstance().getUid() + "_531_prompt_count_" + chatModel.getUser().getUid());
        // Only group chats fetch members, because only sendText's group branch reads groupMembers
        // to resolve @mentions.
        if(isChatTypeGroup()){
            groupMembers = getGroupMembers(uid);
        }
    }

    /** The assistant the chat info names, when it arrives after this page was made. */
    public void setAidUid(String aidUid) {
        this.aidUid = aidUid;
    }

    private List<MemberEntity> groupMembers;
    /**
     * Returns the list at once, empty. The HTTP callback fills it later, so a caller that reads it
     * right after the call sees no members until the response arrives. On failure the list stays
     * empty; a JSON error part way leaves only the members parsed so far.
     */
    public List<MemberEntity> getGroupMembers(String groupNo) {
        final List<MemberEntity> list = new ArrayList<>();

        Map<String, String> params = new HashMap<>();
        params.put("groupNo", groupNo);
        RequestParams rpms = HttpClient.getRequestParams(params);
        HttpClient.postAsync("http://api.example/app/chatGroup/memberList", rpms, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Members are read from data.list in the response. For example, a list of
                    // three entries that includes the own account adds two.
                    JSONArray jsa = response.getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < jsa.length(); i++) {
                        MemberEntity memberEntity = new MemberEntity();
                        memberEntity.parse(jsa.getJSONObject(i));
                        //自己不加入list
                        if(!memberEntity.getUid().equals(Account.getInstance().getUid())){
                            list.add(memberEntity);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFail(Throwable throwable, String code, String message) {

            }
        });

        return list;
    }

    /**
     * 按住说话listener
     */
    public boolean onTouchPressToSpeak(ChatActivity activity, View v, MotionEvent event) {
        // 满足任一条件才允许发送语音
        if (!(!TextUtils.isEmpty(ChatActivity.type) && "11".equals(ChatActivity.type)
                || "11".equals(Account.getInstance().getUser().type)
                || hasOrder()
                || "1".equals(Account.getInstance().getType()) && !"1".equals(chatModel.getUser().getType())
                || uid.equals("80000")
                || chatModel.getChatType() != ChatPresenter.CHATTYPE_SINGLE
                || !ChatActivity.talkWithZhuliByMainUid.equals("") || ChatActivity.isZhuli)) {
            // Returning false leaves the touch unconsumed, so no recording starts. Recording is
            // allowed when any of these holds: type "11" on the activity or on the own user, an
            // existing order, own type "1" while the peer is not "1", uid "80000", a non-single
            // chat, a non-empty talkWithZhuliByMainUid, or isZhuli.
            return false;
        }

        // canTalk may already have opened the gift page; in that case the gesture is dropped.
        if (!canTalk()) {
            return false;
        }

        //判断是否允许说话
        if(chatModel.getBlackType() != null && !"0".equals(chatModel.getBlackType())){
            // Any non-null blackType other than "0" blocks recording and shows the
            // rejected-message tip.
            mChatMessageView.showChatMessageTips("消息已发出，但被对方拒收了");
            return false;
        }

        // When activity.trySpeak() returns true, the gesture ends here without recording.
        if(activity.trySpeak()){
            return false;
        }

        // The gesture runs as a small state machine. DOWN starts recording, MOVE updates the hint
        // depending on whether the finger is above the button, UP stops and then sends or
        // discards, and any other action (such as cancel) discards.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view pager is disabled while the finger is down so horizontal moves don't
                // swipe pages. Both UP and the default branch enable it again.
                activity.disableViewPager();
                if (!CommonUtils.isExitsSdcard()) {
                    String st4 = activity.getResources().getString(R.string.Send_voice_need_sdcard_support);
                    Toast.makeText(activity, st4, Toast.LENGTH_SHORT).show();
                    return false;
                }
                try {
                    v.setPressed(true);
                    // The wake lock is held for the whole recording. The UP, default and failure
                    // paths each release it when held.
                    mChatMessageView.getWakeLock().acquire();
                    // Stops any voice clip being played before a new recording starts.
                    if (VoicePlayClickListener.isPlaying)
                        VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    mChatMessageView.getRecordingContainer().setVisibility(View.VISIBLE);
                    mChatMessageView.getRecordingHint().setText(activity.getString(R.string.move_up_to_cancel));
                    mChatMessageView.getRecordingHint().setBackgroundColor(Color.TRANSPARENT);
                    // The recording is keyed by uid; UP later asks the recorder for the file name
                    // with the same uid.
                    mChatMessageView.getVoicRecorder().startRecording(null, uid, activity.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure path: undoes the pressed state, wake lock, partial recording and
                    // overlay, then shows a recording-failed toast.
                    v.setPressed(false);
                    if (mChatMessageView.getWakeLock().isHeld())
                        mChatMessageView.getWakeLock().release();
                    if (mChatMessageView.getVoicRecorder() != null)
                        mChatMessageView.getVoicRecorder().discardRecording();
                    mChatMessageView.getRecordingContainer().setVisibility(View.INVISIBLE);
                    Toast.makeText(activity, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Consuming DOWN is what makes the view receive the following MOVE and UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to the pressed view, so a negative value means the finger has
                // slid above its top edge. The hint then switches to release-to-cancel.
                if (event.getY() < 0) {
                    mChatMessageView.getRecordingHint().setText(activity.getString(R.string.release_to_cancel));
                    mChatMessageView.getRecordingHint().setBackgroundResource(R.drawable.recording_text_hint_bg);
                } else {
                    mChatMessageView.getRecordingHint().setText(activity.getString(R.string.move_up_to_cancel));
                    mChatMessageView.getRecordingHint().setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            case MotionEvent.ACTION_UP:
                activity.enableViewPager();
                v.setPressed(false);
                mChatMessageView.getRecordingContainer().setVisibility(View.INVISIBLE);
                if (mChatMessageView.getWakeLock().isHeld())
                    mChatMessageView.getWakeLock().release();
                // The same above-the-top test as MOVE decides whether the release discards the
                // recording or sends it.
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    mChatMessageView.getVoicRecorder().discardRecording();

                } else {
                    // stop recording and send voice file
                    String st1 = activity.getResources().getString(R.string.Recording_without_permission);
                    String st2 = activity.getResources().getString(R.string.The_recording_time_is_too_short);
                    String st3 = activity.getResources().getString(R.string.send_failure_please);
                    try {
                        // The returned length picks the outcome. A positive value such as 3
                        // becomes sendVoice(path, name, "3", false); -1011 shows the no-permission
                        // toast; any other value shows the too-short toast.
                        int length = mChatMessageView.getVoicRecorder().stopRecoding();
                        if (length > 0) {
                            sendVoice(mChatMessageView.getVoicRecorder().getVoiceFilePath(),mChatMessageView.getVoicRecorder()
                                    .getVoiceFileName(uid), Integer.toString(length), false);
                        } else if (length == -1011) {
                            Toast.makeText(activity, st1, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, st2, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, st3, Toast.LENGTH_SHORT).show();
                    }

                }

                return true;
            // Any other action, e.g. ACTION_CANCEL, undoes everything like a discard and returns
            // false.
            default:
                activity.enableViewPager();
                v.setPressed(false);
                mChatMessageView.getRecordingContainer().setVisibility(View.INVISIBLE);
                if (mChatMessageView.getWakeLock().isHeld())
                    mChatMessageView.getWakeLock().release();
                if (mChatMessageView.getVoicRecorder() != null)
                    mChatMessageView.getVoicRecorder().discardRecording();
                return false;
        }
    }


    /**
     * CHATTYPE_GROUP is treated as a group chat everywhere in this class. CHATTYPE_SINGLE selects
     * the single-chat paths.
     */
    public boolean isChatTypeGroup() {
        return chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP;
    }

    /**
     * Loads one older page when the list comes to rest at its top, and shows or hides the activity
     * info box by scroll position.
     */
    public void scroll(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isDown = false;
                // 判断滚动到顶部
                if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                    isloading = true;
                    mChatMessageView.setLoadMoreVisibility(View.VISIBLE);
                    // With no messages there is no anchor id to load before, so only the spinner
                    // state is reset.
                    if (chatModel.getConversation().getAllMessages().size() > 0) {
                        EMMessage firstMsg = chatModel.getConversation().getAllMessages().get(0);
                        List<EMMessage> messages = null;

                        try {
                            // 获取更多messges，调用此方法的时候从db获取的messages
                            // sdk会自动存入到此conversation中
                            if (chatModel.getChatType() == ChatPresenter.CHATTYPE_SINGLE) {
                                // Loading uses the first message's id as the anchor. Single chats
                                // and group chats use different DB loaders.
                                messages = chatModel.getConversation().loadMoreMsgFromDB(firstMsg.getMsgId(), pagesize);
                            } else {
                                messages = chatModel.getConversation().loadMoreGroupMsgFromDB(firstMsg.getMsgId(), pagesize);
                            }

                        } catch (Exception e1) {
                            // On a loader error the spinner and flag are reset so the next idle at
                            // the top retries. The break also skips the info-box check below.
                            mChatMessageView.setLoadMoreVisibility(View.GONE);
                            isloading = false;
                            break;
                        }

                        try {
                            // Pauses the calling thread 300 ms before refreshing; an interruption
                            // is ignored.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }

                        if (messages.size() != 0) {
                            if (messages.size() > 0) {
                                // refreshSeekTo(size - 1) keeps the newest of the loaded rows in
                                // view. For example, with 20 loaded it seeks to position 19, the
                                // row just above the previously first message.
                                adapter.refreshSeekTo(messages.size() - 1);
                            }

                            // A short page such as 12 ends paging. A full page of 20 keeps paging,
                            // so the last load may return 0, which also clears haveMoreData.
                            if (messages.size() != pagesize) {
                                haveMoreData = false;
                            }
                        } else {
                            haveMoreData = false;
                        }

                        mChatMessageView.setLoadMoreVisibility(View.GONE);
                        isloading = false;

                    } else {
                        mChatMessageView.setLoadMoreVisibility(View.GONE);
                        isloading = false;
                    }
                }
                // At the top of a single chat the activity info box is shown, except for uid
                // "80000" and "10000".
                if (view.getFirstVisiblePosition() == 0 && !"80000".equals(uid) && !"10000".equals(uid) && ChatPresenter.CHATTYPE_GROUP != chatModel.getChatType()){
                    mChatMessageView.displayActivityInfoBox();
                }

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // A fling that starts away from the top hides the info box.
                if (view.getFirstVisiblePosition() != 0) {
                    mChatMessageView.hideActivityInfoBox();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }


    /**
     * 送礼物
     */
    public void clickGiftBtn() {
        // In a group the user first picks a recipient from the member list. In a single chat the
        // gift page opens only when not blacklisted, and otherwise nothing happens.
        if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP) {
            mChatMessageView.gotoGroupMemberList(uid, "0", "gift");
        } else {
            if (chatModel.getBlackType() == null || "0".equals(chatModel.getBlackType())){
                mChatMessageView.gotoGift(chatModel.getUser(), uid, R.id.rb2);
            }
        }
    }


    /**
     * 点击更多
     */
    public void clickMore() {
        // The blacklist check comes before canTalk, so a blacklisted user sees the tip and is
        // never redirected to the gift page.
        if(chatModel.getBlackType() != null && !"0".equals(chatModel.getBlackType())){
            mChatMessageView.showChatMessageTips("对方已将您拉黑");
            return;
        }

        if (!canTalk()) return;
        // Toggles the more panel. A closed panel opens on the button grid with the emoji grid
        // hidden. An open panel closes; if it was showing emoji, the button grid is also restored
        // for the next open.
        if (mChatMessageView.getMoreVisibility() == View.GONE) {
            mChatMessageView.hideKeyboard();
            mChatMessageView.setLayoutMoreVisibility(View.VISIBLE);
            mChatMessageView.setBtnContainVisibility(View.VISIBLE);
            mChatMessageView.setEmojiLayoutVisibility(View.GONE);
        } else {
            if (mChatMessageView.getEmojiVisibility() == View.VISIBLE) {
                mChatMessageView.setEmojiLayoutVisibility(View.GONE);
                mChatMessageView.setBtnContainVisibility(View.VISIBLE);
                mChatMessageView.setLayoutMoreVisibility(View.GONE);
            } else {
                mChatMessageView.setLayoutMoreVisibility(View.GONE);
            }

        }
    }

    /**
     * 点击笑脸图标
     */
    public void clikcEmoji() {
        // Mirrors clickMore but opens on the emoji grid, hides the button grid and hides the
        // activity info box. Clicking again while open closes the panel.
        if (!canTalk()) return;
        if (mChatMessageView.getMoreVisibility() == View.GONE) {
            mChatMessageView.hideKeyboard();
            mChatMessageView.setLayoutMoreVisibility(View.VISIBLE);
            mChatMessageView.setBtnContainVisibility(View.GONE);
            mChatMessageView.setEmojiLayoutVisibility(View.VISIBLE);
            mChatMessageView.hideActivityInfoBox();
        } else {
            if (mChatMessageView.getEmojiVisibility() == View.VISIBLE) {
                mChatMessageView.setEmojiLayoutVisibility(View.GONE);
                mChatMessageView.setBtnContainVisibility(View.GONE);
                mChatMessageView.setLayoutMoreVisibility(View.GONE);
            } else {
                mChatMessageView.setLayoutMoreVisibility(View.GONE);
            }
        }


    }

    /**
     * 点击输入框
     */
    public void clickEdit() {
        // When talking is not allowed, canTalk may have opened the gift page; the keyboard is
        // hidden so it doesn't stay up over the blocked input.
        if (!canTalk()) {
            mChatMessageView.hideKeyboard();
            return;
        }
        // Scrolls to the newest message and collapses the emoji and more panels so the keyboard
        // doesn't overlap them.
        mChatMessageView.setListViewLastSelection();
        mChatMessageView.setLayoutMoreVisibility(View.GONE);
        mChatMessageView.setEmojiLayoutVisibility(View.GONE);
        mChatMessageView.setBtnContainVisibility(View.GONE);
    }

    /**
     * 点击语音布局的图标
     */
    public void clickVoice() {
        // Switches the input bar to voice mode: the text box, send and emoji buttons are hidden,
        // and press-to-speak plus the keyboard switch are shown.
        mChatMessageView.hideKeyboard();
        mChatMessageView.setLayoutMoreVisibility(View.GONE);
        mChatMessageView.setBtnSendVisibility(View.GONE);
        mChatMessageView.setEditTextLayoutVisibility(View.GONE);
        mChatMessageView.setEmojiLayoutVisibility(View.GONE);
        mChatMessageView.setBtnSetModeVoiceVisibility(View.GONE);
        mChatMessageView.setBtnMoreVisibility(View.VISIBLE);
        mChatMessageView.setBtnSetModeKeyboardVisibility(View.VISIBLE);
        mChatMessageView.setBtnPressToSpeakVisibility(View.VISIBLE);
        mChatMessageView.setBtnEmojiVisibility(View.GONE);
        mChatMessageView.setBtnContainVisibility(View.VISIBLE);
    }

    /**
     * 发送按钮
     */
    public void clickSend(int sendType, String sendusername, String senduid, String aidUid) {
        // Steps run in order: the talk gate, the blacklist check, the per-peer counter, the send,
        // then the online-user notice. A blacklisted send clears the text box but sends nothing.
        if (!canTalk()) return;
        //判断是否允许说话
        if (chatModel.getBlackType() != null && !"0".equals(chatModel.getBlackType())) {
            mChatMessageView.showChatMessageTips("消息已发出，但被对方拒收了");
            mChatMessageView.setEditText("");
            return;
        }

        // Only for peers of type "1", a counter is kept under ownUid_msgCount_peerUid. The first
        // send stores "0" and later sends add one, so a stored "2" becomes "3".
        if ("1".equals(chatModel.getUser().getType())) {
            if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "_" + "msgCount_" + uid))) {// 避免sp为空时异常
                String strMsgCount = SharePref.getInstance().getString(Account.getInstance().getUid() + "_" + "msgCount_" + uid);
                int intMsgCount = Integer.parseInt(strMsgCount) + 1;
                SharePref.getInstance().saveString(Account.getInstance().getUid() + "_" + "msgCount_" + uid, intMsgCount + "");

            } else {
                SharePref.getInstance().saveString(Account.getInstance().getUid() + "_" + "msgCount_" + uid, "0");
            }
        }

        // A card send (sendType 30000) uses sendusername as the text body; any other send takes
        // the input box content.
        String s = (sendType == 30000) ? sendusername : mChatMessageView.getEditTextContent();
        sendText(s,sendType,senduid,sendusername);

        // When the chat model's online uid is not the own account, that online user is notified of
        // the send.
        if (!Account.getInstance().getUid().equals(chatModel.getOnlineUid())) {
            chatModel.sendMsgToOnlineUser();
        }

    }

    /**
     * 点击键盘图标
     */
    public void clickKeyBoard() {
        // Restores text mode. Send shows only when the box already holds text; otherwise the more
        // button shows.
        mChatMessageView.setEditTextLayoutVisibility(View.VISIBLE);
        mChatMessageView.setLayoutMoreVisibility(View.GONE);
        mChatMessageView.setBtnSetModeVoiceVisibility(View.VISIBLE);
        mChatMessageView.setBtnSetModeKeyboardVisibility(View.GONE);
        mChatMessageView.getEditText().requestFocus();
        mChatMessageView.setBtnEmojiVisibility(View.VISIBLE);
        mChatMessageView.setBtnPressToSpeakVisibility(View.GONE);
        if (TextUtils.isEmpty(mChatMessageView.getEditTextContent())) {
            mChatMessageView.setBtnMoreVisibility(View.VISIBLE);
            mChatMessageView.setBtnSendVisibility(View.GONE);
        } else {
            mChatMessageView.setBtnMoreVisibility(View.GONE);
            mChatMessageView.setBtnSendVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap in the emoji grid, and only in text mode, i.e. while the keyboard-switch
     * button is not visible. A normal item reads the public static SmileUtils field named after
     * the item through reflection and appends its rendered text. Unknown names throw and are
     * caught below.
     */
    public void clickItem(Context context, ExpressionAdapter emojis, int position) {
        String filename = emojis.getItem(position);
        try {
            // 文字输入框可见时，才可输入表情
            if (mChatMessageView.getBtnModeKeyBoardVisibility() != View.VISIBLE) {

                if (filename != "delete_expression") { // 不是删除键，显示表情
                    // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                    Class<?> clz = Class.forName("com.app.pinealgland.im.SmileUtils");
                    Field field = clz.getField(filename);
                    mChatMessageView.appendEditContent(SmileUtils.getSmiledText(context, (String) field.get(null)));
                } else { // 删除文字或者表情
                    // The delete key removes a whole emoji token when the text from the last "["
                    // to the cursor is a known key. For example, with "ab[x]" and the cursor at 5,
                    // "[x]" as a key gives delete(2,5); otherwise delete(4,5) removes one
                    // character.
                    if (!TextUtils.isEmpty(mChatMessageView.getEditTextContent())) {

                        int selectionStart = mChatMessageView.getEditText().getSelectionStart();// 获取光标的位置
                        if (selectionStart > 0) {
                            String body = mChatMessageView.getEditTextContent().substring(0, selectionStart);
                            int lastIndex = body.lastIndexOf("[");// 获取最后一个表情的位置
                            if (lastIndex != -1) {
                                CharSequence cs = body.substring(lastIndex, selectionStart);
                                if (SmileUtils.containsKey(cs.toString()))
                                    mChatMessageView.getEditText().getEditableText().delete(lastIndex, selectionStart);
                                else
                                    mChatMessageView.getEditText().getEditableText().delete(selectionStart - 1, selectionStart);
                            } else {
                                mChatMessageView.getEditText().getEditableText().delete(selectionStart - 1, selectionStart);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送文本消息
     */
    public void sendText(String content, int sendType, String senduid, String sendName) {
        // The counter rises before the gate, so attempts the gate blocks still count. When the
        // gate returns false nothing is sent and the input box keeps its text. Empty content also
        // counts but sends nothing.
        timesSend++;
        if(isShowBuyTxtTips()){
            // lastChatUid is set to uid before addressing, so the receipt choices below send to
            // this conversation.
            AppApplication.lastChatUid=uid;
            if (content.length() > 0) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                    message.setAttribute("groupName", mChatMessageView.getTitle());
                    StringBuffer sb = new StringBuffer();
                    // Each member whose "@username " (with trailing space) appears in the text
                    // adds uid + "_". The trailing underscore is then cut, so mentions of uids 7
                    // and 9 give "7_9". If groupMembers has not arrived yet, no mentions are
                    // found.
                    for (MemberEntity enyity : groupMembers){
                        if(content.contains("@"+ enyity.getUsername()+ " ")){
                            sb.append(enyity.getUid() + "_");
                        }
                    }

                    String str = sb.toString();
                    if(!TextUtils.isEmpty(str)){
                        //去掉最后一个_
                        if("_".equals(String.valueOf(str.charAt(str.length() -1)))){
                            str = str.substring(0,str.length() - 1);
                        }

                        //这里需要设置真正的字符串
                        message.setAttribute("antanUids",str);
                    }
                }
                message.setAttribute("isWarn", true);

                TextMessageBody txtBody = new TextMessageBody(content);
                //当对方用户第一次回复之前，提示须知
                if(!ChatActivity.isSend && aidUid != null && !adapter.isCallPaid() && !adapter.isTextPaid() && !adapter.isVideoPaid()){
                    sendSysText("isTextOrderPayMsg","助理正在接待");
                    ChatActivity.isSend = true;
                }

                // 设置消息body
                message.addBody(txtBody);
                //绑定到对应的小号
                setMainUid(message);
                if ("1".equals(message.getStringAttribute("isReward", ""))) {
                    message.setReceipt(AppApplication.lastChatUid);
                } else{
                    // Group chats, chats without an aidUid and chats with an existing order go to
                    // lastChatUid, which was just set to uid. Otherwise the message is addressed
                    // to aidUid, tagged with the main account uid.
                    if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP || aidUid == null || hasOrder()) {
                        message.setReceipt(AppApplication.lastChatUid);
                    } else {
                        message.setAttribute("mainUid", uid);
                        message.setReceipt(aidUid);
                    }
                }

                // Helper mode overrides any mainUid set by setMainUid or the addressing branch
                // above.
                if (!ChatActivity.talkWithZhuliByMainUid.equals("")){
                    message.setAttribute("mainUid", ChatActivity.talkWithZhuliByMainUid);
                }

                try {
                    // The push title is "username:content". The card attributes are added only for
                    // sendType 30000; a JSON error skips the remaining attributes but still sends.
                    String push_title = Account.getInstance().getUsername() + ":" + content;
                    message.setAttribute("em_apns_ext", new JSONObject().put("em_push_title", push_title));
                    message.setAttribute("name", "" + Account.getInstance().getUsername());
                    if(sendType == 30000){
                        message.setAttribute("cardName", sendName);
                        message.setAttribute("cardUid", senduid);
                        message.setAttribute("msgType", 30000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //投资模式 投资用户 消息 监控 匹配 返回true继续监控 else 监控完毕
                IMListener();

                // IMListener ran before this add, so its count of own sent messages excludes the
                // current one.
                chatModel.getConversation().addMessage(message);
                // Adding to the conversation and refreshing hands the message to the adapter,
                // which shows it; refreshLocalMsgList then updates the model's local list.
                adapter.refreshSelectLast();
                mChatMessageView.setEditText("");

                chatModel.refreshLocalMsgList();


                //对方离线时提示
                if ("1".equals(chatModel.getUser().getOffLine()) && ChatActivity.talkWithZhuliByMainUid.equals("") && ChatActivity.aidUid == null) {
                    // The busy notice is added as a received local message only when the peer is
                    // offline, helper mode is off and ChatActivity has no aidUid.
                    addMsgLocal("忙碌中，稍后马上回来");
                }


                // Once per uid in single chats with a non-empty remind, the server is informed and
                // the flag uid + "sendMemberMsg" = "1" is committed so later sends skip it. The
                // own account uid goes into the aidUid parameter.
                if (!ChatActivity.sp.getString(uid + "sendMemberMsg", "-1").equals("1") && ChatActivity.remind != null && !ChatActivity.remind.equals("") && ChatPresenter.CHATTYPE_GROUP != chatModel.getChatType()) {
                    sendMemberSysMsg(uid, Account.getInstance().getUid());
                    edit = ChatActivity.sp.edit();
                    edit.putString(uid + "sendMemberMsg", "1");
                    edit.commit();
                }

            }
        }

    }

    /**
     * Copies mainUid from the last conversation message, so every later send stays bound to the
     * same account. An EaseMobException while reading it leaves the message untagged.
     */
    private void setMainUid(EMMessage message) {
        // 只要跟对方发送消息，就应该在第一次给对应的小号打标记
        try {
            EMMessage lastMessage = chatModel.getConversation().getLastMessage();

            if (lastMessage != null) {
                String mainUid = lastMessage.getStringAttribute("mainUid");
                if (mainUid != null) {
                    message.setAttribute("mainUid", mainUid);
                }
            }
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息 监控 匹配 返回true继续监控 else 监控完毕
     */
    private void IMListener() {
        // Runs only when monitoring is "1". It counts the conversation's messages sent from the
        // own uid. A type "1" peer with a commend message and zero own sends gets that message
        // inserted locally.
        if ("1".equals(chatModel.getIsMonitor())) {
            List<EMMessage> msgLists = chatModel.getConversation().getAllMessages();
            int mySendNum = 0;
            for (int i = 0; i < msgLists.size(); i++) {
                if (msgLists.get(i).getFrom().equals(Account.getInstance().getUid())) {
                    mySendNum = mySendNum + 1;
                }
            }

            //投资模式 如果是投资模式并且是第一条消息
            if ("1".equals(chatModel.getUser().getType()) && !TextUtils.isEmpty(chatModel.getCommendMsg()) && mySendNum == 0) {
                addMsgLocal(chatModel.getCommendMsg(), "isLocalMsg");
            }

            //已发送消息数未达到监控上限时继续监控
            if (mySendNum < Integer.valueOf(chatModel.getMonitorLimit())) {
                chatModel.postIMListener();
            }
        }

    }


    /**
     * Must be set before sends, scroll loads or SDK events, all of which call the adapter.
     */
    public void setAdapter(NewMessageAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 编辑框内容改变时回调该方法
     * @param s
     */
    public void afterEditextChange(String s) {
        // Caps input at 200 characters by writing back the first 200; 205 typed characters become
        // 200. The button toggle below still tests the string that was passed in.
        if (s.length() > 200) {
            mChatMessageView.showChatMessageTips("最多输入200个字");
            mChatMessageView.setEditText(s.subSequence(0, 200).toString());

        }

        if (TextUtils.isEmpty(s)) {
            mChatMessageView.setBtnMoreVisibility(View.VISIBLE);
            mChatMessageView.setBtnSendVisibility(View.GONE);
        } else {
            mChatMessageView.setBtnMoreVisibility(View.GONE);
            mChatMessageView.setBtnSendVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是否显示 送礼物 和 发送语音
     */
    public int updateViewByUserState() {
        // Returns 0 and skips the hint and input-mode setup when the chat user or account is
        // missing; otherwise it returns 1. The bottom bar is hidden only for uid "10000".
        int result = 1;
        if ("10000".equals(uid)) {
            mChatMessageView.setBottomLayoutVisibility(View.GONE);
        } else{
            mChatMessageView.setBottomLayoutVisibility(View.VISIBLE);
        }

        // The gift button is hidden for "80000", "10000", a blocked group, or type "11" on the
        // fragment or own user. Helper mode also hides it below.
        if (("80000".equals(uid)) || (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP && "1".equals(isBlocking)) || ("10000".equals(uid)) || (!TextUtils.isEmpty(ChatMessageFragment.type) && ChatMessageFragment.type.equals("11") || ("11".equals(Account.getInstance().getUser().type)))) {
            mChatMessageView.setLiwuVisibility(View.GONE);
        } else {
            mChatMessageView.setLiwuVisibility(View.VISIBLE);
        }

        if (!ChatActivity.talkWithZhuliByMainUid.equals("")) {
            mChatMessageView.setLiwuVisibility(View.GONE);
        }

        if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP) {
            mChatMessageView.setBarBottomVisibility("1".equals(isBlocking) ? View.GONE : View.VISIBLE);
        }

        if (chatModel.getUser() != null && Account.getInstance() != null) {
            // Both sides counting as customers means type "0" on each. With no order in a single
            // chat the purchase hint is shown, but helper mode clears it.
            Boolean toisCustomer = "0".equals(chatModel.getUser().getType());
            Boolean fromisCustomer = "0".equals(Account.getInstance().getType()) ? true : false;
            if (uid != null && !"80000".equals(uid) && !"10000".equals(uid) && toisCustomer && fromisCustomer && !hasOrder() && chatModel.getChatType() == ChatPresenter.CHATTYPE_SINGLE) {
                //非慧员需购买通话包
                msg = "非慧员需购买通话包";
                if (!ChatActivity.talkWithZhuliByMainUid.equals("")) {
                    msg = "";
                }
                mChatMessageView.setEditTextHint(msg);
            }

            // Own accounts of type "1" open single chats (not "80000") in voice mode; everyone
            // else starts in keyboard mode.
            if ("1".equals(Account.getInstance().getType()) && !isChatTypeGroup() && !"80000".equals(uid)) {
                clickVoice();
            } else {
                clickKeyBoard();
            }
        } else {
            return 0;
        }
        return result;

    }

    /**
     * Exposes the model's chat type for callers that compare against the ChatPresenter constants.
     */
    public int getChatType(){
        return chatModel.getChatType();
    }

    /**
     * Loads the conversation, then seeds local welcome or introduction messages only when it holds
     * no messages, so they appear once per empty chat.
     */
    public void setUpConversation() {
        // 获取此会话的所有消息
        chatModel.initConversation(0);
        if (chatModel.getConversation().getMsgCount() == 0) {
            if ("80000".equals(uid)) {
                addMsgLocal("您好，我是示例客服，请问有什么可以帮助您的吗？");
            }

            if ("1".equals(chatModel.getUser().getType())) {
                if (!TextUtils.isEmpty(chatModel.getUser().getExtends().getIntroduce())) {
                    addMsgLocal(chatModel.getUser().getExtends().getIntroduce());
                }

                if (!TextUtils.isEmpty(chatModel.getDTMsg())) {
                    addMsgLocal(chatModel.getDTMsg(), "isLocalMsg");
                }
            }
        }


        // One-time reminders are tracked per uid in ChatActivity.sp under uid + "remind" and uid +
        // "memberRemind". All flags are written through one editor and committed together at the
        // end.
        SharedPreferences.Editor edit = ChatActivity.sp.edit();

        // The remind text is added only when helper mode is active and the chat is not a group.
        if (ChatActivity.remind != null && !ChatActivity.remind.equals("") && !ChatActivity.talkWithZhuliByMainUid.equals("")) {
            if (!ChatActivity.sp.getString(uid + "remind", "-1").equals("1") && ChatPresenter.CHATTYPE_GROUP != chatModel.getChatType()) {
                addMsgLocal(ChatActivity.remind, "isLocalMsg");
                edit.putString(uid + "remind", "1");
            }
        }

        if (ChatActivity.memberRemind != null && !ChatActivity.memberRemind.equals("")) {
            if (!ChatActivity.sp.getString(uid + "memberRemind", "-1").equals("1") && ChatPresenter.CHATTYPE_GROUP != chatModel.getChatType()) {
                addMsgLocal(ChatActivity.memberRemind, "isLocalMsg");
                edit.putString(uid + "memberRemind", "1");
            }
        }
        edit.commit();
    }

    /**
     * Posts uid and aidUid to the server. The response is only logged and failures are ignored, so
     * sendText doesn't wait on it.
     */
    private void sendMemberSysMsg(String uid, String aidUid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("aidUid", aidUid);

        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://api.example/app/assistant/inform", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString() + "----------------------");
            }

            @Override
            protected void onFail(Throwable throwable, String code, String message) {

            }
        });
    }

    //不需要告知用户的消息,直接删除
    private void removeMessage(EMMessage message) {
        // Info JSON with systemType 100 is removed from the sender's conversation; other types are
        // kept. Any exception, such as a missing attribute, bad JSON or a non-numeric systemType,
        // returns silently and keeps the message.
        try {
            if (message.getStringAttribute("info") != null) {
                JSONObject data = new JSONObject(message.getStringAttribute("info"));
                if (data.has("systemType")) {
                    String systemType = data.getString("systemType");
                    switch (Integer.valueOf(systemType).intValue()) {
                        case 100:
                            EMConversation conversation = EMChatManager.getInstance().getConversation(message.getFrom());
                            conversation.removeMessage(message.getMsgId());
                            message.setAttribute("flag", false);
                            boolean flag = message.getBooleanAttribute("flag");
                            break;
                        default:
                            break;
                    }
                }
            }


        } catch (Exception e) {
            return;
        }

    }


    /**
     * Dispatches SDK notifier events. New and offline messages go through addNewMsg, while
     * delivery and read acks flag the stored copy and refresh the list.
     */
    public void handleEMMessage(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: { // 普通消息
                EMMessage message = (EMMessage) event.getData();
                // Filtering runs first. addNewMsg still refreshes afterwards, so a removed message
                // simply drops out of the list.
                removeMessage(message);
                // A null lastChatUid defaults to this conversation so later code has a target.
                if (AppApplication.lastChatUid == null) {
                    AppApplication.lastChatUid = uid;
                }

                addNewMsg(message);
                break;
            }

            case EventDeliveryAck: { // 发送消息送达反馈
                EMMessage message = (EMMessage) event.getData();

                //标记消息已送达
                String msgid = message.getMsgId();
                String from = message.getFrom();
                // Acks are matched by the sender's conversation and message id. A missing
                // conversation or message still refreshes the adapter.
                EMConversation conversation = EMChatManager.getInstance().getConversation(from);
                if (conversation != null) {
                    EMMessage msg = conversation.getMessage(msgid);
                    if (msg != null) {
                        msg.isDelivered = true;
                    }
                }

                adapter.refresh();
                break;
            }
            case EventNewCMDMessage: {
                EMMessage message = (EMMessage) event.getData();
                //获取消息body
                CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
                // The peer may send two actions. "finish_call" releases the current VoIP call, and
                // "payOrderTips" (sent by isShowBuyTxtTips on the other side) shows its prompt
                // text locally, with a default when empty.
                final String action = cmdMsgBody.action;//获取自定义action
                if (action.equals("finish_call")) {
                    String callid = CCPHelper.getInstance().getCallEntity().getCallid();
                    ECDevice.getECVoIPCallManager().releaseCall(callid);
                }
                if (action.equals("payOrderTips")) {
                    String prompt_531 = message.getStringAttribute("prompt_531", "");
                    if(TextUtils.isEmpty(prompt_531)){
                        prompt_531 = "系统已提醒用户下单";
                    }
                    addMsgLocal(prompt_531,"isLocalMsg");
                }
                break;
            }
            case EventReadAck: { // 消息已读回执
                EMMessage message = (EMMessage) event.getData();
                String msgid = message.getMsgId();
                String from = message.getFrom();
                EMConversation conversation = EMChatManager.getInstance().getConversation(from);
                if (conversation != null) {
                    EMMessage msg = conversation.getMessage(msgid);
                    if (msg != null) {
                        msg.isAcked = true;
                    }
                }
                adapter.refresh();


                break;
            }
            case EventOfflineMessage: {//接收离线消息
                // Offline messages are handled one by one, each scheduling its own refresh.
                List<EMMessage> messages = (List<EMMessage>) event.getData();
                for (int i = 0; i < messages.size(); i++) {
                    addNewMsg(messages.get(i));
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 添加新消息并且刷新ui
     */
    public void addNewMsg(EMMessage message) {
        // Group messages are matched by recipient (the group id) and single messages by sender.
        // When aidUid is set, any message triggers a refresh.
        String username = message.getFrom();
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            username = message.getTo();
        }
        // 如果是当前会话的消息，刷新聊天页面
        if (username.equals(uid) || aidUid != null) {
            switch (message.getType()) {
                case TXT:
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    break;
            }
            // The refresh is posted to the UI thread so the adapter and list are touched there,
            // whatever thread delivered the event.
            ThreadHelper.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.refresh(); // 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
                    mChatMessageView.setListViewLastSelection();
                }
            });
        }
    }

    /**
     * Same as addMsgLocal(msg, null), with no marker attribute.
     */
    private void addMsgLocal(String msg) {
        addMsgLocal(msg, null);
    }

    /**
     * 往自己收添加消息
     *
     * @param msg
     */
    public void addMsgLocal(String msg, String type) {
        // Builds a fake received message: sender uid, receipt the own account, direction RECEIVE,
        // named after the peer. It is only added to the local conversation. A non-null type adds
        // that attribute as "1", e.g. "isLocalMsg".
        EMMessage sysMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (type != null) {
            sysMsg.setAttribute(type, "1");
        }
        if (!ChatActivity.talkWithZhuliByMainUid.equals("")) {
            sysMsg.setAttribute("mainUid", ChatActivity.talkWithZhuliByMainUid);
        }

        TextMessageBody txtBody1 = new TextMessageBody(msg);
        sysMsg.setAttribute("name", chatModel.getUser().getUsername());
        // 设置消息body
        sysMsg.addBody(txtBody1);
        sysMsg.setReceipt(Account.getInstance().getUid());
        sysMsg.setFrom(uid);
        sysMsg.direct = EMMessage.Direct.RECEIVE;
        // 把另一个人发来的消息加入到当前会话中
        chatModel.getConversation().addMessage(sysMsg);
        adapter.refreshSelectLast();
    }

    /**
     * 图片
     *
     * @param filePath 本地文件
     */
    public void sendPicture(final String filePath) {
        // Follows the sendText path (counter, gate, mainUid, addressing, helper override,
        // IMListener, add and refresh) without mentions, isWarn or card data. The push title uses
        // an image placeholder.
        timesSend++;
        if (isShowBuyTxtTips()) {
            AppApplication.lastChatUid = uid;
            final String uid = this.uid;
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP) {
                message.setChatType(EMMessage.ChatType.GroupChat);
                message.setAttribute("groupName", mChatMessageView.getTitle());
            }
            message.setAttribute("name", Account.getInstance().getUsername());
            //绑定到对应的小号
            setMainUid(message);

            // Same rule as sendText: group chats, no assistant or an existing order go to
            // lastChatUid; otherwise the image goes to aidUid tagged with mainUid uid.
            if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP || aidUid == null || hasOrder()) {
                message.setReceipt(AppApplication.lastChatUid);
            } else {
                message.setAttribute("mainUid", uid);
                message.setReceipt(aidUid);
            }

            if (!ChatActivity.talkWithZhuliByMainUid.equals("")) {
                message.setAttribute("mainUid", ChatActivity.talkWithZhuliByMainUid);
            }

            try {
                message.setAttribute("em_apns_ext", new JSONObject().put("em_push_title", Account.getInstance().getUsername() + ":[图片]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ImageMessageBody body = new ImageMessageBody(new File(filePath));
            message.addBody(body);


            IMListener();

            chatModel.getConversation().addMessage(message);
            adapter.refreshSelectLast();
            chatModel.refreshLocalMsgList();
        }
    }

    /**
     * 发送文字需要做限制
     */
    private boolean isShowBuyTxtTips(){
        // Returns false only when the do-not-disturb dialog blocks the send; the nudge branch
        // shows a dialog but still returns true. Type "11" returns true before the count is
        // stored.
        if ("11".equals(Account.getInstance().getUser().type) || "11".equals(ChatActivity.type)) {
            return true;
        }

        boolean needShow = true;
        // The count is persisted on every call; the first send of a window also stamps its start
        // time.
        SharePref.getInstance().setInt(Account.getInstance().getUid() + "_531_prompt_count_" + chatModel.getUser().getUid(),timesSend);
        if (1 == timesSend) {
            SharePref.getInstance().setLong(Account.getInstance().getUid() + "_531_prompt_" + chatModel.getUser().getUid(),System.currentTimeMillis());
        }
        long time_531 = SharePref.getInstance().getLong(Account.getInstance().getUid() + "_531_prompt_" + chatModel.getUser().getUid());
        if (0 != time_531) {
            // 1000*60*60*6 = 21,600,000 ms. Once six hours have passed since the window start, the
            // count restarts at 1 with a new start time.
            if (System.currentTimeMillis() - time_531 > 1000 * 60 * 60 * 6) {
                SharePref.getInstance().setInt(Account.getInstance().getUid() + "_531_prompt_count_" + chatModel.getUser().getUid(), 1);
                SharePref.getInstance().setLong(Account.getInstance().getUid() + "_531_prompt_" + chatModel.getUser().getUid(), System.currentTimeMillis());
                timesSend = 1;
            }
        }

        // Both limits come from AppApplication strings, and parseInt throws if either is not
        // numeric. With limits 3 and 2, openTime2 is 5, so nudges fire at sends 3, 5, 6, 7 and
        // onward: multiples of 3, multiples of 5 or any count above 5.
        Integer isGuideBuyOpenLimitNum1 = Integer.parseInt(AppApplication.isGuideBuyOpenLimitNum1);//发消息的限制条数
        Integer isGuideBuyOpenLimitNum2 = Integer.parseInt(AppApplication.isGuideBuyOpenLimitNum2);//发消息的限制条数
        Integer openTime2= isGuideBuyOpenLimitNum1 + isGuideBuyOpenLimitNum2;
        // The do-not-disturb branch requires a single chat, nothing paid, the guide-buy switch
        // "1", a type "1" peer that is not "80000", is_chat_on not "1" and no aidUid.
        if (ChatPresenter.CHATTYPE_GROUP != chatModel.getChatType() && !adapter.isCallPaid() && !adapter.isTextPaid() && !adapter.isVideoPaid() && "1".equals(AppApplication.isGuideBuyOpen) && "1".equals(chatModel.getUser().getType()) && !"80000".equals(uid) && chatModel.getUser() != null && chatModel.getUser().getExtends() != null && !chatModel.getUser().getExtends().getIs_chat_on().equals("1") && aidUid == null) {
            mChatMessageView.showBuyTipsDialog("对方已开启勿扰模式，下单可以聊天。", "再看看", "现在下单");
            needShow = false;
        } else if (!adapter.isCallPaid() && !adapter.isTextPaid() && !adapter.isVideoPaid() && "1".equals(AppApplication.isGuideBuyOpen) && "1".equals(chatModel.getUser().getType()) && (timesSend % isGuideBuyOpenLimitNum1 == 0 || timesSend % openTime2 == 0 || timesSend > openTime2) && !"80000".equals(uid)) {

            // The order dialog appears in this branch only when the peer has chat on.
            if (chatModel.getUser() != null && chatModel.getUser().getExtends() != null && chatModel.getUser().getExtends().getIs_chat_on().equals("1")) {
                mChatMessageView.showBuyTipsDialog("下单倾诉可以获取更好的服务", "再聊聊", "现在下单");
            }

            // Sends 5 to 9 that reach this branch also push a payOrderTips command to the peer.
            // Send 5 uses the first text, send 8 the second, and 6, 7 and 9 the third.
            if (timesSend >= 5 && timesSend <= 9) {
                if (timesSend == 5) {
                    String prompt_531 = "系统已提醒用户下单";
                    ImHelper.getInstance().sendCMDMsg(chatModel.getUser().getUid(), "payOrderTips", prompt_531);
                } else if (timesSend == 8) {
                    String prompt_531 = "系统再次提醒用户下单";
                    ImHelper.getInstance().sendCMDMsg(chatModel.getUser().getUid(), "payOrderTips", prompt_531);
                } else {
                    String prompt_531 = "系统已持续提醒用户下单";
                    ImHelper.getInstance().sendCMDMsg(chatModel.getUser().getUid(), "payOrderTips", prompt_531);
                }
            }
        }

        return needShow;
    }

    /**
     * Blocks direct chat and opens the gift page for single chats when guide-buy-normal is "1",
     * neither side has type "1", there is no order, the peer is not "80000", helper mode is off
     * and neither the activity nor the own user has type "11". Any exception also returns false,
     * blocking the action.
     */
    private boolean canTalk() {
        try {
            // 满足条件时跳转送礼物页面，不允许直接聊天
            if (chatModel.getChatType() == ChatPresenter.CHATTYPE_SINGLE && "1".equals(AppApplication.isGuideBuyNormalOpen) && isValidUser() && !hasOrder() && !"80000".equals(chatModel.getUser().getUid()) && ChatActivity.talkWithZhuliByMainUid.equals("") && ((TextUtils.isEmpty(ChatActivity.type)) || !"11".equals(ChatActivity.type)) && !"11".equals(Account.getInstance().getUser().type)) {
                mChatMessageView.gotoGift(chatModel.getUser(), chatModel.getSid(), R.id.rb2);
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 是否是会员
     */
    private boolean isValidUser() {
        // True only when neither the peer nor the own account has type "1".
        return !"1".equals(chatModel.getUser().getType()) && !Account.getInstance().getType().equals("1");
    }

    /**
     * 用户与目的方之间是否存在订单
     */
    private boolean hasOrder() {
        // Any of order kinds "1", "2" or "3" counts as an order.
        return chatModel.getOrder("1") != null || chatModel.getOrder("2") != null || chatModel.getOrder("3") != null;
    }


    /**
     * 重发消息
     */
    public void resendMessage() {
        // resendPos selects the message. Setting its status back to CREATE and refreshing lets the
        // adapter handle it as a new, unsent message.
        EMMessage msg = chatModel.getConversation().getMessage(ChatActivity.resendPos);
        msg.status = EMMessage.Status.CREATE;
        adapter.refreshSeekTo(ChatActivity.resendPos);
    }


    /**
     * 发送系统文本
     *
     * @param content
     */
    public void sendSysText(String type, String content) {
        // Adds a system text that the local list shows as sent under the assistant name and
        // addresses it to uid. The type attribute is set to "1" so the adapter can tell it apart.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // 创建一个文本消息
        TextMessageBody txtBody = new TextMessageBody(content);

        // 设置消息body
        message.addBody(txtBody);
        // 设置要给谁发
        message.setReceipt(uid);
        try {
            String push_title = "示例助手:" + content;
            message.setAttribute("em_apns_ext", new JSONObject().put("em_push_title", push_title));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("name", "示例助手");
        message.setAttribute(type, "1");
        chatModel.getConversation().addMessage(message);
        adapter.refreshSelectLast();
    }


    /**
     * 根据图库图片uri发送图片
     */
    public void sendPicByUri(Context context, Uri selectedImage) {
        // Resolves the file path from the DATA column of the content query. When the query returns
        // no cursor, the URI path is used as a file path instead.
        Cursor cursor = context.getContentResolver().query(selectedImage, null, null, null, null);
        String st8 = context.getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            // An empty cursor gives column -1, hence a null path and the not-found toast.
            int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
            String picturePath = columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            cursor = null;

            // A null path or the literal text "null" shows a centred not-found toast and sends
            // nothing.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(context, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendPicture(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(context, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendPicture(file.getAbsolutePath());
        }

    }


    /**
     * Per-peer send counter for the purchase nudges. It is restored in the constructor,
     * incremented on each send attempt, and persisted and reset by isShowBuyTxtTips.
     */
    private int timesSend;

    /**
     * 发送语音
     *
     * @param filePath     本地文件
     * @param fileName     文件名
     * @param length       语音时长
     * @param isResend     是否重发
     */
    public void sendVoice(final String filePath, final String fileName, String length, boolean isResend){
        // A missing file returns before counting, so it doesn't advance the nudge counter.
        if (!(new File(filePath).exists())) {
            return;
        }
        timesSend++;
        if(isShowBuyTxtTips()){

            AppApplication.lastChatUid=uid;
            try {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                    message.setAttribute("groupName", mChatMessageView.getTitle());
                }
                //绑定到对应的小号
                setMainUid(message);

                if (chatModel.getChatType() == ChatPresenter.CHATTYPE_GROUP || aidUid == null || hasOrder()) {
                    message.setReceipt(AppApplication.lastChatUid);
                } else {
                    message.setAttribute("mainUid", uid);
                    message.setReceipt(aidUid);
                }

                if (!ChatActivity.talkWithZhuliByMainUid.equals("")) {
                    message.setAttribute("mainUid", ChatActivity.talkWithZhuliByMainUid);
                }

                try {
                    String push_title = Account.getInstance().getUsername() + ":[语音]";
                    message.setAttribute("em_apns_ext", new JSONObject().put("em_push_title", push_title));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                message.setAttribute("name", Account.getInstance().getUsername());
                // The length string is parsed here; a non-numeric value throws and the outer catch
                // drops the message.
                int len = Integer.parseInt(length);
                VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
                message.addBody(body);

                //投资模式 投资用户 消息 监控 匹配 返回true继续监控 else 监控完毕
                IMListener();

                chatModel.getConversation().addMessage(message);
                adapter.refreshSelectLast();
                chatModel.refreshLocalMsgList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}

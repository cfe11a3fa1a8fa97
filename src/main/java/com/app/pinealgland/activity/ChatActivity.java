/*
 * Chat screen for one user or a group. onCreate copies the intent extras into static fields,
 * clears the per-chat statics, resets ChatModel and builds a ChatPresenter, which then drives the
 * header, price and order views through the IChatView methods below. The body is a ViewPager
 * holding a message page and, for single chats only, a call page; the pager is kept in step with
 * the rb1 and rb2 radio buttons. While resumed, the screen listens for IM command messages, hands
 * them to the presenter, and publishes its uid in AppApplication.chatingUid. The static fields
 * describe whichever chat was opened last, so a second ChatActivity overwrites the first one's
 * values.
 */
package com.app.pinealgland.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.ChatModel;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.activity.view.IChatView;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.fragment.ChatMessageFragment;
import com.app.pinealgland.fragment.ChatPhoneFragment;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.widget.AddPopWindow;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.widget.ControlScrollViewPager;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 聊天界面（单聊/群聊）：顶部用户信息，消息页与通话页由 rb1/rb2 切换
 */
public class ChatActivity extends BaseActivity implements IChatView, EMEventListener {

    // 当前聊天对象
    public static String uid;
    // "11" 为小秘书
    public static String type;
    // 与助理聊天时的主账号uid，非助理聊天为 ""
    public static String talkWithZhuliByMainUid = "";
    public static boolean isZhuli = false;
    // 是否已提示过"助理正在接待"
    public static boolean isSend = false;
    // 助理uid，null 表示没有助理
    public static String aidUid;
    public static String mainUid;
    public static String remind;
    public static String memberRemind;
    public static SharedPreferences sp;
    // 重发消息的位置
    public static int resendPos;

    /**
     * Null until the chat-info callback in onCreate copies it from the presenter; showPopwindows
     * reads its names, and gotoPaid and gotoPingjia pass it to the next screen.
     */
    public UserEntity user;
    public ChatMessageFragment chatMessageFm;
    public String playMsgId;

    /**
     * Stays null in group chats, where only the message page exists; onPageSelected and
     * visibilitySLine call into it.
     */
    private ChatPhoneFragment chatPhoneFm;
    private ChatPresenter chatPresenter;
    /**
     * Taken from the "chatType" extra, or CHATTYPE_SINGLE when the extra is absent; it decides
     * whether the call page is built.
     */
    private int chatType;
    private String groupName;
    /**
     * Read from the intent only so it can be passed to the fragments in initViewPager.
     */
    private String isBlocking;

    private TextView tvTitle;
    private ImageView btnRight;
    private LinearLayout llHeadInfo;
    private CircleImageView ivThumb;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvPinfen;
    private TextView tvFocus;
    private LinearLayout llUserTag;
    private LinearLayout llComment;
    private CircleImageView ivCommentThumb;
    private TextView tvCommentContent;
    private TextView tvCommentCount;
    private LinearLayout llUserInfo;
    private TextView tvMoney;
    private TextView tvCallPrice;
    private TextView tvTextPrice;
    private TextView tvVideoPrice;
    private RadioGroup rg;
    private View groupNoticeView;
    private ControlScrollViewPager viewPager;
    private LinearLayout llOrderOpt;
    private LinearLayout llXiaDan;
    private LinearLayout llShoudong;
    private TextView tvShoudongLabel;
    private Button btnShoudong;
    private TextView tvChatTip;
    private TextView tvBookingTips;

    /**
     * One shared Runnable, so showChatTip can cancel a pending hide before posting a new one.
     */
    private Runnable hideChatTip = new Runnable() {
        @Override
        public void run() {
            tvChatTip.setVisibility(View.GONE);
        }
    };

    /**
     * Puts only uid, so onCreate falls back to a single chat with type null and an empty assistant
     * main uid.
     */
    public static Intent getStartIntent(Context context, String uid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * initViewPager copies aidUid into the fragments' arguments when it runs, so a value set after
     * that does not reach those arguments.
     */
    public static void setAidUid(String aidUid) {
        ChatActivity.aidUid = aidUid;
    }

    /**
     * 更新订单状态的回调
     */
    public interface UpdateOrderStateCallBack {
        void onUpdateSuccess(String state);

        void onUpdateFail(String state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        type = intent.getStringExtra("type");
        chatType = intent.getIntExtra("chatType", ChatPresenter.CHATTYPE_SINGLE);
        groupName = intent.getStringExtra("groupName");
        isBlocking = intent.getStringExtra("isBlocking");
        // A missing extra becomes an empty string, so later string checks on this field never meet
        // null.
        talkWithZhuliByMainUid = intent.getStringExtra("talkWithZhuliByMainUid");
        if (talkWithZhuliByMainUid == null) {
            talkWithZhuliByMainUid = "";
        }
        // 以下由聊天信息接口重新赋值
        aidUid = null;
        isSend = false;
        mainUid = null;
        remind = null;
        memberRemind = null;
        // 提醒消息的发送记录，消息页创建前必须可用
        sp = getSharedPreferences("chat_remind", Context.MODE_PRIVATE);

        // The model reset runs before the presenter is built for the new uid and chat type, and
        // before ChatModel.getInstance is asked below for this chat's model.
        ChatModel.resetChatModel();
        chatPresenter = new ChatPresenter(this, uid, chatType, null);
        chatPresenter.setChatType(chatType);
        chatPresenter.setGroupName(groupName);
        // checkState and the VoIP check run even when uid is empty, because they come before the
        // early return below.
        chatPresenter.checkState(uid, type, false);
        // 确认云通讯已登录，通话页拨打前需要已连接
        SDKCoreHelper.checkVoipState(this);
        // With no uid the screen stops here: initView and initViewPager are skipped, so the view
        // fields and both fragments stay null.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // A sid extra is stored on this chat's model only when present; otherwise the model's sid
        // is left as it is.
        String sid = intent.getStringExtra("sid");
        if (!TextUtils.isEmpty(sid)) {
            ChatModel.getInstance(uid, chatType).setSid(sid);
        }

        // groupNoticeView is found in initView and passed to the refresh call below, so these two
        // calls must come first.
        initView();
        initViewPager();

        chatPresenter.refreshViewByChatInfo(new ChatPresenter.GetChatInfoCallBack() {
            @Override
            public void getChatInfoSuccess() {
                user = chatPresenter.getUser();
            }
        }, groupNoticeView);
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_chat_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.clickTitle();
            }
        });
        btnRight = (ImageView) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.clickRightBtn();
            }
        });

        llHeadInfo = (LinearLayout) findViewById(R.id.ll_head_info);
        ivThumb = (CircleImageView) findViewById(R.id.iv_thumb);
        ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the presenter reports an ongoing service, a tap on the avatar does
                // nothing.
                if (tryGotoZone()) {
                    return;
                }
                ActivityIntentHelper.toZoneActivity(ChatActivity.this, uid);
            }
        });
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvPinfen = (TextView) findViewById(R.id.tv_pinfen);
        tvFocus = (TextView) findViewById(R.id.tv_focus);
        tvFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.clickFocus();
            }
        });
        llUserTag = (LinearLayout) findViewById(R.id.ll_user_tag);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        ivCommentThumb = (CircleImageView) findViewById(R.id.iv_comment_thumb);
        tvCommentContent = (TextView) findViewById(R.id.tv_comment_content);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);

        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvCallPrice = (TextView) findViewById(R.id.tv_call_price);
        tvTextPrice = (TextView) findViewById(R.id.tv_text_price);
        tvVideoPrice = (TextView) findViewById(R.id.tv_video_price);

        groupNoticeView = findViewById(R.id.rl_group_notice);

        llOrderOpt = (LinearLayout) findViewById(R.id.ll_order_opt);
        llXiaDan = (LinearLayout) findViewById(R.id.ll_xiadan);
        findViewById(R.id.btn_xiadan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPaid("2");
            }
        });
        llShoudong = (LinearLayout) findViewById(R.id.ll_shoudong);
        tvShoudongLabel = (TextView) findViewById(R.id.tv_shoudong_label);
        btnShoudong = (Button) findViewById(R.id.btn_shoudong);
        // The action is chosen from the button's current label, which setShoudong sets; any label
        // other than the two checked below makes the tap do nothing.
        btnShoudong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "继续支付"：文字订单待付款；"手动结束"：结束文字服务
                if ("继续支付".equals(btnShoudong.getText().toString())) {
                    gotoPaid("2");
                } else if ("手动结束".equals(btnShoudong.getText().toString())) {
                    chatPresenter.clickFinshTextOrder();
                }
            }
        });

        tvChatTip = (TextView) findViewById(R.id.tv_chat_tip);
        tvBookingTips = (TextView) findViewById(R.id.tv_booking_tips);
        // The booking tip stays until tapped; displayBookingTips shows it again with new text.
        tvBookingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvBookingTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 消息页和通话页，群聊只有消息页
     */
    private void initViewPager() {
        // One Bundle is the arguments for both fragments and carries the values current at this
        // moment.
        Bundle bd = new Bundle();
        bd.putString("uid", uid);
        bd.putString("type", type);
        bd.putString("aidUid", aidUid);
        bd.putString("isBlocking", isBlocking);
        bd.putInt("chatType", chatType);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        chatMessageFm = ChatMessageFragment.build(bd);
        // The clipboard is attached right after the fragment is built; setClipboard writes through
        // it later.
        chatMessageFm.clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        fragments.add(chatMessageFm);
        chatPresenter.setChatMessageFm(chatMessageFm);
        if (chatType != ChatPresenter.CHATTYPE_GROUP) {
            chatPhoneFm = ChatPhoneFragment.build(bd);
            fragments.add(chatPhoneFm);
            chatPresenter.setChatPhoneFm(chatPhoneFm);
        }

        rg = (RadioGroup) findViewById(R.id.rg);
        viewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager(), fragments));
        // With at most two pages, a limit of 1 keeps both fragments alive while the other one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is messages and any other position is the call page; a group chat has
                // only one page, so the else branch is reached only in single chats, where
                // chatPhoneFm exists.
                if (position == 0) {
                    rg.check(R.id.rb1);
                } else {
                    rg.check(R.id.rb2);
                    // 不可见时收到的订单在切到通话页时再刷新
                    if (chatPhoneFm.isReFlashOrder()) {
                        chatPhoneFm.reflashOrder();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // This listener and the page listener feed each other without looping: checking the button
        // that is already checked, or selecting the page already shown, fires no further event.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.rb2) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // Checking rb1 here moves the pager to page 0 through the listener above.
        rg.check(R.id.rb1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the shared field names the chat now in front.
        AppApplication.chatingUid = uid;
        // Registered only for new command messages and removed in onPause, so events reach the
        // presenter only while this screen is resumed.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewCMDMessage});
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared when the screen is destroyed, after which reset is called on the presenter.
        AppApplication.chatingUid = null;
        chatPresenter.reset();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        chatPresenter.handlEMMessage(event);
    }

    /**
     * super.onBackPressed is not called; whether the screen closes is left to the presenter's
     * tryFinish, and the back button in the title bar also goes through here.
     */
    @Override
    public void onBackPressed() {
        chatPresenter.tryFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 重发消息：文字5 语音6 图片7 位置8 文件10 视频14
        if (resultCode == RESULT_OK && (requestCode == ChatPresenter.REQUEST_CODE_TEXT
                || requestCode == ChatPresenter.REQUEST_CODE_VOICE
                || requestCode == ChatPresenter.REQUEST_CODE_PICTURE
                || requestCode == ChatPresenter.REQUEST_CODE_LOCATION
                || requestCode == ChatPresenter.REQUEST_CODE_FILE
                || requestCode == ChatPresenter.REQUEST_CODE_VIDEO)) {
            // For a successful resend, the position comes from the "position" extra, or -1 when it
            // is absent; the presenter then handles every result, these included.
            resendPos = data.getIntExtra("position", -1);
        }
        chatPresenter.handleChatActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 消息页布局中 android:onClick 指向的方法，转给消息页处理

    public void more(View view) {
        // android:onClick needs each of these to stay a public void method taking one View;
        // chatMessageFm is set in initViewPager, so these work only after it has run.
        chatMessageFm.more(view);
    }

    public void emoji(View view) {
        chatMessageFm.emoji(view);
    }

    public void editClick(View view) {
        chatMessageFm.editClick(view);
    }

    public void setModeVoice(View view) {
        chatMessageFm.setModeVoice(view);
    }

    public void setModeKeyboard(View view) {
        chatMessageFm.setModeKeyboard(view);
    }

    public void onClick(View view) {
        chatMessageFm.onClick(view);
    }

    public ListView getListView() {
        return chatMessageFm.getListView();
    }

    /**
     * 通话服务中点头像不跳转
     */
    public boolean tryGotoZone() {
        return chatPresenter.isServicing();
    }

    /**
     * "0" 正常，"1" 被对方拉黑，"2" 对方预约已满
     */
    public String isBlack() {
        // A null black type from the model is reported as "0".
        String blackType = ChatModel.getInstance(uid, chatType).getBlackType();
        return blackType == null ? "0" : blackType;
    }

    public boolean trySpeak() {
        return chatPresenter.trySpeak();
    }

    public void disableViewPager() {
        viewPager.setScrollable(false);
    }

    public void enableViewPager() {
        viewPager.setScrollable(true);
    }

    /**
     * 下单，type "1" 通话，"2" 文字
     */
    public void gotoPaid(String type) {
        // When tryXiaDan returns true, the order screen is not opened. Otherwise PaidActivity gets
        // user, the order type and the sid, and its result reaches handleChatActivityResult under
        // REQUEST_CODE_PAID. Inside this method the parameter type hides the static field of the
        // same name.
        if (chatPresenter.tryXiaDan()) {
            return;
        }
        Intent intent = new Intent(this, PaidActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("type", type);
        intent.putExtra("sid", getSid());
        startActivityForResult(intent, ChatPresenter.REQUEST_CODE_PAID);
    }

    public String getIsVideoVersion() {
        return chatPresenter.getIsVideoVersion();
    }

    public boolean isCanUseAgora() {
        return chatPresenter.isCanUseAgora();
    }

    public String getSid() {
        return chatPresenter.getSid();
    }

    public String getOnlineUid() {
        return ChatModel.getInstance(uid, chatType).getOnlineUid();
    }

    /**
     * Adapts the model's callback to this screen's interface: success and failure both go to
     * callBack, which must not be null, and onOrderFinish is dropped.
     */
    public void updateOrderStatus(OrderEntity orderEntity, String status, int duration, String isSLine,
                                  int actualNetTime, int actualSLTime, final UpdateOrderStateCallBack callBack) {
        ChatModel.getInstance(uid, chatType).updateOrderStatus(orderEntity, status, duration, isSLine,
                actualNetTime, actualSLTime, new ChatModel.UpdateOrderStateCallBack() {
                    @Override
                    public void onUpdateSuccess(String status) {
                        callBack.onUpdateSuccess(status);
                    }

                    @Override
                    public void onUpdateFail(String status) {
                        callBack.onUpdateFail(status);
                    }

                    @Override
                    public void onOrderFinish(OrderEntity order) {
                    }
                });
    }

    // ---------------- IChatView ----------------

    @Override
    public void setTitle(String title) {
        // Sets the custom title TextView; as a String overload it leaves the window title, which
        // Activity.setTitle(CharSequence) sets, untouched.
        tvTitle.setText(title);
    }

    @Override
    public void refreshHeadView() {
        chatPresenter.refreshSingleHeadView();
    }

    @Override
    public void visibilitySLine() {
        // Calls straight into chatPhoneFm, so it applies to single chats only.
        chatPhoneFm.isVisibility();
    }

    @Override
    public void setCallPrice(String callPrice) {
        tvCallPrice.setText(callPrice);
    }

    @Override
    public void setTextPrice(String textPrice) {
        tvTextPrice.setText(textPrice);
    }

    @Override
    public void setThumbEnabel(boolean enabel) {
        ivThumb.setEnabled(enabel);
    }

    @Override
    public void setSex(String sex) {
        tvSex.setText(sex);
    }

    @Override
    public void setAge(String age) {
        tvAge.setText(age);
    }

    @Override
    public void setPinfen(String str) {
        tvPinfen.setText(str);
    }

    @Override
    public void setFocus(String str) {
        tvFocus.setText(str);
    }

    @Override
    public void setFocusDrawable(int drawable) {
        // The icon goes at the start of the text, and the other three sides are cleared.
        tvFocus.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    @Override
    public void setThumb(String url) {
        // The default avatar shows until the image has loaded.
        Picasso.with(this).load(url).placeholder(R.drawable.default_avatar).into(ivThumb);
    }

    @Override
    public void setMoney(String money) {
        tvMoney.setText(money);
    }

    @Override
    public void setCommentCount(String count) {
        tvCommentCount.setText(count);
    }

    @Override
    public void setCommentContent(String content) {
        tvCommentContent.setText(content);
    }

    @Override
    public void setCommentThumb(String thumb) {
        Picasso.with(this).load(thumb).placeholder(R.drawable.default_avatar).into(ivCommentThumb);
    }

    @Override
    public void setVideoPrice(String videoPrice) {
        tvVideoPrice.setText(videoPrice);
    }

    @Override
    public void setShoudong(String shoudong) {
        btnShoudong.setText(shoudong);
    }

    @Override
    public void setXiaDanBoxVisibility(int visibility) {
        llXiaDan.setVisibility(visibility);
    }

    @Override
    public void setRightBtnRes(int res) {
        btnRight.setImageResource(res);
    }

    /**
     * 第 index 个标签位（0~6）显示 tag
     */
    @Override
    public void setUserTag(String tag, int index) {
        // getChildAt returns null for an index past the last child, so index must fall inside the
        // slots of ll_user_tag; an empty or null tag hides its slot.
        TextView tvTag = (TextView) llUserTag.getChildAt(index);
        tvTag.setText(tag);
        tvTag.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getChatTitle() {
        return tvTitle.getText().toString();
    }

    @Override
    public void showPopwindows(boolean isShow) {
        // A new popup is built on every call. The follow state is taken from the focus label's
        // text, and user must already be loaded because its names are read here.
        AddPopWindow popWindow = new AddPopWindow(this);
        popWindow.setIsChat(true);
        popWindow.setFuid(uid);
        popWindow.setRuid(uid);
        popWindow.setFocusText("已关注".equals(getFocusText()));
        popWindow.setLaheiText(isShow);
        popWindow.setRemarkUid(uid);
        popWindow.setRemarkName(user.getUsername());
        popWindow.setOriginalName(user.getOriginalName());
        popWindow.showPopupWindow(viewPager);
    }

    @Override
    public void toGroupInfo(String groupId, String noticeTime) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("groupNo", groupId);
        intent.putExtra("noticeTime", noticeTime);
        startActivityForResult(intent, ChatPresenter.REQUEST_CODE_GROUP_DETAIL);
    }

    @Override
    public void setShoudongVisibility(int visivility) {
        btnShoudong.setVisibility(visivility);
    }

    @Override
    public void setShoudongLabel(String str) {
        tvShoudongLabel.setText(str);
    }

    @Override
    public void setShoudongBoxVisibility(int visivility) {
        llShoudong.setVisibility(visivility);
    }

    @Override
    public void setShoudongLabelVisibility(int visivility) {
        tvShoudongLabel.setVisibility(visivility);
    }

    /**
     * resId 为带一个参数的格式字符串（如 R.string.str_service_time）
     */
    @Override
    public void setShoudongLabel(int resId, String str) {
        // For example, a format with one %s and str "30" yields that text with "30" in place of
        // %s.
        tvShoudongLabel.setText(getString(resId, str));
    }

    @Override
    public String getFocusText() {
        return tvFocus.getText().toString();
    }

    @Override
    public void showChatTip(String message) {
        // For example, a tip at 0 s and another at 1.5 s share the one Runnable, so the first hide
        // is cancelled and the label hides at 3.5 s.
        tvChatTip.setText(message);
        tvChatTip.setVisibility(View.VISIBLE);
        tvChatTip.removeCallbacks(hideChatTip);
        tvChatTip.postDelayed(hideChatTip, 2000);
    }

    @Override
    public void displayBookingTips(String message) {
        tvBookingTips.setText(message);
        tvBookingTips.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFocusVisibility(int visivility) {
        tvFocus.setVisibility(visivility);
    }

    @Override
    public void refreshFocusView() {
        // The icon follows the label text, so call this after setFocus.
        if ("已关注".equals(getFocusText())) {
            setFocusDrawable(R.drawable.nike);
        } else {
            setFocusDrawable(R.drawable.cross);
        }
    }

    @Override
    public void setOrderOptBoxxVisibility(int visivility) {
        llOrderOpt.setVisibility(visivility);
    }

    @Override
    public void displayInfoBox() {
        chatPresenter.displayInfoBox();
    }

    @Override
    public void hideInfoBox() {
        chatPresenter.hideInfoBox();
    }

    @Override
    public int getUserInfoBoxVisibility() {
        return llUserInfo.getVisibility();
    }

    @Override
    public void setUserInfoBoxVisibility(int visivility) {
        llUserInfo.setVisibility(visivility);
    }

    @Override
    public int getHeadInfoBoxVisibility() {
        return llHeadInfo.getVisibility();
    }

    @Override
    public void setHeadInfoBoxVisibility(int visivility) {
        llHeadInfo.setVisibility(visivility);
    }

    @Override
    public void showChatLoadingDialog() {
        showLoadingDialog();
    }

    @Override
    public void cancelChatLoadingDialog() {
        cancelLoadingDialog();
    }

    /**
     * 群聊：没有通话页、用户信息和订单栏
     */
    @Override
    public void displayGroupView() {
        // Hiding rg leaves the pager with its single message page.
        rg.setVisibility(View.GONE);
        llHeadInfo.setVisibility(View.GONE);
        llUserInfo.setVisibility(View.GONE);
        llOrderOpt.setVisibility(View.GONE);
    }

    @Override
    public void refreshTagView() {
        for (int i = 0; i < llUserTag.getChildCount(); i++) {
            llUserTag.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * 订单栏回到初始状态，随后由 updateOrderStateView 按订单显示
     */
    @Override
    public void refreshOrderView() {
        // Only the order-button box, the manual box and its label are hidden; llOrderOpt and
        // btnShoudong keep their visibility.
        llXiaDan.setVisibility(View.GONE);
        llShoudong.setVisibility(View.GONE);
        tvShoudongLabel.setVisibility(View.GONE);
    }

    @Override
    public void initDots(String stateTag) {
        // 本界面没有订单状态圆点
    }

    @Override
    public void toShowOrderActivity(Bundle bundle) {
        // The bundle is passed on whole to the next screen.
        Intent intent = new Intent(this, ShowOrderActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // 晒单页会重新打开与买家的聊天
        finish();
    }

    /**
     * 听者类型 "1" 显示评分、标签和评价
     */
    @Override
    public void initHeadInfoView(String userType) {
        // Any userType other than "1", null included, hides the rating, the tags and the comment
        // row.
        int visibility = "1".equals(userType) ? View.VISIBLE : View.GONE;
        tvPinfen.setVisibility(visibility);
        llUserTag.setVisibility(visibility);
        llComment.setVisibility(visibility);
    }

    @Override
    public void gotoEvaluatePhone(UserEntity orderUserInfo, OrderEntity orderInfo, String sid) {
        Intent intent = new Intent(this, EvaluatePhoneActivity.class);
        intent.putExtra("user", orderUserInfo);
        intent.putExtra("order", orderInfo);
        intent.putExtra("sid", sid);
        startActivityForResult(intent, ChatPresenter.REQUEST_CODE_PINGJIA);
    }

    @Override
    public void finishActivity() {
        // Clears the shared waiting flag before closing.
        AppApplication.isWaiting = false;
        finish();
    }

    @Override
    public void gotoPingjia(String orderId, String buyUid) {
        // Uses the same request code as gotoEvaluatePhone, so both results arrive under
        // REQUEST_CODE_PINGJIA.
        Intent intent = new Intent(this, EvaluateActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("orderId", orderId);
        intent.putExtra("sid", getSid());
        startActivityForResult(intent, ChatPresenter.REQUEST_CODE_PINGJIA);
    }

    @Override
    public void setClipboard(String clipboard) {
        // The clipboard attached in initViewPager gets the text, and a two-second tip confirms it.
        chatMessageFm.clipboard.setText(clipboard);
        showChatTip("复制成功");
    }

    @Override
    public void rgCheck(int checkedId) {
        // Checking a radio button also moves the pager, through the listener set in initViewPager.
        rg.check(checkedId);
    }
}

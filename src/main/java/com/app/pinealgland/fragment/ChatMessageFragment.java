/*
 * Runs the chat screen's message list and input bar as a passive view. It inflates and wires the
 * widgets, then hands user actions (send, emoji, voice, gift, more, scroll) and chat SDK events to
 * a ChatMessagePresenter. The presenter calls back through the IChatMessageView setters and
 * getters here to change visibility, text and list selection. Setup order matters: onAttach
 * captures the hosting ChatActivity and registers the card broadcast receiver, and onViewCreated
 * builds the presenter before initView and initListView use it. Chat event listening is registered
 * in onResume and removed in onDestroyView.
 */
package com.app.pinealgland.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.CardSelectActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.GiftPlayTourActivity;
import com.app.pinealgland.activity.GroupMemberListActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.adapter.NewMessageAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.fragment.presender.ChatMessagePresenter;
import com.app.pinealgland.fragment.view.IChatMessageView;
import com.app.pinealgland.im.CommonUtils;
import com.app.pinealgland.im.ExpandGridView;
import com.app.pinealgland.im.ExpressionAdapter;
import com.app.pinealgland.im.ExpressionPagerAdapter;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.im.logic.ExpressHelper;
import com.app.pinealgland.utils.UIUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.mingle.entity.MenuEntity;
import com.mingle.sweetpick.RecyclerViewDelegate;
import com.mingle.sweetpick.SweetSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息界面
 */
@SuppressLint("NewApi")
public class ChatMessageFragment extends BaseFragment implements View.OnClickListener, EMEventListener, IChatMessageView {
    /**
     * Static, so the value from the most recent constructor call is shared by every instance;
     * selectCard sends it as the userType extra.
     */
    public static String type;
    /**
     * Request code for the group member picker when choosing a gift recipient; onActivityResult
     * matches it to open the gift screen.
     */
    private final int GROUP_GIFT = 2166;
    /**
     * Request code for the member picker opened by typing @ in a group chat; onActivityResult
     * appends the picked username to the input.
     */
    private final int GROUP_AIT = 1893;
    /**
     * Static reference to the host, set in onAttach and overwritten by each newly attached
     * instance. Camera and gallery pickers are started from it, so their results go to the
     * activity rather than to this fragment. Its isBlack value gates the media buttons.
     */
    public static ChatActivity activityInstance = null;
    private View view;
    private LinearLayout bar_bottom;
    private View btnMore;
    public EMConversation conversation;
    /**
     * Holds the output file passed to the camera; it is replaced on every capture attempt.
     */
    public File cameraFile;
    private VoiceRecorder voiceRecorder;
    private PowerManager.WakeLock wakeLock;
    private String uid;
    /**
     * Chat kind handed to the presenter; build defaults it to ChatPresenter.CHATTYPE_SINGLE when
     * the bundle has no chatType.
     */
    private int chatType;
    private String aidUid;
    private String isBlocking;
    private EditText mEditTextContent;
    private ListView listView;
    private View buttonSetModeKeyboard;
    private RelativeLayout edittext_layout;
    private View buttonSetModeVoice;
    private View more;
    private View buttonPressToSpeak;
    // 表情
    private RelativeLayout emojiIconContainer;
    // 表情下方小圆点
    private LinearLayout llEmojiDot;
    private LinearLayout btnContainer;
    private ImageView micImage;
    private View recordingContainer;
    private TextView recordingHint;
    private InputMethodManager manager;
    /**
     * Fourteen recording frames; micImageHandler indexes this array with Message.what, so each
     * what must fall in 0..13.
     */
    private Drawable[] micImages;
    public NewMessageAdapter adapter;
    // 提示语
    private SweetSheet mSSTips;
    private View buttonSend;
    public ClipboardManager clipboard;
    /**
     * Emoji names ee_1 to ee_37, filled in initView; getGridChildView splits them 20 and 17 across
     * two pages.
     */
    private List<String> reslist;
    private LinearLayout ll_visiting_card;
    private ProgressBar loadmorePB;
    private View liwuIM;
    private CardReceiver cardReceiver;
    private ChatMessagePresenter chatMessagePresenter;

    /**
     * Leaves uid null, so initListView shows a toast and finishes the activity unless setUid runs
     * before the view is created.
     */
    public ChatMessageFragment() {
        super();
    }

    /**
     * Keeps the chat arguments in fields rather than in a Bundle. The uid-null branch acts only
     * when getActivity returns an activity; otherwise the fields stay at their defaults and
     * initListView handles the missing uid later.
     */
    @SuppressLint("ValidFragment")
    public ChatMessageFragment(String uid, String type, int chatType, String isBlocking, String aidUid2) {
        super();
        if (uid == null) {
            if (getActivity() != null) {
                showToast("用户不存在！", false);
                getActivity().finish();
            }
        } else {
            this.uid = uid;
            this.chatType = chatType;
            // Writes the static field, so creating another instance changes type for every
            // instance.
            ChatMessageFragment.type = type;
            this.aidUid = aidUid2;
            this.isBlocking = isBlocking;
        }
    }

    /**
     * Reads four strings and an int from the bundle; a missing string key yields null. Example: a
     * bundle holding only uid gives null type, aidUid and isBlocking, and chatType
     * CHATTYPE_SINGLE.
     */
    public static ChatMessageFragment build(Bundle bd) {
        String uid = bd.getString("uid");
        String type = bd.getString("type");
        String aidUid = bd.getString("aidUid");
        String isBlocking = bd.getString("isBlocking");
        int chatType = bd.getInt("chatType", ChatPresenter.CHATTYPE_SINGLE);
        return new ChatMessageFragment(uid, type, chatType, isBlocking, aidUid);
    }

    /**
     * Must run before onViewCreated, because the presenter and the message adapter take uid there.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registerReceiver call in onAttach, once per attach cycle.
        getActivity().unregisterReceiver(cardReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and reuses the same root when the view is recreated; a reused root is
        // first removed from the passed container before it is returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chat_message, null);
        } else if (container != null) {
            container.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化数据
        chatMessagePresenter = new ChatMessagePresenter(uid, chatType, isBlocking, this, aidUid);

        // 初始化视图
        initView();
        // 初始化适配器相关属性
        initListView();
        // 设置当前聊天对象
        chatMessagePresenter.setUpConversation();
    }

    /**
     * Host cast to ChatActivity in onAttach; attaching to any other activity throws
     * ClassCastException.
     */
    private ChatActivity activity;

    /**
     * 构造中不能使用getActivity
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity returns the same activity as the parameter; both the
        // instance field and the static field take it.
        this.activity = activityInstance = (ChatActivity) getActivity();
        cardReceiver = new CardReceiver();
        // Listens for the com.cardselect.action broadcast; CardReceiver turns each one into a
        // confirm dialog that sends a card.
        activity.registerReceiver(cardReceiver, new IntentFilter("com.cardselect.action"));

    }

    public ChatMessagePresenter getChatMessagePresenter() {
        return chatMessagePresenter;
    }

    /**
     * 初始化视图
     */
    @SuppressWarnings("unused")
    protected void initView() {
        // Each lookup goes through this class's findViewById, which searches the inflated root, so
        // this must run after onCreateView.
        bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
        recordingContainer = findViewById(R.id.recording_container);
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A screen-dim wake lock is created here but not acquired; the presenter reaches it
        // through getWakeLock.
        wakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        listView = (ListView) findViewById(R.id.list);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonSend = findViewById(R.id.btn_send);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        final ViewPager expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        ll_visiting_card = (LinearLayout)findViewById(R.id.ll_visiting_card);
        emojiIconContainer = (RelativeLayout) findViewById(R.id.rl_face_container);
        llEmojiDot = (LinearLayout) findViewById(R.id.ll_dot);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
        btnMore = findViewById(R.id.btn_more);
        more = findViewById(R.id.more);
        liwuIM = findViewById(R.id.liwuIM);

        // The gift button is hidden whenever the static ChatActivity.talkWithZhuliByMainUid is
        // non-empty; equals is called on it, so it must not be null here.
        if(!ChatActivity.talkWithZhuliByMainUid.equals("")){
            liwuIM.setVisibility(View.GONE);
        }

        // Frames record_animate_01 to _14, in order, so Message.what 0 shows the first frame and
        // 13 shows the last.
        micImages = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01), getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03), getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05), getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07), getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09), getResources().getDrawable(R.drawable.record_animate_10), getResources().getDrawable(R.drawable.record_animate_11), getResources().getDrawable(R.drawable.record_animate_12), getResources().getDrawable(R.drawable.record_animate_13), getResources().getDrawable(R.drawable.record_animate_14)};
        // 表情list
        reslist = getExpressionRes(37);
        // 初始化表情viewpager
        List<View> views = new ArrayList<View>();
        View gv1;
        // Cleared first because the root view is reused and initView can run again, which would
        // otherwise add a second set of dots.
        llEmojiDot.removeAllViews();
        // Builds two emoji pages with one dot each; i + 1 selects page 1 or 2 in getGridChildView.
        // Dots are 6dp squares; the first starts black as the selected one, and the second is dark
        // gray with a 10dp left gap.
        for (int i = 0; i < 2; ++i) {
            views.add(gv1 = getGridChildView(i + 1));
            ImageView ivDot = new ImageView(activity);
            // Each dot's id is its page index, 0 or 1.
            ivDot.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(activity, 6), UIUtils.dip2px(activity, 6));
            if (i != 0) {
                params.leftMargin = UIUtils.dip2px(activity, 10);
                ivDot.setBackgroundResource(R.drawable.viewpage_dot_dark_gray);
            } else {
                ivDot.setBackgroundResource(R.drawable.viewpage_dot_black);
            }
            ivDot.setLayoutParams(params);
            llEmojiDot.addView(ivDot);
        }

        ExpressionPagerAdapter expressionAdapter = new ExpressionPagerAdapter(views);
        expressionViewpager.setAdapter(expressionAdapter);
        expressionViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Loops over the pager's child count and expects it to equal the number of dots,
                // here 2. Example: selecting position 1 turns dot 1 black and dot 0 dark gray.
                for (int i = 0; i < expressionViewpager.getChildCount(); i++) {
                    if (position == i) {
                        llEmojiDot.getChildAt(i).setBackgroundResource(R.drawable.viewpage_dot_black);
                    } else {
                        llEmojiDot.getChildAt(i).setBackgroundResource(R.drawable.viewpage_dot_dark_gray);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 隐藏mEditTextContent 光标
        edittext_layout.requestFocus();
        // The recorder posts level messages to micImageHandler, which swaps the mic frame.
        voiceRecorder = new VoiceRecorder(micImageHandler);

        // A click only shows a fixed toast; touches are handled separately by PressToSpeakListen,
        // which defers to the presenter.
        buttonPressToSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatMessageTips("未下单无法发送语音");
            }
        });

        buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());
        liwuIM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chatMessagePresenter.clickGiftBtn();
            }
        });

        //select @
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不是群聊，或不是新输入的单个字符时直接返回
                if (!chatMessagePresenter.isChatTypeGroup() || count - before != 1) {
                    return;
                }

                // start is where the new text begins, and count - before == 1 means one character
                // net was added. Example: typing @ after "hi " gives start 3, before 0 and count
                // 1, so charAt(3) is @ and the member picker opens.
                String str = String.valueOf(s.toString().charAt(start));
                if ("@".equals(str)) {
                    // uid serves as the group number here, and isOwner is passed as the string 0.
                    gotoGroupMemberList(uid, "0", "@");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText and append calls, and
                // passes the full current text.
                chatMessagePresenter.afterEditextChange(s.toString());
            }

        });
        // Runs last, so every widget is bound before the presenter adjusts it.
        chatMessagePresenter.updateViewByUserState();
    }

    /**
     * Hides only the gift button.
     */
    public void hideGiftAndMP() {
        liwuIM.setVisibility(View.GONE);
    }

    /**
     * Builds names in order from ee_1 to ee_getSum; getSum 0 or less yields an empty list.
     * Example: getSum 3 gives ee_1, ee_2, ee_3.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;

    }

    /**
     * 初始化适配器相关属性
     */
    private void initListView() {
        // A null uid closes the screen; otherwise the adapter is built for uid and shared with the
        // presenter.
        if (uid == null) {
            showToast("用户不存在！", false);
            getActivity().finish();
        } else {
            adapter = new NewMessageAdapter(getActivity(), uid);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new ListScrollListener());
            adapter.refreshSelectLast();
            //设置适配器
            chatMessagePresenter.setAdapter(adapter);

            // 点击空白区域隐藏软键盘
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the list closes the keyboard and the more, emoji and button panels.
                    // Returning false lets the list still scroll and handle clicks.
                    hideKeyboard();
                    more.setVisibility(View.GONE);
                    emojiIconContainer.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    /**
     * 更多图标点击事件
     */
    public void more(View view) {
        chatMessagePresenter.clickMore();
    }

    /**
     * 显示表情图标点击
     *
     * @param view
     */
    public void emoji(View view) {
        chatMessagePresenter.clikcEmoji();
    }

    /**
     * 显示文字图标点击
     */
    public void editClick(View v) {
        chatMessagePresenter.clickEdit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //移除 悬浮菜单
        if (mSSTips != null) {
            // Dismissed and cleared so the sheet does not outlive the view, and a later
            // setupTipView starts fresh.
            mSSTips.dismiss();
            mSSTips = null;
        }
        // Pairs with the registration in onResume; between onPause and onDestroyView the listener
        // stays registered.
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化表情布局
     *
     * @param i
     * @return
     */
    private View getGridChildView(int i) {
        View view = View.inflate(getActivity(), R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 takes reslist indices 0 to 19 and page 2 takes 20 to the end, which is 17 names
        // for 37 entries. Any other i yields a page holding only the delete item. reslist needs at
        // least 20 entries, or subList throws.
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // Each page ends with a delete entry, so positions passed to clickItem run 0..20 on page 1
        // and 0..17 on page 2.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(getActivity(), 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击是某个表情
                chatMessagePresenter.clickItem(getActivity(), expressionAdapter, position);
            }
        });
        return view;
    }

    /**
     * One instance is created and registered per attach. The broadcast must carry username and uid
     * extras. Confirming calls clickSend with the first argument 30000, the card's username and
     * uid, and this chat's aidUid.
     */
    class CardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            SysAlertDialog.buildAlertDialog(getActivity(), "发送" + intent.getStringExtra("username") + "的名片到当前聊天？", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    chatMessagePresenter.clickSend(30000, intent.getStringExtra("username"), intent.getStringExtra("uid"), aidUid);
                }
            }).show();
        }
    }

    /**
     * Searches the inflated root rather than the activity, so it returns null before onCreateView
     * has run.
     */
    private View findViewById(int resId) {
        return view.findViewById(resId);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:// 点击发送按钮(发文字和表情)
                // Code 0 with empty card fields sends the typed text and emoji.
                chatMessagePresenter.clickSend(0, "", "", aidUid);
                break;
            // 照相获取图片
            case R.id.btn_take_picture:
                // Camera, gallery, tips and card all require activityInstance.isBlack() to equal
                // the string 0. The first three show a refusal toast otherwise, while the card
                // button does nothing.
                if (activityInstance.isBlack().equals("0")) {
                    selectPicFromCamera();
                } else {
                    showToast("不好意思，对方已拒绝接收您的信息~", false);
                }
                break;
            // 点击图片图标
            case R.id.btn_picture:
                if (activityInstance.isBlack().equals("0")) {
                    selectPicFromLocal();
                } else {
                    showToast("不好意思，对方已拒绝接收您的信息~", false);
                }
                break;
            // 点击小贴士图标
            case R.id.btn_tips:
                if (activityInstance.isBlack().equals("0")) {
                    setupTipView();
                } else {
                    showToast("不好意思，对方已拒绝接收您的信息~", false);
                }
                break;
            case R.id.btn_card:
                if (activityInstance.isBlack().equals("0")) {
                    selectCard();
                }
                break;
            default:
                break;
        }

    }

    private void setupTipView() {
        /******
         * 设置小贴示
         */
        if (mSSTips != null) {
            // Any earlier sheet is dismissed before a new one is built over root_layout, so only
            // one is shown at a time.
            mSSTips.dismiss();
        }
        mSSTips = new SweetSheet((RelativeLayout) findViewById(R.id.root_layout));
        mSSTips.setMenuList(ExpressHelper.initTipStr(AppApplication.getApp()));
        mSSTips.setDelegate(new RecyclerViewDelegate(true));
        mSSTips.setOnMenuItemClickListener(new SweetSheet.OnMenuItemClickListener() {
            @Override
            public boolean onItemClick(int position, MenuEntity menuEntity) {

                // Picking a tip sends its title at once as plain text with code 0 and empty card
                // fields.
                chatMessagePresenter.sendText(menuEntity.title.toString(), 0, "", "");
                return true;
            }
        });
        mSSTips.show();
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        Intent intent;
        // Before KitKat it uses GET_CONTENT filtered to images; from KitKat on it picks from the
        // external images store. The result reaches ChatActivity under REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        activityInstance.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_LOCAL);
    }

    /**
     * 从本地选择文件
     */
    private void selectFileFromLocal() {
        Intent intent;
        // Before KitKat any openable file type is offered; from KitKat on the same image picker as
        // selectPicFromLocal opens, but the result arrives under REQUEST_CODE_SELECT_FILE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        activityInstance.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_SELECT_FILE);
    }

    private void selectCard() {
        // Opens the card picker with type 0, the static type and this uid; it is started without a
        // result request.
        Intent intent = new Intent(getActivity(), CardSelectActivity.class);
        intent.putExtra("title", "选择名片");
        intent.putExtra("type", 0);
        intent.putExtra("userType", type);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * 切换到语音输入
     *
     * @param view
     */
    public void setModeVoice(View view) {
        chatMessagePresenter.clickVoice();
    }

    /**
     * 切换到键盘输入
     *
     * @param view
     */
    public void setModeKeyboard(View view) {
        chatMessagePresenter.clickKeyBoard();

        // The type-11 case and the info-box hiding apply only to non-group chats whose uid is
        // neither 10000 nor 80000.
        if(chatMessagePresenter.getChatType()!= ChatPresenter.CHATTYPE_GROUP &&!"10000".equals(uid) && !"80000".equals(uid)){
            // When ChatActivity.type is 11, the keyboard is toggled and the info boxes are left as
            // they are.
            if(!TextUtils.isEmpty(ChatActivity.type) && "11".equals(ChatActivity.type)){
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return;
            }
            // Both boxes are hidden only when the head info box is visible.
            if (activity.getHeadInfoBoxVisibility() == View.VISIBLE) {
                if (activity.getHeadInfoBoxVisibility() != View.GONE) {
                    activity.setHeadInfoBoxVisibility(View.GONE);
                }
                if (activity.getUserInfoBoxVisibility() != View.GONE) {
                    activity.setUserInfoBoxVisibility(View.GONE);
                }
            }

        }
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


    }

    /**
     * 拍照获取图片
     */
    public void selectPicFromCamera() {
        // Without external storage, a toast is shown and the camera is not started.
        if (!CommonUtils.isExitsSdcard()) {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getActivity(), st, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The file is named after the current time in milliseconds, so consecutive captures
            // get distinct names. mkdirs makes sure the image folder exists. Any exception is
            // swallowed, leaving cameraFile set but no camera started.
            cameraFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            activityInstance.startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), ChatPresenter.REQUEST_CODE_CAMERA);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the host activity to the SDK helper, then subscribes to new, offline and command
        // messages and to delivery and read acks, which all arrive in onEvent.
        IMHXSDKHelper sd = (IMHXSDKHelper) IMHXSDKHelper.getInstance();
        sd.pushActivity(getActivity());
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventNewCMDMessage, EMNotifierEvent.Event.EventReadAck});
    }

    @Override
    public void onEvent(final EMNotifierEvent event) {
        // Every subscribed event type goes to the presenter unfiltered.
        chatMessagePresenter.handleEMMessage(event);
    }


    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, normally
     * the main thread, so frame swaps run where views may be changed.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            micImage.setImageDrawable(micImages[msg.what]);
        }
    };

    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The presenter gets the static activity, the touched view and the event; its return
            // value decides whether the touch is consumed.
            return chatMessagePresenter.onTouchPressToSpeak(activityInstance, v, event);
        }
    }

    @Override
    public int getPressSpeakVisiable() {
        return buttonPressToSpeak.getVisibility();
    }

    @Override
    public void setBottomLayoutVisibility(int visibility) {
        // The view is looked up on each call rather than cached.
        findViewById(R.id.rl_bottom).setVisibility(visibility);
    }

    @Override
    public void setBtnMoreVisibility(int visibility) {
        btnMore.setVisibility(visibility);
    }

    @Override
    public void setLayoutMoreVisibility(int visibility) {
        more.setVisibility(visibility);
    }

    @Override
    public void setLiwuVisibility(int visibility) {
        liwuIM.setVisibility(visibility);
    }

    @Override
    public void setBtnContainVisibility(int visibility) {
        btnContainer.setVisibility(visibility);
    }

    @Override
    public void setEmojiLayoutVisibility(int visibility) {
        emojiIconContainer.setVisibility(visibility);
    }

    @Override
    public void setBtnEmojiVisibility(int visibility) {
        findViewById(R.id.emoji).setVisibility(visibility);
    }

    @Override
    public int getMoreVisibility() {
        return more.getVisibility();
    }

    @Override
    public int getEmojiVisibility() {
        return emojiIconContainer.getVisibility();
    }

    @Override
    public void hideKeyboard() {
        // 隐藏软键盘
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public void setBtnSendVisibility(int visibility) {
        buttonSend.setVisibility(visibility);
    }

    @Override
    public void setEditTextHint(String text) {
        mEditTextContent.setHint(text);
    }

    @Override
    public void gotoGift(UserEntity user, String sid, int giftType) {
        // Opens the gift screen for the user's uid with subId 0, type 3 and the user's type. The
        // result comes back here under REQUEST_CODE_GIFT.
        Intent intent = new Intent(getActivity(), GiftPlayTourActivity.class);
        intent.putExtra("toUid", user.getUid());
        intent.putExtra("subId", "0");
        intent.putExtra("type", "3");
        intent.putExtra("isCounselor", user.getType());
        startActivityForResult(intent, ChatPresenter.REQUEST_CODE_GIFT);
    }

    @Override
    public void gotoGroupMemberList(String groupNo, String isOwner, String type) {
        Intent intent = new Intent(getActivity(), GroupMemberListActivity.class);
        intent.putExtra("groupNo", groupNo);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("type", type);
        // Type @ maps to GROUP_AIT and gift maps to GROUP_GIFT; any other type uses 0, which
        // onActivityResult does not match.
        int requestCode = 0;
        if ("@".equals(type)) {
            requestCode = GROUP_AIT;
        } else if ("gift".equals(type)) {
            requestCode = GROUP_GIFT;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each request code is checked on its own.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == GROUP_GIFT) {
                // Opens the gift screen with the recipient uid and subId the member picker
                // returned, using type 2.
                Intent intent = new Intent(getActivity(), GiftPlayTourActivity.class);
                intent.putExtra("toUid", data.getStringExtra("toUid"));
                intent.putExtra("subId", data.getStringExtra("subId"));
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            if (requestCode == GROUP_AIT) {
                String username = data.getStringExtra("username");
                // Example: text "hi @" and username user1 give "hi @user1 " with the cursor at 10.
                // This setText replaces the whole text, so before is 4 and count is 10, and the @
                // watcher does not open the picker again.
                mEditTextContent.setText(mEditTextContent.getText().toString() + username + " ");
                mEditTextContent.setSelection(mEditTextContent.getText().toString().length());
            }

            if (requestCode == ChatPresenter.REQUEST_CODE_GIFT && data != null) {

                // A gift result clears the input hint.
                mEditTextContent.setHint("");
            }
        }
    }


    /**
     * ListView滚动事件
     */
    private class ListScrollListener implements android.widget.AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only scroll-state changes are forwarded, together with the list.
            chatMessagePresenter.scroll(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    @Override
    public void showChatMessageTips(String msg) {
        showToast(msg, false);
    }

    @Override
    public void showBuyTipsDialog(String content, String leftText, String rightText) {

        // The left button only dismisses, and the right one calls the activity's gotoPaid with 2.
        // Because the dialog is not cancelable, back presses do not close it.
        PGAlertDialog dialog = PGAlertDialog.buildAlert(getActivity(), content, leftText, rightText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.gotoPaid("2");
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void setListViewLastSelection() {
        // An empty list selects 0, otherwise the last index; for example, 25 items select 24.
        if (listView.getCount() == 0) {
            listView.setSelection(0);
        } else {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    @Override
    public void setViewVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    @Override
    public void setEditTextLayoutVisibility(int visibility) {
        edittext_layout.setVisibility(visibility);
    }

    @Override
    public void setBtnSetModeKeyboardVisibility(int visibility) {
        buttonSetModeKeyboard.setVisibility(visibility);
    }

    @Override
    public void setBtnSetModeVoiceVisibility(int visibility) {
        buttonSetModeVoice.setVisibility(visibility);
    }

    @Override
    public int getBtnModeKeyBoardVisibility() {
        return buttonSetModeKeyboard.getVisibility();
    }

    @Override
    public void appendEditContent(Spannable spannable) {
        mEditTextContent.append(spannable);
    }

    @Override
    public void setBtnPressToSpeakVisibility(int visibility) {
        buttonPressToSpeak.setVisibility(visibility);
    }

    @Override
    public String getEditTextContent() {
        return mEditTextContent.getText().toString();
    }

    @Override
    public EditText getEditText() {
        return mEditTextContent;
    }

    @Override
    public void setEditText(String text) {
        mEditTextContent.setText(text);
    }

    @Override
    public String getTitle() {
        // Reads the title from the host activity each time it is called.
        return activity.getChatTitle().toString();
    }

    @Override
    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    @Override
    public View getRecordingContainer() {
        return recordingContainer;
    }

    @Override
    public TextView getRecordingHint() {
        return recordingHint;
    }

    @Override
    public VoiceRecorder getVoicRecorder() {
        return voiceRecorder;
    }

    @Override
    public void hideActivityInfoBox() {
        activity.hideInfoBox();
    }

    @Override
    public void displayActivityInfoBox() {
        activity.displayInfoBox();
    }

    @Override
    public void setLoadMoreVisibility(int visibility) {
        loadmorePB.setVisibility(visibility);
    }

    @Override
    public void setBarBottomVisibility(int visibility) {
        bar_bottom.setVisibility(visibility);
    }


    /**
     * Sends to a chat room by roomId, not to this fragment's conversation; empty content sends
     * nothing. With a username, it attaches name, uid and textType 2001; otherwise it attaches
     * only a fallback name.
     */
    public void sendText(String roomId, String content) {
        if (content.length() > 0) {
            EMConversation conversation = EMChatManager.getInstance().getConversationByType(roomId, EMConversation.EMConversationType.ChatRoom);
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.ChatRoom);
            if (Account.getInstance().getUsername() != null) {
                message.setAttribute("name", Account.getInstance().getUsername()); //发送附加属性名称
                message.setAttribute("uid", Account.getInstance().getUid());   //发送附加属性id
                message.setAttribute("textType", 2001);  //附加属性：文本类型
            } else {
                message.setAttribute("name", "匿名"); //发送附加属性名称
            }

            TextMessageBody txtBody = new TextMessageBody(content);
            // 设置消息body
            message.addBody(txtBody);
            // 设置要发给谁（聊天室id）
            message.setReceipt(roomId);
            // The message is added to the local room conversation before sending, and sendMessage
            // is given a null callback.
            conversation.addMessage(message);
            EMChatManager.getInstance().sendMessage(message, null);
        }

    }
}

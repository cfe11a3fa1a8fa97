/*
 * Drives the account ("mine") tab. It fills profile, counters, badges and action buttons from the
 * shared `Account` singleton, app-wide flags on `AppApplication` and `SharePref` keys, and routes
 * each tap to another screen or a network call. `refreshUserInfo` is the central redraw. It runs
 * when the view is created, on every start, and from broadcasts caught by the inner receiver.
 * `onResume` separately recomputes the daily sign-in state and the interaction red dot. Network
 * callbacks report back through a `Handler` or by touching views directly, and the receiver
 * registered on the host activity is unregistered in `onDestroy`.
 */
package com.app.pinealgland.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.HuodongActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.MyZhuLiActivity;
import com.app.pinealgland.activity.SpokesmanActivity;
import com.app.pinealgland.activity.SpokesmanGuidanceActivity;
import com.app.pinealgland.activity.StationDownActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.dialog.RedPacketDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.AboutUsActivity;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.mine.activity.ConsultantDetailActivity;
import com.app.pinealgland.mine.activity.Coupon1Activity;
import com.app.pinealgland.mine.activity.FeedBackActivity;
import com.app.pinealgland.mine.activity.GainMyGiftActivity;
import com.app.pinealgland.mine.activity.HuDongActivity;
import com.app.pinealgland.mine.activity.MineCenterActivity;
import com.app.pinealgland.mine.activity.MyGiftActivity;
import com.app.pinealgland.mine.activity.MyOrderActivity;
import com.app.pinealgland.mine.activity.MyPostActivity;
import com.app.pinealgland.mine.activity.MyPropertyActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.RoleActivity;
import com.app.pinealgland.mine.activity.SetConsultantActivity;
import com.app.pinealgland.mine.activity.SettingActivity;
import com.app.pinealgland.mine.activity.ShareAppActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.app.pinealgland.mine.activity.Voice_SignActivity;
import com.app.pinealgland.ui.mine.view.MyConcernActivity;
import com.app.pinealgland.ui.mine.view.MyFansActivity;
import com.app.pinealgland.ui.mine.view.VisitorListActivity;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class MineFragment extends BaseFragment implements View.OnClickListener{

    /**
     * What codes the handler's messages use: success and failure of the daily sign-in request.
     * `SETCONSULTANT` is the request code for the consultant settings screen, matched again in
     * `onActivityResult`.
     */
    private static final int SIGNINSUCCESS = 99;
    private static final int SIGNINFAIL = 98;
    private static final int SETCONSULTANT = 97;

    /**
     * The host, cast in `onAttach`. It is used for `showTopToast`, so this fragment can only live
     * inside a `MainActivity`; any other host throws `ClassCastException` on attach.
     */
    private MainActivity activity;
    private ImageView my_thumb_head;
    private ImageButton voiceButton;
    private TextView xingzuoLabel;
    private TextView guohao;
    private ImageView vLabel;
    private TextView name;
    private TextView tv_money;
    private TextView fansTotal;
    private TextView focusTotal;
    private TextView visitorTotal;
    private TextView income;

    private LinearLayout listenerBtn;
    private TextView listenerLabel;
    private TextView weirenzhengLabel;
    private TextView hudongRedDot;
    private TextView tv2level2;
    private ImageView iv_close;
    private TextView mine_money;
    private LinearLayout ll_activity;

    private CheckBox cbState;
    /**
     * Profile data handed to the settings and edit screens. It is only updated here from the edit
     * screen's result (request code 100), never from the server.
     */
    private UserEntity userEntity = new UserEntity();

    private ImageView ivSignIn;// 签到标识
    private TextView tvSignIn;// 签到tv
    private LinearLayout llSignInBtn;// 签到按钮
    private TextView tvSignInRedDot;
    private LinearLayout spokesman_btn;
    private TextView tvSpokesman;
    private TextView tvRedDot;
    private ImageView mine_role_btn;
    private ImageView iv_red_packet;
    private TextView boyLabel;
    private ImageView iv_spokesman_new;
    private TextView girlLabel;
    /**
     * Set in `onViewCreated` to the "dd" pattern, so it yields only the day of the month, for
     * example "07". It is used both to stamp a sign-in and to decide later whether that stamp is
     * still today.
     */
    private SimpleDateFormat format;

    /**
     * Sign-in callbacks post here instead of touching views themselves. Success redraws the
     * sign-in button from the flag the callback has just saved; failure shows the server's message
     * string carried in `msg.obj`.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIGNINSUCCESS:
                    setSignInBtnStyle();

                    break;
                case SIGNINFAIL:
                    showToast((String) msg.obj, false);
                    break;
            }
        }

    };
    /**
     * Only inflates the layout; all lookups and listeners are set up in `onViewCreated` through
     * `initView`.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_mine, container, false);
    }
    /**
     * The cast comes before `super.onAttach`, so a non-`MainActivity` host fails immediately
     * rather than later on the first top toast.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (MainActivity) activity;
        super.onAttach(activity);
    }
    /**
     * Order matters here. The views must be bound by `initView` before `refreshUserInfo`,
     * `registerReceiver` and `getPushType` write to them, and the receiver is registered only
     * after the views exist so a broadcast never lands on null fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        format = new SimpleDateFormat("dd");
        initView(view);
        refreshUserInfo();
        registerReceiver();
        getPushType();

    }

    /**
     * Re-reads `Account` each time the fragment starts, so edits made on screens opened from here
     * show on return. On first display this runs right after the call in `onViewCreated`.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        // Expires a stale sign-in. If the flag is set but the saved day differs from today's day
        // of month, the flag is cleared. For example, a sign-in saved as "14" checked on the 15th
        // gives "15", so the button becomes clickable again. An empty saved day leaves the flag as
        // it is.
        if (SharePref.getInstance().getBoolean("checkInType")) {
            String checkInTime = SharePref.getInstance().getString("checkInTime");
            if (!TextUtils.isEmpty(checkInTime)) {
                if (!format.format(new Date(System.currentTimeMillis())).equals(checkInTime)) {
                    SharePref.getInstance().setBoolean("checkInType", false);
                }
            }
        }

        // Redraws the sign-in button after the possible reset above, then refreshes the
        // interaction dot from the stored counters.
        setSignInBtnStyle();
        updateHudongDot();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sums four unread counters kept in `SharePref` as strings under the current uid plus a
     * suffix. Any missing or empty key counts as 0, and the dot shows when the total is above 0.
     * For example, a like count of "2" with the other three keys empty gives 2 > 0, so the dot is
     * visible. The dot is made `INVISIBLE` rather than `GONE`, so the layout keeps its space.
     */
    private void updateHudongDot() {
        int likeNum = 0;
        int commentNum = 0;
        int fansNum = 0;
        int focusNum = 0;
        if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance()
                .getUid() + "like_count"))) {
            likeNum = Integer.parseInt(SharePref.getInstance()
                    .getString(Account.getInstance().getUid() + "like_count"));
            MyLog.v("likeNum" + likeNum);
        }
        if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid
                () + "comment_count"))) {
            commentNum = Integer.parseInt(SharePref.getInstance().getString(Account.getInstance
                    ().getUid() + "comment_count"));
            MyLog.v("commentNum" + commentNum);
        }
        if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid
                () + "fans_count"))) {
            fansNum = Integer.parseInt(SharePref.getInstance()
                    .getString(Account.getInstance().getUid() + "fans_count"));
            MyLog.v("fansNum" + fansNum);
        }
        if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid
                () + "focus_count"))) {
            focusNum = Integer.parseInt(SharePref.getInstance()
                    .getString(Account.getInstance().getUid() + "focus_count"));
        }

        if (fansNum + commentNum + likeNum + focusNum > 0) {
            hudongRedDot.setVisibility(View.VISIBLE);
        } else {
            hudongRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds every view, wires nearly all clickable ones to this fragment's single `onClick`, and
     * shows a one-time guide. Several sections have two clickable ids (for example `zichan_btn`
     * and `btn_zichan`) that `onClick` sends to the same branch.
     */
    private void initView(View view) {
        ll_activity = (LinearLayout) view.findViewById(R.id.ll_activity);
        xingzuoLabel = (TextView) view.findViewById(R.id.xingzuoLabel);
        my_thumb_head = (ImageView) view.findViewById(R.id.my_thumb_head);
        my_thumb_head.setOnClickListener(this);

        guohao = (TextView) view.findViewById(R.id.guohao_tv);
        // Shows the uid straight away; `refreshUserInfo` sets it again with the rest of the
        // profile.
        guohao.setText(Account.getInstance().getUser().uid);
        vLabel = (ImageView) view.findViewById(R.id.vLabel);
        name = (TextView) view.findViewById(R.id.name_tv);
        fansTotal = (TextView) view.findViewById(R.id.fans_num);
        focusTotal = (TextView) view.findViewById(R.id.focus_num);
        visitorTotal = (TextView) view.findViewById(R.id.fangke_num);
        income = (TextView) view.findViewById(R.id.income_tv);
        cbState = (CheckBox) view.findViewById(R.id.cb_state);

        ImageButton EditButton = (ImageButton) view.findViewById(R.id.mine_edit_btn);
        mine_role_btn = (ImageView) view.findViewById(R.id.mine_role_btn);
        voiceButton = (ImageButton) view.findViewById(R.id.mine_voice_btn);
        iv_spokesman_new = (ImageView) view.findViewById(R.id.iv_spokesman_new);

        LinearLayout focusBtn = (LinearLayout) view.findViewById(R.id.focus_btn);
        LinearLayout fansBtn = (LinearLayout) view.findViewById(R.id.fans_btn);
        LinearLayout FangkeBtn = (LinearLayout) view.findViewById(R.id.fangke_btn);
        LinearLayout ZichanBtn = (LinearLayout) view.findViewById(R.id.zichan_btn);
        LinearLayout myOrderBtn = (LinearLayout) view.findViewById(R.id.order_btn);
        LinearLayout myPostBtn = (LinearLayout) view.findViewById(R.id.post_btn);
        LinearLayout myShoucangBtn = (LinearLayout) view.findViewById(R.id.shoucang_btn);
        LinearLayout hudongBtn = (LinearLayout) view.findViewById(R.id.hudong_btn1);
        LinearLayout couponBtn = (LinearLayout) view.findViewById(R.id.coupon_btn);
        listenerBtn = (LinearLayout) view.findViewById(R.id.listener_btn);
        LinearLayout pingjiaBtn = (LinearLayout) view.findViewById(R.id.pingjia_btn);
        LinearLayout giftBtn = (LinearLayout) view.findViewById(R.id.gift_btn);

        LinearLayout station_down_btn = (LinearLayout) view.findViewById(R.id.station_down_btn);

        LinearLayout settingBtn = (LinearLayout) view.findViewById(R.id.setting_btn);
        LinearLayout kefuBtn = (LinearLayout) view.findViewById(R.id.kefu_btn);
        LinearLayout aboutusBtn = (LinearLayout) view.findViewById(R.id.about_us_btn);
        LinearLayout mine_guide = (LinearLayout) view.findViewById(R.id.mine_guide);

        zhuli_btn = (LinearLayout) view.findViewById(R.id.zhuli_btn);

        tvRedDot = (TextView) view.findViewById(R.id.tv_red_dot);

        listenerLabel = (TextView) view.findViewById(R.id.listener_label);
        weirenzhengLabel = (TextView) view.findViewById(R.id.weirenzheng_label);
        boyLabel = (TextView) view.findViewById(R.id.boyLabel);
        girlLabel = (TextView) view.findViewById(R.id.girlLabel);

        hudongRedDot = (TextView) view.findViewById(R.id.red_dot);
        tv2level2 = (TextView) view.findViewById(R.id.tv2level2);
        mine_money = (TextView) view.findViewById(R.id.mine_money);

        tvSignIn = (TextView) view.findViewById(R.id.tv_sign_in);
        tvSignInRedDot = (TextView) view.findViewById(R.id.tv_sign_in_red_dot);
        ivSignIn = (ImageView) view.findViewById(R.id.iv_sign_in);
        llSignInBtn = (LinearLayout) view.findViewById(R.id.ll_sign_in_btn);
        llSignInBtn.setOnClickListener(this);

        spokesman_btn = (LinearLayout) view.findViewById(R.id.spokesman_btn);//代言人
        spokesman_btn.setOnClickListener(this);
        tvSpokesman = (TextView) view.findViewById(R.id.tv_spokesman);//动态改变文字

        View suggestion_feedback_btn = view.findViewById(R.id.suggestion_feedback_btn);
        suggestion_feedback_btn.setOnClickListener(this);

        view.findViewById(R.id.btn_zichan).setOnClickListener(this);
        view.findViewById(R.id.btn_order).setOnClickListener(this);
        view.findViewById(R.id.btn_post).setOnClickListener(this);
        view.findViewById(R.id.btn_hudong).setOnClickListener(this);
        view.findViewById(R.id.btn_coupon).setOnClickListener(this);
        view.findViewById(R.id.btn_shoucang).setOnClickListener(this);
        view.findViewById(R.id.share_btn).setOnClickListener(this);
        myShoucangBtn.setOnClickListener(this);
        cbState.setOnClickListener(this);

        EditButton.setOnClickListener(this);
        mine_role_btn.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        zhuli_btn.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        fansBtn.setOnClickListener(this);
        FangkeBtn.setOnClickListener(this);
        ZichanBtn.setOnClickListener(this);
        myOrderBtn.setOnClickListener(this);
        myPostBtn.setOnClickListener(this);
        myShoucangBtn.setOnClickListener(this);
        hudongBtn.setOnClickListener(this);
        couponBtn.setOnClickListener(this);
        listenerBtn.setOnClickListener(this);
        pingjiaBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
        station_down_btn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        kefuBtn.setOnClickListener(this);
        ll_activity.setOnClickListener(this);
        aboutusBtn.setOnClickListener(this);


        //引导页
        if (!"1".equals(Account.getInstance().getType())) {
            // The pointer guide appears only for accounts whose type is not "1" and only while the
            // "mineGuide" key is empty. The key is saved right after `playOn`, so the guide is
            // shown at most once per stored preferences, even if the user never taps it.
            if (TextUtils.isEmpty(SharePref.getInstance().getString("mineGuide"))) {
                mTourGuideHandler = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                        .setPointer(new Pointer())
                        .setToolTip(new ToolTip()
                                .setTitle(null)
                                .setBackgroundColor(getResources().getColor(R.color.orange))
                                .setDescription("想加入我们？快点进行慧员认证吧")
                                .setGravity(Gravity.TOP))
                        .setOverlay(new Overlay()
                                .setBackgroundColor(Color.TRANSPARENT)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap on the transparent overlay dismisses the guide. It
                                        // is also cleaned up when the guided button is tapped or
                                        // the fragment is hidden.
                                        mTourGuideHandler.cleanUp();
                                    }
                                }))
                        .playOn(mine_guide);
                SharePref.getInstance().saveString("mineGuide", "MINEGUIDE");

            }
        }
        // `mine_guide` shares the `listener_btn` branch in `onClick`, so tapping the highlighted
        // item behaves like the certification entry.
        mine_guide.setOnClickListener(this);

    }

    /**
     * Redraws the whole header and button area from `Account`, `AppApplication` and `SharePref`.
     * It first clears `isRefreshing`, so the receiver's "refresh_mine" guard only blocks re-entry
     * during this call, not later broadcasts.
     */
    private void refreshUserInfo() {
        isRefreshing = false;
        //慧员信息和未认证显示
        Account.getInstance().getIntroduce();
        // The red dot marks a missing self-introduction. It is hidden only when the introduction
        // is non-empty and not the literal text "null", which is treated like an absent value.
        if (!TextUtils.isEmpty(Account.getInstance().getIntroduce()) && !"null".equals(Account
                .getInstance().getIntroduce())) {
            tvRedDot.setVisibility(View.GONE);
        } else {
            tvRedDot.setVisibility(View.VISIBLE);
        }

        // Accounts of type "1" see the wallet label; all others see the balance label.
        if (("1").equals(Account.getInstance().getType())) {
            mine_money.setText("钱包");
        } else {
            mine_money.setText("余额");
        }

        // Sub-users never see the spokesman entry. For others, `isAgent` "0" gives the
        // become-a-spokesman text and "1" or "2" the already-a-spokesman text. Any other value
        // leaves whatever text the view already had.
        if (AppApplication.isSubUser) {
            spokesman_btn.setVisibility(View.GONE);
        } else {
            spokesman_btn.setVisibility(View.VISIBLE);
            if ("0".equals(AppApplication.isAgent)) {
                tvSpokesman.setText("成为代言人");//Fragment利用setText动态设置文字
            } else if ("1".equals(AppApplication.isAgent) || "2".equals(AppApplication.isAgent)) {
                tvSpokesman.setText("我是代言人");
            }
        }

        name.setText(Account.getInstance().getUser().username);

        xingzuoLabel.setText(Account.getInstance().getUser().xingzuo);
        guohao.setText(Account.getInstance().getUser().uid);
        income.setText(Account.getInstance().getMoney());
        fansTotal.setText(Account.getInstance().getUser().fansTotal);
        visitorTotal.setText(Account.getInstance().getUser().visitorNum);
        // A negative follow count from the account is shown as "0"; otherwise the raw string is
        // shown.
        if (Integer.valueOf(Account.getInstance().getUser().focuTotal) < 0) {
            focusTotal.setText("0");

        } else {
            focusTotal.setText(Account.getInstance().getUser().focuTotal);
        }
        // Only sex "0" takes the male styling. Every other value, including null, falls to the
        // female branch, which sets the age label, voice icon and constellation colours.
        if ("0".equals(Account.getInstance().getUser().sex)) {
            //男
            boyLabel.setVisibility(View.VISIBLE);
            girlLabel.setVisibility(View.GONE);
            boyLabel.setText(Account.getInstance().getUser().age);
            voiceButton.setImageResource(R.drawable.mine_boy_voice);
            xingzuoLabel.setBackgroundResource(R.drawable.btn_listener_boy_shape);
            xingzuoLabel.setTextColor(getResources().getColor(R.color.boy_label));
        } else {
            //女
            girlLabel.setText(Account.getInstance().getUser().age);
            boyLabel.setVisibility(View.GONE);
            girlLabel.setVisibility(View.VISIBLE);
            voiceButton.setImageResource(R.drawable.mine_girl_voice);
            xingzuoLabel.setBackgroundResource(R.drawable.btn_listener_girl_shape);
            xingzuoLabel.setTextColor(getResources().getColor(R.color.girl_label));
        }
        // Runs after the profile fields so the certification labels and the listener and assistant
        // buttons reflect the current account type.
        switchIconByUserType();
        UserViewHelper.loadMyLevelImg(vLabel);
        loadHead();

        // The online switch is visible only for type "1" accounts, but its checked state is always
        // synced from the stored online flag, so it is already correct if the type later changes.
        if ("1".equals(Account.getInstance().getType())) {
            cbState.setVisibility(View.VISIBLE);//根据用户的类型显示用户的状态
        } else {
            cbState.setVisibility(View.GONE);
        }
        if ("1".equals(Account.getInstance().getOnline())) {
            cbState.setChecked(true);
        } else {
            cbState.setChecked(false);
        }
        // The "new" badge on the spokesman entry shows only while the user has never opened that
        // entry (the "spokesman" flag that `gotoSpokesman` sets) and is not yet an agent ("1" or
        // "2").
        if (!SharePref.getInstance().getBoolean("spokesman")) {//点击进入代言人界面后，最新标识隐藏
            if ("1".equals(AppApplication.isAgent) || "2".equals(AppApplication.isAgent)) {//是代言人
                iv_spokesman_new.setVisibility(View.INVISIBLE);
            } else {//未开通代言人
                iv_spokesman_new.setVisibility(View.VISIBLE);
            }

        } else {//不是最新，不显示Icon
            iv_spokesman_new.setVisibility(View.INVISIBLE);
        }

        setSignInBtnStyle();

    }

    /**
     * Two visual states keyed only by the "checkInType" flag. When signed in, the button is
     * disabled so `signIn` cannot be fired twice a day from this screen; when not signed in, it is
     * re-enabled with its red dot.
     */
    private void setSignInBtnStyle() {
        if (SharePref.getInstance().getBoolean("checkInType")) {   //已签到
            ivSignIn.setImageResource(R.drawable.already_sign_in);
            tvSignIn.setText("已签到");
            tvSignInRedDot.setVisibility(View.INVISIBLE);
            llSignInBtn.setEnabled(false);
        } else {//未签到
            ivSignIn.setImageResource(R.drawable.sign_in);
            tvSignIn.setText("签到");
            tvSignInRedDot.setVisibility(View.VISIBLE);
            llSignInBtn.setEnabled(true);
        }
    }

    private void loadHead() {

        UserViewHelper.loadMyHeadNormal(my_thumb_head);

    }

    /**
     * One timestamp shared by the avatar tap (2000 ms gap) and the online switch (1000 ms gap). A
     * tap on one therefore also delays the other.
     */
    long lastClickTime;
    LinearLayout zhuli_btn;
    /**
     * Guard for the "refresh_mine" broadcast, set by the receiver and cleared at the start of
     * `refreshUserInfo`.
     */
    private boolean isRefreshing;
    private mineBroadcastReceiver mBroadcastReceiver;
    private boolean isThumbChange;

    /**
     * The listener and assistant buttons show when the uid is non-null and equals the sub-uid, or
     * when the sub-uid is "0"; otherwise both are hidden. The certification label is then chosen
     * from the user type, the `isV` level and the pending-application flag.
     */
    private void switchIconByUserType() {
        if (Account.getInstance().getUid() != null && (Account.getInstance().getUid().equals(Account
                .getInstance().getSubuid())) || ("0").equals(Account.getInstance().getSubuid())) {
            listenerBtn.setVisibility(View.VISIBLE);
            zhuli_btn.setVisibility(View.VISIBLE);
        } else {
            listenerBtn.setVisibility(View.GONE);
            zhuli_btn.setVisibility(View.GONE);
        }

        weirenzhengLabel.setVisibility(View.VISIBLE);
        // For type "1", the type is also written back to both `Account` and its user object, so
        // later checks through either path agree.
        if ("1".equals(Account.getInstance().getUser().type)) {//账号类型为1
            //用来判断是否为普通用户（已认证），0普通用户，1慧员，2已提交资料，审核中
            listenerLabel.setText(String.valueOf("慧员设置"));
            Account.getInstance().setType("1");
            Account.getInstance().getUser().type = "1";
            // Level "2" on the user object goes straight to the upgrade text. Otherwise, a pending
            // application (`isApply` "1") shows the under-review text, and no pending application
            // shows the upgrade text.
            if ("2".equals(Account.getInstance().getUser().isV)) {
                showBtn2Upgrade();
            } else {
                if (Account.getInstance().getmExtends() != null && "1".equals(Account
                        .getInstance().getmExtends().getIsApply())) {
                    showBtn2check();
                } else
                    showBtn2Upgrade();
            }
        } else {
            listenerLabel.setText(String.valueOf("慧员认证"));
            tv2level2.setVisibility(View.VISIBLE);
            showBtn2check();
        }
    }

    /**
     * Picks the upgrade hint from `Account.getIsV()`: "0" offers V1, "1" offers V2, and "2" says
     * V2 is the highest open level and hides the level-2 hint. Other values leave the label
     * unchanged.
     */
    private void showBtn2Upgrade() {
        if("0".equals(Account.getInstance().getIsV() )) {
            weirenzhengLabel.setText("可升级V1");
        }else if ("1".equals(Account.getInstance().getIsV())) {
            weirenzhengLabel.setText("可升级V2");
        }else if("2".equals(Account.getInstance().getIsV())) {
            weirenzhengLabel.setText("暂开放至v2");
            tv2level2.setVisibility(View.GONE);
        }
    }

    /**
     * The under-review text shows when the user type is "2" or an application is marked "1". A
     * null `getmExtends()` leaves `isApply` null, which counts as not applied.
     */
    private void showBtn2check() {
        String isApply = null;
        if (Account.getInstance().getmExtends() != null) {
            isApply = Account.getInstance().getmExtends().getIsApply();
        }

        if ("2".equals(Account.getInstance().getUser().type) || "1".equals(isApply)) {//账号类型为2或已申请
            weirenzhengLabel.setText("审核中");
        } else {
            weirenzhengLabel.setText("未认证");
        }
    }

    /**
     * Sends the switch's current checked state as "1" or "0". The click has already flipped the
     * checkbox before this runs, so the request carries the new value the user chose.
     */
    private void postData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("isOnline", cbState.isChecked() ? "1" : "0");

        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/newUser/setOnline", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                // The local online flag is only committed after the server accepts the change.
                if (cbState.isChecked()) {
                    Account.getInstance().setOnline("1");
                } else {
                    Account.getInstance().setOnline("0");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
                // On failure, the checkbox is rolled back to the last committed flag, so the
                // switch never shows a state the server refused.
                cbState.setChecked("1".equals(Account.getInstance().getOnline()));
            }
        });

    }

    /**
     * One listener for all buttons. Most branches first log an analytics event, then open a
     * screen; a few first check the account type, sub-user status or a click gap.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.share_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Sharing");
                // Sub-users get a toast and return before any screen opens.
                if (AppApplication.isSubUser) {
                    showToast("亲，匿名用户不能分享喔~", false);
                    return;
                }
                intent = new Intent(getActivity(), ShareAppActivity.class);
                startActivity(intent);
                break;
            case R.id.focus_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Follow");
                startActivity(MyConcernActivity.newStartIntent(getContext(), null));
                break;
            //个人头像展示
            case R.id.my_thumb_head:
                // The profile page opens at most once per 2000 ms. For example, taps at t=0 and
                // t=1500 open it once, and a third tap at t=2100 opens it again. Ignored taps do
                // not move the timestamp.
                MobclickAgent.onEvent(getActivity(), "N_Mine_Header");
                //阻止快速点击
                if (System.currentTimeMillis() - lastClickTime >= 2000) {
                    lastClickTime = System.currentTimeMillis();
                    Intent intentZone = new Intent(getActivity(), NewZoneActivity.class);
                    intentZone.putExtra("uid", Account.getInstance().getUser().uid);
                    startActivity(intentZone);
                }
                break;
            //上线开关
            case R.id.cb_state:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Switch");
                // Taps less than 1000 ms after the last accepted one undo the checkbox's automatic
                // toggle, so the visible state stays in step with what was last sent. For example,
                // an accepted tap at t=0 and another at t=600 leave the switch as it was after the
                // first tap.
                if (System.currentTimeMillis() - lastClickTime >= 1000) {
                    lastClickTime = System.currentTimeMillis();
                    postData();
                } else {
                    cbState.setChecked(!cbState.isChecked());
                }
                break;
            //角色切换跳转
            case R.id.mine_role_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Switchroles");
                Intent intentRole = new Intent(getActivity(), RoleActivity.class);
                intentRole.putExtra("uid", Account.getInstance().getUid());
                // Request code 4 is not handled in `onActivityResult`, so the role screen's result
                // has no effect here.
                startActivityForResult(intentRole, 4);
                break;
            //个人资料
            case R.id.mine_edit_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Editpersonaldetail");
                Intent intent2 = new Intent(getActivity(), MineCenterActivity.class);
                intent2.putExtra("birthday", userEntity.getBirthday());
                // Request code 100 comes back in `onActivityResult` with age and sex to copy into
                // `userEntity`.
                startActivityForResult(intent2, 100);
                break;
            //语音录入
            case R.id.mine_voice_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Audio");
                Intent intentRecord = new Intent(getActivity(), Voice_SignActivity.class);
                startActivity(intentRecord);
                break;
            //粉丝
            case R.id.fans_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Followers");
                startActivity(new Intent(getActivity(), MyFansActivity.class));
                break;
            //访客
            case R.id.fangke_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Visitors");
                startActivity(VisitorListActivity.newStartIntent(getContext(), null));
                break;
            //资产
            case R.id.zichan_btn:
            // Both asset buttons open the same screen with an int "type" extra: 1 for type "1"
            // accounts, otherwise 0.
            case R.id.btn_zichan:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Cash");
                Intent intentProPertyIntent = new Intent(getActivity(), MyPropertyActivity.class);
                if ("1".equals(Account.getInstance().getUser().type)) {
                    intentProPertyIntent.putExtra("type", 1);
                } else {
                    intentProPertyIntent.putExtra("type", 0);
                }
                startActivity(intentProPertyIntent);
                break;
            case R.id.ll_sign_in_btn://签到
                MobclickAgent.onEvent(getActivity(), "N_Mine_Checkin");
                signIn();
                break;
            case R.id.order_btn://订单
            case R.id.btn_order:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Orders");
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.hudong_btn1://互动消息
            case R.id.btn_hudong:
                MobclickAgent.onEvent(getActivity(), "N_Mine_interactmessage");
                Intent intentHudong = new Intent(getActivity(), HuDongActivity.class);
                getActivity().startActivity(intentHudong);
                break;
            case R.id.post_btn://我发布的
            case R.id.btn_post:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Release");
                Intent intentReleased = new Intent(getActivity(), MyPostActivity.class);
                intentReleased.putExtra("uid", Account.getInstance().getUid());
                startActivity(intentReleased);
                break;
            // The favourites and reviews buttons all open the same reply screen for the current
            // user's uid.
            case R.id.shoucang_btn://收藏
            case R.id.btn_shoucang:
            case R.id.pingjia_btn://评价
                MobclickAgent.onEvent(getActivity(), "N_Mine_Comments");
                Intent intentReply = new Intent(getActivity(), UserReplyActivity.class);
                intentReply.putExtra("uid", Account.getInstance().getUser().uid);
                getActivity().startActivity(intentReply);
                break;
            case R.id.coupon_btn:
            case R.id.btn_coupon://优惠券
                MobclickAgent.onEvent(getActivity(), "N_Mine_Redeem");
                Intent intentCoupon = new Intent(getActivity(), Coupon1Activity.class);
                getActivity().startActivity(intentCoupon);
                break;
            case R.id.ll_activity://活动
                Intent intent_activity = new Intent(getActivity(), HuodongActivity.class);
                startActivity(intent_activity);
                MobclickAgent.onEvent(getActivity(), "N_Mine_Activities");
                break;
            case R.id.listener_btn:
            case R.id.mine_guide://慧员
                MobclickAgent.onEvent(getActivity(), "N_Mine_VIPsettings");
                // Tapping the guided item ends the guide first, so the overlay does not stay over
                // the next screen.
                if (mTourGuideHandler != null) {
                    mTourGuideHandler.cleanUp();
                }
                if (!AppApplication.isSubUser) {
                    showListenerSetting();
                } else {
                    activity.showTopToast("请切换至主账号再申请慧员哦~", false);
                }
                break;
            case R.id.zhuli_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Assistant");
                // Sub-users get no response at all here. Others are routed by user type: "1" opens
                // the assistant screen, "2" shows a still-under-review toast, and any other type
                // shows a prompt to apply.
                if (!AppApplication.isSubUser) {//判断是否是子用户
                    if (("1").equals(Account.getInstance().getUser().type)) {
                        startActivity(new Intent(getActivity(), MyZhuLiActivity.class));
                    } else if (("2").equals(Account.getInstance().getUser().type)) {
                        activity.showTopToast("慧员认证中，请耐心等候...", false);
                    } else {
                        activity.showTopToast("您还不是慧员，快去申请吧...", false);
                    }
                }
                break;
            case R.id.spokesman_btn://代言人
                MobclickAgent.onEvent(getActivity(), "N_Mine_Poster");
                gotoSpokesman();
                break;
            case R.id.gift_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Gifts");
                if (("1").equals(Account.getInstance().getUser().type)) {
                    Intent intentGift = new Intent(getActivity(), MyGiftActivity.class);
                    getActivity().startActivity(intentGift);
                } else {
                    Intent intentGift = new Intent(getActivity(), GainMyGiftActivity.class);
                    getActivity().startActivity(intentGift);
                }

                break;
            case R.id.station_down_btn:
                Intent stationintent = new Intent();
                stationintent.setClass(getActivity(), StationDownActivity.class);
                startActivity(stationintent);
                break;
            case R.id.setting_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Settings");
                Intent intentSet = new Intent(getActivity(), SettingActivity.class);
                startActivity(intentSet);
                break;
            case R.id.kefu_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Contactus");
                // `ACTION_DIAL` only fills in the number in the dialer; the user still has to
                // place the call. `FLAG_ACTIVITY_NEW_TASK` starts the dialer in its own task.
                Intent intentKefu = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intentKefu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intentKefu);
                break;
            case R.id.about_us_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_About");
                Intent intentAbout = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(intentAbout);
                break;
            case R.id.suggestion_feedback_btn:
                MobclickAgent.onEvent(getActivity(), "N_Mine_Feedback");
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
        }
    }

    /**
     * The "spokesman" flag is set before navigating, so the next `refreshUserInfo` hides the "new"
     * badge. Agents "1" and "2" open the spokesman screen; all other values open the guidance
     * screen.
     */
    private void gotoSpokesman() {
        SharePref.getInstance().setBoolean("spokesman", true);//点击进入代言人界面--不再显示最新图片
        if (("1").equals(AppApplication.isAgent)) {
            startActivity(new Intent(getActivity(), SpokesmanActivity.class));
        } else if (("2").equals(AppApplication.isAgent)) {
            startActivity(new Intent(getActivity(), SpokesmanActivity.class));
        } else {//不是代言人，进入引导页
            startActivity(new Intent(getActivity(), SpokesmanGuidanceActivity.class));
        }
    }

    //签到拿红包
    private void signIn() {
        // Posts an empty parameter map; any user identity comes only from what
        // `HttpClient.getRequestParams` adds.
        Map<String, String> map = new HashMap<>();
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/checkIn/add", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                // The flag and today's day are saved before the red packet is parsed, so a
                // malformed response body still leaves the user marked as signed in.
                SharePref.getInstance().setBoolean("checkInType", true);
                // The stored day is what `onResume` later compares with the current day of month
                // to reset the flag.
                String dd = format.format(new Date(System.currentTimeMillis()));
                SharePref.getInstance().saveString("checkInTime", dd);
                handler.sendEmptyMessage(SIGNINSUCCESS);
                try {
                    JSONObject data = response.getJSONObject("data");
                    String id = data.getString("id");
                    String isOpen = data.getString("isOpen");
                    // The red-packet dialog needs "data.id" and "data.isOpen" from the response. A
                    // missing key throws `JSONException`, which is only printed. The dialog is
                    // skipped if the fragment has already detached.
                    if (getActivity() != null) {
                        RedPacketDialog dialog = new RedPacketDialog(getActivity(), "每日签到，奖金等你来拿", id, isOpen);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // The server message travels in `obj` so the handler can show it.
                Message message = Message.obtain();
                message.what = SIGNINFAIL;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Routes the certification entry by user type. Type "1" opens consultant settings for a
     * result, with `userEntity` wrapped in a `Bundle` under "entity". Type "2" only shows a toast.
     * Other types open the detail screen if a mobile number is on file, or otherwise the web
     * application page.
     */
    public void showListenerSetting() {
        if (("1").equals(Account.getInstance().getUser().type)) {//慧员
            Intent intent = new Intent(getActivity(), SetConsultantActivity.class);
            listenerLabel.setText(String.valueOf("慧员设置"));
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity", userEntity);
            intent.putExtra("entity", bundle);
            startActivityForResult(intent, SETCONSULTANT);
        } else if (("2").equals(Account.getInstance().getUser().type)) {
            activity.showTopToast("慧员认证中，请耐心等候...", false);
            listenerLabel.setText(String.valueOf("慧员认证"));
        } else {
            // A mobile number that is null or an empty string both count as missing.
            if (Account.getInstance().getMobile() != null && !Account.getInstance().getMobile()
                    .equals("")) {
                Intent intent = new Intent(getActivity(), ConsultantDetailActivity.class);
                startActivity(intent);
            } else {
                listenerLabel.setText(String.valueOf("慧员认证"));
                getActivity().startActivity(new Intent(getActivity(), ApplyListenerWebActivity.class));
            }


        }
    }

    /**
     * Only `RESULT_OK` results are used. Code 100 copies age and sex from the edit screen, and
     * `SETCONSULTANT` follows a saved consultant setup with the assistant prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // An absent "age" extra defaults to 25 and is stored as "25"; an explicit 0 is
                // ignored and keeps the previous age.
                if (data.getIntExtra("age", 25) != 0) {
                    userEntity.setAge("" + data.getIntExtra("age", 25));
                }
                userEntity.setSex(data.getStringExtra("sex"));
                userEntity.setSex(data.getStringExtra("sex"));
            } else if (requestCode == SETCONSULTANT) {
                openAssistant();
            }
        }
    }

    /**
     * Asks whether to turn on the assistant feature. Cancelling does nothing.
     */
    private void openAssistant() {
        AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setMessage("开启助理功能，接待未下单的用户")
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Fires two independent requests, both with type "1". The first reports
                        // success or failure by toast; the second ignores its result. The dialog
                        // closes straight away without waiting for either, and the two may finish
                        // in any order.
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "1");

                        RequestParams params = HttpClient.getRequestParams(map);
                        HttpClient.postAsync("http://www.service.example/app/assistant/change", params, new HttpResponseHandler() {


                            @Override
                            protected void onSuccess(JSONObject response) {
                                showToast("已开启接待助理功能", false);
                            }

                            @Override
                            protected void onFail(Throwable error, String code, String msg) {
                                showToast(msg, false);
                            }
                        });

                        Map<String, String> map1 = new HashMap<>();
                        map1.put("type", "1");

                        RequestParams params1 = HttpClient.getRequestParams(map1);
                        HttpClient.postAsync("http://www.service.example/app/assistant/systemAssist", params1,
                                new HttpResponseHandler() {

                                    @Override
                                    protected void onSuccess(JSONObject response) {

                                    }

                                    @Override
                                    protected void onFail(Throwable error, String code, String
                                            msg) {

                                    }
                                });

                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
    }


    /**
     * Set only when the guide is shown in `initView`, so every use is null-checked.
     */
    TourGuide mTourGuideHandler;

    /**
     * Removes the guide overlay whenever the tab is hidden, so it cannot stay on top of another
     * tab's content.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mTourGuideHandler != null) {
                mTourGuideHandler.cleanUp();
            }
        }
    }

    /**
     * Pairs with `registerReceiver` in `onViewCreated`. Any exception from unregistering is
     * swallowed, for example when registration never happened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }

    }

    /**
     * Reads an int "type" from the fragment's arguments; any non-zero value shows the interaction
     * dot at creation. Arguments must have been set, or `getArguments()` returns null here.
     */
    private void getPushType() {
        int type = getArguments().getInt("type");
        if (type != 0) {
            hudongRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens on the host activity for four actions: "push_msg", "checking", "reLogin" and
     * "refresh_mine". The receiver stays registered until `onDestroy`, so it can still fire after
     * `onDestroyView`.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("push_msg");
        intentFilter.addAction("checking");
        intentFilter.addAction("reLogin");
        intentFilter.addAction("refresh_mine");
        mBroadcastReceiver = new mineBroadcastReceiver();
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Each action is checked separately, so the branches do not depend on one another.
     */
    private class mineBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push carrying a non-zero "type" shows the interaction dot. The dot is not hidden
            // here for zero, since other counters may still be pending.
            if (intent.getAction().equals("push_msg")) {
                int type = intent.getIntExtra("type", 0);
                if (type != 0) {
                    hudongRedDot.setVisibility(View.VISIBLE);
                }

            }
            if (intent.getAction().equals("checking")) {
                refreshUserInfo();
            }
            // After a re-login, the profile is redrawn, and calling `onResume` re-runs the sign-in
            // expiry check and the counter-based dot for the new account.
            if (intent.getAction().equals("reLogin")) {
                isThumbChange = true;
                refreshUserInfo();
                onResume();
            }
            // The `isRefreshing` flag skips this broadcast only while a refresh is already in
            // progress, because `refreshUserInfo` clears it on entry.
            if (intent.getAction().equals("refresh_mine")) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    refreshUserInfo();
                    onResume();
                }
            }
        }
    }
}

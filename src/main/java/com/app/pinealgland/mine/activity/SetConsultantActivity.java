/*
 * Lets a consultant edit their service settings: listening topics, tags, prices, video length and
 * the on/off switches for each service. onCreate binds views and listeners, then getUserInfoDetail
 * fetches the saved settings and fills the form. Topic, tag and price sub-screens send their edits
 * back through onActivityResult, which updates both the views and the fields later posted. The
 * commit button checks topics and tags, sends every value through postData and closes the screen
 * without waiting for the reply. The account level and upgrade-application state decide which
 * controls show and whether prices can be edited.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.MyZhuLiActivity;
import com.app.pinealgland.activity.WebActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.logic.user.UserHelper;
import com.app.pinealgland.mine.activity.BPresender.BaseUpgradeVipListenerPresender;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.SettingItemView;
import com.app.pinealgland.widget.TagListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetConsultantActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes 2 to 8 below are literals. The onActivityResult switch needs every code to
     * differ from the others, including ActivityIntentHelper.REQ_BUY_POPULAR.
     */
    private static final int REQ_UPVIP = 11;
    private static final int REQ_GURANTEEN_SUC = 7;
    /**
     * Checked means do-not-disturb is on. It maps inversely to the server's is_chat_on, so checked
     * is sent and loaded as "0".
     */
    private CheckBox orderPriceBtn;
    private CheckBox experiencePriceBtn;
    private CheckBox listenerBtn;
    private CheckBox cb_is_video;
    /**
     * The two switches are tied in onCheckedChanged so that at least one of them stays checked.
     */
    private CheckBox talkPriceBtn, mixPriceBtn;
    private TextView talkPriceEdit, tvfuntips;
    private TextView videoPriceEdit, videoTimeEdit, textPriceEdit;
    private TextView consultantIntroduction;
    private TagListView consultantTag;
    private Button btnUpVip;
    /**
     * Tags returned by TagActivity. Tags loaded from the server go only into tagStr and the tag
     * views, so this list stays empty until TagActivity returns.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Holds the topics from the server and, after ListenTopicActivity returns, the list it sent
     * back. The commit check needs it to be non-empty.
     */
    private ArrayList<String> list1 = new ArrayList<String>(); //倾听话题列表
    private TagListView listenTopicListView;
    /**
     * Space-joined strings posted as "topic" and "tags". Each edit screen rebuilds them with a
     * trailing space, e.g. ["a","b"] becomes "a b ".
     */
    private String topicStr, tagStr;
    private ImageView set_consultant_jiedai_help;
    private ImageView set_consultant_experience_help;
    private ImageView set_listener_help;
    private ImageView set_consultant_place_order_help;
    /**
     * Do-not-disturb state as loaded, set only by orderPriceSetCheck. postData compares it with
     * the current switch.
     */
    private boolean isChangeNotDisturb;
    private TextView tvTextPrice;
    private View view_stop_auto_scroll;
    private SettingItemView sivPopular;
    private LinearLayout ll_video;
    /**
     * Set once the settings load. siv_right treats null the same as already recommended.
     */
    private UserEntity entity;
    /**
     * Optional "commendMoney" from the load reply, passed to the recommendation web page.
     */
    private String commendMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before getUserInfoDetail, so the check listeners are already attached when
        // loaded values are applied. Loading therefore goes through onCheckedChanged too.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_consultant_detail);
        init();
        initData();
        getUserInfoDetail();
    }

    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics pages are paired: onResume here, onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        set_consultant_jiedai_help = (ImageView) findViewById(R.id.set_consultant_jiedai_help);
        set_consultant_experience_help = (ImageView) findViewById(R.id.set_consultant_experience_help);
        set_listener_help = (ImageView) findViewById(R.id.set_listener_help);
        set_consultant_place_order_help = (ImageView) findViewById(R.id.set_consultant_place_order_help);
        orderPriceBtn = (CheckBox) findViewById(R.id.set_consultant_place_order_icon);
        experiencePriceBtn = (CheckBox) findViewById(R.id.set_consultant_experience_icon);
        listenerBtn = (CheckBox) findViewById(R.id.cb_is_listener);
        cb_is_video = (CheckBox) findViewById(R.id.cb_is_video);
        talkPriceBtn = (CheckBox) findViewById(R.id.set_consultant_talk_icon);
        mixPriceBtn = (CheckBox) findViewById(R.id.set_consultant_mix_icon);
        consultantIntroduction = (TextView) findViewById(R.id.set_consultant_introduction);
        consultantTag = (TagListView) findViewById(R.id.set_consultant_tag);
        btnUpVip = (Button) findViewById(R.id.btn_upgrade_listener);
        talkPriceEdit = (TextView) findViewById(R.id.set_talk_price_edit);
        videoPriceEdit = (TextView) findViewById(R.id.set_video_price_edit);
        videoTimeEdit = (TextView) findViewById(R.id.set_video_time_edit);
        textPriceEdit = (TextView) findViewById(R.id.set_mix_price_edit);
        tvTextPrice = (TextView) findViewById(R.id.tv_text_price);
        tvfuntips = (TextView) findViewById(R.id.tv_fun_tips);
        listenTopicListView = (TagListView) findViewById(R.id.add_listen_topic_lv);
        sivPopular = (SettingItemView) findViewById(R.id.siv_popular);

        ImageView backBtn = (ImageView) findViewById(R.id.set_consultant_back);
        TextView commitBtn = (TextView) findViewById(R.id.commitBtn);
        RelativeLayout introductionArea = (RelativeLayout) findViewById(R.id.set_consultant_introduction_area);
        RelativeLayout topicArea = (RelativeLayout) findViewById(R.id.set_consultant_topic_area);
        RelativeLayout tagArea = (RelativeLayout) findViewById(R.id.set_consultant_tag_area);
        RelativeLayout layoutCombo = (RelativeLayout) findViewById(R.id.layout_combo);
        SettingItemView sivRight = (SettingItemView) findViewById(R.id.siv_right);
        View jiedaiArea = findViewById(R.id.set_consultant_jiedai);
        view_stop_auto_scroll = findViewById(R.id.tv_person_setting);
        // Gives this view the initial focus, so no input-like view below it takes focus when the
        // screen opens.
        view_stop_auto_scroll.setFocusable(true);
        view_stop_auto_scroll.setFocusableInTouchMode(true);
        view_stop_auto_scroll.requestFocus();

        //设置监听
        set_consultant_jiedai_help.setOnClickListener(this);
        set_listener_help.setOnClickListener(this);
        talkPriceBtn.setOnCheckedChangeListener(this);
        mixPriceBtn.setOnCheckedChangeListener(this);
        orderPriceBtn.setOnCheckedChangeListener(this);
        experiencePriceBtn.setOnCheckedChangeListener(this);
        listenerBtn.setOnCheckedChangeListener(this);
        cb_is_video.setOnCheckedChangeListener(this);
        btnUpVip.setOnClickListener(this);
        talkPriceEdit.setOnClickListener(this);
        videoPriceEdit.setOnClickListener(this);
        videoTimeEdit.setOnClickListener(this);
        textPriceEdit.setOnClickListener(this);
        set_consultant_experience_help.setOnClickListener(this);
        set_consultant_place_order_help.setOnClickListener(this);
        jiedaiArea.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        introductionArea.setOnClickListener(this);
        topicArea.setOnClickListener(this);
        tagArea.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        layoutCombo.setOnClickListener(this);
        sivRight.setOnClickListener(this);
        //修饰
        initViewDecorate();

    }

    private void initViewDecorate() {
        tipsAddDownLine();
        btnUpVipEnableByIsApply();

    }

    /**
     * Underlines the "coming soon" tip and makes it clickable.
     */
    private void tipsAddDownLine() {
        //添加下划线
        tvfuntips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvfuntips.getPaint().setAntiAlias(true);
        tvfuntips.setOnClickListener(this);
    }

    /**
     * Without extended account data this returns early and leaves both the button and the video
     * row as laid out.
     */
    private void btnUpVipEnableByIsApply() {
        if (Account.getInstance().getmExtends() == null) return;
        String isApply = Account.getInstance().getmExtends().getIsApply();
        // An empty or "0" isApply means no application is pending, so the button offers an upgrade
        // and isMostLevel may hide it. Any other value shows the pending label and keeps the
        // button visible.
        if (TextUtils.isEmpty(isApply) || "0".equals(isApply)) {
            btnUpVip.setBackgroundResource(R.drawable.btn_orange_shape);
            btnUpVip.setText("升级");
            isMostLevel();
        } else {
            btnUpVip.setBackgroundResource(R.drawable.btn_gray_normal_shape);
            btnUpVip.setText("审核中");
        }

        // Level "0" accounts do not see the video row. Their price taps are also refused in
        // onClick.
        if ("0".equals(Account.getInstance().getIsV())) {
            ll_video.setVisibility(View.GONE);
        } else {
            ll_video.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the upgrade button at level "2". The click handler also refuses any level other than
     * "0" and "1".
     */
    private void isMostLevel() {
        if ("2".equals(Account.getInstance().getIsV())) {
            btnUpVip.setVisibility(View.GONE);
        } else {
            btnUpVip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_consultant_back: {
                finish();
                break;
            }
            case R.id.set_consultant_topic_area: {
                Intent intent = new Intent(this, ListenTopicActivity.class);
                // Sends the current topics. The result comes back as request 2.
                intent.putStringArrayListExtra("list1", list1);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.set_consultant_tag_area: {
                Intent intent = new Intent(this, TagActivity.class);
                intent.putExtra("tags", tagStr);
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.set_consultant_introduction_area: {
                Intent intent = new Intent(this, MineCenterActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.set_listener_help: {
                showToast("开启此选项代表您提供情感倾听类服务", true);
                break;
            }
            case R.id.layout_combo:{
                Intent intent = new Intent(this,ComboActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.commitBtn: {
                // Checks run in order: topics, then the tag string, then the count of tags picked
                // in TagActivity. Only the first failure is shown.
                if (list1.size() == 0) {
                    showToast("倾听话题不能为空", false);
                } else if (TextUtils.isEmpty(tagStr)) {
                    showToast("标签不能为空", false);
                } else if (list.size() > 8) {
                    showToast("标签不能多于8个", false);
                } else {

                    // postData only starts an asynchronous request. The screen finishes right
                    // after, so its success or failure toast comes from the callback.
                    postData();
                    //专家设置免打扰成功
                    if (orderPriceBtn.isChecked() && SharePref.getInstance().getBoolean("isChange_not_disturb"))
                        setResult(RESULT_OK);
                    finish();
                    break;
                }
                break;
            }
            case R.id.siv_right:
                // Recommendation not yet bought: open the web page for result. Once
                // REQ_GURANTEEN_SUC returns OK, isCommend becomes "1" and later taps take the else
                // branch.
                if (entity != null && "0".equals(entity.getIsCommend())) {
                    Intent intent = new Intent(SetConsultantActivity.this, WebActivity.class);
                    intent.putExtra("url", "http://www.app-host.example/html/commend/index.html");
                    intent.putExtra("title", "推荐特权");
                    intent.putExtra("money", commendMoney);
                    startActivityForResult(intent, REQ_GURANTEEN_SUC);

                } else {
                    startActivity(new Intent(this,GuranteenSucActivity.class));
                }
                break;
            case R.id.set_consultant_place_order_help:
                showToast("开启此选项后，未给您下单的用户将不能发送消息", true);
                break;
            case R.id.set_consultant_experience_help:
                showToast("非套餐的首单通话订单服务时长3分钟以内，用户可无条件申请退款。", true);
                break;
            case R.id.set_consultant_jiedai:
                startActivity(new Intent(this, MyZhuLiActivity.class));
                break;
            case R.id.set_consultant_jiedai_help:
                showToast("开启此功能后，未下单果友消息由助理接待，下单果友消息由您接待", false);
                break;
            case R.id.tv_fun_tips:
                showToast("敬请期待", false);
                break;
            case R.id.set_video_price_edit: {
                // The four price and time editors share one pattern. Level "0" gets a toast; other
                // levels open PriceActivity with the current text and get the value back under
                // their own request code (6, 8, 5, 4).
                if ("0".equals(Account.getInstance().getIsV())) {
                    showToast("升级V1慧员可以修改价格", false);
                } else {
                    Intent intent = new Intent(this, PriceActivity.class);
                    intent.putExtra("price", videoPriceEdit.getText().toString());
                    startActivityForResult(intent, 6);
                }
                break;
            }
            case R.id.set_video_time_edit: {
                if ("0".equals(Account.getInstance().getIsV())) {
                    showToast("升级V1慧员可以修改时长", false);
                } else {
                    Intent intent = new Intent(this, PriceActivity.class);
                    intent.putExtra("price", videoTimeEdit.getText().toString());
                    // The extra "time" key is what makes PriceActivity edit the video length
                    // rather than a price. The result still comes back under "result".
                    intent.putExtra("time", "time");
                    startActivityForResult(intent, 8);
                }
                break;
            }
            case R.id.set_talk_price_edit: {
                if ("0".equals(Account.getInstance().getIsV())) {
                    showToast("升级V1慧员可以修改价格", false);
                } else {
                    Intent intent = new Intent(this, PriceActivity.class);
                    intent.putExtra("price", talkPriceEdit.getText().toString());
                    startActivityForResult(intent, 5);
                }
                break;
            }
            case R.id.set_mix_price_edit: {
                if ("0".equals(Account.getInstance().getIsV())) {
                    showToast("升级V1慧员可以修改价格", false);
                } else {
                    Intent intent = new Intent(this, PriceActivity.class);
                    intent.putExtra("price", textPriceEdit.getText().toString());
                    startActivityForResult(intent, 4);
                }
                break;
            }
            case R.id.btn_upgrade_listener: {
                // A pending application ("1") blocks a second request. Level "0" opens the upgrade
                // screen in state ACT_UP_VIP_1, level "1" in state ACT_UP_VIP_2, and any higher
                // level gets only a toast.
                if (Account.getInstance().getmExtends() != null && "1".equals(Account.getInstance().getmExtends().getIsApply())) {
                    showToast("你已申请升级，请等待审核", false);
                    return;
                }
                String type = Account.getInstance().getIsV();
                Intent intent = new Intent(this, UpgradeVIPListenerActivity.class);
                // getIsV is compared with type.equals here, so this branch relies on a non-null
                // level.
                if (type.equals("0")) {
                    intent.putExtra("ACT_STATE", BaseUpgradeVipListenerPresender.ACT_UP_VIP_1);
                } else if ("1".equals(type)) {
                    intent.putExtra("ACT_STATE", BaseUpgradeVipListenerPresender.ACT_UP_VIP_2);
                } else {
                    showToast("暂时开放至V2", false);
                    // Level "2" or above: only a toast, and break skips the startActivityForResult
                    // below.
                    break;
                }
                startActivityForResult(intent, REQ_UPVIP);
            }
            break;
            default:break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.set_consultant_talk_icon: {
                // Unchecking one switch checks the other. setChecked(true) on a box that is
                // already checked fires no change, so this does not loop. While loading call_on
                // "0" and text_on "0", talk false checks mix, then mix false checks talk, leaving
                // talk on and mix off.
                if (!isChecked) {
                    mixPriceSetCheck(true);
                }
                break;
            }
            case R.id.set_consultant_mix_icon: {
                if (!isChecked) {
                    talkPriceSetCheck(true);
                }
                break;
            }
            default:break;
        }
    }

    /**
     * Builds the form map from the current view state. It also records whether the do-not-disturb
     * switch changed, which the commit handler reads right after this returns.
     */
    private void postData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Account.getInstance().getUid());
        // Rebuilds tagStr from list before it is read. When list is empty tagStr keeps whatever
        // was loaded or set last.
        tagList2Str();
        map.put("tags", tagStr);//标签文字
        map.put("topic", topicStr);//倾听话题
        map.put("introduce", consultantIntroduction.getText().toString());//个人简介
        map.put("callPrice", talkPriceEdit.getText().toString());//语音通话
        map.put("videoPrice", videoPriceEdit.getText().toString());//视频通话
        map.put("videoFrom", videoTimeEdit.getText().toString());//视频时长
        map.put("textPrice", textPriceEdit.getText().toString());//图文咨询
        map.put("is_call_on", talkPriceBtn.isChecked() ? "1" : "0");  //电话是否开启
        map.put("is_text_on", mixPriceBtn.isChecked() ? "1" : "0");  //图文咨询是否开启
        // Inverted: a checked do-not-disturb switch is posted as is_chat_on "0".
        map.put("is_chat_on", orderPriceBtn.isChecked() ? "0" : "1");  //免打扰模式
        map.put("is_taste_on", experiencePriceBtn.isChecked() ? "1" : "0");  //新手期第一通
        map.put("is_listener", listenerBtn.isChecked() ? "1" : "0"); //是否开通情感服务模式
        map.put("is_video_on", cb_is_video.isChecked() ? "1" : "0");//是否开启视频咨询
        map.put("newVersion", "1");
        // Stored before the request is sent, so it reflects this submission whether or not the
        // server accepts it.
        SharePref.getInstance().setBoolean("isChange_not_disturb", isChangeNotDisturb != orderPriceBtn.isChecked());

        RequestParams params = com.app.pinealgland.http.HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/User/editApplyInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast("提交成功", false);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    /**
     * Joins non-null entries with a trailing space, e.g. ["a", null, "b"] gives "a b ". An empty
     * list leaves tagStr as it was.
     */
    private void tagList2Str() {
        if (null == list) {
            return;
        }
        if (list.size() > 0) {
            tagStr = "";
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                tagStr += list.get(i) + " ";
            }
        }
    }

    private void getUserInfoDetail() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = com.app.pinealgland.http.HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/newUser/getListenerEditInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {

                // Any exception, such as a missing "data" object or a null field, ends the filling
                // at that step. The commit button is then disabled, so a partly filled form is never
                // committed.
                try {
                    cancelLoadingDialog();
                    MyLog.v(response.toString());
                    entity = new UserEntity();
                    entity.parse(response.getJSONObject("data"));

                    // Topics arrive as one space-separated string. Each becomes a view and an
                    // entry in list1.
                    topicStr = entity.getExtends().getTopic();
                    if (response.getJSONObject("data").has("commendMoney")){
                        commendMoney = response.getJSONObject("data").getString("commendMoney");
                    }
                    if (!topicStr.equals("")) {
                        // String.split drops trailing empty strings, so a saved "a b " reloads as
                        // ["a","b"].
                        String[] topics = topicStr.split(" ");
                        for (int i = 0; i < topics.length; i++) {
                            String tempTopic = topics[i];
                            addTopicView(tempTopic);
                            list1.add(tempTopic);
                        }
                    }

                    // Tags get only views here; list is not filled from this string.
                    tagStr = entity.getExtends().getTag();
                    if (!tagStr.equals("")) {
                        String[] tags = tagStr.split(" ");
                        for (int i = 0; i < tags.length; i++) {
                            addTagView(tags[i]);
                        }
                    }

                    // Applied before the other switches and prices. talk and mix fire the coupling
                    // in onCheckedChanged, so their final state may differ from the server values.
                    talkPriceSetCheck(entity.getExtends().getIs_call_on().equals("1") ? true : false);
                    mixPriceSetCheck(entity.getExtends().getIs_text_on().equals("1") ? true : false);
                    // Also records the loaded do-not-disturb state in isChangeNotDisturb.
                    orderPriceSetCheck(entity.getExtends().getIs_chat_on().equals("0") ? true : false);
                    experiencePriceSetCheck(entity.getExtends().getIs_taste_on().equals("1") ? true : false);
                    textPriceEditSetText(entity.getExtends().getTextPrice());
                    talkPriceEditSetText(entity.getExtends().getCallPrice());
                    videoPriceEditSetText(entity.getExtends().getVideoPrice());
                    videoTimeEditSetText(entity.getExtends().getVideoFrom());
                    listenerSetCheck(entity.getExtends().getIs_listener().equals("1") ? true : false);
                    videoOnCheck(entity.getExtends().getIs_video_on().equals("1") ? true : false);
                    minTextTimeSetText(entity.getExtends().getMiniTextTime());
                    // Called last, so the popular item is set up only when every earlier step
                    // succeeded.
                    showPopularView(entity.isBuyAD());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("加载设置失败，请稍后重试", false);
                    findViewById(R.id.commitBtn).setEnabled(false);
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                showToast(msg, false);
                // On failure the form keeps its layout defaults, and commit is disabled so they
                // are not posted.
                findViewById(R.id.commitBtn).setEnabled(false);
            }
        });
    }

    /**
     * Hidden for level 0. The label and the click target depend on isBuy, which the listener
     * captures. Each call replaces the listener, so the last call decides where a tap goes.
     */
    private void showPopularView(final boolean isBuy) {
        sivPopular.setVisibility(UserHelper.isMyLv0() ? View.GONE : View.VISIBLE);
        sivPopular.setLabel(isBuy ? "展示位数据" : "展示位");
        sivPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already bought opens the order list; otherwise it opens the buy screen, whose OK
                // result arrives under REQ_BUY_POPULAR.
                if (isBuy) ActivityIntentHelper.toPopularOrderListActivity(SetConsultantActivity.this);
                else ActivityIntentHelper.toBuyPopularActivity(SetConsultantActivity.this);
            }
        });
    }

    private void minTextTimeSetText(String minTextTime) {
        tvTextPrice.setText(minTextTime);
    }

    private void talkPriceEditSetText(String callPrice) {
        talkPriceEdit.setText(callPrice);
    }

    private void videoPriceEditSetText(String vidoePrice) {
        videoPriceEdit.setText(vidoePrice);
    }

    private void videoTimeEditSetText(String vidoeTime) {
        videoTimeEdit.setText(vidoeTime);
    }

    private void textPriceEditSetText(String textPrice) {
        textPriceEdit.setText(textPrice);
    }

    private void talkPriceSetCheck(boolean isCheck) {
        talkPriceBtn.setChecked(isCheck);
    }

    private void mixPriceSetCheck(boolean isCheck) {
        mixPriceBtn.setChecked(isCheck);
    }

    /**
     * The only setter that also updates isChangeNotDisturb. It is called only while loading, so
     * that field keeps the loaded state.
     */
    private void orderPriceSetCheck(boolean isCheck) {
        orderPriceBtn.setChecked(isCheck);
        isChangeNotDisturb = isCheck;
    }

    private void experiencePriceSetCheck(boolean isCheck) {
        experiencePriceBtn.setChecked(isCheck);
    }

    private void listenerSetCheck(boolean isCheck) {
        listenerBtn.setChecked(isCheck);
    }

    private void videoOnCheck(boolean isCheck) {
        cb_is_video.setChecked(isCheck);
    }


    private void addTagView(String tempTag) {
        consultantTag.addView(UIUtils.getTagView(this, tempTag));
    }

    /**
     * Topic chips are vertically centred and added one by one to the topic list view.
     */
    private void addTopicView(String tempTopic) {
        TextView btv = UIUtils.getTagView(this, tempTopic);
        btv.setGravity(Gravity.CENTER_VERTICAL);
        listenTopicListView.setSingle(true);
        listenTopicListView.addView(btv);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        switch (requestCode) {
            case 2:
                // Any result other than RESULT_CANCELED replaces the topics. Such a result
                // must carry a "list" extra. Topics are rejoined with a trailing space, matching
                // how the server string is split on load.
                if (resultCode != RESULT_CANCELED) {
                    list1.clear();
                    // Clearing first empties the old list object, then the field points at the
                    // returned list.
                    list1 = arg2.getStringArrayListExtra("list");
                    listenTopicListView.removeAllViews();
                    topicStr = "";
                    // Rejoined with a trailing space, e.g. ["x","y"] gives "x y ". The views are
                    // then rebuilt from the same list.
                    for (int i = 0; i < list1.size(); i++) {
                        topicStr += list1.get(i) + " ";
                    }
                    for (int i = 0; i < list1.size(); i++) {
                        addTopicView(list1.get(i));
                    }
                }
                break;
            case 3:
                if (resultCode != RESULT_CANCELED) {
                    // Replaces list with the picked tags and rebuilds tagStr and the tag views
                    // from it. This list is what the commit's more-than-8 check counts.
                    list = arg2.getStringArrayListExtra("result");
                    consultantTag.removeAllViews();
                    tagStr = "";
                    for (int i = 0; i < list.size(); i++) {
                        tagStr += list.get(i) + " ";
                    }

                    for (int i = 0; i < list.size(); i++) {
                        addTagView(list.get(i));
                    }
                }
                break;
            case 4:
                // Applies only a non-empty "result", so backing out of PriceActivity with no data
                // leaves the old value. Cases 5, 6 and 8 follow the same rule for their fields.
                if (arg2 != null && !TextUtils.isEmpty(arg2.getStringExtra("result"))) {
                    textPriceEditSetText(arg2.getStringExtra("result"));
                }
                break;
            case 5:
                if (arg2 != null && !TextUtils.isEmpty(arg2.getStringExtra("result"))) {
                    talkPriceEditSetText(arg2.getStringExtra("result"));
                }
                break;
            case 6:
                if (arg2 != null && !TextUtils.isEmpty(arg2.getStringExtra("result"))) {
                    videoPriceEditSetText(arg2.getStringExtra("result"));
                }
                break;
            case REQ_GURANTEEN_SUC:
                // On RESULT_OK, marking the entity as recommended makes the next tap on
                // siv_right open GuranteenSucActivity instead of the web page.
                if (RESULT_OK == resultCode){
                    // Uses entity without a null check. This request is started only when entity
                    // was non-null.
                    entity.setIsCommend("1");
                }
                break;
            case 8:
                if (arg2 != null && !TextUtils.isEmpty(arg2.getStringExtra("result"))) {
                    videoTimeEditSetText(arg2.getStringExtra("result"));
                }
                break;
            case REQ_UPVIP:
                // A completed upgrade closes this screen rather than refreshing it.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case ActivityIntentHelper.REQ_BUY_POPULAR:
                if (resultCode == RESULT_OK) {
                    // Redraws the popular item as bought, so its label and click target switch to
                    // the order list.
                    showPopularView(true);
                }
                break;
            default:break;
        }
    }

    /**
     * Holds a topic label and a delete button, each looked up once from the row view passed in.
     */
    class ViewHolder extends BaseViewHolder {
        public TextView listenTopic;
        public TextView deleteBtn;

        public ViewHolder(View view) {
            super(view);
            listenTopic = (TextView) view.findViewById(R.id.listen_topic);
            deleteBtn = (TextView) view.findViewById(R.id.delete_btn);
        }
    }
}

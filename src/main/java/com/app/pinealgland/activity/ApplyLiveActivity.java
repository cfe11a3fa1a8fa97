/*
 * Shows a live class form that either collects the details of a new class and submits them, or
 * shows an existing class read-only so its owner can start it or a viewer can pay for it and watch
 * it. The data source depends on the intent: with the fromSystem extra the class is loaded by id
 * through ZhiboModel, otherwise it is read from intent extras. In both cases updataInitView fills
 * the views and sets type, which decides what the bottom button does in onClick. A cover photo
 * goes from the camera or gallery through the crop activity to onActivityResult, which stores a
 * compressed file path in strPhotoUrl for release to upload. Start times arrive as String events
 * on the EventBus, and a background thread ticks the handler once a second so the owner's start
 * button switches on near the start time. Watching an unpaid class goes through isLive, then
 * wacthLive, then a coin order placed with GuobiPayHelper.
 */
package com.app.pinealgland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.ZhiboModel;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.LiveHomeEntity;
import com.app.pinealgland.entity.UserReplyEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.IntroductionActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.app.pinealgland.utils.BitmapUtil;
import com.app.pinealgland.utils.DateTimePickDialogUtil;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.qukan.ConfigureUtil;
import com.app.pinealgland.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.qukan.clientsdk.ClientSdk;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the order "type" in wacthLive; payType starts as the live value and switches to the
     * playback value in updataInitView when liveStatus is "1".
     */
    private static final String PLAY_BACK_PAY_TYPE = "14";
    private static final String LIVE_PAY_TYPE = "12";
    /**
     * Values for type. APPLY_LIVE submits a new class, START_LIVE is the owner's start or replay,
     * WATCH_LIVE goes through the isLive and payment check, and YUGAO_WATCH plays the preview
     * straight away.
     */
    private static final int APPLY_LIVE = 102;
    private static final int START_LIVE = 101;
    private static final int WATCH_LIVE = 103;
    private static final int YUGAO_WATCH = 104;
    private static final int LIVE_PAY_RES = 201;
    /**
     * Request codes matched in onActivityResult; each startActivityForResult call in this class
     * uses one of them.
     */
    private static final int SELECT_PHOTO = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int CUT_PHOTO = 3;
    private static final int LIVE_TITLE = 301;
    private static final int LIVE_CONTENT = 302;

    private LinearLayout zhibo_reply;
    private LinearLayout ll_item_reply;
    private TextView reply_all;
    private LinearLayout llBottomPrompt;
    private TextView listener_law;
    private TextView tv_listener_law;
    private EditText dialog_et_money;
    private ImageView btn_play_zhibo;
    private ImageView iv_buy;
    private Button btnDialogYes;
    private Button btnDialogNo;
    private LinearLayout llDialogMoney;

    private RelativeLayout rlClassify;
    private TextView tvClassify;

    private ImageView btn_close;
    /**
     * 封面图片
     */
    private ImageView bg_cover_image;
    /**
     * 拍照
     */
    private ImageView btn_photo;
    /**
     * 课堂描述
     */
    private TextView et_content;
    /**
     * 开课时间
     */
    private EditText et_start_time;
    /**
     * 课堂名字
     */
    private TextView tv_live_title;
    /**
     * 价格
     */
    private TextView et_price;

    private RelativeLayout bg_layout;
    private Button btPaizhao;
    private Button btXiangce;
    private LinearLayout bg_load_image;
    private TextView btnNext;

    private ImageView back_btn;

    private Bitmap photo;
    /**
     * Minutes before the start time at which the owner's start button may be used. It is parsed
     * once while the activity is constructed, so a non-numeric value throws NumberFormatException
     * at that point.
     */
    int live_advance_time = Integer.parseInt(AppApplication.live_advance_time);
    /**
     * Used to show the start time, which is stored as epoch seconds in time, as a readable local
     * date and minute.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Stays APPLY_LIVE unless updataInitView runs, so a screen opened without an id works as the
     * application form.
     */
    private int type = APPLY_LIVE;
    private RelativeLayout huifang;
    private ImageView huifang_item_pic;
    private ImageView huifang_item_btn_pass_into;
    private ImageView huifang_item_prompt;
    private ImageView huifang_item_already_pass;
    private TextView huifang_item_title;
    private TextView huifang_item_time;

    private RelativeLayout yugao;
    private ImageView item_pic;
    private ImageView item_prompt;
    private ImageView item_already_pass;
    private TextView item_title;
    private TextView item_time;
    private String title;
    private String content;
    private String strPhotoUrl;
    private String time;
    /**
     * Defaults to the minimum price; onCreate sets it to "0" for activity classes, and it is
     * overwritten from extras, the server or the price dialog.
     */
    private String price = AppApplication.live_min_price;
    private String liveStatus;
    private String from;
    private String aipaiUrl;
    private ZhiboModel zhiboModel;
    private String uid;
    private String id;
    /**
     * Loop flag for updateThread; onDestroy clears it so the thread exits within about one second.
     */
    private boolean isRuning = true;
    /**
     * True once this viewer may watch without paying: a free class, a server isPayment of "1", or
     * a successful order. wacthLive reads it to skip the purchase dialog.
     */
    private boolean isPayMent;
    private String payType = LIVE_PAY_TYPE;
    private int rid;
    private String groupId;
    private String playbackUrl;
    private int itemHeight;
    private int itemScreenWidth;
    private String foreUrl;
    private String foreDuration;
    private String playbackDuration;
    /**
     * Sent to the watch screen; set to "YES" only for a non-owner when liveStatus is "0".
     */
    private String isSale = "NO";
    /**
     * Non-zero only for activity classes (set to 2 in onCreate); release then adds type "2" and
     * the huodongId extra to the request.
     */
    private int myType;
    private String username;
    private boolean fromHuodong;
    private RelativeLayout layout_xieyi;
    private String capture;
    private String foreCapture;
    private String status;

    private ImageView ivHuifangTop;
    private ImageView ivYugaoTop;
    private ImageView huifangBottom;

    /**
     * 到达可开播时间前后切换开始按钮的可用状态
     */
    Handler handler = new Handler() {
        // Created while the activity is being constructed on the main thread, so it runs there and
        // may touch views even though updateThread posts from a background thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // time holds epoch seconds, so it is scaled to milliseconds. With
                // live_advance_time 10, a class starting 5 minutes from now gives about 300000 ms,
                // which is under the 600000 ms window, so the button turns on if status is "1". A
                // start that has already passed gives a negative difference and also qualifies.
                long timeDiff = Long.parseLong(time) * 1000 - System.currentTimeMillis();
                if (timeDiff <= live_advance_time * 60 * 1000 && status.equals("1")) {
                    // The button is changed only when its state differs, so the once-a-second
                    // ticks do not reset the background each time.
                    if (!btnNext.isEnabled()) {
                        btnNext.setEnabled(true);
                        btnNext.setBackgroundResource(R.drawable.btn_blue_bg);
                    }
                } else if (btnNext.isEnabled()) {
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
                }
            }
        }
    };

    /**
     * 每秒通知一次 handler，直到页面销毁
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            // Posts message 1 every second while isRuning holds; each tick only triggers the time
            // check in the handler.
            while (isRuning) {
                Message.obtain(handler, 1).sendToTarget();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fromHuodong marks a free activity class. It fixes the price at zero, skips the
        // minimum-price and cover checks, and changes what happens after release succeeds.
        fromHuodong = getIntent().getBooleanExtra("fromHuodong", false);
        isFromSystem = getIntent().getBooleanExtra("fromSystem", false);
        if (fromHuodong)
            myType = 2;
        setContentView(R.layout.activity_apply_live);
        // Pixel sizes of 360x180 dp for the cover and 168x120 dp for items; the cover pair forms
        // the "!width_height" suffix added to the Picasso URL in updataInitView.
        screenWidth = NewZoneActivity.dip2px(ApplyLiveActivity.this, 360);
        height = NewZoneActivity.dip2px(ApplyLiveActivity.this, 180);
        itemHeight = NewZoneActivity.dip2px(ApplyLiveActivity.this, 120);
        itemScreenWidth = NewZoneActivity.dip2px(ApplyLiveActivity.this, 168);
        zhiboModel = new ZhiboModel();
        // Registered here so onEvent can receive start times; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
    }

    private int screenWidth;
    private int height;

    private void initView() {
        rlClassify = (RelativeLayout) findViewById(R.id.no5);
        tvClassify = (TextView) findViewById(R.id.tv_classify_show);
        zhibo_reply = (LinearLayout) findViewById(R.id.zhibo_reply);
        ll_item_reply = (LinearLayout) findViewById(R.id.ll_reply_item);
        reply_all = (TextView) findViewById(R.id.reply_all);

        llDialogMoney = (LinearLayout) findViewById(R.id.dialog_monry);
        dialog_et_money = (EditText) findViewById(R.id.dialog_et_money);
        btnDialogYes = (Button) findViewById(R.id.dialog_monry_yes);
        btnDialogNo = (Button) findViewById(R.id.dialog_monry_no);

        listener_law = (TextView) findViewById(R.id.listener_law);
        tv_listener_law = (TextView) findViewById(R.id.tv_listener_law);
        btn_play_zhibo = (ImageView) findViewById(R.id.btn_play_zhibo);
        iv_buy = (ImageView) findViewById(R.id.iv_buy);
        btn_close = (ImageView) findViewById(R.id.iv_colse);

        item_pic = (ImageView) findViewById(R.id.pic);
        item_prompt = (ImageView) findViewById(R.id.iv_prompt);
        item_already_pass = (ImageView) findViewById(R.id.already_pass);
        item_title = (TextView) findViewById(R.id.title);
        item_time = (TextView) findViewById(R.id.tv_time);
        huifang_item_pic = (ImageView) findViewById(R.id.huifang_pic);
        huifang_item_prompt = (ImageView) findViewById(R.id.huifang_iv_prompt);
        huifang_item_already_pass = (ImageView) findViewById(R.id.huifang_already_pass);
        huifang_item_btn_pass_into = (ImageView) findViewById(R.id.huifang_btn_pass_into);
        huifang_item_title = (TextView) findViewById(R.id.huifang_title);
        huifang_item_time = (TextView) findViewById(R.id.huifang_tv_time);

        layout_xieyi = (RelativeLayout) findViewById(R.id.no14);
        ivHuifangTop = (ImageView) findViewById(R.id.noo8);
        ivYugaoTop = (ImageView) findViewById(R.id.noo7);
        huifangBottom = (ImageView) findViewById(R.id.noo9);
        yugao = (RelativeLayout) findViewById(R.id.yugaozhibo);
        huifang = (RelativeLayout) findViewById(R.id.huifang);

        btn_photo = (ImageView) findViewById(R.id.iv_shood_cover);
        bg_cover_image = (ImageView) findViewById(R.id.iv_cover_image);
        bg_layout = (RelativeLayout) findViewById(R.id.bg_layout);
        btPaizhao = (Button) findViewById(R.id.btn_take_photo);
        btXiangce = (Button) findViewById(R.id.btn_select_photo);
        bg_load_image = (LinearLayout) findViewById(R.id.no16);

        et_start_time = (EditText) findViewById(R.id.et_start_time);
        tv_live_title = (TextView) findViewById(R.id.tv_live_title);
        et_content = (TextView) findViewById(R.id.et_content);
        et_price = (TextView) findViewById(R.id.et_price);

        btnNext = (TextView) findViewById(R.id.detail_consultant_next_btn);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        llBottomPrompt = (LinearLayout) findViewById(R.id.no13);
        // Activity classes show a fixed free label and send price "0". Otherwise the minimum price
        // is shown only as a hint, so an empty field falls back to it in onClick.
        if (fromHuodong) {
            et_price.setText("免费");
            price = "0";
        } else {
            et_price.setHint("果币:" + price);
        }
        listenerView();
        // With fromSystem the class is fetched from the server by id; otherwise any existing class
        // data comes from intent extras.
        if (isFromSystem) {
            getDataById();
        } else {
            stateJuder();
        }

    }

    /**
     * Loads the class by the id extra and copies the entity into the same fields that stateJuder
     * reads from extras, then runs updataInitView. A failed load leaves the form as it is.
     */
    private void getDataById() {
        id = getIntent().getStringExtra("id");
        zhiboModel.getLiveHomeEntity(new ZhiboModel.OnRefreshView() {
            @Override
            public void onRefresh(LiveHomeEntity liveHomeEntity) {
                if (liveHomeEntity != null) {
                    uid = liveHomeEntity.getUid();
                    title = liveHomeEntity.getTitle();
                    content = liveHomeEntity.getDescription();
                    strPhotoUrl = liveHomeEntity.getPic();
                    time = liveHomeEntity.getStartTime();
                    price = liveHomeEntity.getPrice();
                    liveStatus = liveHomeEntity.getStatus();
                    // Setting from to a non-null value makes updataInitView treat this as a
                    // viewer-side entry: no polling thread, and the non-owner payment branch
                    // applies.
                    from = "zhibo";
                    aipaiUrl = liveHomeEntity.getAipaiUrl();
                    // All three video URLs are taken from the same aipaiUrl value of the entity.
                    foreUrl = liveHomeEntity.getAipaiUrl();
                    foreDuration = liveHomeEntity.getForeDuration();

                    playbackUrl = liveHomeEntity.getAipaiUrl();
                    playbackDuration = liveHomeEntity.getRecordedTime();
                    groupId = liveHomeEntity.getGroupId();
                    username = liveHomeEntity.getUsername();
                    capture = liveHomeEntity.getCapture();
                    foreCapture = liveHomeEntity.getForeCapture();

                    id = getIntent().getStringExtra("id");
                    // The agreement prompt at the bottom is shown only on the empty application
                    // form.
                    llBottomPrompt.setVisibility(TextUtils.isEmpty(id) ? View.VISIBLE : View.INVISIBLE);
                    updataInitView();
                }
            }

            @Override
            public void onRefreshFail() {

            }

            @Override
            public void onLoading() {
                showLoadingDialog("加载中！");
            }

            @Override
            public void onCancelLoading() {
                cancelLoadingDialog();
            }
        }, id);
    }

    /**
     * Reads an existing class from intent extras. Without an id it returns early, leaving the
     * screen as an editable application form.
     */
    private void stateJuder() {
        id = getIntent().getStringExtra("id");
        llBottomPrompt.setVisibility(TextUtils.isEmpty(id) ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(id)) {
            uid = getIntent().getStringExtra("uid");
            title = getIntent().getStringExtra("title");
            content = getIntent().getStringExtra("content");
            strPhotoUrl = getIntent().getStringExtra("pic");
            time = getIntent().getStringExtra("startTime");
            // Activity classes keep the "0" price set in initView instead of the one in the
            // extras.
            if (!fromHuodong) {
                price = getIntent().getStringExtra("price");
            }
            liveStatus = getIntent().getStringExtra("liveStatus");
            from = getIntent().getStringExtra("from");
            aipaiUrl = getIntent().getStringExtra("aipaiUrl");
            foreUrl = getIntent().getStringExtra("foreUrl");
            foreDuration = getIntent().getStringExtra("foreDuration");
            playbackUrl = getIntent().getStringExtra("playbackUrl");
            playbackDuration = getIntent().getStringExtra("playbackDuration");
            groupId = getIntent().getStringExtra("groupId");
            username = getIntent().getStringExtra("username");
            capture = getIntent().getStringExtra("capture");
            foreCapture = getIntent().getStringExtra("foreCapture");
            status = getIntent().getStringExtra("status");
            updataInitView();
        }
    }

    private boolean isFromSystem = false;

    /**
     * Locks every editable field, fills the cover, preview and replay rows, then picks type and
     * the button label from ownership, liveStatus and from. It requires time, liveStatus and uid
     * to be set before it is called.
     */
    private void updataInitView() {

        back_btn.setVisibility(View.VISIBLE);
        btn_close.setVisibility(View.GONE);
        btn_photo.setVisibility(View.GONE);
        tv_live_title.setEnabled(false);
        et_content.setEnabled(false);
        et_price.setEnabled(false);
        rlClassify.setEnabled(false);
        et_start_time.setEnabled(false);
        // Appends the size suffix, such as "!720_360" when the dp values come to twice their size
        // in pixels, to request a cover scaled to the view.
        Picasso.with(ApplyLiveActivity.this).load(strPhotoUrl + "!" + screenWidth + "_" + height).into(bg_cover_image);
        tv_live_title.setText(title);
        et_content.setText(content);
        if (!fromHuodong) {
            et_price.setText("果币:" + price);
        }
        // time is in seconds and SimpleDateFormat.format takes milliseconds, hence the
        // multiplication by 1000.
        et_start_time.setText(sdf.format(Long.parseLong(time) * 1000));
        item_prompt.setImageResource(R.drawable.advance_notice);
        item_already_pass.setVisibility(View.GONE);
        item_title.setText(title);
        item_time.setText(foreDuration);

        btn_play_zhibo.setVisibility(View.VISIBLE);
        iv_buy.setVisibility(View.GONE);
        huifang_item_prompt.setImageResource(R.drawable.playback);
        huifang_item_already_pass.setVisibility(View.GONE);
        huifang_item_btn_pass_into.setVisibility(View.GONE);
        huifang_item_title.setText(title);
        huifang_item_time.setText(playbackDuration);
        // from is null for entries that carry no "from" extra. There the preview row shows
        // whenever foreUrl is non-empty, and the replay row shows only for liveStatus "1".
        if (from == null) {
            if (foreUrl != null && !foreUrl.equals("")) {
                ivYugaoTop.setVisibility(View.VISIBLE);
                yugao.setVisibility(View.VISIBLE);
                huifangBottom.setVisibility(View.VISIBLE);
                yugao.setBackgroundResource(R.color.white);
                if (foreCapture != null && !foreCapture.equals("")) {
                    Picasso.with(ApplyLiveActivity.this).load(foreCapture).into(item_pic);
                }
            }
            if (liveStatus.equals("1")) {
                layout_xieyi.setVisibility(View.GONE);
                if (playbackUrl != null && !playbackUrl.equals("")) {
                    ivHuifangTop.setVisibility(View.VISIBLE);
                    huifang.setVisibility(View.VISIBLE);
                    huifangBottom.setVisibility(View.VISIBLE);
                    huifang.setBackgroundResource(R.color.white);
                    if (capture != null && !capture.equals("")) {
                        Picasso.with(ApplyLiveActivity.this).load(capture).into(huifang_item_pic);
                    }
                }
            }
        } else {
            // For entries with from set, the preview row is hidden when liveStatus is "2".
            if (!liveStatus.equals("2") && foreUrl != null && !foreUrl.equals("")) {
                ivYugaoTop.setVisibility(View.VISIBLE);
                yugao.setVisibility(View.VISIBLE);
                huifangBottom.setVisibility(View.VISIBLE);
                yugao.setBackgroundResource(R.color.white);
                if (foreCapture != null && !foreCapture.equals("")) {
                    Picasso.with(ApplyLiveActivity.this).load(foreCapture).into(item_pic);
                }
            }
        }
        // liveStatus "1" means a replay: the order type becomes the playback type and the review
        // list is loaded.
        if (liveStatus.equals("1")) {
            payType = PLAY_BACK_PAY_TYPE;
            getLiveRelpy();
        }
        // The owner gets START_LIVE, and the label depends on whether liveStatus is "1" or "10" or
        // some other value.
        if (uid.equals(Account.getInstance().getUid())) {
            if (!liveStatus.equals("1") && !liveStatus.equals("10")) {
                btnNext.setText("开始授课");
            } else {
                btnNext.setText("立即观看");
            }
            // Only owners who enter without from get the disabled-until-ready button and the
            // one-second polling thread; the thread runs until onDestroy.
            if (from == null) {
                if (!status.equals("1")) {
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
                }
                new Thread(updateThread).start();
            }
            type = START_LIVE;
        } else {
            if (liveStatus.equals("0")) {
                isSale = "YES";
            }
            if (from != null) {
                // Example: a price of "0" makes the class free and watchable at once, while "9.9",
                // or any price for an activity class, asks the server through juderPay whether it
                // was already bought.
                if (Double.parseDouble(price) <= 0 && !fromHuodong) {
                    btnNext.setText("立即收看");
                    isPayMent = true;
                    type = WATCH_LIVE;
                } else {
                    btnNext.setText("付费收看");
                    juderPay();
                    type = WATCH_LIVE;
                }
                // A home-page entry for a class with liveStatus "0" is overridden to play the
                // preview directly, with no payment check.
                if (from.equals("HomePage") && liveStatus.equals("0")) {
                    type = YUGAO_WATCH;
                    btnNext.setText("立即收看");
                }
            } else {
                btnNext.setText("立即收看");
                isPayMent = true;
                type = WATCH_LIVE;
            }
        }
    }

    private class ViewHoudel {
        CircleImageView reply_thumb;
        TextView reply_name;
        TextView reply_content;
        RatingBar user_reply_rating_bar;
    }

    /**
     * Fetches a limited list of reviews for this class; when count is above zero it shows the
     * section with the total and appends one row per returned item.
     */
    private void getLiveRelpy() {
        Map<String, String> map = new HashMap<>();
        map.put("liveId", id);
        map.put("isLimit", "1");
        showLoadingDialog();
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/live/commentList", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                MyLog.v(response.toString());
                try {
                    // count is the total shown in the link text, while the list may hold fewer
                    // items because of isLimit.
                    int count = response.getJSONObject("data").getInt("count");
                    if (count > 0) {
                        zhibo_reply.setVisibility(View.VISIBLE);
                        reply_all.setText("查看全部" + response.getJSONObject("data").getInt("count") + "评价>>>");
                        JSONArray jsoList = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsoList.length(); i++) {
                            UserReplyEntity entity = new UserReplyEntity();
                            entity.parse(jsoList.getJSONObject(i));
                            updateItemReply(entity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelLoadingDialog();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Inflates one review row, adds it to ll_item_reply and fills it; rows are only appended, so
     * each call adds one more.
     */
    private void updateItemReply(UserReplyEntity entity) {
        ViewHoudel houdel;
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_zhibo_reply, null);
        houdel = new ViewHoudel();
        houdel.reply_thumb = (CircleImageView) view.findViewById(R.id.reply_thumb);
        houdel.reply_name = (TextView) view.findViewById(R.id.reply_name);
        houdel.reply_content = (TextView) view.findViewById(R.id.reply_content);
        houdel.user_reply_rating_bar = (RatingBar) view.findViewById(R.id.user_reply_rating_bar);
        ll_item_reply.addView(view);
        houdel.reply_content.setText(entity.getDetail());
        houdel.reply_name.setText(entity.getUsername());
        // Scores are halved for the star bar, so a score of "8" shows 4 stars.
        houdel.user_reply_rating_bar.setRating(Float.parseFloat(entity.getScore()) / 2);
        Picasso.with(ApplyLiveActivity.this).load(entity.getUserInfo().getPic().getSmall()).into(houdel.reply_thumb);
    }

    /**
     * 判断是否购买
     */
    private void juderPay() {
        // Asks the server whether the current user already bought this class; the reply sets
        // isPayMent, which wacthLive and the button label rely on.
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("liveId", id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/live/isPayment", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // "0" shows the purchase agreement prompt, and "1" marks the class as paid.
                    // Any other value leaves isPayMent unchanged.
                    if (data.getString("isPayment").equals("0")) {
                        isPayMent = false;
                        llBottomPrompt.setVisibility(View.VISIBLE);
                        tv_listener_law.setText("购买公开课代表同意：");
                    } else if (data.getString("isPayment").equals("1")) {
                        isPayMent = true;
                        btnNext.setText("立即收看");
                    }
                    cancelLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Routes every tappable view to onClick and filters what can be typed in the price dialog.
     */
    private void listenerView() {
        tv_live_title.setOnClickListener(this);
        et_content.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        bg_layout.setOnClickListener(this);
        btXiangce.setOnClickListener(this);
        btPaizhao.setOnClickListener(this);
        et_start_time.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        yugao.setOnClickListener(this);
        huifang.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        et_price.setOnClickListener(this);
        btnDialogYes.setOnClickListener(this);
        btnDialogNo.setOnClickListener(this);
        listener_law.setOnClickListener(this);
        reply_all.setOnClickListener(this);
        rlClassify.setOnClickListener(this);
        dialog_et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText("") runs this watcher again with empty text, and the isEmpty check ends
                // that second pass.
                if (!TextUtils.isEmpty(s)) {
                    // A leading zero is cleared for priced classes, so typing "05" leaves an empty
                    // field. Activity classes keep it so "0" can stay. The return stops further
                    // checks after clearing.
                    if (s.toString().charAt(0) == '0' && !fromHuodong) {
                        dialog_et_money.setText("");
                        return;
                    }
                    // A leading decimal point is always cleared, so ".5" cannot be entered.
                    if(s.toString().charAt(0) == '.'){
                        dialog_et_money.setText("");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRuning = false;
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The gallery result is cropped whenever data is returned; resultCode is not checked
            // here.
            case SELECT_PHOTO:
                /*从相册里面选择图片进行裁剪*/
                if (data != null) {
                    Uri uriPhotoSelected = data.getData();
                    cutPic(uriPhotoSelected);
                }
                break;
            // The camera writes to uriPhotoToken, which was set before launching it, so that URI
            // is what gets cropped.
            case TAKE_PHOTO:
                /*拍照后进行裁剪*/
                if (resultCode == RESULT_OK) {
                    cutPic(uriPhotoToken);
                }
                break;

            // Reads the crop output from uriPhotoCut, set by getTempUri, and turns it by the
            // rotation degree read from strPhotoPathCut.
            case CUT_PHOTO: {
                if (resultCode != RESULT_CANCELED && data != null) {
                    try {
                        InputStream in = getContentResolver().openInputStream(uriPhotoCut);
                        try {
                            photo = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        photo = BitmapUtil.rotateBitmap(photo, BitmapUtil.getBitmapDegree(strPhotoPathCut));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // On success the compressed file path becomes strPhotoUrl for release to
                    // upload. When decoding fails, strPhotoUrl is cleared, so applying asks for a
                    // cover again unless it is an activity class.
                    if (photo != null) {
                        try {
                            int width = Dimension.getScreenWidth(ApplyLiveActivity.this) ;
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
                            strPhotoUrl = BitmapUtil.compressImage(ApplyLiveActivity.this, photo);

                            // Clearing the drawable first makes the new bitmap replace any
                            // placeholder.
                            bg_cover_image.setImageResource(0);
                            bg_cover_image.setImageBitmap(photo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        strPhotoUrl = null;
                    }
                }
            }
            break;
            // Result from a payment screen: on success the viewer is sent straight into the replay
            // or the live stream, chosen by liveStatus, and marked as paid.
            case LIVE_PAY_RES: {
                if (resultCode == RESULT_OK) {
                    btnNext.setText("立即收看");
                    if (liveStatus.equals("1")) {
                        jumpZhiboWatch(playbackUrl, liveStatus);
                    } else if (liveStatus.equals("2")) {
                        jumpZhiboWatch(aipaiUrl, liveStatus);
                    }
                    isPayMent = true;
                }
            }
            break;

            // Results from the text editor opened in onClick; an empty or missing "result" keeps
            // the old text.
            case LIVE_TITLE: {
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
                    tv_live_title.setText(data.getStringExtra("result"));
                }
                break;
            }
            case LIVE_CONTENT: {
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
                    et_content.setText(data.getStringExtra("result"));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 对点击控件进行监听事件处理
     *
     * @param v 被点击的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no5:
                selectClassify();
                break;
            case R.id.listener_law:
                Intent intent = new Intent(ApplyLiveActivity.this, ZhiboAgreementActivity.class);
                startActivity(intent);
                break;
            // 下一步
            case R.id.detail_consultant_next_btn:
                // The bottom button dispatches on type as set by updataInitView, or APPLY_LIVE
                // when the form is new.
                switch (type) {
                    case START_LIVE:
                        // For a replay the owner just watches the recording; otherwise the rules
                        // dialog comes first and its confirm button opens the live screen.
                        if (liveStatus.equals("1")) {
                            jumpZhiboWatch(playbackUrl, liveStatus);
                        } else {
                            showJumpZhiboDialog();
                        }
                        break;
                    case APPLY_LIVE:
                        // A cover is required for priced classes. Activity classes without one get
                        // a random rid from 1 to 2000, which release sends and then resets.
                        if (strPhotoUrl == null) {
                            if (!fromHuodong) {
                                showToast("亲，请上传封面！", false);
                                return;
                            } else
                                rid = MathUtil.getRandom(1, 2000);
                        }
                        if (tv_live_title.getText().toString() == null || tv_live_title.getText().toString().equals("")) {
                            showToast("亲，请写上课堂标题", false);
                            return;
                        }
                        if (et_content.getText().toString() == null || et_content.getText().toString().equals("")) {
                            showToast("亲，请写上课堂描述", false);
                            return;
                        }
                        if (time == null || time.equals("")) {
                            showToast("请选择开播时间", false);
                            return;
                        }
                        // An empty price field falls back to the minimum. For activity classes the
                        // field holds the free label, which release turns into "0".
                        if(TextUtils.isEmpty(et_price.getText())){
                            price = AppApplication.live_min_price;
                        }else{
                            price = et_price.getText().toString();
                        }
                        // fromHuodong is checked first so the free label is never passed to
                        // parseDouble. Example: with a minimum of "10", a price of "5" is
                        // rejected.
                        if (!fromHuodong && Double.parseDouble(price) < Double.parseDouble(AppApplication.live_min_price)) {
                            showToast("不得小于最低价格" + AppApplication.live_min_price, false);
                            return;
                        }
                        // Every check passed; release sends the form.
                        release();
                        break;
                    case WATCH_LIVE:
                        isLive();
                        break;
                    case YUGAO_WATCH:
                        jumpZhiboWatch(aipaiUrl, "0");
                        break;
                    default:
                        break;
                }

                break;

            case R.id.iv_shood_cover:
                // 弹出选择拍照、相册框
                bg_load_image.setVisibility(View.VISIBLE);
                bg_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_colse:
                finish();
                break;

            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_live_title:
                Intent intentTitle = new Intent(ApplyLiveActivity.this, IntroductionActivity.class);
                intentTitle.putExtra("content", tv_live_title.getText().toString());
                intentTitle.putExtra("title", "课程名字");
                intentTitle.putExtra("textNum", 15);
                startActivityForResult(intentTitle, LIVE_TITLE);
                break;
            case R.id.et_content:
                Intent intentContent = new Intent(ApplyLiveActivity.this, IntroductionActivity.class);
                intentContent.putExtra("content", et_content.getText().toString());
                intentContent.putExtra("title", "课程描述");
                intentContent.putExtra("textNum", 30);
                startActivityForResult(intentContent, LIVE_CONTENT);
                break;
            case R.id.et_price:
                // Opens the price dialog prefilled with the current price; dialog_monry_yes copies
                // the edited value back.
                dialog_et_money.setText("" + price);
                llDialogMoney.setVisibility(View.VISIBLE);
                bg_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.yugaozhibo:
                // The owner's preview while status is "0" or "-1" is marked as a test video for
                // the watch screen.
                if (from == null && (status.equals("0") || status.equals("-1"))) {
                    isTest = true;
                }
                jumpZhiboWatch(foreUrl, "0");
                break;
            case R.id.huifang:
                jumpZhiboWatch(playbackUrl, "1");
                break;
            case R.id.et_start_time:
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        ApplyLiveActivity.this);
                // The picker is given et_start_time and fromHuodong; the chosen time reaches this
                // class through onEvent rather than a return value.
                dateTimePicKDialog.dateTimePicKDialog(et_start_time, fromHuodong);
                break;
            case R.id.reply_all:
                Intent intentReply = new Intent(ApplyLiveActivity.this, UserReplyActivity.class);
                // The live id is passed under the "uid" extra together with a marker for the
                // review list.
                intentReply.putExtra("uid", id);
                intentReply.putExtra("zhiboReply", "zhiboReply");
                startActivity(intentReply);
                break;
            case R.id.btn_take_photo:
                /*打开系统相机*/
                bg_load_image.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                // A temp JPG is made first and its URI saved in uriPhotoToken, because TAKE_PHOTO
                // reads the picture from that URI.
                Intent intentTake = new Intent("android.media.action.IMAGE_CAPTURE");
                File image = com.app.pinealgland.utils.FileUtil.getTempJPGFile(".jpg");
                uriPhotoToken = Uri.fromFile(image);
                intentTake.putExtra(MediaStore.EXTRA_OUTPUT, uriPhotoToken);
                startActivityForResult(intentTake, TAKE_PHOTO);
                break;

            case R.id.btn_select_photo:
                bg_load_image.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                /*从手机相册中选择图片*/
                Intent intentSelect = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentSelect, SELECT_PHOTO);
                break;

            // Tapping the dim background closes both the photo chooser and the price dialog.
            case R.id.bg_layout:
                bg_load_image.setVisibility(View.GONE);
                llDialogMoney.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                break;
            case R.id.dialog_monry_yes:
                // An empty entry keeps the previous price; either way the dialog closes.
                if (!TextUtils.isEmpty(dialog_et_money.getText()) && !dialog_et_money.getText().toString().equals("")) {
                    et_price.setText(dialog_et_money.getText().toString());
                    price = dialog_et_money.getText().toString();
                }
                llDialogMoney.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                break;
            case R.id.dialog_monry_no:
                llDialogMoney.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Shows a single-choice list of categories, preselecting the one that matches the current
     * label or the first if none does, and maps the pick to topic.
     */
    private void selectClassify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] strs = new String[]{"知命", "情感", "创业", "高考", "职场", "艺术", "理财", "健康", "其他"};
        String text = tvClassify.getText().toString();
        int index = 0;
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(text)) {
                index = i;
                break;
            }
        }
        builder.setTitle("选择类别").setSingleChoiceItems(strs, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvClassify.setText(strs[which]);
                dialog.dismiss();
                // Indexes map to topic codes by adding one, except the last entry, which maps to
                // "100". Picking index 1 gives "2", and index 8 gives "100".
                if (which == 8) {
                    topic = 100 + "";
                } else {
                    topic = (which + 1) + "";
                }
            }
        }).show();
    }

    /**
     * 跳转直播播放
     */
    private void jumpZhiboWatch(String url, String liveStatus) {
        // Opens the player with this class's fields; url and liveStatus come from the caller so
        // one method serves live, replay and preview.
        Intent intent = new Intent(ApplyLiveActivity.this, ZhiboWatchActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("uid", uid);
        intent.putExtra("title", title);
        intent.putExtra("liveStatus", liveStatus);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isSale", isSale);
        intent.putExtra("aipaiUrl", url);
        intent.putExtra("username", username);
        intent.putExtra("foreCapture", foreCapture);
        intent.putExtra("isTest", isTest);
        intent.putExtra("pic", strPhotoUrl);
        intent.putExtra("foreUrl", foreUrl);
        startActivity(intent);
    }

    /**
     * Set by getTempUri when cropping starts and read back in onActivityResult.
     */
    private String strPhotoPathCut; // 剪裁图片的路径
    private Uri uriPhotoHome; // 截取图片的URL
    private Uri uriPhotoCut;
    private Uri uriPhotoToken;
    /**
     * Category code sent by release; "100" until a category is picked in selectClassify.
     */
    private String topic = "100";


    /**
     * 裁剪图片方法实现
     */
    public void cutPic(Uri photoUri) {

        // Asks a crop activity for an 84:60 crop scaled to 840x600. With return-data false the
        // result is written to the EXTRA_OUTPUT file instead of coming back in the intent.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 84);
        intent.putExtra("aspectY", 60);
        intent.putExtra("outputX", 840);
        intent.putExtra("outputY", 600);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 生成一个保存截取得到的图片路径
     *
     * @return 截取图片的Uri
     */
    private Uri getTempUri() {
        // Creates the temp files for the crop result, storing the path for the rotation check and
        // the URI for reading the image back.
        strPhotoPathCut = FileUtil.getTempJPGFile(".jpg").getAbsolutePath();

        uriPhotoCut = Uri.fromFile(FileUtil.getTempJPGFile(".jpg"));
        uriPhotoHome = uriPhotoCut;
        return uriPhotoCut;
    }

    /**
     * Takes String events from the default bus. Three known payment and message names are ignored,
     * and any other string is stored as the start time in seconds, which release sends and the
     * handler compares. The parameter shadows the field, hence this.time.
     */
    @Subscribe
    public void onEvent(String time) {
        if (time.equals("zhibo_guobi_pay_yes")) {
            return;
        } else if (time.equals("zhibo_guobi_pay_no")) {
            return;
        } else if (time.equals("update_msg_list") || time.equals("update_UnRead_Msg_Label")) {
            return;
        } else
            this.time = time;
    }

    /**
     * Posts the application form as multipart parameters, adding the cover file when one was
     * chosen. Activity classes return to the main screen, and a priced class that succeeds moves
     * on to UploadVideoActivity with the new id.
     */
    public void release() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("title", tv_live_title.getText().toString());
        map.put("description", et_content.getText().toString());
        map.put("startTime", time);
        map.put("topic", topic);
        // The free label set for activity classes is swapped for "0" before sending.
        if (price.equals("免费")) {
            price = "0";
        }
        map.put("price", price + "");
        // rid is sent once and then reset to 0, so a later attempt without a new random value
        // leaves it out.
        if (rid != 0) {
            map.put("rid", rid + "");
            rid = 0;
        }
        if (myType != 0) {
            map.put("type", "2");
            map.put("huodongId", getIntent().getStringExtra("huodongId"));
        }
        RequestParams params = HttpClient.getRequestParams(map);
        // strPhotoUrl is a local file path from compressImage here; a missing file only logs, and
        // the request goes on without a cover.
        if (strPhotoUrl != null) {
            File file = new File(strPhotoUrl);
            try {
                params.put("liveIcon", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        HttpClient.postAsync("http://www.app-host.example/app/live/applyV16", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // Activity classes go back to the main screen with the live tab selected,
                    // whatever the reply code is.
                    if (fromHuodong) {
                        AppApplication.mainActivity.check(R.id.rb_zhibo);
                        startActivity(new Intent(ApplyLiveActivity.this, MainActivity.class));
                        finish();
                    } else if (response.getString("code").equals("0")) {
                        MyLog.v("申请已提交!");
                        Intent intent = new Intent(ApplyLiveActivity.this, UploadVideoActivity.class);
                        intent.putExtra("title", tv_live_title.getText().toString());
                        intent.putExtra("description", et_content.getText().toString());
                        intent.putExtra("price", "果币:" + price);
                        intent.putExtra("startTime", time);
                        intent.putExtra("classify", tvClassify.getText());
                        intent.putExtra("id", response.getJSONObject("data").getString("id"));
                        startActivity(intent);
                        cancelLoadingDialog();
                        finish();
                    }
                } catch (JSONException e) {
                    cancelLoadingDialog();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                showToast(msg, false);
            }
        });
    }

    /**
     * Set by the owner's preview tap and passed to the watch screen.
     */
    private boolean isTest; // 测试视频

    /**
     * Checks with the server whether the class is live before watching. A class that is not live
     * can still be watched unless its liveStatus is "2", which shows a toast instead.
     */
    public void isLive() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/live/isLive", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");

                    if (data.getString("isLive").equals("1")) {
                        wacthLive();

                    } else {
                        if (!liveStatus.equals("2"))
                            wacthLive();
                        else
                            showToast("不在授课中！", false);
                    }
                    cancelLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                MyLog.v(msg);
                showToast(msg, false);
            }
        });
    }

    private void wacthLive() {
        // A paid viewer goes to aipaiUrl when liveStatus is "2" and to the playback URL otherwise.
        if (isPayMent) {
            if (liveStatus.equals("2")) {
                jumpZhiboWatch(aipaiUrl, liveStatus);
            } else {
                jumpZhiboWatch(playbackUrl, liveStatus);
            }
        } else {
            // hudgePay returns 0 to send the user to top up coins. It returns 2 when the coin
            // balance is short and the rest will come from the account balance, which the confirm
            // text then mentions.
            int jumpType = GuobiPayHelper.getInstance().hudgePay(Float.parseFloat(price));
            if (jumpType == 0) {
                startActivity(new Intent(this, GuoBiTopUpActivity.class));
            } else {
                String s1;
                if (jumpType == 2) {
                    s1 = "，果币不足部分将由余额支付";
                } else {
                    s1 = "";
                }
                SysAlertDialog.buildAlertDialog(this,
                        "确认购买，将扣除您 " + price + " 果币" + s1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The order payload names this class; payType picks live or playback
                        // pricing as set in updataInitView.
                        JSONObject param = new JSONObject();
                        try {
                            param.put("liveId", id);
                            param.put("status", "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", Account.getInstance().getUid());
                        map.put("param", param.toString());
                        map.put("type", payType);
                        map.put("isSmart", "1");
                        map.put("toUid", uid);
                        // The full price is charged to the balance and nothing goes to a
                        // third-party payment.
                        map.put("cost", price);
                        map.put("balancePayMoney", price);
                        map.put("thirdPayMoney", "0");
                        map.put("payType", "7");
                        // On success the viewer goes straight to the replay or the live stream,
                        // chosen by liveStatus, and is marked as paid so a later tap skips the
                        // purchase.
                        GuobiPayHelper.getInstance().createOrder(map, new ZhiboPayCallBack() {
                            @Override
                            public void onSuccess() {
                                btnNext.setText("立即收看");
                                if (liveStatus.equals("1")) {
                                    jumpZhiboWatch(playbackUrl, liveStatus);
                                } else if (liveStatus.equals("2")) {
                                    jumpZhiboWatch(aipaiUrl, liveStatus);
                                }
                                isPayMent = true;
                            }

                            @Override
                            public void onFail() {
                                showToast("支付失败", false);
                            }
                        });

                    }
                }).show();
            }

        }
    }

    /**
     * Callback that createOrder uses to report whether the coin order went through.
     */
    public interface ZhiboPayCallBack {
        void onSuccess();

        void onFail();
    }



    /**
     * Shows the content rules before an owner starts a class. The left button opens the agreement,
     * and the right button sets the ClientSdk app key, opens the live screen with type 2 and this
     * id, and closes this screen.
     */
    public void showJumpZhiboDialog() {
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, "尊敬的用户，为确保您的课堂内容合法且不违反示《示例智慧公开课服务条款》，示例将对课堂进行巡查并随时屏蔽或封禁违规用户", "去了解", "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ApplyLiveActivity.this, ZhiboAgreementActivity.class);
                startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The app key is set right before the live screen opens.
                ClientSdk.setAppKey(ConfigureUtil.getAppKey());
                Intent intent = new Intent(ApplyLiveActivity.this, ZhiboLiveActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", id);
                startActivity(intent);
                finish();
            }
        });

        // The dialog cannot be dismissed with back, so the owner has to choose one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setRightBtnColor(Color.parseColor("#2abbb4"));
        dialog.show();
    }
}

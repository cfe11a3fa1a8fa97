/*
 * Lets a user write a topic in two stages and post it. In the edit stage they enter text, an
 * author name, a category radio and tags. In the preview stage they choose a background: a random
 * default image, or a camera or gallery photo that goes through a crop screen. Then release()
 * uploads everything and, on success, passes a Bundle to the static listener. The text of
 * btn_next_step marks the current stage, and getContent() copies the two inputs into strContent
 * and strAuthor, which later steps read. If the author name differs from the account name, a
 * sub-identity is found or registered after posting and the topic is reassigned to its uid.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.cppphone.core.SDKCoreHelper;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.BitmapUtil;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.RandomNameUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Handles clicks for every button and category radio itself, and keeps the six radios exclusive by
 * hand in onCheckedChanged.
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class AddTopicActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 访问手机图片
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * 拍摄手机图片
     */
    private static final int TAKE_PHOTO = 2;
    /**
     * 裁剪图片
     */
    private static final int CUT_PHOTO = 3;

    // Request code for the tag screen, whose result carries an ArrayList of strings under
    // "result".
    private static final int ADD_TAG = 4;
    /**
     * 发话题数据返回上层用
     */
    private static OnPostTopicListener postTopicListener;
    /**
     * 自己的Uid
     */
    private String strUid;
    /**
     * 输入的发布内容
     */
    private String strContent;
    /**
     * 输入的用户名
     */
    private String strAuthor;
    // Cropped bitmap after decoding and rotation; a failed open keeps whatever an earlier crop
    // left here.
    Bitmap photo;
    /**
     * 图片Uri
     */
    private Uri uriPhotoToken;
    // Token中拍摄的照片的Uri
    private Uri uriPhotoHome;
    // Background id sent as "rid" only when no photo file is attached; getDefaultPic replaces it
    // with a value from MathUtil.getRandom(1, 2048).
    String mRid = "1000";
    // Crop output target created by getTempUri and read back when the CUT_PHOTO result arrives.
    private Uri uriPhotoCut;
    // Cut中拍摄的照片的Uri
    private ImageButton btn_cencel;
    // 取消
    private ImageButton btn_return;
    // 返回
    private ImageButton btn_rename;
    // 取名
    private Button btn_next_step;
    // 下一步
    private EditText edtTxt_name;
    // 输入用户名
    private EditText edtTxt_release;
    // 输入发布话题内容
    private TextView tv_preview;
    // Shows the weighted count as "n/105", where each newline adds 12 on top of its own character.
    private TextView tv_word_num;
    // 剩余字数
    private LinearLayout lv_addtopic_edit;
    // Preview container, shown by setPreviewArea and hidden by setEditArea.
    private RelativeLayout lv_addtopic_preview;
    private ImageView iv_pre_bg;
    // Weighted length of the content; onClick recomputes it from the text just before the 1..105
    // check.
    private int intInputNum;
    private Button btn_add_tag;
    // Tags from the last ADD_TAG result, replaced whole each time rather than merged.
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * 话题身份分类
     */
    private String strSubType = "1";
    /**
     * Type拿到上一页传过来的身份
     */
    private String type;
    /**
     * Tag
     */
    private LinearLayout tagArea;
    // Preference key for the draft text. It is written on back, cancel and next step, read by
    // setEditArea, and cleared after any successful post.
    private static final String SAVE_ADD_TOPIC = "save_add_topic";
    // Space-separated tags, each followed by one space, e.g. "a b "; sent as "tag" only when
    // non-empty and mirrored per user under uid + "_topic_tag".
    String tags;
    private RadioButton rb_qinggan;
    private RadioButton rb_hunyin;
    private RadioButton rb_jiating;
    private RadioButton rb_zhichang;
    private RadioButton rb_qinzi;
    private RadioButton rb_qita;
    /**
     * 新手引导
     */
    TourGuide mTourGuideHandler;
    /**
     * boolean 判断是否是默认图片
     */
    private boolean blnIsDefaultPic = true;
    // Id read from the response's data.id; addTopicHome and updateTopic use it to hand the topic
    // to another identity.
    private String strTopicId;
    private boolean isRequestSuccess = true;
    // Image reference passed to the listener: the default image address from getDefaultPic, or the
    // crop file Uri when a photo was prepared.
    private String strUri;
    // Path of the crop target, used to look up the rotation degree for the decoded bitmap.
    private String strPhotoPathCut;
    // Path of the compressed image. When it is non-null, release uploads it as "topicIcon" and
    // omits "rid"; it is reset to null by the random button or a failed decode.
    private String strPhotoUrl;

    /**
     * 给布局文件中相关的控件初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the lookups below, and initTopBar must run before
        // setEditArea, which changes visibility on the buttons initTopBar finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blurred);
        strUid = Account.getInstance().getUid();
        // initTagArea parses this with Integer.valueOf, so the caller must pass a numeric string
        // extra.
        type = getIntent().getStringExtra("type");
        lv_addtopic_edit = (LinearLayout) findViewById(R.id.lv_addtopic_edit);
        lv_addtopic_preview = (RelativeLayout) findViewById(R.id.lv_addtopic_preview);
        initTopBar();
        initTagArea();
        setEditArea();
    }

    /**
     * 设置发布话题的回调
     */
    public static void setOnPostTopicListener(
            OnPostTopicListener postTopicListener) {
        // Held statically, so it is set before the screen starts and is shared by every instance;
        // addTopicHome calls it only when it is non-null.
        AddTopicActivity.postTopicListener = postTopicListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session timing, paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN passes, so the draft is saved once per press. Returning true consumes
        // the key after the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 监控/拦截/屏蔽返回键
            getContent();
            // The draft is stored before closing so setEditArea restores it the next time the
            // screen opens.
            SharePref.getInstance().saveString(SAVE_ADD_TOPIC, strContent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化上面的导航栏
     *
     * @return void
     */
    public void initTopBar() {
        btn_rename = (ImageButton) findViewById(R.id.btn_rename);
        btn_cencel = (ImageButton) findViewById(R.id.btn_cencel);
        btn_return = (ImageButton) findViewById(R.id.btn_return);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        edtTxt_name = (EditText) findViewById(R.id.edtTxt_name);
        // Attaches the watcher that trims the author name once it grows past 9 characters.
        limitName();
        // 设置监听;
        btn_cencel.setOnClickListener(this);
        btn_return.setOnClickListener(this);
        btn_rename.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);

    }

    /**
     * 更换影响时的对话框
     */
    private void showDialogChange() {
        // Shown when the author name differs from the account name. The first listener only
        // dismisses; the second moves to the preview with a default image, and the identity change
        // itself waits until release succeeds.
        PGAlertDialog dialog = PGAlertDialog.buildAlert(AddTopicActivity.this,
                getString(R.string.topic_change_role_tips), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPreviewArea();
                        // 加载默认背景图
                        getDefaultPic();
                    }
                });
        dialog.show();
    }

    /**
     * 配置编辑视图
     *
     * @return void
     */
    public void setEditArea() {
        // 视图设置
        btn_cencel.setVisibility(View.VISIBLE);
        // Edit stage: cancel is shown and return hidden. The button's next_step text is what
        // onClick tests to decide between checking input and posting.
        btn_return.setVisibility(View.GONE);
        btn_next_step.setText(R.string.next_step);

        lv_addtopic_edit.setVisibility(View.VISIBLE);
        lv_addtopic_preview.setVisibility(View.GONE);

        edtTxt_release = (EditText) findViewById(R.id.edtTxt_release);
        // Restores the saved draft; when coming back from the preview it is the text saved at the
        // last next step.
        edtTxt_release.setText(SharePref.getInstance().getString(SAVE_ADD_TOPIC));

        /**
         * 限定内容字数;
         */
        limitContent();
        // 默认使用当前用户名
        edtTxt_name.setText(Account.getInstance().getUsername());
        // The content watcher reads this field only when the text changes, so it just has to be
        // assigned before the user types.
        tv_word_num = (TextView) findViewById(R.id.tv_word_num);

    }

    /**
     * 配置预览试图
     *
     * @return void
     */
    private void setPreviewArea() {
        // Sizes the background and its dim overlay to a square before the preview becomes visible.
        setBlackBg();
        btn_cencel.setVisibility(View.GONE);
        btn_return.setVisibility(View.VISIBLE);
        // Switching the text to release_topic makes the next click on this button post the topic.
        btn_next_step.setText(R.string.release_topic);
        lv_addtopic_edit.setVisibility(View.GONE);
        lv_addtopic_preview.setVisibility(View.VISIBLE);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        // Shows strContent, which the next-step handler captured with getContent just before this
        // call; release later reads it back from here.
        tv_preview.setText(strContent);
        Button btn_random_bg = (Button) findViewById(R.id.btn_random_bg);

        // The guide on the random button appears only while this preference is empty; saving a
        // value right after makes it a one-time hint.
        if (TextUtils.isEmpty(SharePref.getInstance().getString("suiJiGuide"))) {
            mTourGuideHandler = TourGuide
                    .init(this)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(
                            new ToolTip()
                                    .setBackgroundColor(
                                            getResources().getColor(
                                                    R.color.orange))
                                    .setTitle(/** 标题 **/
                                            null)
                                    .setDescription(
                                            getString(R.string.guide_random_pic_tips))
                                    .setGravity(Gravity.TOP | Gravity.LEFT))
                    .setOverlay(
                            new Overlay().setBackgroundColor(Color.TRANSPARENT)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping the overlay dismisses the guide; the
                                            // random-background click also cleans it up if it is
                                            // still showing.
                                            mTourGuideHandler.cleanUp();
                                        }
                                    })).playOn(btn_random_bg);
            SharePref.getInstance().saveString("suiJiGuide", "TOPICGUIDE");
            // 第一次点击
        }

        // Listeners are attached each time the preview opens; all three route to onClick.
        Button btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
        Button btn_select_photo = (Button) findViewById(R.id.btn_select_photo);
        btn_random_bg.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_select_photo.setOnClickListener(this);
    }

    // 取名
    private void limitName() {
        // Trims the name while it is longer than 9 characters, judged by temp, the sequence
        // captured in beforeTextChanged.
        edtTxt_name.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            public void afterTextChanged(Editable s) {
                editStart = edtTxt_name.getSelectionStart();
                editEnd = edtTxt_name.getSelectionEnd();
                // With the cursor at 0, everything from index 9 on is cut, e.g. 11 characters
                // become 9. Otherwise the character before the cursor through the selection end is
                // removed, which is usually the one just typed.
                if (temp.length() > 9) {
                    if (editStart == 0) {
                        if (s.length() > 9) s.delete(9, s.length());
                    } else {
                        s.delete(editStart - 1, editEnd);
                    }
                    int tempSelection = editStart;
                    // Writing s back fires this watcher again; the cursor is then put back at its
                    // position before the trim.
                    edtTxt_name.setText(s);
                    edtTxt_name.setSelection(tempSelection);
                }
            }
        });
    }

    // 计算内容字数
    private void limitContent() {
        // Counts each newline as 12 extra on top of its own character, so "ab\ncd" (5 characters,
        // one newline) shows 17/105.
        edtTxt_release.addTextChangedListener(new TextWatcher() {
            int len = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                /**
                 * 换行算做12个字符
                 */
                if (before == 0) {
                    // len is recounted over the whole text on every change, so deleting a newline
                    // lowers it as well.
                    len = 0;
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (c == '\n') {
                            len = len + 12;
                        }
                    }
                } else {
                    len = 0;
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (c == '\n') {
                            len = len + 12;
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Displays the weighted total, and the colour switches between two values at the
                // 105 boundary.
                tv_word_num.setText((s.length() + len) + "/105");
                if ((s.length() + len) > 105) {
                    tv_word_num.setTextColor(Color.parseColor("#ed1941"));
                }
                if ((s.length() + len) <= 105) {
                    tv_word_num.setTextColor(Color.parseColor("#ffffff"));
                }
                // Kept for the length check, though onClick recomputes it before comparing.
                intInputNum = s.length() + len;
            }
        });
    }

    // 设置黑色试图遮蔽
    private void setBlackBg() {
        // Both views get a height equal to the screen width, so the background area is square
        // whatever the image size.
        iv_pre_bg = (ImageView) findViewById(R.id.iv_pre_bg);
        ImageView iv_pre_blackbg = (ImageView) findViewById(R.id.iv_pre_blackbg);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Dimension.getScreenWidth(this));
        iv_pre_bg.setLayoutParams(params);
        iv_pre_blackbg.setLayoutParams(params);
        // Alpha 80 out of 255 dims the overlay's background drawable so the preview text stays
        // readable over the image.
        iv_pre_blackbg.getBackground().setAlpha(80);

    }

    /**
     * 成功获取图片相对应的处理方式
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return void
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick, photo, crop or tag screen leaves the
        // earlier image and tags as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case SELECT_PHOTO:
                    if (data != null) {
                        // 图片的indexid和路径.
                        Uri uriPhotoSelected = data.getData();
                        // A gallery pick is not used directly: it goes through the crop screen,
                        // which writes into the file from getTempUri.
                        cutPic(uriPhotoSelected);
                    }
                    break;

                // 如果是调用相机拍照时
                case TAKE_PHOTO:
                    // The camera wrote into uriPhotoToken, which onClick set before launching;
                    // that file is then cropped the same way.
                    cutPic(uriPhotoToken);
                    break;

                case CUT_PHOTO:
                    // data must be non-null here even though the image is read from uriPhotoCut,
                    // not from the Intent.
                    if (resultCode != RESULT_CANCELED && data != null) {

                        InputStream inputStream = null;
                        try {
                            // Decodes the crop file, then rotates the bitmap by the degree
                            // BitmapUtil reads for strPhotoPathCut.
                            inputStream = getContentResolver().openInputStream(uriPhotoCut);
                            photo = BitmapFactory.decodeStream(inputStream);

                            photo = BitmapUtil.rotateBitmap(photo,
                                    BitmapUtil.getBitmapDegree(strPhotoPathCut));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (photo != null) {
                            try {
                                int iscreenWith = Dimension
                                        .getScreenWidth(AddTopicActivity.this);

                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, iscreenWith);
                                // The compressed file's path becomes the upload; any failure here
                                // is printed and leaves strPhotoUrl as it was.
                                strPhotoUrl = BitmapUtil.compressImage(this,
                                        photo);
                                iv_pre_bg.setLayoutParams(params);
                                iv_pre_bg.setImageResource(0);
                                iv_pre_bg.setImageBitmap(photo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a bitmap, release falls back to sending rid instead of a
                            // file.
                            strPhotoUrl = null;
                        }

                    }
                    break;
                // 添加话题tag
                case ADD_TAG:
                    // clear
                    SharePref.getInstance().saveString(Account.getInstance().getUid() + "_topic_tag", "");
                    list.clear();
                    tags = "";
                    // The list is replaced by the result; data must be non-null for this case.
                    list = data.getStringArrayListExtra(
                            "result");
                    // Old chips are removed so the tag area shows exactly the returned tags.
                    tagArea.removeAllViews();
                    for (int i = 0; i < list.size(); i++) {
                        tags += list.get(i) + " ";
                        addTagView(list.get(i));
                        SharePref.getInstance().saveString(Account.getInstance().getUid() + "_topic_tag",
                                SharePref.getInstance().getString(Account.getInstance().getUid() + "_topic_tag") + list.get(i) + " ");
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 添加tag的view
     *
     * @param tag 话题上的标签的内容
     */
    private void addTagView(String tag) {
        tagArea.addView(createView(tag));
    }

    /**
     * 创建tag view
     *
     * @param tag 添加到话题上的标签的内容
     * @return View
     */
    private View createView(String tag) {
        // Builds one chip per tag: 14sp text, a 12-pixel left margin applied without density
        // scaling, and padding converted from dp by dip2px.
        final TextView tv = new TextView(tagArea.getContext());
        // 设置背景

        tv.setBackgroundResource(R.drawable.tag_blue_line_whiel_bg_shape);
        // 设置params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = 12;

        // 设置内容
        tv.setText(tag);
        // 设置字体大小
        tv.setTextSize(14);
        // 设置内补丁
        int top_and_bottom_padding = dip2px(this, 6);
        int leftAndRight = dip2px(this, 12);

        tv.setPadding(leftAndRight, top_and_bottom_padding, leftAndRight, top_and_bottom_padding);
        tv.setTextColor(getResources().getColor(R.color.bg_default_color));
        // 设置布局参数
        tv.setLayoutParams(params);

        return tv;
    }

    // Rounds dp times density to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5 = 17.
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取要发布的内容和用户名
     *
     * @return void
     */
    public void getContent() {
        // Snapshot of both fields; release and addTopicHome use these copies rather than the live
        // views.
        strContent = edtTxt_release.getText().toString();
        strAuthor = edtTxt_name.getText().toString();
    }

    // 发布
    public void release() {
        // Form fields for the post; "banNewRole" is always "1", and "tag" is added only for
        // non-empty tags.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", strUid);
        map.put("content", strContent);
        map.put("subType", strSubType);
        map.put("username", strAuthor);
        map.put("banNewRole", "1");
        if (!TextUtils.isEmpty(tags)) {
            map.put("tag", tags);
        }
        // Exactly one image source is sent: rid when there is no compressed file, otherwise the
        // file as "topicIcon".
        if (strPhotoUrl==null){

            map.put("rid", mRid);
        }
        RequestParams params = HttpClient.getRequestParams(map);
        if (strPhotoUrl != null) {

            File file = new File(strPhotoUrl);
            try {
                // If the file is gone, the exception is printed and the post goes ahead without an
                // image.
                params.put("topicIcon", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Asynchronous; the handler callbacks run after the request completes.
        HttpClient.postAsync("http://www.service.example/app/topic/add", params,
                new HttpResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.v(response.toString());
                        // 我的话题数加一
                        if (Account.getInstance().getPostTotal() != null) {
                            Account.getInstance().setPostTotal(
                                    Integer.parseInt(Account.getInstance()
                                            .getPostTotal()) + 1 + "");
                        }
                        // Both text views are cleared once the server has accepted the topic.
                        edtTxt_release.setText("");
                        tv_preview.setText("");
                        try {
                            // If data.id is missing, strTopicId keeps its earlier value, which is
                            // null on the first post.
                            strTopicId = response.getJSONObject("data").getString("id");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        // Same author as the account: the topic stays with the current uid, the
                        // button is re-enabled, saved tags are cleared and the screen closes.
                        if (Account.getInstance().getUsername().equals(strAuthor)) {

                            addTopicHome(strTopicId, Account.getInstance().getUid());
                            btn_next_step.setEnabled(true);
                            SharePref.getInstance().saveString(Account.getInstance().getUid() + "_topic_tag", "");
                            finish();

                        } else {
                            // 更换身份发话题
                            if (Account.getInstance().getSubuid().equals("0")) {

                                Account.getInstance().registerSubUser(Account.getInstance().getUid(),
                                        Account.getInstance().getUid(), edtTxt_name.getText().toString(),
                                        new Account.RegisterCallBack() {

                                            @Override
                                            public void onSuccess(String curUid) {
                                                register(curUid);
                                            }

                                            @Override
                                            public void onFail(String msg) {
                                                showToast(msg, false);

                                            }
                                        });
                            } else {
                                List<Account.SubUser> sublist = Account.getInstance().getSubList();
                                boolean isNewUser = true;
                                // A matching name selects that identity's uid; if it is not the
                                // active uid, changeAccount switches to it and reassigns the
                                // topic.
                                for (int i = 0; i < sublist.size(); i++) {
                                    if (strAuthor.equals(sublist.get(i).getUsername())) {
                                        strUid = sublist.get(i).getUid();
                                        isNewUser = false;
                                        if (!strUid.equals(Account.getInstance().getUid())) {
                                            changeAccount(strUid, false);
                                        }
                                    }
                                }
                                // No match registers a new identity under the current subuid; its
                                // callback continues in register.
                                if (isNewUser) {
                                    Account.getInstance().registerSubUser(Account.getInstance().getSubuid(),
                                            Account.getInstance().getUid(), edtTxt_name.getText().toString(),
                                            new Account.RegisterCallBack() {

                                                @Override
                                                public void onSuccess(String curUid) {
                                                    register(curUid);
                                                }

                                                @Override
                                                public void onFail(String msg) {
                                                    showToast(msg, false);
                                                }
                                            });
                                } else {
                                    // Existing identity: the listener gets its uid and the screen
                                    // closes while changeAccount completes asynchronously.
                                    addTopicHome(strTopicId, strUid);
                                    cancelLoadingDialog();
                                    finish();
                                }

                            }

                        }
                        // Runs on every success branch, so the draft never survives a post that
                        // the server accepted.
                        SharePref.getInstance().saveString(SAVE_ADD_TOPIC, "");
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        MyLog.v(msg);
                        cancelLoadingDialog();
                        // Re-enabled so the user can retry after the click handler disabled it.
                        btn_next_step.setEnabled(true);
                        showToast(msg, false);
                    }
                });
    }

    /**
     * 发布话题后要跳会首页,并添加话题
     *
     * @return void
     */
    public void addTopicHome(String topic_id, String newUid) {
        // Puts content, uid, author, account type, topic_type fixed at 1, subType, uri and
        // topic_id into the Bundle for the listener.
        showToast(getString(R.string.toast_release_suc), false);

        Bundle bundle = new Bundle();
        bundle.putString("content", strContent);
        bundle.putString("uid", newUid);
        bundle.putString("author", strAuthor);
        bundle.putString("type", Account.getInstance().getType());
        bundle.putInt("topic_type", 1);
        bundle.putString("subType", strSubType);

        // getTempUri clears blnIsDefaultPic when a crop starts, and getDefaultPic sets it again,
        // so whichever ran last decides between the crop Uri and the default image address.
        if (!blnIsDefaultPic) {
            strUri = uriPhotoHome.toString();

        }
        bundle.putString("uri", strUri);
        bundle.putString("topic_id", topic_id);

        // The listener is optional; without one the Bundle is simply dropped.
        if (postTopicListener != null) {
            postTopicListener.onPost(bundle);
        }

    }

    /**
     * 更新主题的主人subUid
     *
     * @param curUid 新身份的uid
     * @return void
     */
    private void register(final String curUid) {
        // Counts the new identity toward the limit of 10 checked in onClick.
        AppApplication.subUserCount++;
        showLoadingDialog(getString(R.string.dialog_changing_role_tips));
        // Reassigns the topic, notifies the listener, then logs in again and logs out through
        // SDKCoreHelper before switching to curUid.
        updateTopic(strTopicId, curUid);
        addTopicHome(strTopicId, curUid);
        Account.getInstance().login(new Account.LoginCallBack() {
            @Override
            public void onSuccess() {
                SDKCoreHelper.logout(new ECDevice.OnLogoutListener() {
                    @Override
                    public void onLogout() {

                        cancelLoadingDialog();
                        Account.getInstance().loginOtherAccount(AddTopicActivity.this, true, curUid);
                        // Reports RESULT_OK to the caller and closes once the switch to the new
                        // identity has started.
                        setResult(RESULT_OK);
                        finish();

                    }
                });


            }

            @Override
            public void onFail(String msg) {
                cancelLoadingDialog();
                showToast(msg, false);
            }
        });

    }

    /**
     * 更换话题的人
     *
     * @param currentUid 话题的要更新成的人
     * @param isNewUser  是否为新身份
     * @return void
     */
    private void changeAccount(final String currentUid, final boolean isNewUser) {

        // Chain: changeSubUser, then updateTopic, then login, then loginOtherAccount; failures at
        // any step are only logged.
        Account.getInstance().changeSubUser(currentUid, Account.getInstance().getUid(),
                new Account.ChangeCallBack() {
                    @Override
                    public void onChangeSuccess() {
                        updateTopic(strTopicId, currentUid);
                        Account.getInstance().login(new Account.LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                Account.getInstance().loginOtherAccount(AddTopicActivity.this, isNewUser, currentUid);
                            }

                            @Override
                            public void onFail(String msg) {
                                MyLog.v(msg);
                            }
                        });

                    }

                    @Override
                    public void onChangeFail(String msg) {
                        MyLog.v(msg);
                    }
                });
    }

    // Moves the topic to newUid on the server. On success it logs in again, refreshes the stored
    // user and invokes the app's shared login callback; failures are silent.
    public void updateTopic(String topic_id, final String newUid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("topic_id", topic_id);
        map.put("newUid", newUid);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/topic/updateTopic", params,
                new HttpResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        Account.getInstance().login(new Account.LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                User.updateUser(Account.getInstance());
                                AppApplication.getApp().mLoginCallBack.onSuccess();
                            }

                            @Override
                            public void onFail(String msg) {
                            }
                        });

                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                    }
                });
    }

    // 设置回调
    public interface OnPostTopicListener {
        /**
         * Receives the Bundle built by addTopicHome after a successful post.
         */
        void onPost(Bundle bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取默认图片
     */
    private void getDefaultPic() {
        // Builds the image address with a size suffix of screen width minus 200 in both
        // dimensions, e.g. width 1080 gives "!880_880".
        mRid = String.valueOf(MathUtil.getRandom(1, 2048));
        // Marks the default image so addTopicHome sends strUri rather than the crop Uri.
        blnIsDefaultPic = true;
        strUri = "http://cache-img1.service.example/defaultTopic/" + mRid
                + "/p.jpg!" + (Dimension.getScreenWidth(this) - 200)
                + "_" + (Dimension.getScreenWidth(this) - 200);
        // Picasso loads the image into the preview asynchronously.
        Picasso.with(this).load(strUri).into(iv_pre_bg);
        MyLog.v("---------pic" + strUri);
        Map<String, String> map = new HashMap<String, String>();
        RequestParams params = HttpClient.getRequestParams(map);
        // A separate GET for the same image without the size suffix; success is ignored, and
        // failure only logs and dismisses the loading dialog.
        HttpClient.getAsync(
                "http://cache-img1.service.example/defaultTopic/" + mRid
                        + "/p.jpg", params, new BinaryHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] binaryData) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        MyLog.v("-----error---" + error);
                        cancelLoadingDialog();
                    }
                });

    }

    /**
     * 点击图片剪裁
     *
     * @param photoUri
     * @return void
     */
    public void cutPic(Uri photoUri) {
        Intent intent = new Intent();
        // Asks a crop screen for a square: a 10:10 aspect and 400x400 output.
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 10);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);

        // if return-data=true, the cropped picture is returned in the Intent's
        // extras as a Bitmap.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // save the output as a Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());

        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 保存到本地路径 getTempUri
     *
     * @return Uri
     */
    private Uri getTempUri() {
        strPhotoPathCut = FileUtil.getTempJPGFile(".jpg").getAbsolutePath();
        uriPhotoCut = Uri.fromFile(FileUtil.getTempJPGFile(".jpg"));
        // uriPhotoHome mirrors the crop target so addTopicHome can pass it on.
        uriPhotoHome = uriPhotoCut;
        // Cleared as soon as a crop starts, before its result is known.
        blnIsDefaultPic = false;
        return uriPhotoCut;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 拍照
            case R.id.btn_take_photo:
                // The camera writes the full image to a temp file; its Uri is kept so the
                // TAKE_PHOTO result can crop it.
                Intent intentTake = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                File image = FileUtil.getTempJPGFile(".jpg");
                uriPhotoToken = Uri.fromFile(image);
                intentTake.putExtra(MediaStore.EXTRA_OUTPUT, uriPhotoToken);
                startActivityForResult(intentTake, TAKE_PHOTO);

                break;

            // 访问相册
            case R.id.btn_select_photo:

                Intent intentSelect = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentSelect, SELECT_PHOTO);
                break;

            // 取消发布(退回widget)
            case R.id.btn_cencel:
                // Cancel keeps the draft just as the back key does.
                getContent();
                SharePref.getInstance().saveString(SAVE_ADD_TOPIC, strContent);
                finish();
                break;
            // 返回
            case R.id.btn_return:
                // Goes back to the edit stage without clearing the chosen image or strContent.
                setEditArea();
                break;

            // 发布或者下一步
            case R.id.btn_next_step:

                // The button's current text decides whether this click validates input or posts.
                if (btn_next_step.getText().toString()
                        .equals(getResources().getString(R.string.next_step))) {
                    getContent();
                    SharePref.getInstance().saveString(SAVE_ADD_TOPIC, strContent);
                    // 编辑
                    intInputNum = edtTxt_release.getText().length() + 12 * (edtTxt_release.getText().toString().split("\n", -1).length - 1);
                    // Accepts 1 to 105 weighted characters; empty or longer text only shows the
                    // limit toast.
                    if (intInputNum <= 105 && intInputNum > 0) {
                        getContent();
                        // An empty name falls back to the account name and opens the preview here;
                        // the checks below then see equal names and open it again.
                        if (TextUtils.isEmpty(strAuthor)) {
                            strAuthor = Account.getInstance().getUsername();
                            setPreviewArea();
                            getDefaultPic();
                        }
                        if (!TextUtils
                                .isEmpty(Account.getInstance().getUsername())
                                && !TextUtils.isEmpty(strAuthor)) {
                            if (!Account.getInstance().getUsername()
                                    .equals(strAuthor)) {
                                // A new name is refused once subUserCount reaches 10, unless it is
                                // already in subUserNameList; the name field is then reset.
                                if (AppApplication.subUserCount >= 10
                                        && !AppApplication.subUserNameList
                                        .contains(strAuthor)) {
                                    edtTxt_name.setText(Account.getInstance()
                                            .getUsername());
                                    showToast(getString(R.string.tips_max_roles), false);
                                    return;
                                } else {
                                    showDialogChange();
                                }
                            } else {
                                /**
                                 * 编辑区域到相册的设置
                                 */
                                setPreviewArea();
                                // 加载默认背景图
                                getDefaultPic();
                            }

                        } else {
                            // An empty account username is reported as a network problem and
                            // closes the screen.
                            showToast(getString(R.string.toast_net_exception),
                                    false);
                            finish();
                        }
                    } else {
                        //字数限制
                        showToast(getString(R.string.tips_release_topic_limit), true);
                    }
                } else if (btn_next_step.getText().equals(
                        getResources().getString(R.string.release_topic))) {
                    // Disabled to stop repeated posts; it is re-enabled only in onFail and in the
                    // same-author success branch.
                    btn_next_step.setEnabled(false);
                    // The posted content is taken from the preview text, which setPreviewArea
                    // filled from strContent.
                    strContent = tv_preview.getText().toString();

                    showLoadingDialog();
                    release();
                }
                break;

            case R.id.btn_rename:
                try {
                    // Replaces the name with a random one; an IOException leaves the field
                    // unchanged.
                    edtTxt_name.setText(RandomNameUtil.getRandomNameRes(this));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.rb_qinggan:
                // Category codes 1 to 5 and 100 are sent by release as subType.
                strSubType = "1";
                break;
            case R.id.rb_hunyin:
                strSubType = "2";
                break;
            case R.id.rb_zhichang:
                strSubType = "3";
                break;
            case R.id.rb_jiating:
                strSubType = "4";
                break;
            case R.id.rb_qinzi:
                strSubType = "5";
                break;
            case R.id.rb_qita:
                strSubType = "100";
                break;
            case R.id.btn_add_tag:
                Intent intent = new Intent(AddTopicActivity.this, AddTopicTagActivity.class);
                // Passes the current tags so the tag screen can start from them.
                intent.putExtra("tags", tags);
                startActivityForResult(intent, ADD_TAG);
                break;
            case R.id.btn_random_bg:
                if (mTourGuideHandler != null) {
                    mTourGuideHandler.cleanUp();
                }
                // Dropping strPhotoUrl makes release send rid instead of the cropped file.
                strPhotoUrl = null;
                getDefaultPic();
                break;
            default:
                break;
        }
    }

    /**
     * init TAg
     */
    private void initTagArea() {
        btn_add_tag = (Button) findViewById(R.id.btn_add_tag);
        btn_add_tag.setOnClickListener(this);
        tagArea = (LinearLayout) findViewById(R.id.tag_area);
        // Restores persisted tags; split(" ") drops the trailing empty piece, so "a b " gives two
        // chips.
        tags = SharePref.getInstance().getString(Account.getInstance().getUid() + "_topic_tag");
        if (!TextUtils.isEmpty(tags)) {

            String[] tagArr = tags.split(" ");
            for (String tag : tagArr
                    ) {

                addTagView(tag);
            }

        }
        rb_qinggan = (RadioButton) findViewById(R.id.rb_qinggan);
        rb_hunyin = (RadioButton) findViewById(R.id.rb_hunyin);
        rb_jiating = (RadioButton) findViewById(R.id.rb_jiating);
        rb_zhichang = (RadioButton) findViewById(R.id.rb_zhichang);
        rb_qinzi = (RadioButton) findViewById(R.id.rb_qinzi);
        rb_qita = (RadioButton) findViewById(R.id.rb_qita);
        // Clicks set strSubType in onClick, while check changes keep the radios exclusive in
        // onCheckedChanged.
        rb_qinggan.setOnClickListener(this);
        rb_hunyin.setOnClickListener(this);
        rb_jiating.setOnClickListener(this);
        rb_zhichang.setOnClickListener(this);
        rb_qinzi.setOnClickListener(this);
        rb_qita.setOnClickListener(this);
        rb_qinggan.setOnCheckedChangeListener(this);
        rb_hunyin.setOnCheckedChangeListener(this);
        rb_jiating.setOnCheckedChangeListener(this);
        rb_zhichang.setOnCheckedChangeListener(this);
        rb_qinzi.setOnCheckedChangeListener(this);
        rb_qita.setOnCheckedChangeListener(this);
        // Type=分类身份(上个页面传递过来的)
        switch (Integer.valueOf(type)) {
            case 0:
                rb_qinggan.setChecked(true);
                strSubType = "1";
                break;
            case 1:
                rb_qinggan.setChecked(true);
                strSubType = "1";
                break;
            case 2:
                rb_hunyin.setChecked(true);
                strSubType = "2";
                break;
            case 3:
                rb_zhichang.setChecked(true);
                strSubType = "3";
                break;
            case 4:
                rb_jiating.setChecked(true);
                strSubType = "4";
                break;
            case 5:
                rb_qinzi.setChecked(true);
                strSubType = "5";
                break;
            case 100:
                rb_qita.setChecked(true);
                strSubType = "100";
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Clears the other five radios. Because setChecked only notifies on a real change,
        // clearing another button re-enters here and that pass unchecks this one. The final
        // setChecked(isChecked) restores it: checking hunyin while qinggan is on clears qinggan,
        // which clears hunyin, and then the last line checks hunyin again.
        switch (buttonView.getId()) {
            case R.id.rb_qinggan:
                rb_hunyin.setChecked(false);
                rb_jiating.setChecked(false);
                rb_zhichang.setChecked(false);
                rb_qinzi.setChecked(false);
                rb_qita.setChecked(false);
                rb_qinggan.setChecked(isChecked);
                break;
            case R.id.rb_hunyin:
                rb_qinggan.setChecked(false);
                rb_jiating.setChecked(false);
                rb_zhichang.setChecked(false);
                rb_qinzi.setChecked(false);
                rb_qita.setChecked(false);
                rb_hunyin.setChecked(isChecked);
                break;
            case R.id.rb_zhichang:
                rb_qinggan.setChecked(false);
                rb_hunyin.setChecked(false);
                rb_jiating.setChecked(false);
                rb_qinzi.setChecked(false);
                rb_qita.setChecked(false);
                rb_zhichang.setChecked(isChecked);
                break;
            case R.id.rb_jiating:
                rb_qinggan.setChecked(false);
                rb_hunyin.setChecked(false);
                rb_zhichang.setChecked(false);
                rb_qinzi.setChecked(false);
                rb_qita.setChecked(false);
                rb_jiating.setChecked(isChecked);
                break;
            case R.id.rb_qinzi:
                rb_qinggan.setChecked(false);
                rb_hunyin.setChecked(false);
                rb_jiating.setChecked(false);
                rb_zhichang.setChecked(false);
                rb_qita.setChecked(false);
                rb_qinzi.setChecked(isChecked);
                break;
            case R.id.rb_qita:
                rb_qinggan.setChecked(false);
                rb_hunyin.setChecked(false);
                rb_jiating.setChecked(false);
                rb_zhichang.setChecked(false);
                rb_qinzi.setChecked(false);
                rb_qita.setChecked(isChecked);
                break;

            default:
                break;
        }
    }


}

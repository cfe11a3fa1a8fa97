/*
 * Lets the user write a short text topic, choose a background picture and pick which account role
 * posts it, then uploads it to the server. onCreate compiles the input pattern, builds the role
 * list and then the views. Role choices from the list write strUid and strAuthor, which release
 * later sends. The picture is either a random server default, tracked by mRid and strUri, or a
 * camera or gallery image cropped square into a temp file, tracked by strPhotoUrl and
 * blnIsDefaultPic. The next-step button validates the length kept by the text watcher and calls
 * release, whose success path calls addTopicHome to hand a Bundle to the static postTopicListener.
 * Unsent text is kept in SharePref under SAVE_ADD_TOPIC on back or cancel, restored in initView
 * and cleared after a successful post.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.BitmapUtil;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.SystemUtil;
import com.app.pinealgland.widget.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddTopicActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_pre_bg;
    EditText edtTxt_release;
    CircleImageView userPic;
    TextView userName;
    ImageButton btn_cencel;
    /**
     * Bitmap decoded from the crop output and rotated; it is shown in the preview and compressed
     * into the upload file.
     */
    Bitmap photo;
    TextView introduction_num_of_word;
    LinearLayout topicPai, topicXiang, topicSuiJi;
    Button btn_next_step;
    ImageView iv_name;

    private RelativeLayout bg_layout;
    private PullToRefreshListView ptrListView;
    private LinearLayout ll_username, ll_juese;
    private UserAdapter adapter;
    /**
     * Username sent with the post and put in the bundle; it starts as the account's name and is
     * replaced when a role is chosen.
     */
    private String strAuthor;

    /**
     * Request codes that onActivityResult switches on; cropping is a separate step started after a
     * gallery pick or a camera shot returns.
     */
    private static final int CUT_PHOTO = 3;
    private static final int SELECT_PHOTO = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int ADD_TAG = 4;

    /**
     * Preview image address: the sized default-picture URL from getDefaultPic, replaced by the
     * crop URI in addTopicHome when a custom photo is used.
     */
    private String strUri;
    /**
     * Path of the compressed upload file; null means the default picture is in use, so release
     * sends rid instead of a topicIcon file.
     */
    private String strPhotoUrl;
    /**
     * Where the camera is told to write its photo; TAKE_PHOTO crops from this URI because the
     * camera result is read from here, not from the returned intent.
     */
    private Uri uriPhotoToken;
    private Uri uriPhotoHome;
    /**
     * Crop output destination; CUT_PHOTO decodes the bitmap from this URI.
     */
    private Uri uriPhotoCut;
    private String strPhotoPathCut;
    private String strContent;
    private String strTopicId;
    private String strUid;
    /**
     * Pattern that the watcher applies, with matches(), to each insertion of three or more
     * characters.
     */
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    /**
     * Shared between the watcher callbacks: while true, beforeTextChanged stops recording the
     * cursor and the next onTextChanged only clears it again.
     */
    private boolean resetText;
    private int cursorPos;
    /**
     * Set by onTextChanged so that afterTextChanged refreshes the counter once per edit.
     */
    private boolean isUpdate;
    /**
     * Id of the random default picture; getDefaultPic replaces this initial value during initView,
     * and release sends it as rid when no custom photo exists.
     */
    String mRid = "1000";
    private Pattern pattern;
    private String tmp = "";
    /**
     * Length limit shown in the counter as count/textNum and enforced by the next-step button.
     */
    private int textNum = 105;
    /**
     * Text length after the last edit, written by afterTextChanged; the next-step check reads this
     * rather than the live text.
     */
    private int count = 0;
    /**
     * True while the preview shows a server default picture; addTopicHome then keeps strUri
     * instead of the crop URI.
     */
    private boolean blnIsDefaultPic = true;

    private static final String SAVE_ADD_TOPIC = "save_add_topic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pattern must be compiled before initView, because restoring the draft fires the text
        // watcher, which matches insertions of three or more characters against it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_blurred);
        pattern = Pattern.compile(reg);
        initPtrListView();
        initView();
    }

    /**
     * Wires the role list: clicks select a role, refreshes load pages through the adapter, and the
     * first load is posted to run after setup finishes.
     */
    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row click selects that role: its uid and name become the poster, the avatar and
                // label are reloaded, the picker overlay is hidden and the list redraws so only
                // this row's box is checked.
                UserEntity userEntity = (UserEntity) parent.getAdapter().getItem(position);

                strUid = userEntity.getUid();
                strAuthor = userEntity.getUsername();

                Picasso.with(NewAddTopicActivity.this)
                        .load(User.getUserPic(strUid, "big.png"))
                        .into(userPic);
                userName.setText(strAuthor);
                bg_layout.setVisibility(View.GONE);
                ll_juese.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both listeners act only while the view is REFRESHING; pull-down reloads from the
                // first page and pull-up fetches the next page, both reporting to mQueryCallback.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });
        // Posted on the main-thread handler, so queryData runs only after this method returns and
        // the adapter below already exists.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // Pages of 20 roles per request.
        adapter = new UserAdapter(NewAddTopicActivity.this, 20);
        ptrListView.setAdapter(adapter);
        // With pulls disabled, loading is started only by queryData.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Shows the refresh indicator and reloads the first page; mQueryCallback hides the indicator
     * again.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Both outcomes end the refresh indicator; on failure the message from UserQueryData, either
     * the no-network text or the server message, is toasted.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            showToast(msg, false);
        }
    };


    /**
     * Static, so it is set through setOnPostTopicListener independently of any instance and
     * receives the bundle after a successful post; null means nobody is told.
     */
    private static OnPostTopicListener postTopicListener;

    public static void setOnPostTopicListener(OnPostTopicListener listener) {
        postTopicListener = listener;
    }

    public interface OnPostTopicListener {
        public void onPost(Bundle bundle);
    }

    private void initView() {
        ll_juese = (LinearLayout) findViewById(R.id.ll_juese);
        ll_username = (LinearLayout) findViewById(R.id.ll_username);
        bg_layout = (RelativeLayout) findViewById(R.id.bg_layout);
        btn_cencel = (ImageButton) findViewById(R.id.btn_cencel);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        iv_pre_bg = (ImageView) findViewById(R.id.iv_pre_bg);
        edtTxt_release = (EditText) findViewById(R.id.edtTxt_release);
        introduction_num_of_word = (TextView) findViewById(R.id.introduction_num_of_word);
        userPic = (CircleImageView) findViewById(R.id.userPic);
        userName = (TextView) findViewById(R.id.userName);
        iv_name = (ImageView) findViewById(R.id.iv_name);
        topicPai = (LinearLayout) findViewById(R.id.topicPai);
        topicXiang = (LinearLayout) findViewById(R.id.topicXiang);
        topicSuiJi = (LinearLayout) findViewById(R.id.topicSuiJi);

        bg_layout.setOnClickListener(this);
        btn_cencel.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        userPic.setOnClickListener(this);
        iv_name.setOnClickListener(this);
        topicSuiJi.setOnClickListener(this);
        ll_username.setOnClickListener(this);
        topicXiang.setOnClickListener(this);
        topicPai.setOnClickListener(this);

        // The counter starts as "0/105" before any text is restored.
        introduction_num_of_word.setText(count + "/" + textNum);

        // The watcher is attached before the draft is restored, so restoring it updates the
        // counter and count just like typing.
        setOnChagerEt();
        setPreviewArea();
        // By default the post is made as the logged-in account until a role is chosen.
        strAuthor = Account.getInstance().getUsername();
        strUid = Account.getInstance().getUid();
        Picasso.with(NewAddTopicActivity.this)
                .load(User.getUserPic(strUid, "big.png"))
                .into(userPic);
        userName.setText(strAuthor);

        edtTxt_release.setText(SharePref.getInstance().getString(SAVE_ADD_TOPIC));
        // Starts with a random default picture; a null strPhotoUrl makes release send rid.
        strPhotoUrl = null;
        getDefaultPic();
    }

    private void setOnChagerEt() {
        //监听文本框的字数
        edtTxt_release.addTextChangedListener(new TextWatcher() {
            // count here is the number of characters just inserted; an insertion of three or more,
            // such as a paste, is cut out starting at the cursor recorded before the change, e.g.
            // pasting six characters at position 2 tests s[2..8).
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isUpdate = true;
                if (!resetText) {
                    if (count >= 3) {
                        // Guards subSequence against reaching past the end of the new text.
                        if (s.length() >= cursorPos + count) {
                            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                            Matcher matcher = pattern.matcher(input.toString());
                            // The whole inserted span must match; a mismatch sets resetText, which
                            // makes the next callback pair skip recording the cursor.
                            if (!matcher.matches()) {
                                resetText = true;
                            }
                        }
                    }

                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!resetText) {
                    // Records the cursor end and the text before the change, while resetText is
                    // false.
                    cursorPos = edtTxt_release.getSelectionEnd();
                    tmp = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows length/limit, in the over-limit colour above textNum (e.g. 106 gives
                // "106/105") and the normal colour otherwise, then stores the length in count.
                if (isUpdate) {
                    introduction_num_of_word.setText(s.length() + "/" + textNum);
                    if (s.length() > textNum) {
                        introduction_num_of_word.setTextColor(Color.parseColor("#ed1941"));
                    }
                    if (s.length() <= textNum) {
                        introduction_num_of_word.setTextColor(Color.parseColor("#edeeef"));

                    }
                    count = s.length();
                    isUpdate = false;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the current text as the draft, finishes and consumes the event; every other
        // key goes to the default handling.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getContent();
            SharePref.getInstance().saveString(SAVE_ADD_TOPIC, strContent);
            finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the dimmed background closes the role picker.
            case R.id.bg_layout:
                bg_layout.setVisibility(View.GONE);
                ll_juese.setVisibility(View.GONE);
                break;
            case R.id.btn_cencel:
                // Cancel keeps the text as a draft, the same as the back key.
                getContent();
                SharePref.getInstance().saveString(SAVE_ADD_TOPIC, strContent);
                finish();
                finish();
                break;
            case R.id.btn_next_step:
                // Over the limit or empty text is refused with a toast; otherwise the button is
                // disabled until release's callbacks re-enable it, so a second tap cannot post
                // twice.
                if (count > textNum) {
                    showToast("最多只能输入" + textNum + "个字", true);

                } else if (count > 0) {
                    btn_next_step.setEnabled(false);
                    strContent = edtTxt_release.getText().toString();
                    showLoadingDialog();
                    release();
                } else {
                    showToast("心情不能为空", false);
                }
                break;
            case R.id.iv_name:
            // Both the name icon and the name row open the role picker over a dimmed background.
            case R.id.ll_username:
                ll_juese.setVisibility(View.VISIBLE);
                bg_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.topicPai:
                Intent intentTake = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to a new temp file, which TAKE_PHOTO then
                // sends to the crop step.
                File image = FileUtil.getTempJPGFile(".jpg");
                uriPhotoToken = Uri.fromFile(image);
                intentTake.putExtra(MediaStore.EXTRA_OUTPUT, uriPhotoToken);
                startActivityForResult(intentTake, TAKE_PHOTO);
                break;
            case R.id.topicXiang:
                Intent intentSelect = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentSelect, SELECT_PHOTO);
                break;
            // Picks another random default picture and drops any custom photo path; getDefaultPic
            // also sets blnIsDefaultPic back to true.
            case R.id.topicSuiJi:
                strPhotoUrl = null;
                getDefaultPic();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the preview and its dark overlay square: full width and a height equal to the screen
     * width, with the overlay at alpha 80 of 255.
     */
    private void setBlackBg() {
        iv_pre_bg = (ImageView) findViewById(R.id.iv_pre_bg);
        ImageView iv_pre_blackbg = (ImageView) findViewById(R.id.iv_pre_blackbg);

        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                Dimension.getScreenWidth(this));
        iv_pre_bg.setLayoutParams(params);
        iv_pre_blackbg.setLayoutParams(params);
        iv_pre_blackbg.getBackground().setAlpha(80);
    }

    /**
     * Chooses a new random picture id and shows it in the preview, sized to the screen width minus
     * 200 on each side (e.g. a 1080-pixel screen requests an 880_880 variant).
     */
    private void getDefaultPic() {
        mRid = String.valueOf(MathUtil.getRandom(1, 2048));
        blnIsDefaultPic = true;
        int w = Dimension.getScreenWidth(this);
        strUri = "http://cache-img1.app-server.example/defaultTopic/" + mRid + "/p.jpg!" + (w - 200) + "_" + (w - 200);
        Picasso.with(this).load(strUri).into(iv_pre_bg);
        MyLog.v("---------pic" + strUri);

        Map<String, String> map = new HashMap<String, String>();
        RequestParams params = HttpClient.getRequestParams(map);
        // Also fetches the unsized image; success ignores the bytes, and failure only logs and
        // closes the loading dialog.
        HttpClient.getAsync("http://cache-img1.app-server.example/defaultTopic/" + mRid + "/p.jpg", params,
                new BinaryHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {
                        MyLog.v("-----error---" + error);
                        cancelLoadingDialog();
                    }
                });
    }

    /**
     * Sets up the square preview and stores the guide key once, while it is still empty.
     */
    private void setPreviewArea() {
        setBlackBg();
        if (TextUtils.isEmpty(SharePref.getInstance().getString("suiJiGuide"))) {
            SharePref.getInstance().saveString("suiJiGuide", "TOPICGUIDE");
        }
    }

    /**
     * Captures the typed text and the current author label, for saving as a draft.
     */
    public void getContent() {
        strContent = edtTxt_release.getText().toString();
        strAuthor = userName.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled picks, shots or crops leave the current
        // picture as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PHOTO:
                    // The gallery returns the chosen image's URI in the intent; a null intent is
                    // ignored.
                    if (data != null) {
                        Uri uriPhotoSelected = data.getData();
                        cutPic(uriPhotoSelected);
                    }
                    break;
                case TAKE_PHOTO:
                    // The camera result carries no URI to read here, so the one passed as
                    // EXTRA_OUTPUT is cropped.
                    cutPic(uriPhotoToken);
                    break;
                case CUT_PHOTO:
                    if (resultCode != RESULT_CANCELED) {
                        if (data != null) {
                            try {
                                // The crop is asked not to return data, so the bitmap is decoded
                                // from the file it wrote to uriPhotoCut.
                                InputStream in = getContentResolver().openInputStream(uriPhotoCut);
                                try {
                                    photo = BitmapFactory.decodeStream(in);
                                } finally {
                                    // The stream is closed even if decoding throws.
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Rotates by the degree BitmapUtil reports for strPhotoPathCut.
                                photo = BitmapUtil.rotateBitmap(photo,
                                        BitmapUtil.getBitmapDegree(strPhotoPathCut));
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            }
                            // A successfully decoded crop is compressed into an upload file, its
                            // URI kept for the bundle, and shown in a square preview; a failed
                            // decode falls back to the default-picture flags so release sends rid.
                            if (photo != null) {
                                try {
                                    int width = Dimension.getScreenWidth(this);
                                    //				同比例缩放
                                    ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.FILL_PARENT, width);
                                    strPhotoUrl = BitmapUtil.compressImage(this, photo);
                                    uriPhotoHome = uriPhotoCut;
                                    blnIsDefaultPic = false;
                                    iv_pre_bg.setLayoutParams(params);
                                    // Clears the current image before the bitmap is set.
                                    iv_pre_bg.setImageResource(0);
                                    iv_pre_bg.setImageBitmap(photo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                strPhotoUrl = null;
                                blnIsDefaultPic = true;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts the system crop activity with a 10:10 aspect and 400x400 output, writing to a new
     * temp file from getTempUri; the result comes back as CUT_PHOTO.
     */
    public void cutPic(Uri photoUri) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 10);// 裁剪框比例
        intent.putExtra("aspectY", 10);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * Makes the crop destinations: uriPhotoCut, which CUT_PHOTO decodes, and strPhotoPathCut,
     * which is used for the rotation lookup.
     */
    private Uri getTempUri() {
        // blnIsDefaultPic is set to false only when the crop returns a bitmap. addTopicHome then
        // reports the local crop URI instead of the default image address.
        strPhotoPathCut = FileUtil.getTempJPGFile(".jpg").getAbsolutePath();
        Uri tempPhoto = Uri.fromFile(FileUtil.getTempJPGFile(".jpg"));
        uriPhotoCut = tempPhoto;
        return tempPhoto;
    }

    /**
     * Posts the topic as the chosen role with fixed subType and banNewRole of "1"; the picture
     * goes as rid for a default picture or as a topicIcon file for a custom one.
     */
    public void release() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", strUid);
        map.put("content", strContent);
        map.put("subType", "1");
        map.put("banNewRole", "1");
        map.put("username", strAuthor);
        if (strPhotoUrl == null) {
            map.put("rid", mRid);
        }

        RequestParams params = HttpClient.getRequestParams(map);
        if (strPhotoUrl != null) {
            File file = new File(strPhotoUrl);
            try {
                // If the file is missing the exception is only printed and the post is sent
                // without an icon.
                params.put("topicIcon", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Log.e("info", params.toString());
        HttpClient.postAsync("http://www.app-server.example/app/topic/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.v(response.toString());
                // The post total is a numeric string and is incremented only when known, e.g. "7"
                // becomes "8".
                if (Account.getInstance().getPostTotal() != null)
                    Account.getInstance().setPostTotal(
                            "" + (Integer.parseInt(Account.getInstance().getPostTotal()) + 1));
                edtTxt_release.setText("");
                try {
                    // Reads data.id as the new topic id; if it is absent the exception is printed
                    // and strTopicId keeps its previous value.
                    strTopicId = response.getJSONObject("data").getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passes the logged-in account's uid, not the chosen role's strUid, so the
                // bundle's uid is the account's.
                addTopicHome(strTopicId, Account.getInstance().getUid());
                btn_next_step.setEnabled(true);
                //清空标签
                SharePref.getInstance().saveString(Account.getInstance().getUid() + "_topic_tag", "");
                finish();
                // The draft is cleared only after a successful post, so a later screen opens
                // empty.
                SharePref.getInstance().saveString(SAVE_ADD_TOPIC, "");
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                MyLog.v(msg);
                // Failure closes the loading dialog, re-enables the button and shows the server
                // message, keeping the text so the user can retry.
                cancelLoadingDialog();
                btn_next_step.setEnabled(true);
                showToast(msg, false);
            }
        });
    }

    /**
     * Toasts success and builds the bundle handed to postTopicListener; the strUid parameter
     * shadows the field, so "uid" is the value passed in.
     */
    public void addTopicHome(String topic_id, String strUid) {
        showToast(getString(R.string.toast_release_suc), false);
        Bundle bundle = new Bundle();
        bundle.putString("content", strContent);
        bundle.putString("uid", strUid);
        bundle.putString("author", strAuthor);
        bundle.putString("type", Account.getInstance().getType());
        bundle.putInt("topic_type", 1);
        bundle.putString("subType", "1");

        // For a default picture strUri keeps the sized URL from getDefaultPic; otherwise it
        // becomes the crop URI string.
        if (blnIsDefaultPic) {

        } else {
            strUri = uriPhotoHome.toString();
        }
        bundle.putString("uri", strUri);
        bundle.putString("topic_id", topic_id);


        if (postTopicListener != null)
            postTopicListener.onPost(bundle);
    }

    /**
     * Paged list of the account's roles, loaded through UserQueryData and drawn with item_my_role
     * rows.
     */
    class UserAdapter extends PageAdapter<UserEntity, UserViewHolder> {

        public UserAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<UserEntity> getDataQuery() {
            return new UserQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_role;
        }

        @Override
        protected UserViewHolder getVieHolder(View view, int position) {
            return new UserViewHolder(view);
        }

        @Override
        protected void setViewHanlder(final UserViewHolder viewHolder, final UserEntity entity, int position) {
            // Only the row whose uid equals the current strUid is checked, so notifyDataSetChanged
            // moves the check to the new choice.
            if (entity.getUid().equals(strUid)) {
                viewHolder.cbRole.setChecked(true);
            } else {
                viewHolder.cbRole.setChecked(false);
            }

            Picasso.with(getContext()).load(entity.getPic().getSmall()).into(viewHolder.thumb);
            viewHolder.tvName.setText(entity.getUsername());
            // Names are red for the account's subuid, or for every row when the subuid is "0"; all
            // others are gray.
            if (((entity.getUid() != null && entity.getUid().equals(Account.getInstance().getSubuid())))
                    || Account.getInstance().getSubuid().equals("0")) {
                viewHolder.tvName.setTextColor(getContext().getResources().getColor(R.color.listener_tag_red));
            } else {
                viewHolder.tvName.setTextColor(getContext().getResources().getColor(R.color.gray_normal));
            }
            viewHolder.cbRole.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acts only when the box becomes checked, making the same choice as a row
                    // click; unchecking leaves strUid unchanged.
                    if (viewHolder.cbRole.isChecked()) {
                        strUid = entity.getUid();
                        strAuthor = entity.getUsername();


                        Picasso.with(NewAddTopicActivity.this)
                                .load(User.getUserPic(strUid, "big.png"))
                                .into(userPic);
                        userName.setText(strAuthor);
                        bg_layout.setVisibility(View.GONE);
                        ll_juese.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Holds the row views found in item_my_role so they are looked up once per row.
     */
    class UserViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView tvName;
        RelativeLayout layoutBtnRole;
        CheckBox cbRole;

        public UserViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            layoutBtnRole = (RelativeLayout) view.findViewById(R.id.layout_btn_role);
            cbRole = (CheckBox) view.findViewById(R.id.cb_role);
        }
    }

    class UserQueryData implements IDataQuery<UserEntity> {
        @Override
        public List<UserEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<UserEntity>> iResponse) {
            String deviceId = SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext());
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", Account.getInstance().getUid());
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            map.put("token", deviceId);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/user/UserListBySubNew", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<UserEntity> list = new ArrayList<UserEntity>();
                    try {
                        // An empty array gives an empty list reported as success.
                        JSONArray jsa = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            UserEntity entity = new UserEntity();
                            JSONObject jso = jsa.getJSONObject(i);
                            entity.parse(jso);
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is routed to onFail with a no-more-data message.
                        onFail(null, "", "没有更多的数据可更新~");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // iResponse is told of every failure, with a no-network message when
                    // isConnected is false.
                    if (AppApplication.isConnected == false) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                }
            });
        }
    }
}

/*
 * Shows and edits the signed-in user's profile (avatar, name, sex, birthday and
 * self-introduction), with the user id read from Account. Labels are first filled from the Account
 * singleton and the launching intent, then refreshed by a GetUserInfo request. Name, sex and
 * introduction are edited in child activities whose results return through onActivityResult, while
 * the birthday picker and photo flow run here. Birthday, introduction and avatar changes are
 * posted to the server at once; sex, age and an avatar-changed flag go back to the caller in the
 * result intent built when the screen closes.
 */
package com.app.pinealgland.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.PhotoUtils;
import com.app.pinealgland.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.michael.easydialog.EasyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameLabel;

    private TextView sexLabel;

    private CircleImageView thumb;

    private TextView uidLabel;

    /**
     * Request code for NameEditActivity; it must differ from 10, CHANGE_ROLE and the PhotoUtils
     * codes, since all of them are case labels in the same switch in onActivityResult.
     */
    private static final int ACTION_EDIT_NAME = 101;

    /**
     * Date last accepted in the birthday picker, set in onDateSet; MOUTH and DAY are 1-based and
     * feed the zodiac lookup.
     */
    private int YEAR = 0, MOUTH = 0, DAY = 0;

    /**
     * Request code whose OK result reloads avatar, birthday and introduction from Account and
     * clears both edit flags.
     */
    private static final int CHANGE_ROLE = 4;

    private static final int EDIT_INTRODUCE = 5;

    /**
     * Value sent by postBirthday: starts as the launching intent's "birthday" extra and is
     * replaced by the picker with text such as 1990年05月07日.
     */
    private String birthday;

    private Button my_center_guide;

    private TextView birthLabel;

    private TextView introduce;

    /**
     * Set when an avatar upload starts, whatever its outcome, and returned to the caller as
     * "isChange".
     */
    private boolean isChangeThumb;

    /**
     * Set only by an accepted date in onDateSet and cleared by the dialog's dismiss listener, so
     * each dialog posts the birthday at most once.
     */
    private boolean isChangeAge;

    /**
     * Age from the last accepted birthday; returned as "age" and stays 0 if no date was picked on
     * this visit.
     */
    private int mAge;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_center);

        initView();

        // Must follow initView, because the response handler writes into birthLabel and introduce.
        getUserInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are reloaded from Account on every return, so edits made elsewhere show up; name
        // and introduction are skipped once edited here, or the older Account value would
        // overwrite the new label.
        uidLabel.setText(Account.getInstance().getUid());
        if (!isNameChange){
            nameLabel.setText(Account.getInstance().getUsername());
        }
        String introduceStr;
        // The literal text "null" is treated like a missing introduction and shown as empty.
        if(Account.getInstance().getIntroduce()!=null&&!(Account.getInstance().getIntroduce().equals("null"))){
            introduceStr = Account.getInstance().getIntroduce();
        }else {
            introduceStr = "";
        }
        if (!isIntroduceChange)
            introduce.setText(introduceStr);
        // Paired with MobclickAgent.onPause in onPause to bracket this screen's analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressLint("NewApi")

    private void initView() {
        thumb = (CircleImageView) findViewById(R.id.mine_center_thumb);
        introduce = (TextView) findViewById(R.id.introduce);
        my_center_guide = (Button) findViewById(R.id.my_center_guide);
        my_center_guide.setOnClickListener(this);
        introduceBtn = (RelativeLayout) findViewById(R.id.introduceBtn);
        introduceBtn.setOnClickListener(this);
        // Until showEasyDialog has stored the "jianJieGuide" flag, a synthetic tap is sent to the
        // guide button at startup; its handler shows the hint only while the introduction is
        // empty.
        if(TextUtils.isEmpty(SharePref.getInstance().getString("jianJieGuide"))) {
            setSimulateClick(my_center_guide,0.0f,0.0f);
        }

        ImageView backBtn = (ImageView) findViewById(R.id.mine_center_back);

        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.name_edit_area);

        nameLabel = (TextView) findViewById(R.id.mine_center_name);

        sexLabel = (TextView) findViewById(R.id.mine_center_sex);

        uidLabel = (TextView) findViewById(R.id.mine_center_uid);

        birthLabel = (TextView) findViewById(R.id.mine_center_birth);

        // Caller-supplied birthday, replaced when the GetUserInfo response arrives or a date is
        // picked.
        birthLabel.setText(getIntent().getStringExtra("birthday")) ;

        birthday = getIntent().getStringExtra("birthday");

        uidLabel.setText(Account.getInstance().getUid());

        nameLabel.setText(Account.getInstance().getUsername());

        if (Account.getInstance().getSex() != null) {

            // Sex is kept as a numeric string; Integer.valueOf throws on non-numeric text, and
            // codes other than 0, 1 and 2 leave the label as the layout set it.
            switch (Integer.valueOf(Account.getInstance().getSex())) {

                case 0:

                    sexLabel.setText("男");

                    break;

                case 1:

                    sexLabel.setText("女");

                    break;

                case 2:

                    sexLabel.setText("保密");

                    break;

            }

        }

        UserViewHelper.loadMyHeadNormal(thumb);



        RelativeLayout thumbLayout = (RelativeLayout) findViewById(R.id.thumb_edit_area);

        RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.sex_edit_area);

        RelativeLayout birthLayout = (RelativeLayout) findViewById(R.id.birth_edit_area);

        sexLayout.setOnClickListener(this);

        birthLayout.setOnClickListener(this);

        nameLayout.setOnClickListener(this);

        thumbLayout.setOnClickListener(this);

        backBtn.setOnClickListener(this);
    }

    /**
     * Posts the uid and fills birthday and introduction from the response's "data" object; a
     * missing key raises JSONException, which is only logged, and any label not yet reached keeps
     * its old text.
     */
    private void getUserInfo() {

        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", Account.getInstance().getUid());

        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app-service.example/app/User/GetUserInfo",

                params, new HttpResponseHandler() {

                    @Override

                    protected void onSuccess(JSONObject response) {

                        try {
                            cancelLoadingDialog();
                            MyLog.v(response.toString());

                            birthLabel.setText(response.getJSONObject("data").getString("birthday"));
                            String introducString = response.getJSONObject("data").getString("introduce");
                            // A JSON null comes back from getString as the text "null", so it is
                            // blanked here.
                            if(introducString==null||introducString.equals("null"))introducString="";
                            introduce.setText(introducString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override

                    protected void onFail(Throwable error, String code, String msg) {
                        cancelLoadingDialog();

                        // Only the no-network case shows a toast; other failures pass silently.
                        if (!AppApplication.isConnected) {

                            showToast("貌似没网络哦~", false);

                        }

                    }

                });

    }

    RelativeLayout introduceBtn;
    @Override

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mine_center_back:
                finishOnSuccess();
                break;
            case R.id.thumb_edit_area:

                // Chosen or taken photos come back through onActivityResult with the PhotoUtils
                // request codes.
                PhotoUtils.showTakePicDialog(this, "上传头像");
                break;

            case R.id.name_edit_area:

                Intent intent = new Intent(this, NameEditActivity.class);

                startActivityForResult(intent, ACTION_EDIT_NAME);

                break;

            case R.id.sex_edit_area:

                Intent intentsex = new Intent(this, SexEditActivity.class);

                // The editor receives the label's display text, not the numeric sex code.
                intentsex.putExtra("sex", sexLabel.getText().toString());

                // Literal request code 10, matched by case 10 in onActivityResult.
                startActivityForResult(intentsex, 10);

                break;

            case R.id.birth_edit_area:

                // The label is read by fixed positions: characters 0-3 give the year, 5-6 the
                // month and 8-9 the day, which matches the zero-padded text onDateSet writes; the
                // month is passed 1-based.
                String strBirthday = birthLabel.getText().toString();

                if (TextUtils.isEmpty(strBirthday)) {

                    // With no birthday shown, the picker opens at 1 January 1990.
                    showDate(1990,01,01);

                } else {

                    String year = strBirthday.substring(0, 4);



                    String month = strBirthday.substring(5, 7);

                    String day = strBirthday.substring(8, 10);

                    showDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

                }

                // Reset after the dialog opens, so only a date accepted in this dialog leads to
                // postBirthday.
                isChangeAge = false;

                break;

            case R.id.introduceBtn:
                Intent introduceIntent = new Intent(this, IntroductionActivity.class);
                introduceIntent.putExtra("content", this.introduce.getText().toString());
                startActivityForResult(introduceIntent, EDIT_INTRODUCE);
                // Set when the editor opens, so the onResume after its return keeps whatever
                // onActivityResult put in the label instead of reloading Account's introduction;
                // it stays set even if the editor is cancelled.
                isIntroduceChange = true;
                break;

            case R.id.my_center_guide:
                // The hint appears only while the introduction is empty, for both a real tap and
                // the synthetic one from initView.
                if(TextUtils.isEmpty(introduce.getText())) {
                    showEasyDialog();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // finishOnSuccess sets the result and finishes before super runs, so Back also returns
        // RESULT_OK with the collected changes.
        finishOnSuccess();
        super.onBackPressed();
    }

    /**
     * Sends a DOWN and then an UP event, 1000 ms apart in event time, straight to the view's
     * onTouchEvent so it handles them as a tap and runs its click listener; both events are
     * recycled after dispatch.
     */
    private void setSimulateClick(View view, float x, float y) {

        long downTime = SystemClock.uptimeMillis();

        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,

                MotionEvent.ACTION_DOWN, x, y, 0);

        downTime += 1000;

        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,

                MotionEvent.ACTION_UP, x, y, 0);

        view.onTouchEvent(downEvent);

        view.onTouchEvent(upEvent);

        downEvent.recycle();

        upEvent.recycle();

    }

    /**
     * Stores the "jianJieGuide" flag first, so later visits send no synthetic guide tap, then
     * shows a tooltip below introduceBtn that closes on an outside touch.
     */
    void showEasyDialog() {
        SharePref.getInstance().saveString("jianJieGuide", "jianJieGuide");
        View popView = getLayoutInflater().inflate(R.layout.layout_tip_content_horizontal, null);
        TextView textView = (TextView) popView.findViewById(R.id.easy_text);
        textView.setText("优秀的简介可以更好地展示自己");
        EasyDialog easyDialog = new EasyDialog(this);
        easyDialog.setLayout(popView).setBackgroundColor(getResources().getColor(R.color.easy_dailog))
                .setLocationByAttachedView(introduceBtn).setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setTouchOutsideDismiss(true).setMatchParent(false).setMarginLeftAndRight(24, 24).show();
    }


    /**
     * Maps the sex label back to its code 0, 1 or 2 and falls back to Account's value when the
     * label holds none of the three texts, e.g. when Account had no sex set.
     */
    private void finishOnSuccess() {
        Intent intent = new Intent();
        String sexText = sexLabel.getText().toString();
        intent.putExtra("sex", sexText.equals("男") ? "0" : sexText.equals("女") ? "1"
                : sexText.equals("保密") ? "2" : Account.getInstance().getSex());
        // mAge is 0 when no birthday was accepted on this visit.
        intent.putExtra("age", mAge);
        intent.putExtra("isChange", isChangeThumb);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Takes a 1-based month and passes month - 1 below, because DatePickerDialog counts months
     * from 0.
     */
    private void showDate(int year, int month, int day) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(

                this,

                new DatePickerDialog.OnDateSetListener() {

                    @Override

                    public void onDateSet(DatePicker view, int year,

                                          int monthOfYear, int dayOfMonth) {

                        // Years outside 1910-2015 are rejected with a toast and leave isChangeAge
                        // false, so nothing is posted.
                        if (year < 1910 || year > 2015) {

                            showToast("超出可设置范围", true);

                            return;

                        }
                            // Month and day are zero-padded to two digits, e.g. 7 March gives 03
                            // and 07, which keeps the fixed positions the birth row click reads
                            // back.
                            String month = monthOfYear + 1 + "";
                            String day = dayOfMonth + "";
                        if (monthOfYear + 1 < 10)
                            month = "0" + month;
                        if (dayOfMonth < 10)
                            day = "0" + dayOfMonth;
                         birthday = year + "年" + month + "月" + day + "日";
                        birthLabel.setText(birthday);

                        YEAR = year;
                        // The padded strings are parsed back to ints, giving the 1-based month and
                        // day that DataUtil.getXingZuo receives; the result is stored on both
                        // Account and its user object.
                        MOUTH = Integer.valueOf(month);
                        DAY = Integer.valueOf(day);
                        Log.e("MOUTH,DAY", MOUTH + "   " + DAY);
                        Time t = new Time();
                        t.setToNow();
                        Account.getInstance().setXingzuo(DataUtil.getXingZuo(MOUTH, DAY));
                            Account.getInstance().getUser().xingzuo = DataUtil.getXingZuo(MOUTH, DAY);
                           // Age is the difference in years, minus one if this year's birthday is
                           // still ahead; t.month and monthOfYear are both 0-based. E.g. born 20
                           // December 1990 with today 1 June 2015: 25, then 5 < 11, so 24.
                           mAge = t.year - year;
                        if (t.month < monthOfYear || (t.month == monthOfYear && t.monthDay < dayOfMonth))
                            mAge--;
                        Log.e("mAge", mAge + "");
                            Account.getInstance().getUser().age = mAge + "";
                            Account.getInstance().setAge(mAge + "");
                        isChangeAge = true;

                    }

                }, year, month - 1, day);

        datePickerDialog.show();
        // Dismissal follows both OK and cancel, so the flag decides whether anything is posted.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isChangeAge) {
                    isChangeAge = false;
                    postBirthday();
                }
            }
        });
    }

    /**
     * Sends the introduction label's current text as the "introduce" field and toasts the server
     * message on failure.
     */
    private void postIntroduce() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("field", "introduce");
        map.put("value", introduce.getText().toString());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/User/EditInfo",
                params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        showToast("修改成功", false);
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        showToast(msg, false);
                    }
                });
    }

    /**
     * Sends the birthday text in the format it was last set, either the caller's extra or the
     * picker's, as the "birthday" field.
     */
    private void postBirthday() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("field", "birthday");
        map.put("value", String.valueOf(birthday));

        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/User/EditInfo",
                params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        showToast("修改成功", false);
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        showToast(msg, false);
                    }
                });
    }

    /**
     * Uploads the image data handed over by PhotoUtils behind a loading dialog; on success the
     * returned picture replaces Account's pic and the head view is reloaded, and on failure the
     * dialog closes and the message is shown.
     */
    private void postThumb(String data) {
        showLoadingDialog("头像上传中请稍后...");
        isChangeThumb = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("uploadPhotoData", data);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-service.example/app/user/UploadUserPic",
                params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.v("" + response);
                        try {
                            Entity.Pic pic = new Entity.Pic();
                            pic.parse(response.getJSONObject("data"));
                            Account.getInstance().setPic(pic);
                            UserViewHelper.setIsReFlashMyHead(true);
                            UserViewHelper.loadMyHeadNormal(thumb);
                            cancelLoadingDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        cancelLoadingDialog();
                        showToast("" + msg, false);
                    }
                });
    }

    private boolean isIntroduceChange,isNameChange;

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results reach the switch; the photo flow chains selection or capture into the
        // crop step, whose result gives the bitmap shown at once and the data uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoUtils.SELECT_PHOTO_CUT://相册
                    PhotoUtils.cutHeadPic(this, PhotoUtils.getResultFromSelectPic(data));
                    break;

                case PhotoUtils.TAKE_PHOTO_CUT://拍照
                    PhotoUtils.cutHeadPic(this, PhotoUtils.getResultFromTakePic());
                    break;

                case PhotoUtils.CUT_PHOTO://裁剪
                    PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
                        @Override
                        public void onAfterPhotoListner(Bitmap bitmap, String picBuffer) {
                            postThumb(picBuffer);
                            thumb.setImageBitmap(bitmap);
                        }
                    });
                    break;

                // Clearing both flags lets onResume follow Account again for name and
                // introduction.
                case CHANGE_ROLE:
                    isIntroduceChange = false;
                    isNameChange = false;
                    UserViewHelper.reflashHead(Account.getInstance().getPic().getSmall(), thumb, true);
                    // Account's birthday is a numeric timestamp string here, formatted by
                    // DataUtil.
                    birthLabel.setText(DataUtil.format(Long.parseLong(Account.getInstance().getBirthday()), false));
                    introduce.setText(Account.getInstance().getIntroduce());
                    break;

                case 10:

                    // Any value other than 0 shows the second label, and 1 is assumed when the
                    // extra is absent.
                    int sex = data.getIntExtra("sex", 1);

                    if (sex == 0) {

                        sexLabel.setText("男");

                    } else {

                        sexLabel.setText("女");

                    }


                    break;

                case ACTION_EDIT_NAME:

                    String name = data.getStringExtra("name");

                    nameLabel.setText(name);
                    isNameChange = true;
                    break;

            }
        }
        // Handled outside the RESULT_OK switch; the introduction is posted after every OK return,
        // using the label's text, which keeps its previous value when no "result" extra comes
        // back.
        if (requestCode == EDIT_INTRODUCE && resultCode == Activity.RESULT_OK){
            String result = null;
            if (data != null) {
                result = data.getStringExtra("result");
            }
            if (result!=null){
                introduce.setText(result);
            }
            postIntroduce();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still open from an upload in progress.
        cancelLoadingDialog();
    }
}

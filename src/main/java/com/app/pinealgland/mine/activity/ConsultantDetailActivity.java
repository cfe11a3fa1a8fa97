/*
 * Collects a listener application (nickname, sex, head photo, topics, tags, introduction, voice
 * recording and the listener checkbox) and posts it to the applyListener endpoint. onClick opens
 * editor screens for a result, and onActivityResult writes what they return into list1, list,
 * tagStr, topicStr, thumbBase64 and hadHead and redraws the tag rows. Both submit buttons call
 * verifyData first and call postData only when it returns true. postData rebuilds tagStr and
 * topicStr from the lists before sending. A successful post marks the local account as type "2"
 * and finishes with RESULT_OK.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.utils.PhotoUtils;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.BubbleTextView;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.widget.TagListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConsultantDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Listening topics returned under request code 2. The current list is passed back to that
     * screen when it reopens, verifyData requires it to be non-empty, and postData joins it into
     * topicStr. onActivityResult replaces this reference with the returned list rather than
     * filling the old one.
     */
    private ArrayList<String> list1;
    /**
     * Holds the tags returned under request code REQ_TAG_ACTIVITY. verifyData and postData both
     * read its size, so it starts as an empty list rather than null.
     */
    private ArrayList<String> list;
    private TextView applyconsultantsex;
    private EditText applyconsultantnickname;
    private CircleImageView applyconsultanthead;
    /**
     * Tags joined with a trailing space after each, so tags A and B give "A B ". It starts empty
     * so verifyData rejects a form whose tags were never chosen. It is also handed to the tag
     * screen as the current selection.
     */
    private String tagStr = "";
    /**
     * Topics joined the same way as tagStr. It stays null until topics come back or postData
     * rebuilds it from a non-empty list1.
     */
    private String topicStr;
    private TextView consultantIntroduction;
    private TagListView consultantTag;
    private TagListView listenTopicListView;
    /**
     * Only sent when hadHead is true, which happens after the crop callback under request code
     * CUT_PHOTO.
     */
    private String thumbBase64 = "";
    /**
     * Tells postData whether to send uploadPhotoData, so keeping the loaded head sends no photo at
     * all.
     */
    private boolean hadHead = false;
    /**
     * Set true when the voice screen (request code 4) returns RESULT_OK.
     */
    private boolean hadRecord = false;
    private CheckBox checkBox;
    /**
     * Holds the photo source dialog that PhotoUtils returns.
     */
    private AlertDialog mDialog;
    public StringBuffer stringBuffer = new StringBuffer();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_consultant_detail);
        // Both lists exist before init and before any result arrives, so verifyData and postData
        // can read their sizes safely on first use.
        list1 = new ArrayList<String>();
        list = new ArrayList<String>();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics library can time each visit to
        // this screen.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {

        findViewById(R.id.set_listener_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("成为倾听者可以提供情感倾听类服务",false);
            }
        });
        LinearLayout ll = (LinearLayout) findViewById(R.id.sumbit1);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.no14);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView sumbit = (TextView) findViewById(R.id.sumbit);

        cancel.setOnClickListener(this);
        sumbit.setOnClickListener(this);
        // Any non-null "huiyuan" extra, even an empty one, shows the no14 layout and hides
        // sumbit1. Without the extra the reverse holds.
        if (getIntent().getStringExtra("huiyuan") != null) {
            ll.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.VISIBLE);
            rl.setVisibility(View.GONE);
        }
        RelativeLayout setconsultantheadarea = (RelativeLayout) findViewById(R.id.set_consultant_head_area);
        RelativeLayout setconsultantsexarea = (RelativeLayout) findViewById(R.id.set_consultant_sex_area);
        applyconsultanthead = (CircleImageView) findViewById(R.id.apply_consultant_head);
        applyconsultantsex = (TextView) findViewById(R.id.apply_consultant_sex);
        applyconsultantnickname = (EditText) findViewById(R.id.apply_consultant_nickname);

        setconsultantheadarea.setOnClickListener(this);
        setconsultantsexarea.setOnClickListener(this);


        RelativeLayout introductionArea = (RelativeLayout) findViewById(R.id.set_consultant_introduction_area);
        RelativeLayout topicArea = (RelativeLayout) findViewById(R.id.set_consultant_topic_area);
        RelativeLayout tagArea = (RelativeLayout) findViewById(R.id.set_consultant_tag_area);
        RelativeLayout layoutVoice = (RelativeLayout) findViewById(R.id.layout_voice);

        listenTopicListView = (TagListView) findViewById(R.id.add_listen_topic_lv);
        consultantIntroduction = (TextView) findViewById(R.id.set_consultant_introduction);
        consultantTag = (TagListView) findViewById(R.id.set_consultant_tag);
        TextView nextBtn = (TextView) findViewById(R.id.detail_consultant_next_btn);
        ImageView backBtn = (ImageView) findViewById(R.id.set_consultant_back);
        checkBox = (CheckBox) findViewById(R.id.set_consultant_experience_icon);
        // Starts checked, so is_listener is sent as "1" unless the user unticks it.
        checkBox.setChecked(true);

        introductionArea.setOnClickListener(this);
        topicArea.setOnClickListener(this);
        tagArea.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        layoutVoice.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // Shows the current head picture. hadHead stays false until a new crop, so this picture is
        // never uploaded.
        UserViewHelper.loadMyHeadNormal(applyconsultanthead);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCheck(isChecked);
            }
        });
    }




    /**
     * Called from the checkbox's own change listener with the state it already has.
     */
    private void setCheck(boolean isCheck) {
        checkBox.setChecked(isCheck);
    }

    /**
     * Request codes 2, 4 and 10 must match the cases in onActivityResult. That method reads the
     * introduction under REQ_CONSULTANT_DETAIL and the tags under REQ_TAG_ACTIVITY.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_consultant_back:
                finish();
                break;
            case R.id.set_consultant_sex_area:// 设置性别
                Intent intentsex = new Intent(this, SexEditActivity.class);
                // Passes the shown text ("男", "女" or empty) so the sex screen can preselect it.
                intentsex.putExtra("sex", applyconsultantsex.getText().toString());
                startActivityForResult(intentsex, 10);
                break;

            case R.id.set_consultant_head_area:// 头像
                // onActivityResult handles this photo flow under SELECT_PHOTO_CUT for a picked
                // image, TAKE_PHOTO_CUT for a camera shot and CUT_PHOTO for the cropped result.
                mDialog = PhotoUtils.showTakePicDialog(this, null);
                break;
            case R.id.set_consultant_topic_area:// 设置倾听话题
                Intent intent2 = new Intent(this, ListenTopicActivity.class);
                // Hands the current topics to the topic screen so existing choices appear there.
                intent2.putStringArrayListExtra("list1", list1);
                startActivityForResult(intent2, 2);
                break;
            case R.id.set_consultant_tag_area:// 标签
                // The tag screen's result comes back under ActivityIntentHelper.REQ_TAG_ACTIVITY.
                ActivityIntentHelper.toTagActivity(this,tagStr);
                break;
            case R.id.set_consultant_introduction_area:// 个人简介
                ActivityIntentHelper.toConsultantDetailActivity(this,consultantIntroduction.getText().toString());
                break;
            case R.id.layout_voice:
                Intent intent4 = new Intent(this, Voice_SignActivity.class);
                // The voice result under code 4 only updates the tip text and hadRecord.
                intent4.putExtra("isFromAuth", true);
                startActivityForResult(intent4, 4);
                break;
            case R.id.detail_consultant_next_btn:// 提交
                // verifyData shows its own toast for the first failing field, so no message is
                // needed here.
                if (verifyData()) {
                    postData();
                }
                break;
            case R.id.cancel:
                // Leaves for MainActivity without submitting anything.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.sumbit:
                if (verifyData()) {
                    postData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases 2 and REQ_TAG_ACTIVITY accept any code except RESULT_CANCELED. Cases 4 and
        // REQ_CONSULTANT_DETAIL require RESULT_OK.
        switch (requestCode) {
            case 2:
                if (resultCode != RESULT_CANCELED) {
                    // The old topics are cleared, topicStr is reset and the views are removed, so
                    // the rows are rebuilt from scratch. For example, a returned [A, B] gives
                    // topicStr "A B " and two tag views.
                    list1.clear();
                    list1 = data.getStringArrayListExtra("list");
                    listenTopicListView.removeAllViews();
                    topicStr = "";
                    for (int i = 0; i < list1.size(); i++) {
                        topicStr += list1.get(i) + " ";
                    }

                    for (int i = 0; i < list1.size(); i++) {
                        listenTopicListView.addView(UIUtils.getTagView(this, list1.get(i)));
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    ((TextView) findViewById(R.id.tv_voice_tips)).setText("已录制");
                    hadRecord = true;
                }
                break;
            case 10:// 返回性别
                if (data != null) {
                    // The default of 1 means a missing extra shows 女. Only 0 maps to 男, which
                    // matches the "0"/"1" mapping that postData sends.
                    int sex = data.getIntExtra("sex", 1);
                    if (sex == 0) {
                        applyconsultantsex.setText("男");
                    } else {

                        applyconsultantsex.setText("女");

                    }
                }
                break;
            case PhotoUtils.SELECT_PHOTO_CUT:
                // The picked image goes to the crop step, whose result comes back under CUT_PHOTO.
                Uri originalUri = PhotoUtils.getResultFromSelectPic(data);
                PhotoUtils.cutHeadPic(this, originalUri);
                break;
            case PhotoUtils.TAKE_PHOTO_CUT:
                // The camera shot is read through PhotoUtils instead of the result intent, then
                // cropped the same way.
                Uri uri = PhotoUtils.getResultFromTakePic();
                PhotoUtils.cutHeadPic(this, uri);
                break;
            case PhotoUtils.CUT_PHOTO:
                if (data != null) {
                    // The callback shows the cropped bitmap and keeps its base64 text for
                    // postData.
                    PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
                        @Override
                        public void onAfterPhotoListner(Bitmap bitmap, String thumbBase64) {
                            applyconsultanthead.setImageBitmap(bitmap);
                            ConsultantDetailActivity.this.thumbBase64 = thumbBase64;
                            hadHead = true;
                        }
                    });

                }
                break;
            case ActivityIntentHelper.REQ_CONSULTANT_DETAIL:
                if (resultCode == RESULT_OK) {
                    consultantIntroduction.setText(data.getStringExtra("result"));
                }
                break;
            case ActivityIntentHelper.REQ_TAG_ACTIVITY:
                if (resultCode != RESULT_CANCELED) {
                    consultantTag.removeAllViews();
                    list = data.getStringArrayListExtra("result");
                    // Blank entries are left out of tagStr but still drawn, while "其他" is kept in
                    // tagStr but never drawn. For example, [A, 其他] gives tagStr "A 其他 " and one
                    // tag view.
                    tagStr = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(list.get(i))) {
                            tagStr += list.get(i) + " ";
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).equals("其他"))
                            consultantTag.addView(UIUtils.getTagView(this, list.get(i)));
                    }
                }
                break;
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with one toast, so the user
     * sees only the earliest missing field.
     */
    public boolean verifyData() {
        boolean isCollect = false;

        // 验证倾听昵称
        if (TextUtils.isEmpty(applyconsultantnickname.getText())) {
            showToast("昵称不能为空", false);
            return isCollect;
        }
        //验证性别信息
        if (TextUtils.isEmpty(applyconsultantsex.getText())) {
            showToast("性别不能为空", false);
            return isCollect;
        }

        // 验证倾听话题信息
        if (list1.size() == 0) {
            showToast("倾听话题不能为空", false);
            return isCollect;
        }

        // 验证标签信息
        if (TextUtils.isEmpty(this.tagStr)) {
            showToast("标签不能为空", false);

            return isCollect;
        } else if (list.size() > 8) {
            showToast("标签不能多于8个", false);
            return isCollect;
        }
        // 验证个人简介信息
        if (TextUtils.isEmpty(this.consultantIntroduction.getText())) {
            showToast("个人简介不能为空", false);

            return isCollect;
        }

        // 验证完毕
        isCollect = true;

        return isCollect;
    }

    /**
     * 提交传送数据
     */
    private void postData() {
        // The dialog cannot be dismissed by the user; each response callback closes it.
        showLoadingDialogNoCancel("上传资料中...");
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());


        if (list != null) {

            // The reset only runs for a non-empty list, so an empty list keeps the earlier tagStr.
            // Here only null entries are skipped and blank ones are kept, so [A, ""] sends "A  ".
            if (list.size() > 0) {
                tagStr = "";
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    tagStr += list.get(i) + " ";
                }
            }
            map.put("tags", tagStr);

        }
        if (list1 != null) {
            // Rebuilds topicStr from list1 by the same rule, with no entries skipped.
            if (list1.size() > 0) {
                topicStr = "";
            }
            for (int i = 0; i < list1.size(); i++) {
                topicStr += list1.get(i) + " ";
            }

        }

        map.put("d", "1");
        map.put("is_listener", checkBox.isChecked() ? "1" : "0");
        map.put("auth", "no");
        map.put("topic", topicStr);
        map.put("introduce", consultantIntroduction.getText().toString());
        map.put("email", Account.getInstance().getEmail());
        map.put("mobile", Account.getInstance().getMobile());
        map.put("username", applyconsultantnickname.getText().toString());
        // Any text other than "男", including "女", is sent as "1".
        map.put("sex", applyconsultantsex.getText().toString().equals("男") ? "0" : "1");
        // uploadPhotoData is sent only after a successful crop.
        if (hadHead) {
            map.put("uploadPhotoData", thumbBase64);
        }
        RequestParams params = HttpClient.getRequestParams(map);
        // The request is asynchronous, so the activity stays open behind the loading dialog until
        // one callback runs.
        HttpClient.postAsync("https://www.api.example/app/newUser/applyListener", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.e("response", "" + response);
                // The account type changes locally only once the application is accepted.
                Account.getInstance().setType("2");
                Account.getInstance().getUser().type = "2";
                cancelLoadingDialog();
                showToast("申请成功", false);
                // RESULT_OK tells the caller that the application was accepted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
                // Shows a generic failure toast first and then the message from the failure
                // callback.
                showToast("申请失败", false);
                showToast("" + msg, false);
            }
        });
    }


    /**
     * Builds a wrap-content bubble label from the listener_tag string resource, with black 12sp
     * text and 5px right and bottom margins.
     */
    private BubbleTextView getTagView(String tagStr, int colorKey) {
        BubbleTextView btv = new BubbleTextView(this, R.color.gray_pressed, true);
        btv.setText(getString(R.string.listener_tag, tagStr));
        btv.setTextColor(getResources().getColor(R.color.black));
        btv.setTextSize(12);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 5, 5);
        btv.setLayoutParams(lp);

        return btv;
    }

    /**
     * Binds each topic string to an item_add_listen_topic row. The row's delete button removes the
     * first equal string from list1 and logs the list.
     */
    class ALTAdapter extends ABaseAdapter<String, ViewHolder> {

        public ALTAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_add_listen_topic;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, final String entity, int position) {
            viewHolder.listenTopic.setText(entity);
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list1.remove(entity);
                    Log.e("list1", list1 + "");
                }
            });
        }
    }

    /**
     * Holds the topic text and delete button of one ALTAdapter row.
     */
    class ViewHolder extends BaseViewHolder {
        TextView listenTopic;
        TextView deleteBtn;

        public ViewHolder(View view) {
            super(view);
            this.listenTopic = (TextView) view.findViewById(R.id.listen_topic);
            this.deleteBtn = (TextView) view.findViewById(R.id.delete_btn);
        }
    }

}

/*
 * Lets the user pick listening topics from generated checkbox rows plus one fixed "知命" checkbox,
 * then returns the picks to the caller. onCreate binds the views, builds one row per stored topic
 * and pre-checks the topics passed in by the caller. Every checkbox change goes through
 * onCheckedChanged, which keeps the shared list field in step with the checked boxes. That method
 * caps the selection at five and allows 知命 only on its own. Commit returns the list only when it
 * holds five topics or contains 知命.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.model.ListenerTopic;
import com.app.pinealgland.utils.Dimension;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListenTopicActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Selected topics in the order they were checked; this is what commit returns under "list".
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Every generated row checkbox, scanned by moRenChecked to match preselected topics by tag.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private EditText text_z_1;
    private CheckBox check_z_1, ck_qinzi;
    private String huati1;
    private LinearLayout llTopics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_topic);
        MyLog.e("count" + count);
        init();
        initData();
    }

    private void initData() {
        ArrayList<String> topics = new ArrayList<>();
        List<ListenerTopic> listenerTopics = ListenerTopic.getAllData();
        for (ListenerTopic listenerTopic : listenerTopics) {
            topics.add(listenerTopic.topics_text);
        }
        // These two names get no generated row; 知命 has its own fixed checkbox, ck_qinzi.
        topics.remove("其他");
        topics.remove("知命");
        for (String temp : topics) {
            addView(temp, false);

        }
        // Must run after the rows exist so preselected topics can match their tags; otherwise each
        // would get a second row.
        moRenChecked();
    }

    // Pre-checks the topics passed in under "list1"
    void moRenChecked() {
        // The caller must pass "list1".
        ArrayList<String> list1 = getIntent().getStringArrayListExtra("list1");
        // 知命 excludes every other topic, so when it is present the remaining entries are not
        // restored.
        if (list1.contains("知命")) {
            ck_qinzi.setChecked(true);
        } else {
            for (int i = 0; i < list1.size(); i++) {
                boolean found = false;
                for (CheckBox cb : checkBoxes) {
                    if (list1.get(i).equals((String) cb.getTag())) {
                        // setChecked fires onCheckedChanged, which adds the tag to list under the
                        // same five-topic cap as a tap.
                        cb.setChecked(true);
                        found = true;
                    }
                }
                // A custom topic added earlier has no generated row yet, so it gets one here.
                if (!found) {
                    addView(list1.get(i), true);
                }
            }
        }

    }

    private void init() {
        TextView commitBtn = (TextView) findViewById(R.id.listen_commitBtn);
        ImageView backBtn = (ImageView) findViewById(R.id.consultant_topic_back);

        ck_qinzi = (CheckBox) findViewById(R.id.ck_qinzi);

        check_z_1 = (CheckBox) findViewById(R.id.check_z_1);

        ck_qinzi.setOnCheckedChangeListener(this);

        text_z_1 = (EditText) findViewById(R.id.text_z_1);
        llTopics = (LinearLayout) findViewById(R.id.ll_02);

        ImageView huati_add = (ImageView) findViewById(R.id.huati_add);

        LinearLayout huati_qita1 = (LinearLayout) findViewById(R.id.len_are_qita1);
        LinearLayout line_qinzi = (LinearLayout) findViewById(R.id.len_are_qinzi);

        huati_qita1.setOnClickListener(this);
        line_qinzi.setOnClickListener(this);
        huati_add.setOnClickListener(this);
        initListener(commitBtn, backBtn);
    }

    private void initListener(TextView commitBtn, ImageView backBtn) {
        text_z_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, pasting seven characters trims the text to the first five; the
                // setText call re-enters this watcher, but length 5 passes the check, so it stops
                // there.
                if (5 < s.length()) {
                    showToast("最多输入5个中文", false);
                    text_z_1.setText(text_z_1.getText().toString().subSequence(0, 5));
                }
            }
        });

        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consultant_topic_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.listen_commitBtn:
                // The listener never lets list exceed five, so this means either a full selection
                // or 知命 alone.
                if (list.size() == 5 || (list.contains("知命"))) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("list", list);
                    // The selection goes back under key "list" with result code 2.
                    setResult(2, intent);
                    finish();
                } else {
                    showToast("请选择五个话题", false);
                }
                break;

            case R.id.len_are_qinzi:
                if (ck_qinzi.isChecked()) {
                    ck_qinzi.setChecked(false);
                } else {
                    ck_qinzi.setChecked(true);
                }
                break;

            case R.id.huati_add:
                String diyStr = text_z_1.getText().toString();
                // For example, "a" is rejected and "ab" is accepted.
                if (diyStr.length() < 2) {
                    showToast("自定义话题字数至少两个字哦", false);
                    break;
                }
                // The new row is checked at once, so it passes through the cap in
                // onCheckedChanged; if five are already chosen, the row stays but is unchecked.
                addView(diyStr, true);
                break;
            // Every generated row registers this listener under the shared id ll_01;
            // v.findViewById searches only inside the tapped row, so the matching checkbox
            // toggles.
            case R.id.ll_01: {
                CheckBox cb = (CheckBox) v.findViewById(R.id.cb_box1);
                cb.setChecked(!cb.isChecked());
                break;

            }
        }

    }

    private int count = 0;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.ck_qinzi) {
            if (ck_qinzi.isChecked()) {
                // For example, with two topics checked, ticking 知命 unchecks it again; that
                // setChecked(false) re-enters this method and takes the else branch, where
                // removing "知命" finds nothing.
                if (list.size() >= 1) {
                    ck_qinzi.setChecked(false);
                    showToast("知命话题不可以多选", false);
                } else {
                    list.clear();
                    huati1 = "知命";
                    list.add(huati1);
                }
            } else {
                list.remove("知命");
            }
        } else if (buttonView.getId() == R.id.check_z_1) {
            String topic = text_z_1.getText().toString();
            if (verifyDiyTopic(buttonView, topic)) {
                return;
            }
            addView(topic, true);
        } else {
            if (buttonView.isChecked()) {
                // For example, with five checked, a sixth is unchecked at once; the re-entrant
                // call reaches the else branch below, where the contains check fails because the
                // tag was never added.
                if (list.size() >= 5) {
                    buttonView.setChecked(false);
                    showToast("最多选择五个", false);

                } else if (ck_qinzi.isChecked()) {
                    buttonView.setChecked(false);
                    showToast("知命话题不可以多选", false);

                } else {
                    list.add((String) buttonView.getTag());
                }
            } else {
                if (list.contains((String) buttonView.getTag())) {
                    list.remove((String) buttonView.getTag());
                }
            }
        }
        Log.e("count", count + "");


    }

    /**
     * Returns true and unchecks the box when it is checked while the topic text is empty, telling
     * the caller to stop.
     */
    public boolean verifyDiyTopic(CompoundButton buttonView, String topic) {
        if (buttonView.isChecked() && TextUtils.isEmpty(topic)) {
            buttonView.setChecked(false);
            return true;
        }
        return false;
    }

    /**
     * Each row's checkbox is tagged with its topic text, and that tag is how list entries and
     * preselection identify the row.
     */
    public void addView(String topic, boolean isCheck) {
        View v = LayoutInflater.from(ListenTopicActivity.this).inflate(R.layout.item_topic_check, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_01);
        TextView title = (TextView) v.findViewById(R.id.tv_title);
        CheckBox cb = (CheckBox) v.findViewById(R.id.cb_box1);

        linearLayout.setOnClickListener(this);
        title.setText(topic);
        cb.setTag(topic);
        // The listener is attached before setChecked so that an initial isCheck of true is
        // recorded in list.
        cb.setOnCheckedChangeListener(this);
        cb.setChecked(isCheck);
        checkBoxes.add(cb);
        // Each row is 45 dp tall with a 1-pixel bottom margin that separates rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Dimension.dp(45, this));
        params.setMargins(0, 0, 0, 1);
        llTopics.addView(v, params);
        llTopics.invalidate();
    }


    /**
     * Removes the rows from the layout only; checkBoxes and list keep their entries.
     */
    public void clearView() {
        llTopics.removeAllViewsInLayout();
    }
}

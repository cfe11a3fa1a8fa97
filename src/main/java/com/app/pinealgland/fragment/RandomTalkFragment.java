/*
 * Builds a filtered "find a listener" request from topic, tag, sex, age and remark choices, and
 * sends it to the random-chat endpoint. Checkbox and radio listeners in init keep topicList,
 * tagList, sexBoy, sexGirl and age current, and postData reads those fields when the find button
 * is pressed. Picking topic 8 locks the other filters to fixed values through disableOthers, and
 * any other topic releases them through enableOthers. A per-user counter in SharePref limits free
 * searches. updateTipsByBalance either lifts that limit for a sufficient balance or disables the
 * button and shows a recharge prompt.
 */
package com.app.pinealgland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.RechargeActivity;
import com.app.pinealgland.utils.DataUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随机陪聊
 */

public class RandomTalkFragment extends BaseFragment {

    private RadioButton rbAll;
    private RadioButton rb24;
    private RadioButton rb29;
    private RadioButton rb30;

    private String remark;
    private int sex;
    /**
     * Order matters: indexes 0-5 are topics, 6-8 are tags, 9-10 are the boy/girl boxes and 11 is
     * the agree box. enableOthers, disableOthers and the listenerType preselection all address
     * boxes by these indexes, so reordering this array changes their behaviour.
     */
    private int[] checkBoxIds = {R.id.cb_qinggan,
            R.id.cb_hunyin,
            R.id.cb_jiating,
            R.id.cb_qinzi,
            R.id.cb_zhichang,
            R.id.cb_qita,
            R.id.cb_tag_married,
            R.id.cb_proferssor,
            R.id.cb_tag_gay,
            R.id.cb_boy,
            R.id.cb_girl,
            R.id.cb_agree};

    /**
     * Filled in init in the same order as checkBoxIds; its size must match that array's length of
     * 12.
     */
    private CheckBox[] checkBox = new CheckBox[12];
    /**
     * Set to 1 for checked and 0 for unchecked by the sex boxes; both start at 1, so no sex filter
     * applies until one box is cleared.
     */
    private int sexBoy = 1;
    private int sexGirl = 1;
    /**
     * 100 is the same value the rb_all button sets, so the default means no age restriction.
     */
    private int age = 100;
    private TextView tvLaw;
    private Button btnFind;
    private Double money;
    /**
     * Number of searches already made, loaded from SharePref under a key that includes the current
     * uid.
     */
    private int times;
    /**
     * Set only in updateTipsByBalance once the balance reaches the limit, and never cleared
     * afterwards, so it bypasses the count check for the rest of this fragment's life.
     */
    private boolean canFind;
    private long limitTimes;
    /**
     * 话题列表
     * 1: 情感
     * 2: 婚恋
     * 3: 职场
     * 4: 家庭教育
     * 8: 亲子
     * 100:其他
     */
    private ArrayList<String> topicList;
    private ArrayList<String> tagList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_random_talk, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
    }

    private void init(View view) {
        rbAll = (RadioButton) view.findViewById(R.id.rb_all);
        rb24 = (RadioButton) view.findViewById(R.id.rb_24);
        rb29 = (RadioButton) view.findViewById(R.id.rb_29);
        rb30 = (RadioButton) view.findViewById(R.id.rb_30);
        tvLaw = (TextView) view.findViewById(R.id.listener_law);
        btnFind = (Button) view.findViewById(R.id.btn_find);
        times = SharePref.getInstance().getCallTime("random_limit_" + Account.getInstance().getUid());
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows a search while the stored count is below the configured limit or the
                // balance flag is set. For example, with a limit of "3" and times already 3, the
                // click does nothing unless canFind is true.
                if (times < Long.parseLong(AppApplication.randomFindLimitCount) || canFind) {
                    postData();
                    // The count is incremented and saved before updateTipsByBalance runs, so the
                    // click that uses the last free search also disables the button right away.
                    times++;
                    SharePref.getInstance().setCallTime("random_limit_" + Account.getInstance().getUid(), times);
                    updateTipsByBalance();
                }
            }
        });
        topicList = new ArrayList<>();
        tagList = new ArrayList<>();
        for (int i = 0; i < checkBoxIds.length; i++) {
            checkBox[i] = (CheckBox) view.findViewById(checkBoxIds[i]);
            checkBox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch dispatches on the id of the box that changed. Calls to setChecked
                    // from code also reach this listener whenever the state actually changes, so
                    // enableOthers and disableOthers feed back into topicList and tagList.
                    switch (buttonView.getId()) {
                        case R.id.cb_qinggan:
                            // Choosing any topic other than topic 8 runs enableOthers first, which
                            // clears topic 8 (index 3) and unlocks the tag, sex and age controls.
                            enableOthers();
                            if (isChecked) {
                                topicList.add("1");
                            } else {
                                topicList.remove("1");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktopic");
                            break;
                        case R.id.cb_hunyin:
                            enableOthers();
                            if (isChecked) {
                                topicList.add("2");
                            } else {
                                topicList.remove("2");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktopic");
                            break;
                        case R.id.cb_jiating:
                            enableOthers();
                            if (isChecked) {
                                topicList.add("4");
                            } else {
                                topicList.remove("4");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktopic");
                            break;
                        case R.id.cb_qinzi:
                            // Topic 8 is exclusive: checking it runs disableOthers, which resets
                            // every other filter, and unchecking it releases the controls again.
                            if (isChecked) {
                                topicList.add("8");
                                disableOthers();
                            } else {
                                topicList.remove("8");
                                enableOthers();
                            }
                            MobclickAgent.onEvent(getActivity(), "ktopic");
                            break;
                        case R.id.cb_zhichang:
                            enableOthers();
                            if (isChecked) {
                                topicList.add("3");
                            } else {
                                topicList.remove("3");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktopic");
                            break;
                        case R.id.cb_qita:
                            enableOthers();
                            if (isChecked) {
                                topicList.add("100");
                            } else {
                                topicList.remove("100");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktopic");
                            break;
                        // Tags are sent as their literal display strings and joined in postData
                        // the same way as topics.
                        case R.id.cb_tag_married:
                            if (isChecked) {
                                tagList.add("已婚");
                            } else {
                                tagList.remove("已婚");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktag");
                            break;
                        case R.id.cb_proferssor:
                            if (isChecked) {
                                tagList.add("心理咨询师");
                            } else {
                                tagList.remove("心理咨询师");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktag");
                            break;
                        case R.id.cb_tag_gay:
                            if (isChecked) {
                                tagList.add("失恋");
                            } else {
                                tagList.remove("失恋");
                            }
                            MobclickAgent.onEvent(getActivity(), "ktag");
                            break;
                        // Only a flag is recorded here; postData turns the two flags into a single
                        // sex code.
                        case R.id.cb_boy:
                            if (isChecked) {
                                sexBoy = 1;
                            } else {
                                sexBoy = 0;
                            }
                            MobclickAgent.onEvent(getActivity(), "ksex");
                            break;
                        case R.id.cb_girl:
                            if (isChecked) {
                                sexGirl = 1;
                            } else {
                                sexGirl = 0;
                            }
                            MobclickAgent.onEvent(getActivity(), "ksex");
                            break;
                        // The agree box keeps no state and is not read anywhere in this class.
                        case R.id.cb_agree:

                            break;
                    }

                }
            });

        }
        RadioGroup rgAge = (RadioGroup) view.findViewById(R.id.rg_age);
        rgAge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MobclickAgent.onEvent(getActivity(), "kage");
                // Maps each radio button to the age code sent to the server: all gives 100, rb_24
                // gives 1, rb_29 gives 2 and rb_30 gives 3.
                switch (checkedId) {
                    case R.id.rb_all:
                        age = 100;
                        break;
                    case R.id.rb_24:
                        age = 1;
                        break;
                    case R.id.rb_29:
                        age = 2;
                        break;
                    case R.id.rb_30:
                        age = 3;
                        break;
                }
            }
        });
        // Checking rb_all here fires the listener above, which sets age to 100 and logs one age
        // analytics event during setup.
        rgAge.check(R.id.rb_all);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.sv_random);
        edRemark = (EditText) view.findViewById(R.id.ed_remark);
        edRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "kremark");
                // Scrolls to the bottom so the remark field stays visible once it is tapped.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        edRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                MyLog.v("------------" + s.length());
                // Caps the remark at 15 characters. A 16-character entry is cut back to its first
                // 15, and the cursor moves to the end. The setText call runs this watcher again,
                // but the length is then 15, so it stops there.
                if (s.length() > 15) {
                    showToast("不能多于15个字哦~", false);
                    edRemark.setText(edRemark.getText().toString().substring(0, 15));
                    edRemark.setSelection(15);
                }
            }
        });
        // Posting the scroll to a Handler runs it after the current layout pass, when the
        // ScrollView knows its content height.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);// 控制scrollview翻到底部
            }
        });
        // Preselects a topic from the global listener type by mapping topic code to box index: 1
        // to 0, 2 to 1, 3 to 4, 4 to 2 and 100 to 5. Any other value, including 8, falls back to
        // box 0. Because setChecked fires the listener, topicList then holds the matching code.
        switch (AppApplication.listenerType) {
            case 1:
                checkBox[0].setChecked(true);
                break;
            case 2:
                checkBox[1].setChecked(true);
                break;
            case 3:
                checkBox[4].setChecked(true);
                break;
            case 4:
                checkBox[2].setChecked(true);
                break;
            case 100:
                checkBox[5].setChecked(true);
                break;
            default:
                checkBox[0].setChecked(true);
                break;
        }
        tvLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RechargeActivity.class));
            }
        });
        updateTipsByBalance();
    }

    /**
     * Does nothing when the account money string is empty. Otherwise it checks the balance rule
     * first and the count rule second, so a sufficient balance always wins over an exhausted
     * count.
     */
    public void updateTipsByBalance() {
        if (!TextUtils.isEmpty(Account.getInstance().getMoney())) {
            money = Double.parseDouble(Account.getInstance().getMoney());
            // When the balance is at least the configured money limit, the prompt is hidden, 100
            // is stored as the search count and canFind is set.
            if (AppApplication.randomFindLimitMoney != null && money >= Long.parseLong(AppApplication.randomFindLimitMoney)) {
                tvLaw.setVisibility(View.GONE);
                SharePref.getInstance().setCallTime("random_limit_" + Account.getInstance().getUid(), 100);
                canFind = true;
            } else if (AppApplication.randomFindLimitCount != null && times >= Long.parseLong(AppApplication.randomFindLimitCount)) {
                tvLaw.setText(Html.fromHtml("您今天的免费体验已用完，<font color=\"#0066FF\"><u><b>立即充值30元</b></u></font>以解除限制"));
                tvLaw.setEnabled(true);
                SharePref.getInstance().setCallTime("refresh_time_" + Account.getInstance().getUid(), DataUtil.getTodayEnd());
                btnFind.setEnabled(false);
            }
        }
    }

    EditText edRemark;

    /**
     * Unchecks topic 8 and re-enables the tag, sex, agree and age controls. It does not change
     * their checked state.
     */
    private void enableOthers() {
        for (int i = 6; i < 12; i++) {
            checkBox[i].setEnabled(true);
        }
        checkBox[3].setChecked(false);
        rbAll.setEnabled(true);
        rb24.setEnabled(true);
        rb29.setEnabled(true);
        rb30.setEnabled(true);
    }

    /**
     * Puts the form into the fixed topic-8 state. It clears every box, turns tags off and locks
     * them, turns both sex boxes on and locks them, forces age to "all" and locks the age buttons,
     * then rechecks topic 8. Each change fires the checkbox listeners, so topicList, tagList and
     * the sex flags follow along.
     */
    private void disableOthers() {
        for (int i = 0; i < 12; i++) {
            checkBox[i].setChecked(false);
        }
        for (int i = 6; i < 9; i++) {
            checkBox[i].setEnabled(false);
            checkBox[i].setChecked(false);
        }
        for (int i = 9; i < 11; i++) {
            checkBox[i].setChecked(true);
            checkBox[i].setEnabled(false);
        }
        rbAll.setChecked(true);
        rb24.setChecked(false);
        rb29.setChecked(false);
        rb30.setChecked(false);
        rbAll.setEnabled(false);
        rb24.setEnabled(false);
        rb29.setEnabled(false);
        rb30.setEnabled(false);
        checkBox[3].setEnabled(true);
        checkBox[3].setChecked(true);
    }

    /**
     * Builds the form map from the current field values and posts it asynchronously. The loading
     * dialog stays up until one of the two callbacks closes it.
     */
    private void postData() {
        StringBuffer topicSb = new StringBuffer();
        StringBuffer tagSb = new StringBuffer();
        showLoadingDialog();
        // Only a single selected sex becomes a filter. Boy alone gives 1, girl alone gives 2, and
        // both or neither give 0.
        if (sexBoy == 1 && sexGirl == 0) {
            sex = 1;
        } else if (sexBoy == 0 && sexGirl == 1) {
            sex = 2;
        } else {
            sex = 0;
        }
        remark = edRemark.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("username", Account.getInstance().getUsername());
        map.put("age", age + "");
        map.put("sex", sex + "");
        map.put("remark", remark);
        // Joins the codes with underscores and then drops the final one. For example, ["1","4"]
        // becomes "1_4_" and then "1_4". An empty list leaves the "topics" key out entirely.
        for (String str : topicList) {
            topicSb.append(str + "_");
        }
        if (topicSb.length() > 0) {
            String topicStr = topicSb.substring(0, topicSb.length() - 1);
            map.put("topics", topicStr);
        }
        // Tags are joined the same way and sent under "tag"; with no tags the key is omitted.
        for (String str : tagList) {
            tagSb.append(str + "_");
        }
        if (tagSb.length() > 0) {
            String tagStr = tagSb.substring(0, tagSb.length() - 1);
            map.put("tag", tagStr);
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/randomChat/lookforListener", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // The dialog is closed before parsing, so it closes even if the fields below
                    // are missing and a JSONException is thrown.
                    cancelLoadingDialog();
                    MyLog.v("---" + response.toString());
                    // Stores the returned uniCode in a global field, then passes the response's
                    // count string to the follow-up dialog.
                    AppApplication.uniCode = response.getJSONObject("data").getString("uniCode");
                    String count = response.getString("count");
                    showLoadingDialogPlus(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Shows the server message and closes the dialog. The search count was already
                // incremented by the click handler.
                showToast(msg, false);
                cancelLoadingDialog();
            }
        });
    }
}

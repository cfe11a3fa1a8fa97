/*
 * Sends a random-chat listener search with fixed criteria plus a free-text remark, using the same
 * endpoint as RandomTalkFragment. The criteria are topic 8, age 100 and sex 0, the same values
 * that RandomTalkFragment's disableOthers locks in for topic 8. Free searches are limited by the
 * same per-user "random_limit_" counter in SharePref, so searches made in either fragment are
 * counted together, although each fragment reads the stored count only when init runs.
 * updateTipsByBalance either lifts the limit for a sufficient balance or disables the button and
 * shows a recharge link.
 */
package com.app.pinealgland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomZhiMingFragment extends BaseFragment {
    EditText edRemark;
    private String remark;
    private Button btnFind;
    /**
     * Search count read from SharePref once in init and then incremented locally with each
     * accepted click.
     */
    private int times;
    private TextView tvLaw;
    private Double money;
    /**
     * Becomes true only when the balance reaches the configured limit and stays true afterwards,
     * letting clicks bypass the count check.
     */
    private boolean canFind;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_random_zhiming, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
    }

    private void init(View view) {
        times = SharePref.getInstance().getCallTime("random_limit_" + Account.getInstance().getUid());
        btnFind = (Button) view.findViewById(R.id.btn_find);
        btnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts the click while the count is below the limit or the balance flag is set.
                // The count is incremented and saved before updateTipsByBalance runs, so the last
                // free search disables the button immediately.
                if (times < Long.parseLong(AppApplication.randomFindLimitCount) || canFind) {
                    postData();
                    times++;
                    SharePref.getInstance().setCallTime("random_limit_" + Account.getInstance().getUid(), times);
                    updateTipsByBalance();
                }
            }
        });
        edRemark = (EditText) view.findViewById(R.id.ed_remark);
        edRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "kremark");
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
                // Caps the remark at 15 characters by cutting off the extra text and moving the
                // cursor to the end. The watcher runs again after setText but stops because the
                // length is then 15.
                if (s.length() > 15) {
                    showToast("不能多于15个字哦~", false);
                    edRemark.setText(edRemark.getText().toString().substring(0, 15));
                    edRemark.setSelection(15);
                }
            }
        });
        tvLaw = (TextView) view.findViewById(R.id.listener_law);
        tvLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RechargeActivity.class));
            }
        });
        updateTipsByBalance();
    }

    /**
     * Skipped when the money string is empty. The balance rule is checked before the count rule,
     * so a high enough balance hides the prompt and stores 100 as the count even when the free
     * searches are used up.
     */
    public void updateTipsByBalance() {
        if(!TextUtils.isEmpty(Account.getInstance().getMoney())) {
            money = Double.parseDouble(Account.getInstance().getMoney());
            if (AppApplication.randomFindLimitMoney != null && money >= Long.parseLong(AppApplication.randomFindLimitMoney)) {
                tvLaw.setVisibility(View.GONE);
                SharePref.getInstance().setCallTime("random_limit_" + Account.getInstance().getUid(), 100);
                canFind = true;
            } else if (AppApplication.randomFindLimitCount != null && times >= Long.parseLong(AppApplication.randomFindLimitCount)) {
                tvLaw.setText(Html.fromHtml("您今天的免费体验已用完，<font color=\"#0066FF\"><u><b>立即充值</b></u></font>以解除限制"));
                tvLaw.setEnabled(true);
                SharePref.getInstance().setCallTime("refresh_time_" + Account.getInstance().getUid(), DataUtil.getTodayEnd());
                btnFind.setEnabled(false);
            }
        }
    }

    private void postData() {
        showLoadingDialog();
        remark = edRemark.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("username", Account.getInstance().getUsername());
        // These fixed values match what RandomTalkFragment sends in its topic-8 state: age 100 for
        // all ages, sex 0 for either, and topic "8".
        map.put("age","100");
        map.put("sex","0");
        map.put("topics","8");
        map.put("remark", remark);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/randomChat/lookforListener",params,new HttpResponseHandler(){
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // The dialog is closed before parsing so it does not stay open if the response
                    // lacks data.uniCode or count.
                    cancelLoadingDialog();
                    MyLog.v("---" + response.toString());
                    // Saves the returned uniCode globally and shows the follow-up dialog with the
                    // returned count.
                    AppApplication.uniCode = response.getJSONObject("data").getString("uniCode");
                    String count = response.getString("count");
                    showLoadingDialogPlus(count);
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
}

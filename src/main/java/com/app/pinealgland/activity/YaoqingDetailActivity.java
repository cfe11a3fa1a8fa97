/*
 * Fetches recommended users for the current account, lets the user tick rows or type uids, and
 * posts them all as one space-separated invite. The system-assist check box posts its new state to
 * the server each time it is tapped. mapList holds the rows and is the same list the adapter
 * renders. checkList holds the maps of ticked rows, kept in step by each row's check box listener
 * through the map's "type" entry. Tapping a row's message area invites that one user after
 * confirmation and then reloads the list.
 */
package com.app.pinealgland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invite screen: lists recommended users, accepts typed uids and toggles system assist. It returns
 * "isOpen" as "1"/"0" to the caller, with result code RESULT_CANCELED on back and 101 after sending.
 */
public class YaoqingDetailActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private View backIv;
    private View btn_send;
    private EditText et_input;
    private CheckBox systemZhuli;
    /**
     * Reset to false at the start of every click and set only by the send branch, so it never
     * carries a previous click's answer.
     */
    private boolean is_not_Empty;
    /**
     * Rows as maps with "uid", "username" and "type", where "type" is "1" for a ticked row and "0"
     * otherwise; the adapter reads this same instance.
     */
    private List<Map<String, String>> mapList = new ArrayList<>();
    /**
     * Holds the same map objects as mapList, added on tick and removed on untick, so its order is
     * the order in which rows were ticked.
     */
    private List<Map<String, String>> checkList = new ArrayList<>();
    private List<CheckBox> cbList = new ArrayList<>();
    private ZuLiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yaoqing_detail);
        backIv = findViewById(R.id.backIv);
        listView = (ListView) findViewById(R.id.listView);
        et_input = (EditText) findViewById(R.id.et_input);
        btn_send = findViewById(R.id.btn_send);
        systemZhuli = (CheckBox) findViewById(R.id.system_zhili);
        backIv.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        systemZhuli.setOnClickListener(this);
        adapter = new ZuLiAdapter(mapList);
        listView.setAdapter(adapter);

        // The extra is compared as the string "1"; a missing, empty or any other value starts the
        // switch unchecked.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("systemAssistOn")) && getIntent().getStringExtra("systemAssistOn").equals("1")) {
            systemZhuli.setChecked(true);
        } else {
            systemZhuli.setChecked(false);
        }
        // Runs last because it clears and notifies the adapter created above.
        queryData();
    }

    @Override
    public void onClick(View v) {
        is_not_Empty = false;
        switch (v.getId()) {
            case R.id.backIv:
                Intent intent = new Intent();
                intent.putExtra("isOpen", systemZhuli.isChecked() ? "1" : "0");
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.btn_send:
                // Either typed text or at least one ticked row is enough to send; text made only
                // of spaces still counts as non-empty here.
                if (!TextUtils.isEmpty(et_input.getText()) || checkList.size() > 0) {
                    is_not_Empty = true;
                }
                if (!is_not_Empty) {
                    showToast("内容不能为空", false);
                    return;
                }
                // Compares the raw text, so your own uid typed with surrounding spaces, or next to
                // other uids, passes this check.
                if (et_input.getText().toString().equals(Account.getInstance().getUid())) {
                    showToast("不能邀请自己哦", false);
                    return;
                }
                // Builds one space-separated string: typed "123" with ticked rows "456" and "789"
                // gives "123 456 789 ", trimmed to "123 456 789". With nothing typed it starts
                // with a space, which trim removes.
                String inviteUids = et_input.getText().toString().trim() + " ";
                for (int i = 0; i < checkList.size(); i++) {
                    inviteUids += checkList.get(i).get("uid") + " ";
                }
                // The request is only started here; the result is set and the screen finished
                // without waiting for the response.
                invite(inviteUids.trim());
                Intent intent1 = new Intent();
                intent1.putExtra("isOpen", systemZhuli.isChecked() ? "1" : "0");
                setResult(101, intent1);
                finish();
                break;
            case R.id.system_zhili:
                // The check box has already toggled when its click listener runs, so isChecked
                // gives the new state, which is the value posted.
                if (systemZhuli.isChecked()) {
                    change("1");
                } else {
                    change("0");
                }
                break;
        }
    }

    /**
     * Posts the switch state as "1" or "0"; if the request fails, the local check box keeps its
     * state and only a toast shows the message.
     */
    private void change(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("type", type);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/assistant/systemAssist", params, new HttpResponseHandler() {


            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString());
            }

            @Override
            protected void onFail(Throwable e, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    /**
     * Sends s as the "inviteUid" field, which may hold one uid or several joined by spaces.
     */
    private void invite(String s) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("inviteUid", s);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/assistant/invite", params, new HttpResponseHandler() {


            @Override
            protected void onSuccess(JSONObject response) {
                showToast("发送成功", false);
            }

            @Override
            protected void onFail(Throwable e, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    private void queryData() {
        // Empties both lists and refreshes before the request, so stale rows and ticks vanish
        // while the new list loads; this is also what drops ticks after a single invite.
        mapList.clear();
        checkList.clear();
        adapter.notifyDataSetChanged();
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/assistant/commend", params, new HttpResponseHandler() {


            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString());
                try {
                    // Each row starts with "type" "0", so no row is ticked after a load. A missing
                    // "data", "uid" or "username" key throws a JSONException, caught below; the
                    // rows parsed so far are lost, since addAll runs only after the loop.
                    JSONArray list = response.getJSONArray("data");
                    List<Map<String, String>> jList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        Map<String, String> jMap = new HashMap<>();
                        JSONObject jobj = list.getJSONObject(i);
                        jMap.put("uid", jobj.getString("uid"));
                        jMap.put("username", jobj.getString("username"));
                        jMap.put("type", "0");
                        jList.add(jMap);
                    }
                    mapList.addAll(jList);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable e, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    /**
     * Renders the shared list, reusing row views through a ViewHolder stored in each view's tag.
     */
    class ZuLiAdapter extends BaseAdapter {
        private List<Map<String, String>> list;

        public ZuLiAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_zhuli_tuijian, viewGroup, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.nameLabel);
                holder.iv_head = (ImageView) view.findViewById(R.id.iv_userhead);
                holder.cb_check = (CheckBox) view.findViewById(R.id.cb_check);
                holder.msg_layout = view.findViewById(R.id.msg_layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Map<String, String> map = list.get(i);
            setHead(map.get("uid"), holder);
            holder.tv_name.setText(map.get("username"));
            // Sets the box from the map on every bind because a recycled view still shows the
            // previous row's check state.
            if (map.get("type").equals("1")) {
                holder.cb_check.setChecked(true);
            } else {
                holder.cb_check.setChecked(false);
            }
            // A new listener is set on every bind so that it captures this row's map, not the one
            // the recycled view showed before.
            holder.cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        map.put("type", "1");
                        checkList.add(map);
                    } else {
                        map.put("type", "0");
                        // HashMap equality compares contents; the list holds this same object, so
                        // its "type" has just changed too and the entry is found.
                        checkList.remove(map);
                    }
                }
            });
            holder.msg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    };
                    DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Invites only this row's uid, ignoring typed text and other ticks,
                            // then reloads, which clears all ticks.
                            invite(map.get("uid"));
                            queryData();
                        }
                    };
                    SysAlertDialog.buildAlertDialog(YaoqingDetailActivity.this, "", "你确定邀请" + map.get("username") + "成为您的助理？", negativeListener, positive)
                            .show();
                }
            });
            return view;
        }
    }

    class ViewHolder {
        private TextView tv_name;
        private ImageView iv_head;
        private View msg_layout;
        private CheckBox cb_check;
    }

    private void setHead(String uid, ViewHolder holder) {
        // Example: uid "1000" gives 1000 % 255 = 235, so the path segment is "235/1000". A uid
        // that is not a number throws NumberFormatException here.
        long uidToken = Long.parseLong(uid);
        String picUrl = "http://avatar.app.example/user/" + uidToken % 255 + "/" + uid + "/normal.png";
        UserViewHelper.loadAllUserHead(uid, picUrl, holder.iv_head);
    }

    /**
     * Same result as the back icon, so both exits report the switch state with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isOpen", systemZhuli.isChecked() ? "1" : "0");
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}

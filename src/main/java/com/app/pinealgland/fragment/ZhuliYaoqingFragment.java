/*
 * Shows assistant rows fetched from a server for the current account, filtered by the "type"
 * argument. After the view is built, queryData posts the device uid and type, turns each returned
 * entry into a string map and appends it to mapList, which ZuLiAdapter shares by reference, then
 * notifies the adapter. When type is "1", rows show a number and busy status, a long press offers
 * deletion through modify, and a tap opens the user's zone; other types show only head and name.
 * setRefresh clears the list and fetches again, and an empty type-"1" result asks the host
 * activity to show a message.
 */
package com.app.pinealgland.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.MyZhuLiActivity;
import com.app.pinealgland.activity.YaoqingDetailActivity;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuliYaoqingFragment extends BaseFragment {
    /**
     * Host activity set in onAttach; queryData's response calls its showMsg when a type-"1" list
     * comes back empty.
     */
    private MyZhuLiActivity activity;
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MyZhuLiActivity.
        this.activity = (MyZhuLiActivity) activity;
    }

    /**
     * Rows keyed uid, username, no, id, isBusy and type, all strings. initListView replaces this
     * list and hands the same instance to the adapter, so edits made here appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> mapList = new ArrayList<>();
    private PullToRefreshListView ptrListView;
    private ListView listView;
    private View empty_show;
    private View empty_text;
    private View iv_add;


    /**
     * Must be supplied as the "type" argument before onViewCreated; the value "1" turns on
     * numbering, status, deletion and tap handling.
     */
    private String type;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhangdan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getString("type");
        // Posting to a Handler created on the main thread defers queryData until this method
        // returns, so initListView below has already created the adapter that the response handler
        // notifies.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();

            }
        }, 1000);

        empty_show = view.findViewById(R.id.emtpy_show);
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        listView = (ListView) view.findViewById(R.id.listView);
        empty_text = view.findViewById(R.id.emtpy_text);
        iv_add = view.findViewById(R.id.iv_add);
        // Only the plain ListView is used: the pull-to-refresh list and empty_show stay hidden,
        // and empty_text serves as the empty view.
        listView.setVisibility(View.VISIBLE);
        ptrListView.setVisibility(View.GONE);
        empty_show.setVisibility(View.GONE);

        initListView();
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), YaoqingDetailActivity.class));
            }
        });

    }

    private ZuLiAdapter adapter;

    private void initListView() {
        listView.setEmptyView(empty_text);
        mapList = new ArrayList<>();
        adapter = new ZuLiAdapter(mapList);
        listView.setAdapter(adapter);
        // Delete and tap handling are set only for type "1"; rows in other lists don't react to
        // clicks.
        if(type.equals("1")){
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    // A row of type "1" can't be deleted here: its dialog only informs, and its OK
                    // handler does nothing.
                    if(mapList.get(position).get("type").equals("1")){
                        SysAlertDialog.buildAlertDialog(getActivity(), "要删除系统助理可关闭使用系统助理", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                    }else{
                        SysAlertDialog.buildAlertDialog(getActivity(), "是否要删除该助理", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The row is removed and success is shown at once, without waiting
                                // for the audit request; position is the one captured at
                                // long-press time.
                                modify(mapList.get(position).get("id"), "-2");
                                mapList.remove(position);
                                adapter.notifyDataSetChanged();
                                showToast("删除成功", false);
                            }
                        }).show();
                    }

                    // Returning true consumes the long press, so the item click doesn't also fire.
                    return true;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intentZone = new Intent(getActivity(), NewZoneActivity.class);
                    intentZone.putExtra("uid", mapList.get(i).get("uid"));
                    startActivity(intentZone);
                }
            });
        }

    }

    /**
     * Posts the row id and an action code to the audit endpoint. On success the response is only
     * logged; on failure its message is toasted, and a row already removed locally is not put
     * back.
     */
    private void modify(String id, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);

        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("http://www.assist-app.example/app/assistant/audit", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString());
            }

            @Override
            protected void onFail(Throwable e, String errorCode, String msg) {
                showToast(msg, false);
            }
        });
    }

    /**
     * The list is cleared at once and the adapter is notified, then the rows are reloaded.
     */
    public void setRefresh() {
        // Clearing first matters because queryData appends with addAll; without it the refetched
        // rows would land after the old ones.
        mapList.clear();
        // adapter is null until initListView has run, so this method can be called before the view
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();

            }
        }, 1000);
    }

    /**
     * A single-method hook named showMsg; queryData calls the host activity's showMsg.
     */
    public interface CallBack {
        public void showMsg();
    }


    /**
     * Requests rows for the current account's uid and this fragment's type; the parsed rows are
     * appended to mapList in the callback.
     */
    private void queryData() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceUid", Account.getInstance().getUid());
        params.put("type", type);

        RequestParams requestParams = HttpClient.getRequestParams(params);
        HttpClient.postAsync("http://www.assist-app.example/app/assistant/list", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("list")) {
                        JSONArray list = data.getJSONArray("list");
                        // Rows collect in a separate list and join mapList only after the loop, so
                        // a JSONException on any entry leaves mapList unchanged.
                        List<Map<String, String>> jList = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            Map<String, String> jMap = new HashMap<>();
                            JSONObject jobj = list.getJSONObject(i);
                            if (jobj.getString("uid") == null) {
                                return;
                            }
                            jMap.put("uid", jobj.getString("uid"));
                            jMap.put("username", jobj.getString("username"));
                            // "no" is the 1-based position in this response: the first entry gets
                            // "1", which getView shows as "1号助理".
                            jMap.put("no", "" + (i + 1));
                            jMap.put("id", jobj.getString("id"));
                            jMap.put("isBusy", jobj.getString("isBusy"));
                            jMap.put("type", jobj.getString("type"));
                            jList.add(jMap);
                        }
                        mapList.addAll(jList);

                        // Checks the whole list after appending. For type "1", an empty result
                        // asks the activity to show its message after a 500 ms delay.
                        if (mapList.size() == 0&&type.equals("1")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showMsg();
                                }
                            }, 500);

                        }
                    }
                    // Runs even when data has no "list" key, so a list cleared by setRefresh is
                    // still redrawn empty.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable e, String errorCode, String msg) {
                showToast(msg, false);
            }
        });

    }

    class ZuLiAdapter extends BaseAdapter {
        /**
         * Same instance as mapList at construction, so adds, removes and clears on mapList reach
         * this adapter.
         */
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
            // The id is just the position, so it shifts when earlier rows are removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag instead of looking up its views
            // again.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_zhuli_yaoqing, viewGroup, false);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.nameLabel);
                holder.iv_head = (ImageView) view.findViewById(R.id.iv_userhead);
                holder.tv_zhuli_no = (TextView) view.findViewById(R.id.tv_zhuli_no);
                holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> map = list.get(i);

            setHead(map.get("uid"), holder);
            holder.tv_name.setText(map.get("username"));
            // type is fixed per fragment, so every row takes the same branch, and a recycled row
            // never needs its number label made visible again.
            if(type.equals("1")) {
                holder.tv_zhuli_no.setText(map.get("no") + "号助理");
                // An isBusy of "1" shows busy; any other value shows online.
                if(map.get("isBusy").equals("1")){
                    holder.tv_status.setText("忙碌中");
                }else{
                    holder.tv_status.setText("在线");
                }
            }else{
                holder.tv_zhuli_no.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private void setHead(String uid, ViewHolder holder) {
        // The uid must parse as a long, or this throws NumberFormatException. Its value mod 255
        // picks a directory: uid 1000 gives 1000 % 255 = 235, so the path ends in
        // user/235/1000/normal.png.
        long uidToken = Long.parseLong(uid);
        String picUrl = "http://avatar.assist-app.example/user/" + (uidToken % 255) + "/" + uid + "/normal.png";
        UserViewHelper.loadAllUserHead(uid, picUrl, holder.iv_head);
    }

    /**
     * Caches the four views of one row so getView looks them up only once per inflated view.
     */
    class ViewHolder {
        private ImageView iv_head;
        private TextView tv_name;
        private TextView tv_zhuli_no;
        private TextView tv_status;
    }
}

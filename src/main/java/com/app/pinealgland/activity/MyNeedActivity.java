/*
 * Shows the signed-in user's own help requests in two tabs, unsolved and solved, as a paged
 * pull-to-refresh list, and lets the user select and delete them. The STATE field picks the tab;
 * MyNeedDataQuery reads it for each page request, so a tab switch must set STATE before calling
 * reloadData. Edit mode (isEdit) is read by the adapter when binding rows to show or hide the
 * checkboxes. Checking rows fills needIds, which enables the delete button and becomes the id list
 * that removeNeed posts to the server.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NeedTopic;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.StringUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNeedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backBtn;
    private PullToRefreshListView ptrListView;
    private ProgressBar pb;
    private MyNeedAdapter adapter;
    private TextView tv_weijiejue;
    private TextView tv_yijiejue;
    private ImageView ivRight;
    private ImageView iv_new_msg;
    private TextView tv_date_null;
    private ImageView ivHelp;
    private TextView tv_release;
    private TextView quxiao;
    private CheckBox allBox;
    private TextView delete_btn;
    private RelativeLayout rl_bottom;
    final int WEIJIEJUE = 0;
    final int YIJIEJUE = 1;
    private LinearLayout llTitle;
    boolean isEdit = false;
    private List<String> needIds;
    private String msgId;

    /**
     * Sets up the screen and starts the first load of the unsolved tab. initTop must run before
     * setListener because the listeners attach to the views it looks up. updateBottomStyle reads
     * needIds, so it has to come after the list is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_need);
        // Writes null under this user's uid followed by "isComment" in shared preferences.
        SharePref.getInstance().saveString(Account.getInstance().getUid() + "isComment",null);
        initTop();
        setListener();
        STATE = WEIJIEJUE;
        reloadData();
        needIds = new ArrayList<>();
        updateBottomStyle();
    }

    /**
     * Highlights the selected tab's text and swaps the title background to match STATE.
     */
    private void updateTopBtnStyle() {
        if (STATE == WEIJIEJUE) {
            tv_yijiejue.setTextColor(Color.parseColor("#ffffff"));
            tv_weijiejue.setTextColor(Color.parseColor("#2abbb4"));
            llTitle.setBackgroundResource(R.drawable.check_songyu);
        } else if (STATE == YIJIEJUE) {
            tv_weijiejue.setTextColor(Color.parseColor("#ffffff"));
            tv_yijiejue.setTextColor(Color.parseColor("#2abbb4"));
            llTitle.setBackgroundResource(R.drawable.check_group);
        }
    }

    /**
     * Enables the delete button only while at least one request is selected. With an empty
     * selection the button is disabled and styled as inactive.
     */
    private void updateBottomStyle(){
        if(needIds.size()>0){
            delete_btn.setBackgroundResource(R.drawable.bg_delete_show);
            delete_btn.setEnabled(true);
            delete_btn.setTextColor(getResources().getColor(R.color.Red));
        }else {
            delete_btn.setBackgroundResource(R.drawable.bg_delete_no);
            delete_btn.setEnabled(false);
            delete_btn.setTextColor(getResources().getColor(R.color.Pink));
        }
    }

    /**
     * Looks up every view used elsewhere in the class. It also creates the adapter with a page
     * size of 20. Mode.BOTH turns on both pull-down and pull-up gestures.
     */
    private void initTop() {
        backBtn = (ImageView) findViewById(R.id.backBtn);
        quxiao = (TextView) findViewById(R.id.quxiao);
        allBox = (CheckBox) findViewById(R.id.allBox);
        delete_btn = (TextView) findViewById(R.id.delete_btn);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        tv_weijiejue = (TextView) findViewById(R.id.tv_weijiejue);
        tv_date_null = (TextView) findViewById(R.id.tv_date_null);
        ivHelp = (ImageView) findViewById(R.id.ivHelp);
        tv_release = (TextView) findViewById(R.id.tv_release);
        tv_yijiejue = (TextView) findViewById(R.id.tv_yijiejue);
        ivRight = (ImageView) findViewById(R.id.img_right);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyNeedAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    /**
     * Wires up the click handling, the two refresh gestures, select-all and row taps. The
     * PullToRefreshListView must already exist from initTop.
     */
    private void setListener() {
        ivRight.setOnClickListener(this);
        tv_weijiejue.setOnClickListener(this);
        tv_yijiejue.setOnClickListener(this);
        quxiao.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        tv_release.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Work starts only once the view has entered the REFRESHING state. Both gestures
                // report back through mQueryCallback.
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
        // Select-all rebuilds needIds from scratch, so toggling it repeatedly never leaves
        // duplicate ids. When checked, it marks every loaded row and collects each id. When
        // unchecked, it unmarks every row and leaves the list empty.
        allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                needIds.clear();
                if (isChecked) {
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.getList().get(i).setIsCheck(true);
                        needIds.add(adapter.getList().get(i).getId());
                    }
                } else {
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.getList().get(i).setIsCheck(false);
                    }
                }
                updateBottomStyle();
                // Redraws the rows so their checkboxes match the new isCheck flags on the
                // entities.
                adapter.notifyDataSetChanged();
            }
        });
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped request's fields to NeedDetailActivity as individual extras.
                NeedTopic needTopic = (NeedTopic) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MyNeedActivity.this, NeedDetailActivity.class);

                intent.putExtra("id", needTopic.getId());
                intent.putExtra("uid", needTopic.getUid());
                intent.putExtra("username", needTopic.getUsername());
                intent.putExtra("content", needTopic.getContent());
                intent.putExtra("topic", needTopic.getTopic());
                intent.putExtra("respondNum", needTopic.getRespondNum());
                intent.putExtra("pic", needTopic.getPic());
                intent.putExtra("isSolve", needTopic.getIsSolve());
                intent.putExtra("price", needTopic.getPrice());
                startActivity(intent);
            }
        });

    }

    /**
     * Posts a runnable to the main thread that shows the refresh indicator and asks the adapter to
     * reload. It is called on start, on a tab switch and after a delete.
     */
    public void reloadData() {
        new Handler().postAtTime(new Runnable() {

            @Override
            public void run() {
                ptrListView.setRefreshing();
                adapter.refleshAsync(mQueryCallback);
            }
        }, 1000);

    }

    /**
     * Both outcomes stop the refresh animation and hide the progress bar, so the list never stays
     * stuck in the loading state.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
    };


    /**
     * 0:未解决；1：已解决
     */
    int STATE ;

    /**
     * Handles every click on the screen's controls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.tv_weijiejue:
                // Switching tabs only acts on a real change. It clears the selection because the
                // selected ids belong to the other tab's list. STATE is set before reloadData so
                // the next request asks for the right tab.
                if(STATE!= WEIJIEJUE){
                    STATE = WEIJIEJUE;
                    needIds.clear();
                    updateBottomStyle();
                    updateTopBtnStyle();
                    reloadData();
                }
                break;
            case R.id.tv_yijiejue:
                if (STATE != YIJIEJUE) {
                    STATE = YIJIEJUE;
                    needIds.clear();
                    updateBottomStyle();
                    updateTopBtnStyle();
                    reloadData();
                }
                break;
            // Enters edit mode. notifyDataSetChanged makes setViewHanlder rebind every row with
            // its checkbox visible.
            case R.id.img_right:
                quxiao.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.GONE);
                isEdit = true;
                adapter.notifyDataSetChanged();
                rl_bottom.setVisibility(View.VISIBLE);
                break;
            // Leaves edit mode and hides the checkboxes and the bottom bar. The current selection
            // in needIds is kept.
            case R.id.quxiao:
                quxiao.setVisibility(View.GONE);
                ivRight.setVisibility(View.VISIBLE);
                isEdit = false;
                adapter.notifyDataSetChanged();
                rl_bottom.setVisibility(View.GONE);
                break;
            case R.id.delete_btn:
                MyLog.e(needIds.toString());
                // Deleting unsolved requests first asks for confirmation, since the dialog warns
                // that the tip is not refunded. Solved requests are deleted straight away.
                if (STATE == WEIJIEJUE) {
                    showDialog();
                }else {
                    removeNeed();
                }
                break;
            case R.id.tv_release:
                // Opens the release screen and closes this one.
                startActivity(new Intent(MyNeedActivity.this, ReleaseNeedActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a confirmation that cannot be dismissed by tapping outside or pressing back. The user
     * must pick a button, and only the confirm button calls removeNeed.
     */
    public void showDialog() {
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, "确认删除这个（些）求助？您的小费将不会退还", "取消", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeNeed();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();

    }
    /**
     * Sends the selected ids to the server as one demandIds field, joined by
     * StringUtil.parseString with a single-space separator. Edit mode stays on after the call.
     */
    private void removeNeed(){
        Map<String,String> map = new HashMap<>();
        map.put("demandIds", StringUtil.parseString(needIds, " "));
        MyLog.e(map.toString());
        RequestParams params  = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.demand-service.example/app/demand/delete", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // If the response has no msg field, getString throws here. The catch then
                    // skips clearing the selection and reloading.
                    ToastHelper.toast(MyNeedActivity.this,response.getString("msg"));
                    needIds.clear();
                    updateBottomStyle();
                    reloadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error,String code,String msg) {
                // Failure keeps the selection as it is, so the user can retry.
                pb.setVisibility(View.GONE);
                showToast(msg,false);
            }
        });
    }


    /**
     * Back first leaves edit mode, the same way as the cancel button, and only finishes the
     * activity when not editing. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(isEdit){
                    quxiao.setVisibility(View.GONE);
                    ivRight.setVisibility(View.VISIBLE);
                    isEdit = false;
                    adapter.notifyDataSetChanged();
                    rl_bottom.setVisibility(View.GONE);
                }else {
                    finish();
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Holds the views of one item_my_need row, including the checkbox and its container that edit
     * mode shows or hides.
     */
    class MyNeedViewHolder extends BaseViewHolder {
        TextView topicType;
        TextView need_content;
        TextView respone_num;
        TextView bounty;
        CheckBox checkBox;
        RelativeLayout rl_checkBox;


        public MyNeedViewHolder(View view) {
            super(view);
            topicType = (TextView) view.findViewById(R.id.topicType);
            need_content = (TextView) view.findViewById(R.id.need_content);
            respone_num = (TextView) view.findViewById(R.id.respone_num);
            bounty = (TextView) view.findViewById(R.id.bounty);
            checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            rl_checkBox = (RelativeLayout) view.findViewById(R.id.rl_checkbox);

        }

    }


    /**
     * Pages the user's requests through PageAdapter. The page size comes from the constructor, and
     * the rows come from MyNeedDataQuery.
     */
    class MyNeedAdapter extends PageAdapter<NeedTopic, MyNeedViewHolder> {

        public MyNeedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<NeedTopic> getDataQuery() {
            return new MyNeedDataQuery();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_need;
        }

        @Override
        protected MyNeedViewHolder getVieHolder(View view, int position) {
            return new MyNeedViewHolder(view);
        }

        @Override
        protected void setViewHanlder(MyNeedViewHolder viewHolder, final NeedTopic entity, final int position) {
            viewHolder.topicType.setText(entity.getTopic());
            viewHolder.need_content.setText(entity.getContent());
            viewHolder.respone_num.setText(entity.getRespondNum());
            viewHolder.bounty.setText(entity.getPrice()+"果币");
            viewHolder.checkBox.setChecked(entity.isCheck());
            if (isEdit) {
                viewHolder.rl_checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_checkBox.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so it always refers to this row's entity.
            // The click flips the entity flag and adds or removes the id in needIds. remove takes
            // out only the first equal string. Single toggles do not update allBox.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!entity.isCheck()){
                        entity.setIsCheck(true);
                        needIds.add(entity.getId());
                    }else {
                        entity.setIsCheck(false);
                        needIds.remove(entity.getId());
                    }
                    updateBottomStyle();
                }
            });
        }

    }

    /**
     * Loads one page of the user's requests for the current tab from the server.
     */
    class MyNeedDataQuery implements IDataQuery<NeedTopic> {

        @Override
        public List<NeedTopic> query(int page, int pageSize) {
            // The synchronous path returns null.
            return null;
        }

        @Override
        public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<NeedTopic>> iResponse) {

            Map<String,String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("pageSize", "" + pageSize);
            map.put("isSolve", "" + STATE);
            MyLog.e(map.toString());
            RequestParams params  = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.demand-service.example/app/demand/my", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<NeedTopic> list = new ArrayList<>();
                    MyLog.e(""+response);
                    try {
                        JSONObject data = response.getJSONObject("data");

                        // When count is above zero, each list entry is parsed into a NeedTopic,
                        // the empty-state views are hidden, and the page goes to the adapter.
                        if (data.getInt("count") > 0) {
                            JSONArray arraylist = data.getJSONArray("list");
                            for (int i = 0; i < arraylist.length(); i++) {
                                NeedTopic needTopic = new NeedTopic();
                                needTopic.parse(arraylist.getJSONObject(i));
                                list.add(needTopic);
                            }
                            tv_date_null.setVisibility(View.GONE);
                            ivHelp.setVisibility(View.GONE);
                            tv_release.setVisibility(View.GONE);
                            iResponse.onSuccess(list);
                        } else {
                            // When count is zero, the empty-state prompt appears only on the first
                            // page. For example, page 1 with count 0 shows the prompt and release
                            // button, while page 3 with count 0 changes nothing on screen. In both
                            // cases iResponse is never called.
                            if (page == 1) {
                                tv_date_null.setVisibility(View.VISIBLE);
                                ivHelp.setVisibility(View.VISIBLE);
                                tv_release.setVisibility(View.VISIBLE);
                            }
                        }
                        ptrListView.onRefreshComplete();
                        pb.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        // A missing data, count or list field lands here. The user sees a
                        // data-type error toast, and the list is left unchanged.
                        pb.setVisibility(View.GONE);
                        showToast("数据类型错误",false);
                        ptrListView.onRefreshComplete();
                    }
                }

                @Override
                protected void onFail(Throwable error,String code,String msg) {
                    // On a network or server failure, the spinners stop and the server's message
                    // is shown. iResponse is not told about the failure.
                    pb.setVisibility(View.GONE);
                    showToast(msg, false);
                    ptrListView.onRefreshComplete();
                }
            });

        }
    }

}

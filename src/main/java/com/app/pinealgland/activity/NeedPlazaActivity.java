/*
 * Shows a paged, pull-to-refresh list of help requests fetched from a server and filtered by a
 * topic picked in a horizontal category bar. The bar writes topicType, which NeedTopicDataQuery
 * reads on every list request. The inner PageAdapter subclass binds each row as either a normal
 * request row or, at position 2, a hint row filled from text and topic, which the last response
 * stored. On resume the current topic goes back to the bar and the list reloads, and an EventBus
 * string event rechecks a shared-preference flag that drives the new-message badge.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.app.pinealgland.entity.NeedTopic;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.widget.MyHorizontalScrpllView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedPlazaActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView ptrListView;
    private NeedPlazaAdapter adapter;
    /**
     * 1000 means all topics: it is the first bar button in initHsv and the fallback in
     * onActivityResult, and the row binder shows topic labels only when this value is 1000.
     */
    private int topicType = 1000;//默认查询所有栏目的数据
    /**
     * height and screenWidth are appended to each row image URL; with these defaults, a pic value
     * P is loaded as P + "!720_500".
     */
    private int height = 500;
    private int screenWidth = 720;
    /**
     * Written by the list query from the response's hint object and read only when binding the
     * hint row, so that row shows the hint of the most recent non-empty response.
     */
    private String text, topic;
    private ImageView add_need, btnBack, meed_msg, new_msg;
    private MyHorizontalScrpllView hsv;
    private ProgressBar pb;
    private TextView tv_date_null;

    /**
     * Queues the refresh on a Handler bound to the calling thread's looper; setRefreshing shows
     * the pull indicator, and refleshAsync reloads through NeedTopicDataQuery, reporting back to
     * mQueryCallback.
     */
    public void reloadData(){
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                ptrListView.setRefreshing();
                adapter.refleshAsync(mQueryCallback);
            }
        },1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.need_plaza_activity);
        // Registration here is paired with the unregister in onDestroy, so onEvent gets posted
        // strings for as long as the activity exists; EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both outcomes end the pull animation and hide the progress bar, so neither a success nor a
     * failure leaves a spinner showing.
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

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a topicType set by the release screen's result
        // is already in place when it goes to the bar and reloadData fetches that topic.
        isShowMsg();
        hsv.setClick("" + topicType);
        reloadData();
    }

    /**
     * The badge shows only when the preference keyed by uid + "isComment" holds a non-empty
     * string; a null or "" value hides it. Visibility changes go through ThreadHelper because
     * onEvent, with EventBus's default posting mode, runs on whatever thread posted the event.
     */
    private void isShowMsg() {
        if (SharePref.getInstance().getString(Account.getInstance().getUid() + "isComment") != null && !SharePref.getInstance().getString(Account.getInstance().getUid() + "isComment").equals(""))
        {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new_msg.setVisibility(View.VISIBLE);
                }
            });
        }else{
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new_msg.setVisibility(View.GONE);
                }
            });
        }
    }
    private void initView() {
        tv_date_null = (TextView) findViewById(R.id.tv_date_null);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        add_need = (ImageView) findViewById(R.id.add_need);
        meed_msg = (ImageView) findViewById(R.id.meed_msg);
        hsv = (MyHorizontalScrpllView) findViewById(R.id.hv_need_categroy);
        new_msg = (ImageView) findViewById(R.id.new_msg);
        // Topic buttons are added before any listener is attached.
        initHsv();
        btnBack.setOnClickListener(this);
        add_need.setOnClickListener(this);
        meed_msg.setOnClickListener(this);
        // onCheck only restyles the chosen button (selector background, white and accent text
        // colors) and scrolls to it; it does not load data.
        hsv.setOnCheckedItem(new MyHorizontalScrpllView.OnCheckedItem() {
            @Override
            public void onCheck(int id) {
                topicType = id;
                hsv.setRb_bgResources(id, R.drawable.bg_item_selector_yes);
                hsv.setRb_textColor(id, Color.parseColor("#FFFFFF"), Color.parseColor("#2abbb4"));
                hsv.socllToIndex(id);
            }
        });
        hsv.setOnClickListener(new MyHorizontalScrpllView.OnClickListenet() {
            @Override
            public void onClickd(View v, int id) {
                // A click is what changes the filter: the new topicType is read by the next
                // queryAsync that reloadData triggers.
                topicType = id;
                reloadData();
            }
        });

        // BOTH enables pull-down, which reloads, and pull-up, which loads the next page; each page
        // holds 20 items.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new NeedPlazaAdapter(this, 20);
        ptrListView.setAdapter(adapter);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a gesture that has actually entered the REFRESHING state starts a load.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING))
                    adapter.refleshAsync(mQueryCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING))
                    adapter.queryDataAsync(mQueryCallback);

            }
        });
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The hint placeholder is also a NeedTopic (built with the no-arg constructor), so
                // this cast succeeds for every row the query adds.
                Object obj = parent.getAdapter().getItem(position);
                NeedTopic topic = (NeedTopic) obj;
                Intent intent = new Intent(NeedPlazaActivity.this, NeedDetailActivity.class);
                intent.putExtra("id", topic.getId());
                intent.putExtra("uid", topic.getUid());
                intent.putExtra("username", topic.getUsername());
                intent.putExtra("content", topic.getContent());
                intent.putExtra("topic", topic.getTopic());
                intent.putExtra("respondNum", topic.getRespondNum());
                intent.putExtra("pic", topic.getPic());
                intent.putExtra("isSolve", topic.getIsSolve());
                intent.putExtra("price", topic.getPrice());
                // Every field is passed as an extra, so the detail screen can show the request
                // without fetching it again.
                intent.putExtra("addTime", topic.getAddTime());

                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.add_need:
                Intent intent_rn = new Intent(this, ReleaseNeedActivity.class);
                // onActivityResult does not check request code 130, so any RESULT_OK result
                // updates the filter.
                startActivityForResult(intent_rn, 130);
                break;
            case R.id.meed_msg:
                Intent intent_mn = new Intent(NeedPlazaActivity.this, MyNeedActivity.class);
                startActivity(intent_mn);
                break;
            default:
                break;
        }
    }

    /**
     * For example, an extra "topicType" of "5" sets topicType to 5 and passes "5" to the bar;
     * without that extra the filter returns to 1000. A value that is not numeric makes parseInt
     * throw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.getStringExtra("topicType") != null) {
                topicType = Integer.parseInt(data.getStringExtra("topicType"));
            } else {
                topicType = 1000;
            }
            hsv.setClick(topicType + "");
        }
    }

    /**
     * Names and values come from two parallel arrays read at the same index, so the value array
     * must be at least as long as the name array, and each value must parse as an int.
     */
    private void initHsv() {
        hsv.addRadiaButton("全部", 1000);
        if (AppApplication.new_listnerTopicRequest != null) {
            for (int i = 0; i < AppApplication.new_listnerTopicRequest.length; i++) {
                hsv.addRadiaButton(AppApplication.new_listnerTopicRequest[i], Integer.parseInt(AppApplication.new_listnerTopicRequest_value[i]));
            }
        }
    }

    /**
     * Adapter whose pages come from NeedTopicDataQuery, binding one of two row kinds depending on
     * position.
     */
    class NeedPlazaAdapter extends PageAdapter<NeedTopic, BaseViewHolder> {

        public NeedPlazaAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<NeedTopic> getDataQuery() {
            return new NeedTopicDataQuery();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            // Position 2 matches the index where queryAsync inserts the placeholder on page 1.
            int result = position == 2 ? R.layout.item_need_plaza_hint : R.layout.item_need_plaza;
            return result;
        }

        @Override
        protected BaseViewHolder getVieHolder(View view, int position) {
            // This test must agree with getItemLayoutViewId and setViewHanlder, otherwise the
            // holder casts below fail.
            BaseViewHolder holder = position == 2 ? new NeedPalzaViewHolder1(view) : new NeedPalzaViewHolder(view);
            return holder;
        }

        @Override
        protected void setViewHanlder(BaseViewHolder viewHolder, NeedTopic entity, int position) {
            if (position == 2) {
                NeedPalzaViewHolder1 viewHolder1 = (NeedPalzaViewHolder1) viewHolder;
                // The hint row takes its text from the stored fields, not from the entity; only
                // its picture comes from the placeholder entity.
                viewHolder1.topicType.setText(topic);
                viewHolder1.need_content.setText(text);
                Picasso.with(NeedPlazaActivity.this).load(entity.getPic()).into(viewHolder1.pic);
                viewHolder1.release_topic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(NeedPlazaActivity.this, ReleaseNeedActivity.class));
                    }
                });
                viewHolder1.help_explain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(NeedPlazaActivity.this, HuodongWebActivity.class);
                        intent1.putExtra("title", "求助条款");
                        // The terms page URL is the static url field on ReleaseNeedActivity.
                        intent1.putExtra("url", ReleaseNeedActivity.url);
                        startActivity(intent1);
                    }
                });
            } else {
                MyLog.e(entity.toString()+"--->entity");
                NeedPalzaViewHolder palzaViewHolder = (NeedPalzaViewHolder) viewHolder;
                palzaViewHolder.need_content.setText(entity.getContent());
                palzaViewHolder.topicType.setText(entity.getTopic());
                palzaViewHolder.need_name.setText("--" + entity.getUsername() + "--");
                palzaViewHolder.respone_num.setText(entity.getRespondNum());
                Picasso.with(NeedPlazaActivity.this).load(entity.getPic() + "!" + screenWidth + "_" + height).into(palzaViewHolder.pic);
                palzaViewHolder.bg_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                // Alpha 80 of 255 dims the background; the layout must give bg_pic a background
                // drawable, since the result of getBackground is used directly.
                palzaViewHolder.bg_pic.getBackground().setAlpha(80);
                // Both branches set visibility because row views are recycled and may still carry
                // the other state.
                if (topicType != 1000) {
                    palzaViewHolder.topicType.setVisibility(View.GONE);
                    palzaViewHolder.top_left.setVisibility(View.GONE);
                    palzaViewHolder.top_right.setVisibility(View.GONE);
                }else{
                    palzaViewHolder.topicType.setVisibility(View.VISIBLE);
                    palzaViewHolder.top_left.setVisibility(View.VISIBLE);
                    palzaViewHolder.top_right.setVisibility(View.VISIBLE);
                }
                // "0" shows the unsolved image and any other value shows the solved one; isSolve
                // must not be null here.
                if (entity.getIsSolve().equals("0")) {
                    palzaViewHolder.iv_isJeijue.setImageResource(R.drawable.gb_weijiejue);
                } else {
                    palzaViewHolder.iv_isJeijue.setImageResource(R.drawable.bg_yijiejue);
                }
                palzaViewHolder.tv_need_price.setText(entity.getPrice());
            }
        }
    }

    /**
     * Holds the views of the hint row layout.
     */
    class NeedPalzaViewHolder1 extends BaseViewHolder {
        ImageView pic;
        TextView need_content;
        TextView topicType;
        Button release_topic, help_explain;

        public NeedPalzaViewHolder1(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);
            need_content = (TextView) view.findViewById(R.id.need_content);
            topicType = (TextView) view.findViewById(R.id.topicType);
            release_topic = (Button) view.findViewById(R.id.release_topic);
            help_explain = (Button) view.findViewById(R.id.help_explain);
        }
    }

    /**
     * Holds the views of a normal request row layout.
     */
    class NeedPalzaViewHolder extends BaseViewHolder {
        ImageView pic,bg_pic;
        TextView need_content,need_name,respone_num,topicType,top_left,top_right,tv_need_price;
        ImageView iv_isJeijue;

        public NeedPalzaViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);
            bg_pic = (ImageView) view.findViewById(R.id.bg_pic);
            need_content = (TextView) view.findViewById(R.id.need_content);
            need_name = (TextView) view.findViewById(R.id.need_name);
            respone_num = (TextView) view.findViewById(R.id.respone_num);
            topicType = (TextView) view.findViewById(R.id.topicType);
            top_left = (TextView) view.findViewById(R.id.top_left);
            top_right = (TextView) view.findViewById(R.id.top_right);
            tv_need_price = (TextView) view.findViewById(R.id.tv_need_price);
            iv_isJeijue = (ImageView) view.findViewById(R.id.iv_isJeijue);
        }
    }

    /**
     * Fetches list pages from the server using the activity's current topicType.
     */
    class NeedTopicDataQuery implements IDataQuery<NeedTopic> {

        @Override
        public List<NeedTopic> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<NeedTopic>> iResponse) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("topic", topicType + "");
            map.put("page", "" + page);
            map.put("pageSize", "" + pageSize);
            MyLog.e(map.toString());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.demand-app.example/app/demand/list", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    List<NeedTopic> list = new ArrayList<NeedTopic>();
                    MyLog.e(response + "");
                    try {
                        JSONObject json = response.getJSONObject("data");
                        // iResponse.onSuccess is called only when count is above zero; on an empty
                        // result the adapter gets no callback, and the empty-data view is shown
                        // only if page 1 is empty.
                        if (json.getInt("count") > 0) {
                            // A non-empty response must carry a hint object with text and topic;
                            // if either is missing, JSONException leads to the toast below.
                            text = json.getJSONObject("hint").getString("text");
                            topic = json.getJSONObject("hint").getString("topic");
                            JSONArray arraylist = json.getJSONArray("list");
                            for (int i = 0; i < arraylist.length(); i++) {
                                NeedTopic needTopic = new NeedTopic();
                                needTopic.parse(arraylist.getJSONObject(i));
                                // 第一页在第三项插入提示条目的占位
                                if (i == 2 && page == 1) {
                                    list.add(new NeedTopic());
                                }
                                list.add(needTopic);
                            }
                            tv_date_null.setVisibility(View.GONE);
                            iResponse.onSuccess(list);
                        } else {
                            if (page == 1) {
                                tv_date_null.setVisibility(View.VISIBLE);
                            }
                        }
                        // The refresh ends here too, because the empty-count and parse-error paths
                        // never reach mQueryCallback.
                        ptrListView.onRefreshComplete();
                        pb.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        pb.setVisibility(View.GONE);
                        showToast("数据类型错误", false);
                        ptrListView.onRefreshComplete();
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    pb.setVisibility(View.GONE);
                    showToast(msg, false);
                    ptrListView.onRefreshComplete();
                }
            });
        }

    }
    /**
     * EventBus delivers any posted String here; only "demand_cmd_comment" rechecks the badge.
     */
    @Subscribe
    public void onEvent(String message){
        if(message.equals("demand_cmd_comment")){
            isShowMsg();
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of live broadcasts filtered by one of four categories, and
 * caches the first page of the "all" category. The category buttons set liveType and call
 * reloadData, which asks ZhiboAdapter to reload. The adapter's ZhiboDataQuery either posts a
 * request carrying page, pageSize and type or replays the JSON stored under "zhibo_cache", and
 * parseJson turns the response into ZhiboEntity rows. The shared flag isGetMore, the timestamp
 * under "zhibo_saved_time" and liveType decide whether the network is used. Row taps route to a
 * web page, a watch screen or an apply screen, and a registered broadcast receiver lights a red
 * dot on the header.
 */
package com.app.pinealgland.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.ZhiboMyListActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.ACache;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ZhiboEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.ShareHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields that the query and parsing code share (aCache, isGetMore, page, receiver) are declared
 * further down. The host activity is stored in onAttach and later used as the Context for the
 * web-page intents.
 */
public class ZhiboFragment extends BaseFragment {


    //下边四个分类按钮
    Button buttonAll, button3, button4, button5;
    //该分类暂无直播的提示
    TextView tvZhiboNull;
    //直播显示商家 的开关
    ImageView zhibo_open;
    /**
     * These four strings are sent as the "type" request parameter. ALL_LIVA is also the only type
     * whose first page is cached and replayed.
     */
    private static final String ALL_LIVA = "1";//全部
    private static final String LIVAING = "2";//直播中
    private static final String LIVA_NOTICE = "3";//直播预告
    private static final String LIVA_PLAYBAXK = "4";//直播回放
    /**
     * Written by the category buttons and read on every query and parse, so a type switch takes
     * effect on the next reload.
     */
    private String liveType = ALL_LIVA;// 直播的类型,默认全部
    PullToRefreshListView ptrListView;
    ProgressBar pb;
    /**
     * Filled by initView. Until then setButtonBg has nothing to reset and only highlights the
     * button it is given.
     */
    private List buttonList = new ArrayList();
    private ZhiboAdapter adapter;

    /**
     * Success and failure both end the pull animation and hide the progress bar, whatever retSize
     * is.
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
     * First greys every button in buttonList, then highlights bid, so exactly one listed button
     * looks selected afterwards.
     */
    public void setButtonBg(Button bid) {
        for (int i = 0; i < buttonList.size(); i++) {
            Button btn = (Button) buttonList.get(i);
            btn.setBackgroundResource(R.drawable.bg_round_grey);
            btn.setTextColor(Color.parseColor("#999999"));
        }
        bid.setBackgroundResource(R.drawable.bg_round_3dcdd8);
        bid.setTextColor(Color.WHITE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException during
        // attach.
        this.activity = (MainActivity) activity;
    }

    /**
     * postAtTime takes an absolute SystemClock.uptimeMillis time. A value of 1000 is already in
     * the past, so the runnable runs on the next pass of this thread's looper. The runnable uses
     * adapter, which initView must have created first.
     */
    public void reloadData() {
        new Handler().postAtTime(new Runnable() {
            public void run() {
                ptrListView.setRefreshing();
                adapter.refleshAsync(mQueryCallback);
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // && binds tighter than ||, so the switch shows when subuid is non-empty and equals uid,
        // or when subuid is "0". For example, uid "5" with subuid "5" shows it, subuid "7" hides
        // it, and subuid "0" shows it.
        if (!TextUtils.isEmpty(Account.getInstance().getSubuid()) && Account.getInstance().getUid().equals(Account.getInstance().getSubuid()) || "0".equals(Account.getInstance().getSubuid())) {
            zhibo_open.setVisibility(View.VISIBLE);
        } else {
            zhibo_open.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // new_msg and zhibo_app_header must be found before initView runs, because initView
        // configures both.
        new_msg = (ImageView) view.findViewById(R.id.new_msg);
        zhibo_app_header = (RelativeLayout) view.findViewById(R.id.zhibo_app_header);
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        pb = (ProgressBar) view.findViewById(R.id.loadingBar);

        buttonAll = (Button) view.findViewById(R.id.button);
        button3 = (Button) view.findViewById(R.id.button3);
        button4 = (Button) view.findViewById(R.id.button4);
        button5 = (Button) view.findViewById(R.id.button5);

        tvZhiboNull = (TextView) view.findViewById(R.id.tv_zhibo_null);
        zhibo_open = (ImageView) view.findViewById(R.id.zhibo_open);
        // Each category button highlights itself, stores its type, hides the empty-list hint and
        // reloads. Only the "all" button also sets isGetMore, because queryAsync already goes to
        // the network for every other type.
        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonBg(buttonAll);
                liveType = ALL_LIVA;
                isGetMore = true;//如果不设置，即使切换到隔壁也不会获取网络资源
                tvZhiboNull.setVisibility(View.GONE);
                reloadData();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonBg(button3);
                liveType = LIVAING;
                tvZhiboNull.setVisibility(View.GONE);
                reloadData();
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonBg(button4);
                liveType = LIVA_NOTICE;
                tvZhiboNull.setVisibility(View.GONE);
                reloadData();
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonBg(button5);
                liveType = LIVA_PLAYBAXK;
                tvZhiboNull.setVisibility(View.GONE);
                reloadData();
            }
        });
        // Visibility of this switch is decided in onResume from the account ids.
        zhibo_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SpecialDetailsActivity.class));
            }
        });

        // The timestamp is saved as a millisecond string. When none exists yet, time stays 0 and
        // the current time is stored, so the check below forces a network load on first use.
        long time = 0;
        //获取当前直播缓存的存储时间，设置是否在缓存有效期内
        //3分钟以后需要向服务器获取最新数据
        if (TextUtils.isEmpty(SharePref.getInstance().getString("zhibo_saved_time"))) {
            time = 0;
            SharePref.getInstance().saveString("zhibo_saved_time", System.currentTimeMillis() + "");
        } else {
            time = Long.valueOf(SharePref.getInstance().getString("zhibo_saved_time"));
        }

        // 180000 ms is three minutes. A stamp saved at t and checked at t+200000 gives 200000 >
        // 180000, so isGetMore turns true. A fresher stamp leaves isGetMore as it was.
        if (System.currentTimeMillis() - time > 180000) {
            isGetMore = true;
        }

        // Must run before reloadData below, because it creates the adapter and the listeners.
        initView(view);
        //设置图片宽度
        screenWidth = NewZoneActivity.dip2px(getActivity(), 360);
        height = NewZoneActivity.dip2px(getActivity(), 170);
        // BOTH allows pull-down to reload and pull-up to load the next page. See the refresh
        // listener in initView.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        uid = Account.getInstance().getUid();
        // aCache has to be set before the first query, which the following reloadData triggers.
        aCache = ACache.get(getActivity());
        reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_zhibo_index, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView, which runs on every onViewCreated. Nulling the
        // field keeps a repeated call from unregistering twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * buttonList is cleared first so that a recreated view does not add the buttons a second time.
     */
    public void initView(View view) {
        buttonList.clear();
        buttonList.add(buttonAll);
        buttonList.add(button3);
        buttonList.add(button4);
        buttonList.add(button5);

        ((TextView) zhibo_app_header.findViewById(R.id.tv_title)).setText("直播");
        // The bar stays visible until a query callback, parseJson or the failure handler hides it.
        pb.setVisibility(View.VISIBLE);

        ImageView rightBtn = ((ImageView) zhibo_app_header.findViewById(R.id.img_right));
        rightBtn.setImageResource(R.drawable.zhibo_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZhiboMyListActivity.class);
                startActivity(intent);
                // Clears the dot that ZhiboBroadcastReceiver shows.
                new_msg.setVisibility(View.INVISIBLE);
            }
        });
        zhibo_app_header.findViewById(R.id.btn_back).setVisibility(View.GONE);


        // Both handlers act only in the REFRESHING state and both set isGetMore, so pulls always
        // hit the network. Pull-down reloads, and pull-up asks the adapter for further data.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    isGetMore = true;
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    isGetMore = true;
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });


        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is taken from parent.getAdapter() rather than from the adapter field.
                // ListView's wrapping adapter accounts for the pull-to-refresh header, so position
                // maps to the right entity.
                ZhiboEntity entity = (ZhiboEntity) parent.getAdapter().getItem(position);
                // Routing order matters. Status "0" with subType "2" and no foreUrl opens the
                // purchase web page with price, uid, id and subAddress as "url". Status "0" with
                // subType "1" opens the web page with only subAddress. Everything else falls to
                // the status switch. For example, status "0" with subType "2" but a foreUrl
                // present opens the watch screen. Statuses "1" and "2" open the apply screen, and
                // other statuses do nothing.
                if (entity != null) {
                    //预告状态、subType为2且没有预告视频时跳转预购页
                    if (TextUtils.isEmpty(entity.getForeUrl()) && "0".equals(entity.getStatus()) && "2".equals(entity.getSubType())) {
                        Intent intent = new Intent(activity, HuodongWebActivity.class);
                        intent.putExtra("price", entity.getPrice());
                        intent.putExtra("toUid", entity.getUid());
                        intent.putExtra("id", entity.getId());
                        intent.putExtra("title", "直播预购");
                        intent.putExtra("url", entity.getSubAddress());
                        startActivity(intent);
                    } else if ("1".equals(entity.getSubType()) && "0".equals(entity.getStatus())) {
                        Intent intent = new Intent(activity, HuodongWebActivity.class);
                        intent.putExtra("subAddress", entity.getSubAddress());
                        startActivity(intent);
                    } else
                        switch (entity.getStatus()) {
                            // Reached only for status "0" rows that matched neither web-page rule.
                            case "0":
                                //直播预告；一、点开始直播时候要跳转直播
                                jumpWatchActivity(entity);
                                break;
                            case "1":
                                // 直播回放
                                //直接跳转直播回放页
                                jumpApplyactivity(entity);
                                break;
                            case "2":
                                // 直播中
                                //直接跳转申请界面
                                jumpApplyactivity(entity);
                                break;
                        }
                }
            }
        });

        // 20 is the page size handed to PageAdapter.
        adapter = new ZhiboAdapter(getActivity(), 20);
        ptrListView.setAdapter(adapter);


        // Registered on the host activity so the dot can update while this view exists. It is
        // removed in onDestroyView.
        receiver = new ZhiboBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("live_cmd_pass");
        getActivity().registerReceiver(receiver, filter);

    }


    /**
     * Opens the watch screen with the row's identity, stream and image fields. Used only for
     * status "0" rows that reach the switch.
     */
    private void jumpWatchActivity(ZhiboEntity entity) {

        Intent intent = new Intent(getActivity(), ZhiboWatchActivity.class);
        intent.putExtra("id", entity.getId());
        intent.putExtra("uid", entity.getUid());
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("liveStatus", entity.getStatus());
        intent.putExtra("groupId", entity.getGroupId());
        intent.putExtra("hdlUrl", entity.getHdlUrl());
        intent.putExtra("username", entity.getUsername());
        intent.putExtra("aipaiUrl", entity.getAipaiUrl());
        intent.putExtra("foreCapture", entity.getForeCapture());
        intent.putExtra("capture", entity.getCapture());
        intent.putExtra("pic", entity.getPic());
        intent.putExtra("foreUrl", entity.getAipaiUrl());

        startActivity(intent);

    }

    /**
     * Opens the apply screen, tagged with "from" so the receiver knows the caller. Extra keys do
     * not always match the getter names: "content" carries getSescription, "aipaiUrl" carries
     * getHdlUrl and "playbackUrl" carries getAipaiUrl.
     */
    private void jumpApplyactivity(ZhiboEntity entity) {
        Intent intent = new Intent(getActivity(), ApplyLiveActivity.class);
        intent.putExtra("from", "ZhiboFragment");
        intent.putExtra("id", entity.getId());
        intent.putExtra("uid", entity.getUid());
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("content", entity.getSescription());
        intent.putExtra("pic", entity.getPic());
        intent.putExtra("startTime", entity.getStartTime());
        intent.putExtra("price", entity.getPrice());
        intent.putExtra("popularity", entity.getMaxPopularity());
        intent.putExtra("liveStatus", entity.getStatus());
        intent.putExtra("aipaiUrl", entity.getHdlUrl());
        intent.putExtra("playbackUrl", entity.getAipaiUrl());
        intent.putExtra("groupId", entity.getGroupId());
        intent.putExtra("username", entity.getUsername());
        intent.putExtra("playbackDuration", entity.getRecordedTime());
        intent.putExtra("foreUrl", entity.getForeUrl());
        intent.putExtra("foreDuration", entity.getForeDuration());
        intent.putExtra("foreCapture", entity.getForeCapture());
        intent.putExtra("capture", entity.getCapture());
        startActivity(intent);
    }

    /**
     * Only the asynchronous path loads data. The synchronous query returns null.
     */
    class ZhiboDataQuery implements IDataQuery<ZhiboEntity> {

        @Override
        public List<ZhiboEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<ZhiboEntity>> iResponse) {
            // Goes to the network when there is no cached JSON, when isGetMore is set, or when the
            // type is not ALL_LIVA. Otherwise it replays the cached response. For example, on the
            // "all" tab with a cache present and isGetMore false, the cached first page is parsed
            // without any request.
            if (aCache.getAsJSONObject("zhibo_cache") == null
                    || isGetMore
                    || liveType != ALL_LIVA) {
                Map<String, String> map = new HashMap<>();
                map.put("page", page + "");
                map.put("pageSize", pageSize + "");
                map.put("type", liveType);

                RequestParams params = HttpClient.getRequestParams(map);
                HttpClient.postAsync("http://www.live-app.example/app/live/foreshow", params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        //先将当前正确解析的page保存起来
                        ZhiboFragment.this.page = page;
                        // The page is recorded before parsing because parseJson reads it to decide
                        // on caching and on the empty-list hint.
                        parseJson(response, iResponse);
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        // On failure iResponse is not called. The UI only stops loading and shows
                        // the server message.
                        pb.setVisibility(View.GONE);
                        showToast(msg, false);
                        ptrListView.onRefreshComplete();
                    }
                });
            } else {
                JSONObject response = aCache.getAsJSONObject("zhibo_cache");
                parseJson(response, iResponse);
            }
        }
    }

    /**
     * When count > 0, builds one entity per item in data.list and hands the list to iResponse.
     * When count is 0 on page 1, it shows the empty hint and does not call iResponse. On a
     * JSONException it toasts and does not call iResponse. Either way the loading UI is stopped.
     */
    private void parseJson(JSONObject response, IQueryDataResponse<List<ZhiboEntity>> iResponse) {
        List<ZhiboEntity> list = new ArrayList<>();
        try {
            JSONObject data = response.getJSONObject("data");
            if (data.getInt("count") > 0) {
                // page is 0 until a network success sets it. Replaying the cache on the "all" tab
                // therefore also passes this test, clears isGetMore, restamps the time and stores
                // the response again.
                if (page <= 1&&liveType==ALL_LIVA) {
                    isGetMore = false;
                    SharePref.getInstance().saveString("zhibo_saved_time", System.currentTimeMillis() + "");
                    aCache.put("zhibo_cache", response, 60);
                }
                JSONArray arraylist = data.getJSONArray("list");
                for (int i = 0; i < arraylist.length(); i++) {
                    ZhiboEntity entity = new ZhiboEntity();
                    entity.parse(arraylist.getJSONObject(i));
                    list.add(entity);
                }
                tvZhiboNull.setVisibility(View.GONE);
                iResponse.onSuccess(list);
            } else if (page == 1) {
                // A zero count on a later page, such as a pull-up past the last item, leaves the
                // hint unchanged.
                tvZhiboNull.setVisibility(View.VISIBLE);
            }
            // Runs for both count branches, so the pull animation ends even when nothing was
            // added.
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        } catch (JSONException e) {
            pb.setVisibility(View.GONE);
            showToast("数据类型错误", false);
            ptrListView.onRefreshComplete();
        }
    }

    private ACache aCache;
    private int screenWidth, height;
    private String uid;
    private ZhiboBroadcastReceiver receiver;
    /**
     * Set true by the three-minute check, the "all" button and both pull directions. Cleared only
     * when a first page of the "all" type is cached.
     */
    private boolean isGetMore = false;//是否需要网络获取资源,开始为false,如果请求则更新为true
    /**
     * Page number of the last successful network response, read by parseJson.
     */
    private int page;

    private ImageView new_msg;
    RelativeLayout zhibo_app_header;//标题栏
    private MainActivity activity;

    /**
     * Binds each ZhiboEntity to an item_zhibo_index row and supplies ZhiboDataQuery as the data
     * source.
     */
    class ZhiboAdapter extends PageAdapter<ZhiboEntity, ZhiboViewHolder> {
        public ZhiboAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_zhibo_index;
        }

        @Override
        protected ZhiboViewHolder getVieHolder(View view, int position) {
            return new ZhiboViewHolder(view);
        }


        @Override
        protected void setViewHanlder(ZhiboViewHolder viewHolder, final ZhiboEntity entity, int position) {
            viewHolder.zhiboTitle.setText(entity.getUsername());
            // The image URL is pic + "!" + width + "_" + height. With pic "a.jpg", screenWidth
            // 1080 and height 510, the request is "a.jpg!1080_510".
            Picasso.with(getContext())
                    .load(entity.getPic() + "!" + screenWidth + "_" + height)
                    .into(viewHolder.pic);
            Picasso.with(getContext()).load(User.getUserPic(entity.getUid(), "big.png")).into(viewHolder.userImage);
            //判断直播类型
            switch (entity.getStatus()) {
                case "0"://直播预告
                    viewHolder.zhibo_type.setImageResource(R.drawable.iv_yugao);
                    viewHolder.share_live.setVisibility(View.VISIBLE);
                    viewHolder.share_live_iv.setVisibility(View.VISIBLE);
                    viewHolder.tv_zhibo_time.setText(entity.getRecordedTime());
                    viewHolder.tv_zhibo_time.setVisibility(View.VISIBLE);
                    break;
                case "1"://直播回放
                    viewHolder.zhibo_type.setImageResource(R.drawable.iv_huifang);
                    viewHolder.share_live.setVisibility(View.VISIBLE);
                    viewHolder.share_live_iv.setVisibility(View.VISIBLE);
                    viewHolder.tv_zhibo_time.setText(entity.getRecordedTime());
                    viewHolder.tv_zhibo_time.setVisibility(View.VISIBLE);
                    break;
                case "2"://直播中
                    viewHolder.zhibo_type.setImageResource(R.drawable.zhibo_zhong);
                    viewHolder.share_live.setVisibility(View.VISIBLE);
                    viewHolder.share_live_iv.setVisibility(View.VISIBLE);
                    viewHolder.tv_zhibo_time.setVisibility(View.GONE);
                    break;
            }
            //subType为1或2，或者没有预告地址时隐藏时长
            if (entity.getSubType().equals("1") || TextUtils.isEmpty(entity.getForeUrl()) || entity.getSubType().equals("2")) {
                // This check runs after the switch and overrides its time visibility. For example,
                // status "0" with subType "0" and a foreUrl keeps the time visible, while subType
                // "1" or "2", or an empty foreUrl, hides it.
                viewHolder.tv_zhibo_time.setVisibility(View.GONE);
            } else {
                viewHolder.tv_zhibo_time.setVisibility(View.VISIBLE);
            }

            viewHolder.zhiboTitle.setText(entity.getTitle());

            viewHolder.zhiboDetail.setText(entity.getSescription());
            viewHolder.tv_username.setText(entity.getUsername());
            viewHolder.popularity.setText(entity.getPopularity());
            // The text share passes the description as the share text, while the icon share below
            // passes the title in that position.
            viewHolder.share_live.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance().shareZhibo(getActivity(), entity.getSescription(), entity.getPic(), entity.getId(), entity.getTitle(), Account.getInstance().getUid(),AppApplication.isAgent);
                }
            });
            viewHolder.share_live_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.getInstance().shareZhibo(getActivity(), entity.getTitle(), entity.getPic(), entity.getId(), entity.getTitle(), Account.getInstance().getUid(),AppApplication.isAgent);
                }
            });
            viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping another user's avatar opens that user's profile. Tapping your own
                    // avatar only shows a toast.
                    if (!entity.getUid().equals(Account.getInstance().getUid())) {
                        Intent intent = new Intent(getContext(), NewZoneActivity.class);
                        intent.putExtra("uid", entity.getUid());
                        getActivity().startActivity(intent);
                    } else {
                        showToast("不能和自己倾诉哦~", false);
                    }
                }
            });

        }

        @Override
        protected IDataQuery<ZhiboEntity> getDataQuery() {
            return new ZhiboDataQuery();
        }
    }

    /**
     * Looks up the row's views once so setViewHanlder can bind to them directly.
     */
    class ZhiboViewHolder extends BaseViewHolder {

        TextView zhiboTitle, zhiboDetail, tv_username, popularity, share_live,tv_zhibo_time;
        ImageView userImage, pic, zhibo_type;
        ImageView share_live_iv;


        public ZhiboViewHolder(View view) {
            super(view);

            zhiboTitle = (TextView) view.findViewById(R.id.zhiboTitle);
            userImage = (ImageView) view.findViewById(R.id.userImage);
            zhibo_type = (ImageView) view.findViewById(R.id.zhibo_type);
            zhiboDetail = (TextView) view.findViewById(R.id.zhiboDetail);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            popularity = (TextView) view.findViewById(R.id.popularity);
            share_live = (TextView) view.findViewById(R.id.share_live);
            share_live_iv = (ImageView) view.findViewById(R.id.share_live_iv);
            pic = (ImageView) view.findViewById(R.id.pic);
            tv_zhibo_time = (TextView) view.findViewById(R.id.tv_zhibo_time);
        }
    }

    //接收直播相关广播 显示我的直播提示红点
    private class ZhiboBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action lights the dot, and it stays visible until the header's right
            // button is tapped.
            if (intent.getAction().equals("live_cmd_pass")) {
                new_msg.setVisibility(View.VISIBLE);
            }
        }
    }

}

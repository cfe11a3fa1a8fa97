/*
 * Shows a paged, pull-to-refresh list of topics for one tag type and renders each entry as a short
 * topic card with an inline comment box, a long-story card, or an order showcase card. Loads start
 * in queryData or in the pull listeners, which call the adapter's refleshAsync or queryDataAsync.
 * HomePageAdapter hands out a HomePageQueryDate from getDataQuery, and its queryAsync answers from
 * the ACache copy or fetches from the network and parses the JSON with queryHotest. Both outcomes
 * end in mQueryCallBack, which stops the refresh indicator. Three fields are shared across these
 * steps: isGetMore forces a network load, isRequestSuccess lets only one network request run at a
 * time, and type picks the tag used in URLs, cache keys and entities. A broadcast receiver updates
 * the praise count of a shown row and records connectivity in a static flag.
 */
package com.app.pinealgland.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.ACache;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.entity.HomePageEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.model.Topic;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.DateUtil;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.NetworkStatusHelper;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.StringUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility"}) public class HotFragment extends BaseFragment {
    private ProgressBar loadingBar;
    private HomePageAdapter adapter;
    private PullToRefreshListView ptrListView;
    // When true, queryAsync skips the cached first page and goes to the network. onResume and both
    // pull gestures set it, and only a successful static-page response in queryTopicHtml clears it
    // again.
    private boolean isGetMore;
    // Set when the fade-in on the listener layout starts, so the follow-up drop-out animation
    // plays at most once for this fragment instance.
    private boolean isShow;
    private ACache aCache;
    // Guards the delayed first load in onViewCreated so that queryData runs from there at most
    // once.
    private boolean hasShowUpdate = false;
    private RelativeLayout listenerLayout;
    // True while no network request is in flight. queryTopicHtml and queryTopicPhp check it and
    // clear it before sending, and both success and failure callbacks set it back. A call that
    // arrives while it is false returns without sending a request and without answering its
    // iResponse.
    private boolean isRequestSuccess = true;
    // Ten colour resources used as card backgrounds in no-picture mode, chosen as position % 10,
    // so position 23 picks index 3, which is no_pic_dark_blue.
    private int backgroundColorArr[] = {R.color.no_pic_blue, R.color.no_pic_blue_green, R.color.no_pic_brown,
            R.color.no_pic_dark_blue, R.color.no_pic_dark_brown, R.color.no_pic_dark_green, R.color.no_pic_dark_purple, R.color.no_pic_green, R.color.no_pic_pink, R.color.no_pic_purple};
    // Tag type of this list. onViewCreated overwrites it with the "type" argument, and it is then
    // used in the request URLs and parameters, in the cache key "hot_cache" + type, and as the
    // topic type of every parsed entity.
    private String type = "1";
    // Static, so every instance of this fragment shares one connectivity flag, and the last
    // receiver to run decides its value.
    private static boolean isConnected = false;
    // Shared by every load path. Success and failure both end the pull-to-refresh animation and
    // hide the loading bar, and the reported size is not used.
    private PageAdapter.IQueryCallBack mQueryCallBack = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int size) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Images are cached on disk but not in memory through the display options, and RGB_565
        // uses 2 bytes per pixel instead of 4 for ARGB_8888. The loader config caps the memory
        // cache at 2 * 1024 * 1024 = 2,097,152 bytes with three loading threads.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).threadPoolSize(3).memoryCacheSize(2 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
        // The fragment must be created with an arguments Bundle; without one, getArguments returns
        // null and this line throws.
        type = getArguments().getString("type");
        // The list and its adapter must exist before any query runs, and listenerLayout is looked
        // up before the first scroll can reach the scroll listener.
        initPtrListView(view);
        initListenerBtn(view);
        registerBoradcastReceiver();
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
        Handler handler = new Handler();
        // The runnable is queued on the main thread's looper, so it runs only after this method
        // has returned. By then aCache, assigned at the end of this method, is set for queryAsync
        // to read.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!hasShowUpdate) {
                    hasShowUpdate = true;
                    queryData();
                }
            }
        }, 1000);
        aCache = ACache.get(getActivity());
    }

    // Changes the tag only for later loads; a call made before onViewCreated is overwritten there
    // by the argument value.
    public void setType(String type) {
        this.type = type;
    }

    // Public way for other code to reload the list through queryData.
    public void refreshAdapter() {
        queryData();
    }

    private void queryData() {
        try {
            // The pull-to-refresh indicator is shown only when Topic.isContainByTopicType(type) is
            // false. The load itself is started either way.
            if (!Topic.isContainByTopicType(type)) {
                ptrListView.setRefreshing();
            }
            adapter.refleshAsync(mQueryCallBack);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library can time this page.
        MobclickAgent.onPageStart("FaxianActivity");
        long time;
        // The last-pause time is stored as a string of epoch milliseconds. On the very first
        // resume the key is empty, so time is 0, the gap is the whole epoch time, and a reload
        // always happens. The current time is also stored here.
        if (TextUtils.isEmpty(SharePref.getInstance().getString("topic_saved_time"))) {
            time = 0;
            SharePref.getInstance().saveString("topic_saved_time", System.currentTimeMillis() + "");
        } else {
            time = Long.valueOf(SharePref.getInstance().getString("topic_saved_time"));
        }
        // A reload happens only after more than 60,000 ms away. For example, a pause at t and a
        // resume at t + 90,000 reloads with isGetMore set, so fresh data replaces the cached first
        // page, while a resume at t + 30,000 keeps the list as it is.
        if (System.currentTimeMillis() - time > 1000 * 60) {
            isGetMore = true;
            queryData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FaxianActivity");
        // The stored pause time is what the next onResume compares against.
        SharePref.getInstance().saveString("topic_saved_time", System.currentTimeMillis() + "");
    }

    private void initListenerBtn(View view) {
        listenerLayout = (RelativeLayout) view.findViewById(R.id.listener_layout);
        ImageButton listenerBtn = (ImageButton) view.findViewById(R.id.listenerBtn);
        listenerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity's layout must contain rg_main_bottom_navigation_bar; otherwise
                // findViewById returns null and the click throws.
                RadioGroup radioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_main_bottom_navigation_bar);
                radioGroup.check(R.id.rb_zhibo);
            }
        });
    }

    private void initPtrListView(View view) {
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.pptrListView);
        ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the start of a touch scroll is handled. It hides the listener layout each
                // time, and the first time it also runs a 1 ms fade-in whose end starts a 1000 ms
                // drop-out on the same layout.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        listenerLayout.setVisibility(View.GONE);
                        if (!HotFragment.this.isShow) {
                            YoYo.with(Techniques.FadeIn).duration(1).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    isShow = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    YoYo.with(Techniques.DropOut).duration(1000).playOn(listenerLayout);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            }).playOn(listenerLayout);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Deletes stored Topic records for this type using the same literal "2" that
                // queryHotest sets as each entity's hot flag. isGetMore then makes the reload come
                // from the network, which also refills the page-one cache.
                Topic.removeTopicByTopicType(type, "2");
                isGetMore = true;
                adapter.refleshAsync(mQueryCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isGetMore matters here because the cache path re-parses the cached page-one JSON
                // with whatever page number is asked for. Without it, a pull-up could show
                // page-one data again under the next page number.
                isGetMore = true;
                adapter.queryDataAsync(mQueryCallBack);
            }
        });
        // The adapter is built with a page size of 30, while queryTopicPhp always sends pageSize
        // 20 whatever pageSize it is called with.
        adapter = new HomePageAdapter(getActivity(), 30);
        ptrListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered with both the context and the LocalBroadcastManager in
        // registerBoradcastReceiver, so it has to be unregistered from both.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        // "refresh" and "add" are registered, but onReceive only acts on "refreshPraise" and on
        // connectivity changes.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("refresh");
        myIntentFilter.addAction("add");
        myIntentFilter.addAction("refreshPraise");
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same receiver is registered both system-wide, which is how the connectivity
        // broadcast arrives, and with the local broadcast manager, so the custom actions are
        // received by either route.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must set an action; getAction() returning null would throw on equals.
            if (intent.getAction().equals("refreshPraise")) {
                // A missing "position" defaults to 0, and out-of-range indexes are ignored. For
                // position 4 with commentNum 7, row 4 gets one more praise, is marked as praised,
                // and gets its comment count replaced by 7. A missing commentNum resets the count
                // to 0.
                int position = intent.getIntExtra("position", 0);
                if (position >= 0 && position < adapter.getCount()) {
                    HomePageEntity rEntity = adapter.getItem(position);
                    rEntity.setPraiseNum(rEntity.getPraiseNum() + 1);
                    rEntity.setHasPraise(1);
                    rEntity.setCommentNum(intent.getIntExtra("commentNum", 0));
                    adapter.notifyDataSetChanged();
                }
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The flag is set when the network becomes available and cleared whenever it is
                // not.
                if (!isConnected && NetworkStatusHelper.isNetworkAvailable(getActivity())) {
                    isConnected = true;
                }else if(!NetworkStatusHelper.isNetworkAvailable(getActivity())){
                    isConnected = false;
                }
            }
        }
    };

    // Binds every row from one layout, item_home_list, and uses the entity type to pick which part
    // of it is shown: 3 shows the order showcase, 1 the short topic card with comments, and 2 the
    // long-story card.
    @SuppressLint("ResourceAsColor") class HomePageAdapter extends PageAdapter<HomePageEntity, TopicViewHolder> {
        TopicViewHolder mViewHolder;
        int i = 0;
        private NewListenerFragment newListenerFragment;

        public HomePageAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<HomePageEntity> getDataQuery() {
            // A new query object is created on every call, but all of its state lives in the outer
            // fragment's fields, so nothing is lost between calls.
            return new HomePageQueryDate();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_home_list;
        }

        @Override
        protected TopicViewHolder getVieHolder(View view, int position) {
            return new TopicViewHolder(view);
        }

        @Override
        protected void setViewHanlder(TopicViewHolder viewHolder, HomePageEntity entity, final int position) {
            // Overwritten on every bind, so it refers to the holder bound last, not to any
            // particular row.
            mViewHolder = viewHolder;

            if (entity.getType() == 3) {
                viewHolder.rlShowOrder.setVisibility(View.VISIBLE);
                // The title packs the order fields: index 0 is the amount, 1 is a Unix time in
                // seconds, 2 is the service minutes, and 3 is the user name. It needs at least
                // four parts, and index 1 must be numeric or parseLong throws.
                String[] str = StringUtil.splitString(entity.getTitle());
                viewHolder.tvMoney.setText(str[0]);
                // Multiplying by 1000 turns seconds into the milliseconds that Date expects, so
                // "1500000000" becomes 1,500,000,000,000 ms.
                viewHolder.tvTime.setText(DateUtil.getInstance().getDateString(new Date(Long.parseLong(str[1]) * 1000)));
                viewHolder.tvServiceTime.setText("本次服务仅用" + str[2] + "分钟");
                viewHolder.tvUserName.setText(str[3]);
                viewHolder.btnShowOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // User type "1" switches the main tab to the listener page, prepares the
                        // listener fragment, restarts MainActivity and finishes this activity.
                        // Type "2" only shows a pending-review toast, and every other type opens
                        // the listener application web page.
                        if ("1".equals(Account.getInstance().getUser().type)) {
                            AppApplication.listenerType = 1;
                            AppApplication.mainActivity.check(R.id.rb_listener);
                            newListenerFragment = AppApplication.mainActivity.getNewListenerFragment();
                            newListenerFragment.checkByType();
                            newListenerFragment.displayBackBtn();
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        } else if("2".equals(Account.getInstance().getUser().type)) {
                            ToastHelper.toast(getActivity(), "慧员认证中，请耐心等候...");
                        } else {
                            getActivity().startActivity(new Intent(getActivity(), ApplyListenerWebActivity.class));
                        }
                    }
                });
            }
            if (entity.getType() == 1) {
                viewHolder.rlMood.setVisibility(View.VISIBLE);
                viewHolder.longTopicArea.setVisibility(View.GONE);
                // The layout params make the topic area a square as tall as the full screen width.
                // They are built before width is reduced, so the reduction below only changes the
                // size requested for the image.
                int width = Dimension.getScreenWidth(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                // On screens wider than 500 px the image request asks for 200 px less. A 1080 px
                // screen therefore requests icon + "!880_880" while the card stays 1080 px tall,
                // and FIT_XY stretches the image to fit.
                if (width > 500) {
                    width = width - 200;
                }
                viewHolder.topicText.setText(entity.getContent());
                // An empty view count is shown as "1".
                viewHolder.btnTopicWatch.setText(TextUtils.isEmpty(entity.getViewNum()) ? "1" : entity.getViewNum());
                viewHolder.vLabel.setVisibility(View.GONE);
                viewHolder.layoutTopic.setLayoutParams(params);
                viewHolder.topicBg.setLayoutParams(params);
                viewHolder.topicBg.setScaleType(ImageView.ScaleType.FIT_XY);
                // In no-picture mode the background colour cycles with the row position. Otherwise
                // the dark overlay gets alpha 80 of 255, about 31 percent, over the loaded image.
                if (AppApplication.isNoPic) {
                    int color = backgroundColorArr[position % backgroundColorArr.length];
                    viewHolder.topicBg.setBackgroundResource(color);
                } else {
                    viewHolder.blackBg.setLayoutParams(params);
                    viewHolder.blackBg.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.blackBg.getBackground().setAlpha(80);
                    ImageLoader.getInstance().displayImage(entity.getIcon() + "!" + width + "_" + width, viewHolder.topicBg);
                    i++;
                }
                viewHolder.homePageAuthor.setText(getStr(R.string.home_page_author, entity.getOwnName()));
                viewHolder.moreCommentText.setVisibility(View.GONE);
                //分享
                viewHolder.btnTopicShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the share on the server with share type "8" before opening the
                        // share sheet; the result of that call is ignored.
                        countShare(Account.getInstance().getUid(), entity.getId(), "8");
                        ShareHelper.getInstance().shareTopic(getActivity(), entity.getContent(), entity.getIcon(), entity.getId(), entity.getContent());
                    }
                });
                //聊天
                viewHolder.btnTopicTalk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users cannot open a chat with themselves: the owner uid is compared with
                        // the logged-in uid, and a match only shows a toast.
                        if (!Account.getInstance().getUid().equals(entity.getOwnUid())) {
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("uid", entity.getOwnUid());
                            getContext().startActivity(intent);
                        } else {
                            showToast("不能私信自己哦~", false);
                        }
                    }
                });
                //广场更多评论
                viewHolder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        // Every path into the detail screen stores the current background drawable
                        // in the static AppApplication.topicBackgound first, then calls
                        // gotoHomeInPage.
                        AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                        gotoHomeInPage(entity, position);
                    }
                });

                //输入框限制
                if (viewHolder.commentWatcher != null) {
                    // Holders are recycled between rows, so the watcher added on an earlier bind
                    // must be removed. Otherwise the same EditText would collect one extra watcher
                    // per rebind, each tied to the holder's earlier state. The new watcher is kept
                    // on the holder so the next bind can remove it.
                    viewHolder.commentEditText.removeTextChangedListener(viewHolder.commentWatcher);
                }
                viewHolder.commentWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The send button can only be clicked and is only shown in black while the
                        // box has text, and it turns grey when the box is empty.
                        if (s.length() == 0) {
                            viewHolder.releaseText.setClickable(false);
                            viewHolder.releaseText.setTextColor(getContext().getResources().getColor(R.color.gainsboro));
                        } else {
                            viewHolder.releaseText.setClickable(true);
                            viewHolder.releaseText.setTextColor(Color.BLACK);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Input over 200 characters shows a toast and is cut back to the first
                        // 200; pasting 250 characters leaves 200. The setText call fires the
                        // watcher again with length 200, which does not pass the check, so it does
                        // not loop.
                        if (s.length() > 200) {
                            HomePageAdapter.this.showToast("最少输入一个中文最多输入200个文字", false);
                            viewHolder.commentEditText.setText(viewHolder.commentEditText.getText().toString().subSequence(0, 200));
                        }
                    }

                };
                viewHolder.commentEditText.addTextChangedListener(viewHolder.commentWatcher);
                //输入框点击
                viewHolder.commentEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Makes the box focusable again before requesting focus, then toggles the
                        // soft keyboard.
                        viewHolder.commentEditText.setFocusable(true);
                        viewHolder.commentEditText.setFocusableInTouchMode(true);
                        viewHolder.commentEditText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) viewHolder.commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                //广场背景跳转
                viewHolder.layoutTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                        gotoHomeInPage(entity, position);
                    }
                });

                //评论按钮点击
                viewHolder.releaseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read here, before setText("") clears the box further down;
                        // reading it after that would give an empty comment. addComment sends it
                        // to the server, and getContext() must be a BaseActivity for the keyboard
                        // to be hidden.
                        if (!viewHolder.commentEditText.getText().toString().equals("")) {
                            addComment(viewHolder.commentEditText.getText().toString(), entity);
                            ((BaseActivity) getContext()).hideKeyBoard();
                            // Builds a local comment from the current account with the time in
                            // Unix seconds, the same unit the comment rows parse. The inline list
                            // then shows only this new comment, and it is also appended to the
                            // entity so a later rebind includes it.
                            List<CommentEntity> list = new ArrayList<CommentEntity>();
                            CommentEntity cEntity = new CommentEntity();
                            cEntity.setContent(viewHolder.commentEditText.getText().toString());
                            cEntity.setUid(Account.getInstance().getUid());
                            CommentEntity.UserInfo userInfo = new CommentEntity.UserInfo();
                            userInfo.setName(Account.getInstance().getUsername());
                            userInfo.setPic(Account.getInstance().getPic());
                            cEntity.setTime(System.currentTimeMillis() / 1000 + "");
                            cEntity.setUserInfo(userInfo);
                            list.add(cEntity);
                            viewHolder.commentListView.setAdapter(getAdapter(list));
                            fixListViewHeight(viewHolder.commentListView);
                            entity.getCommentList().add(cEntity);
                            viewHolder.layoutComment.setVisibility(View.VISIBLE);
                            viewHolder.commentEditText.setText("");
                            viewHolder.layoutRelease.setVisibility(View.GONE);

                        }
                    }
                });

                // Existing comments are shown only when the list is non-empty and its first entry
                // has a user name. The "more comments" text and its click handler are set only for
                // three or more comments, and the text shows the total from getCommentNum.
                if (entity.getCommentList().size() > 0 && entity.getCommentList().get(0).getUserInfo().getName() != null) {
                    viewHolder.layoutComment.setVisibility(View.VISIBLE);
                    viewHolder.layoutRelease.setVisibility(View.GONE);
                    viewHolder.commentListView.setAdapter(getAdapter(entity.getCommentList()));
                    viewHolder.moreCommentText.setVisibility(View.VISIBLE);
                    fixListViewHeight(viewHolder.commentListView);
                    if (entity.getCommentList().size() >= 3) {
                        viewHolder.moreCommentText.setVisibility(View.VISIBLE);
                        viewHolder.moreCommentText.setText(getStr(R.string.more_comment, entity.getCommentNum()));
                        viewHolder.moreCommentText.setTextSize(11f);
                        viewHolder.moreCommentText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                                gotoHomeInPage(entity, position);
                            }
                        });
                    }
                } else {
                    // With no comments shown, the input area replaces the comment list and the box
                    // is made focusable for typing.
                    viewHolder.layoutComment.setVisibility(View.GONE);
                    viewHolder.layoutRelease.setVisibility(View.VISIBLE);
                    viewHolder.commentEditText.setFocusable(true);
                    viewHolder.commentEditText.setFocusableInTouchMode(true);
                }
            } else if (entity.getType() == 2) {
                // The long-story card hides the short-topic area. Its image is requested without a
                // size suffix, and in no-picture mode it gets a cycling colour and no dark
                // overlay.
                viewHolder.longTopicArea.setVisibility(View.VISIBLE);
                viewHolder.rlMood.setVisibility(View.GONE);
                viewHolder.longAuthor.setText(entity.getOwnName());
                viewHolder.longTitle.setText(entity.getTitle());
                if (AppApplication.isNoPic) {
                    int color = backgroundColorArr[position % backgroundColorArr.length];
                    viewHolder.longTopicBg.setBackgroundColor(getContext().getResources().getColor(color));
                    viewHolder.longTopicBlack.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(entity.getIcon(), viewHolder.longTopicBg);
                    viewHolder.longTopicBlack.setVisibility(View.VISIBLE);
                    viewHolder.longTopicBlack.getBackground().setAlpha(80);
                }

                viewHolder.longTopicArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LongStoryActivity.class);
                        // This screen reads the id under "topic_Id", which is not the "topic_id"
                        // key that gotoHomeInPage uses for the detail screen.
                        intent.putExtra("topic_Id", entity.getId());
                        intent.putExtra("praiseNum", entity.getPraiseNum());
                        intent.putExtra("commentNum", entity.getCommentNum());
                        intent.putExtra("title", entity.getTitle());
                        getContext().startActivity(intent);
                    }
                });
            }
            // Recycled holders may still show the order showcase from an earlier type-3 row, so
            // every other type hides it here.
            if (entity.getType() != 3) {
                viewHolder.rlShowOrder.setVisibility(View.GONE);
            }

        }

        private void countShare(String uid, String toid, String type) {
            // Sends the sharer, the shared item and the share type, and both success and failure
            // are ignored.
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("toId", toid);
            map.put("type", type);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.hotapp.example/app/userZone/countShare", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {

                }
            });
        }

        //显示更多评论列表更多评论
        private ABaseAdapter<CommentEntity, CommentViewHolder> getAdapter(List<CommentEntity> list) {
            // Wraps the given list in an adapter for the nested comment list. A row is filled only
            // when its user name is set, otherwise the recycled row keeps what it showed before,
            // and each time string must be numeric for parseLong.
            ABaseAdapter<CommentEntity, CommentViewHolder> cAdapter = new ABaseAdapter<CommentEntity, CommentViewHolder>(getContext(), list) {
                @Override
                protected int getItemLayoutViewId(int position) {
                    return R.layout.item_home_comment;
                }

                @Override
                protected CommentViewHolder getVieHolder(View view, int position) {
                    return new CommentViewHolder(view);
                }

                @Override
                protected void setViewHanlder(CommentViewHolder viewHolder, final CommentEntity entity, int position) {
                    if (entity.getUserInfo().getName() != null) {
                        viewHolder.contentText.setText(entity.getContent());
                        viewHolder.nameLabel.setText(entity.getUserInfo().getName());
                        ImageLoader.getInstance().displayImage(entity.getUserInfo().getPic().getSmall(), viewHolder.thumb);
                        viewHolder.dateLabel.setText(DataUtil.getStandardDate(Long.parseLong(entity.getTime())));
                        viewHolder.secretText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Blocks a private chat with oneself, as the topic-card chat
                                // button does, here comparing against the commenter's uid.
                                if (!Account.getInstance().getUid().equals(entity.getUserInfo().getUid())) {
                                    Intent intent = new Intent(getContext(), ChatActivity.class);
                                    intent.putExtra("uid", entity.getUserInfo().getUid());
                                    getContext().startActivity(intent);
                                } else {
                                    showToast("不能私信自己哦~", false);
                                }
                            }
                        });

                    }
                }
            };
            return cAdapter;
        }

        /**
         * The comment ListView sits inside a list row and cannot scroll there, so its height is
         * set to show every row. A new view is made for each item and measured with spec 0, which
         * is MeasureSpec.UNSPECIFIED, and one divider is added between each pair of rows. Three 60
         * px rows with 1 px dividers give 182 px.
         */
        public void fixListViewHeight(ListView listView) {
            ListAdapter listAdapter = listView.getAdapter();
            // An unset adapter leaves the height unchanged.
            if (listAdapter == null) {
                // nothing
                return;
            }
            // measure All items of listView
            // get total height of all items
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int size = 0; size < len; size++) {
                View listViewItem = listAdapter.getView(size, null, listView);
                listViewItem.measure(0, 0); // measure child view
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // With zero rows this sum is minus one divider height.
            params.height = totalHeight + listView.getDividerHeight()
                    * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }

        //转跳到详情界面
        private void gotoHomeInPage(HomePageEntity entity, int position) {
            // Passes the topic fields the detail screen reads. "title" and "content" both carry
            // the content, and isLike is true for any non-zero praise flag. "position" is the same
            // kind of row index that the refreshPraise receiver bounds-checks.
            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
            intent.putExtra("topic_id", entity.getId());
            intent.putExtra("title", entity.getContent());
            intent.putExtra("content", entity.getContent());
            intent.putExtra("topic_icon", entity.getIcon());
            intent.putExtra("commentNum", entity.getCommentNum());
            intent.putExtra("userType", entity.getUserType());
            intent.putExtra("ownname", entity.getOwnName());
            intent.putExtra("uid", entity.getOwnUid());
            intent.putExtra("viewNum", entity.getViewNum());
            intent.putExtra("isLike", entity.getHasPraise() != 0);
            intent.putExtra("position", position);
            intent.putExtra("isShowAuthIcon", entity.getIsShowAuthIcon());
            intent.putExtra("isV", entity.getIsV());
            getContext().startActivity(intent);
        }

        //广场发布评论
        private void addComment(String content, HomePageEntity entity) {
            // The count goes up before the request is sent and is not lowered if it fails, so the
            // card counts the comment either way.
            entity.setCommentNum(entity.getCommentNum() + 1);
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", String.valueOf(Account.getInstance().getUid()));
            map.put("topic_id", entity.getId());
            map.put("content", String.valueOf(content));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.hotapp.example/app/topic/addComment", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        // Only response code 0 shows the success toast, and any other code is
                        // silent.
                        if (code == 0) {
                            showToast("评论成功！", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    MyLog.v(msg);
                    showToast("评论失败，请重试！", false);
                }
            });
        }

    }

    // Fetches topic pages for the outer fragment's type, reading its cache, its flags and its
    // loading bar directly. The synchronous query returns null, so only queryAsync gives data.
    class HomePageQueryDate implements IDataQuery<HomePageEntity> {
        @Override
        public List<HomePageEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, IQueryDataResponse<List<HomePageEntity>> iResponse) {
            // The cached JSON for "hot_cache" + type is used whenever it exists and isGetMore is
            // false, for any page number. Otherwise page values below 4 go to the static pages and
            // higher ones to the server list, so page 4 is the first sent to queryTopicPhp.
            if (aCache.getAsJSONObject("hot_cache" + type) != null && !isGetMore) {
                iResponse.onSuccess(queryHotest(aCache.getAsJSONObject("hot_cache" + type), page));
            } else {
                if (page < 4) {
                    queryTopicHtml(page, iResponse);
                } else {
                    queryTopicPhp(page, iResponse);
                }

            }
        }

        /**
         * 获取热门帖子，取前四页缓存静态文件
         */
        private void queryTopicHtml(final int page, final IQueryDataResponse<List<HomePageEntity>> iResponse) {
            if(isRequestSuccess) {   //如果上一条请求仍然在执行，则不执行本次请求
                isRequestSuccess = false;
                // The static page URL is built from the tag type, the fixed sort value 2 and the
                // page number, and it is sent with empty parameters.
                String site = "http://www.hotapp.example/html/topicV17/topic_" + type + "_" + 2 + "_" + page + ".html";
                Map<String, String> map = new HashMap<String, String>();
                RequestParams params = HttpClient.getRequestParams(map);
                HttpClient.getAsync(site, params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        // Both flags are reset before parsing, so a parse error still frees the
                        // next request.
                        isGetMore = false;
                        isRequestSuccess = true;
                        try {
                            JSONObject data = response.getJSONObject("data");
                            if (data.getInt("count") > 0) {
                                // Only page values of 1 or below are cached, with 60 as the ACache
                                // save time. This is the data the cache path in queryAsync
                                // re-parses.
                                if (page <= 1) {
                                    aCache.put("hot_cache" + type, data, 60);
                                }
                                iResponse.onSuccess(queryHotest(data, page));
                            } else {
                                // A zero count answers with an empty list rather than a failure.
                                iResponse.onSuccess(new ArrayList<HomePageEntity>());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing "data" object or "count" is reported through this
                            // handler's own onFail, which passes the message on and frees the next
                            // request.
                            onFail(null, "", "没有更多评论！");
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        iResponse.onFail(msg);
                        loadingBar.setVisibility(View.GONE);
                        isRequestSuccess = true;
                    }
                });
            }
        }

        /**
         * 通过php接口获取热门文章
         */
        private void queryTopicPhp(final int page, final IQueryDataResponse<List<HomePageEntity>> iResponse) {
            String site = "http://www.hotapp.example/app/topic/homeTopicList";
            Map<String, String> map = new HashMap<>();
            // Sends a page size of 20, the same sort value 2 as the static pages, the tag type and
            // the page. Unlike queryTopicHtml, success here does not clear isGetMore.
            map.put("pageSize", String.valueOf(20));
            map.put("sort", "" + 2);
            map.put("tagType", type);
            map.put("page", String.valueOf(page));
            RequestParams params = HttpClient.getRequestParams(map);
            if(isRequestSuccess) {   //如果上一条请求仍然在执行，则不执行本次请求
                isRequestSuccess = false;
                HttpClient.postAsync(site, params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        isRequestSuccess = true;
                        try {
                            JSONObject data = response.getJSONObject("data");
                            if (data.getInt("count") > 0) {
                                iResponse.onSuccess(queryHotest(data, page));
                            } else {
                                iResponse.onSuccess(new ArrayList<HomePageEntity>());
                            }
                        } catch (JSONException e) {
                            onFail(null, "", "没有更多评论！");
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        iResponse.onFail(msg);
                        loadingBar.setVisibility(View.GONE);
                        isRequestSuccess = true;
                    }
                });
            }
        }

        /**
         * 解析返回的json
         */
        private ArrayList<HomePageEntity> queryHotest(JSONObject data, int page) {
            // Parses the "list" array into entities, setting each one's topic type and a hot flag
            // of "2" before parse reads its fields with the page number. A JSONException ends the
            // loop and keeps what was parsed before it: a failure at index 5 returns 5 entities,
            // and a missing "list" returns an empty list.
            ArrayList<HomePageEntity> list = new ArrayList<HomePageEntity>();
            JSONArray jsoList;
            try {
                jsoList = data.getJSONArray("list");
                for (int i = 0; i < jsoList.length(); i++) {
                    JSONObject jso = jsoList.getJSONObject(i);
                    HomePageEntity entity = new HomePageEntity();
                    entity.setTopicType(type);
                    entity.setIsHot("" + 2);
                    entity.parse(jso, page);
                    list.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }
    }

    // Holds the views of all three card kinds, because every row uses the same layout.
    // commentWatcher remembers the watcher added in the last bind so it can be removed on the next
    // one.
    static class TopicViewHolder extends BaseViewHolder {
        LinearLayout longTopicArea;
        TextView longTitle;
        TextView longAuthor;
        ImageView longTopicBg;
        ImageView longTopicBlack;
        RelativeLayout rlMood, rlShowOrder;
        TextView tvMoney, tvServiceTime, tvUserName, tvTime;
        Button btnShowOrder;
        TextView homePageAuthor;
        ImageView vLabel;
        RelativeLayout layoutTopicBtn;
        TextView topicText;
        TextView moreCommentText;
        RelativeLayout layoutTopic;
        EditText commentEditText;
        Button releaseText;
        LinearLayout layoutRelease;
        ListView commentListView;
        LinearLayout layoutComment;
        Button btnTopicWatch, btnTopicShare, btnTopicTalk;
        ImageView topicBg, blackBg;
        TextWatcher commentWatcher;

        public TopicViewHolder(View view) {
            super(view);
            longTopicArea = (LinearLayout) view.findViewById(R.id.long_topic_area);
            longTitle = (TextView) view.findViewById(R.id.long_topic_title);
            longAuthor = (TextView) view.findViewById(R.id.long_topic_author);
            longTopicBg = (ImageView) view.findViewById(R.id.long_topic_bg);
            longTopicBlack = (ImageView) view.findViewById(R.id.longAlphaBlack);
            rlMood = (RelativeLayout) view.findViewById(R.id.rl_mood);

            tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            tvServiceTime = (TextView) view.findViewById(R.id.tvServiceTime);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            btnShowOrder = (Button) view.findViewById(R.id.btnShowOrder);
            rlShowOrder = (RelativeLayout) view.findViewById(R.id.show_order);

            homePageAuthor = (TextView) view.findViewById(R.id.home_page_author);
            vLabel = (ImageView) view.findViewById(R.id.show_v_label);
            layoutTopicBtn = (RelativeLayout) view.findViewById(R.id.layoutTopicBtn);
            topicText = (TextView) view.findViewById(R.id.tvTopicContent);
            moreCommentText = (TextView) view.findViewById(R.id.moreCommentTv);
            layoutTopic = (RelativeLayout) view.findViewById(R.id.layoutTopic);
            commentEditText = (EditText) view.findViewById(R.id.homeCommentEditText);
            releaseText = (Button) view.findViewById(R.id.homeReleaseText);
            layoutRelease = (LinearLayout) view.findViewById(R.id.layoutHomeRelease);
            commentListView = (ListView) view.findViewById(R.id.commentListView);
            layoutComment = (LinearLayout) view.findViewById(R.id.layoutComment);
            btnTopicWatch = (Button) view.findViewById(R.id.btnTopicWatch);
            btnTopicShare = (Button) view.findViewById(R.id.btnTopicShare);
            btnTopicTalk = (Button) view.findViewById(R.id.btnTopicTalk);
            topicBg = (ImageView) view.findViewById(R.id.topicBgImg);
            blackBg = (ImageView) view.findViewById(R.id.alphaBlack);
        }
    }

    //展示广场更多评论
    class CommentViewHolder extends BaseViewHolder {
        /**
         * Views for one row of the nested comment list, filled by the adapter built in getAdapter.
         */
        ImageView thumb;
        TextView nameLabel;
        TextView dateLabel;
        TextView contentText;
        ImageView secretText;

        public CommentViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.homeThumb);
            nameLabel = (TextView) view.findViewById(R.id.homeNameLabel);
            dateLabel = (TextView) view.findViewById(R.id.homeDateLabel);
            contentText = (TextView) view.findViewById(R.id.homeContentText);
            secretText = (ImageView) view.findViewById(R.id.homeSecretText);
        }
    }
}

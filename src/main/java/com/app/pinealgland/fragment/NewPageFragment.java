/*
 * Shows a pull-to-refresh, paged list of home-page topics for one topic type and renders each row
 * in one of three layouts chosen by the entry's numeric type: an order showcase (3), a long-story
 * card (2), or a mood post with an inline comment box (any other value). Data flows from
 * HomePageAdapter through HomePageQueryDate, which picks a cached HTML list for negative pages or
 * the topic list API otherwise, parses the JSON into HomePageEntity objects and hands them back to
 * the adapter. Every load ends in mQueryCallBack, which stops the refresh animation and hides the
 * loading bar. The shared flag isRequestSuccess lets only one list request run at a time. A
 * broadcast receiver registered in onViewCreated and removed in onDestroy patches praise and
 * comment counts in place and tracks connectivity.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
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

/**
 * The fragment owns the list view, its adapter and the flags that the nested adapter, query and
 * receiver classes all read and write, so those classes are inner classes rather than static ones.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class NewPageFragment extends BaseFragment {

    // Assigned in initPtrListView; queryData null-checks it, and mQueryCallBack calls
    // onRefreshComplete on it after every load, successful or not.
    private PullToRefreshListView ptrListView;
    private TextView likeCount;

    // A floating button area that is hidden as soon as the user starts a touch scroll, and is
    // animated back in only on the first such scroll.
    private RelativeLayout listenerLayout;

    // Created with a page size of 30 in initPtrListView; queryData, the pull listeners, addTopic
    // and the praise receiver all go through this one instance.
    private HomePageAdapter adapter;
    private List<HomePageEntity> newestList = new ArrayList<HomePageEntity>();

    // Written by the addComment callbacks: true when the server answers with code 0, false when
    // the request fails.
    private boolean isComment;
    // Becomes true when the first fade-in starts. After that, touch scrolls still hide
    // listenerLayout but no longer queue the drop-in animation that brings it back.
    private boolean isShow;

    private boolean hasShowUpdate = false;

    // Set to true by both pull gestures and cleared when the cached HTML list loads successfully;
    // setGetMore lets other code set it directly.
    private boolean isGetMore;

    private ProgressBar loadingBar;

    // Acts as a one-request-at-a-time gate shared by queryTopicHtml and queryTopicPhp. Each sets
    // it to false before sending and back to true in success or failure. While it is false, a new
    // query call returns without ever calling its response.
    private boolean isRequestSuccess = true;

    // Ten fallback colours used in no-picture mode, picked by row position modulo 10. For example,
    // position 13 gives index 3, which is no_pic_dark_blue, so neighbouring rows get different
    // colours.
    private int[] backgroundColorArr = new int[]{R.color.no_pic_blue, R.color.no_pic_blue_green, R.color.no_pic_brown, R.color.no_pic_dark_blue, R.color.no_pic_dark_brown, R.color.no_pic_dark_green, R.color.no_pic_dark_purple, R.color.no_pic_green, R.color.no_pic_pink, R.color.no_pic_purple};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hot_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Caches images on disk only, not in memory, and decodes them as RGB_565, which uses 2
        // bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Three loader threads and a memory cache of 1024 * 1024 * 2 = 2,097,152 bytes. These
        // settings apply to the process-wide ImageLoader singleton that every row and comment
        // thumbnail uses.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options)
                .threadPoolSize(3)
                .memoryCacheSize(1024 * 1024 * 2)
                .build();
        ImageLoader.getInstance().init(config);
        // The arguments must be non-null, or this throws. The "type" value replaces the field
        // default of "1" and is later sent as tagType, built into the cached HTML file name and
        // stamped on every parsed entity.
        type = getArguments().getString("type");
        // The adapter must exist before the receiver is registered and before the first query,
        // because both use it.
        initPtrListView(view);
        initListenerBtn(view);

        registerBoradcastReceiver();

        loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);

        // The first load is posted to the main-thread handler, so it starts after onViewCreated
        // has returned rather than during view creation.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!hasShowUpdate) {
                    hasShowUpdate = true;
                }
                queryData();
            }
        }, 1000);

    }

    // Shows the pull-to-refresh spinner unless Topic reports entries for the current type, then
    // asks the adapter to reload from the first page. mQueryCallBack hides the spinner and loading
    // bar when the load ends.
    private void queryData() {
        try {
            if (ptrListView != null) {
                if (!Topic.isContainByTopicType(type))
                    ptrListView.setRefreshing();
            }
            adapter.refleshAsync(mQueryCallBack);
        } catch (Exception e) {
        }
    }

    public void setGetMore(boolean isGetMore) {
        this.isGetMore = isGetMore;
    }

    @Override
    public void onResume() {
        // The page name given to onPageStart must match the one given to onPageEnd in onPause, so
        // the analytics library can pair them into one page visit.
        MobclickAgent.onPageStart("FaxianActivity"); //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("FaxianActivity");
        super.onPause();
    }

    // The topic tag type of this list instance; addTopic's "type" bundle key is a separate
    // user-type value and does not touch this field.
    private String type = "1";

    public void setType(String type) {
        this.type = type;
    }

    // Public entry point that repeats the initial load, including the spinner rule in queryData.
    public void refreshAdapter() {
        queryData();
    }

    // The button does not open a screen itself. It checks rb_zhibo in the host activity's bottom
    // RadioGroup, so the host layout must contain rg_main_bottom_navigation_bar or this throws a
    // NullPointerException.
    private void initListenerBtn(View content) {
        listenerLayout = (RelativeLayout) content.findViewById(R.id.listener_layout);
        ImageButton listenerBtn = (ImageButton) content.findViewById(R.id.listenerBtn);

        listenerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup rg = (RadioGroup) getActivity().findViewById(R.id.rg_main_bottom_navigation_bar);
                rg.check(R.id.rb_zhibo);
            }
        });
    }

    // Builds an entity from the bundle and inserts it at the top of the list without a server
    // reload. The "author" and "type" keys must be present, because equals is called on them
    // directly.
    public void addTopic(Bundle bundle) {

        HomePageEntity entity = new HomePageEntity();
        entity.setContent(bundle.getString("content"));
        entity.setIcon(bundle.getString("uri"));
        entity.setOwnUid(bundle.getString("uid"));
        entity.setOwnName(bundle.getString("author"));
        entity.setId(bundle.getString("topic_id"));
        entity.setUserType(bundle.getString("type"));
        entity.setType(bundle.getInt("topic_type"));
        // The auth icon is set only when the author is the logged-in user's name and the user type
        // is "1"; every other combination gets 0.
        if (bundle.getString("author").equals(Account.getInstance().getUsername()) && bundle.getString("type").equals("1")) {
            entity.setIsShowAuthIcon(1);
        } else {
            entity.setIsShowAuthIcon(0);
        }

        adapter.addItemPosition(entity, 0);

    }

    private void initPtrListView(View content) {
        ptrListView = (PullToRefreshListView) content.findViewById(R.id.pptrListView);
        ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the start of a finger-driven scroll reacts; fling and idle states fall
                // through unchanged.
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        listenerLayout.setVisibility(View.GONE);
                        if (!isShow) {
                            // The 1 ms fade-in mainly serves as a trigger: its start marks isShow,
                            // and its end chains a 1000 ms DropOut that brings listenerLayout back
                            // into view.
                            YoYo.with(Techniques.FadeIn).duration(1).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    isShow = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    YoYo.with(Techniques.DropOut).duration(1000).playOn(listenerLayout);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }
                            }).playOn(listenerLayout);
                        }
                        break;
                }
            }


            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Drops the entries Topic holds for this type before reloading from the first
                // page, so the pull-down fetches fresh data.
                Topic.removeTopicByTopicType(type, "1");

                isGetMore = true;
                adapter.refleshAsync(mQueryCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                isGetMore = true;
                // A pull-up asks the adapter for the next page and leaves the rows already shown
                // in place.
                adapter.queryDataAsync(mQueryCallBack);
            }
        });

        // The page size of 30 goes to PageAdapter; the API request in queryTopicPhp sends its own
        // fixed pageSize.
        adapter = new HomePageAdapter(getActivity(), 30);
        ptrListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations made in registerBoradcastReceiver are removed here: the
        // activity-level one and the LocalBroadcastManager one.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    // One item layout serves every row type. setViewHanlder switches sections on and off per
    // entity type. Because view holders are recycled, each branch sets the visibility, listeners
    // and text it depends on.
    class HomePageAdapter extends PageAdapter<HomePageEntity, TopicViewHolder> {

        TopicViewHolder mViewHolder;

        private NewListenerFragment newListenerFragment;

        public HomePageAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<HomePageEntity> getDataQuery() {
            // Returns a new query object on each call; it holds no state of its own and reads
            // type, isRequestSuccess and loadingBar from the fragment.
            return new HomePageQueryDate();
        }

        @Override
        protected int getItemLayoutViewId(int itemViewType) {
            return R.layout.item_home_list;
        }

        @Override
        protected TopicViewHolder getVieHolder(View contentView,
                                               int position) {
            return new TopicViewHolder(contentView);
        }

        @Override
        protected void setViewHanlder(final TopicViewHolder viewHolder, final HomePageEntity entity, final int position) {

            // Order showcase row. The title holds packed fields that StringUtil.splitString
            // separates: [0] amount text, [1] a time in Unix seconds, [2] service minutes, [3]
            // user name. The title must yield at least four parts and a numeric second field.
            if (entity.getType() == 3) {
                viewHolder.longTopicArea.setVisibility(View.GONE);
                viewHolder.rlShowOrder.setVisibility(View.VISIBLE);
                viewHolder.rlMood.setVisibility(View.VISIBLE);
                String str[] = StringUtil.splitString(entity.getTitle());
                viewHolder.tvMoney.setText(str[0]);
                // Seconds are scaled to milliseconds for Date. For example, a str[1] of 600
                // becomes 600000 ms.
                viewHolder.tvTime.setText(DateUtil.getInstance().getDateString(new Date(Long.parseLong(str[1]) * 1000)));
                viewHolder.tvServiceTime.setText("本次服务仅用" + str[2] + "分钟");
                viewHolder.tvUserName.setText(str[3]);
                viewHolder.btnShowOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routing depends on the current user's type. Type "1" jumps to the
                        // listener tab with listenerType set to 1, restarts MainActivity and
                        // finishes this one. Type "2" shows a pending-review toast. Any other
                        // value opens the apply page.
                        if("1".equals(Account.getInstance().getUser().type)) {
                            AppApplication.listenerType=1;
                            AppApplication.mainActivity.check(R.id.rb_listener);
                            newListenerFragment = AppApplication.mainActivity.getNewListenerFragment();
                            newListenerFragment.checkByType();

                            newListenerFragment.displayBackBtn();
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }else if("2".equals(Account.getInstance().getUser().type)){
                            ToastHelper.toast(getActivity(),"慧员认证中，请耐心等候...");
                        }else{
                            getActivity().startActivity(new Intent(getActivity(), ApplyListenerWebActivity.class));
                        }

                    }
                });
            } else if (entity.getType() == 2) {
                viewHolder.longTopicArea.setVisibility(View.VISIBLE);
                viewHolder.rlMood.setVisibility(View.GONE);
                viewHolder.longAuthor.setText(entity.getOwnName());
                viewHolder.longTitle.setText(entity.getTitle());

                // In no-picture mode the card gets a position-based solid colour and the dark
                // overlay is hidden. Otherwise the cover image is loaded and the overlay is shown.
                if (AppApplication.isNoPic) {
                    int color = backgroundColorArr[position % backgroundColorArr.length];
                    viewHolder.longTopicBg.setBackgroundColor(getContext().getResources().getColor(color));
                    viewHolder.longTopicBlack.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(entity.getIcon(), viewHolder.longTopicBg);
                    viewHolder.longTopicBlack.setVisibility(View.VISIBLE);
                    // An alpha of 80 out of 255 makes the overlay about 31% opaque, so the white
                    // title stays readable over bright images.
                    viewHolder.longTopicBlack.getBackground().setAlpha(80);
                }

                viewHolder.longTopicArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the topic id, counts and title to the long-story screen, with
                        // "hide" set to true.
                        Intent intent = new Intent(getContext(), LongStoryActivity.class);
                        intent.putExtra("topic_Id", entity.getId());
                        intent.putExtra("praiseNum", entity.getPraiseNum());
                        intent.putExtra("commentNum", entity.getCommentNum());
                        intent.putExtra("title", entity.getTitle());
                        intent.putExtra("hide", true);
                        getContext().startActivity(intent);
                    }
                });


            } else {
                viewHolder.longTopicArea.setVisibility(View.GONE);
                viewHolder.rlShowOrder.setVisibility(View.GONE);
                viewHolder.rlMood.setVisibility(View.VISIBLE);
                // Mood-post branch; the holder last bound here is also kept in mViewHolder.
                mViewHolder = viewHolder;
                WindowManager wm = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                // The screen width in pixels is used as the height of a MATCH_PARENT-wide block,
                // so the topic image area is square. For example, a 1080 px wide display gives a
                // 1080 px tall block.
                int width = wm.getDefaultDisplay().getWidth();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, width);
                viewHolder.topicText.setText(entity.getContent());
                // An empty or null view count is shown as "1" rather than a blank button.
                viewHolder.btnTopicWatch.setText(TextUtils.isEmpty(entity.getViewNum()) ? "1" : entity.getViewNum());
                viewHolder.vLabel.setVisibility(View.GONE);
                viewHolder.layoutTopic.setLayoutParams(params);
                viewHolder.topicBg.setLayoutParams(params);
                viewHolder.topicBg.setScaleType(ImageView.ScaleType.FIT_XY);

                // In no-picture mode the background gets a position-based colour, and the
                // overlay's size, scale and alpha are left unchanged.
                if (AppApplication.isNoPic) {
                    int color = backgroundColorArr[position % backgroundColorArr.length];
                    viewHolder.topicBg.setBackgroundColor(getContext().getResources().getColor(color));
                } else {
                    viewHolder.blackBg.setLayoutParams(params);
                    viewHolder.blackBg.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.blackBg.getBackground().setAlpha(80);
                    ImageLoader.getInstance().displayImage(
                            entity.getIcon(), viewHolder.topicBg);
                }


                viewHolder.homePageAuthor.setText(getStr(R.string.home_page_author, entity.getOwnName()));
                viewHolder.moreCommentText.setVisibility(View.GONE);

                viewHolder.btnTopicShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the share on the server with share type "8" and does not wait
                        // for the answer before opening the share sheet.
                        countShare(Account.getInstance().getUid(), entity.getId(), "8");
                        ShareHelper.getInstance().shareTopic(getActivity(), entity.getContent(), entity.getIcon(), entity.getId(), entity.getContent());
                    }
                });

                viewHolder.btnTopicTalk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a chat with the topic owner unless the owner is the current user,
                        // in which case a toast refuses.
                        if (!Account.getInstance().getUid().equals(entity.getOwnUid())) {
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("uid", entity.getOwnUid());
                            getContext().startActivity(intent);
                        } else {
                            showToast("不能私信自己哦~", false);
                        }
                    }
                });

                viewHolder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        // Before opening the detail screen, the row's loaded background drawable
                        // is stored in a static application field.
                        AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                        gotoHomeInPage(entity, position);
                    }
                });

                // Holders are recycled, so the watcher left by the previous binding must be
                // removed first. Otherwise several watchers would pile up on one EditText, and old
                // ones would keep acting on it.
                if (viewHolder.commentWatcher != null) {
                    viewHolder.commentEditText.removeTextChangedListener(viewHolder.commentWatcher);
                }
                viewHolder.commentWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The send button is disabled and greyed out while the box is empty, and
                        // enabled in black as soon as it has text.
                        if (s.length() == 0) {
                            viewHolder.releaseText.setClickable(false);
                            viewHolder.releaseText
                                    .setTextColor( getContext().getResources().getColor(R.color.gainsboro));
                        } else {
                            viewHolder.releaseText.setClickable(true);
                            viewHolder.releaseText.setTextColor(Color.BLACK);
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Text longer than 200 characters is cut back to its first 200, and a
                        // toast is shown. For example, 205 characters become 200. The setText call
                        // fires this watcher again at length 200, which does not trigger another
                        // cut.
                        if (s.length() > 200) {
                            showToast("最少输入一个中文最多输入200个文字", false);
                            viewHolder.commentEditText.setText(viewHolder.commentEditText.getText().toString().subSequence(0, 200));
                        }
                    }
                };
                viewHolder.commentEditText.addTextChangedListener(viewHolder.commentWatcher);
                // On finger-up, the touched row's position is recorded in index. Returning false
                // lets the EditText still handle the touch, so it takes focus and opens the
                // keyboard.
                viewHolder.commentEditText
                        .setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    index = position;
                                }
                                return false;


                            }
                        });
                // Focus is cleared on every bind and given back only to the row whose position
                // equals index. This keeps the focused comment box tied to its list position
                // rather than to the recycled view.
                viewHolder.commentEditText.clearFocus();
                if (index != -1) {
                    if (index == position)
                        viewHolder.commentEditText.requestFocus();
                }
                // Tapping the topic image block stores its drawable and opens the detail screen
                // for this entry.
                viewHolder.layoutTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                        gotoHomeInPage(entity, position);
                    }
                });
                viewHolder.layoutTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                        gotoHomeInPage(entity, position);
                    }
                });
                viewHolder.releaseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only non-empty text is sent. The text is read several times here, and
                        // the box is cleared only at the end, so each read sees the same content.
                        if (!viewHolder.commentEditText.getText().toString()
                                .equals("")) {
                            addComment(viewHolder.commentEditText.getText().toString(), entity);
                            ((BaseActivity) getContext()).hideKeyBoard();
                            // Builds a local comment from the account's uid, name and picture so
                            // it shows at once without waiting for the server. The comment list
                            // then shows only this new comment.
                            List<CommentEntity> list = new ArrayList<CommentEntity>();
                            CommentEntity cEntity = new CommentEntity();
                            cEntity.setContent(viewHolder.commentEditText.getText()
                                    .toString());
                            cEntity.setUid(Account.getInstance().getUid());
                            CommentEntity.UserInfo userInfo = new CommentEntity.UserInfo();
                            userInfo.setName(Account.getInstance().getUsername());
                            userInfo.setPic(Account.getInstance().getPic());
                            // Stored as Unix seconds in a string, because the comment adapter
                            // parses the time with Long.parseLong and formats it with
                            // DataUtil.getStandardDate.
                            cEntity.setTime((System.currentTimeMillis() / 1000) + "");
                            cEntity.setUserInfo(userInfo);
                            list.add(cEntity);
                            viewHolder.commentListView.setAdapter(getAdapter(list));
                            fixListViewHeight(viewHolder.commentListView);
                            // The comment is also added to the entity's list, so a later rebind of
                            // this row takes the comment-display branch below.
                            entity.getCommentList().add(cEntity);
                            viewHolder.layoutComment.setVisibility(View.VISIBLE);
                            viewHolder.commentEditText.setText("");
                            viewHolder.layoutRelease.setVisibility(View.GONE);
                        }

                    }
                });

                // The comment list is shown only when there is at least one comment and the first
                // has a user name. Otherwise the input area is shown and made focusable by touch.
                if (!(entity.getCommentList().size() > 0
                        && entity.getCommentList().get(0).getUserInfo().getName() != null)) {
                    viewHolder.layoutComment.setVisibility(View.GONE);
                    viewHolder.layoutRelease.setVisibility(View.VISIBLE);
                    viewHolder.commentEditText.setFocusable(true);
                    viewHolder.commentEditText.setFocusableInTouchMode(true);

                } else {
                    viewHolder.layoutComment.setVisibility(View.VISIBLE);
                    viewHolder.layoutRelease.setVisibility(View.GONE);
                    viewHolder.commentListView.setAdapter(getAdapter(entity.getCommentList()));
                    viewHolder.moreCommentText.setVisibility(View.VISIBLE);
                    fixListViewHeight(viewHolder.commentListView);
                    if (!(entity.getCommentList().size() < 1)) {
                        // The "more comments" label is formatted with the entity's total comment
                        // count, not the number of comments shown.
                        viewHolder.moreCommentText.setText(getStr(R.string.more_comment, entity.getCommentNum()));
                        viewHolder.moreCommentText.setTextSize(11);
                        viewHolder.moreCommentText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppApplication.topicBackgound = viewHolder.topicBg.getDrawable();
                                gotoHomeInPage(entity, position);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Sends the share count to the server without waiting for a result. Both handlers are
         * empty, so success and failure look the same to the user.
         */
        private void countShare(String uid, String toid, String type) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("toId", toid);
            map.put("type", type);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/userZone/countShare", params,
                    new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                        }

                        @Override
                        protected void onFail(Throwable error, String code, String msg) {
                        }
                    });
        }

        /**
         * Wraps the given list in a new ABaseAdapter that uses the item_home_comment layout. Rows
         * are filled in only when the comment's user name is non-null.
         */
        private ABaseAdapter<CommentEntity, CommentViewHolder> getAdapter(List<CommentEntity> list) {
            ABaseAdapter<CommentEntity, CommentViewHolder> cAdapter = new ABaseAdapter<CommentEntity, CommentViewHolder>(
                    getContext(), list) {

                @Override
                protected int getItemLayoutViewId(int itemViewType) {
                    return R.layout.item_home_comment;
                }

                @Override
                protected CommentViewHolder getVieHolder(View contentView,
                                                         int position) {
                    return new CommentViewHolder(contentView);
                }

                @Override
                protected void setViewHanlder(CommentViewHolder viewHolder,
                                              final CommentEntity entity, int position) {
                    if (entity.getUserInfo().getName() != null) {
                        viewHolder.contentText.setText(entity.getContent());
                        viewHolder.nameLabel.setText(entity.getUserInfo()
                                .getName());
                        // The avatar uses the small size of the commenter's picture, so the user
                        // info must carry a non-null picture.
                        ImageLoader.getInstance().displayImage(
                                entity.getUserInfo().getPic().getSmall(),
                                viewHolder.thumb);
                        // The comment time must be numeric seconds, or Long.parseLong throws.
                        viewHolder.dateLabel.setText(DataUtil
                                .getStandardDate(Long.parseLong(entity
                                        .getTime())));
                        viewHolder.secretText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts a chat with the commenter unless the commenter is the
                                // current user.
                                if (!Account.getInstance().getUid()
                                        .equals(entity.getUserInfo().getUid())) {
                                    Intent intent = new Intent(getContext(),
                                            ChatActivity.class);
                                    intent.putExtra("uid", entity.getUserInfo()
                                            .getUid());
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

        /*
          * 重新计算ListView的高度
          */
        public void fixListViewHeight(ListView listView) {
            // 如果没有设置数据适配器，则ListView没有子项，返回。
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            // A nested ListView inside a list row is given a fixed height equal to all of its
            // items, so every comment shows without inner scrolling.
            int totalHeight = 0;
            for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
                // Each item is inflated fresh with a null convertView and measured with measure(0,
                // 0), that is, UNSPECIFIED in both directions, so its natural height is summed.
                View listViewItem = listAdapter.getView(index, null, listView);
                // 计算子项View的宽、高
                listViewItem.measure(0, 0);
                // 计算所有子项的高度和
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit between items, so there is one fewer than the item count. For example,
            // three 60 px items with a 2 px divider give 180 + 2 * 2 = 184 px.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }

        /**
         * Position of the row whose comment box was last tapped; -1 means no row has been tapped
         * yet.
         */
        private int index = -1;

        /**
         * Opens the topic detail screen with the entry's fields. "isLike" is true when hasPraise
         * is non-zero, and the adapter position travels as "position", which is the same key the
         * refreshPraise receiver reads.
         */
        private void gotoHomeInPage(HomePageEntity entity, int position) {
            Intent intent = new Intent(getContext(), TopicDetailActivity.class);
            intent.putExtra("topic_id", entity.getId());
            intent.putExtra("showOrderTitle", entity.getTitle());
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
            intent.putExtra("isShowAuthIcon",entity.getIsShowAuthIcon());
            intent.putExtra("isV",entity.getIsV());
            intent.putExtra("type",entity.getType());

            getContext().startActivity(intent);
        }

        private void addComment(String content, final HomePageEntity topic) {
            // The comment count is raised locally before the request is sent and is not lowered
            // again if the request fails.
            topic.setCommentNum(topic.getCommentNum() + 1);
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", String.valueOf(Account.getInstance().getUid()));
            map.put("topic_id", topic.getId());
            map.put("content", String.valueOf(content));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/topic/addComment", params,
                    new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                            try {
                                int code = response.getInt("code");
                                // Only code 0 sets isComment and shows the success toast; any
                                // other code in a successful HTTP reply produces no message.
                                if (code == 0) {
                                    isComment = true;
                                    showToast("评论成功！", false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFail(Throwable error, String code, String msg) {
                            isComment = false;
                            showToast("评论失败，请重试！", false);
                        }
                    });
        }

    }

    // A single holder covers all three row variants, so it binds every section's views up front.
    // commentWatcher remembers the watcher attached to commentEditText, so the next binding can
    // remove it.
    class TopicViewHolder extends BaseViewHolder {

        LinearLayout longTopicArea;
        TextView longTitle;
        TextView longAuthor;
        ImageView longTopicBg;
        ImageView longTopicBlack;
        RelativeLayout rlMood;
        RelativeLayout rlShowOrder;
        TextView tvMoney;
        TextView tvTime;
        TextView tvServiceTime;
        TextView tvUserName;
        Button btnShowOrder;
        TextView homePageAuthor;
        TextView topicText;
        TextView moreCommentText;
        LinearLayout layoutComment;
        LinearLayout layoutRelease;
        Button releaseText;
        ListView commentListView;
        EditText commentEditText;
        RelativeLayout layoutTopic;
        Button btnTopicWatch;
        Button btnTopicShare;
        Button btnTopicTalk;
        RelativeLayout layoutTopicBtn;
        ImageView vLabel;
        ImageView topicBg;
        ImageView blackBg;
        TextWatcher commentWatcher;

        public TopicViewHolder(View contentView) {
            super(contentView);
            longTopicArea = (LinearLayout) contentView.findViewById(R.id.long_topic_area);
            longTitle = (TextView) contentView.findViewById(R.id.long_topic_title);
            longAuthor = (TextView) contentView.findViewById(R.id.long_topic_author);
            longTopicBg = (ImageView) contentView.findViewById(R.id.long_topic_bg);
            longTopicBlack = (ImageView) contentView.findViewById(R.id.longAlphaBlack);
            rlMood = (RelativeLayout) contentView.findViewById(R.id.rl_mood);
            tvMoney = (TextView) contentView.findViewById(R.id.tvMoney);
            tvServiceTime = (TextView) contentView.findViewById(R.id.tvServiceTime);
            tvUserName = (TextView) contentView.findViewById(R.id.tvUserName);
            tvTime = (TextView) contentView.findViewById(R.id.tvTime);
            btnShowOrder = (Button) contentView.findViewById(R.id.btnShowOrder);
            homePageAuthor = (TextView) contentView
                    .findViewById(R.id.home_page_author);
            vLabel = (ImageView) contentView
                    .findViewById(R.id.show_v_label);
            layoutTopicBtn = (RelativeLayout) contentView
                    .findViewById(R.id.layoutTopicBtn);
            topicText = (TextView) contentView
                    .findViewById(R.id.tvTopicContent);
            moreCommentText = (TextView) contentView
                    .findViewById(R.id.moreCommentTv);
            layoutTopic = (RelativeLayout) contentView
                    .findViewById(R.id.layoutTopic);
            commentEditText = (EditText) contentView
                    .findViewById(R.id.homeCommentEditText);
            releaseText = (Button) contentView
                    .findViewById(R.id.homeReleaseText);
            rlShowOrder = (RelativeLayout) contentView.findViewById(R.id.show_order);
            layoutRelease = (LinearLayout) contentView
                    .findViewById(R.id.layoutHomeRelease);
            commentListView = (ListView) contentView
                    .findViewById(R.id.commentListView);
            layoutComment = (LinearLayout) contentView
                    .findViewById(R.id.layoutComment);
            btnTopicWatch = (Button) contentView
                    .findViewById(R.id.btnTopicWatch);
            btnTopicShare = (Button) contentView
                    .findViewById(R.id.btnTopicShare);
            btnTopicTalk = (Button) contentView
                    .findViewById(R.id.btnTopicTalk);
            topicBg = (ImageView) contentView.findViewById(R.id.topicBgImg);
            blackBg = (ImageView) contentView.findViewById(R.id.alphaBlack);
        }
    }

    // Static because it only looks up the comment row's views and needs no reference to the
    // fragment.
    static class CommentViewHolder extends BaseViewHolder {

        ImageView thumb;

        TextView nameLabel;

        TextView dateLabel;

        TextView contentText;
        ImageView secretText;

        public CommentViewHolder(View contentView) {
            super(contentView);
            thumb = (ImageView) contentView.findViewById(R.id.homeThumb);
            nameLabel = (TextView) contentView
                    .findViewById(R.id.homeNameLabel);
            dateLabel = (TextView) contentView
                    .findViewById(R.id.homeDateLabel);
            contentText = (TextView) contentView
                    .findViewById(R.id.homeContentText);
            secretText = (ImageView) contentView
                    .findViewById(R.id.homeSecretText);
        }
    }

    // Success and failure end the same way: the pull-to-refresh animation stops and the loading
    // bar is hidden. The row count and the error text are not used.
    private PageAdapter.IQueryCallBack mQueryCallBack = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int count) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String error) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }
    };

    // Supplies pages to the adapter through queryAsync; the synchronous query returns null.
    class HomePageQueryDate implements IDataQuery<HomePageEntity> {


        @Override
        public List<HomePageEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, int pageSize,
                               final IQueryDataResponse<List<HomePageEntity>> iResponse) {
            // Negative page numbers are served from the server's cached HTML topic list; zero and
            // positive numbers go to the topic list API.
            if (page < 0) {
                /*
                * 服务器缓存的话题列表
                * */
                queryTopicHtml(page, iResponse);
            } else {
                queryTopicPhp(page, iResponse);
            }
        }

        private void queryTopicHtml(final int page, final IQueryDataResponse<List<HomePageEntity>> iResponse) {
            if (isRequestSuccess) {
                isRequestSuccess = false;
                // The file name is built from the tag type and page number. For example, type "1"
                // and page -1 give topic_1_1_-1.html. The request carries an empty parameter map.
                String site = "http://www.app-server.example/html/topic/topic_" + type + "_1_" + page
                        + ".html";
                Map<String, String> map = new HashMap<String, String>();

                RequestParams params = HttpClient.getRequestParams(map);

                HttpClient.getAsync(site, params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.v("" + response.toString());
                        isGetMore = false;
                        isRequestSuccess = true;
                        JSONObject data = null;
                        try {
                            data = response.getJSONObject("data");
                            // When count is 0, iResponse.onSuccess receives an empty list. Only a
                            // JSON error or a transport failure reports a failure.
                            if (data.getInt("count") > 0) {
                                iResponse.onSuccess(queryNewest(data, page));
                            } else {
                                iResponse.onSuccess(new ArrayList<HomePageEntity>());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON errors are sent to this handler's own onFail, so the adapter
                            // still gets its failure callback and the request gate is reopened.
                            onFail(null, "", "没有更多评论！");
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        iResponse.onFail(msg);
                        // The loading bar is also hidden here, as well as in mQueryCallBack.
                        loadingBar.setVisibility(View.GONE);
                        isRequestSuccess = true;
                    }
                });

            }
        }


        private void queryTopicPhp(final int page, final IQueryDataResponse<List<HomePageEntity>> iResponse) {
            // Sends pageSize 20, sort 1, the fragment's type as tagType, and the requested page.
            // The gate is checked only after the parameters are built.
            String site = "http://www.app-server.example/app/topic/homeTopicListV17";
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageSize", String.valueOf(20));
            map.put("sort", "1");
            map.put("tagType", type);
            map.put("page", String.valueOf(page));

            RequestParams params = HttpClient.getRequestParams(map);
            if (isRequestSuccess) {
                isRequestSuccess = false;
                HttpClient.postAsync(site, params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        isRequestSuccess = true;
                        JSONObject data = null;
                        try {
                            data = response.getJSONObject("data");
                            if (data.getInt("count") > 0) {
                                iResponse.onSuccess(queryNewest(data, page));
                            } else {
                                iResponse.onSuccess(new ArrayList<HomePageEntity>());
                            }
                        } catch (JSONException e) {
                            // Same routing as the HTML path: a parse error becomes a failure,
                            // which reopens isRequestSuccess.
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
         * Each element of the "list" array becomes an entity stamped with the current type and
         * isHot "1" before it parses its own fields with the page number. If an element fails to
         * parse, the entries built so far are returned. For example, if the third of five is
         * malformed, two entries come back.
         */
        private ArrayList<HomePageEntity> queryNewest(JSONObject data, int page) {
            ArrayList<HomePageEntity> list = new ArrayList<HomePageEntity>();
            JSONArray jsoList2;
            try {
                jsoList2 = data.getJSONArray("list");
                for (int i = 0; i < jsoList2.length(); i++) {
                    JSONObject jso = jsoList2.getJSONObject(i);
                    HomePageEntity entity = new HomePageEntity();
                    entity.setTopicType(type);
                    entity.setIsHot("1");
                    entity.parse(jso, page);
                    list.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }


    }

    // Handles praise updates and network changes in one receiver; the same instance is registered
    // globally and locally.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refreshPraise")) {
                int position = intent.getIntExtra("position", 0);
                // The position is bounds-checked against the adapter. For example, with 10 rows,
                // position 10 or -1 is ignored rather than throwing.
                if (adapter.getCount() > 0 && position >= 0 && position < adapter.getCount()) {
                    HomePageEntity rEntity = adapter.getItem(position);
                    rEntity.setPraiseNum(rEntity.getPraiseNum() + 1);
                    rEntity.setHasPraise(1);
                    // The comment count is replaced with the broadcast value, not incremented, and
                    // a missing extra sets it to 0.
                    rEntity.setCommentNum(intent.getIntExtra("commentNum", 0));
                    adapter.notifyDataSetChanged();
                }
            }

            /*检测网络连接*/
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // isConnected turns true only on a change from disconnected to available, and
                // turns false whenever the network is reported unavailable.
                if (!isConnected
                        && NetworkStatusHelper
                        .isNetworkAvailable(getActivity())) {
                    isConnected = true;
                }else if (!NetworkStatusHelper
                        .isNetworkAvailable(getActivity())){
                    isConnected = false;
                }
            }
        }
    };

    // Static, so the value is shared by every instance of this fragment and outlives any single
    // one.
    private static boolean isConnected = false;

    // The filter is registered with both the activity context and LocalBroadcastManager. This way,
    // praise updates arrive whether they are sent globally or locally, and the system connectivity
    // broadcast reaches the global registration.
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("refresh");
        myIntentFilter.addAction("add");
        myIntentFilter.addAction("refreshPraise");
        myIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mBroadcastReceiver, myIntentFilter);
    }

}

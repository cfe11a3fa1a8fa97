/*
 * Shows one topic as a pull-to-refresh list: row 0 is a header built from the launching Intent's
 * extras, and every later row is a comment loaded page by page from the server through
 * HomeInAdapter and CommentQueryData. The comment box at the bottom posts new comments. Tapping a
 * comment's text or its quoted reply turns the next post into a reply, by filling mReplyID and
 * mToUid. Network callbacks write shared flags (hasComment, mIsExist, isDataNone, hotPosition),
 * and later clicks and row binding read them. Liking, praising comments, deleting, sharing and the
 * follow popup each send their own asynchronous POST. A static OnQueryData hook lets a failed load
 * start one more reload.
 */
package com.app.pinealgland.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.entity.TopicComment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.model.PraiseComment;
import com.app.pinealgland.model.User;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.utils.DateUtil;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.StringUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.AddPopWindow;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class TopicDetailFragement extends BaseFragment {
    int[] Position = new int[]{};
    // 布局控件
    private PullToRefreshListView ptrListView;
    private HomeInAdapter adapter;
    private EditText edComment;
    private Button btnRelease;
    /**
     * Static, so every instance shares it. A successful response sets it to true; a failed load
     * that finds it true clears it and calls callData for one retry.
     */
    private static boolean queryFinish = true;
    /**
     * Static hook that CommentQueryData calls to retry loading. onViewCreated sets it and
     * onDestroyView clears it, so a destroyed view is never reloaded through it.
     */
    private static OnQueryData callData;
    /**
     * Set when the header row is bound. praise() later reads and updates the like count through
     * it, so it stays null until row 0 has been drawn.
     */
    private TextView mLikeTextView;
    // 传递参数
    private String mContent;
    /**
     * Static, so the most recently created instance decides which topic every request from this
     * class is sent for.
     */
    private static String mTopic_id;
    private String mOwnName;
    private String mIsV;
    private String mTopic_icon;
    private int mType;
    private String showOrderTitle;
    private String mTitle;
    private String mViewNum;
    private String mOwnUid;
    private String mUid;
    private int mIsShowAuthIcon;     //是否显示慧官认证标识。
    private boolean mIsLike; //是否点赞。
    /**
     * Static index of the topic in the list that opened this screen. It picks the no-picture
     * background colour and is sent back in the refreshPraise broadcast.
     */
    private static int mPosition;
    /**
     * When true, the header loads the topic image from mTopic_icon with Picasso; otherwise it
     * keeps AppApplication.topicBackgound. A pull-down refresh sets it to true.
     */
    private boolean mReload;
    private LinearLayout popArea;

    /**
     * Taken from the Intent and only forwarded in the refreshPraise broadcast; nothing here
     * changes it.
     */
    private int mCommentNum;

    /**
     * Reply target. A non-empty mReplyID makes addComment send reply_id and toUid. onResume and
     * each post or failure clear it again.
     */
    private String mToUid, // 被回复人UID
            mReplyID = "",   // 回复ID
            mReplyName = "";
    private List<CommentEntity> commentList = new ArrayList<>();

    /**
     * Ten fallback colours for no-picture mode, indexed by the topic's list position modulo the
     * array length.
     */
    private int[] backgroundColorArr = {
            R.color.no_pic_blue,
            R.color.no_pic_blue_green,
            R.color.no_pic_brown,
            R.color.no_pic_dark_blue,
            R.color.no_pic_dark_brown,
            R.color.no_pic_dark_green,
            R.color.no_pic_dark_purple,
            R.color.no_pic_green,
            R.color.no_pic_pink,
            R.color.no_pic_purple
    };

    /**
     * True only after page 1 comes back with count 0. The header then shows tvNoneData.
     */
    private boolean isDataNone;

    /**
     * Replaces the single static retry hook; passing null turns retries off.
     */
    public static void setOnQueryData(OnQueryData callback) {
        callData = callback;
    }

    /**
     * Drops the static retry hook before the view goes away, so a late network failure cannot
     * reload a list that no longer exists.
     */
    @Override
    public void onDestroyView() {
        setOnQueryData(null);
        super.onDestroyView();
    }

    /**
     * Reads the topic data from the host Activity's Intent rather than from fragment arguments.
     * Missing extras become null, or -1 for type, 0 for commentNum, isShowAuthIcon and position,
     * and false for the flags.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContent = getActivity().getIntent().getStringExtra("content");
        mTopic_id = getActivity().getIntent().getStringExtra("topic_id");
        mOwnName = getActivity().getIntent().getStringExtra("ownname");
        mTopic_icon = getActivity().getIntent().getStringExtra("topic_icon");
        mTitle = getActivity().getIntent().getStringExtra("title");
        showOrderTitle = getActivity().getIntent().getStringExtra("showOrderTitle");
        mType = getActivity().getIntent().getIntExtra("type", -1);
        mOwnUid = getActivity().getIntent().getStringExtra("uid");
        mCommentNum = getActivity().getIntent().getIntExtra("commentNum", 0);
        mUid = SharePref.getInstance().getString("current_uid");
        mIsShowAuthIcon = getActivity().getIntent().getIntExtra("isShowAuthIcon", 0);
        mIsV = getActivity().getIntent().getStringExtra("isV");
        // isV defaults to "0" so later string checks never get null.
        if (mIsV == null) {
            mIsV = "0";
        }
        mViewNum = getActivity().getIntent().getStringExtra("viewNum");
        mReload = getActivity().getIntent().getBooleanExtra("reload", false);
        mIsLike = getActivity().getIntent().getBooleanExtra("isLike", false);
        mPosition = getActivity().getIntent().getIntExtra("position", 0);
        return inflater.inflate(R.layout.fragment_home_page_in, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Coming back to the screen cancels any half-chosen reply: mReplyID is cleared, and the hint
     * goes back to the default text, which is also how it tells the user no reply is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        mReplyID = "";
        mReplyName = "";
        edComment.setHint("我来说两句...");
    }

    /**
     * Registers the retry hook first, then wires the views. queryData needs ptrListView and
     * adapter, so the first load is posted to the handler and runs after this setup.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnQueryData(new OnQueryData() {
            @Override
            public void onQuery() {
                queryData();
            }
        });
        initBackBtn(view);
        initInputView(view);
        initPtrListView(view);
        // postAtTime takes an uptime-based time, so 400 here runs the load as soon as the queued
        // message is reached rather than after a fixed wait.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 400);
    }

    /**
     * Shows the refreshing indicator and reloads from page 1. mQueryCallback hides the indicator
     * when the request ends.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
        // If no comments are known yet, a blank TopicComment is appended so the adapter still has
        // a row to show.
        if (!hasComment) {
            adapter.addItem(new TopicComment());
        }
    }

    private void initBackBtn(View view) {
        // 返回按钮
        ImageView btnBack = (ImageView) view.findViewById(R.id.backImgView);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Wires the comment box. The release button is enabled and coloured only while there is text,
     * and a post goes out only if the topic is known to exist.
     */
    private void initInputView(View view) {
        //输入框
        edComment = (EditText) view.findViewById(R.id.ed_comment);
        btnRelease = (Button) view.findViewById(R.id.btn_release);
        edComment.requestFocus();
        edComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restyles the button. Any text enables it with the default selector and
                // white text; empty text disables and greys it.
                if (s.length() > 0) {
                    btnRelease.setEnabled(true);
                    btnRelease.setBackgroundResource(R.drawable.btn_default_color_selector);
                    btnRelease.setTextColor(getResources().getColor(R.color.white));

                    // Anything over 150 characters is cut back to 150. The setText call fires this
                    // watcher again, but at exactly 150 the check fails, so it does not loop.
                    if (s.length() > 150) {
                        showToast("最多输入150个字", false);
                        edComment.setText(edComment.getText().toString().subSequence(0, 150));
                    }
                } else {
                    btnRelease.setEnabled(false);
                    btnRelease.setBackgroundResource(R.drawable.chat_send_btn_selector);
                    btnRelease.setTextColor(getResources().getColor(R.color.gray_pressed));
                }
            }
        });

        btnRelease = (Button) view.findViewById(R.id.btn_release);
        btnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsExist becomes true after any server response and false only when the server
                // says the topic does not exist, so posting stays blocked until the first load
                // returns.
                if (mIsExist) {
                    String comment = edComment.getText().toString();
                    if (TextUtils.isEmpty(comment)) {
                        showToast("请输入评论", false);
                    } else {
                        addComment(comment);
                    }
                    // The box is cleared and the keyboard hidden whether or not a comment was
                    // sent. addComment resets the hint once the request finishes.
                    edComment.setText("");
                    edComment.setHint("");
                    hideKeyBoard();
                } else {
                    showToast("话题不存在", false);
                }
            }
        });
    }

    /**
     * Sets up the list with pull in both directions: pull-down reloads page 1, and pull-up or
     * scrolling to the bottom loads the next page, with 20 comments per page.
     */
    private void initPtrListView(View view) {
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.iptrListView);
        // BOTH can later be narrowed to PULL_FROM_START by CommentQueryData when a page returns no
        // comments, which turns pull-up paging off.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new HomeInAdapter(getActivity(), 20);
        ptrListView.setAdapter(adapter);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Acts only while the widget is in REFRESHING. Setting mReload makes the header
                // fetch the network image on this rebind, and a blank TopicComment is appended as
                // in queryData.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    mReload = true;
                    adapter.refleshAsync(mQueryCallback);
                    adapter.addItem(new TopicComment());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks the adapter for the next page with the same callback that ends the
                // refresh animation.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });
        // Also loads more without a pull gesture: onScroll notes when the last row is visible, and
        // the next idle scroll state triggers a page load.
        ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleIndex;
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only while hasComment is true; an empty page clears it, which stops
                // further automatic paging. isLastRow is reset only when a load is started.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (hasComment) {
                        adapter.queryDataAsync(mQueryCallback);// 加载更多数据
                        isLastRow = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滚动到最后一行
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
    }

    /**
     * 发表评论
     */
    private void addComment(String content) {
        // Builds the POST body for a new comment. mUid and content go through String.valueOf, so a
        // null value is sent as the text "null" instead of throwing.
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(mUid));
        map.put("topic_id", mTopic_id);
        map.put("content", String.valueOf(content));
        // 回复某条评论时带上被回复的评论和用户
        if (isReply()) {
            // Reply mode adds the replied-to comment id and its author's uid. mReplyID is cleared
            // at once, so the next post is a top-level comment unless a new reply target is
            // picked.
            map.put("reply_id", mReplyID);
            map.put("toUid", mToUid);
            mReplyID = "";
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.topicapp.example/app/topic/addComment", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // Keeps the new comment's server id. PinLunpraise sends it when a praised
                    // row's CommentEntity has no id of its own.
                    commentId = data.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                edComment.setText("");
                edComment.setHint("我来说两句...");
                showToast("评论成功！", false);
                // Clearing hasComment makes queryData append a blank TopicComment after it starts
                // the page-1 reload, the same path as a topic with no comments.
                hasComment = false;
                queryData();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // A failed post also drops the reply target. The toast calls are wrapped so an
                // exception while showing it, such as one thrown after the fragment has left its
                // Activity, is swallowed.
                mReplyID = "";
                edComment.setText("");
                edComment.setHint("请输入评论...");
                if (TextUtils.isEmpty(msg)) {
                    try {
                        showToast("评论失败！", false);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        showToast(msg, false);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * The reply state is decided only by mReplyID; mToUid is not checked.
     */
    private boolean isReply() {
        return !TextUtils.isEmpty(mReplyID);
    }

    /**
     * Shared by every load (initial, pull-down, pull-up, scroll). Success and failure both stop
     * the pull-to-refresh animation and dismiss the loading dialog, so the list never stays in the
     * refreshing state.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int size) {
            ptrListView.onRefreshComplete();
            cancelLoadingDialog();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            cancelLoadingDialog();
        }
    };


    @SuppressLint("NewApi")
    class HomeInAdapter extends PageAdapter<TopicComment, BaseViewHolder> implements View.OnClickListener {
        private int mPosition;
        private int mPraiseNum;
        private NewListenerFragment newListenerFragment;

        public HomeInAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<TopicComment> getDataQuery() {
            return new CommentQueryData();
        }

        /**
         * Saves the position so getVieHolder can choose a holder type. The two calls must come in
         * that order for the same row, or a comment layout could get a TopicViewHolder and the
         * cast in setViewHanlder would fail.
         */
        @Override
        protected int getItemLayoutViewId(int position) {
            mPosition = position;
            return position == 0 ? R.layout.item_home_in_topic : R.layout.item_need_comment;
        }

        /**
         * Picks the holder from the position saved by getItemLayoutViewId, not from its own
         * position argument.
         */
        @Override
        protected BaseViewHolder getVieHolder(View view, int position) {
            return mPosition == 0 ? new TopicViewHolder(view) : new CommentViewHolder(view);
        }


        //赞 数量统计
        private void PinLunpraise(final TopicComment entity) {
            // Tells the server a comment was praised. An empty id on the entity falls back to
            // commentId, the id returned by the last successful addComment. Success is silent;
            // failure shows the server's message.
            Map<String, String> map = new HashMap<String, String>();
            if (TextUtils.isEmpty(entity.getCommentEntity().getId())) {
                map.put("commentID", commentId);
            } else {
                map.put("commentID", entity.getCommentEntity().getId());
            }

            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.topicapp.example/app/topic/praiseComment", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {

                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast(msg, false);
                }
            });
        }

        @Override
        protected void setViewHanlder(BaseViewHolder viewHolder, final TopicComment entity, final int position) {
            // The header image area is a square as wide as the screen: the layout params are
            // MATCH_PARENT wide and screen-width tall, so on a 1080-pixel-wide screen the area is
            // 1080 by 1080.
            int width = Dimension.getScreenWidth(getActivity());
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
            //（position == 0）是头部话题的赋值
            if (position == 0) {
                initPopBtn(viewHolder);
                TopicViewHolder tViewHolder = (TopicViewHolder) viewHolder;
                //显示show_order   当mType=3时
                if (mType == 3) {
                    tViewHolder.rlShowOrder.setVisibility(View.VISIBLE);
                    // For type 3 the showOrderTitle extra is split into at least four parts: [0]
                    // amount, [1] a time in seconds (multiplied by 1000 to get the milliseconds
                    // Date expects), [2] service minutes, [3] user name. Fewer parts would throw
                    // an ArrayIndexOutOfBoundsException.
                    String[] str = StringUtil.splitString(showOrderTitle);
                    tViewHolder.tvMoney.setText(str[0]);
                    tViewHolder.tvTime.setText(DateUtil.getInstance().getDateString(new Date(Long.parseLong(str[1]) * 1000)));
                    tViewHolder.tvServiceTime.setText("本次服务仅用" + str[2] + "分钟");
                    tViewHolder.tvUserName.setText(str[3]);
                    //去接单
                    tViewHolder.btnShowOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button acts on the account's user type. Type "1" switches the
                            // main screen to the listener tab, reopens MainActivity and closes
                            // this screen. Type "2" shows a pending-review toast. Anything else
                            // opens the apply web page.
                            if ("1".equals(Account.getInstance().getUser().type)) {
                                AppApplication.listenerType = 1;
                                AppApplication.mainActivity.check(R.id.rb_listener);
                                newListenerFragment = AppApplication.mainActivity.getNewListenerFragment();
                                newListenerFragment.checkByType();
                                newListenerFragment.displayBackBtn();
                                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                getActivity().finish();
                            } else if ("2".equals(Account.getInstance().getUser().type)) {
                                ToastHelper.toast(getActivity(), "慧员认证中，请耐心等候...");
                            } else {
                                getActivity().startActivity(new Intent(getActivity(), ApplyListenerWebActivity.class));
                            }
                        }

                    });
                } else {
                    tViewHolder.rlShowOrder.setVisibility(View.GONE);
                }
                tViewHolder.vLabel.setVisibility(View.GONE);
                //topicLayout 设置宽高
                tViewHolder.topicLayout.setLayoutParams(params);
                //作者
                tViewHolder.authorText.setText(getStr(R.string.home_page_author, mOwnName));
                //话题背景图
                tViewHolder.topicImg.setImageDrawable(AppApplication.topicBackgound);
                // The network image is loaded only after a reload request and only when no-picture
                // mode is off; otherwise the shared default drawable set just above stays.
                if (mReload && !AppApplication.isNoPic) {
                    Picasso.with(getContext()).load(mTopic_icon).into(tViewHolder.topicImg);
                }
                //话题搭配背景颜色
                if (AppApplication.isNoPic) {
                    // In no-picture mode the colour comes from the topic's list position; for
                    // example position 13 gives 13 % 10 = 3, which is no_pic_dark_blue.
                    int color = backgroundColorArr[TopicDetailFragement.mPosition % backgroundColorArr.length];
                    tViewHolder.topicImg.setBackgroundColor(getContext().getResources().getColor(color));
                }
                //话题图片
                tViewHolder.topicImg.setLayoutParams(params);
                tViewHolder.topicImg.setScaleType(ImageView.ScaleType.FIT_XY);
                //话题背景图片透明度
                tViewHolder.blackBg.setLayoutParams(params);
                tViewHolder.blackBg.setScaleType(ImageView.ScaleType.FIT_XY);
                // Alpha is on a 0–255 scale, so 80 leaves the dark overlay about one third opaque
                // over the topic image.
                tViewHolder.blackBg.getBackground().setAlpha(80);  //0~255透明度值
                tViewHolder.topicText.setText(mContent);
                // Fills the like counter from the viewNum extra, showing "1" when it is missing.
                // praise() later parses this text to get the next count.
                tViewHolder.likeText.setText(TextUtils.isEmpty(mViewNum) ? "1" : mViewNum);
                mLikeTextView = tViewHolder.likeText;
                // The empty-state label follows isDataNone, which only a load of page 1 changes.
                if (isDataNone) {
                    tViewHolder.tvNoneData.setVisibility(View.VISIBLE);
                } else {
                    tViewHolder.tvNoneData.setVisibility(View.GONE);
                }
                if (mIsLike) {
                    Drawable img_left = getContext().getResources().getDrawable(R.drawable.is_like);
                    assert img_left != null;
                    img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight()); //设置图片距离
                    tViewHolder.likeText.setCompoundDrawablePadding(14);
                    tViewHolder.likeText.setCompoundDrawables(img_left, null, null, null);  //设置图片
                }
                tViewHolder.shareTextLy.setOnClickListener(this);
                tViewHolder.likeTextLy.setOnClickListener(this);
                tViewHolder.secretToTextLy.setOnClickListener(this);
            }
            // （position != 0） 是评论内容
            if (position != 0 && hasComment && entity != null) {
                // Comment rows are filled only once hasComment is true; until then a comment row
                // is left as inflated. Each row is marked as the hot section, the latest section
                // or neither, by its position compared with hotPosition.
                final CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
                commentViewHolder.mineReplyAre.setVisibility(View.VISIBLE);
                // hotPosition is one past the last hot comment. With two hot comments it is 3: row
                // 1 shows the section header left in the layout, rows 1–2 are hot, and row 3 is
                // relabelled "最新评论" with the new_comment icon. With no hot comments hotPosition
                // stays 1 and no section header shows.
                if (hotPosition > 1 && position == 1) {
                    commentViewHolder.comemt_type.setVisibility(View.VISIBLE);//如果有热门评论 那么显示热门评论
                } else if (position == hotPosition && position > 1) {
                    commentViewHolder.comet_type_back.setImageResource(R.drawable.new_comment);
                    commentViewHolder.comet_type_text.setText("最新评论");
                    commentViewHolder.comemt_type.setVisibility(View.VISIBLE);
                } else {
                    commentViewHolder.comemt_type.setVisibility(View.GONE);

                }
                //判断评论是否被点赞
                boolean isPraise = PraiseComment.getIsPraise(entity.getCommentEntity().getTopic_id(), entity.getCommentEntity().getId(), Account.getInstance().getUid());
                // The praised state comes from the locally saved PraiseComment records for this
                // topic, comment and user, not from the server. An unpraised row shows its count
                // unless it is empty or "0"; a praised row shows at least "1" and has its praise
                // area disabled.
                if (!isPraise) {
                    commentViewHolder.are_zan.setEnabled(true);
                    commentViewHolder.img_zan.setImageResource(R.drawable.btn_unpraise);
                    if (TextUtils.isEmpty(entity.getCommentEntity().getPraiseNum()) || entity.getCommentEntity().getPraiseNum().equals("0")) {
                        commentViewHolder.zan_text.setText("");
                    } else {
                        commentViewHolder.zan_text.setText("" + entity.getCommentEntity().getPraiseNum());
                    }
                } else {
                    commentViewHolder.zan_text.setText(TextUtils.isEmpty(entity.getCommentEntity().getPraiseNum()) ? "1" : entity.getCommentEntity().getPraiseNum());
                    commentViewHolder.are_zan.setEnabled(false);
                    commentViewHolder.img_zan.setImageResource(R.drawable.btn_praise);
                }
                //赞
                commentViewHolder.are_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the local praise record before the request, so the row keeps
                        // showing as praised even if the server call fails.
                        savaCommentPraise(entity);//判断是否点过赞
                        PinLunpraise(entity);//赞 数量统计
                        commentViewHolder.are_zan.setEnabled(false);
                        commentViewHolder.img_zan.setImageResource(R.drawable.btn_praise);
                        commentViewHolder.img_zan.setTag(entity.getCommentEntity().getId());
                        // The new count is shown and written back to the entity, so a rebind shows
                        // the same value: an empty count becomes 1, and "4" becomes 5.
                        int praiseNum = TextUtils.isEmpty(entity.getCommentEntity().getPraiseNum()) ? 1 : Integer.valueOf(entity.getCommentEntity().getPraiseNum()) + 1;
                        commentViewHolder.zan_text.setText("" + praiseNum);
                        entity.getCommentEntity().setPraiseNum("" + praiseNum);
                    }
                });

                Picasso.with(getActivity()).load(User.getUserPic(entity.getCommentEntity().getUid(), "big.png")).into(commentViewHolder.thumb);

                // Only the author of a comment sees its delete action; everyone else sees the
                // private-message icon. The praise area is visible either way.
                if (entity.getCommentEntity().getUid().equals(Account.getInstance().getUid())) {
                    commentViewHolder.del_comment.setVisibility(View.VISIBLE);
                    commentViewHolder.secretText.setVisibility(View.GONE);
                    commentViewHolder.are_zan.setVisibility(View.VISIBLE);
                } else {
                    commentViewHolder.del_comment.setVisibility(View.GONE);
                    commentViewHolder.secretText.setVisibility(View.VISIBLE);
                    commentViewHolder.are_zan.setVisibility(View.VISIBLE);
                }
                commentViewHolder.user_reply_name.setText(entity.getCommentEntity().getUsername());
                commentViewHolder.user_reply_content.setText(entity.getCommentEntity().getContent());
                commentViewHolder.user_reply_content.setVisibility(View.VISIBLE);
                commentViewHolder.rl_voice.setVisibility(View.GONE);
                commentViewHolder.vLabel.setVisibility(View.VISIBLE);
                commentViewHolder.user_reply_time.setText(entity.getCommentEntity().getTime());

                if (entity.getNeedReply() == null) {
                    commentViewHolder.are_reply.setVisibility(View.GONE);
                } else {
                    commentViewHolder.are_reply.setVisibility(View.VISIBLE);
                    commentViewHolder.user_reply_name2.setText(entity.getNeedReply().getUsername() + ":");
                    commentViewHolder.user_reply_content2.setText(entity.getNeedReply().getContent());

                }
                commentViewHolder.user_reply_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Account.getInstance().getUid().equals(entity.getCommentEntity().getUid())) {
                            ToastHelper.toast(getActivity(), "不能评论自己");
                        } else {
                            // Tapping the comment text makes it the reply target: reply_id is this
                            // comment's id and toUid is its author, and the input method is
                            // toggled to bring up the keyboard.
                            mReplyID = entity.getCommentEntity().getId();
                            mToUid = entity.getCommentEntity().getUid();
                            edComment.setHint("回复：" + entity.getCommentEntity().getUsername());
                            ((InputMethodManager) edComment.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                    // 切换输入法面板
                                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                    }
                });
                commentViewHolder.are_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Account.getInstance().getUid().equals(entity.getCommentEntity().getUid())) {
                            ToastHelper.toast(getActivity(), "不能评论自己");
                        } else {
                            mReplyID = entity.getCommentEntity().getId();
                            // Tapping the quoted reply keeps this comment's id as reply_id but
                            // sends toUid from the quoted reply's author. The hint still shows
                            // this comment's author, and the self check is made against this
                            // comment's author as well.
                            mToUid = entity.getNeedReply().getUid();
                            edComment.setHint("回复：" + entity.getCommentEntity().getUsername());
                            ((InputMethodManager) edComment.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                                    // 切换输入法面板
                                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                //评论人头像
                commentViewHolder.thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens a chat with the comment's author unless it is
                        // the current user.
                        if (!entity.getCommentEntity().getUid().equals(Account.getInstance().getUid())) {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("uid", entity.getCommentEntity().getUid());
                            startActivity(intent);
                        } else {
                            showToast("不能和自己倾诉哦~", false);
                        }
                    }
                });
                //私信
                commentViewHolder.secretText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("uid", entity.getCommentEntity().getUid());
                        startActivity(intent);
                    }
                });
                //删除
                commentViewHolder.del_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(entity);
                    }
                });


            }
        }

        /**
         * Saves a local praise record only if none exists yet. comment_id takes the topic id and
         * praise_id the comment id, the same order getIsPraise is queried with.
         */
        private void savaCommentPraise(TopicComment entity) {
            if (!PraiseComment.getIsPraise(entity.getCommentEntity().getTopic_id(), entity.getCommentEntity().getId(), Account.getInstance().getUid())) {
                PraiseComment praiseComment = new PraiseComment();
                praiseComment.comment_id = entity.getCommentEntity().getTopic_id();
                praiseComment.praise_id = entity.getCommentEntity().getId();
                praiseComment.uid = Account.getInstance().getUid();
                praiseComment.is_praise = "1";
                praiseComment.save();
            }

        }

        //点击事件
        @Override
        public void onClick(View v) {
            // One handler serves three header views told apart by view id. Share and private
            // message need mIsExist; liking does not check it.
            switch (v.getId()) {
                case R.id.shareTextLy:
                    if (mIsExist) {
                        // Records the share on the server with type "8" before opening the share
                        // UI. The result of that request is ignored.
                        countShare(Account.getInstance().getUid(), mTopic_id, "8");
                        ShareHelper.getInstance().shareTopic(getActivity(), mContent, mTopic_icon, mTopic_id, mTitle);
                    } else {
                        showToast("话题不存在请刷新~", false);
                    }
                    break;
                case R.id.likeTextLy:
                    praise();
                    break;
                //私信
                case R.id.secretToTextLy:
                    if (mIsExist) {
                        // 不能给自己发私信
                        if (!mUid.equals(mOwnUid)) {
                            // A private message goes to the topic owner and is refused when the
                            // owner is the current user.
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("uid", mOwnUid);
                            getContext().startActivity(intent);
                        } else {
                            showToast("不能私信自己哦~", false);
                        }
                    } else {
                        showToast("话题不存在请刷新~", false);
                    }
                    break;

            }
        }

        /**
         * 分享统计
         */
        private void countShare(String uid, String toid, String type) {
            // Fire-and-forget share counter: both success and failure are ignored.
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("toId", toid);
            map.put("type", type);
            RequestParams requestParams = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.topicapp.example/app/userZone/countShare", requestParams, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {

                }
            });
        }


        /**
         * 删除评论的确认对话框，点击确定删除，点击取消关闭；
         */
        private void showDeleteDialog(final TopicComment entity) {
            // Asks for confirmation before deleting. The negative button only closes the dialog.
            Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("确定删除？").setMessage("您确定删除该条信息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed locally first and the server is told after. If the server
                    // fails, deleteData reloads the list, which brings the comment back.
                    adapter.remove(entity);
                    adapter.notifyDataSetChanged();
                    deleteData(entity.getCommentEntity().getId());
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.show();

        }

        private void deleteData(String id) {
            // Sends the comment id with the current user's uid. Success needs no work because the
            // row is already gone.
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", id);
            map.put("uid", mUid);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.topicapp.example/app/topic/delComment", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast(TextUtils.isEmpty(msg) ? "删除失败！" : msg, false);
                    queryData();
                }
            });
        }

        /**
         * 点赞
         */
        private void praise() {
            // Likes the topic. On success the header counter is raised and given the liked icon,
            // and a "refreshPraise" local broadcast carries the list position and comment count to
            // any registered receiver.
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", String.valueOf(mUid));
            map.put("topic_id", mTopic_id);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.topicapp.example/app/topic/praise", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    showToast("点赞成功！", false);
                    try {
                        // The new count is the header text plus one, so "12" becomes 13. If the
                        // text is not a number, the mPraiseNum field is incremented instead,
                        // starting from its last value (0 at first).
                        mPraiseNum = Integer.parseInt(mLikeTextView.getText().toString()) + 1;
                    } catch (NumberFormatException e) {
                        mPraiseNum++;
                    }
                    mIsLike = true;
                    Drawable img_left = getContext().getResources().getDrawable(R.drawable.is_like);
                    assert img_left != null;
                    img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight()); //设置图片距离。
                    mLikeTextView.setCompoundDrawablePadding(18);
                    mLikeTextView.setCompoundDrawables(img_left, null, null, null); //设置左侧图片
                    mLikeTextView.setText("" + mPraiseNum);
                    //发送广播
                    Intent intent = new Intent("refreshPraise");
                    // The static list position tells receivers which topic item changed.
                    intent.putExtra("position", TopicDetailFragement.mPosition);
                    intent.putExtra("commentNum", mCommentNum);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg, false);
                    }
                }
            });
        }

        boolean isFollow = false;
        /**
         * The header's popup area first asks the server whether the user follows the topic owner,
         * then shows the popup with that state.
         */
        private void initPopBtn(BaseViewHolder viewHolder) {
            ((TopicViewHolder)viewHolder).popArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFollow();
                }
            });
        }

        private void isFollow() {
            // uid is the current user and fuid the topic owner.
            Map<String, String> map = new HashMap<>();
            map.put("uid", mUid);
            map.put("fuid", mOwnUid);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.topicapp.example/app/follow/isFollow", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    try {
                        // Any isFollow value except "0" counts as following. The popup is built
                        // only after this answer and is anchored to the list.
                        isFollow = !response.getJSONObject("msg").getString("isFollow").equals("0");
                        AddPopWindow addPopWindow = new AddPopWindow((Activity) HomeInAdapter.this.getContext());
                        addPopWindow.setFuid(mOwnUid);
                        addPopWindow.setRuid(mOwnUid);
                        addPopWindow.setRId(mTopic_id);
                        addPopWindow.setFocusText(isFollow);
                        addPopWindow.showPopupWindow(ptrListView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取关注状态失败！", false);
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast(TextUtils.isEmpty(msg) ? "获取关注状态失败！" : msg, false);
                }
            });
        }
    }

    /**
     * hasComment is set true by a page with comments and false by an empty page or by addComment.
     * It gates comment binding and scroll paging.
     */
    private boolean hasHotComment = false;
    // 是否有评论
    private boolean hasComment;
    /**
     * Defaults to false until a comment load answers. Only the "话题不存在" failure message sets it
     * back to false.
     */
    private boolean mIsExist;// 该话题是否存在

    /**
     * Id of the comment last posted here, used as the praise fallback id.
     */
    String commentId;
    /**
     * One past the index of the last hot comment in the list; row 0 is the header, so 1 means
     * there are none.
     */
    private int hotPosition = 1;

    /**
     * Loads one page of comments for mTopic_id. Every load goes through queryAsync; the
     * synchronous query always returns null.
     */
    class CommentQueryData implements IDataQuery<TopicComment> {

        @Override
        public List<TopicComment> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<TopicComment>> iResponse) {
            // page and pageSize come from PageAdapter; pageSize is 20 here.
            Map<String, String> map = new HashMap<String, String>();
            map.put("topic_id", mTopic_id);
            map.put("uid", Account.getInstance().getUid());
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.topicapp.example/app/topic/commentListV17", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // Any server answer re-arms the one-time retry in onFail. The bad-code and
                    // parse-error paths clear it again before they call onFail, so those two cases
                    // never retry.
                    queryFinish = true;
                    try {
                        int code = response.getInt("code");
                        List<TopicComment> hotCommentList = new ArrayList<TopicComment>();
                        // Codes 200 and 0 both count as success. Anything else is turned into a
                        // "no more comments" failure.
                        if (code == 200 || code == 0) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.getInt("count") > 0) {
                                JSONArray lists = data.getJSONArray("list");
                                // Page 1 resets hotPosition; later pages keep it, so the "latest"
                                // marker stays where page 1 put it.
                                if (page == 1) {
                                    hotPosition = 1;
                                }
                                // Hot comments ("comCom") come first in the returned list and are
                                // parsed only into a CommentEntity, so they have no needReply and
                                // show no quoted reply. Each one moves hotPosition down by one
                                // row.
                                if (data.has("comCom")) {
                                    hotCommentList.clear();
                                    JSONArray comComList = data.getJSONObject("comCom").getJSONArray("list");
                                    for (int i = 0; i < comComList.length(); i++) {
                                        JSONObject jso = comComList.getJSONObject(i);
                                        CommentEntity entity = new CommentEntity();
                                        TopicComment topicEntity = new TopicComment();
                                        entity.parse(jso);
                                        topicEntity.setCommentEntity(entity);
                                        // 最受欢迎评论 不需要回复 needReply=null
                                        hotCommentList.add(topicEntity);
                                        hotPosition++;
                                    }
                                }
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject jso = lists.getJSONObject(i);
                                    TopicComment topicEntity = new TopicComment();
                                    topicEntity.parse(jso);
                                    // 普通评论 有回复内容
                                    hotCommentList.add(topicEntity);
                                }
                                // A page with comments clears the empty state and turns on comment
                                // binding and scroll paging.
                                isDataNone = false;
                                hasComment = true;
                            } else {
                                // An empty page appends a blank TopicComment, turns off comment
                                // binding, and limits pulling to pull-down. The empty label shows
                                // only when page 1 is empty; an empty later page just ends paging.
                                adapter.addItem(new TopicComment());
                                hasComment = false;
                                ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                if (page == 1) {
                                    isDataNone = true;
                                }
                            }
                            // Any readable reply, even an empty one, proves the topic exists,
                            // which allows posting, sharing and messaging.
                            mIsExist = true;
                            iResponse.onSuccess(hotCommentList);
                        } else {
                            // Bad codes and JSON errors are passed to this handler's own onFail
                            // with a fixed message. Because queryFinish is now false, they skip
                            // the retry.
                            queryFinish = false;
                            mIsExist = true;
                            onFail(null, "", "没有更多评论！");
                        }
                    } catch (JSONException e) {
                        queryFinish = false;
                        e.printStackTrace();
                        mIsExist = true;
                        onFail(null, "", "没有更多评论！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // One retry after a transport failure: it happens only if the previous answer
                    // re-armed queryFinish and the hook is set. A second failure in a row does not
                    // retry, because queryFinish stays false until a success.
                    if (queryFinish && callData != null) {
                        queryFinish = false;
                        callData.onQuery();
                    }
                    iResponse.onFail(msg);
                    // This exact server message marks the topic as gone, which blocks posting,
                    // sharing and private messages until a later load succeeds.
                    if (msg.equals("话题不存在")) {
                        mIsExist = false;
                    }

                }
            });
        }
    }

    /**
     * Holds the views of the header layout (item_home_in_topic), including the show-order block
     * that only type 3 topics display.
     */
    static class TopicViewHolder extends BaseViewHolder {
        RelativeLayout rlShowOrder;
        TextView tvMoney;
        TextView tvServiceTime;
        TextView tvUserName;
        TextView tvTime;
        Button btnShowOrder;

        ImageView topicImg;
        TextView authorText;
        ImageView vLabel;
        TextView topicText;
        RelativeLayout topicLayout;
        RelativeLayout shareTextLy;
        RelativeLayout likeTextLy;
        TextView likeText;
        RelativeLayout secretToTextLy;
        ImageView blackBg;

        TextView tvNoneData;
        LinearLayout popArea;

        public TopicViewHolder(View view) {
            super(view);
            tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            tvServiceTime = (TextView) view.findViewById(R.id.tvServiceTime);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            btnShowOrder = (Button) view.findViewById(R.id.btnShowOrder);

            rlShowOrder = (RelativeLayout) view.findViewById(R.id.show_order);
            popArea = (LinearLayout)view.findViewById(R.id.popArea);
            topicImg = (ImageView) view.findViewById(R.id.topicBgImg);
            authorText = (TextView) view.findViewById(R.id.home_page_author);
            vLabel = (ImageView) view.findViewById(R.id.show_v_label);
            topicText = (TextView) view.findViewById(R.id.topicText);
            topicLayout = (RelativeLayout) view.findViewById(R.id.topicLayout);
            shareTextLy = (RelativeLayout) view.findViewById(R.id.shareTextLy);
            likeTextLy = (RelativeLayout) view.findViewById(R.id.likeTextLy);
            likeText = (TextView) view.findViewById(R.id.likeText);
            secretToTextLy = (RelativeLayout) view.findViewById(R.id.secretToTextLy);
            blackBg = (ImageView) view.findViewById(R.id.alphaBlack);
            tvNoneData = (TextView) view.findViewById(R.id.tvNoneData);
        }

    }

    /**
     * Holds the views of a comment row (item_need_comment): author, content, the quoted reply,
     * praise controls, delete and private-message actions, and the hot/latest section header.
     */
    class CommentViewHolder extends BaseViewHolder {
        RelativeLayout rl_voice;  //为别人回复时使用，为语音回复时使用。
        // 自己评论 触碰有背景变化
        RelativeLayout mineReplyAre;
        TextView tv_voice;
        TextView tvTime;

        // 评论人头像
        XCRoundRectImageView thumb;
        // 评论内容
        TextView user_reply_name;
        TextView user_reply_content;
        TextView user_reply_time;

        //评论的回复内容
        LinearLayout are_reply;
        TextView user_reply_name2;
        TextView user_reply_content2;

        ImageView vLabel;
        ImageView iv_voice;
        RelativeLayout rlVoice;
        LinearLayout are_zan;

        ImageView secretText;
        TextView del_comment;

        TextView zan_text;
        ImageView img_zan;

        RelativeLayout comemt_type;
        ImageView comet_type_back;
        TextView comet_type_text;


        public CommentViewHolder(View view) {
            super(view);
            rl_voice = (RelativeLayout) view.findViewById(R.id.rl_voice);
            tv_voice = (TextView) view.findViewById(R.id.tv_voice);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            thumb = (XCRoundRectImageView) view.findViewById(R.id.thumb);
            user_reply_name = (TextView) view.findViewById(R.id.user_reply_name);
            user_reply_content = (TextView) view.findViewById(R.id.user_reply_content);
            user_reply_time = (TextView) view.findViewById(R.id.user_reply_time);

            are_reply = (LinearLayout) view.findViewById(R.id.are_reply);
            user_reply_name2 = (TextView) view.findViewById(R.id.user_reply_name2);
            user_reply_content2 = (TextView) view.findViewById(R.id.user_reply_content2);

            vLabel = (ImageView) view.findViewById(R.id.vLabel);
            iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            rlVoice = (RelativeLayout) view.findViewById(R.id.rlVoice);
            are_zan = (LinearLayout) view.findViewById(R.id.are_zan);

            secretText = (ImageView) view.findViewById(R.id.secretText);
            del_comment = (TextView) view.findViewById(R.id.del_comment);

            zan_text = (TextView) view.findViewById(R.id.zan_text);
            img_zan = (ImageView) view.findViewById(R.id.img_zan);

            comemt_type = (RelativeLayout) view.findViewById(R.id.comemt_type);

            comet_type_back = (ImageView) view.findViewById(R.id.comet_type_back);
            comet_type_text = (TextView) view.findViewById(R.id.comet_type_text);
            mineReplyAre = (RelativeLayout) view.findViewById(R.id.mine_reply_are);

        }


    }


    /**
     * Callback with no arguments used as the static retry hook; onViewCreated's implementation
     * just calls queryData.
     */
    public interface OnQueryData {
        void onQuery();
    }
}

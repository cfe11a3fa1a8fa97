/*
 * Lists the comments on one topic and lets the user post a comment or reply to one. CommentAdapter
 * pages through the results by way of CommentDataQuery, which posts topic id, page and pageSize
 * and parses data.list into CommentEntity items. mQueryCallback ends the pull-to-refresh, hides
 * the loading bar and shows the empty text when nothing came back. Tapping a comment stores its id
 * and name in static fields, so the next release is sent as a reply. addComment sends reply_id,
 * clears it, and on success adds a comment built locally from the account to the adapter. onCreate
 * must set mTopic_id before the first query reads it.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.utils.DataUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页 评论区
 */
public class LongStoryCommentActivity extends BaseActivity {


    /**
     * Static because the static nested CommentDataQuery reads it. Each onCreate overwrites it, so
     * it holds the topic of the instance created most recently.
     */
    private static String mTopic_id;
    /**
     * A null or empty value means a plain comment. An item tap sets it, and addComment resets it
     * to "" once it has put it in the request.
     */
    private static String mReplyID;
    /**
     * Used only to build the reply hint "回复 name:".
     */
    private static String mReplyName;


    private PullToRefreshListView ptrListView;
    private EditText edComment;
    private Button btnRelease;

    private TextView tvEmpty;

    private CommentAdapter adapter;

    private ProgressBar loadingBar;
    private List<CommentEntity> addList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_comment);

        mTopic_id = getIntent().getStringExtra("topic_id");
        // The reply fields are static and outlive any one instance, so they are cleared here;
        // otherwise a new screen could start in reply mode.
        mReplyID = null;
        mReplyName = null;


        init();
        initPtrListView();
        // The first load is posted to the main thread's queue instead of running inline, so it
        // runs after onCreate has returned.
        Handler handler = new Handler();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        },1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private void init() {

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        initTop();
        initInputView();
    }

    private void initTop() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
        header.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) header.findViewById(R.id.tv_title)).setText("全部评论");
        ((ImageView) header.findViewById(R.id.img_right)).setVisibility(View.GONE);
    }

    private void initInputView() {
        RelativeLayout layoutInput = (RelativeLayout) findViewById(R.id.layout_input);
        edComment = (EditText) layoutInput.findViewById(R.id.ed_comment);
        btnRelease = (Button) layoutInput.findViewById(R.id.btn_release);
        // 获取焦点
        edComment.setFocusable(true);
        edComment.setFocusableInTouchMode(true);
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

                // Any text enables release with the active style, and empty text disables it with
                // the gray style.
                if (s.length() > 0) {
                    btnRelease.setEnabled(true);
                    btnRelease.setBackgroundResource(R.drawable.btn_default_color_selector);
                    btnRelease.setTextColor(getResources().getColor(R.color.white));
                    // Text over 150 characters is cut to the first 150. The setText call fires
                    // afterTextChanged again with length 150, which takes the enabled branch and
                    // doesn't cut again. Pasting 160 characters leaves 150.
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
        btnRelease = (Button) findViewById(R.id.btn_release);
        btnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edComment.getText().toString();
                // Three cases: empty input shows a toast, no reply target sends a plain comment,
                // and a reply target puts the current hint before the text, so typing "hi" after
                // tapping Ann's comment sends "回复 Ann:hi".
                if (TextUtils.isEmpty(content))
                    showToast("请输入评论", false);
                else if (TextUtils.isEmpty(mReplyID))
                    addComment(content);
                else {
                    addComment(edComment.getHint().toString() + content);
                    edComment.setHint("我来说两句...");
                }

                // Whichever case ran, the input and hint are cleared and the keyboard is hidden.
                edComment.setText("");
                edComment.setHint("");
                hideKeyBoard();
            }
        });
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The handlers act only in REFRESHING state. Pulling down reloads from the first
                // page and pulling up fetches the next one, and both report through
                // mQueryCallback.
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
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, so the pull-to-refresh
                // header row is counted when the position maps to a comment.
                CommentEntity entity = (CommentEntity) parent.getItemAtPosition(position);
                mReplyName = entity.getUserInfo().getName();
                mReplyID = entity.getId();
                edComment.setFocusable(true);
                edComment.setFocusableInTouchMode(true);
                edComment.requestFocus();
                edComment.setHint("回复 "+mReplyName+":");
                // Release stays disabled until the user types, because afterTextChanged enables it
                // again.
                btnRelease.setEnabled(false);
            }
        });
        // The page size of 20 is passed to PageAdapter, which hands it to CommentDataQuery as
        // pageSize.
        adapter = new CommentAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }


    @Override
    public void hideKeyBoard() {
        super.hideKeyBoard();
    }

    /*监测是否是回复*/
    private boolean isReply() {
        return !TextUtils.isEmpty(mReplyID);
    }

    /*添加评论*/
    private void addComment(final String content) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("topic_id", mTopic_id);
        map.put("content", String.valueOf(content));
        // reply_id is cleared as soon as it is put in the request, before any response. A failed
        // reply is therefore not sent as a reply again, and the next release is a plain comment
        // unless another item is tapped.
        if (isReply()) {
            map.put("reply_id", mReplyID);
            mReplyID = "";
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/topic/addComment", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast(String.valueOf("评论成功！"), false);
                tvEmpty.setVisibility(View.GONE);
                // The posted comment is built locally from the account, not loaded from the
                // server: the current user's name and avatar, the given content, and the time now.
                CommentEntity entity = new CommentEntity();
                entity.setContent(content);
                CommentEntity.UserInfo userInfo = new CommentEntity.UserInfo();
                userInfo.setPic(Account.getInstance().getPic());
                userInfo.setName(Account.getInstance().getUsername());
                entity.setUserInfo(userInfo);
                // The time is the current epoch seconds, formatted by DataUtil.
                entity.setAddTime(DataUtil.format(System.currentTimeMillis() / 1000));
                entity.setUid(Account.getInstance().getUid());
                addList.add(entity);
                adapter.addItem(entity);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(String.valueOf("评论失败！"), false);
            }
        });
    }


    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * One callback serves the first load, pull-down and pull-up. Both outcomes end the refresh and
     * hide the loading bar, and the empty text appears only when a success leaves the adapter with
     * zero items.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {

        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
            if (adapter.getCount() == 0)
                tvEmpty.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }
    };

    /**
     * Its rows come from CommentDataQuery, and setViewHanlder binds each CommentEntity to one
     * item_home_in_comment layout.
     */
    static class CommentAdapter extends PageAdapter<CommentEntity, ViewHolder> {

        public CommentAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<CommentEntity> getDataQuery() {
            return new CommentDataQuery();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_home_in_comment;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, final CommentEntity entity, int position) {
            // The like area, comment type and owner label from the shared item layout are hidden,
            // because this screen doesn't use them.
            viewHolder.are_zan.setVisibility(View.GONE);
            viewHolder.comemt_type.setVisibility(View.GONE);
            viewHolder.contentText.setText(entity.getContent());
            viewHolder.dateLabel.setText(entity.getAddTime());
            viewHolder.louzhuLabel.setVisibility(View.GONE);
            viewHolder.nameLabel.setText(entity.getUserInfo().getName());

            // 自己的评论不显示私聊按钮
            if (entity.getUid().equals(Account.getInstance().getUid()))
                viewHolder.secretText.setVisibility(View.GONE);
            else
                viewHolder.secretText.setVisibility(View.VISIBLE);
            // The private-chat button opens ChatActivity with the commenter's uid.
            viewHolder.secretText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("uid", entity.getUid());
                    getContext().startActivity(intent);
                }
            });
            // Loads the commenter's small avatar with Picasso. Tapping it opens that user's zone.
            Picasso.with(getContext()).load(entity.getUserInfo().getPic().getSmall()).into(viewHolder.thumb);
            viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentZone = new Intent(getContext(), NewZoneActivity.class);
                    intentZone.putExtra("uid", entity.getUid());
                    getContext().startActivity(intentZone);
                }
            });
        }
    }

    /**
     * Holds the views of one item row, found once when the row is created.
     */
    static class ViewHolder extends BaseViewHolder {
        LinearLayout are_zan;
        RelativeLayout comemt_type;
        ImageView thumb;
        TextView dateLabel;
        TextView contentText;
        TextView nameLabel;
        TextView louzhuLabel;
        ImageView secretText;

        public ViewHolder(View view) {
            super(view);
            are_zan = (LinearLayout) view.findViewById(R.id.are_zan);
            comemt_type = (RelativeLayout) view.findViewById(R.id.comemt_type);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            nameLabel = (TextView) view.findViewById(R.id.nameLabel);
            louzhuLabel = (TextView) view.findViewById(R.id.louzhuLabel);
            dateLabel = (TextView) view.findViewById(R.id.dateLabel);
            contentText = (TextView) view.findViewById(R.id.contentText);
            secretText = (ImageView) view.findViewById(R.id.secretText);
        }
    }


    /**
     * Fetches one page of comments for the static mTopic_id. The synchronous query returns null,
     * and queryAsync does the request.
     */
    static class CommentDataQuery implements IDataQuery<CommentEntity> {
        @Override
        public List<CommentEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<CommentEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("topic_id", mTopic_id);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app.example/app/topic/commentList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<CommentEntity> list = new ArrayList<>();
                    MyLog.v(""+response);
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // A count of 0 or less skips parsing and hands an empty list to onSuccess,
                        // which still counts as a success.
                        if (data.getInt("count") > 0) {
                            JSONArray jsoList = data.getJSONArray("list");
                            for (int i = 0; i < jsoList.length(); i++) {
                                JSONObject jso = jsoList.getJSONObject(i);
                                CommentEntity entity = new CommentEntity();
                                entity.parse(jso);
                                list.add(entity);
                            }
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error reports a failure to the caller with the message "没有更多评论！"
                        // instead of a result.
                        onFail(null, "", "没有更多评论！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    iResponse.onFail(msg);
                    if (msg.equals("话题不存在")) {

                    }
                }
            });
        }
    }
}

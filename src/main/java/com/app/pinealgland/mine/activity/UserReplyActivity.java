/*
 * Shows a paged, pull-to-refresh list of ratings and comments for the user or live session whose
 * id arrives in the "uid" extra, with a row of filter buttons that pick the type value sent to the
 * server. A filter tap or a refresh goes through the inner adapter, which asks the inner query
 * class for a page. That class posts to one of two endpoints, parses the JSON into entities,
 * toggles the empty-state view and hands the list back through the adapter's response. The
 * screen's shared callback stops the refresh spinner on success or failure. When the viewed uid
 * equals the logged-in account's uid, rows without a reply offer a reply button; it opens another
 * screen and fills in the reply text through a listener when that screen reports success.
 */
package com.app.pinealgland.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserReplyEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.widget.CircleImageView;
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
 * The Activity is the click listener for the five filter buttons. The back buttons use their own
 * anonymous listeners.
 */
@SuppressLint("ResourceAsColor")
public class UserReplyActivity extends BaseActivity implements View.OnClickListener{
    // Rating filter sent to the server; 4 selects all ratings
    private int evaluateType = 4;
    public TextView changeReply;
    public TextView replyBtn;
    /**
     * Passed to the adapter and forwarded to each query as pageSize.
     */
    private static final int PAGE_SIZE = 20;
    private UserReplyAdapter adapter;
    private PullToRefreshListView ptrListView;
    private LinearLayout emptyReplyArea;
    private ProgressBar loadingBar;
    private TextView evaluate_userNum;
    RelativeLayout content_evaluate;
    Button buttonAll,button3,button4,button5,button6;
    /**
     * Holds the five filter buttons so setButtonBg can reset them all before highlighting one. The
     * list is raw-typed, so items are cast back to Button.
     */
    private List buttonList=new ArrayList();
    /**
     * mUid, zhiboReply and evaluateType belong to this screen and are read by the inner adapter
     * and query class.
     */
    private String mUid;
	/**
	 * Only checked for null. Any non-null value switches the title to the course label and the
	 * query to the live comment endpoint, with mUid sent as liveId. getstartIntent never sets it,
	 * so intents built there load comments by uid.
	 */
	private String zhiboReply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reply);
        // Read before initTop and before any query runs, since both branch on these values.
        mUid = getIntent().getStringExtra("uid");
        zhiboReply = getIntent().getStringExtra("zhiboReply");


        emptyReplyArea = (LinearLayout) findViewById(R.id.empty_reply_area);
        evaluate_userNum = (TextView) findViewById(R.id.evaluate_userNum);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        initCategory();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the posted query executes, because queryData dereferences ptrListView
        // and adapter.
        initPtrListView();
        // Posts the first load to this thread's message queue rather than running it inside
        // onCreate. queryData then posts once more before refreshing.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        initTop();
    }
    /**
     * Builds an intent with only the uid extra, so the screen opens in its per-user mode with the
     * plain title.
     */
    public static Intent getstartIntent(Context context,String uid){
        Intent intent=new Intent(context,UserReplyActivity.class);
        intent.putExtra("uid",uid);
        return intent;
    }
    /**
     * Registers the buttons in buttonList in the same order they are found, makes the category bar
     * visible and routes every button's clicks to this Activity's onClick.
     */
    private void initCategory() {
        content_evaluate = (RelativeLayout) findViewById(R.id.evaluate_catogory);
        buttonAll = (Button) findViewById(R.id.button);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        button5 = (Button) findViewById(R.id.button5);
        button6 = (Button) findViewById(R.id.button6);
        buttonList.add(buttonAll);
        buttonList.add(button3);
        buttonList.add(button4);
        buttonList.add(button5);
        buttonList.add(button6);

        content_evaluate.setVisibility(View.VISIBLE);
        buttonAll.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
    }
    private void initTop() {
        RelativeLayout header = (RelativeLayout)findViewById(R.id.app_header);
        header.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvTitle.setText("评价");
        // The course title replaces the default whenever zhiboReply is non-null, which matches the
        // live endpoint chosen in queryAsync.
        if (zhiboReply!=null) {
			tvTitle.setText("课程评价");
		}
        ImageView right= (ImageView) header.findViewById(R.id.img_right);
        right.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so analytics sessions open and close with the
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Serves the first load and every filter tap. The posted runnable shows the refresh indicator
     * and reloads the adapter. Because the query reads evaluateType only when the request is
     * built, the filter value set just before this call is the one sent.
     */
    private void queryData() {
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                ptrListView.setRefreshing();
                adapter.refleshAsync(mQueryCallBack);
            }
        }, 1000);

    }

    /**
     * Shared by every load. Success and failure both end the refresh animation and hide the
     * initial loading bar. Failure also toasts the message passed up from the query's onFail.
     */
    private PageAdapter.IQueryCallBack mQueryCallBack = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            loadingBar.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
            showToast(msg, false);
        }
    };

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        // BOTH enables the pull-down and pull-up gestures. Each listener checks the REFRESHING
        // state before starting a request.
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    // Pull-down goes through refleshAsync, the same call queryData uses. Pull-up
                    // calls queryDataAsync instead.
                    adapter.refleshAsync(mQueryCallBack);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallBack);
                }
            }
        });

        // One adapter lives for the whole screen. Filter changes reload it rather than replace it.
        adapter = new UserReplyAdapter(this,PAGE_SIZE);

        ptrListView.setAdapter(adapter);
    }

    private void postData(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("uid","10194");
        map.put("username","公共场合");
        map.put("serve_uid","10197");
        map.put("detail","滴答滴答滴答的");
        map.put("score","2");
        map.put("reply_id","0");
        map.put("oid","147");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/comment/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.v(response.toString());

            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                MyLog.v(msg+"----");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each filter button highlights itself, sets the value sent as the "type" parameter and
        // reloads. The values run from 4 for buttonAll down to 0 for button6; for example, tapping
        // button4 sends type=2.
        switch (v.getId()) {
            case R.id.button:
                setButtonBg(buttonAll);
                evaluateType = 4;
                queryData();
                break;
            case R.id.button3:
                setButtonBg(button3);
                evaluateType = 3;
                queryData();
                break;
            case R.id.button4:
                setButtonBg(button4);
                evaluateType = 2;
                queryData();
                break;
            case R.id.button5:
                setButtonBg(button5);
                evaluateType = 1;
                queryData();
                break;
            case R.id.button6:
                setButtonBg(button6);
                evaluateType = 0;
                queryData();
                break;
        }
    }

    /**
     * Resets all listed buttons to the grey background and grey text, then gives only the passed
     * button the highlighted background and white text. Exactly one filter therefore looks
     * selected.
     */
    public void setButtonBg(Button bid) {
        for(int i=0;i<buttonList.size();i++){
            Button btn= (Button) buttonList.get(i);
            btn.setBackgroundResource(R.drawable.bg_round_grey);
            btn.setTextColor(Color.parseColor("#999999"));
        }
        bid.setBackgroundResource(R.drawable.bg_round_3dcdd8);
        bid.setTextColor(Color.WHITE);

    }


    /**
     * Caches the row views found in item_user_reply, so the adapter binds data without repeated
     * lookups.
     */
    static class UserReplyViewHolder extends BaseViewHolder{
        CircleImageView thumb;
        TextView nameLabel;
        TextView content;
        TextView replyBtn;
        TextView replyContent;
        TextView timeLabel;
        RatingBar rankBar;
        LinearLayout are_reply;
        RelativeLayout mine_reply_are;
        public UserReplyViewHolder(View view){
            super(view);
            thumb = (CircleImageView) view.findViewById(R.id.thumb);
            nameLabel = (TextView) view.findViewById(R.id.user_reply_name);
            content = (TextView) view.findViewById(R.id.user_reply_content);
            timeLabel = (TextView) view.findViewById(R.id.user_reply_time);
            replyBtn = (TextView) view.findViewById(R.id.user_reply);
            replyContent = (TextView) view.findViewById(R.id.consultant_reply);
            rankBar = (RatingBar) view.findViewById(R.id.user_reply_rating_bar);
            mine_reply_are = (RelativeLayout) view.findViewById(R.id.mine_reply_are);
            are_reply = (LinearLayout) view.findViewById(R.id.are_reply);
        }
    }

    /**
     * Supplies PageAdapter with the row layout, the holder and the query object, and binds each
     * UserReplyEntity to its row.
     */
    class UserReplyAdapter extends PageAdapter<UserReplyEntity,UserReplyViewHolder>{

        public UserReplyAdapter(Context context,int pageSize){
            super(context,pageSize);
        }

        @Override
        protected void setViewHanlder(final UserReplyViewHolder viewHolder, final UserReplyEntity entity,int position) {
            viewHolder.content.setText(entity.getDetail());
            viewHolder.nameLabel.setText(entity.getUsername());
            viewHolder.timeLabel.setText(entity.getTime());
            // The score text is halved for the bar: a score of "7" shows 3.5 stars. The text must
            // parse as a number.
            viewHolder.rankBar.setRating(Float.parseFloat(entity.getScore())/2);
            // When the viewer does not own the list, the reply button is always hidden and the
            // reply area appears only for a non-empty reply.
            if(!mUid.equals(Account.getInstance().getUid())){
              viewHolder.replyBtn.setVisibility(View.GONE);
                if(entity.getReply().equals("")){
                    viewHolder.are_reply.setVisibility(View.GONE);
                }else{
                    viewHolder.are_reply.setVisibility(View.VISIBLE);
                    viewHolder.replyContent.setText(entity.getReply());
                }

            }else{
                // For the owner, an empty or null reply shows the button and hides the reply area.
                // An existing reply shows its text and hides the button, so a reply can only be
                // started from rows that have none.
                if(TextUtils.isEmpty(entity.getReply())){
                    viewHolder.are_reply.setVisibility(View.GONE);
                    viewHolder.replyBtn.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.are_reply.setVisibility(View.VISIBLE);
                    viewHolder.replyContent.setText(entity.getReply());
                    viewHolder.replyBtn.setVisibility(View.GONE);
                }

            }

            // Loads the reviewer's small avatar into the circular thumb. Picasso performs the
            // download off the main thread.
            Picasso.with(getContext())
                    .load(entity.getUserInfo().getPic().getSmall())
                    .into(viewHolder.thumb);

            // The zone intent targets the reviewer's uid but is started only when the viewer owns
            // this list. Otherwise the tap does nothing.
            viewHolder.mine_reply_are.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentZone=new Intent(getContext(),NewZoneActivity.class);
                    intentZone.putExtra("uid",entity.getUid());
                    if (mUid.equals(Account.getInstance().getUid())) {
                        getContext().startActivity(intentZone);
                    }
                }
            });

            viewHolder.replyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fields hold the tapped row's views so the reply callback can
                    // update them. The last tapped row wins.
                    changeReply=viewHolder.replyContent;
                    replyBtn=viewHolder.replyBtn;
                    Intent intent = new Intent(getContext(),ConsultantReplyActivity.class);
                    // Registers the listener through a static setter before starting the reply
                    // screen. On success the text lands in the last tapped row's reply view and
                    // that row's button is hidden.
                    ConsultantReplyActivity.setOnListener(new ConsultantReplyActivity.OnReplyListener() {
                        @Override
                        public void onReplySuccess(String result) {
                            changeReply.setVisibility(View.VISIBLE);
                            changeReply.setText(result);
                            replyBtn.setVisibility(View.GONE);
                        }
                    });

                    // Both oid and reply_id carry the comment's id, while serve_uid carries the
                    // reviewer's uid.
                    intent.putExtra("serve_uid", entity.getUid());
                    intent.putExtra("score", entity.getScore());
                    intent.putExtra("oid", entity.getId());
                    intent.putExtra("reply_id", entity.getId());
                    getContext().startActivity(intent);
                }
            });


        }

        @Override
        protected IDataQuery<UserReplyEntity> getDataQuery() {
            // Returns a fresh query object on each call. It holds no state of its own and reads
            // zhiboReply, mUid and evaluateType from the Activity when each request is built.
            return new UserReplyQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_user_reply;
        }

        @Override
        protected UserReplyViewHolder getVieHolder(View view, int position) {
            return new UserReplyViewHolder(view);
        }
    }


    class UserReplyQueryData implements IDataQuery<UserReplyEntity> {

        @Override
        public List<UserReplyEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<UserReplyEntity>> iResponse) {
            String url;
            Map<String, String> map = new HashMap<String, String>();
            // Live mode posts liveId to the live comment list. Otherwise uid goes to the theme
            // comment list. Both requests get the same type, page and pageSize fields.
            if (zhiboReply!=null) {
                url = "http://www.app.example/app/live/commentList";
                map.put("liveId", mUid);
            }else{
                url="http://www.app.example/app/comment/listByTheme";
                map.put("uid", mUid);
            }

            map.put("type",""+evaluateType);
            map.put("page",String.valueOf(page));
            map.put("pageSize",String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync(url, params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                    List<UserReplyEntity> list = new ArrayList<UserReplyEntity>();
                    try {
                        // The count label is set from data.count before the list is parsed. A
                        // count of 0 skips parsing, shows the empty area and still returns an
                        // empty list to the caller, so paging sees zero items.
                        evaluate_userNum.setText("" + response.getJSONObject("data").getInt("count"));
                        if (response.getJSONObject("data").getInt("count") > 0) {
                            JSONArray jsoList = response.getJSONObject("data").getJSONArray("list");
                            for (int i = 0; i < jsoList.length(); i++) {
                                UserReplyEntity entity = new UserReplyEntity();
                                // Each JSON object becomes one entity through its own parse
                                // method, kept in server order.
                                entity.parse(jsoList.getJSONObject(i));
                                list.add(entity);
                            }

                            emptyReplyArea.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyReplyArea.setVisibility(View.VISIBLE);
                            ptrListView.setVisibility(View.GONE);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("info", "page----->" + page);
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // Network and parse failures both reach the adapter's response with only the
                    // message text. The error and code are dropped.
                    iResponse.onFail(msg);
                }
            });
        }
    }
}

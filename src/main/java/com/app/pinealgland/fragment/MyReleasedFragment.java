/*
 * Shows a user's released posts as a paged pull-to-refresh list and lets the account owner delete
 * them by long press. onViewCreated reads the uid from the hosting activity's intent into the
 * static mUid, finds the views and builds the list, and a posted runnable then starts the first
 * refresh. ReleasedAdapter pages through ReleasedDataQuery, which posts uid, page and pageSize to
 * the server and fills the page. mQueryCallback ends the pull animation and hides the progress bar
 * on either outcome. Deletion goes through deleteData, which drops the post from the adapter, the
 * static list and the account's post total once the server answers.
 */
package com.app.pinealgland.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ReleasedEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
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

public class MyReleasedFragment extends BaseFragment {

    /**
     * mUid and list are static, so every instance shares them; the views and the adapter belong to
     * this fragment.
     */
    private PullToRefreshListView ptrListView;
    private ProgressBar pb;
    private ReleasedAdapter adapter;
    private static String mUid;
    private static List<ReleasedEntity> list = new ArrayList<ReleasedEntity>();
    private LinearLayout emptyPostArea;
    private ImageView emptyIcon;
    private TextView tipLabel;

    /**
     * Shared by pull-down, pull-up and the first load. Both outcomes do the same thing, so the
     * spinner stops whether a page arrived or not. The null check covers answers that arrive after
     * onDestroyView has cleared ptrListView.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            if (ptrListView == null) {
                return;
            }
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            if (ptrListView == null) {
                return;
            }
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_released,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before initPtrListView, so mUid is set by the time the posted first query and the
        // long-click owner check use it. Because mUid is static, the last fragment to create its
        // view decides the uid that every instance sends.
        mUid = getActivity().getIntent().getStringExtra("uid");
        pb = (ProgressBar) view.findViewById(R.id.loadingBar);
        emptyPostArea = (LinearLayout) view.findViewById(R.id.empty_post_area);
        tipLabel = (TextView) view.findViewById(R.id.tipLabel);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_post);
        initPtrListView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets late network callbacks detect a destroyed view:
        // mQueryCallback and ReleasedDataQuery return early when ptrListView is null.
        ptrListView = null;
        adapter = null;
        emptyPostArea = null;
        emptyIcon = null;
        tipLabel = null;
    }

    private void initPtrListView(View view) {
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        // Pulling down calls refleshAsync and pulling up calls queryDataAsync, and both report to
        // mQueryCallback. The state check lets a call through only while the widget is in
        // REFRESHING.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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

        // postAtTime takes an absolute uptime in milliseconds, so 1000 means one second after
        // boot. That moment has passed, so the runnable runs on the main thread's next loop pass
        // rather than after a delay. Because it runs later on the same thread, the adapter created
        // below is already assigned when queryData reaches it.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);

        adapter = new ReleasedAdapter(getActivity(), 20);
        ptrListView.setAdapter(adapter);

    }

    private void queryData(){
        // Puts the header into its refreshing look before the request starts; mQueryCallback ends
        // it when the answer comes.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Binds each ReleasedEntity to an item_my_released row and supplies ReleasedDataQuery as the
     * page source for PageAdapter.
     */
    class ReleasedAdapter extends PageAdapter<ReleasedEntity, ReleasedViewHolder> {

        public ReleasedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_released;
        }

        @Override
        protected ReleasedViewHolder getVieHolder(View view, int position) {
            return new ReleasedViewHolder(view,getContext(),position);
        }

        /**
         * Counts are shown as the entity's own strings. The click and long-click listeners capture
         * this row's entity and position, so each rebind of a recycled row replaces them.
         */
        @Override
        protected void setViewHanlder(ReleasedViewHolder viewHolder, final ReleasedEntity entity, final int position) {
            viewHolder.content.setText(entity.getContent());
            viewHolder.numOfComment.setText(entity.getCommentNum());
            viewHolder.numOfLike.setText(entity.getPraiseNum());
            viewHolder.time.setText(entity.getTime());
            Picasso.with(getContext()).load(entity.getThumb_icon()).into(viewHolder.thumb);
            viewHolder.myReleasedBtn.setOnClickListener(new View.OnClickListener() {//点击查看详情
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    intent.putExtra("title", entity.getContent());
                    intent.putExtra("topic_id", entity.getId());
                    intent.putExtra("content", entity.getContent());
                    intent.putExtra("topic_icon", entity.getIcon());
                    intent.putExtra("userType",entity.getUserType());
                    // commentNum and praiseNum are parsed as int. A count that is empty or not a
                    // number throws NumberFormatException here, and the detail screen is not
                    // opened.
                    intent.putExtra("commentNum", Integer.parseInt(entity.getCommentNum()));
                    intent.putExtra("praiseNum", Integer.parseInt(entity.getPraiseNum()));
                    intent.putExtra("ownname",entity.getOwnUserName());
                    intent.putExtra("uid",entity.getOwnUid());
                    intent.putExtra("reload",true);
                    getContext().startActivity(intent);
                }
            });

            viewHolder.myReleasedBtn.setOnLongClickListener(new View.OnLongClickListener() {//长按删除帖子
                @Override
                public boolean onLongClick(View view) {
                    // Only the account whose uid matches mUid gets the delete dialog. Returning
                    // true in every case consumes the long press, so the click listener does not
                    // also open the detail screen.
                    if(Account.getInstance().getUid().equals(mUid)) {
                        Dialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle("确定删除？")
                                .setMessage("您确定删除该条信息吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Looks the entity up again by the position captured when
                                        // the row was bound; this local shadows the bound entity.
                                        ReleasedEntity entity = adapter.getItem(position);
                                        // The item leaves both lists once the server has deleted it.
                                        deleteData(entity);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                    }
                    return true;
                }
            });
        }

        /**
         * Sends only topic_id; on success the post leaves the lists and the post total.
         */
        private void deleteData(final ReleasedEntity entity) {
            Map<String,String> map = new HashMap<>();
            map.put("topic_id",entity.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.api.example/app/topic/delTopic", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                    // list.remove finds the entry in the static list through ReleasedEntity's
                    // equals. adapter.remove drops it from the page data, and notifyDataSetChanged
                    // redraws the rows.
                    list.remove(entity);
                    adapter.remove(entity);
                    adapter.notifyDataSetChanged();
                    // The post total is stored as text: for "12" this parses 12, subtracts one and
                    // stores "11". A non-numeric total throws NumberFormatException inside the
                    // success callback.
                    Account.getInstance().setPostTotal(""+(Integer.parseInt(Account.getInstance().getPostTotal())-1));
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // Shows the server's message and leaves both lists as they were.
                    showToast(msg, false);
                }
            });
        }


        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            return new ReleasedDataQuery();
        }
    }

    /**
     * Holds a row's views, looked up once per inflated row.
     */
    static class ReleasedViewHolder extends BaseViewHolder{
        TextView numOfLike;
        TextView numOfComment;
        TextView time;
        TextView content;
        ImageView thumb;
        RelativeLayout myReleasedBtn;
        public ReleasedViewHolder(View view, Context context, int position) {
            super(view);
            numOfLike = (TextView) view.findViewById(R.id.my_released_like);
            numOfComment = (TextView) view.findViewById(R.id.my_released_comment);
            time = (TextView) view.findViewById(R.id.my_released_time);
            content = (TextView) view.findViewById(R.id.my_released_content);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            findReleasedBtn(view,context,position);
        }

        private void findReleasedBtn(View view,Context context,int position) {
            myReleasedBtn = (RelativeLayout) view.findViewById(R.id.my_released_are);
        }
    }



    /**
     * Fetches one page of the user's posts through the asynchronous path; query returns null.
     */
    class ReleasedDataQuery implements IDataQuery<ReleasedEntity>{

        @Override
        public List<ReleasedEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            Map<String,String> map = new HashMap<>();
            // mUid is the static uid read in onViewCreated, and page and pageSize come from the
            // adapter's paging.
            map.put("uid",mUid);
            map.put("page",String.valueOf(page));
            map.put("pageSize",String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.api.example/app/topic/myList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // Returns early, without calling iResponse, when the view was destroyed before
                    // the answer came.
                    if (ptrListView == null) {
                        return;
                    }
                    // This local list shadows the static field. The page goes to iResponse, while
                    // each kept entry is also appended to MyReleasedFragment.list.
                    List<ReleasedEntity> list = new ArrayList<ReleasedEntity>();
                    try {
                        MyLog.v(""+response);
                        JSONObject data = response.getJSONObject("data");
                        // count decides between the list and the empty state. For a count of 0 the
                        // list is hidden and the empty tip and icon are shown, and an empty page
                        // still goes to onSuccess so the spinner stops.
                        if (data.getInt("count")>0){
                            ptrListView.setVisibility(View.VISIBLE);
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0;i<jsa.length();i++){
                                ReleasedEntity entity = new ReleasedEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Entries with empty content are dropped, so a page of 20 from the
                                // server can hand fewer than 20 items to the adapter.
                                if (!TextUtils.isEmpty(entity.getContent())) {
                                    list.add(entity);
                                    MyReleasedFragment.list.add(entity);
                                }

                            }
                            ptrListView.setVisibility(View.VISIBLE);
                            emptyPostArea.setVisibility(View.GONE);
                        }else {
                            tipLabel.setText("空空如也，快去发布吧");
                            ptrListView.setVisibility(View.GONE);
                            emptyPostArea.setVisibility(View.VISIBLE);
                            emptyIcon.setImageResource(R.drawable.empty_post_icon);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing data, count or list key ends here. The handler's own onFail
                        // turns it into a failure, and that failure reports the offline message
                        // instead when the app is not connected.
                        this.onFail(null,"","没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app is offline, the offline message replaces the message the server
                    // or the JSON path supplied.
                    if (!AppApplication.isConnected){
                        iResponse.onFail("貌似没网络哦~");
                    }else {
                        iResponse.onFail(msg);
                    }
                }
            });
        }
    }
}

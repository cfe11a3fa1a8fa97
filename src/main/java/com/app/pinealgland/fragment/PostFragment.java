/*
 * Shows a user's posts as a paged pull-to-refresh grid of cover images and lets the account owner
 * delete them by long press. onViewCreated builds the grid and adapter and then reads the uid from
 * the fragment arguments. A posted runnable starts the first refresh, and by then mUid is set.
 * ReleasedAdapter pages through ReleasedDataQuery, which posts uid, page and pageSize and filters
 * the returned list, while mQueryCallback stops the spinner and hides the loading bar on either
 * outcome. The adapter's queryAsync sends the delete request and removes the post from the adapter
 * on success.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.app.pinealgland.utils.Dimension;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragment extends BaseFragment {

    private PullToRefreshGridView ptrGridView;
    private ProgressBar loadingBar;
    private ReleasedAdapter adapter;
    /**
     * Per instance, unlike the static uid in the list-based fragment. It is read from the
     * arguments under "uid" and must be non-null before any cell binds, since setViewHanlder calls
     * equals on it.
     */
    private String mUid;

    /**
     * Both outcomes end the pull animation and hide the loading bar the same way.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrGridView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrGridView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }
    };

    /**
     * Converts dp to pixels by the screen density and rounds by adding 0.5 before the int cast.
     * For example, 6 dp at density 3.0 gives 18.5, cast to 18; at density 1.5 it gives 9.5, cast
     * to 9.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initPtrListView(view);
        // initPtrListView only posts the first query, so mUid read here is in place before that
        // query runs and before any cell binds.
        mUid = getArguments().getString("uid");
    }

    private void initPtrListView(View view) {
        ptrGridView = (PullToRefreshGridView) view.findViewById(R.id.ptrGridView);
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);

        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)){
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });

        // As an absolute uptime, 1000 has already passed, so the runnable runs on the next
        // main-loop pass, after the adapter below is assigned.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);

        adapter = new ReleasedAdapter(getActivity(), 20);
        ptrGridView.setAdapter(adapter);

    }

    private void queryData(){
        ptrGridView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Binds entities to item_my_post cells and owns the delete request.
     */
    class ReleasedAdapter extends PageAdapter<ReleasedEntity, PostViewHolder> {

        public ReleasedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_post;
        }

        @Override
        protected PostViewHolder getVieHolder(View view, int position) {
            return new PostViewHolder(view,getContext(),position);
        }

        @Override
        protected void setViewHanlder(PostViewHolder viewHolder, final ReleasedEntity entity, final int position) {
            viewHolder.content.setText(entity.getContent());
            // reqWidth is half the screen width less three 6 dp gaps. On a 1080 px screen at
            // density 3.0, px is 18 and reqWidth is 540 - 54 = 486.
            int px = dip2px(getActivity(), 6);
            int reqWidth = Dimension.getScreenWidth(getActivity())/2 - 3*px;
            // The width is appended twice after "!" to the icon URL, giving for example icon +
            // "!486_486". NO_CACHE on both policies makes Picasso skip reading its memory cache
            // and the HTTP cache for this image.
            Picasso.with(getContext()).load(entity.getIcon()+"!"+reqWidth+"_"+reqWidth).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(viewHolder.thumb);
            // setAlpha takes 0 to 255, so 80 leaves the overlay about 31% opaque.
            viewHolder.blackBg.getBackground().setAlpha(80);
            viewHolder.numOfComment.setText(entity.getCommentNum());
            // The like counter shows the view count, not the praise count.
            viewHolder.numOfLike.setText(entity.getViewNum());
            viewHolder.myReleasedBtn.setOnClickListener(new View.OnClickListener() {//点击查看详情
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    intent.putExtra("title", entity.getContent());
                    intent.putExtra("topic_id", entity.getId());
                    intent.putExtra("content", entity.getContent());
                    intent.putExtra("topic_icon", entity.getIcon());
                    intent.putExtra("isV", entity.getIsV());
                    intent.putExtra("userType",entity.getUserType());
                    intent.putExtra("ownname",entity.getOwnUserName());
                    // Counts are checked for emptiness first. An empty comment count sends 0,
                    // while a non-empty one must parse as an int or parseInt throws.
                    if (!TextUtils.isEmpty(entity.getCommentNum())) {
                        intent.putExtra("commentNum", Integer.parseInt(entity.getCommentNum()));
                    } else {
                        intent.putExtra("commentNum", 0);
                    }
                    // A non-empty view count is passed as the raw string under viewNum; an empty
                    // one sends praiseNum as 0 instead.
                    if (!TextUtils.isEmpty(entity.getViewNum())) {
                        intent.putExtra("viewNum", entity.getViewNum());
                    } else {
                        intent.putExtra("praiseNum", 0);
                    }
                    intent.putExtra("uid",entity.getOwnUid());
                    intent.putExtra("reload",true);
                    getContext().startActivity(intent);
                }
            });

            // The long-press delete is attached only when the grid shows the logged-in account's
            // own posts.
            if (mUid.equals(Account.getInstance().getUid())){
                viewHolder.myReleasedBtn.setOnLongClickListener(new View.OnLongClickListener() {//长按删除帖子
                    @Override
                    public boolean onLongClick(View view) {

                        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("确定删除帖子吗？")
                                .setMessage("删除帖子之后不能恢复哦？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                      // Calls the adapter's delete request below, not the page
                                      // query of the same name.
                                      queryAsync(entity);

                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                        return true;
                    }
                });
            }


        }


        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            return new ReleasedDataQuery();
        }

        /**
         * Posts topic_id to the delete endpoint. On success it toasts and removes the entity from
         * the adapter; on failure it only toasts and leaves the grid as it was.
         */
        public void queryAsync(final ReleasedEntity entity) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("topic_id", entity.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.api.example/app/topic/delTopic", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    showToast("删除成功", false);
                    adapter.remove(entity);
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast("删除失败", false);
                }
            });
        }
    }

    /**
     * Looks up a cell's views once per inflated cell; blackBg is the overlay whose background
     * alpha is set on each bind.
     */
    class PostViewHolder extends BaseViewHolder{
        ImageView blackBg;
        TextView numOfLike;
        TextView numOfComment;
        TextView content;
        ImageView thumb;
        LinearLayout myReleasedBtn;
        public PostViewHolder(View view, Context context, int position) {
            super(view);
            blackBg = (ImageView) view.findViewById(R.id.blackBg);
            numOfLike = (TextView) view.findViewById(R.id.like_num);
            numOfComment = (TextView) view.findViewById(R.id.comment_num);
            content = (TextView) view.findViewById(R.id.content);
            thumb = (ImageView) view.findViewById(R.id.icon);
            myReleasedBtn = (LinearLayout) view.findViewById(R.id.post_area);
        }

        /**
         * Sends the same delete request as the adapter's queryAsync, but only logs a successful
         * response and does nothing on failure.
         */
        private void deleteData(ReleasedEntity entity) {
            Map<String,String> map = new HashMap<>();
            map.put("topic_id",entity.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.api.example/app/topic/delTopic", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {

                }
            });
        }
    }

    /**
     * Page source for the grid; query returns null, and pages arrive through queryAsync.
     */
    class ReleasedDataQuery implements IDataQuery<ReleasedEntity>{

        @Override
        public List<ReleasedEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            Map<String,String> map = new HashMap<>();
            map.put("uid",mUid);
            map.put("page",String.valueOf(page));
            map.put("pageSize",String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.api.example/app/topic/myList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // Entries with empty content are left out, so a page can hold fewer than
                    // pageSize items. Unlike the list-based fragment, nothing is kept beyond the
                    // page handed to iResponse.
                    List<ReleasedEntity> list = new ArrayList<ReleasedEntity>();
                    try {
                        MyLog.v(""+response);
                        JSONObject data = response.getJSONObject("data");
                        // For a count of 0 or less the grid is hidden, and an empty page is still
                        // passed to onSuccess so that mQueryCallback ends the refresh.
                        if (data.getInt("count")>0){
                            ptrGridView.setVisibility(View.VISIBLE);
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0;i<jsa.length();i++){
                                ReleasedEntity entity = new ReleasedEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                if (!TextUtils.isEmpty(entity.getContent())) {
                                    list.add(entity);
                                }
                            }
                            ptrGridView.setVisibility(View.VISIBLE);
                        }else {
                            ptrGridView.setVisibility(View.GONE);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing data, count or list key is reported through this handler's
                        // onFail with a fixed message.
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

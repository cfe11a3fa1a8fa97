/*
 * Lists the comments of an album and posts new ones. CommentAdapter pages through them with
 * CommentQuery, which posts liveId, page and pageSize to the comment list URL and turns data.list
 * into UserReplyEntity rows. mQueryCallback then stops the pull spinner and toggles the empty
 * label. onViewCreated wires pull-up paging, the scroll listener and the send button, then starts
 * the first load with refleshAsync. Both requests read the static SpecialDetailsActivity.id, so it
 * must be set before this fragment loads.
 */
package com.app.pinealgland.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserReplyEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments on the album SpecialDetailsActivity.id, newest pages loaded by pulling up, with a box
 * to add one. Scrolling down the list posts "close_layout" on the default EventBus so the album
 * screen folds its header away; back at the top it posts "open_layout".
 */
public class SpecialCommentFragment extends BaseFragment {
    /**
     * Given to the adapter, which passes it on as pageSize in each list request.
     */
    private static final int PAGE_SIZE = 20;
    private PullToRefreshListView ptrComment;
    private TextView tvNoComment;
    private EditText etComment;
    private CommentAdapter adapter;
    /**
     * The last state posted, so an event goes out only when the list crosses between the top and a
     * scrolled position, not on every scroll callback.
     */
    private boolean isLayoutClosed;

    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int totalSize) {
            ptrComment.onRefreshComplete();
            // Based on the adapter's row count after the load, not on totalSize, so the label
            // hides as soon as any row exists.
            tvNoComment.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            // On failure only the spinner stops; rows already shown stay, and the empty label
            // keeps its last state.
            ptrComment.onRefreshComplete();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ptrComment = (PullToRefreshListView) view.findViewById(R.id.ptr_comment);
        tvNoComment = (TextView) view.findViewById(R.id.tv_no_comment);
        etComment = (EditText) view.findViewById(R.id.et_comment);
        TextView tvSend = (TextView) view.findViewById(R.id.tv_send_comment);

        adapter = new CommentAdapter(getActivity(), PAGE_SIZE);
        ptrComment.setAdapter(adapter);
        // Only pulling from the end is enabled, so onPullDownToRefresh is not reached and stays
        // empty.
        ptrComment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.queryDataAsync(mQueryCallback);
            }
        });
        ptrComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: from the top, scrolling until row 3 is first gives closed = true and
                // posts one "close_layout"; later callbacks with row 4 or 5 first post nothing.
                boolean closed = firstVisibleItem > 0;
                if (closed != isLayoutClosed) {
                    isLayoutClosed = closed;
                    // The event is a plain String, so subscribers must accept String and compare
                    // it with these two texts.
                    EventBus.getDefault().post(closed ? "close_layout" : "open_layout");
                }
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The first load runs once the view exists; mQueryCallback needs adapter, ptrComment and
        // tvNoComment, which are all set above.
        adapter.refleshAsync(mQueryCallback);
    }

    private void sendComment() {
        // Trimming makes a comment of only spaces count as empty, so it is never sent.
        String content = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论", false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The same liveId key as the list query ties the new comment to the album being shown.
        map.put("uid", Account.getInstance().getUid());
        map.put("liveId", SpecialDetailsActivity.id);
        map.put("detail", content);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(HttpUrl.SEND_SPCEIAL_COMMENT, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // The box is cleared only on success, so after a failure the user's text stays for
                // another try.
                etComment.setText("");
                hideKeyBoard();
                showToast("评论成功", false);
                // Reloads through the shared callback so the new comment appears and the empty
                // label updates.
                adapter.refleshAsync(mQueryCallback);
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
                showToast("评论失败", false);
            }
        });
    }

    class CommentQuery implements IDataQuery<UserReplyEntity> {

        @Override
        public List<UserReplyEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<UserReplyEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("liveId", SpecialDetailsActivity.id);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync(HttpUrl.SPECIAL_COMMENT, params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<UserReplyEntity> list = new ArrayList<>();
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // A count of 0 or less yields an empty list that still goes to onSuccess,
                        // so the adapter sees an empty page rather than an error.
                        if (data.getInt("count") > 0) {
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                UserReplyEntity entity = new UserReplyEntity();
                                // parse leaves reply as "" when it is absent, and userInfo null
                                // when the row has none; setViewHanlder checks that null.
                                entity.parse(jsa.getJSONObject(i));
                                list.add(entity);
                            }
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing data, count or list key, or an error in any single row, drops
                        // the whole page and reports the fixed message instead of a partial list.
                        iResponse.onFail("暂无更多评论");
                    }
                }

                @Override
                protected void onFail(Throwable throwable, String errCode, String msg) {
                    iResponse.onFail(msg);
                }
            });
        }
    }

    class CommentAdapter extends PageAdapter<UserReplyEntity, CommentViewHolder> {

        public CommentAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<UserReplyEntity> getDataQuery() {
            // Returns a new stateless query; each request reads the album id at that moment.
            return new CommentQuery();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_special_comment;
        }

        @Override
        protected CommentViewHolder getVieHolder(View view, int position) {
            return new CommentViewHolder(view);
        }

        @Override
        protected void setViewHanlder(CommentViewHolder viewHolder, UserReplyEntity entity, int position) {
            viewHolder.name.setText(entity.getUsername());
            viewHolder.time.setText(entity.getTime());
            viewHolder.content.setText(entity.getDetail());
            // The avatar comes from userInfo's small picture URL; rows without userInfo get no
            // image.
            if (entity.getUserInfo() != null) {
                Picasso.with(getContext()).load(entity.getUserInfo().getPic().getSmall()).into(viewHolder.thumb);
            } else {
                // A recycled row may still show, or be loading, another comment's avatar, so the
                // pending request is cancelled and the image cleared.
                Picasso.with(getContext()).cancelRequest(viewHolder.thumb);
                viewHolder.thumb.setImageDrawable(null);
            }
        }
    }

    class CommentViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView name;
        TextView time;
        TextView content;

        public CommentViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.comment_thumb);
            name = (TextView) view.findViewById(R.id.comment_name);
            time = (TextView) view.findViewById(R.id.comment_time);
            content = (TextView) view.findViewById(R.id.comment_content);
        }
    }
}

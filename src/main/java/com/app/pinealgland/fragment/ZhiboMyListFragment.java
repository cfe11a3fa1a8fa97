/*
 * Loads a paged list of live-stream entries from the server and shows them in a pull-to-refresh
 * list, with a loading bar first and a blank hint when nothing is loaded. onViewCreated runs init,
 * which finds the views and builds the adapter, then posts queryData; the adapter calls
 * MyZhiboListQueryDate.queryAsync, which posts page, pageSize and the host's CHECK value. The
 * response is parsed into the shared list field and handed to the adapter, and the handler then
 * gets the adapter's item count to switch between list and blank views. setViewHanlder picks row
 * icons from type, status and liveStatus, and tapping a non-header row opens ApplyLiveActivity
 * with that entry's fields.
 */
package com.app.pinealgland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ZhiboMyListActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.ZhiboMyListEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiboMyListFragment extends BaseFragment {

    /**
     * Root view saved in onViewCreated; init and initPtrListView look up every child view through
     * it, so it must be assigned before they run.
     */
    private View mView;
    private LinearLayout llBlankSpace;
    private PullToRefreshListView ptrListView;
    /**
     * Host set in onAttach; its CHECK value is both the request's type field and the selector for
     * the empty-state prompt.
     */
    private ZhiboMyListActivity activity;
    private MyZhiboListAdapter adapter;
    private ProgressBar pbLoading;
    /**
     * Buffer that each successful response refills; onDestroyView nulls it and onSuccess builds a
     * new one when it finds null.
     */
    private List<ZhiboMyListEntity> list = new ArrayList<ZhiboMyListEntity>();
    private TextView tvPrompt;

    // msg.what carries the number of loaded items; 0 shows the blank hint
    @SuppressWarnings("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both branches hide the loading bar; a positive count shows the list, otherwise the
            // blank area shows with a prompt by CHECK, e.g. CHECK 2 gives the no-recorded-videos
            // text, and values other than 1 or 2 keep the text already in the layout.
            if (msg.what > 0) {
                pbLoading.setVisibility(View.INVISIBLE);
                ptrListView.setVisibility(View.VISIBLE);
                llBlankSpace.setVisibility(View.INVISIBLE);
            } else {
                pbLoading.setVisibility(View.INVISIBLE);
                ptrListView.setVisibility(View.INVISIBLE);
                llBlankSpace.setVisibility(View.VISIBLE);
                switch (activity.CHECK) {
					case 1:
						tvPrompt.setText("您还没有任何购买哦~");
						break;
					case 2:
						tvPrompt.setText("您还没有录制过视频哦~");
						break;
					default:
						break;
				}
            }
        }
    };
    
    /**
     * Called by the adapter when a page query ends; both outcomes hide the spinner and end the
     * refresh animation so a failed pull does not leave the header in its refreshing state.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {

        @Override
        public void onDataQuerySuccess(int retSize) {
            pbLoading.setVisibility(View.INVISIBLE);
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            pbLoading.setVisibility(View.INVISIBLE);
            ptrListView.onRefreshComplete();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // since CHECK is read from this type.
        this.activity = (ZhiboMyListActivity) activity;
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent the inflated root gets no layout params from the container, so its
		// own layout_* attributes are not applied.
		return inflater.inflate(R.layout.fragment_zhibo_mylist, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mView = view;
        // init has to come first: it finds the views and creates the adapter that the posted query
        // uses.
        init();
        pbLoading.setVisibility(View.VISIBLE);
        ptrListView.setVisibility(View.INVISIBLE);
        llBlankSpace.setVisibility(View.INVISIBLE);
        // queryData goes through the main message queue instead of being called inline, so it runs
        // only after onViewCreated has returned.
        new Handler().postAtTime(new Runnable() {

            @Override
            public void run() {
                queryData();
            }
        }, 1000);
	}

	@Override
    public void onDestroyView() {
        // Drops buffered entries with the view; a response arriving later still works because
        // onSuccess recreates the list when it is null.
        if (list != null) {
            list.clear();
            list = null;
        }
        super.onDestroyView();
    }

    private void queryData() {
        // refleshAsync belongs to PageAdapter; it calls back into the query object from
        // getDataQuery and reports the outcome to mQueryCallback.
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Paging adapter for the entries; the page size given here, 20 from initPtrListView, reaches
     * queryAsync as its pageSize.
     */
    class MyZhiboListAdapter extends PageAdapter<ZhiboMyListEntity, ViewHolder> {

        public MyZhiboListAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<ZhiboMyListEntity> getDataQuery() {
            return new MyZhiboListQueryDate();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
        	// Type "1" entries are headers with their own layout; every other type uses the normal
        	// row layout, and taps on type "1" rows do nothing.
        	String type = getItem(position).getType();
        		if("1".equals(type)) {
        			return R.layout.item_my_zhibo_list_header;
        		} else {
        			return R.layout.item_my_zhibo_list;
        		}
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, ZhiboMyListEntity entity, int position) {
            String title = entity.getTitle();
            String pic = entity.getPic();
            String type = entity.getType();
			String status = entity.getStatus();
            String liveStatus = entity.getLiveStatus();
            String startTime = entity.getStartTime();
            String duration = entity.getDuration();
			String playStatus = entity.getPlayStatus();
			String isPause = entity.getIsPause();
            // The title is the only field bound for every row; icons, time and badge are set only
            // for type "2", so other rows keep their layout defaults.
            viewHolder.title.setText(title);
            if("2".equals(type)) {
            	ImageLoader.getInstance().displayImage(pic, viewHolder.pic);
				// Made visible again on every bind because rows are recycled and several branches
				// below hide the badge.
				viewHolder.ispass.setVisibility(View.VISIBLE);
            	// Published entries branch on liveStatus, e.g. liveStatus "2" with isPause "0"
            	// gives the live_telecast prompt, the start time and the live_telecasting badge.
            	if("10".equals(status)) {
            		if("0".equals(liveStatus)) {//待直播
            			viewHolder.prompt.setImageResource(R.drawable.live_telecast);
                    	viewHolder.ivTime.setImageResource(R.drawable.live_telecast_time);
                    	viewHolder.tvTime.setText(startTime);
						if("1".equals(isPause)) {//暂停的
							viewHolder.ispass.setImageResource(R.drawable.already_pause);
						} else {
							viewHolder.ispass.setImageResource(R.drawable.not_begin);
						}
                    } else if("2".equals(liveStatus)) {//直播中
						viewHolder.prompt.setImageResource(R.drawable.live_telecast);
						viewHolder.ivTime.setImageResource(R.drawable.live_telecast_time);
						viewHolder.tvTime.setText(startTime);
						if("1".equals(isPause)) {//暂停的
							viewHolder.ispass.setImageResource(R.drawable.already_pause);
						} else {
							viewHolder.ispass.setImageResource(R.drawable.live_telecasting);
						}
					} else if("1".equals(liveStatus)) {//回放
            			viewHolder.prompt.setImageResource(R.drawable.playback);
                    	viewHolder.ivTime.setImageResource(R.drawable.playback_time);
                    	viewHolder.tvTime.setText(duration);
						if("1".equals(playStatus)) {
							viewHolder.ispass.setImageResource(R.drawable.already_end);
						} else {
							// A playback without playStatus "1" shows no badge at all.
							viewHolder.ispass.setVisibility(View.INVISIBLE);
						}
                    }
            	} else {
            		// For any other status, liveStatus "1" is a recording marked already_end;
            		// anything else shows the start time and a review badge from status "1", "0"
            		// or "-1", and an unmatched status keeps the badge image left from the
            		// recycled row.
            		if("1".equals(liveStatus)) {//录播
            			viewHolder.prompt.setImageResource(R.drawable.playback);
                    	viewHolder.ivTime.setImageResource(R.drawable.playback_time);
                    	viewHolder.tvTime.setText(duration);
                    	viewHolder.ispass.setImageResource(R.drawable.already_end);
                    } else {
                    	viewHolder.prompt.setImageResource(R.drawable.live_telecast);
                    	viewHolder.ivTime.setImageResource(R.drawable.live_telecast_time);
                    	viewHolder.tvTime.setText(startTime);
                        if("1".equals(status)) {//审核通过
                        	viewHolder.ispass.setImageResource(R.drawable.already_pass);
                        } else if("0".equals(status)){//审核中
                        	viewHolder.ispass.setImageResource(R.drawable.checking);
                        } else if("-1".equals(status)){//审核未通过
                        	viewHolder.ispass.setImageResource(R.drawable.not_pass);
                        }
                    }
            	}
				// Runs after the branches above, so liveStatus "3" overrides their output: tvTime
				// shows the video count, ivTime is gone and the badge hidden; with status "10" no
				// earlier branch matches "3", so this block alone binds it.
				if("3".equals(liveStatus)) {
					viewHolder.pic.setBackgroundResource(R.drawable.special_bg);
					viewHolder.prompt.setImageResource(R.drawable.special_icon);
					viewHolder.ivTime.setVisibility(View.GONE);
					viewHolder.tvTime.setText(entity.getVideoCount());
					viewHolder.ispass.setVisibility(View.INVISIBLE);
				} else {
					// Clearing the background and showing ivTime undoes the liveStatus "3" styling
					// when a recycled row is rebound to another entry.
					viewHolder.pic.setBackgroundResource(0);
					viewHolder.ivTime.setVisibility(View.VISIBLE);
				}
            }
        }
        
        /**
         * Request side of the adapter's paging; the data reaches the adapter only through
         * queryAsync and its response callback.
         */
        class MyZhiboListQueryDate implements IDataQuery<ZhiboMyListEntity>{

            @Override
            public List<ZhiboMyListEntity> query(int page, int pageSize) {
                return null;
            }

            @Override
            public void queryAsync(final int page, int pageSize,
                    final IQueryDataResponse<List<ZhiboMyListEntity>> iResponse) {
                // Page size and page number come from the adapter, and CHECK is sent as type so
                // the two host modes fetch different lists.
                Map<String, String> map = new HashMap<String, String>();
                map.put("pageSize", String.valueOf(pageSize));
                map.put("page", String.valueOf(page));
                map.put("type", String.valueOf(activity.CHECK));
                RequestParams params = HttpClient.getRequestParams(map);
                HttpClient.postAsync("http://www.app.example/app/live/myV16", params,
                        new HttpResponseHandler() {

                            @Override
                            protected void onSuccess(JSONObject response) {
                                try {
                                    JSONObject data = response.getJSONObject("data");
                                    // The list can be null here when the view was destroyed while
                                    // the request was in flight.
                                    if (list == null) {
                                        list = new ArrayList<ZhiboMyListEntity>();
                                    }
                                    // Cleared first so the list holds only the entries of this
                                    // response.
                                    list.clear();
                                    // Each entity parses one object of data.list; a missing "data"
                                    // or "list" throws JSONException, which is routed to onFail
                                    // with a no-more-data message.
                                    for (int i = 0; i < data.getJSONArray("list").length(); i++) {
                                        ZhiboMyListEntity entity = new ZhiboMyListEntity();
                                        JSONArray da = data.getJSONArray("list");
                                        entity.parse(da.getJSONObject(i));
                                        list.add(entity);
                                    }
                                    iResponse.onSuccess(list);
                                } catch (JSONException e) {
                                    onFail(null, "", "没有更多数据");
                                    e.printStackTrace();
                                }
                                // The count comes from the adapter's own list rather than this
                                // response, so the shown state follows what the adapter holds
                                // after iResponse.onSuccess.
                                handler.sendEmptyMessage(adapter.getList().size());
                            }

                            @Override
                            protected void onFail(Throwable error, String code, String msg) {
                                // Reports the failure to the adapter, and sending 0 switches the
                                // screen to the blank hint and hides the list.
                                iResponse.onFail(msg);
                                handler.sendEmptyMessage(0);
                            }
                        });
            }
        }
    }

    /**
     * Holds a row's child views, found once when the row is inflated; ispass is the status badge
     * image with id already_pass.
     */
    class ViewHolder extends BaseViewHolder {

        ImageView pic;
        TextView title;
        ImageView prompt;
        TextView tvTime;
        ImageView ivTime;
        ImageView ispass;

        public ViewHolder(View view) {
            super(view);
            pic = (ImageView)  view.findViewById(R.id.pic);
            title = (TextView) view.findViewById(R.id.title);
            prompt = (ImageView) view.findViewById(R.id.iv_prompt);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            ivTime = (ImageView) view.findViewById(R.id.iv_time);
            ispass = (ImageView) view.findViewById(R.id.already_pass);
        }
    }

    /**
     * Finds the blank area, prompt and loading bar, then builds the list; the handler and
     * callbacks use these fields, so this must run before any query.
     */
    private void init() {
    	llBlankSpace = (LinearLayout) mView.findViewById(R.id.ll_blank_space);
        tvPrompt = (TextView) mView.findViewById(R.id.tv_prompt);
    	pbLoading = (ProgressBar) mView.findViewById(R.id.loadingBar);
    	initPtrListView();
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) mView.findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each handler acts only in the REFRESHING state; pulling down reloads through
                // refleshAsync, while pulling up calls queryDataAsync with the same callback.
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
				// Reading through parent.getAdapter() keeps the position matched to any header
				// views the list adds around the adapter.
				ZhiboMyListEntity entity = (ZhiboMyListEntity) (parent.getAdapter().getItem(position));
				// Header rows open nothing; any other row passes its entry's fields to
				// ApplyLiveActivity as intent extras.
				if(!"1".equals(entity.getType())) {
					Intent intent = new Intent(activity, ApplyLiveActivity.class);
					intent.putExtra("id", entity.getId());
					intent.putExtra("uid", entity.getUid());
					intent.putExtra("title", entity.getTitle());
					intent.putExtra("content", entity.getDescription());
					intent.putExtra("pic", entity.getPic());
					intent.putExtra("startTime", entity.getRecordedTime());
					intent.putExtra("price", entity.getPrice());
					intent.putExtra("popularity", entity.getMaxPopularity());
					intent.putExtra("liveStatus", entity.getLiveStatus());
					intent.putExtra("foreUrl", entity.getForeUrl());
					intent.putExtra("foreDuration", entity.getForeDuration());
					intent.putExtra("foreCapture", entity.getForeCapture());
					intent.putExtra("capture", entity.getCapture());
					intent.putExtra("playbackDuration", entity.getDuration());
					intent.putExtra("playbackUrl", entity.getAipaiUrl());
					intent.putExtra("capture", entity.getCapture());
					intent.putExtra("aipaiUrl", entity.getHdlUrl());
					intent.putExtra("isPause", entity.getIsPause());
					intent.putExtra("username", entity.getUsername());
					intent.putExtra("groupId", entity.getGroupId());
					intent.putExtra("status", entity.getStatus());
					startActivity(intent);
				}

			}
		});
        // Built after the listeners are set; its page size 20 becomes the pageSize request field.
        adapter = new MyZhiboListAdapter(activity, 20);
        ptrListView.setAdapter(adapter);
    }

}

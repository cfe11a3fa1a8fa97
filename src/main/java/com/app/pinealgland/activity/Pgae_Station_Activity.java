/*
 * Shows a pull-to-refresh list of station entries loaded page by page from a remote endpoint, plus
 * a bottom bar for the entry held in AppApplication.entity. ConcernAdapter asks ConcernQueryData
 * for each page. The query posts the subType from the "type" extra with page and pageSize, parses
 * the response's data array into StationListEntity items and hands them back through
 * IQueryDataResponse. mQueryCallback then stops the refresh indicator and hides the progress bar.
 * The first load is posted from initPtrListView, and later loads come from pulling down
 * (refleshAsync) or pulling up (queryDataAsync).
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.down.util.DownUtil;
import com.app.pinealgland.entity.StationListEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.Down;
import com.app.pinealgland.utils.UIUtils;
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

public class Pgae_Station_Activity extends BaseActivity {
    private PullToRefreshListView ptrListView;
    private ConcernAdapter adapter;
    private ProgressBar pb;
    private ImageView ivStation;
    private RelativeLayout mediaBottom;
    private RelativeLayout btnCloseMedia;
    private TextView mediaTitle;
    private TextView userName;
    private ImageView ivUserPic;

    /**
     * Subtype sent with every page request. It is set from the "type" intent extra in onCreate and
     * replaced with "0" the first time a query finds it null.
     */
    String type;

    /**
     * Data source handed to ConcernAdapter by getDataQuery. Only the asynchronous path is
     * implemented; the synchronous query returns null.
     */
    class ConcernQueryData implements IDataQuery<StationListEntity> {
        @Override
        public List<StationListEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<StationListEntity>> iResponse) {
            Map<String, String> map = new HashMap<String, String>();
            // Null when the activity was started without a "type" extra. Defaulting here writes
            // the field itself, so every later page sends the same "0".
            if (type == null) {
                type = "0";
            }
            map.put("subType", type);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.station-app.example/app/homePage/zhiBo", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response){
                    // Each element of the response's data array becomes one entity. An empty array
                    // yields an empty list, which is still reported as success.
                    List<StationListEntity> list = new ArrayList();
                    try {
                        JSONArray data = response.getJSONArray("data");
                        MyLog.v(response+"");
                        for(int i = 0; i<data.length();i++){
                            StationListEntity entity = new StationListEntity();
                            entity.parse(data.getJSONObject(i));
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);
                    } catch(JSONException e) {
                        e.printStackTrace();
                        onFail(null,"","没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When AppApplication reports no connection, the given message is replaced by
                    // a fixed no-network text; otherwise msg is passed on unchanged.
                    if(!AppApplication.isConnected){
                        iResponse.onFail("貌似没网络哦~");
                    }else{
                        iResponse.onFail(msg);
                    }
                }
            });

        }
    }

    /**
     * Shared by the first load and both pull directions. Either outcome ends the pull-to-refresh
     * animation and hides the loading bar, and a failure also shows msg as a toast.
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
            showToast(msg, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_station_concern);
        // Read before the list is built; ConcernQueryData reads this field again at each request.
        type = getIntent().getStringExtra("type");
        initBaseView();
        initPtrListView();
    }

    private void initBaseView() {
        findViewById(R.id.station_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Pgae_Station_Activity.this, StationDownActivity.class);
                startActivity(intent);
            }
        });
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        ImageView backBtn = (ImageView) findViewById(R.id.my_concern_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Views of the bottom player bar, filled by mediaBottomAction on every resume.
        mediaBottom = (RelativeLayout) findViewById(R.id.in_media_play);
        ivStation = (ImageView) findViewById(R.id.iv_station);
        ivUserPic = (CircleImageView) findViewById(R.id.iv_user_pic);
        mediaTitle = (TextView) findViewById(R.id.media_name);
        userName = (TextView) findViewById(R.id.user_name);
        btnCloseMedia = (RelativeLayout) findViewById(R.id.btn_media_close);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bar is shown or hidden according to AppApplication.entity
        // as it is at that moment.
        mediaBottomAction();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void mediaBottomAction() {

        // When AppApplication.entity is null, the bar is hidden and none of its listeners are set.
        if (AppApplication.entity != null) {
            mediaBottom.setVisibility(View.VISIBLE);
            // The cast requires iv_station's background to be an AnimationDrawable; any other
            // drawable makes this throw ClassCastException.
            AnimationDrawable stationAnimation = (AnimationDrawable) ivStation.getBackground();
            stationAnimation.start();
            mediaBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentstation = new Intent(Pgae_Station_Activity.this, PlayRecordListActivity.class);
                    // The id is read from AppApplication.entity at click time, not at resume, so
                    // it belongs to whatever entry is set when the bar is tapped.
                    intentstation.putExtra("id", AppApplication.entity.getId());
                    intentstation.putExtra("isCategory", "1");
                    // Stores the id under "media_id" in SharePref before the play screen opens.
                    SharePref.getInstance().saveString("media_id", AppApplication.entity.getId());
                    startActivity(intentstation);
                }
            });
            Picasso.with(this).load(AppApplication.entity.getUserIcon().getSmall()).into(ivUserPic);
            ivUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentZone = new Intent(Pgae_Station_Activity.this, NewZoneActivity.class);
                    intentZone.putExtra("uid", AppApplication.entity.getUid());
                    startActivity(intentZone);
                }
            });
            mediaTitle.setText(AppApplication.entity.getTopic());
            userName.setText(AppApplication.entity.getUsername());
            btnCloseMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcasts an intent with action "close", then hides the bar locally.
                    // AppApplication.entity is not cleared here, so the bar shows again on the
                    // next resume if the field is still set.
                    sendBroadcast(new Intent("close"));
                    mediaBottom.setVisibility(View.GONE);
                }
            });
        } else {
            mediaBottom.setVisibility(View.GONE);
        }
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the REFRESHING state starts a load. Pull-down calls refleshAsync, while
                // pull-up below calls queryDataAsync.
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
        Handler handler = new Handler();
        // The runnable is queued on the main thread's looper, so it runs after this method has
        // returned and adapter has been assigned below. Calling queryData directly at this point
        // would meet a null adapter.
        handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // The 20 is the page size passed to PageAdapter for this list.
        adapter = new ConcernAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        // Shows the refresh indicator from code and starts the load itself, instead of relying on
        // the pull listener, which acts only in the REFRESHING state.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }


    /**
     * Holds a row's child views, looked up once when the holder is built, so setViewHanlder can
     * fill them without further lookups.
     */
    static class ConcernViewHolder extends BaseViewHolder {
        ImageView station_list_down;
        ImageView station_head;
        ImageView station_head_img_back;
        TextView station_name;
        TextView station_titel;
        TextView station_listen_num;
        TextView station_time;
        RelativeLayout station_are;
        TextView station_type;

        public ConcernViewHolder(View view, Context context, int position) {
            super(view);

            station_list_down = (ImageView) view.findViewById(R.id.station_list_down);
            station_head = (ImageView) view.findViewById(R.id.station_head_img);
            station_head_img_back = (ImageView) view.findViewById(R.id.station_head_img_back);
            station_name = (TextView) view.findViewById(R.id.station_name);
            station_titel = (TextView) view.findViewById(R.id.station_titel);
            station_listen_num = (TextView) view.findViewById(R.id.station_listen_num);
            station_time = (TextView) view.findViewById(R.id.station_time);
            station_are = (RelativeLayout) view.findViewById(R.id.station_are);
            station_type = (TextView) view.findViewById(R.id.station_type);
        }


    }

    @SuppressLint("ResourceAsColor")
    class ConcernAdapter extends PageAdapter<StationListEntity, ConcernViewHolder> {
        public ConcernAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_page_station_concern;
        }

        @Override
        protected ConcernViewHolder getVieHolder(View view, int position) {
            return new ConcernViewHolder(view, getContext(), position);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        protected void setViewHanlder(final ConcernViewHolder viewHolder, final StationListEntity entity, int position) {
            // Rows can be reused, so both branches reset the image and the enabled state. A row
            // that Down.getDownInfo reports as downloaded shows the downloaded icon and cannot be
            // tapped.
            if (Down.getDownInfo(entity.getId())) {
                viewHolder.station_list_down.setImageResource(R.drawable.station_downed);
                viewHolder.station_list_down.setEnabled(false);
            } else {
                viewHolder.station_list_down.setImageResource(R.drawable.station_list_down);
                viewHolder.station_list_down.setEnabled(true);
            }
            viewHolder.station_list_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the download, then marks the row as downloaded at once, without
                    // waiting for the download to finish.
                    DownUtil.stationDown(entity, getBaseContext());
                    viewHolder.station_list_down.setImageResource(R.drawable.station_downed);
                    viewHolder.station_list_down.setEnabled(false);
                    showToast("开始下载", false);
                }
            });
            // Size of the avatar request in pixels. The URL gets "@w_h" appended, so if dip2px
            // returns 134 for 67 dp, the request ends in "@134_134".
            int w = UIUtils.dip2px(getContext(), 67);
            int h = UIUtils.dip2px(getContext(), 67);

            Picasso.with(getContext()).load(entity.getLockPic() + "@" + w + "_" + h).into(viewHolder.station_head);
            viewHolder.station_head_img_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // Alpha 20 out of 255 leaves this background barely visible.
            viewHolder.station_head_img_back.getBackground().setAlpha(20);
            viewHolder.station_listen_num.setText(entity.getPlayNum());
            viewHolder.station_name.setText(entity.getUsername());
            // getTotal must be a decimal integer string of seconds, or Integer.valueOf throws
            // NumberFormatException. For 3725: h1 = 1, m1 = (3725 - 3600) / 60 = 2, s1 = 3725 -
            // 3600 - 120 = 5.
            int h1 = Integer.valueOf(entity.getTotal()) / 3600;
            int m1 = (Integer.valueOf(entity.getTotal()) - h1 * 3600) / 60;
            int s1 = Integer.valueOf(entity.getTotal()) - h1 * 3600 - m1 * 60;

            String time = "";

            // Minutes and seconds below 10 get a leading zero, and the hour always gets one. So
            // 3725 becomes "01:02:05", and 4530 (h1 1, m1 15, s1 30) becomes "01:15:30".
            if (m1 < 10) {
                if (s1 < 10) {
                    time = "0" + h1 + ":0" + m1 + ":0" + s1;
                } else {
                    time = "0" + h1 + ":0" + m1 + ":" + s1;
                }
            } else {
                if (s1 < 10) {
                    time = "0" + h1 + ":" + m1 + ":0" + s1;
                } else {
                    time = "0" + h1 + ":" + m1 + ":" + s1;
                }
            }

            viewHolder.station_time.setText(time);
            viewHolder.station_titel.setText(entity.getTopic());
            viewHolder.station_type.setText(entity.getTypeName());
            // Color.parseColor throws IllegalArgumentException if getColor is not a color string
            // it accepts, such as "#RRGGBB". Alpha 80 then makes the tag background translucent.
            viewHolder.station_type.setBackgroundColor(Color.parseColor(entity.getColor()));
            viewHolder.station_type.getBackground().setAlpha(80);

            viewHolder.station_are.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the bottom bar, this passes the whole entity as the "entity" extra
                    // alongside its id, and does not write "media_id".
                    Intent intentstation = new Intent(Pgae_Station_Activity.this, PlayRecordListActivity.class);
                    intentstation.putExtra("id", entity.getId());
                    intentstation.putExtra("isCategory", "1");
                    intentstation.putExtra("entity", entity);
                    startActivity(intentstation);
                }
            });


        }

        @Override
        protected IDataQuery<StationListEntity> getDataQuery() {
            // A new query object on each call, and it reads the activity's type field at each
            // request.
            return new ConcernQueryData();
        }


    }
}

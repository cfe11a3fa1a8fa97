/*
 * Shows the signed-in user's recorded voice clips in a list, where the user can play a clip, pick
 * one as the chosen clip, delete one by long press, or record a new one. initPtrListView posts
 * queryData, which runs unless the screen was opened from the auth flow. The load goes through
 * applicationAdapter's refleshAsync into ApplicationDataQuery, whose POST response is parsed into
 * VoiceEntity objects that are also added to the activity's shared list. One activity-owned
 * MediaPlayer is reset and reused for every clip and is released in onDestroy. Choosing and
 * deleting a clip are sent to the server as POSTs, and viewHolderList lets one row's change reset
 * the icons of the others.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.VoiceEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voice_SignActivity extends BaseActivity implements View.OnClickListener {
    private Button voice_commit;
    /**
     * Voice id sent by postVoiceChose; set from a tapped row, or from AppApplication.recordId
     * after a recording comes back.
     */
    private String id;
    private applicationAdapter adapter;
    /**
     * Activity-side copy of every loaded entity; the query hands this list to the adapter, and the
     * selection handler indexes it by adapter position.
     */
    private List<VoiceEntity> list = new ArrayList<>();
    /**
     * Single player shared by all rows; it is reset before each new clip and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * When true, no initial query runs, the loading bar starts hidden, and a successful recording
     * closes this screen with RESULT_OK.
     */
    private boolean isFromAuth;
    private PullToRefreshListView ptrListView;
    private ProgressBar pb;
    private LinearLayout empty_voice_area;
    static int ii = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_sign);
        initPtrListView();
        // initPtrListView's Runnable checks this flag only when it runs on the main thread after
        // onCreate returns, so reading the extra after that call still takes effect.
        isFromAuth = this.getIntent().getBooleanExtra("isFromAuth", false);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        if (isFromAuth)
            pb.setVisibility(View.GONE);
        ImageView voice_back = (ImageView) findViewById(R.id.my_voice_back);
        voice_commit = (Button) findViewById(R.id.voice_commit);
        empty_voice_area = (LinearLayout) findViewById(R.id.empty_voice_area);
        voice_commit.setOnClickListener(this);
        voice_back.setOnClickListener(this);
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

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.voiceListView);
        // Pull gestures are off, so a refresh starts only from setRefreshing in queryData.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {

                }
            }
        });
        // The query is posted rather than called directly; it runs only when isFromAuth is false
        // at the moment the Runnable executes.
        Handler handler = new Handler();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (!isFromAuth) {
                    queryData();
                }
            }
        }, 1000);
        // Page size 20; the adapter exists before the posted query runs. onActivityResult calls
        // this method again, which installs a new adapter and posts another query.
        adapter = new applicationAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    /**
     * Shows the refresh indicator, then lets the adapter load asynchronously; mQueryCallback
     * clears the indicators afterwards.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Success and failure are handled the same way: stop the refresh animation and hide the
     * loading bar.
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
        }
    };

    /**
     * The player is stopped before release; after release it cannot be used again.
     */
    @Override
    protected void onDestroy() {
        mediaPlayer.stop();
        mediaPlayer.release();
        list.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_voice_back:
                // Playback stops and the shared list is emptied before leaving the screen.
                mediaPlayer.stop();
                list.clear();
                finish();
                break;
            case R.id.voice_commit:
                // Stops playback, then opens the recorder with request code 1 and passes
                // isFromAuth on; the result comes back in onActivityResult.
                mediaPlayer.stop();
                Intent intent = new Intent();
                intent.putExtra("isFromAuth", isFromAuth);
                intent.setClass(this, RecordingActivity.class);
                this.startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Supplies pages of VoiceEntity; the synchronous query returns null, so loading depends on
     * queryAsync.
     */
    class ApplicationDataQuery implements IDataQuery<VoiceEntity> {

        @Override
        public List<VoiceEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, final int pageSize, final IQueryDataResponse<java.util.List<VoiceEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            map.put("page", "" + page);
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.api.example/app/voice/myList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<VoiceEntity> list = new ArrayList<VoiceEntity>();
                    try {
                        MyLog.e(response + "你大爷的数据有了就是不显示");
                        JSONObject data = response.getJSONObject("data");
                        int count = data.getInt("count");
                        // A positive count shows the list and hides the empty placeholder; a count
                        // of zero or less does the reverse.
                        if (count > 0) {
                            ptrListView.setVisibility(View.VISIBLE);
                            empty_voice_area.setVisibility(View.GONE);
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                VoiceEntity entity = new VoiceEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                list.add(entity);
                                // Each entity goes into both the page-local list and the activity
                                // list, so the activity list keeps growing across pages until it
                                // is cleared.
                                Voice_SignActivity.this.list.add(entity);
                            }
                            empty_voice_area.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);
                        } else {
                            ptrListView.setVisibility(View.GONE);
                            empty_voice_area.setVisibility(View.VISIBLE);
                        }
                        // Passes the activity's accumulated list, not the page-local one; after
                        // two pages of 20 items it holds 40.
                        iResponse.onSuccess(Voice_SignActivity.this.list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // The connectivity flag is checked first, so an offline failure gets a fixed
                    // message instead of the server's msg.
                    if (!AppApplication.isConnected)
                        iResponse.onFail("貌似没网络哦~");
                    else
                        iResponse.onFail(msg);
                }
            });
        }
    }

    /**
     * Binds each VoiceEntity to an item_voice_sign row; getDataQuery creates a new
     * ApplicationDataQuery on every call.
     */
    class applicationAdapter extends PageAdapter<VoiceEntity, applicationViewHolder> {
        /**
         * Each bind appends its holder here; the play and select handlers walk this list to reset
         * every other row's icon.
         */
        public List<applicationViewHolder> viewHolderList = new ArrayList<>();

        public applicationAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_voice_sign;
        }

        @Override
        protected applicationViewHolder getVieHolder(View convertView, int position) {
            return new applicationViewHolder(convertView, getContext(), position);
        }

        @Override
        protected IDataQuery<VoiceEntity> getDataQuery() {
            return new ApplicationDataQuery();
        }

        @Override
        protected void setViewHanlder(final applicationViewHolder viewHolder, final VoiceEntity entity, final int position) {
            Picasso.with(getContext()).load(entity.getUserInfo().getPic().getSmall()).into(viewHolder.thumb);
            viewHolder.voice_name.setText(entity.getUserInfo().getName());
            viewHolder.voice_date.setText(entity.getDate());
            Log.e("getTime()", entity.getDate());
            viewHolder.voice_total.setText(entity.getTotal() + "“");
            // The URL is stored on the holder, so a tap plays whatever URL was bound to that
            // holder most recently.
            viewHolder.path = entity.getUrl();
            final String sex = entity.getUserInfo().getSex();
            if (sex.equals("0")) {
                viewHolder.voice_liner_sex.setBackgroundResource(R.drawable.image_voice_man);
            }
            viewHolder.voice_liner_sex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset returns the player to its idle state, which setDataSource requires
                    // when the player has been used before.
                    if (Voice_SignActivity.this.mediaPlayer.isPlaying() || Voice_SignActivity.this.mediaPlayer != null) {
                        Voice_SignActivity.this.mediaPlayer.reset();
                    }
                    try {
                        Voice_SignActivity.this.mediaPlayer.setDataSource(viewHolder.path);
                        // Playback starts in onPrepared because prepareAsync returns before the
                        // player is ready.
                        Voice_SignActivity.this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        Voice_SignActivity.this.mediaPlayer.prepareAsync();
                        // The tapped row shows a pause icon for its own sex, and every other row
                        // gets the idle icon for the tapped row's sex; for example, tapping a "0"
                        // row sets all other rows to the male icon.
                        if (sex.equals("0")) {
                            viewHolder.voice_liner_sex.setBackgroundResource(R.drawable.image_voice_pause_man);
                            for (int i = 0; i < viewHolderList.size(); i++) {
                                if (!viewHolderList.get(i).equals(viewHolder)) {
                                    viewHolderList.get(i).voice_liner_sex.setBackgroundResource(R.drawable.image_voice_man);
                                }
                            }
                        } else {
                            viewHolder.voice_liner_sex.setBackgroundResource(R.drawable.image_voice_pause_women);
                            for (int i = 0; i < viewHolderList.size(); i++) {
                                if (!viewHolderList.get(i).equals(viewHolder)) {
                                    viewHolderList.get(i).voice_liner_sex.setBackgroundResource(R.drawable.image_voice_wome);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Idle icons are reapplied only while nothing is playing, so a row rebound during
            // playback keeps its current background apart from the "0" case above.
            if (!Voice_SignActivity.this.mediaPlayer.isPlaying()) {
                if (entity.getUserInfo().getSex().equals("1")) {
                    viewHolder.voice_liner_sex.setBackgroundResource(R.drawable.image_voice_wome);
                } else {
                    viewHolder.voice_liner_sex.setBackgroundResource(R.drawable.image_voice_man);
                }
            }
            viewHolderList.add(viewHolder);
            ii++;
            // Status "1" marks the chosen clip; any other value shows it unselected.
            if (entity.getStatus().equals("1")) {
                viewHolder.voice_chose.setBackgroundResource(R.drawable.image_voice_selected);
            } else {
                viewHolder.voice_chose.setBackgroundResource(R.drawable.image_voice_unselect);
            }
            // A long press opens a confirmation dialog; the row is deleted only when the positive
            // button is pressed.
            viewHolder.voice_area.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("确定删除？").setMessage("您确定删除该条信息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entity is looked up again by the position captured at bind time,
                            // and it shadows the entity bound to the row.
                            VoiceEntity entity = (VoiceEntity) adapter.getItem(position);
                            list.remove(entity);
                            adapter.remove(entity);
                            adapter.notifyDataSetChanged();
                            // The row is removed locally before the server call, so a failed
                            // delete only shows a toast and the row stays gone until the next
                            // load.
                            deleteData(entity);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog.show();
                    return false;
                }
            });
            // Selecting a clip sends its id to the server, marks this row, unmarks the others, and
            // rewrites every status so that a rebind shows only this clip as chosen.
            viewHolder.voice_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id = entity.getId();
                    postVoiceChose();
                    viewHolder.voice_chose.setBackgroundResource(R.drawable.image_voice_selected);
                    for (int i = 0; i < viewHolderList.size(); i++) {
                        if (!viewHolderList.get(i).equals(viewHolder)) {
                            viewHolderList.get(i).voice_chose.setBackgroundResource(R.drawable.image_voice_unselect);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setStatus("0");
                    }
                    // Relies on the activity list having the same order and length as the adapter
                    // rows, so position points to the same entity.
                    list.get(position).setStatus("1");
                }
            });
        }

        /**
         * The uid comes from the entity's user info, not from Account; a success response is only
         * logged.
         */
        private void deleteData(VoiceEntity entity) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", entity.getUserInfo().getUid());
            map.put("id", entity.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.api.example/app/voice/deleteVoice", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Finds the row's views once per inflated view; the context and position arguments are not
     * stored.
     */
    static class applicationViewHolder extends BaseViewHolder {

        private RelativeLayout voice_area;
        private TextView voice_date;
        private TextView voice_name;
        private LinearLayout voice_liner_sex;
        private TextView voice_total;
        private ImageView voice_chose;
        private ImageView thumb;
        String path;

        public applicationViewHolder(View convertView, Context context, int position) {
            super(convertView);
            voice_area = (RelativeLayout) convertView.findViewById(R.id.voice_are);
            voice_date = (TextView) convertView.findViewById(R.id.voice_data);
            voice_name = (TextView) convertView.findViewById(R.id.voice_name);
            voice_liner_sex = (LinearLayout) convertView.findViewById(R.id.voice_liner_sex);
            voice_total = (TextView) convertView.findViewById(R.id.voice_total);
            voice_chose = (ImageView) convertView.findViewById(R.id.voice_chose);
            thumb = (ImageView) convertView.findViewById(R.id.voice_thumb);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK triggers this path.
        if (RESULT_OK == resultCode) {
            // The list is cleared before the reload because ApplicationDataQuery appends to it,
            // and a reload without clearing would repeat every entry.
            list.clear();
            // The new recording's id becomes the chosen clip, and it is sent to the server before
            // the list is rebuilt.
            id = AppApplication.recordId;
            postVoiceChose();
            initPtrListView();
            if (isFromAuth) {
                Voice_SignActivity.this.setResult(RESULT_OK);
                Voice_SignActivity.this.finish();
            }
        }
        // Cancelling the recorder from the auth flow empties the adapter, which was never loaded
        // in that mode.
        if (resultCode == RESULT_CANCELED && isFromAuth) {
            adapter.clear();
        }

    }

    /**
     * Sends the current id as the user's chosen clip, so id must be set before this is called; the
     * result is only logged, and a failure is logged only when its code is "1000".
     */
    private void postVoiceChose() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("id", id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.api.example/app/voice/editChoose", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.e("上传成功了", response + "");
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (code.equals("1000")) {
                    Log.e("错误提示", msg);
                }
            }
        });
    }
}

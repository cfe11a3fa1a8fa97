/*
 * Shows a refund result screen with a paged list of recommended listeners, in a mode chosen by the
 * "type" extra. In "move" mode, tapping a listener asks for confirmation and transfers the order
 * to them; in "refund" mode it opens a chat with them. The list reloads on every resume and on the
 * change button through RecommendAdapter, whose query posts the order id with a mode flag and
 * parses data.list into ListenerEntity rows. Rows can play a listener's voice intro through a
 * single MediaPlayer shared by the activity, which is tracked with lastClickPos and released in
 * onDestroy.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.PayBackActivity;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.view.MyListView;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity {


    /**
     * The single player shared by all rows; it is null when nothing is loaded, and
     * destoryMediaPlay resets it to null so that initMediaPlay can build a new one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Stores the last tapped row position plus one, so 0 means no row has been tapped yet; for
     * example, tapping row 2 stores 3.
     */
    private int lastClickPos;
    private RecommendAdapter adapter;
    private MyListView listView;
    private String orderId;
    private String isTaste;
    /**
     * Either "move" or "refund"; any other value leaves the mode-specific views and click actions
     * unset.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        orderId = getIntent().getStringExtra("orderId");
        isTaste = getIntent().getStringExtra("isTaste");
        type = getIntent().getStringExtra("type");

        initTop();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the recommendations after returning from a chat or
        // any other screen.
        queryData();
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy so that no audio keeps playing once the
        // screen is gone.
        if (adapter != null) {
            adapter.destoryMediaPlay();
        }
        super.onDestroy();
    }

    private void initTop() {
        RelativeLayout rl_headArea = (RelativeLayout) findViewById(R.id.rl_headArea);
        rl_headArea.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) rl_headArea.findViewById(R.id.tv_title)).setText("退款");
        TextView tv_right = (TextView) rl_headArea.findViewById(R.id.tv_right);
        // In move mode, the skip button bypasses the transfer and goes to PayBackActivity with
        // type "1" and the same order details, then closes this screen.
        if ("move".equals(type)) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("跳过");
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RefundActivity.this, PayBackActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("title", "申请退款");
                    intent.putExtra("isTaste", isTaste);
                    startActivity(intent);
                    finish();
                }
            });
        } else if ("refund".equals(type)) {
            tv_right.setVisibility(View.GONE);
        }
    }

    private void initView() {
        RelativeLayout rl_move = (RelativeLayout) findViewById(R.id.rl_move);
        LinearLayout ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        TextView tv_title_isTaste = (TextView) findViewById(R.id.tv_title_isTaste);

        // An isTaste of "1" shows a completed refund; anything else, including null, shows that
        // the request was submitted.
        if (!TextUtils.isEmpty(isTaste) && isTaste.equals("1")) {
            tv_title_isTaste.setText("退款成功!");
        } else {
            tv_title_isTaste.setText("退款申请成功提交!");
        }


        // Move mode shows the transfer block and refund mode shows the refund block; for any other
        // type both keep their layout visibility.
        if ("move".equals(type)) {
            rl_move.setVisibility(View.VISIBLE);
            ll_refund.setVisibility(View.GONE);
        } else if ("refund".equals(type)) {
            rl_move.setVisibility(View.GONE);
            ll_refund.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change button reruns the same query, so the server decides which listeners
                // come back.
                queryData();
            }
        });

        initPtrListView();
    }

    private void initPtrListView() {
        listView = (MyListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Move mode confirms a transfer to the tapped listener, while refund mode opens a
                // chat with them and closes this screen.
                final ListenerEntity entity = (ListenerEntity) parent.getAdapter().getItem(position);
                if ("move".equals(type)) {
                    moveIndent(entity);
                } else if ("refund".equals(type)) {
                    Intent intent = new Intent(RefundActivity.this, ChatActivity.class);
                    intent.putExtra("uid", entity.getUid());
                    startActivity(intent);
                    finish();
                }
            }
        });
        // The adapter is created with a page size of 20, and it must exist before queryData runs
        // in onResume.
        adapter = new RecommendAdapter(this, 20);
        listView.setAdapter(adapter);
    }


    /**
     * Transfers only after the user confirms: it posts the orderId and the listener's uid as
     * sell_uid, then on success opens a chat with that listener and finishes, and on failure shows
     * the server message.
     */
    private void moveIndent(final ListenerEntity entity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("您确定将订单转移至【" + entity.getUsername() + "】吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showLoadingDialog("正在为您转单，请稍等！");
                Map<String, String> map = new HashMap<>();
                map.put("orderId", orderId);
                map.put("sell_uid", entity.getUid());
                RequestParams params = HttpClient.getRequestParams(map);
                HttpClient.postAsync("http://www.app.example/app/newOrder/transOrder", params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        Intent intent = new Intent(RefundActivity.this, ChatActivity.class);
                        intent.putExtra("uid", entity.getUid());
                        startActivity(intent);
                        finish();
                        showToast("转单成功", false);
                        cancelLoadingDialog();
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        showToast(msg, false);
                        cancelLoadingDialog();
                    }
                });
            }
        }).setNegativeButton("取消", null).show();
    }

    private void queryData() {
        // Only failures produce visible feedback here; on success the adapter shows the rows
        // itself and nothing else happens.
        adapter.refleshAsync(new PageAdapter.IQueryCallBack() {
            @Override
            public void onDataQuerySuccess(int retSize) {

            }

            @Override
            public void onDataQueryFail(String msg) {
                showToast(msg, false);
            }
        });
    }

    /**
     * Supplies the adapter's rows; the synchronous query returns null, and page and pageSize are
     * not sent, so every call posts the same request.
     */
    class RefundRecommendQueryData implements IDataQuery<ListenerEntity> {

        @Override
        public List<ListenerEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ListenerEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("orderId", orderId);
            // isTrans is 1 for move and 0 for refund; for other types the key is left out.
            if ("move".equals(type)) {
                map.put("isTrans", "1");
            } else if ("refund".equals(type)) {
                map.put("isTrans", "0");
            }
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app.example/app/newOrder/commendListener", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    try {
                        List<ListenerEntity> list = new ArrayList<>();
                        // Each element of data.list becomes one ListenerEntity, in server order; a
                        // missing key or a bad element fails the whole page with a parse message.
                        JSONObject jso = response.getJSONObject("data");
                        JSONArray jsa = jso.getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            JSONObject jsi = jsa.getJSONObject(i);
                            ListenerEntity entity = new ListenerEntity();
                            entity.parse(jsi);
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iResponse.onFail("数据解析失败");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app's connectivity flag is false, a no-network message replaces the
                    // server message.
                    if (AppApplication.isConnected == false) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                }
            });
        }
    }

    // Adapter for the recommended listener list
    class RecommendAdapter extends PageAdapter<ListenerEntity, ViewHolder> {
        public RecommendAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<ListenerEntity> getDataQuery() {
            return new RefundRecommendQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int positon) {
            return R.layout.item_refund_recommend;
        }

        @Override
        protected ViewHolder getVieHolder(View convertView, int positon) {
            return new ViewHolder(convertView);
        }

        @Override
        protected void setViewHanlder(final ViewHolder viewHolder, final ListenerEntity entity, final int position) {
            viewHolder.tvName.setText(entity.getUsername());
            // 评论星级 rate start
            String rank = entity.getRank();
            // Drops the last character of the rank and divides by 20 to map a 0 to 100 score onto
            // stars, so "90" followed by one character gives 4.5; the full rank string is still
            // shown with the praise suffix.
            viewHolder.ratingBar.setRating(Float.parseFloat(rank.substring(0, rank.length() - 1)) / 20);
            viewHolder.tvReply.setText(rank + "好评");
            // 评论星级rate end

            UserViewHelper.loadAllUserHead(entity.getUid(), entity.getPic().getBig(), viewHolder.thumb);

            // A sex of "1" gets one icon and any other value, null included, gets the other.
            viewHolder.ivSex.setImageResource("1".equals(entity.getSex()) ? R.drawable.t_wumen : R.drawable.t_man);

            SpannableStringBuilder ssb = new SpannableStringBuilder("简介：" + entity.getIntroduce());
            // Grays only the first three characters, which are exactly the intro prefix 简介：.
            ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.gray_normal)), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tvIntro.setText(ssb);

            String time = entity.getCallTime();
            // Values of four or more digits are shown in hours, truncated to one decimal: "1234" /
            // 60 = 20.566..., which is cut to "20.5小时". Shorter values stay in minutes, for
            // example "45分钟".
            if (time.length() > 3) {
                String s = String.valueOf(Double.parseDouble(time) / 60);
                time = s.substring(0, s.indexOf(".") + 2) + "小时";
            } else {
                time = time + "分钟";
            }

            SpannableStringBuilder ssb2 = new SpannableStringBuilder(time);
            // Styles everything except the last two characters; both unit suffixes are two
            // characters long, so only the number is styled.
            ssb2.setSpan(new TextAppearanceSpan(getContext(), R.style.Refund_Text), 0, time.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvCallTime.setText(ssb2);

            if (entity.getUserIntroVoice() != null) {
                viewHolder.ivTalk.setVisibility(View.VISIBLE);
                // The play-state flag picks the pause image (1) or the talk image (0), so redrawn
                // rows keep their state after notifyDataSetChanged.
                viewHolder.ivTalk.setImageResource(getPicFromSex(entity.getSex(), entity.getIsMediaPlaying() ? 1 : 0));
                viewHolder.ivTalk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.ivTalk.setImageResource(getPicFromSex(entity.getSex(), 1));
                        entity.setIsMediaPlaying(true);
                        // isLast also records this tap and clears the playing flag of the
                        // previously tapped row, so it must run exactly once per tap.
                        boolean islast = isLast(position);
                        if (!islast) {
                            // A different row was tapped: the old player is torn down and a new
                            // one is prepared for this row's voice.
                            destoryMediaPlay();
                            initMediaPlay(entity, position);
                        } else {
                            if (mediaPlayer != null) {
                                // Same row tapped again: toggles pause and resume on the existing
                                // player without reloading the source.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                } else {
                                    try {
                                        mediaPlayer.start();
                                    } catch (IllegalStateException e) {
                                        // still preparing; onPrepared starts it
                                    }
                                }
                            }
                        }
                        // Redraws every row so that the icons match the playing flags just
                        // changed.
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.ivTalk.setVisibility(View.INVISIBLE);
            }

            // Rows are recycled, so the labels from a previous item are removed before this item's
            // labels are added.
            viewHolder.llTeyaoTag.removeAllViews();
            String strLabel = "";
            String strLabelColor = "";
            String strRemark = "";

            String[] labels = null;
            String[] labelColors = null;
            String[] remark = null;

            if (entity.getLabel() != null) {
                labels = entity.getLabel().split("_");
            }

            if (entity.getLabelColor() != null) {
                labelColors = entity.getLabelColor().split("_");
            }

            if (entity.getRemark() != null) {
                remark = entity.getRemark().split("_");
            }
            int i;

            // getLabelCount sets how many labels are made, and the i-th piece of each
            // underscore-separated field is used; if a field is null, its previous value is
            // reused, starting from an empty string.
            for (i = 0; i < entity.getLabelCount(); i++) {
                if (labels != null)
                    strLabel = labels[i];
                if (labelColors != null)
                    strLabelColor = labelColors[i];
                if (remark != null)
                    strRemark = remark[i];
                createLabelView(viewHolder, strLabel, strLabelColor, strRemark);
            }
            // Visibility is reset first because a recycled row may have hidden it; isV values 1 to
            // 5 map to level icons, and anything else hides the badge.
            viewHolder.vLabel.setVisibility(View.VISIBLE);
            String isV = entity.getIsV();
            if ("1".equals(isV)) {
                viewHolder.vLabel.setImageResource(R.drawable.ic_level_1);
            } else if ("2".equals(isV)) {
                viewHolder.vLabel.setImageResource(R.drawable.ic_level_2);
            } else if ("3".equals(isV)) {
                viewHolder.vLabel.setImageResource(R.drawable.ic_level_3);
            } else if ("4".equals(isV)) {
                viewHolder.vLabel.setImageResource(R.drawable.ic_level_4);
            } else if ("5".equals(isV)) {
                viewHolder.vLabel.setImageResource(R.drawable.ic_level_5);
            } else {
                viewHolder.vLabel.setVisibility(View.INVISIBLE);
            }
        }

        public void destoryMediaPlay() {
            if (mediaPlayer != null) {
                try {
                    // stop() throws IllegalStateException in some player states, for example while
                    // still preparing; it is caught so that release() and the reset to null still
                    // happen.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        public void initMediaPlay(ListenerEntity entity, final int pos) {
            // Does nothing while a player already exists, so callers tear down the old one first.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(entity.getUserIntroVoice().getVoiceIntro());
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    // Prepares in the background; onPrepared starts playback, which is why a
                    // start() issued during preparation can be ignored.
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the source cannot be set, the user is told that the voice signature is
                    // invalid, but the player object stays assigned.
                    showToast("声音签名已失效", false);
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // When playback finishes, the tapped row's flag is cleared so that it
                        // shows the talk icon again.
                        adapter.reflashPlayView(pos, false);
                    }
                });
            }
        }

        public void reflashPlayView(int pos, boolean isPlay) {
            // Updates the stored entity's playing flag and redraws the list so that the row icon
            // follows the player state.
            ListenerEntity entity = getItem(pos);
            entity.setIsMediaPlaying(isPlay);
            setItem(pos, entity);
            notifyDataSetChanged();
        }

        public int getLastClickPos() {
            // Converts the stored value back to a position, clamping the empty state 0 to position
            // 0.
            return (lastClickPos - 1 == -1) ? 0 : lastClickPos - 1;
        }

        private boolean isLast(int postion) {
            // True only when an earlier tap exists and it was on the same position. For example,
            // after tapping row 2 (stored 3), tapping row 2 again returns true, while tapping row
            // 4 returns false and stores 5.
            boolean isLast = lastClickPos != 0 && getLastClickPos() == postion;
            if (lastClickPos != 0)
                reflashPlayView(getLastClickPos(), false);
            lastClickPos = postion + 1;
            return isLast;
        }

        private int getPicFromSex(String sexType, int picType) {
            // A sex of "0" gets the male images and any other value the female ones; picType 0
            // picks the talk image, and any other value picks the pause image.
            if (picType == 0) {
                int pic = sexType.equals("0") ? R.drawable.listener_talk_boy_img : R.drawable.listener_talk_girl_img;
                return pic;
            } else {
                int p = sexType.equals("0") ? R.drawable.listen_man_pause : R.drawable.listen_gril_pause;
                return p;
            }
        }

        private void createLabelView(ViewHolder viewHolder, String label, String labelColors, String remark) {
            TextView tvLabel = new TextView(getContext());
            tvLabel.setTag(label);
            tvLabel.setText(label);
            // The label color comes from the server string parsed as a color; the text is always
            // white on that background.
            int color = Color.parseColor(labelColors);
            tvLabel.setTextColor(Color.WHITE);
            tvLabel.setTextSize(11);
            tvLabel.setBackgroundColor(color);
            tvLabel.setPadding(3, 0, 3, 0);
            viewHolder.llTeyaoTag.addView(tvLabel);

            // The layout parameters are read only after addView, which assigns LinearLayout
            // parameters to a child that has none, so the cast and the margin and size changes
            // apply.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLabel.getLayoutParams();
            lp.setMargins(9, 9, 9, 9);
            lp.width = Dimension.dp(15, getContext());
            lp.height = Dimension.dp(15, getContext());
            tvLabel.setLayoutParams(lp);

            // This second setTag replaces the label tag, so the view's tag ends up holding the
            // remark.
            tvLabel.setTag(remark);
            tvLabel.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Caches the row's views, found once by id when the row view is created.
     */
    class ViewHolder extends BaseViewHolder {
        TextView tvName;
        XCRoundRectImageView thumb;
        RatingBar ratingBar;
        TextView tvReply;
        ImageView ivSex;
        ImageView vLabel;
        TextView tvIntro;
        TextView tvCallTime;
        LinearLayout llTeyaoTag;
        ImageView ivTalk;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            thumb = (XCRoundRectImageView) view.findViewById(R.id.thumb);
            ratingBar = (RatingBar) view.findViewById(R.id.user_reply_rating_bar);
            tvReply = (TextView) view.findViewById(R.id.tv_reply);
            ivSex = (ImageView) view.findViewById(R.id.iv_sex);
            vLabel = (ImageView) view.findViewById(R.id.vLabel);
            tvIntro = (TextView) view.findViewById(R.id.tv_intro);
            tvCallTime = (TextView) view.findViewById(R.id.tv_already_sell_time);
            llTeyaoTag = (LinearLayout) view.findViewById(R.id.layout_teyao_tag);
            ivTalk = (ImageView) view.findViewById(R.id.iv_talk);
        }
    }
}

/*
 * Receives "push_msg" broadcasts and acts on their integer "type" extra. Type 4004 shows a dialog
 * with a user's name, avatar and either a text note or a voice clip. The clip is downloaded to a
 * cache file and played through a MediaPlayer, and playback is animated through the handler field.
 * Type 4006 re-broadcasts the push as two app broadcasts. Several other types increment per-user
 * counters kept in SharePref. The dialog, player, voice view and flags are fields, so they are
 * shared across the nested listeners and across successive broadcasts to the same receiver
 * instance.
 */
package com.app.pinealgland.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.R;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.StreamUtils;
import com.app.pinealgland.widget.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMengReceiver extends BroadcastReceiver {

    private OnReceiveCallback onReceiveCallback;

    public UMengReceiver() {
    }

    public UMengReceiver(OnReceiveCallback onReceiveCallback) {
        super();
        this.onReceiveCallback = onReceiveCallback;
    }

    /**
     * Holds the type of the most recent push; it is 0 when the intent carries no "type" extra.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored entirely, and the callback below is not
        // called for them.
        if (intent.getAction().equals("push_msg")) {
            type = intent.getIntExtra("type", 0);
            // The counters start at 0, so a counter with no stored value is saved as 1 after its
            // increment.
            int likeNum=0,commentNum=0,fansNum=0;
            switch (type) {
                case 4004:
                    // Only one search dialog is kept. An open one is cancelled first, which runs
                    // its cancel listener, so the old player is released and the cached clip is
                    // deleted.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog = null;
                    }
                    dialog = new AlertDialog.Builder(context).create();
                    // Reset before each new download, so a tap on the voice button before this
                    // clip is written shows the wait message instead of playing a stale file.
                    voice_is_down = false;
                    final View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_person, null);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    CircleImageView userPic = (CircleImageView) view.findViewById(R.id.userPic);
                    tv_title.setText(intent.getStringExtra("username"));
                    final String voiceUrl = intent.getStringExtra("voiceUrl");
                    Picasso.with(context).load(User.getUserPic(intent.getStringExtra("uid"), "big.png")).into(userPic);
                    // The clip is fetched only when a voice URL is present. On success the flag
                    // takes the result of writeFile, so a failed write keeps playback disabled.
                    if (!TextUtils.isEmpty(voiceUrl))
                        HttpClient.getAsync(voiceUrl, new RequestParams(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                voice_is_down = StreamUtils.writeFile(bytes, context.getCacheDir().toString(), "search_person.amr");
                                Toast.makeText(context, voice_is_down ? "获取录音成功！" : "获取录音失败！", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                Toast.makeText(context, "获取录音失败！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    tv_voice = (TextView) view.findViewById(R.id.tv_voice);
                    // Hidden by default; it is shown only when the push has no text and does have
                    // a voice URL.
                    tv_voice.setVisibility(View.GONE);
                    // The duration extra is shown with a quote mark appended after it.
                    tv_voice.setText(intent.getStringExtra("voiceDuration") + "“");
                    TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
                    String subContent = intent.getStringExtra("subContent");
                    // A non-empty text note takes precedence: the voice button then stays hidden
                    // even if a clip was downloaded.
                    if (TextUtils.isEmpty(subContent)) {
                        tv_message.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(voiceUrl)) {
                            tv_voice.setVisibility(View.VISIBLE);
                            // Only the sex value "0" selects the man drawables; any other value,
                            // including a missing one, selects the other set.
                            is_man = "0".equals(intent.getStringExtra("sex"));
                            tv_voice.setBackgroundResource(is_man ? R.drawable.search_voice_man : R.drawable.search_voice_wowman);
                            tv_voice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (voice_is_down) {
                                        try {
                                            // The player is created once with its listeners and
                                            // then reused. Later taps call reset, because
                                            // setDataSource is only allowed in the idle state.
                                            if (player == null) {
                                                player = new MediaPlayer();
                                                player.setOnPreparedListener(
                                                        new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mp) {
                                                                // Playback starts when preparation finishes. A
                                                                // background thread then sends frames 0, 1, 2, 3, 0,
                                                                // … every 300 ms to the handler, because views may
                                                                // only be changed on the handler's thread.
                                                                player.start();
                                                                //播放动画
                                                                new Thread() {
                                                                    @Override
                                                                    public void run() {
                                                                        int what = VOICE_PLAY_0;
                                                                        // The animation thread stops once the player is
                                                                        // released and set to null or is no longer playing.
                                                                        while (player != null && player.isPlaying()) {
                                                                            if (what > VOICE_PLAY_3)
                                                                                what = VOICE_PLAY_0;
                                                                            handler.sendEmptyMessage(what);
                                                                            what++;
                                                                            try {
                                                                                sleep(300);
                                                                            } catch (InterruptedException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                }.start();
                                                            }
                                                        }
                                                );
                                                player.setOnCompletionListener(
                                                        new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mp) {
                                                                // Completion sends frame 3, which resets the button
                                                                // to the resting drawable for the chosen sex.
                                                                handler.sendEmptyMessage(VOICE_PLAY_3);
                                                            }
                                                        }
                                                );
                                            } else
                                                player.reset();
                                            player.setDataSource(context.getCacheDir().toString() + "/search_person.amr");
                                            // Preparation runs asynchronously; playback begins
                                            // only in the onPrepared callback above.
                                            player.prepareAsync();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "获取录音失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    } else
                                        Toast.makeText(context, "正在加载语音信息，请稍等...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(subContent);
                    }
                    view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Dismissing a dialog does not run its cancel listener, so this button
                            // repeats the player release and cache-file deletion itself before
                            // dismissing.
                            if (player != null) {
                                if (player.isPlaying())
                                    player.stop();
                                player.release();
                                player = null;
                            }
                            File file = new File(context.getCacheDir().toString(), "search_person.amr");
                            if (file.exists())
                                file.delete();
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The request carries the pushed user's uid, the current account's uid
                            // as serve_uid, and the pushed uniCode.
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", intent.getStringExtra("uid"));
                            map.put("serve_uid", Account.getInstance().getUid());
                            map.put("uniCode", intent.getStringExtra("uniCode"));
                            RequestParams requestParams = HttpClient.getRequestParams(map);
                            // The request is asynchronous and the dialog is closed right away; the
                            // outcome appears only as a toast showing the server message or the
                            // error message.
                            HttpClient.postAsync("http://www.app.example/app/search/respondSearch", requestParams, new HttpResponseHandler() {
                                @Override
                                protected void onSuccess(JSONObject obj) {
                                    try {
                                        String msg = obj.getString("msg");
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected void onFail(Throwable error, String errCode, String errMsg) {
                                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Same cleanup as the cancel button, because dismiss bypasses the
                            // cancel listener.
                            if (player != null) {
                                if (player.isPlaying())
                                    player.stop();
                                player.release();
                                player = null;
                            }
                            File file = new File(context.getCacheDir().toString(), "search_person.amr");
                            if (file.exists())
                                file.delete();
                            dialog.dismiss();
                        }
                    });
                    dialog.setView(view, 0, 0, 0, 0);
                    // Runs when the dialog is cancelled, for example through the back key or the
                    // cancel call at the top of case 4004, and frees the player and the cached
                    // clip.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (player != null) {
                                if (player.isPlaying())
                                    player.stop();
                                player.release();
                                player = null;
                            }
                            File file = new File(context.getCacheDir().toString(), "search_person.amr");
                            if (file.exists())
                                file.delete();
                        }
                    });
                    dialog.show();

                    break;
                case 4006://发现好友
                    // The plain "search_person" broadcast goes out first. The response carrying
                    // the user's details follows one second later through a Handler on the current
                    // thread's Looper.
                    Intent sendIntent = new Intent("search_person");
                    context.sendBroadcast(sendIntent);

                    final Intent searchPersonIntent = new Intent("search_person_response");
                    // Several extras are renamed on the way: "introduce" becomes "intro" and
                    // "user_type" becomes "type"; the others keep their names.
                    searchPersonIntent.putExtra("intro", intent.getStringExtra("introduce"));
                    searchPersonIntent.putExtra("rank", intent.getStringExtra("rank"));
                    searchPersonIntent.putExtra("username", intent.getStringExtra("username"));
                    searchPersonIntent.putExtra("sex", intent.getStringExtra("sex"));
                    searchPersonIntent.putExtra("type", intent.getStringExtra("user_type"));
                    searchPersonIntent.putExtra("response_uid", intent.getStringExtra("response_uid"));
                    searchPersonIntent.putExtra("pic", intent.getStringExtra("pic"));
                    searchPersonIntent.putExtra("label", intent.getStringExtra("label"));
                    searchPersonIntent.putExtra("labelColor", intent.getStringExtra("labelColor"));
                    searchPersonIntent.putExtra("labelCount", intent.getStringExtra("labelCount"));
                    searchPersonIntent.putExtra("remark", intent.getStringExtra("remark"));
                    searchPersonIntent.putExtra("isV", intent.getStringExtra("isV"));
                    searchPersonIntent.putExtra("age", intent.getStringExtra("age"));
                    searchPersonIntent.putExtra("callTime", intent.getStringExtra("callTime"));
                    searchPersonIntent.putExtra("miniCharge", intent.getStringExtra("miniCharge"));
                    searchPersonIntent.putExtra("tag", intent.getStringExtra("tag"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.sendBroadcast(searchPersonIntent);
                        }
                    }, 1000);
                    break;
                case 1101://被评论
                case 1001:
                    // Each counter is stored as a string under the current uid plus a suffix. For
                    // example, a stored "4" is parsed, incremented and saved as "5". A non-numeric
                    // stored value throws NumberFormatException.
                    if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "comment_count")))
                            commentNum = Integer.parseInt(SharePref.getInstance().getString(Account.getInstance().getUid() + "comment_count"));
                    commentNum++;
                    SharePref.getInstance().saveString(Account.getInstance().getUid() + "comment_count", commentNum+"");
                    break;
                case 2001:
                case 2105:
                    if (!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "like_count")))
                            likeNum = Integer.parseInt(SharePref.getInstance().getString(Account.getInstance().getUid() + "like_count"));
                    likeNum++;
                    SharePref.getInstance().saveString(Account.getInstance().getUid() + "like_count", likeNum+"");
                    break;
                case 10001:
                    if(!TextUtils.isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "fans_count")))
                            fansNum = Integer.parseInt(SharePref.getInstance().getString(Account.getInstance().getUid() + "fans_count"));
                    fansNum++;
                    SharePref.getInstance().saveString(Account.getInstance().getUid() + "fans_count", fansNum+"");
                    // The fans total is parsed as an integer and raised by one, written both to
                    // the cached user object and through the account setter.
                    Account.getInstance().getUser().fansTotal=(Integer.parseInt(Account.getInstance().getFansTotal())+1)+"";
                    Account.getInstance().setFansTotal((Integer.parseInt(Account.getInstance().getFansTotal())+1)+"");
                    break;
                default:
                    break;
            }

            // Runs after every "push_msg" broadcast, whatever its type, including unknown ones.
            if (onReceiveCallback != null) {
                onReceiveCallback.callBackSuccess();
            }
        }
    }

    /**
     * Voice button of the latest dialog; the handler changes its background, so it must be set
     * before any animation message arrives.
     */
    private TextView tv_voice;
    private AlertDialog dialog;
    private MediaPlayer player;
    private boolean is_man;
    /**
     * True only after the current clip has been written to the cache file; it gates playback.
     */
    private boolean voice_is_down;
    /**
     * Animation frame ids: 0 to 2 are playing frames and 3 is the resting image.
     */
    private final int VOICE_PLAY_0 = 0;
    private final int VOICE_PLAY_1 = 1;
    private final int VOICE_PLAY_2 = 2;
    private final int VOICE_PLAY_3 = 3;
    /**
     * Bound to the Looper of the thread that constructs the receiver. Frame 0 uses one drawable
     * for both sexes, while frames 1 to 3 depend on is_man.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VOICE_PLAY_0:
                    tv_voice.setBackgroundResource(R.drawable.search_voice_0);
                    break;
                case VOICE_PLAY_1:
                    tv_voice.setBackgroundResource(is_man ? R.drawable.search_voice_man_1 : R.drawable.search_voice_wowman_1);
                    break;
                case VOICE_PLAY_2:
                    tv_voice.setBackgroundResource(is_man ? R.drawable.search_voice_man_2 : R.drawable.search_voice_wowman_2);
                    break;
                case VOICE_PLAY_3:
                    tv_voice.setBackgroundResource(is_man ? R.drawable.search_voice_man : R.drawable.search_voice_wowman);
                    break;
            }
        }
    };

    /**
     * Notified once each "push_msg" broadcast has been handled.
     */
    public interface OnReceiveCallback {
        void callBackSuccess();
    }
}

/*
 * Shows a waiting screen with a countdown while a person search runs, then opens
 * SearchPersonResultActivity with the response and title this screen was started with. A broadcast
 * with action "search_person" opens the result screen at once; otherwise a delayed runnable opens
 * it after 40 seconds, or 8 when started as a hot search. A background thread sends one tick per
 * second to the main-thread handler, which cycles dots and runner icons and shows a random user
 * each time. The volatile flag is shared by all of these: once any path sets it, the thread, the
 * handler and the timeout runnable stop acting.
 */
package com.app.pinealgland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.entity.SearchPersonEntity;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.widget.CircleImageView;

import java.util.Random;

public class SearchPersonLoadingActivity extends BaseActivity {

    private ImageView iv_run_1;
    private ImageView iv_run_2;
    private ImageView iv_run_3;
    /**
     * Index into AppApplication.userExtend of the user shown last; it starts at 0, so the first
     * tick never picks index 0.
     */
    private int i;
    private TextView tv_name;
    private CircleImageView icon;
    private ImageView iv_isV;
    private SearchPersonBroadcastReceiver receiver;
    private String response;
    private String title;
    private TextView tvCountDown;
    /**
     * The what code of countdown tick messages; the handler ignores messages with any other what.
     */
    private final int COUNTDOWN = 37;
    private boolean isHotSearch;
    class SearchPersonBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting flag first makes the pending timeout runnable and the countdown thread stand
            // down, so the result screen opens only once.
            flag=true;
            // Only flag, response and title are passed on to the result screen.
            intent = new Intent(SearchPersonLoadingActivity.this, SearchPersonResultActivity.class);
            intent.putExtra("flag",flag);
            intent.putExtra("response",response);
            intent.putExtra("title",title);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_person_loading);
        initAttr();
        initView();
        IntentFilter filter = new IntentFilter("search_person");
        receiver = new SearchPersonBroadcastReceiver();
        registerReceiver(receiver,filter);
        // Milliseconds to wait for the broadcast before the result screen opens anyway.
        long waitTime=40000;
        if(isHotSearch){
            waitTime=8000;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the broadcast or the close button has already set flag.
                if(!flag){
                    Intent i = new Intent(SearchPersonLoadingActivity.this,SearchPersonResultActivity.class);
                    i.putExtra("response",response);
                    i.putExtra("title",title);
                    startActivity(i);
                    finish();
                }
            }
        },waitTime);
        final long finalWaitTime = waitTime;
        new Thread(){
            public void run() {
                // Each tick carries whole seconds left: for 40000 ms the ticks show 40, 39, ... 1,
                // and x reaching 0 ends the loop, as does flag.
                long x=finalWaitTime;
                while (x>0 && !flag) {
                    Message obtain = Message.obtain();
                    obtain.what = COUNTDOWN;
                    obtain.obj=x/1000;
                    x-=1000;
                    handler.sendMessage(obtain);
                    try {
                        sleep(999);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            };
        }.start();
    }

    /**
     * isHotSearch defaults to false, which gives the 40-second wait.
     */
    private void initAttr() {
       response = getIntent().getStringExtra("response");
        title = getIntent().getStringExtra("title");
        isHotSearch = getIntent().getBooleanExtra("isHotSearch",false);
    }

    volatile boolean flag=false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending runnables and ticks are dropped, and this flag stops the countdown thread.
        flag=true;
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        final ImageView ivTurn = (ImageView) findViewById(R.id.iv_turn);
        // A counterclockwise spin about the image centre, one turn every 2000 ms, repeating
        // without end.
        final RotateAnimation animation = new RotateAnimation(0f, -359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        // Posted through the same handler, so onDestroy also drops it if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivTurn.startAnimation(animation);
            }
        }, 30);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finishing so the countdown thread stops and the timeout runnable does
                // nothing.
                flag=true;
                finish();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_run_3 = (ImageView) findViewById(R.id.iv_run_3);
        iv_run_2 = (ImageView) findViewById(R.id.iv_run_2);
        iv_run_1 = (ImageView) findViewById(R.id.iv_run_1);
        icon = (CircleImageView) findViewById(R.id.icon);
        iv_isV = (ImageView) findViewById(R.id.iv_isV);
        icon.setImageResource(R.drawable.search_person_loading_logo);
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks that arrive after flag is set are ignored.
            if(msg.what==COUNTDOWN && !flag){
                String string=tvCountDown.getText().toString();
            // The dots cycle none, one, two, three, none, and the number of runner icons made
            // visible matches the dots in the new text. "..." is tested first because a string
            // with three dots also contains ".." and "."; any text with no dot moves to one dot.
            if(string.contains("..."))
                {
                    tvCountDown.setText("正在寻找松果慧员为您服务   " + msg.obj+"秒");
                    iv_run_1.setVisibility(View.INVISIBLE);
                    iv_run_2.setVisibility(View.INVISIBLE);
                    iv_run_3.setVisibility(View.INVISIBLE);
                }else if(string.contains("..")){
                    tvCountDown.setText("正在寻找松果慧员为您服务..." + msg.obj+"秒");
                    iv_run_1.setVisibility(View.VISIBLE);
                    iv_run_2.setVisibility(View.VISIBLE);
                    iv_run_3.setVisibility(View.VISIBLE);
                }else if(string.contains(".")){
                    tvCountDown.setText("正在寻找松果慧员为您服务.. " + msg.obj+"秒");
                    iv_run_1.setVisibility(View.VISIBLE);
                    iv_run_2.setVisibility(View.VISIBLE);
                    iv_run_3.setVisibility(View.INVISIBLE);
                }else{
                    tvCountDown.setText("正在寻找松果慧员为您服务.  " + msg.obj+"秒");
                    iv_run_1.setVisibility(View.VISIBLE);
                    iv_run_2.setVisibility(View.INVISIBLE);
                    iv_run_3.setVisibility(View.INVISIBLE);
                }
                // show a different random user on every tick
                Random random = new Random();
                int temp;
                // Draws from 0 to 19 until the index differs from the previous one, so the same
                // user never shows twice in a row; userExtend must hold at least 20 entries.
                do {
                    temp=random.nextInt(20);
                } while (i == temp);
                i = temp;
                SearchPersonEntity user = AppApplication.userExtend.get(i);
                tv_name.setText(user.getUsername());
                iv_isV.setImageResource("1".equals(user.getIsV()) ? R.drawable.search_v1 : R.drawable.search_v2);

                // The avatar path uses the uid modulo 255 as a directory, so uid 1000 gives 1000 %
                // 255 = 235; a uid that is not numeric makes Long.parseLong throw.
                UserViewHelper.loadAllUserHead(user.getUid(),"http://avatar.app.example/user/"+Long.parseLong(user.getUid())%255+"/"+user.getUid()+"/normal.png",icon);
            }
        }
    };
}

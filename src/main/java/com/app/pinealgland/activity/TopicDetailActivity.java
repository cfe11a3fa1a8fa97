package com.app.pinealgland.activity;

import android.os.Bundle;

import com.app.pinealgland.R;
import com.app.pinealgland.fragment.TopicDetailFragement;
import com.umeng.analytics.MobclickAgent;

/**
 * 话题详情页。Only hosts TopicDetailFragement, which reads every extra (topic_id, title, content,
 * topic_icon, ownname, uid, commentNum, reload, ...) from this activity's intent and has its own
 * back button.
 */
public class TopicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_topic_detail, new TopicDetailFragement())
                    .commit();
        }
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
}

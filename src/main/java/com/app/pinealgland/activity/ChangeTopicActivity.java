/*
 * Shows a grid of topics built from AppApplication's parallel topic arrays and returns the chosen
 * topic's id to the caller. Tapping a topic sets result code 111, puts the id under "topic" and
 * finishes. The close button, the header back button and any key press set the same code with no
 * Intent, so a pick and a close differ only in whether the result carries the topic extra.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

@SuppressLint("NewApi")
public class ChangeTopicActivity extends BaseActivity {
    private TopicAdapter adapter1;
    private PullToRefreshGridView ptrGridView1;
    private ImageButton colse_topic;
    /**
     * Passed to setResult as the result code.
     */
    private static final int REQUEST_CODE_CHANGE_TOPIC = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_topic);
        initView();
        initTop();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back, and calls finish before passing the event to the
        // superclass.
        setResult(REQUEST_CODE_CHANGE_TOPIC);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        ptrGridView1 = (PullToRefreshGridView) findViewById(R.id.ptrGridView1);
        adapter1 = new TopicAdapter(this);
        ptrGridView1.setAdapter(adapter1);

        ptrGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic topic = (Topic) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                // getTopicId is the entry of new_listnerTopicRequest_value at the same index as
                // the label shown.
                intent.putExtra("topic", topic.getTopicId());
                setResult(REQUEST_CODE_CHANGE_TOPIC, intent);
                finish();
            }
        });

        colse_topic = (ImageButton) findViewById(R.id.colse_topic);//关闭按钮
        colse_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(REQUEST_CODE_CHANGE_TOPIC);
                finish();
            }
        });
    }

    private void initTop() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
        header.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(REQUEST_CODE_CHANGE_TOPIC);
                finish();
            }
        });
        header.findViewById(R.id.tv_title).setVisibility(View.GONE);
        // The whole header is hidden, so the visible ways to close are colse_topic and a key
        // press.
        header.setVisibility(View.GONE);
        ImageView imgRight = (ImageView) header.findViewById(R.id.img_right);
        imgRight.setVisibility(View.GONE);

    }

    private void initData() {
        // Labels and ids are parallel arrays matched by index, so the value array needs at least
        // as many entries as the label array; each topic is created movable and marked "up".
        for (int i = 0; i < AppApplication.new_listnerTopicRequest.length; i++) {
            Topic topic = new Topic(
                    AppApplication.new_listnerTopicRequest[i],
                    true,
                    AppApplication.new_listnerTopicRequest_value[i]);
            topic.setIsWhere("up");
            adapter1.addItem(topic);
        }
    }

    /**
     * Pairs a topic label with its id, plus canMove and isWhere flags that initData sets but the
     * adapter does not read.
     */
    public static class Topic {
        private boolean canMove;
        private String topic;
        private String topicId;
        private String isWhere;

        public Topic() {
        }

        public Topic(String topic, boolean canMove, String topicId) {
            this.topicId = topicId;
            this.topic = topic;
            this.canMove = canMove;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getIsWhere() {
            return isWhere;
        }

        public void setIsWhere(String isWhere) {
            this.isWhere = isWhere;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public boolean isCanMove() {
            return canMove;
        }

        public void setCanMove(boolean canMove) {
            this.canMove = canMove;
        }
    }


    class TopicAdapter extends ABaseAdapter<Topic, ViewHolder> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_change_topic;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, Topic entity, int position) {
            // Every cell gets the same enabled state, outlined background and #2abbb4 text colour,
            // so only the label differs.
            viewHolder.tvTopic.setEnabled(true);
            viewHolder.tvTopic.setBackgroundResource(R.drawable.bg_stroke_rectangle);
            viewHolder.tvTopic.setTextColor(Color.parseColor("#2abbb4"));
            viewHolder.tvTopic.setText(entity.getTopic());

        }
    }

    class ViewHolder extends BaseViewHolder {
        TextView tvTopic;

        public ViewHolder(View view) {
            super(view);
            tvTopic = (TextView) view.findViewById(R.id.tv_topic);
        }
    }
}

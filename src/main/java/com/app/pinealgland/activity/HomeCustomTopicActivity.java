/*
 * Shows a grid of home-page topics built from three parallel arrays held on the application
 * object, with at most one cell selected at a time. selectedId and pic are shared between three
 * places: initTopic, the grid's tap handler and the confirm button. They start from the saved
 * "home_topic_type" and the matching cell's picture key, and each tap replaces them. Confirming
 * saves both to SharePref, updates the ListenerTopic records and returns RESULT_OK. Cancel, or a
 * tap on the surrounding layout, closes the screen without saving anything.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.model.ListenerTopic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeCustomTopicActivity extends BaseActivity {
    private GridView    gridViewTopic;
    private CustomTopicAdapter adapter;
    private String selectedId;
    private String pic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_custom_topic);
        // The previously saved topic id. It decides which cell initTopic marks as selected, and it
        // is the value saved again if the user confirms without tapping.
        selectedId= SharePref.getInstance().getString("home_topic_type");
        gridViewTopic=(GridView) findViewById(R.id.gridView_topic);
        adapter=new CustomTopicAdapter(HomeCustomTopicActivity.this);
        gridViewTopic.setAdapter(adapter);
        // Must run after the adapter is created and attached, because it pushes the built list
        // straight into the adapter.
        initTopic();
        gridViewTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every item's flag before setting the tapped one, which keeps at most one
                // cell selected; notifyDataSetChanged then redraws the select and unselect images.
                for (int i=0;i<parent.getAdapter().getCount();i++){
                    ((Topic) parent.getAdapter().getItem(i)).setIsSelected(false);
                }
                Topic topic=((Topic) parent.getAdapter().getItem(position));
                topic.setIsSelected(true);
                adapter.notifyDataSetChanged();
                selectedId=topic.getTopicId();
                // pic starts from the preselected cell in initTopic and follows each tap.
                pic=topic.getTopic();
            }
        });
        Button sureButton=(Button) findViewById(R.id.topicSure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing was tapped, this writes back the preselected id and picture key
                // unchanged. If no cell matched the saved id either, pic is still null here.
                SharePref.getInstance().saveString("home_topic_type",selectedId);
                SharePref.getInstance().saveString("home_topic_pic",pic);
                // Every ListenerTopic returned for "1" is marked movable and saved, one by one.
                // The two update calls follow afterwards, first for "1" and then for the chosen
                // id.
                List<ListenerTopic> list=ListenerTopic.getAllData("1");
                for (int i=0;i<list.size();i++){
                    list.get(i).canMove = true;
                    list.get(i).save();
                }
                ListenerTopic.update("1","1",false);
                ListenerTopic.update(selectedId,"1",false);
                setResult(RESULT_OK);
                finish();
            }
        });
        Button cancelButton=(Button) findViewById(R.id.topicCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the surrounding layout behaves like Cancel: the screen closes and no preference
        // is written.
        RelativeLayout layoutCustom=(RelativeLayout) findViewById(R.id.layout_custom);
        layoutCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Index i is used to read all three arrays, so the id and name arrays must be at least as long
     * as the picture array. Only the picture array is checked for null; when it is null, the grid
     * is left empty.
     */
    private void initTopic() {
        List<Topic> list=new ArrayList<>();
        if (AppApplication.homePageTheme_picture!=null){
            for (int i=0;i<AppApplication.homePageTheme_picture.length;i++){
                Topic topic=new Topic();
                topic.setTopic(AppApplication.homePageTheme_picture[i]);
                topic.setTopicId(AppApplication.homePageTheme_value[i]);
                topic.setTopicName(AppApplication.homePageTheme[i]);
                // The cell whose id equals the saved id starts selected and supplies the initial
                // pic; with no match, no cell is selected and pic stays null until a tap.
                if (topic.getTopicId().equals(selectedId)){
                    topic.setIsSelected(true);
                    pic=topic.getTopic();
                }
                list.add(topic);
            }
        }
        adapter.addItem(list);
    }

    class CustomTopicAdapter extends ABaseAdapter<Topic,ViewHolder>{

        int mCount=0;
        public CustomTopicAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_custom_topic;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, Topic entity, int position) {
            if (entity.isSelected()){
                // The image file name is the topic's picture key plus a suffix; for example, key
                // "k" loads "k_select.png" when selected and "k_unselect.png" otherwise.
                ImageLoader.getInstance().displayImage("http://cache-img1.app-server.example/images/home_topic/"+entity.getTopic()+"_select.png",viewHolder.img);
            }else {
                ImageLoader.getInstance().displayImage("http://cache-img1.app-server.example/images/home_topic/"+entity.getTopic()+"_unselect.png",viewHolder.img);
            }
            viewHolder.tvType.setText(entity.getTopicName());
        }
    }

    class ViewHolder extends BaseViewHolder {
        ImageView   img;
        TextView    tvType;
        public ViewHolder(View view) {
            super(view);
            img=(ImageView) view.findViewById(R.id.img);
            tvType = (TextView) view.findViewById(R.id.tv_type);
        }
    }

    /**
     * One grid cell. topic holds the picture key used to build image names, topicId is the value
     * that gets saved, topicName is the visible label, and isSelected drives which image is shown.
     */
    public  class Topic{
        private String topic;
        private String topicId;
        private String topicName;
        private boolean    isSelected;
        public Topic(){
        }

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        /**
         * Leaves topicName null and isSelected false; initTopic uses the no-argument constructor
         * and the setters instead.
         */
        public Topic(String topic,String topicId){
            this.topicId=topicId;
            this.topic=topic;
        }
        public  boolean isSelected(){
            return isSelected;
        }
        public  void setIsSelected(boolean isSelected){
            this.isSelected=isSelected;
        }
        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }
}

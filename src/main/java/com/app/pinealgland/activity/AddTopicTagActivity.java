/*
 * Shows a fixed list of topic tags read from string resources plus the user's custom tags, lets
 * the user tick them, and returns the ticked names as the "result" string list when fewer than
 * four are chosen. Selection lives in two places. numList holds the positions of ticked built-in
 * rows and is read by the adapter on each bind. The static tagList holds the names to return and
 * is updated by the row click listener, the adapter and the custom tag views. onCreate clears
 * tagList, builds the rows, then ticks the tags named in the space-separated "tags" extra.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.mine.activity.MakeTagActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 添加问题标签
 */
public class AddTopicTagActivity extends BaseActivity implements OnClickListener {

    /**
     * Built-in tag names. An index here equals the list row position, which is how a clicked or
     * bound position maps to its name.
     */
    private String[] tagNames;
    private TextView myTagLabel;
    private LinearLayout lv_new_tag;
    /**
     * Static, but cleared whenever this screen is created, as well as by the back button and a
     * successful commit.
     */
    private static ArrayList<String> tagList = new ArrayList<>();
    /**
     * Backs the adapter in the same order as tagNames; setChecked matches incoming names against
     * it.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Positions of ticked built-in rows; setViewHanlder reads it to decide each row's checkbox
     * state.
     */
    private List<Integer> numList = new ArrayList<>();

    private String mTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic_tag);
        mTags = getIntent().getStringExtra("tags");
        tagNames = new String[]{
                getString(R.string.topic_tag_anwei), getString(R.string.topic_tag_zhidao),
                getString(R.string.topic_tag_baobao), getString(R.string.topic_tag_guli),
                getString(R.string.topic_tag_wennuan), getString(R.string.topic_tag_biance),
                getString(R.string.topic_tag_zhichi), getString(R.string.topic_tag_bangzu),
                getString(R.string.topic_tag_tuima), getString(R.string.topic_tag_paoqi),
                getString(R.string.topic_tag_zhengnengliang), getString(R.string.topic_tag_yongqi),
                getString(R.string.topic_tag_lijie), getString(R.string.topic_tag_biaoyang),
                getString(R.string.topic_tag_zhufu)};
        tagList.clear();
        init();
        // Must follow init, because matching needs list to be filled. The positions it puts in
        // numList take effect when the list view binds its rows.
        setChecked();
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

    private void init() {
        myTagLabel = (TextView) findViewById(R.id.myTagLabel);
        lv_new_tag = (LinearLayout) findViewById(R.id.lv_new_tag);
        TextView commitBtn = (TextView) findViewById(R.id.tag_commitBtn);

        RelativeLayout rv_make_tag = (RelativeLayout) findViewById(R.id.rv_make_tag);
        ImageView backBtn = (ImageView) findViewById(R.id.my_tag_back);
        ListView listView = (ListView) findViewById(R.id.tag_listview);

        rv_make_tag.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        TagAdapter adapter = new TagAdapter(this);
        listView.setAdapter(adapter);
        Collections.addAll(list, tagNames);
        adapter.addItem(list);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagViewHolder viewHolder = (TagViewHolder) view.getTag();
                // The row's checkbox is toggled by hand here, and its new state then decides
                // whether the position and name are added or removed.
                viewHolder.tagCheckBox.toggle();
                if (!viewHolder.tagCheckBox.isChecked()) {
                    // The Integer cast makes List.remove match by value instead of treating
                    // position as an index. For position 2 it removes the entry 2 wherever that
                    // entry sits.
                    numList.remove((Integer) position);
                    tagList.remove(tagNames[position]);
                } else {
                    if (!tagList.contains(tagNames[position]))
                        tagList.add(tagNames[position]);
                    numList.add(position);
                }
            }
        });

    }

    /**
     * For each non-empty space-separated name from "tags", a built-in match records its position
     * in numList; any other name becomes a custom row through createView, which also ticks it. For
     * example, "A  X" with A at index 0 adds 0 to numList, skips the empty token between the two
     * spaces and creates a row for X. With no tags, the "my tags" label is hidden.
     */
    private void setChecked() {
        if (!TextUtils.isEmpty(mTags)) {

            String[] tagList = mTags.split(" ");
            for (String aTagList : tagList) {
                boolean had = false;
                if (!TextUtils.isEmpty(aTagList)) {
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).equals(aTagList)) {
                            had = true;
                            numList.add(j);
                            break;
                        }
                    }
                }
                if (!had && !TextUtils.isEmpty(aTagList)) {
                    lv_new_tag.addView(createView(aTagList));
                }
            }
        } else {
            myTagLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Switches on the result code: code 1 carries the "newTag" name from MakeTagActivity,
        // which is added as a ticked custom row, and the label is shown.
        switch (resultCode) {
            case 1:
                lv_new_tag.addView(createView(data.getStringExtra("newTag")));
                myTagLabel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_tag_back:
                finish();
                // Clearing still runs after finish(), because finish only schedules the close.
                tagList.clear();
                numList.clear();
                break;
            case R.id.tag_commitBtn:
                // Accepts at most three tags; choosing a fourth shows a toast and keeps the screen
                // open.
                if (tagList.size() < 4) {
                    Intent backIntent = new Intent();
                    backIntent.putStringArrayListExtra("result", tagList);
                    setResult(RESULT_OK, backIntent);
                    finish();
                    tagList.clear();
                    numList.clear();
                } else {
                    showToast(getString(R.string.toast_most_tag), false);
                }
                break;
            case R.id.rv_make_tag:
            case R.id.make_tag_area:
                Intent intent = new Intent(this, MakeTagActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }

    /**
     * Builds a custom tag row: a 90-pixel-high horizontal layout holding the text (weight 8) and a
     * checkbox (weight 1). It starts ticked with its name added to tagList. Tapping the text flips
     * the checkbox and updates tagList to match; tapping the checkbox itself updates tagList from
     * its new state.
     */
    private View createView(final String txt) {
        final LinearLayout newTagArea = new LinearLayout(this);
        final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 90);
        newTagArea.setPadding(18, 0, 0, 0);
        linearParams.bottomMargin = 1;
        newTagArea.setGravity(Gravity.CENTER_VERTICAL);
        newTagArea.setOrientation(LinearLayout.HORIZONTAL);
        newTagArea.setLayoutParams(linearParams);
        TextView textView = new TextView(this);
        textView.setText(txt);
        textView.setTextSize(14F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT, 8.0f);
        textView.setLayoutParams(tvParams);
        final CheckBox checkBox = new CheckBox(this);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                    tagList.add(txt);
                } else {
                    checkBox.setChecked(false);
                    tagList.remove(txt);
                }

            }
        });
        final LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        checkBox.setButtonDrawable(R.drawable.tag_check_selector);
        checkBox.setLayoutParams(cbParams);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick fires, the checkbox has already changed state, so its new
                // state decides between adding and removing.
                if (checkBox.isChecked()) {
                    tagList.add(txt);
                } else {
                    tagList.remove(txt);
                }
            }
        });
        checkBox.setChecked(true);
        tagList.add(txt);
        newTagArea.addView(textView);
        newTagArea.addView(checkBox);
        newTagArea.setBackgroundResource(R.drawable.btn_in_mine);
        return newTagArea;
    }

    class TagViewHolder extends BaseViewHolder {
        TextView tagLabel;

        CheckBox tagCheckBox;

        public TagViewHolder(View view) {
            super(view);
            tagLabel = (TextView) view.findViewById(R.id.tag_name);
            tagCheckBox = (CheckBox) view.findViewById(R.id.default_tag);
        }
    }

    class TagAdapter extends ABaseAdapter<String, TagViewHolder> {

        public TagAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_topic_tag;
        }

        @Override
        protected TagViewHolder getVieHolder(View view, int position) {
            return new TagViewHolder(view);
        }

        /**
         * Rows are recycled, so every bind sets the checkbox from numList and brings tagList in
         * line for that position. This is how positions recorded by setChecked become ticked rows
         * with their names in tagList.
         */
        @Override
        protected void setViewHanlder(TagViewHolder viewHolder, String entity, int position) {
            if (numList.contains(position)) {
                viewHolder.tagCheckBox.setChecked(true);
                if (!tagList.contains(tagNames[position])) {
                    tagList.add(tagNames[position]);
                }
            } else {
                viewHolder.tagCheckBox.setChecked(false);
                tagList.remove(tagNames[position]);
            }
            viewHolder.tagLabel.setText(entity);
        }
    }


}

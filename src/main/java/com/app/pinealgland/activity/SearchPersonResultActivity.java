/*
 * Shows the results of a search as several stacked lists: listeners, live items, fm items,
 * articles and topics, plus an optional secretary card. onCreate parses the "data" object from the
 * "response" extra, and updateList turns each section into entities and hands them to that
 * section's adapter. Searching again from the edit box posts the query to the server, opens
 * SearchPersonLoadingActivity with the new response and finishes this screen, so results are never
 * refreshed in place. A broadcast with action "search_person_response" puts one listener at the
 * top of the person list. lv_person is sized to the full height of its rows, so
 * setListViewHeightBasedOnChildren runs after every change to that list, and clickJianjie corrects
 * the height after a row grows or shrinks.
 */
package com.app.pinealgland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ArticleEntity;
import com.app.pinealgland.entity.Entity;
import com.app.pinealgland.entity.FmEntity;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.entity.TopicEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.entity.ZhiboEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.view.MyListView;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.widget.TagListView;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页
 *
 */
public class SearchPersonResultActivity extends BaseActivity {

    private MyListView lv_article;
    private MyListView lv_fm;
    private MyListView lv_zhibo;
    private ListView lv_person;
    private MyListView lv_topic;
    private String title;//搜索词条
    /**
     * The "data" object of the search response, read only by updateList. When the extra cannot be
     * parsed it is an empty object, and every section then fails its lookup and stays empty.
     */
    private JSONObject data;
    private RelativeLayout rlSecretary;
    private ImageView ivSecretaryIcon;
    private TextView tvSecretaryName;
    private TextView tvSecretaryContent;
    /**
     * Read from the "flag" extra (default false); when true, updateList skips the listener section
     * and leaves the person list empty.
     */
    private boolean flag;
    private PersonAdapter personAdapter;
    /**
     * Parsed listeners are appended here by updateList and then copied into personAdapter, which
     * holds the list the rows actually show.
     */
    private List<ListenerEntity> personEntitys = new ArrayList<>();
    private FmAdapter fmAdapter;
    private List<FmEntity> fmEntitys = new ArrayList<>();
    private ZhiboAdapter zhiboAdapter;
    private List<ZhiboEntity> liveEntitys = new ArrayList<>();
    private List<ArticleEntity> articleEntitys = new ArrayList<>();
    private List<TopicEntity> topicEntitys = new ArrayList<>();
    /**
     * Pixel width equal to 360dp on this device, appended to live cover image URLs as the first
     * part of the "!W_H" suffix.
     */
    private int screenWidth;
    /**
     * Pixel height equal to 170dp, the second part of the live cover "!W_H" suffix; e.g. at
     * density 2 the suffix is "!720_340".
     */
    private int height;
    private ArticleAdapter articleAdapter;
    private XinqingAdapter xinqingAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private SearchPersonResultBroadcastReceiver receiver;
    /**
     * Ten fallback colors for article and topic rows with no icon, chosen by position modulo 10;
     * e.g. position 13 gives index 3, no_pic_dark_blue.
     */
    private int[] backgroundColorArr = new int[]{R.color.no_pic_blue, R.color.no_pic_blue_green, R.color.no_pic_brown, R.color.no_pic_dark_blue, R.color.no_pic_dark_brown, R.color.no_pic_dark_green,
            R.color.no_pic_dark_purple, R.color.no_pic_green, R.color.no_pic_pink, R.color.no_pic_purple};
    /**
     * 重新设置listview的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, and the current height is left alone.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // A fresh row view is built for each item (convertView is null), so the cost grows with
        // the item count; the adapter must already hold its items when this runs.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec with size 0 for both axes, so each row
            // reports its natural height, not one constrained by the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers between them; e.g. three rows of 100px with a 2px divider give
        // 300 + 2*2 = 304. With zero items, Math.max keeps the divider term at 0 and the height
        // becomes 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_person_result);
        // Images are cached on disk only, not in memory, and decoded as RGB_565, which uses half
        // the memory of ARGB_8888 and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).memoryCacheSize(2 * 1024 * 1024).build();
        // Initialises the shared ImageLoader singleton that the article, topic and fm adapters
        // later use through ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
        // Must be read before updateList, which checks it to decide whether to fill the person
        // section.
        flag = getIntent().getBooleanExtra("flag", false);
        try {
            // Only the "data" object of the search response is kept. If the extra does not parse,
            // data is left as an empty object.
            data = new JSONObject(getIntent().getStringExtra("response")).getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            data = new JSONObject();
        }
        // Assigned before initView, which puts it into the edit box and calls title.length() on
        // it, so the "title" extra must be present.
        title = getIntent().getStringExtra("title");
        initView();
        // Converts dp to pixels for the current screen density.
        screenWidth = NewZoneActivity.dip2px(SearchPersonResultActivity.this,360.0f);
        height = NewZoneActivity.dip2px(SearchPersonResultActivity.this, 170.0f);
        // Creates the adapters; updateList writes into them, so this call must come before it.
        initListView();
        IntentFilter filter = new IntentFilter("search_person_response");
        receiver = new SearchPersonResultBroadcastReceiver();
        // The receiver flag argument exists from API 33; RECEIVER_NOT_EXPORTED restricts delivery
        // to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // The person list is filled before its height is computed on the next line; in the other
        // order the height would be 0.
        updateList();
        setListViewHeightBasedOnChildren(lv_person);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver cannot outlive the activity.
        unregisterReceiver(receiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateList() {
        // Each section below sits in its own try block, so a missing or malformed key empties only
        // that section and the others still load.
        if (!flag) {
            try {
                // Throws JSONException when "subListener" or its "list" is missing, and the person
                // adapter is then left as it was.
                JSONArray JsonArray = data.getJSONObject("subListener").getJSONArray("list");
                for (int i = 0; i < JsonArray.length(); i++) {
                    ListenerEntity entity = new ListenerEntity();
                    entity.parse(JsonArray.getJSONObject(i));
                    personEntitys.add(entity);
                }
                // The adapter is cleared and refilled from personEntitys, which therefore decides
                // the final row order.
                personAdapter.clear();
                for (ListenerEntity entity : personEntitys) {
                    personAdapter.addItem(entity);
                }
                personAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Throws when there is no "secretary" object; the card then keeps the visibility set
            // in the layout.
            JSONObject JsonObject = data.getJSONObject("secretary");
            final UserEntity entity = new UserEntity();
            entity.parse(JsonObject);
            // A secretary with an empty uid hides the card, so a present but empty object shows
            // nothing.
            if (TextUtils.isEmpty(entity.getUid())) {
                rlSecretary.setVisibility(View.GONE);
            } else {
                rlSecretary.setVisibility(View.VISIBLE);
                tvSecretaryContent.setText(entity.getContent());
                tvSecretaryName.setText(entity.getUsername());
                // Picasso loads the small picture; getPic() must not be null here.
                Picasso.with(this).load(entity.getPic().getSmall()).into(ivSecretaryIcon);
                rlSecretary.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens a chat with the secretary, passing type "11" along with the uid
                        // captured in the final entity.
                        startActivity(new Intent(SearchPersonResultActivity.this, ChatActivity.class).putExtra("type", "11").putExtra("uid", entity.getUid()));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Live items follow the same parse, clear, refill and notify order as the other
            // sections.
            JSONArray JsonArray = data.getJSONArray("live");
            for (int i = 0; i < JsonArray.length(); i++) {
                ZhiboEntity entity = new ZhiboEntity();
                entity.parse(JsonArray.getJSONObject(i));
                liveEntitys.add(entity);
            }
            zhiboAdapter.clear();
            for (ZhiboEntity entity : liveEntitys) {
                zhiboAdapter.addItem(entity);
            }
            zhiboAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // fm items come from the "fm" array in the same way.
            JSONArray JsonArray = data.getJSONArray("fm");
            for (int i = 0; i < JsonArray.length(); i++) {
                FmEntity entity = new FmEntity();
                entity.parse(JsonArray.getJSONObject(i));
                fmEntitys.add(entity);
            }
            fmAdapter.clear();
            for (FmEntity entity : fmEntitys) {
                fmAdapter.addItem(entity);
            }
            fmAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Articles come from the "article" array in the same way.
            JSONArray JsonArray = data.getJSONArray("article");
            for (int i = 0; i < JsonArray.length(); i++) {
                ArticleEntity entity = new ArticleEntity();
                entity.parse(JsonArray.getJSONObject(i));
                articleEntitys.add(entity);
            }
            articleAdapter.clear();
            for (ArticleEntity entity : articleEntitys) {
                articleAdapter.addItem(entity);
            }
            articleAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Topics come from the "topic" array and go into xinqingAdapter.
            JSONArray JsonArray = data.getJSONArray("topic");
            for (int i = 0; i < JsonArray.length(); i++) {
                TopicEntity entity = new TopicEntity();
                entity.parse(JsonArray.getJSONObject(i));
                topicEntitys.add(entity);
            }
            xinqingAdapter.clear();
            for (TopicEntity entity : topicEntitys) {
                xinqingAdapter.addItem(entity);
            }
            xinqingAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        rlSecretary = (RelativeLayout) findViewById(R.id.rl_secretary);
        // The view is cast to CircleImageView but stored in a plain ImageView field, since Picasso
        // only needs the ImageView type.
        ivSecretaryIcon = (CircleImageView) findViewById(R.id.iv_secretary_icon);
        tvSecretaryName = (TextView) findViewById(R.id.tv_secretary_name);
        tvSecretaryContent = (TextView) findViewById(R.id.tv_secretary_content);
        final EditText et_title = (EditText) findViewById(R.id.et_title);
        et_title.setText(title);
        // Puts the cursor after the pre-filled search term.
        et_title.setSelection(title.length());
        et_title.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_title.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the soft keyboard's search action and a hardware Enter key; for the
                // IME action the event may be null.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An Enter key sends both a down and an up event; only ACTION_DOWN searches,
                    // and the up event is consumed so the query is not posted twice.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    String s = et_title.getText().toString();
                    // An empty query shows a toast and sends nothing.
                    if (TextUtils.isEmpty(s)) {
                        showToast("搜索内容不能为空！", false);
                    } else {
                        search(s);
                    }
                    return true;
                }
                return false;
            }
        });
        et_title.addTextChangedListener(new TextWatcher() {
            private String temp;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Saves the text as it was before each edit so afterTextChanged can put it back.
                temp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that goes past 15 characters is undone as a whole; e.g. typing a 16th
                // character, or pasting past the limit, restores the earlier text. setText fires
                // the watcher again, but the restored text is within the limit, so the loop stops.
                if (s.length() > 15) {
                    showToast("搜索内容不能超过15个字！", false);
                    et_title.setText(temp);
                    // setText moves the cursor to the start, so it is put back at the end.
                    et_title.setSelection(et_title.getText().length());
                }
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_clear).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the box does not change the results shown.
                et_title.setText("");
            }
        });
    }

    private void search(final String text) {
        // The dialog is dismissed in both callbacks.
        showLoadingDialog("网络连接中，请稍等...");
        Map<String, String> map = new HashMap<String, String>();
        // The query is sent together with the signed-in account's uid.
        map.put("uid", Account.getInstance().getUid());
        map.put("q", text);
        RequestParams p = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.mainsite.example/app/search/searchSyn", p, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                // On success the raw response and the new term go to SearchPersonLoadingActivity,
                // and finish() removes this screen so results do not stack up in the back stack.
                cancelLoadingDialog();
                Intent intent = new Intent(SearchPersonResultActivity.this, SearchPersonLoadingActivity.class);
                intent.putExtra("response", response.toString());
                intent.putExtra("title", text);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String status, String msg) {
                // The dialog is dismissed on failure too, and the current results stay on screen.
                showToast(msg, false);
                cancelLoadingDialog();
            }
        });
    }

    private void initListView() {
        // No item click listener is set on this list; clicks on person rows go through rl_item
        // inside PersonAdapter.
        lv_person = (ListView) findViewById(R.id.lv_person);
        personAdapter = new PersonAdapter(this);
        lv_person.setAdapter(personAdapter);

        lv_zhibo = (MyListView) findViewById(R.id.lv_zhibo);
        zhiboAdapter = new ZhiboAdapter(this);
        lv_zhibo.setAdapter(zhiboAdapter);
        lv_zhibo.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item comes back from the adapter at the clicked position, and a null item is
                // ignored.
                ZhiboEntity entity = (ZhiboEntity) parent.getAdapter().getItem(position);
                if(entity != null)
                {
                    // Status "0" opens the watch screen, "1" and "2" open the apply screen, and
                    // any other value does nothing.
                    switch (entity.getStatus())
                    {
                        case "0":
                            jumpWatchActivity(entity);
                            break;
                        case "1":
                            jumpApplyactivity(entity);
                            break;
                        case "2":
                            jumpApplyactivity(entity);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        lv_fm = (MyListView) findViewById(R.id.lv_fm);
        fmAdapter = new FmAdapter(this);
        lv_fm.setAdapter(fmAdapter);
        lv_fm.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs an analytics event, then opens PlayRecordListActivity with the item's dbId
                // as "id".
                FmEntity entity = (FmEntity) parent.getAdapter().getItem(position);
                MobclickAgent.onEvent(SearchPersonResultActivity.this, "shouye_diantai");
                Intent intentstation = new Intent(SearchPersonResultActivity.this, PlayRecordListActivity.class);
                intentstation.putExtra("id", entity.getDbId());
                startActivity(intentstation);
            }
        });
        // Article and topic rows set their own click listeners inside their adapters, so these
        // lists have no item listener.
        lv_article = (MyListView) findViewById(R.id.lv_article);
        articleAdapter = new ArticleAdapter(this);
        lv_article.setAdapter(articleAdapter);
        lv_topic = (MyListView) findViewById(R.id.lv_topic);
        xinqingAdapter = new XinqingAdapter(this);
        lv_topic.setAdapter(xinqingAdapter);
    }
    /**
     * Copies the live item's fields into extras for ZhiboWatchActivity; the extra keys are the
     * contract that screen reads.
     */
    private void jumpWatchActivity(ZhiboEntity entity)
    {
        Intent intent=new Intent(this, ZhiboWatchActivity.class);
        intent.putExtra("id", entity.getId());
        intent.putExtra("uid",entity.getUid());
        intent.putExtra("title",entity.getTitle());
        intent.putExtra("liveStatus",entity.getStatus());
        intent.putExtra("groupId",entity.getGroupId());
        intent.putExtra("hdlUrl",entity.getHdlUrl());
        intent.putExtra("username",entity.getUsername());
        intent.putExtra("aipaiUrl", entity.getAipaiUrl());
        intent.putExtra("foreCapture",entity.getForeCapture());
        intent.putExtra("capture",entity.getCapture());
        intent.putExtra("pic",entity.getPic());
        intent.putExtra("foreUrl",entity.getForeUrl());
        startActivity(intent);
    }
    /**
     * Opens ApplyLiveActivity with the item's fields. "from" is fixed to "ZhiboFragment" whichever
     * screen calls it, and each extra key is paired with the getter on its own line, not always
     * one of the same name.
     */
    private void jumpApplyactivity(ZhiboEntity entity)
    {
        Intent intent=new Intent(this,ApplyLiveActivity.class);
        intent.putExtra("from", "ZhiboFragment");
        intent.putExtra("id", entity.getId());
        intent.putExtra("uid", entity.getUid());
        intent.putExtra("title", entity.getTitle());
        intent.putExtra("content", entity.getSescription());
        intent.putExtra("pic", entity.getPic());
        intent.putExtra("startTime", entity.getStartTime());
        intent.putExtra("price", entity.getPrice());
        intent.putExtra("popularity",entity.getMaxPopularity());
        intent.putExtra("liveStatus",entity.getStatus());
        intent.putExtra("aipaiUrl",entity.getHdlUrl());
        intent.putExtra("playbackUrl",entity.getAipaiUrl());
        intent.putExtra("groupId",entity.getGroupId());
        intent.putExtra("username",entity.getUsername());
        intent.putExtra("playbackDuration",entity.getRecordedTime());
        intent.putExtra("foreUrl",entity.getForeUrl());
        intent.putExtra("foreDuration",entity.getForeDuration());
        intent.putExtra("foreCapture", entity.getForeCapture());
        intent.putExtra("capture",entity.getCapture());
        startActivity(intent);
    }
    /**
     * Posts a share count for a target id and type; both callbacks are empty, so success and
     * failure leave no trace here. Topic shares call it with type "8".
     */
    private void countShare(String uid, String toid, String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("toId", toid);
        map.put("type", type);
        RequestParams p = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.mainsite.example/app/userZone/countShare", p, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {

            }

            @Override
            protected void onFail(Throwable error, String status, String msg) {

            }
        });
    }

    /**
     * Holds the views of one item_search_person_result row so setViewHanlder can fill them without
     * searching the view tree again.
     */
    class PersonViewHolder extends BaseViewHolder {
        XCRoundRectImageView thumb;
        ImageView vLabel;
        TextView nameLabel;
        TextView soldTime;
        ImageView iv_top;
        TextView tv_price;
        LinearLayout layout_teyao_tag;
        LinearLayout ll_item_person;
        TagListView tagList;
        TextView jianjie;
        TextView tv_toggle_jianjie;
        RelativeLayout rl_jianjie;
        RelativeLayout rl_item;

        public PersonViewHolder(View convertView) {
            super(convertView);
            thumb = (XCRoundRectImageView) convertView.findViewById(R.id.thumb);
            vLabel = (ImageView) convertView.findViewById(R.id.vLabel);
            nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
            soldTime = (TextView) convertView.findViewById(R.id.soldTime);
            iv_top = (ImageView) convertView.findViewById(R.id.iv_top);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            layout_teyao_tag = (LinearLayout) convertView.findViewById(R.id.layout_teyao_tag);
            ll_item_person = (LinearLayout) convertView.findViewById(R.id.ll_item_person);
            tagList = (TagListView) convertView.findViewById(R.id.tagList);
            jianjie = (TextView) convertView.findViewById(R.id.jianjie);
            tv_toggle_jianjie = (TextView) convertView.findViewById(R.id.tv_toggle_jianjie);
            rl_jianjie = (RelativeLayout) convertView.findViewById(R.id.rl_jianjie);
            rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
        }
    }

    /**
     * Person rows are filled only through addItem and addItemPosition, from updateList and from
     * the broadcast receiver.
     */
    class PersonAdapter extends PageAdapter<ListenerEntity, PersonViewHolder> {

        public PersonAdapter(Context context) {
            super(context,1000);
        }

        @Override
        protected IDataQuery<ListenerEntity> getDataQuery() {
            // Returns no query, so this adapter fetches nothing itself and shows only the items it
            // is given.
            return null;
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_search_person_result;
        }

        @Override
        protected PersonViewHolder getVieHolder(View convertView, int position) {
            return new PersonViewHolder(convertView);
        }

        @Override
        protected void setViewHanlder(final PersonViewHolder vh, final ListenerEntity entity, final int position) {
            // 头像
            String pic = "";
            // The big picture is used when present; otherwise the avatar path is built from the
            // uid, which must then be a decimal number for Long.parseLong.
            if (entity.getPic() != null && !TextUtils.isEmpty(entity.getPic().getBig())) {
                pic = entity.getPic().getBig();
            } else {
                long uidToken = Long.parseLong(entity.getUid());
                // The folder is the uid modulo 255; e.g. uid "1000" gives 1000 % 255 = 235, so the
                // path is .../user/235/1000/normal.png.
                pic = "http://avatar.mainsite.example/user/" + uidToken % 255 + "/" + entity.getUid() + "/" + "normal.png";
            }
            UserViewHelper.loadAllUserHead(entity.getUid(), pic, vh.thumb);
            // 简介
            String jianjie = entity.getIntroduce();
            // Rows with no introduction hide the whole introduction block, toggle included.
            if (TextUtils.isEmpty(jianjie)) {
                vh.rl_jianjie.setVisibility(View.GONE);
            } else {
                vh.rl_jianjie.setVisibility(View.VISIBLE);
                vh.jianjie.setText("简介：" + jianjie);
                // The listener is set again each time the row is bound, so a recycled row toggles
                // the entity it currently shows.
                vh.tv_toggle_jianjie.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickJianjie(entity, vh);
                    }
                });
            }
            // Sex "0" picks the male drawables and any other value the female ones; getSex() must
            // not be null.
            if (entity.getSex().equals("0")) {
                vh.iv_top.setBackgroundResource(R.drawable.search_man_top);
                vh.tv_price.setBackgroundResource(R.drawable.search_man_price);
            } else {
                vh.iv_top.setBackgroundResource(R.drawable.search_woman_top);
                vh.tv_price.setBackgroundResource(R.drawable.search_woman_price);
            }
            // e.g. miniCharge "30" shows as "￥30起".
            vh.tv_price.setText("￥" + entity.getMiniCharge() + "起");
            vh.nameLabel.setText(entity.getUsername());
            vh.soldTime.setText("已售" + entity.getCallTime() + "小时");
            // 设置V
            vh.vLabel.setVisibility(View.VISIBLE);
            // isV "1" to "5" picks the matching level icon; any other value makes the icon
            // INVISIBLE, so it still takes up its space.
            if (entity.getIsV().equals("1")) {
                vh.vLabel.setBackgroundResource(R.drawable.ic_level_1);
            } else if (entity.getIsV().equals("2")) {
                vh.vLabel.setBackgroundResource(R.drawable.ic_level_2);
            } else if (entity.getIsV().equals("3")) {
                vh.vLabel.setBackgroundResource(R.drawable.ic_level_3);
            } else if (entity.getIsV().equals("4")) {
                vh.vLabel.setBackgroundResource(R.drawable.ic_level_4);
            } else if (entity.getIsV().equals("5")) {
                vh.vLabel.setBackgroundResource(R.drawable.ic_level_5);
            } else {
                vh.vLabel.setVisibility(View.INVISIBLE);
            }
            // 设置标签
            vh.tagList.removeAllViews();
            String tagStr = entity.getTag();
            // Tags are separated by single spaces; getTag() must not be null.
            String[] tagArr = tagStr.split(" ");
            // 最前面的性别、年龄，单独处理样式
            TextView textView = new TextView(getContext());
            Drawable img_left = null;
            Resources res = getContext().getResources();
            if (entity.getSex().equals("0")) {
                img_left = res.getDrawable(R.drawable.boy_big);
                textView.setBackgroundResource(R.drawable.btn_listener_boy_shape);
                textView.setTextColor(res.getColor(R.color.boy_label));
            } else {
                img_left = res.getDrawable(R.drawable.girl_big);
                textView.setBackgroundResource(R.drawable.btn_listener_girl_shape);
                textView.setTextColor(res.getColor(R.color.girl_label));
            }
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // set first.
            img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
            textView.setCompoundDrawables(img_left, null, null, null); // 设置左图标
            textView.setCompoundDrawablePadding(6);
            textView.setTextSize(12);
            // The dp values become pixels for this device: 6dp left and right, 0 top and 2 bottom.
            textView.setPadding(UIUtils.dip2px(getContext(), 6), UIUtils.dip2px(getContext(), 0), UIUtils.dip2px(getContext(), 6), UIUtils.dip2px(getContext(), 2));
            textView.setText(entity.getAge());
            vh.tagList.addView(textView);
            for (int i = 0; i < tagArr.length; i++) {
                // Double spaces leave empty tokens, which are skipped; e.g. "a  b" splits into
                // "a", "" and "b", and only indices 0 and 2 get chips.
                if (TextUtils.isEmpty(tagArr[i])) {
                    continue;
                }
                // The original index i goes to getTagView, so skipped tokens still count toward
                // it.
                vh.tagList.addView(UIUtils.getTagView(getContext(), tagArr[i], i));
            }
            // 设置特征标签
            vh.layout_teyao_tag.removeAllViews();
            // Label, color and remark are parallel strings split on "_", and part i of each makes
            // chip i; e.g. label "A_B" with color "#ff0000_#00ff00" and count 2 gives a red A and
            // a green B.
            String[] label=null,labelColor=null, remark=null;
            String strLabel="",strLabelColor="",strRemark="";
            if(entity.getLabel() != null)
            {
                label = entity.getLabel().split("_");
            }
            if(entity.getLabelColor() != null)
            {
                labelColor = entity.getLabelColor().split("_");
            }
            if(entity.getRemark() != null)
            {
                remark = entity.getRemark().split("_");
            }
            // getLabelCount() must not exceed the number of parts in any non-null split string,
            // since each array is indexed directly with i. A null string leaves its value as "".
            for (int i = 0; i < entity.getLabelCount(); i++) {
                if (label != null) {
                    strLabel = label[i];
                }
                if (labelColor != null) {
                    strLabelColor = labelColor[i];
                }
                if (remark != null) {
                    strRemark = remark[i];
                }
                createLabelView(vh,strLabel,strLabelColor,strRemark);
            }
            // Tapping the row opens a chat with this listener, passing only the uid.
            vh.rl_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchPersonResultActivity.this, ChatActivity.class);
                    intent.putExtra("uid", entity.getUid());
                    startActivity(intent);
                }
            });
        }

        /**
         * Expands or collapses the introduction, keeps that state on the entity, then adjusts
         * lv_person's fixed height by the change in row height.
         */
        public void clickJianjie(final ListenerEntity entity, final PersonViewHolder holder) {
            // The row height is read before the text changes, and is compared with the height
            // after relayout.
            final int hight1 = holder.ll_item_person.getMeasuredHeight();// item未点击时候的高度
            if (entity.isOpen()) {
                holder.jianjie.setLines(2);
                // Collapsed state: two lines with an ellipsis at the end.
                holder.jianjie.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                entity.setOpen(false);
                holder.tv_toggle_jianjie.setText("[展开]");
            } else {
                // Expanded state: no ellipsis and no line limit, so the full text shows.
                holder.jianjie.setEllipsize(null);
                holder.jianjie.setSingleLine(false);
                entity.setOpen(true);
                holder.tv_toggle_jianjie.setText("[收起]");
            }
            // We need to update the height of listView according to the new layout
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    int hight2 = holder.ll_item_person.getMeasuredHeight();
                    ViewGroup.LayoutParams params = lv_person.getLayoutParams();
                    // Adds the change in row height to the list height; e.g. a list of 1000px and
                    // a row growing from 200 to 260 gives 1060.
                    params.height = lv_person.getHeight() + (hight2 - hight1);
                    lv_person.setLayoutParams(params);
                }
            }, 100);
        }

        /**
         * Builds one 15dp square colored chip for a label and adds it to the row's label
         * container.
         */
        private void createLabelView(PersonViewHolder holder, String labelStr, String labelColor, String remark) {

            TextView tvLabel = new TextView(getContext());
            tvLabel.setTag(labelStr);
            tvLabel.setText(labelStr);
            // labelColor must be a format Color.parseColor accepts, such as "#ff0000"; any other
            // string makes it throw IllegalArgumentException.
            int color = Color.parseColor(labelColor);
            tvLabel.setTextColor(Color.WHITE);
            tvLabel.setTextSize(11);
            tvLabel.setBackgroundColor(color);
            tvLabel.setPadding(3, 0, 3, 0);
            // 设置 标签 外边距
            holder.layout_teyao_tag.addView(tvLabel);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvLabel.getLayoutParams();
            // Margins are raw pixels, while the width and height below are converted from dp.
            lp.setMargins(9, 9, 9, 9);
            lp.width = Dimension.dp(15, getContext());
            lp.height = Dimension.dp(15, getContext());
            tvLabel.setLayoutParams(lp);

            // 把后果描述放到了tag中啦
            tvLabel.setTag(remark);
            // 设置TextView中的文字居中
            tvLabel.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Holds the views of one item_zhibo_index row.
     */
    class ZhiboViewHolder extends BaseViewHolder {

        TextView zhiboTitle;
        ImageView userImage;
        ImageView zhibo_type;
        TextView zhiboDetail;
        TextView tv_username;
        TextView popularity;
        TextView share_live;
        ImageView share_live_iv;
        ImageView pic;
        TextView tv_zhibo_time;

        public ZhiboViewHolder(View convertView) {
            super(convertView);
            zhiboTitle = (TextView) convertView.findViewById(R.id.zhiboTitle);
            userImage = (ImageView) convertView.findViewById(R.id.userImage);
            zhibo_type = (ImageView) convertView.findViewById(R.id.zhibo_type);
            zhiboDetail = (TextView) convertView.findViewById(R.id.zhiboDetail);
            tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            popularity = (TextView) convertView.findViewById(R.id.popularity);
            share_live = (TextView) convertView.findViewById(R.id.share_live);
            share_live_iv = (ImageView) convertView.findViewById(R.id.share_live_iv);
            pic = (ImageView) convertView.findViewById(R.id.pic);
            tv_zhibo_time = (TextView) convertView.findViewById(R.id.tv_zhibo_time);
        }

    }

    /**
     * Live rows are filled only by updateList; this adapter has no data query.
     */
    class ZhiboAdapter extends PageAdapter<ZhiboEntity, ZhiboViewHolder> {

        public ZhiboAdapter(Context context) {
            super(context,1000);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_zhibo_index;
        }

        @Override
        protected ZhiboViewHolder getVieHolder(View convertView, int position) {
            return new ZhiboViewHolder(convertView);
        }

        @Override
        protected void setViewHanlder(final ZhiboViewHolder vh, final ZhiboEntity entity, final int position) {
            vh.zhiboTitle.setText(entity.getUsername());
            // The cover URL gets a "!W_H" size suffix built from the pixel values worked out in
            // onCreate.
            Picasso.with(getContext()).load(entity.getPic()+"!"+screenWidth+"_"+height).into(vh.pic);
            // The user's avatar comes from User.getUserPic with "big.png", not from the entity's
            // own picture.
            Picasso.with(getContext()).load(User.getUserPic(entity.getUid(), "big.png")).into(vh.userImage);
            // "0" shows the share controls and the time, "1" shows the time without sharing, and
            // "2" hides both. Any other value leaves these views as a recycled row had them.
            switch (entity.getStatus()) {
                case "0":
                    vh.zhibo_type.setImageResource(R.drawable.iv_yugao);
                    vh.share_live.setVisibility(View.VISIBLE);
                    vh.share_live_iv.setVisibility(View.VISIBLE);
                    vh.tv_zhibo_time.setText(entity.getRecordedTime());
                    vh.tv_zhibo_time.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    vh.zhibo_type.setImageResource(R.drawable.iv_huifang);
                    vh.share_live.setVisibility(View.GONE);
                    vh.share_live_iv.setVisibility(View.GONE);
                    vh.tv_zhibo_time.setText(entity.getRecordedTime());
                    vh.tv_zhibo_time.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    vh.zhibo_type.setImageResource(R.drawable.zhibo_zhong);
                    vh.share_live.setVisibility(View.GONE);
                    vh.share_live_iv.setVisibility(View.GONE);
                    vh.tv_zhibo_time.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // The title replaces the username set at the start of this method.
            vh.zhiboTitle.setText(entity.getTitle());
            vh.zhiboDetail.setText(entity.getSescription());
            vh.tv_username.setText(entity.getUsername());
            vh.popularity.setText(entity.getPopularity());
            vh.share_live.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The text share control passes the description as the share text.
                    ShareHelper.getInstance().shareZhibo(SearchPersonResultActivity.this, entity.getSescription(), entity.getPic(), entity.getId(), entity.getTitle(), Account.getInstance().getUid(), AppApplication.isAgent);
                }
            });

            vh.share_live_iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon share control passes the title as the share text; the other
                    // arguments match the text control's.
                    ShareHelper.getInstance().shareZhibo(SearchPersonResultActivity.this, entity.getTitle(), entity.getPic(), entity.getId(), entity.getTitle(), Account.getInstance().getUid(), AppApplication.isAgent);
                }
            });

            vh.userImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping your own avatar shows a toast; any other uid opens NewZoneActivity
                    // for that user.
                    if (!entity.getUid().equals(Account.getInstance().getUid())) {
                        Intent i = new Intent(getContext(), NewZoneActivity.class);
                        i.putExtra("uid", entity.getUid());
                        startActivity(i);
                    } else {
                        showToast("不能和自己倾诉哦~", false);
                    }
                }
            });
        }

        @Override
        protected IDataQuery<ZhiboEntity> getDataQuery() {
            // No query; rows come only from updateList.
            return null;
        }
    }

    /**
     * Holds the views of one item_page_xinqing topic card.
     */
    class XinqingViewHolder extends BaseViewHolder {
        ImageView page_xinqing_v;
        TextView page_xinqing_share;
        RelativeLayout page_hot_xinqing_are;
        TextView page_xinqing_title;
        TextView page_xinqing_praise;
        TextView page_xingqing_name;
        ImageView page_xinqing_sex_left;
        ImageView page_xinqing_sex_right;
        ImageView page_xinqing_back;
        ImageView page_xinqing_back_hui;
        ImageView page_xin_head;
        ImageView page_xinqing_headback;

        public XinqingViewHolder(View v) {
            super(v);
            page_xinqing_v = (ImageView) v.findViewById(R.id.page_xinqing_v);
            page_xinqing_share = (TextView) v.findViewById(R.id.page_xinqing_share);
            page_hot_xinqing_are = (RelativeLayout) v.findViewById(R.id.page_hot_xinqing_are);
            page_xinqing_title = (TextView) v.findViewById(R.id.page_xinqing_title);
            page_xinqing_praise = (TextView) v.findViewById(R.id.page_xinqing_praise);
            page_xingqing_name = (TextView) v.findViewById(R.id.page_xingqing_name);
            page_xinqing_sex_left = (ImageView) v.findViewById(R.id.page_xinqing_sex_left);
            page_xinqing_sex_right = (ImageView) v.findViewById(R.id.page_xinqing_sex_right);
            page_xinqing_back = (ImageView) v.findViewById(R.id.page_xinqing_back);
            page_xinqing_back_hui = (ImageView) v.findViewById(R.id.page_xinqing_back_hui);
            page_xin_head = (ImageView) v.findViewById(R.id.page_xinqing_head);
            page_xinqing_headback = (ImageView) v.findViewById(R.id.page_xinqing_headback);
        }
    }

    /**
     * Topic cards are filled by updateList; clicks and sharing are set per row here.
     */
    class XinqingAdapter extends ABaseAdapter<TopicEntity, XinqingViewHolder> {

        public XinqingAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_page_xinqing;
        }

        @Override
        protected XinqingViewHolder getVieHolder(View v, int position) {
            return new XinqingViewHolder(v);
        }

        @Override
        protected void setViewHanlder(XinqingViewHolder vh, final TopicEntity topicEntity, int position) {
            //是否显示V
            if("1".equals(topicEntity.getIsV()))//vIcon
            {
                vh.page_xinqing_v.setVisibility(View.VISIBLE);
            }else
            {
                vh.page_xinqing_v.setVisibility(View.INVISIBLE);
            }
            vh.page_xinqing_title.setText(topicEntity.getTitle());
            // Titles are cut to three lines with an ellipsis.
            vh.page_xinqing_title.setLines(3);
            vh.page_xinqing_title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            vh.page_xinqing_praise.setText(topicEntity.getViewNum());
            vh.page_xingqing_name.setText(topicEntity.getUsername());
            // 200dp in pixels, used as the height part of the icon's size suffix.
            int height = UIUtils.dip2px(getContext(),200);
            if (TextUtils.isEmpty(topicEntity.getIcon())) {
                // A topic with no icon gets a fallback color chosen by its position.
                int colorResurece = backgroundColorArr[position%backgroundColorArr.length];
                vh.page_xinqing_back.setBackgroundResource(colorResurece);
            } else {
                // The icon URL is given the suffix "!" + screen width + "_" + height.
                ImageLoader.getInstance().displayImage(topicEntity.getIcon()+"!"+Dimension.getScreenWidth(SearchPersonResultActivity.this)+"_"+height, vh.page_xinqing_back);
            }
            vh.page_xinqing_back_hui.setScaleType(ImageView.ScaleType.FIT_XY);
            // Alpha 80 of 255 makes the overlay mostly transparent; the layout must give this view
            // a background, or getBackground() returns null.
            vh.page_xinqing_back_hui.getBackground().setAlpha(80);
            // Same avatar path rule as the person rows: uid modulo 255 names the folder, so the
            // uid must be numeric.
            long uidToken = Long.parseLong(topicEntity.getUid());
            ImageLoader.getInstance().displayImage("http://avatar.mainsite.example/user/" + uidToken % 255 + "/" + topicEntity.getUid() + "/" + "normal.png", vh.page_xin_head);
            // Sex "0" picks the male drawables for the head frame, name and side pieces; any other
            // value picks the female ones.
            if (topicEntity.getSex().equals("0")) {
                vh.page_xinqing_headback.setImageResource(R.drawable.page_xinqing_headback_man);
                vh.page_xingqing_name.setBackgroundResource(R.drawable.page_man_center);
                vh.page_xinqing_sex_right.setBackgroundResource(R.drawable.page_man_right);
                vh.page_xinqing_sex_left.setBackgroundResource(R.drawable.page_man_left);
            } else {
                vh.page_xinqing_headback.setImageResource(R.drawable.page_xinqing_headback_women);
                vh.page_xingqing_name.setBackgroundResource(R.drawable.page_women_center);
                vh.page_xinqing_sex_right.setBackgroundResource(R.drawable.page_women_right);
                vh.page_xinqing_sex_left.setBackgroundResource(R.drawable.page_women_left);
            }
            vh.page_xinqing_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the share with type "8" before opening the share sheet; the record
                    // is sent whether or not the share finishes.
                    countShare(topicEntity.getUid(), topicEntity.getDbId(), "8");
                    ShareHelper.getInstance().shareTopic(SearchPersonResultActivity.this, topicEntity.getContent(), topicEntity.getIcon(), topicEntity.getDbId(), topicEntity.getContent());
                }
            });
            vh.page_hot_xinqing_are.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchPersonResultActivity.this, TopicDetailActivity.class);
                    intent.putExtra("title", topicEntity.getTitle());
                    intent.putExtra("topic_id", topicEntity.getDbId());
                    intent.putExtra("content", topicEntity.getTitle());
                    intent.putExtra("topic_icon", topicEntity.getIcon());
                    intent.putExtra("userType", topicEntity.getIsShowAuthIcon());
                    // commentNum must be a decimal string, since Integer.valueOf throws
                    // NumberFormatException otherwise.
                    intent.putExtra("commentNum", Integer.valueOf(topicEntity.getCommentNum()));
                    intent.putExtra("viewNum", topicEntity.getViewNum());
                    intent.putExtra("ownname", topicEntity.getUsername());
                    intent.putExtra("uid", topicEntity.getUid());
                    // Also passes "reload" as true to TopicDetailActivity.
                    intent.putExtra("reload", true);
                    MobclickAgent.onEvent(SearchPersonResultActivity.this, "shouye_xinqing");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the views of one item_page_article card; the title goes into the field named content.
     */
    class ArticleViewHolder extends BaseViewHolder {
        RelativeLayout page_hot_are;
        TextView content;
        TextView page_article_name;
        ImageView page_art_back;
        ImageView page_art_back_hui;
        ImageView page_art_head;
        TextView pege_art_num;
        ImageView page_article_headback;
        ImageView page_article_sex_right;
        ImageView page_article_sex_left;
        ImageView page_article_v;

        public ArticleViewHolder(View v) {
            super(v);
            page_hot_are = (RelativeLayout) v.findViewById(R.id.page_hot_are);
            content = (TextView) v.findViewById(R.id.page_wenzhang_title);
            page_article_name = (TextView) v.findViewById(R.id.page_article_name);
            page_art_back = (ImageView) v.findViewById(R.id.page_art_back);
            page_art_back_hui = (ImageView) v.findViewById(R.id.page_art_back_hui);
            page_art_head = (ImageView) v.findViewById(R.id.page_art_head);
            pege_art_num = (TextView) v.findViewById(R.id.pege_art_num);
            page_article_headback = (ImageView) v.findViewById(R.id.page_article_headback);
            page_article_sex_right = (ImageView) v.findViewById(R.id.page_article_sex_right);
            page_article_sex_left = (ImageView) v.findViewById(R.id.page_article_sex_left);
            page_article_v = (ImageView) v.findViewById(R.id.page_article_v);

        }
    }

    /**
     * Article cards are filled by updateList; each row sets its own click listener.
     */
    class ArticleAdapter extends ABaseAdapter<ArticleEntity, ArticleViewHolder> {

        public ArticleAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_page_article;
        }

        @Override
        protected ArticleViewHolder getVieHolder(View v, int position) {
            return new ArticleViewHolder(v);
        }

        @Override
        protected void setViewHanlder(ArticleViewHolder vh, final ArticleEntity articleEntity, int position) {
            //是否显示V
            if("1".equals(articleEntity.getIsV()))//vIcon
            {
                vh.page_article_v.setVisibility(View.VISIBLE);
            }else
            {
                vh.page_article_v.setVisibility(View.INVISIBLE);
            }
            vh.content.setText(articleEntity.getTitle());
            vh.page_article_name.setText(articleEntity.getUsername());
            vh.pege_art_num.setText(articleEntity.getViewNum());
            // 150dp in pixels, used as the height part of the image size suffixes.
            int height = UIUtils.dip2px(getContext(), 150);
            // With no icon, the position-based color becomes the background; otherwise the icon
            // loads with a size suffix.
            if (TextUtils.isEmpty(articleEntity.getIcon())) {
                int colorResurece = backgroundColorArr[position % backgroundColorArr.length];
                vh.page_art_back.setBackgroundResource(colorResurece);
            } else {
                ImageLoader.getInstance().displayImage(articleEntity.getIcon()+"!"+Dimension.getScreenWidth(SearchPersonResultActivity.this)+"_"+height, vh.page_art_back);
            }
            vh.page_art_back_hui.setScaleType(ImageView.ScaleType.FIT_XY);
            vh.page_art_back_hui.getBackground().setAlpha(80);
            // The small icon, when present, is also loaded into page_art_back; when it is empty,
            // the position-based color is set as the background.
            if (TextUtils.isEmpty(articleEntity.getIcon_s())) {
                int colorResurece = backgroundColorArr[position % backgroundColorArr.length];
                vh.page_art_back.setBackgroundResource(colorResurece);
            } else {
                ImageLoader.getInstance().displayImage(articleEntity.getIcon_s()+"!"+Dimension.getScreenWidth(getContext())+"_"+height, vh.page_art_back);
            }
            vh.page_art_back_hui.setScaleType(ImageView.ScaleType.FIT_XY);
            vh.page_art_back_hui.getBackground().setAlpha(80);
            // Builds the avatar path from the numeric uid modulo 255, as in the other adapters.
            long uidToken = Long.parseLong(articleEntity.getUid());
            ImageLoader.getInstance().displayImage("http://avatar.mainsite.example/user/" + uidToken % 255 + "/" + articleEntity.getUid() + "/" + "normal.png", vh.page_art_head);
            // Sex "0" picks the male drawables and any other value the female ones.
            if (articleEntity.getSex().equals("0")) {
                vh.page_article_headback.setImageResource(R.drawable.page_xinqing_headback_man);
                vh.page_article_name.setBackgroundResource(R.drawable.page_man_center);
                vh.page_article_sex_right.setBackgroundResource(R.drawable.page_man_right);
                vh.page_article_sex_left.setBackgroundResource(R.drawable.page_man_left);
            } else {
                vh.page_article_headback.setImageResource(R.drawable.page_xinqing_headback_women);
                vh.page_article_name.setBackgroundResource(R.drawable.page_women_center);
                vh.page_article_sex_right.setBackgroundResource(R.drawable.page_women_right);
                vh.page_article_sex_left.setBackgroundResource(R.drawable.page_women_left);
            }
            vh.page_hot_are.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens LongStoryActivity with the article's dbId under the key "topic_Id" and
                    // "hide" set to true.
                    Intent intent = new Intent(SearchPersonResultActivity.this, LongStoryActivity.class);
                    intent.putExtra("title", articleEntity.getTitle());
                    intent.putExtra("topic_Id", articleEntity.getDbId());
                    intent.putExtra("hide", true);
                    MobclickAgent.onEvent(SearchPersonResultActivity.this, "shouye_changwenzhang");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the views of one item_fm row.
     */
    class FmViewHolder extends BaseViewHolder {
        TextView page_station_num;
        TextView page_station_title;
        TextView page_station_qingsuzhe_name;
        TextView page_station_listen_name;
        ImageView page_station_listen_head;
        ImageView page_station_head;
        ImageView iv_isV;

        public FmViewHolder(View v) {
            super(v);
            page_station_num = (TextView) v.findViewById(R.id.pege_station_num);
            page_station_title = (TextView) v.findViewById(R.id.page_station_title);
            page_station_qingsuzhe_name = (TextView) v.findViewById(R.id.page_station_qingsuzhe_name);
            page_station_listen_name = (TextView) v.findViewById(R.id.page_station_listen_name);
            page_station_listen_head = (ImageView) v.findViewById(R.id.pege_station_listen_head);
            page_station_head = (ImageView) v.findViewById(R.id.pege_station_head);
            iv_isV = (ImageView) v.findViewById(R.id.iv_isV);
        }
    }

    /**
     * fm rows are filled by updateList; clicks are handled by lv_fm's item listener in
     * initListView.
     */
    class FmAdapter extends ABaseAdapter<FmEntity, FmViewHolder> {

        public FmAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_fm;
        }

        @Override
        protected FmViewHolder getVieHolder(View v, int position) {
            return new FmViewHolder(v);
        }

        @Override
        protected void setViewHanlder(FmViewHolder vh, FmEntity entity, int position) {
            // Only isV "1" shows the icon; getIsV() must not be null.
            if(entity.getIsV().equals("1"))
            {
                vh.iv_isV.setVisibility(View.VISIBLE);
            }else
            {
                vh.iv_isV.setVisibility(View.INVISIBLE);
            }
            vh.page_station_title.setText(entity.getTitle());
            vh.page_station_num.setText(entity.getViewNum());
            vh.page_station_listen_name.setText(entity.getUsername());
            vh.page_station_qingsuzhe_name.setText(entity.getSubUsername());
            // The avatar path comes from the numeric uid modulo 255; e.g. uid "510" gives folder
            // 0.
            long uidToken = Long.parseLong(entity.getUid());
            ImageLoader.getInstance().displayImage("http://avatar.mainsite.example/user/" + uidToken % 255 + "/" + entity.getUid() + "/" + "normal.png", vh.page_station_listen_head);
            // The player image is the same fixed drawable for every row.
            vh.page_station_head.setImageResource(R.drawable.record_player_man);
        }
    }

    /**
     * Turns one broadcast into a listener entity and moves it to the top of the person list,
     * replacing any row with the same uid.
     */
    class SearchPersonResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each field comes from a string extra; an extra that is missing leaves that field
            // null.
            ListenerEntity entity = new ListenerEntity();
            entity.setUsername(intent.getStringExtra("username"));
            entity.setSex(intent.getStringExtra("sex"));
            entity.setType(intent.getStringExtra("type"));
            entity.setUid(intent.getStringExtra("response_uid"));
            Entity.Pic pic = new Entity.Pic();
            try {
                // The "pic" extra must hold a JSON object string. If it does not parse, the entity
                // keeps an empty Pic, and the row then falls back to the uid-based avatar.
                pic.parse(new JSONObject(intent.getStringExtra("pic")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entity.setPic(pic);
            entity.setLabel(intent.getStringExtra("label"));
            entity.setLabelColor(intent.getStringExtra("labelColor"));
            entity.setLabelCount(intent.getStringExtra("labelCount"));
            entity.setRemark(intent.getStringExtra("remark"));
            entity.setIsV(intent.getStringExtra("isV"));
            entity.setAge(intent.getStringExtra("age"));
            entity.setRank(intent.getStringExtra("rank"));
            entity.setCallTime(intent.getStringExtra("callTime"));
            entity.setMiniCharge(intent.getStringExtra("miniCharge"));
            entity.setTag(intent.getStringExtra("tag"));
            entity.setIntroduce(intent.getStringExtra("intro"));
            // This local flag means the uid is already in the list, and hides the activity's flag
            // field within this method.
            boolean flag = false;
            int position = 0;
            List<ListenerEntity> list = personAdapter.getList();
            for (int i = 0; i < list.size(); i++) {
                // entity.getUid() is dereferenced, so the "response_uid" extra must be present.
                // The search stops at the first match.
                if (entity.getUid().equals(list.get(i).getUid())) {
                    flag = true;
                    position = i;
                    break;
                }
            }
            if (flag) {
                // The old row is removed before the insert, so a listener appears at most once for
                // each broadcast.
                personAdapter.removeItem(position);
            }
            // The entity goes in at index 0 either way; e.g. [A, B, C] receiving B gives [B', A,
            // C], and receiving a new D gives [D, A, B, C].
            personAdapter.addItemPosition(entity, 0);
            // One row more or one row changed alters the list's total height, so it is measured
            // again.
            setListViewHeightBasedOnChildren(lv_person);
        }
    }

}

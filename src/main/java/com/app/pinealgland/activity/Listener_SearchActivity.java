/*
 * Implements a user search screen. On open it shows up to three remembered past queries as
 * tappable rows, plus a grid of eight hot search words. The hot words come from a local cache file
 * when it is under twelve hours old, and from the server otherwise. A query typed into the box,
 * picked from history or tapped as a hot word goes through search(), which posts the term and
 * fills the shared adapter with the returned users. History rows and result rows share one list
 * and one adapter; a null picture marks a history row, and both the click handler and the row
 * binder branch on that.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Listener_SearchActivity extends BaseActivity implements View.OnClickListener {
    private ListView searchResultLV;
    private EditText searchArea;
    private Button cancelBtn;
    private SearchAdapter adapter;
    private TextView noResultTV;
    /**
     * Progress bar shown while the hot-word fetch or a user search is running, and hidden again in
     * each success and failure callback.
     */
    ProgressBar pb;
    /**
     * The eight hot-word labels all route clicks to onClick, which searches their current text;
     * listen_history clears the stored history when tapped.
     */
    TextView remen1, remen2, remen3, remen4, remen5, remen6, remen7, remen8, listen_history;
    /**
     * Hot-word grid, hidden as soon as any search starts and not shown again by this class.
     */
    TableLayout hot_find;
    ArrayList<String> mContent = new ArrayList<String>();
    /**
     * Hot words in display order. getDataFromFile may replace this instance with the deserialized
     * cached list, and getHot refills it from the server before writing it back to the cache file.
     */
    ArrayList<String> hotList = new ArrayList<>();
    /**
     * Running number of saved queries. sava reloads it from the "count" preference when present,
     * so the value outlives the activity, and its remainder mod 3 picks the rotation branch.
     */
    private int count = 0;

    /**
     * init() must run first because it creates the adapter that history rows are added to. Each
     * stored slot jilu1, jilu2, jilu3 that is not null becomes a UserEntity holding only the name,
     * with a null picture so later code treats it as a history row. With only jilu1 and jilu2 set,
     * the list shows two rows in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_search);
        init();
        List<UserEntity> arr = new ArrayList<UserEntity>();
        if (SharePref.getInstance().getString("jilu1") != null) {
            UserEntity auser = new UserEntity();
            auser.setUsername(SharePref.getInstance().getString("jilu1"));
            auser.setPic(null);
            arr.add(auser);
        }
        if (SharePref.getInstance().getString("jilu2") != null) {
            UserEntity auser = new UserEntity();
            auser.setUsername(SharePref.getInstance().getString("jilu2"));
            auser.setPic(null);
            arr.add(auser);
        }
        if (SharePref.getInstance().getString("jilu3") != null) {
            UserEntity auser = new UserEntity();
            auser.setUsername(SharePref.getInstance().getString("jilu3"));
            auser.setPic(null);
            arr.add(auser);
        }
        adapter.addItem(arr);
        // An empty history hides the list entirely rather than showing an empty list.
        if (arr.size() == 0) {
            searchResultLV.setVisibility(View.GONE);
        } else {
            searchResultLV.setVisibility(View.VISIBLE);
        }
        // Listeners are attached last since they use searchArea, cancelBtn and searchResultLV,
        // which init() assigned.
        setSearchETListener();
        setSearchListItemListener();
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

    /**
     * Looks up views, wires click handlers, loads or fetches hot words, and installs the adapter;
     * onCreate depends on the adapter being set here.
     */
    private void init() {
        hot_find = (TableLayout) findViewById(R.id.hot_find);
        remen1 = (TextView) findViewById(R.id.remen1);
        remen2 = (TextView) findViewById(R.id.remen2);
        remen3 = (TextView) findViewById(R.id.remen3);
        remen4 = (TextView) findViewById(R.id.remen4);
        remen5 = (TextView) findViewById(R.id.remen5);
        remen6 = (TextView) findViewById(R.id.remen6);
        remen7 = (TextView) findViewById(R.id.remen7);
        remen8 = (TextView) findViewById(R.id.remen8);
        remen1.setOnClickListener(this);
        remen2.setOnClickListener(this);
        remen3.setOnClickListener(this);
        remen4.setOnClickListener(this);
        remen5.setOnClickListener(this);
        remen6.setOnClickListener(this);
        remen7.setOnClickListener(this);
        remen8.setOnClickListener(this);
        pb = (ProgressBar) (findViewById(R.id.loadingBar));
        // The cache file must be read before the freshness check below, since that check also
        // requires hotList to be non-empty.
        getDataFromFile();
        // 热搜词缓存 12 小时内有效，否则重新拉取
        if (!TextUtils.isEmpty(SharePref.getInstance().getString("hotSearchTime"))) {
            // hotSearchTime holds epoch milliseconds written by saveDataInFile, and the window is
            // 12*60*60*1000 = 43,200,000 ms. A list cached three hours ago (10,800,000 ms) is
            // shown as is, while a missing timestamp, an expired one or an empty hotList triggers
            // getHot. The cached list is read by index 0 through 7, one index per label.
            if (System.currentTimeMillis() - Long.parseLong(SharePref.getInstance().getString("hotSearchTime")) < 12 * 60 * 60 * 1000 && hotList != null && hotList.size() > 0) {
                remen1.setText(hotList.get(0));
                remen2.setText(hotList.get(1));
                remen3.setText(hotList.get(2));
                remen4.setText(hotList.get(3));
                remen5.setText(hotList.get(4));
                remen6.setText(hotList.get(5));
                remen7.setText(hotList.get(6));
                remen8.setText(hotList.get(7));
            } else {
                getHot();
            }
        } else {
            getHot();
        }

        searchResultLV = (ListView) findViewById(R.id.searchResultLV);
        searchArea = (EditText) findViewById(R.id.searchArea);
        noResultTV = (TextView) findViewById(R.id.no_result_textView);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        listen_history = (TextView) findViewById(R.id.listen_history);
        listen_history.setOnClickListener(this);

        // The adapter starts empty; onCreate adds the history rows after init returns.
        adapter = new SearchAdapter(this);
        searchResultLV.setAdapter(adapter);
        // The button serves as both cancel and search: the TextWatcher sets its label, and this
        // handler compares the label text to choose between starting a search and closing the
        // activity.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelBtn.getText().equals("搜索")) {
                    // Disabling the button blocks repeat submissions until search's success or
                    // failure callback enables it again.
                    cancelBtn.setEnabled(false);
                    // A query equal to one of the three stored history entries is not saved again,
                    // so history gets no duplicate of it. A null slot never matches, since
                    // String.equals(null) is false.
                    if (searchArea.getText().toString().equals(SharePref.getInstance().getString("jilu1")) || searchArea.getText().toString().equals(SharePref.getInstance().getString("jilu2")) || searchArea.getText().toString().equals(SharePref.getInstance().getString("jilu3"))) {
                    } else {
                        sava();
                    }
                    noResultTV.setVisibility(View.GONE);
                    // Clearing first keeps rows from history or an earlier search from mixing with
                    // the new results.
                    adapter.clear();
                    search(searchArea.getText().toString());
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Sets the keyboard's action key to search and keeps the cancel button's label in step with
     * whether the box has text.
     */
    private void setSearchETListener() {
        searchArea.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text makes the button a search button; clearing the box turns it back into
                // cancel, which finishes the activity.
                if (s.length() > 0) {
                    cancelBtn.setText("搜索");
                } else {
                    cancelBtn.setText("取消");
                }
            }
        });

        searchArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The length check guards both the search action and the Enter key path, so an
                // empty box starts no search.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && v.getText().length() > 0) {
                    // A hardware Enter delivers both a down and an up event. Only the down event
                    // runs the search; the up event is still consumed by returning true, so no
                    // second search starts.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // Same duplicate check as the button path. Unlike that path, this one does not
                    // disable the button, and it hides the keyboard after starting the search.
                    if (searchArea.getText().toString().equals(SharePref.getInstance().getString("jilu1")) || searchArea.getText().toString().equals(SharePref.getInstance().getString("jilu2")) || searchArea.getText().toString().equals(SharePref.getInstance().getString("jilu3"))) {
                    } else {
                        sava();
                    }
                    Log.e("Tag", "" + v.getText().length());
                    noResultTV.setVisibility(View.GONE);
                    adapter.clear();
                    search(searchArea.getText().toString());
                    hideKeyBoard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 按搜索次数轮换保存最近三条搜索记录
     */
    void sava() {
        // Reads the persisted counter before incrementing, so rotation continues across launches.
        // With no stored counter the field's current value is used, which starts at 0; a first
        // ever save therefore gives count 1, remainder 1.
        if (SharePref.getInstance().getString("count") != null) {
            count = Integer.valueOf(SharePref.getInstance().getString("count"));
        }
        count++;
        SharePref.getInstance().saveString("count", String.valueOf(count));
        // All three branches end with the newest query in jilu1, the old jilu1 in jilu2 and the
        // old jilu2 in jilu3, dropping the old jilu3. They differ only in null handling: remainder
        // 0 copies slots even when null, remainder 1 copies each slot only when its source is set,
        // and remainder 2 guards only the jilu2 to jilu3 copy. For example, slots "a", "b", "c"
        // and a search for "d" leave "d", "a", "b".
        if (count % 3 == 0) {
            SharePref.getInstance().saveString("jilu3", SharePref.getInstance().getString("jilu2"));
            SharePref.getInstance().saveString("jilu2", SharePref.getInstance().getString("jilu1"));
            SharePref.getInstance().saveString("jilu1", searchArea.getText().toString());
        } else if (count % 3 == 1) {
            if (SharePref.getInstance().getString("jilu2") != null) {
                SharePref.getInstance().saveString("jilu3", SharePref.getInstance().getString("jilu2"));
            }
            if (SharePref.getInstance().getString("jilu1") != null) {
                SharePref.getInstance().saveString("jilu2", SharePref.getInstance().getString("jilu1"));
            }
            SharePref.getInstance().saveString("jilu1", searchArea.getText().toString());
        } else if (count % 3 == 2) {
            if (SharePref.getInstance().getString("jilu2") != null) {
                SharePref.getInstance().saveString("jilu3", SharePref.getInstance().getString("jilu2"));
            }
            SharePref.getInstance().saveString("jilu2", SharePref.getInstance().getString("jilu1"));
            SharePref.getInstance().saveString("jilu1", searchArea.getText().toString());
        }
    }

    /**
     * Routes taps on the shared list by row kind, using the null picture set in onCreate.
     */
    private void setSearchListItemListener() {
        searchResultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserEntity item = (UserEntity) parent.getAdapter().getItem(position);
                // A tapped user opens ChatActivity with their uid, except the signed-in account's
                // own row, which does nothing.
                if (item.getPic() != null) {
                    if (!item.getUid().equals(Account.getInstance().getUid())) {
                        Intent intent = new Intent(Listener_SearchActivity.this, ChatActivity.class);
                        intent.putExtra("uid", item.getUid());
                        startActivity(intent);
                    }
                } else {
                    // A history row refills the box with its text and searches again. Setting the
                    // text fires the TextWatcher, so the button switches to search, but this path
                    // neither saves to history nor disables the button.
                    searchArea.setText(item.getUsername());
                    adapter.clear();
                    search(searchArea.getText().toString());
                }
            }
        });
    }

    /**
     * 创建服务并打开聊天
     *
     * @param serverUid staff uid
     * @param type      服务类型
     */
    private void createSid(final String serverUid, final String type) {
        // Asks the server to create a service for the signed-in user with the given staff uid,
        // sending anonymous and noShow as "1". On success it opens ChatActivity with the returned
        // sid, the staff uid and the type. The loading dialog is dismissed in both callbacks, and
        // a response lacking data.sid is only logged and opens nothing.
        Map map = new HashMap<String, String>();
        map.put("serve_uid", serverUid);
        map.put("uid", Account.getInstance().getUid());
        map.put("anonymous", "1");
        map.put("noShow", "1");
        RequestParams param = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/service/CreateService", param, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                try {
                    JSONObject data = response.getJSONObject("data");
                    String sid = data.getString("sid");
                    Intent intent = new Intent(Listener_SearchActivity.this, ChatActivity.class);
                    intent.putExtra("sid", sid);
                    intent.putExtra("uid", serverUid);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Fetches the hot words with an empty GET parameter map, keeping the progress bar visible
     * until a callback runs.
     */
    void getHot() {
        pb.setVisibility(View.VISIBLE);
        Map map = new HashMap<String, String>();
        RequestParams param = HttpClient.getRequestParams(map);
        HttpClient.getAsync("http://www.app.example/html/hotSearch/wordList.html", param, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                pb.setVisibility(View.GONE);
                MyLog.e(response + "");
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    // Clearing before adding means a cached list read at startup is replaced, not
                    // extended; exactly eight words are taken from data.list by index.
                    hotList.clear();
                    hotList.add(list.getString(0));
                    hotList.add(list.getString(1));
                    hotList.add(list.getString(2));
                    hotList.add(list.getString(3));
                    hotList.add(list.getString(4));
                    hotList.add(list.getString(5));
                    hotList.add(list.getString(6));
                    hotList.add(list.getString(7));
                    // The list is cached before the labels are set, and saveDataInFile stamps the
                    // time that init checks on the next launch. If the JSON lacks any of the eight
                    // entries, the JSONException stops this block after the progress bar is
                    // already hidden: nothing is cached and no label changes.
                    saveDataInFile(hotList);
                    remen1.setText(list.getString(0));
                    remen2.setText(list.getString(1));
                    remen3.setText(list.getString(2));
                    remen4.setText(list.getString(3));
                    remen5.setText(list.getString(4));
                    remen6.setText(list.getString(5));
                    remen7.setText(list.getString(6));
                    remen8.setText(list.getString(7));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // On failure the labels keep whatever text they had, and only the toast reports
                // the problem.
                showToast("请检查网络", false);
                pb.setVisibility(View.GONE);
                MyLog.v(msg + "");
            }

        });
    }

    /**
     * Runs one user search: hides the hot-word grid and history label, shows progress, and posts
     * the term as q together with m set to "yes". Every caller clears the adapter first.
     */
    private void search(String name) {
        hot_find.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        listen_history.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("q", name);
        params.put("m", "yes");
        RequestParams param = HttpClient.getRequestParams(params);
        HttpClient.postAsync("http://www.app.example/app/search/user", param, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Both callbacks re-enable the search button, which the button path disabled, and
                // hide the progress bar.
                cancelBtn.setEnabled(true);
                pb.setVisibility(View.GONE);
                List<UserEntity> entitys = new ArrayList<>();
                try {
                    JSONArray jsarr = response.getJSONArray("data");
                    // Each element of the data array is parsed into a UserEntity. Rows are
                    // collected first and added in one call after the visibility switch.
                    for (int i = 0; i < jsarr.length(); i++) {
                        JSONObject jso = jsarr.getJSONObject(i);
                        UserEntity userEntity = new UserEntity();
                        userEntity.parse(jso);
                        entitys.add(userEntity);
                    }
                    // An empty array shows the no-result text and hides the list; any result does
                    // the reverse.
                    if (entitys.size() == 0) {
                        noResultTV.setVisibility(View.VISIBLE);
                        searchResultLV.setVisibility(View.GONE);
                    } else {
                        searchResultLV.setVisibility(View.VISIBLE);
                        noResultTV.setVisibility(View.GONE);
                    }
                    adapter.addItem(entitys);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is handed to onFail with a format-error message, so the
                    // user sees a toast and the button comes back.
                    onFail(null, "", "数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // The hot-word grid stays hidden after a failure, so the screen shows only the
                // toast and whatever the list holds.
                cancelBtn.setEnabled(true);
                showToast(msg + "", false);
                MyLog.e("++++++++++++++++++++");
                pb.setVisibility(View.GONE);
                hot_find.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hot-word labels search their current text without saving it to history, and each clears the
     * adapter first so the results replace the shown rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remen1:
                adapter.clear();
                search(remen1.getText().toString());
                break;
            case R.id.remen2:
                adapter.clear();
                search(remen2.getText().toString());
                break;
            case R.id.remen3:
                adapter.clear();
                search(remen3.getText().toString());
                break;
            case R.id.remen4:
                adapter.clear();
                search(remen4.getText().toString());
                break;
            case R.id.remen5:
                adapter.clear();
                search(remen5.getText().toString());
                break;
            case R.id.remen6:
                adapter.clear();
                search(remen6.getText().toString());
                break;
            case R.id.remen7:
                adapter.clear();
                search(remen7.getText().toString());
                break;
            case R.id.remen8:
                adapter.clear();
                search(remen8.getText().toString());
                break;
            case R.id.listen_history:
                // Clears the visible rows and sets all three history slots to null. The "count"
                // preference is left as is, so the next save keeps rotating from the stored value.
                adapter.clear();
                SharePref.getInstance().saveString("jilu1", null);
                SharePref.getInstance().saveString("jilu2", null);
                SharePref.getInstance().saveString("jilu3", null);
                break;
            default:
                break;
        }

    }

    /**
     * Binds UserEntity rows, history and results alike, into the item_my_search_concern layout
     * through the ViewHolder below.
     */
    static class SearchAdapter extends ABaseAdapter<UserEntity, ViewHolder> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_search_concern;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        /**
         * Name and level image are set for every row. Picture, age, sex, tags and online state are
         * filled only when the row has a picture, which history rows built in onCreate lack.
         */
        @Override
        protected void setViewHanlder(ViewHolder viewHolder, UserEntity userEntity, int position) {
            MyLog.v("--name----" + userEntity.getUsername());
            viewHolder.nameLabel.setText(userEntity.getUsername());
            UserViewHelper.loadAllUserTypeLevelImg(viewHolder.vLabel, userEntity.getUid(), "1", userEntity.getIsV());
            if (userEntity.getPic() != null) {
                viewHolder.listen_search_head_are.setVisibility(View.VISIBLE);
                viewHolder.old_sex_label.setVisibility(View.VISIBLE);
                viewHolder.listen_search_tag.setVisibility(View.VISIBLE);
                Picasso.with(getContext())
                        .load(userEntity.getPic().getSmall())
                        .into(viewHolder.thumb);
                viewHolder.ageLabel.setText(userEntity.getAge());
                // Tags arrive separated by spaces and are shown joined by "、", so "a b" becomes
                // "a、b".
                viewHolder.tagsLabel.setText(userEntity.getTag().replace(" ", "、"));
                // A sex of "0" selects the man drawable; any other value selects the women
                // drawable.
                if (userEntity.getSex().equals("0")) {
                    viewHolder.old_sex_label.setBackgroundResource(R.drawable.man);
                } else {
                    viewHolder.old_sex_label.setBackgroundResource(R.drawable.women);
                }
                // Online "1" hides the offline icon; any other value shows it.
                if (userEntity.getOnline().equals("1")) {
                    viewHolder.imgOffline.setVisibility(View.GONE);
                } else {
                    viewHolder.imgOffline.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the row's child views, looked up once in the constructor so each rebind skips
     * findViewById.
     */
    static class ViewHolder extends BaseViewHolder {
        XCRoundRectImageView thumb;
        TextView nameLabel;
        TextView ageLabel;
        TextView tagsLabel;
        ImageView vLabel;
        ImageView imgOffline;
        LinearLayout listen_search_tag;
        RelativeLayout old_sex_label, listen_search_head_are;

        public ViewHolder(View baseView) {
            super(baseView);
            imgOffline = (ImageView) baseView.findViewById((R.id.img_offline));
            listen_search_tag = (LinearLayout) baseView.findViewById(R.id.listen_search_tag);
            listen_search_head_are = (RelativeLayout) baseView.findViewById(R.id.listen_search_head_are);
            thumb = (XCRoundRectImageView) baseView.findViewById(R.id.my_thumbs);
            nameLabel = (TextView) baseView.findViewById(R.id.tv_name);
            ageLabel = (TextView) baseView.findViewById(R.id.listen_ageLabel);
            tagsLabel = (TextView) baseView.findViewById(R.id.listen_tagsLabel);
            old_sex_label = (RelativeLayout) baseView.findViewById(R.id.listen_old_sex_label);
            vLabel = (ImageView) baseView.findViewById(R.id.vLabel);
        }
    }

    /**
     * Serializes the hot-word list into the private file hotSearch.s, replacing any earlier
     * contents.
     */
    private void saveDataInFile(ArrayList jso) {
        MyLog.e("------------------开始保存");
        try {
            FileOutputStream fos = openFileOutput("hotSearch.s",
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            MyLog.e("11111");
            oos.writeObject(jso);
            oos.close();
            MyLog.e("22222");
            // The timestamp is written only after writeObject and close succeed, so a failed write
            // leaves the previous cache time, or none, in place.
            SharePref.getInstance().saveString("hotSearchTime", "" + System.currentTimeMillis());
            MyLog.e("------------------保存成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the hot-word list saved by saveDataInFile. Each failure, including a missing file
     * on first launch, is only logged and leaves hotList as it was.
     */
    @SuppressWarnings("unchecked")
    private void getDataFromFile() {
        try {
            FileInputStream fis = openFileInput("hotSearch.s");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The read object replaces the hotList field itself, so getHot later clears and
            // refills this restored list.
            hotList = (ArrayList) ois.readObject();
            ois.close();
            MyLog.e("------------------读取成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Search screen for people: it shows the most recent stored queries, a set of hot words fetched
 * from the server, and a field for typed searches. History is one file in the cache directory
 * whose entries are each followed by the "#,=@_" separator; getData rereads it on every call,
 * saveRecord rewrites it with a new entry appended, and deleteData rewrites it without one. The
 * data field is the same list the adapter holds, so methods change it in place and then notify the
 * adapter. Typed searches need at least 5 characters after trimming, while the field rejects edits
 * past 15 characters. A search records the query, posts it, and hands the raw JSON response to
 * SearchPersonLoadingActivity together with whether it came from a hot word.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.StreamUtils;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.view.HotWordView;
import com.app.pinealgland.view.MyListView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPersonActivity extends BaseActivity {
    /**
     * The same list object handed to the adapter in initData, so clear and addAll here change what
     * the list shows; it is replaced on each initData.
     */
    private List<String> data;
    private EditText etSearch;
    private MyListView listview;
    private TextView tvBottom;
    private SearchPersonRecordAdapter adapter;
    private ScrollView scrollview;
    private LinearLayout llHotSearch;
    private HotWordView hotWordSearch;
    private TextView tv_cancel;
    private boolean isHotSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_person);


        initView();
        // Hot words are fetched once per creation, while history is reloaded on every resume, so a
        // query searched from the next screen appears on return.
        setHotWord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isHotSearch = false;
        initData();
    }

    /**
     * 修改底部文字
     */
    private void updateBottomText() {
        // Three cases: the adapter shows 3 while the file holds more (for example 5), so the label
        // offers to show all; nothing to show, so the section hides; otherwise the label offers to
        // clear history.
        int count = adapter.getCount();
        if (count == 3 && getData().size() > 3) {
            scrollview.setVisibility(View.VISIBLE);
            tvBottom.setText("显示全部");
            tvBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Filled in place so the adapter sees all entries; the recursive call then
                    // sees count 5, which is no longer 3, and switches the label to clear history.
                    data.clear();
                    data.addAll(getData());
                    adapter.notifyDataSetChanged();
                    updateBottomText();
                }
            });
        } else if (count <= 0) {
            scrollview.setVisibility(View.GONE);
        } else {
            scrollview.setVisibility(View.VISIBLE);
            tvBottom.setText("清空历史记录");
            tvBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting the file makes later getData calls return an empty list, and
                    // clearing data empties the visible list to match.
                    File file = new File(getCacheDir().toString(), "search_person_record");
                    if (file.exists() && !file.isDirectory()) {
                        file.delete();
                    }
                    data.clear();
                    adapter.notifyDataSetChanged();
                    updateBottomText();
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With five stored entries only the first three are kept; saveRecord appends, so these are
        // the oldest in file order.
        data = getData();
        if (data.size() > 3) {// 有多于3条历史记录
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < 3; i++) {
                list.add(data.get(i));
            }
            data.clear();
            data.addAll(list);
        }

        // A new adapter is built on every resume, bound to the freshly loaded data list.
        adapter = new SearchPersonRecordAdapter(this, data);

        listview.setAdapter(adapter);

        updateBottomText();
    }

    /**
     * 获得历史数据
     */
    private List<String> getData() {
        // TextUtils.isEmpty also accepts null, so an unreadable or absent file yields an empty
        // list.
        String search_person_record = StreamUtils.readFile(getCacheDir().toString(), "search_person_record");
        List<String> data = new ArrayList<String>();
        if (!TextUtils.isEmpty(search_person_record)) {
            // split drops trailing empty strings, so "a#,=@_b#,=@_" gives [a, b] even though every
            // entry ends with the separator.
            String[] strs = search_person_record.split("#,=@_");
            for (String str : strs) {
                data.add(str);
            }
        }
        return data;
    }

    /**
     * 删除某行历史数据
     */
    private void deleteData(int position) {
        // position is an index into the visible list, which is always a prefix of the file list,
        // so it addresses the same entry here.
        List<String> list = getData();
        list.remove(position);

        // When nothing is left the file is deleted rather than written with an empty string.
        if (list.size() > 0) {
            StringBuffer sb = new StringBuffer();

            for (String str : list) {
                sb.append(str + "#,=@_");
            }

            StreamUtils.writeFile(sb.toString(), getCacheDir().toString(), "search_person_record");
        } else {
            File file = new File(getCacheDir().toString(), "search_person_record");
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        }

        data.clear();
        list.clear();
        // Reread from the file just written so data mirrors what is stored.
        list = getData();
        // The bottom label records whether the visible list is currently cut down to three
        // entries.
        if ("显示全部".equals(tvBottom.getText())) {// 只显示前3条
            if (list.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    data.add(list.get(i));
                }
            }
        } else {// 全部显示
            data.addAll(list);
        }
    }

    /**
     * 初始化控件以及加载事件
     */
    private void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        listview = (MyListView) findViewById(R.id.listview);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        llHotSearch = (LinearLayout) findViewById(R.id.ll_hot_search);
        hotWordSearch = (HotWordView) findViewById(R.id.hot_word_search);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label, kept up to date by the TextWatcher below, decides whether this tap
                // closes the screen or searches.
                if ("取消".equals(tv_cancel.getText().toString())) {
                    finish();
                } else {
                    // This length check counts the trimmed text, as the Enter path does.
                    if (etSearch.getText().toString().trim().length() < 5) {
                        showToast("搜索内容不能少于5个字！", false);
                        return;
                    }
                    String searchString = etSearch.getText().toString().trim();
                    search(searchString);
                }
            }
        });

        // 回车搜索
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Enter handling mirrors SearchActivity: the key-up event of a hardware Enter is consumed
        // so one press searches once.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    String s = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(s)) {
                        showToast("搜索内容不能为空！", false);
                        // Clearing removes whitespace-only input, and the watcher then switches
                        // the button label back to cancel.
                        etSearch.setText("");
                    } else if (s.length() < 5) {
                        showToast("搜索内容不能少于5个字！", false);
                    } else {
                        search(s);
                    }
                    return true;
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text before each edit, used to roll back an edit that goes over the
            // limit.
            private String temp;

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                temp = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, pasting into 14 characters to reach 17 shows the toast and restores
                // the 14-character text; that setText fires the watcher again, but the length
                // check no longer trips.
                if (s.length() > 15) {
                    showToast("搜索内容不能超过15个字！", false);
                    etSearch.setText(temp);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start.
                    etSearch.setSelection(etSearch.getText().length());
                }
                // Empty text shows "取消" (cancel) and any text shows "搜索" (search), which the
                // cancel button's click handler relies on.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    tv_cancel.setText("取消");
                } else {
                    tv_cancel.setText("搜索");
                }
            }
        });

        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
    }

    /**
     * 设置热词
     */
    private void setHotWord() {
        // Filled inside the callback; on failure it stays empty and the section is hidden.
        final List<String> hotWords = new ArrayList<String>();
        String url = "http://www.app.example/html/hotSearch/homeList.html";
        HttpClient.getAsync(url, HttpClient.getRequestParams(new HashMap<String, String>()), new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONArray list = response.getJSONObject("data")
                            .getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        hotWords.add(list.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, showing whatever words were read before it.
                addChildView(hotWords);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                addChildView(hotWords);// 加载空的热词
            }
        });
    }

    /**
     * 添加热词
     */
    private void addChildView(final List<String> hotWords) {
        int count = hotWords.size();
        // INVISIBLE rather than GONE keeps the section's space in the layout.
        llHotSearch.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < count; i++) {
            final String hotWord = hotWords.get(i);
            final TextView textView = new TextView(this);
            textView.setText(hotWord);
            textView.setSingleLine(true);
            // 10dp converted to pixels for this screen's density and used as padding on all sides.
            int px_10dp = UIUtils.dip2px(this, 10);
            textView.setPadding(px_10dp, px_10dp, px_10dp, px_10dp);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackgroundResource(R.drawable.bg_hot_word_shape);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read in search's onSuccess; onResume and search's onFail reset it.
                    isHotSearch = true;
                    // Hot-word searches skip the 5-character minimum that typed searches must
                    // meet.
                    search(textView.getText().toString());
                }
            });

            hotWordSearch.addView(textView);
        }
    }

    //联网搜索
    private void search(final String text) {
        showLoadingDialogNoCancel("联网搜索中，请稍等...");
        // Duplicate queries are not stored again; the query is saved before the request, so it
        // stays in history even if the request fails.
        if (!getData().contains(text)) {
            saveRecord(text);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", Account.getInstance().getUid());
        map.put("q", text);
        String url = "http://www.app.example/app/search/searchSyn";
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Intent intent = new Intent(SearchPersonActivity.this, SearchPersonLoadingActivity.class);
                // The response travels as a JSON string, since extras carry strings, and the next
                // screen also gets the query as its title.
                intent.putExtra("response", response.toString());
                intent.putExtra("title", text);
                intent.putExtra("isHotSearch", isHotSearch);
                startActivity(intent);
                cancelLoadingDialog();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // A failed hot-word search is not marked as one by the next search.
                isHotSearch = false;
                showToast(msg, false);
                cancelLoadingDialog();
            }
        });
    }

    /**
     * 保存历史记录
     */
    private void saveRecord(String s) {
        // Rebuilds the whole file as each existing entry plus the new one, each followed by the
        // separator; for example [a] plus b is written as "a#,=@_b#,=@_".
        StringBuffer sb = new StringBuffer();
        if (getData().size() > 0) {
            for (String str : getData()) {
                sb.append(str + "#,=@_");
            }
        }
        sb.append(s + "#,=@_");
        StreamUtils.writeFile(sb.toString(), getCacheDir().toString(), "search_person_record");
    }

    /**
     * Shows one history entry per row; tapping the text searches for it and the delete icon
     * removes it from the file and the list.
     */
    private class SearchPersonRecordAdapter extends BaseAdapter {
        private List<String> data;
        private LayoutInflater inflater;

        public SearchPersonRecordAdapter(Context context, List<String> data) {
            super();
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows are addressed by position only, so every id is 0.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_search_person, null);
                holder.tvText = (TextView) view.findViewById(R.id.tv_text);
                holder.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvText.setText(data.get(i));

            // Listeners are reset on every bind and capture the current i, so a recycled row acts
            // on its new position.
            holder.tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(data.get(i));
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // deleteData changes the shared list, notifyDataSetChanged redraws it, and
                    // updateBottomText recomputes the bottom label from the new count.
                    deleteData(i);
                    notifyDataSetChanged();
                    updateBottomText();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView tvText;
            ImageView ivDelete;
        }
    }
}

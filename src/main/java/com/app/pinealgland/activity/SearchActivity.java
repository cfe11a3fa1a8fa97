/*
 * Lets the user type a keyword, posts it to a search service and lists the matching users with
 * their name and small picture. The cancel button also acts as a search button: a TextWatcher sets
 * its label to "搜索" or "取消" depending on whether the field has text, and the click handler reads
 * that label to choose between searching and finishing. Both the button and the keyboard search
 * action clear the adapter before calling search, which shows the progress bar and re-enables the
 * button when the request ends. Tapping a result either broadcasts the chosen user (when the
 * launching intent's "type" extra is 1) or opens a chat with that user.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "deprecation"})
public class SearchActivity extends BaseActivity {
    private SearchAdapter adapter;
    private TextView noResultTV;
    private ProgressBar pb;
    private EditText searchArea;
    private ListView searchResultLV;
    private Button cancelBtn;
    // Read once from the launching intent, defaulting to -1 when the extra is absent; only the
    // value 1 selects the card-picker branch in the item click, and any other value opens a chat.
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = this.getIntent().getIntExtra("type", -1);
        // init must run first because both listener setters dereference the views it looks up.
        init();
        setSearchETListener();
        setSearchListItemListener();
    }

    // 开始时先装入空白的adapter
    private void init() {
        searchResultLV = (ListView) findViewById(R.id.searchResultLV);
        searchArea = (EditText) findViewById(R.id.searchArea);
        noResultTV = (TextView) findViewById(R.id.no_result_textView);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        adapter = new SearchAdapter(this);
        searchResultLV.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only state that tells the two modes apart, so this relies on
                // the TextWatcher in setSearchETListener keeping it in step with the field.
                if (cancelBtn.getText().equals("搜索")) {
                    // Stays disabled until search's onSuccess or onFail re-enables it, so repeated
                    // taps cannot start overlapping requests.
                    cancelBtn.setEnabled(false);
                    // Cleared before searching so the list is blank while the request runs and new
                    // results are not appended to old ones.
                    adapter.clear();
                    search(searchArea.getText().toString());
                    hideKeyBoard();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent sees the start and end of each
        // visit.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setSearchETListener() {
        // Makes the keyboard show a search action, whose id onEditorAction checks for.
        searchArea.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // 添加searchEditText搜索框的监听事件
        searchArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    cancelBtn.setText("搜索");
                } else {
                    cancelBtn.setText("取消");
                }
            }
        });

        // 添加searchEditText搜索回车执行搜索的监听事件
        searchArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard search action or a hardware Enter key; event is null
                // when the action comes from the soft keyboard, hence the null checks.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter delivers both a down and an up event; the up event is
                    // consumed without searching so one press runs exactly one search.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    adapter.clear();
                    search(searchArea.getText().toString());
                    hideKeyBoard();
                    return true;
                }
                // Returning false leaves every other editor action to default handling.
                return false;
            }
        });
    }

    //searchListView的listener
    private void setSearchListItemListener() {
        searchResultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter only ever holds UserEntity rows built in search, so this cast holds.
                UserEntity user = (UserEntity) parent.getAdapter().getItem(position);
                if (type == 1) {// 名片选择器
                    // Picks for these two uids are refused with a toast and the screen stays open.
                    if (user.getUid().equals("10000") || user.getUid().equals("80000")) {
                        showToast("不能发送系统通知或客服名片", false);
                    } else {
                        // 广播选中名片的用户uid和username
                        Intent intent = new Intent("com.cardselect.action");
                        // Any receiver registered for "com.cardselect.action" gets the chosen
                        // user's uid and username as extras.
                        intent.putExtra("uid", user.getUid());
                        intent.putExtra("username", user.getUsername());
                        sendBroadcast(intent);
                        // 关闭SearchActivity
                        SearchActivity.this.finish();
                    }
                } else {// 直接查找模式
                    if (!user.getUid().equals(Account.getInstance().getUid())) {// 无法查看自己
                        Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                        intent.putExtra("uid", user.getUid());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    // Posts the target uid with anonymous and noShow set to "1"; on success, reading data.sid
    // throws JSONException when it is missing, which skips opening the chat.
    @SuppressWarnings("unused")
    private void createSid(final String serverUid, final String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("serve_uid", serverUid);
        map.put("uid", Account.getInstance().getUid());
        map.put("anonymous", "1");
        map.put("noShow", "1");
        String url = "http://www.app.example/app/service/CreateService";
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Dismissed before parsing so the dialog closes even when the response is
                // malformed.
                cancelLoadingDialog();
                try {
                    response.getJSONObject("data").getString("sid");
                    Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
                    intent.putExtra("uid", serverUid);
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

    //联网搜索
    private void search(String keyword) {
        // Shown here and hidden again in both onSuccess and onFail.
        pb.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        // The keyword is sent as typed, without trimming or a length check, so an empty field
        // still sends an empty keyword.
        map.put("keyword", keyword);
        String url = "http://www.app.example/app/search/service";
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelBtn.setEnabled(true);
                pb.setVisibility(View.GONE);
                List<UserEntity> list = new ArrayList<UserEntity>();
                try {
                    // Expects {"data":{"list":[...]}}; a missing key throws JSONException, which
                    // is handled below.
                    JSONArray dataList = response.getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONObject jso = dataList.getJSONObject(i);
                        UserEntity p = new UserEntity();
                        p.parse(jso);
                        list.add(p);
                    }
                    // 如果空列表的话,显示没有找到字样
                    if (list.size() == 0) {
                        noResultTV.setVisibility(View.VISIBLE);
                        searchResultLV.setVisibility(View.GONE);
                    } else {
                        searchResultLV.setVisibility(View.VISIBLE);
                        noResultTV.setVisibility(View.GONE);
                    }
                    // 加入适配器
                    adapter.addItem(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends parse errors down the same failure path with a message, so the toast
                    // shows it, the button is re-enabled and the spinner is hidden.
                    onFail(null, "", "数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // An empty or null message falls back to a generic network-error toast.
                if (TextUtils.isEmpty(msg)) {
                    showToast("网络错误", false);
                } else {
                    showToast(msg, false);
                }
                cancelBtn.setEnabled(true);
                pb.setVisibility(View.GONE);
            }
        });
    }

    // Holds the thumbnail and name views of one row, looked up once when the row is created.
    static class ViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView nameLabel;

        public ViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb_iv);
            nameLabel = (TextView) view.findViewById(R.id.name_tv);
        }


    }

    // Reuses the fans/concern row layout and binds each UserEntity's username and small picture
    // into it through the ABaseAdapter hooks.
    static class SearchAdapter extends ABaseAdapter<UserEntity, ViewHolder> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_fans_concern;
        }


        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, UserEntity entity, int position) {
            viewHolder.nameLabel.setText(entity.getUsername());
            // Picasso loads the small picture URL asynchronously into the row's thumbnail.
            Picasso.with(getContext()).load(entity
                    .getPic()
                    .getSmall())
                    .into(viewHolder.thumb);
        }
    }
}

/*
 * Runs the screen for posting a help request: the user types text, picks a topic from one grid and
 * a tip price from a second grid or a free-text field, then submits. Two text watchers keep
 * `count`, the character counter and the price-grid selection in step with the edits. The two
 * selection indexes, `cliclPosition` and `cliclPosition_price`, are shared state: the grid
 * adapters read them to highlight the chosen cell, and `onClick` and `releaseNeed` read them to
 * pick the values to send. On submit the input is validated in a fixed order. The user is then
 * either sent to top up their balance, or asked to confirm before the request is posted and the
 * screen closes.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.view.MyGridView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseNeedActivity extends BaseActivity implements View.OnClickListener{
    private MyGridView myGridView;
    private GridView myGridView_price;
    private EditText etPrice;
    private EditText inputEditText;//内容
    private TextView listener_law;//条款
    private TextView numOfWord;
    private TextView release_next_btn;
    private ImageView set_need_help;
    private boolean resetText;
    private boolean isUpdate;
    private int count;//输入字符个数
    public static String url = "http://www.helpsquare.example/html/orderIndex/demandDetail.html";//求助条款
    private OrderEntity order;
    private JSONObject param;
    private NeedCategroyAdapter adapter;//广场话题adapter
    private NeedCategroyAdapter adapter_price;//价格adapter

    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    private Pattern pattern = Pattern.compile(reg);
    private int cursorPos;// 光标位置
    private String tmp = "";// 截取的字符串
    /**
     * Maximum length of the request text. The counter and the submit check both compare against
     * it.
     */
    private int textNum = 105;//限定字符数
    /**
     * Starts at the app-wide minimum. `onClick` overwrites it on every submit with the typed price
     * or the chosen preset, and `releaseNeed` sends it as `goldCost`.
     */
    private String price = AppApplication.demand_min_price;//价格
    /**
     * Index of the selected topic cell. It also indexes
     * `AppApplication.new_listnerTopicRequest_value` when the request is posted and in
     * `onActivityResult`.
     */
    private int cliclPosition = 0;

    private String[] prices = new String[]{
            "33", "48", "56", "66", "96"
    };
    /**
     * Index of the selected preset price. It is -1 while the price field holds text, so no preset
     * cell is highlighted.
     */
    private int cliclPosition_price = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_need_activity);
        init();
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
        set_need_help = (ImageView) findViewById(R.id.set_need_help);//说明
        myGridView_price = (GridView) findViewById(R.id.myGridview_price);
        listener_law = (TextView) findViewById(R.id.listener_law);//条款
        release_next_btn = (TextView) findViewById(R.id.release_next_btn);
        myGridView = (MyGridView) findViewById(R.id.myGridview);
        etPrice = (EditText) findViewById(R.id.edit_price);
        inputEditText = (EditText) findViewById(R.id.edit_content);
        numOfWord = (TextView) findViewById(R.id.introduction_num_of_word);
        ImageView backBtn = (ImageView) findViewById(R.id.consultant_introduction_back);
        numOfWord.setText(count + "/" + textNum);
        listener_law.setOnClickListener(this);
        // Watches the request text. Its callbacks share `resetText`, `cursorPos` and `tmp` across
        // the before, on and after phases of a single edit.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // While `resetText` is false, it records the cursor and a snapshot of the text
                // before the edit. `onTextChanged` uses that cursor to locate the inserted
                // characters.
                if (!resetText) {
                    cursorPos = inputEditText.getSelectionEnd();
                    // 这里用s.toString()而不是直接用s是因为如果用s，
                    // 那么，tmp和s在内存中指向的是同一个地址，s改变了，tmp也就改变了，那么表情过滤就失败了
                    tmp = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isUpdate = true;
                // When `resetText` is true, this edit skips the check and only clears the flag, so
                // the following edit is checked again.
                if (!resetText) {
                    if (count >= 3) {// 表情符号的字符长度最小为3
                        // The bounds test keeps `subSequence` from throwing when the saved cursor
                        // plus the inserted length runs past the current text.
                        if (s.length() >= cursorPos + count) {
                            CharSequence input = s.subSequence(cursorPos, cursorPos + count);
                            pattern.matcher(input.toString());
                        }
                    }

                } else {
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // `isUpdate` is set by every `onTextChanged`, so this block runs once per edit and
                // then resets the flag.
                if (isUpdate) {
                    numOfWord.setText(s.length() + "/" + textNum);
                    // For example, 106 characters shows "106/105" in red, and 105 shows "105/105"
                    // in black.
                    if (s.length() > textNum) {
                        numOfWord.setTextColor(Color.parseColor("#ed1941"));
                    }
                    if (s.length() <= textNum) {
                        numOfWord.setTextColor(Color.parseColor("#000000"));
                    }
                    // `count` is what the submit check reads, so the length is validated as of the
                    // last edit.
                    count = s.length();
                    isUpdate = false;
                }

            }
        });

        // The adapters get their source array here for rendering text. `initAdapter` then adds the
        // same entries as items, which sets how many cells the grid shows.
        adapter = new NeedCategroyAdapter(this, AppApplication.new_listnerTopicRequest, 1);
        adapter_price = new NeedCategroyAdapter(this, prices, 0);
        initAdapter();

        myGridView.setAdapter(adapter);
        myGridView_price.setAdapter(adapter_price);
        myGridView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped index becomes the preset price. A typed price still takes precedence
                // on submit, because `onClick` only falls back to the preset when the field is
                // empty.
                cliclPosition_price = i;
                adapter_price.notifyDataSetChanged();
            }
        });

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    cliclPosition = position;
                    adapter.notifyDataSetChanged();
           }
        });
        set_need_help.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        release_next_btn.setOnClickListener(this);

        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing any price clears the preset highlight by setting the index to -1.
                // Clearing the field restores index 0, so an empty field falls back to the first
                // preset, "33".
                if(!TextUtils.isEmpty(editable)){
                    if(editable.length()>0&&cliclPosition_price!=-1){
                        cliclPosition_price = -1;
                        adapter_price.notifyDataSetChanged();
                    }
                }else{
                    cliclPosition_price = 0;
                    adapter_price.notifyDataSetChanged();
                }
            }
        });
    }


    private void initAdapter() {
        // The price items are added inside this null check too, so if the topic array is null the
        // price grid is also left empty.
        if (AppApplication.new_listnerTopicRequest != null) {
            for (int i = 0; i < AppApplication.new_listnerTopicRequest.length; i++) {
                adapter.addItem(AppApplication.new_listnerTopicRequest[i]);
            }

            for (String price : prices) {
                adapter_price.addItem(price);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listener_law:
                Intent intent = new Intent(this, HuodongWebActivity.class);
                intent.putExtra("title", "求助条款");
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.consultant_introduction_back:
                this.finish();
                break;
            case R.id.set_need_help:
                Intent intent1 = new Intent(this, TextHintActivity.class);
                intent1.putExtra("title", "小费说明");
                intent1.putExtra("head", "小费说明");
                intent1.putExtra("content", "“小费”在求助广场中是发布者托管在松果平台的一种虚拟货币，如求助者在成功发布求助后的48小时内成功向任意一位慧员下单，则“小费”将直接赠送给该接单慧员以示感谢。");
                startActivity(intent1);
                break;
            case R.id.release_next_btn:
                // The typed price wins. Only an empty field falls back to
                // `prices[cliclPosition_price]`; for example, with preset index 2 selected the
                // price becomes "56".
                price = etPrice.getText().toString();
                if (price == null||price.equals("")) {
                    price = prices[cliclPosition_price];
                }
                // The checks run in order and only the first failure shows a message. For example,
                // a price of "40" against a minimum of "50" passes the 33 check but fails the
                // minimum-price check.
                if (count > textNum) {
                    showToast("最多只能输入" + textNum + "个字", true);
                } else if (count <= 0) {
                    showToast("内容不能为空", false);
                }else if(Double.parseDouble(price)<33){
                    showToast("价格不能少于33果币",false);
                } else if (Double.parseDouble(price) < Double.parseDouble(AppApplication.demand_min_price)) {
                    showToast("不能小于最低价格",false);
                } else if (Double.parseDouble(price) > Double.parseDouble(AppApplication.goldNum)) {
                    startActivity(new Intent(this, GuoBiTopUpActivity.class));
                } else {
                    SysAlertDialog.buildAlertDialog(this, "确认发布求助，" +
                            "将扣除您 " + price + " 果币，您的小费将会在下单后赠送给慧员以示感谢，" +
                            "详情请参见 《松果智慧求助广场服务条款》", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The request is posted asynchronously and `finish()` runs right
                            // after, so the response callbacks run after the screen has begun
                            // closing.
                            releaseNeed();
                            showToast("确定", false);
                            finish();
                        }
                    }).show();

                }
                MyLog.e(AppApplication.goldNum + ", " + price);
                break;
        }
    }

    /**
     * Builds the form from the account uid, the request text, the resolved `price` and the
     * selected topic value, then posts it. It relies on `onClick` having already set `price`.
     */
    private void releaseNeed() {
        // goldCost: 果币消费额度; content: 话题描述; topic: 话题
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("content", inputEditText.getText().toString());
        map.put("goldCost", price);
        map.put("topic", AppApplication.new_listnerTopicRequest_value[cliclPosition]);
        MyLog.e(map.toString());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.helpsquare.example/app/demand/addV16", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.e(response.toString());
                try {
                    // A `code` of "0" means the request was accepted, and the returned id is kept
                    // in `param` as `demandId`. Any other code, or a malformed response,
                    // re-enables the submit button and shows the failure text.
                    if (response.getString("code").equals("0")) {
                        String id = response.getJSONObject("data").getString("id");
                        param = new JSONObject();
                        try {
                            param.put("demandId", id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(String.valueOf("发布需求失败"), false);
                        release_next_btn.setEnabled(true);
                        release_next_btn.setBackgroundResource(R.drawable.btn_blue_bg);
                    }
                } catch (JSONException e) {
                    release_next_btn.setEnabled(true);
                    release_next_btn.setBackgroundResource(R.drawable.btn_blue_bg);
                    e.printStackTrace();
                    showToast(String.valueOf("发布需求失败"), false);
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                release_next_btn.setEnabled(true);
                release_next_btn.setBackgroundResource(R.drawable.btn_blue_bg);
                // The server message is shown when one is present, otherwise a generic failure
                // text. Exceptions from the toast are swallowed.
                if (TextUtils.isEmpty(msg)) {
                    try {
                        showToast(String.valueOf("发布需求失败"), false);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        showToast(msg, false);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result returns the selected topic's value to the caller as `topicType` and closes
        // this screen.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("topicType", AppApplication.new_listnerTopicRequest_value[cliclPosition]);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    class NeedCategroyViewHolder extends BaseViewHolder {
        public TextView textView;

        public NeedCategroyViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * One adapter class serves both grids. `type` 1 renders topics and highlights `cliclPosition`;
     * any other value renders prices with a currency suffix and highlights `cliclPosition_price`.
     */
    class NeedCategroyAdapter extends ABaseAdapter<String, NeedCategroyViewHolder> {
        private String[] str;
        private int type;//1:类型；0：价格

        public NeedCategroyAdapter(Context context, String[] str, int type) {
            super(context);
            this.str = str;
            this.type = type;
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_categroy;
        }

        @Override
        protected NeedCategroyViewHolder getVieHolder(View view, int position) {
            return new NeedCategroyViewHolder(view);
        }

        @Override
        protected void setViewHanlder(NeedCategroyViewHolder viewHolder, String category, int position) {
            if (type == 1) {
                // The text comes from the constructor array by position, not from the bound item,
                // so the array and the added items must stay in the same order.
                viewHolder.textView.setText(str[position]);
                if (position == cliclPosition) {
                    viewHolder.textView.setBackgroundResource(R.drawable.bg_item_selector_yes);
                } else {
                    viewHolder.textView.setBackgroundResource(R.drawable.bg_item_selector_no);
                }
            } else {
                viewHolder.textView.setText(str[position] + "果币");
                if (position == cliclPosition_price) {
                    viewHolder.textView.setBackgroundResource(R.drawable.bg_item_selector_yes);
                } else {
                    viewHolder.textView.setBackgroundResource(R.drawable.bg_item_selector_no);
                }
            }
        }
    }
}

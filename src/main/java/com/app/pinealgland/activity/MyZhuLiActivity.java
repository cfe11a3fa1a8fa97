/*
 * Shows the reception-assistant screen: a switch that turns the assistant on or off on the server,
 * and a two-page pager of ZhuliYaoqingFragment lists with a sliding cursor under two radio tabs.
 * onCreate starts an async status query, binds the views and builds the pager. The switch handler
 * updates the label, posts the new state and, when turning on, asks for the assistant list to warn
 * if it is empty. systemAssistOn is shared state: it is filled from the status query or from the
 * invite screen's result, and handed to that screen when it opens.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.ZhuliYaoqingFragment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.ControlScrollViewPager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZhuLiActivity extends BaseActivity implements View.OnClickListener, ZhuliYaoqingFragment.CallBack {
    private View btnBack;
    private View yaoqingBtn;
    private TextView is_open;
    private CheckBox cb_is_open;
    private View tv_detail;
    /**
     * Stays null until queryData's response or an invite-screen result sets it, so an early tap on
     * the invite button sends a null extra.
     */
    private String systemAssistOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myzhuli);
        // Asynchronous: the checkbox and label are updated in the response callback, some time
        // after the rest of onCreate has run.
        queryData();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        rg = (RadioGroup) findViewById(R.id.rg);
        btnBack = findViewById(R.id.backIv);
        yaoqingBtn = findViewById(R.id.yaoqingBtn);
        is_open = (TextView) findViewById(R.id.is_open);
        cb_is_open = (CheckBox) findViewById(R.id.cb_is_open);
        tv_detail = findViewById(R.id.tv_detail);
        tv_detail.setOnClickListener(this);
        cb_is_open.setOnClickListener(this);
        yaoqingBtn.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        initFragments();
        // Reads the checkbox as it stands at this moment, before the queryData response has
        // arrived.
        if(cb_is_open.isChecked()){
            checkData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;

            case R.id.yaoqingBtn:
                Intent intent1 = new Intent(this, YaoqingDetailActivity.class);
                intent1.putExtra("systemAssistOn",systemAssistOn);
                // Request code 1 is what onActivityResult matches to refresh both pages and reread
                // the assistant flag.
                startActivityForResult(intent1, 1);
                break;
            case R.id.tv_detail:
                Intent it = new Intent(this, HuodongWebActivity.class);
                it.putExtra("title", "助理说明");
                it.putExtra("url", "http://www.app-service.example/html/orderIndex/assistantDetail.html");
                startActivity(it);
                break;
            case R.id.cb_is_open:
                // The click has already toggled the box, so isChecked() gives the new state: "1"
                // is sent for on and "0" for off.
                if (cb_is_open.isChecked()) {
                    is_open.setText("打开接待助理");
                    change("1");
                    checkData();
                } else {
                    is_open.setText("关闭接待助理");
                    change("0");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts the assistant state for the current account uid; the checkbox and label were changed
     * before the call and stay as they are whatever the response.
     */
    private void change(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("type", type);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(
                "http://www.app-service.example/app/assistant/change",
                params, new HttpResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.e(response.toString());
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        // Only a toast is shown on failure; nothing is rolled back.
                        showToast(msg,false);
                    }
                });
    }

    /**
     * Loads the current switch state with type "0"; the same list endpoint is called with type "1"
     * by checkData.
     */
    private void queryData() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("type", "0");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(
                "http://www.app-service.example/app/assistant/list",
                params, new HttpResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.e(response.toString());
                        try {
                            JSONObject data = response.getJSONObject("data");
                            // Only the exact string "0" means off; any other value, such as "1",
                            // turns the switch on.
                            if (data.getString("is_assistant_on").equals("0")) {
                                cb_is_open.setChecked(false);
                                is_open.setText("关闭接待助理");
                            } else {
                                cb_is_open.setChecked(true);
                                is_open.setText("打开接待助理");
                            }
                            // Kept for the invite screen; if either key is missing, the
                            // JSONException skips this line and leaves the fields unchanged.
                            systemAssistOn = data.getString("isSystemAssistOn");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        showToast(msg, false);
                    }
                });
    }

    /**
     * Asks for the assistant list (type "1") only to warn the user when it is empty; the list
     * itself is not used here.
     */
    private void checkData() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceUid", Account.getInstance().getUid());
        map.put("type", "1");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(
                "http://www.app-service.example/app/assistant/list",
                params, new HttpResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.e(response.toString());
                        try {
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("list")) {
                                JSONArray list = data.getJSONArray("list");
                                // A toast appears only when "list" exists and has zero entries; a
                                // missing key shows nothing.
                                if (list.length() == 0) {
                                    showToast("您还没有接待助理，快去邀请吧！", false);
                                    MyLog.e("您还没有接待助理，快去邀请吧！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are silent here, unlike in the other two requests.
                    @Override
                    protected void onFail(Throwable error, String code, String msg) {

                    }
                });
    }


    private ViewPager viewPager;
    private RadioGroup rg;
    private RadioButton rb1, rb2;
    private ZhuliYaoqingFragment fragment1;
    private ZhuliYaoqingFragment fragment2;
    private ArrayList<Fragment> mFragments;
    /**
     * Must match the two fragments and two radio buttons; it divides the screen width in the
     * cursor math.
     */
    private int PAGE_COUNT = 2;
    private ImageView cursorIm;
    /**
     * Width returned by UIUtils.setCursorIm, used to center the cursor within each tab slot.
     */
    private int mCursorImWidth;

    //初始化fragment
    private void initFragments() {
        mFragments = new ArrayList<Fragment>();
        if (mFragments.size() == 0) {
            // Page 0 gets type "1" and page 1 gets type "0"; rb1 and rb2 map to these pages in
            // that order.
            fragment1 = new ZhuliYaoqingFragment();
            fragment2 = new ZhuliYaoqingFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "1");
            fragment1.setArguments(bundle1);
            mFragments.add(fragment1);
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "0");
            fragment2.setArguments(bundle2);
            mFragments.add(fragment2);

            //显示切换组件之间的附属关系
            initRadioGroupAndViewPager();
        }
    }

    //显示切换组件之间的附属关系
    private void initRadioGroupAndViewPager() {
        //初始化光标图片，并设置宽度
        cursorIm = (ImageView) findViewById(R.id.cursor_im);
        mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, PAGE_COUNT);
        //初始化RadioGroup按钮，并设置监听器
        rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        // Tab clicks move the pager; the pager's onPageSelected checks the tab back, and that loop
        // ends because setCurrentItem on the page already shown returns without selecting again.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb2:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });

        // Same view as bound in onCreate, now cast to ControlScrollViewPager.
        viewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        //ViewPager自带的滑动监听器，可以设置光标图片滑动
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //在滑动到一个页面的某个百分比时进行的操作
            @Override
            public void onPageScrolled(int position, float v, int offsetPix) {
                //小偏移量：由大页面的偏移量和页面数之商得到
                int offset = offsetPix / PAGE_COUNT;
                // The cursor's left margin is set directly, so it must sit in a FrameLayout or
                // this cast throws.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();
                //每个页面对应的宽度:由总屏幕宽度除以页面数获得
                int averWidth = UIUtils.getScreenWidth(MyZhuLiActivity.this) / PAGE_COUNT;
                //光标不能占满页面，空隙值：（一个页面总宽 - 光标宽度）/2
                int leftOffset = (averWidth - mCursorImWidth) / 2;
                //最终距离左框距离：已滑过页面的宽度加上偏移量和空隙
                lp.leftMargin = averWidth * position + offset + leftOffset;
                // Example: with a 1080 px screen and a 100 px cursor, averWidth is 540 and
                // leftOffset 220; on page 1 at rest (offsetPix 0) the margin is 540 + 0 + 220 =
                // 760, and halfway from page 0 (offsetPix 540) it is 0 + 270 + 220 = 490.
                cursorIm.setLayoutParams(lp);

            }

            //当一个新的页面选中时，点亮相应的单选按钮
            @Override
            public void onPageSelected(int position) {
                // Keeps the radio tabs in step when the user swipes instead of tapping.
                switch (position) {
                    case 0:
                        rb1.setChecked(true);
                        break;
                    case 1:
                        rb2.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Called back by the fragments, showing the same empty-list toast that checkData shows.
     */
    @Override
    public void showMsg() {
        showToast("您还没有接待助理，快去邀请吧！", false);
        MyLog.e("您还没有接待助理，快去邀请吧！");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 from a started screen switches to page 1, the type "0" list.
        if (resultCode == 101) {
            viewPager.setCurrentItem(1);
        }
        // After the invite screen returns, both pages reload and the stored flag is replaced by
        // that screen's "isOpen" extra, which is then passed on the next invite click.
        if(requestCode == 1){
            fragment2.setRefresh();
            fragment1.setRefresh();
            systemAssistOn = data.getStringExtra("isOpen");
        }
    }
}

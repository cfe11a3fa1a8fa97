/*
 * Shows a grid of reward choices and hands the chosen payment off to a payment screen, with
 * GiftRewardPresenter holding the logic and calling back through the IGiftRewardView methods at
 * the end of the class. onCreate reads the "sid" and "user" extras and closes at once if the user
 * or its uid is missing. The presenter fills the grid adapter, handles item taps and builds the
 * payment intent. The payment screen is started for a result under REQUEST_CODE_PAID, and a
 * successful return makes this screen report RESULT_OK and close.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.presenter.GiftRewardPresenter;
import com.app.pinealgland.activity.view.IGiftRewardView;
import com.app.pinealgland.adapter.RewardAdapter;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.logic.ActivityIntentHelper;

public class GiftRewardActivity extends BaseActivity implements IGiftRewardView {
    /**
     * onActivityResult matches this request code to recognise that the payment screen has
     * returned.
     */
    private static int REQUEST_CODE_PAID = 0x0002;
    private GridView gridView;
    private UserEntity userEntity;
    private String sid;
    private RewardAdapter adapter;
    private GiftRewardPresenter mGiftRewardPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_reward);
        mGiftRewardPresenter = new GiftRewardPresenter(this);
        // sid is not checked here; it is only forwarded to gotoPaid.
        sid = getIntent().getStringExtra("sid");
        userEntity = getIntent().getParcelableExtra("user");
        // This check must run before initView, because initView reads userEntity.getType() and a
        // click handler reads getUid(); finish plus return skips all view setup.
        if(userEntity == null || userEntity.getUid() == null){
            finish();
            return;
        }
        initView();
        initTop();
    }

    private void initTop(){
        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);

        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvTitle.setText("表心意");

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GiftRewardActivity.this.finish();
            }
        });
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        TextView tvToSongGuo = (TextView) findViewById(R.id.tv_to_songguo);
        TextView tvToUser = (TextView) findViewById(R.id.tv_to_user);

        adapter = new RewardAdapter(this);
        // The presenter fills the adapter by user type before the grid is bound; later changes
        // reach the grid through refreshView.
        mGiftRewardPresenter.initAdapter(adapter,userEntity.getType());
        gridView.setAdapter(adapter);

        tvToSongGuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This option pays to a fixed recipient name and id literal rather than to
                // userEntity.
                mGiftRewardPresenter.gotoPaid(GiftRewardActivity.this,"松果","20000",sid);
            }
        });

        tvToUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This option pays to the user received in the intent, by username and uid.
                mGiftRewardPresenter.gotoPaid(GiftRewardActivity.this,userEntity.getUsername(),userEntity.getUid(),sid);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Only the parent and position go to the presenter, which decides what selecting
                // an item means.
                mGiftRewardPresenter.clickItem(parent,position);
            }
        });
        gridView.setSelector(R.drawable.selector_gridview_item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result and the request code must match; any other outcome, such as a cancelled
        // payment, leaves the screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PAID) {
                // Reports success to the caller without data, unlike onFinshSuccess, which
                // forwards the presenter's intent.
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void refreshView(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshRewardMoney(String reditCount) {
    }

    @Override
    public void toPayWayActivity(Intent intent) {
        // Starting through the helper with REQUEST_CODE_PAID is what lets onActivityResult close
        // this screen after payment.
        ActivityIntentHelper.toPayWayActivity(this,intent,REQUEST_CODE_PAID);
    }

    @Override
    public void onFinshSuccess(Intent dataResult) {
        setResult(RESULT_OK,dataResult);
        finish();
    }

    @Override
    public void showTips(String content) {
        showToast(content, false);
    }
}

/*
 * Shows the screen that follows an order, offering a review, a reward, the order details or a
 * plain exit. The finish, paid and back buttons, the hardware back key and any child screen that
 * reports success all go through finishOnRefreshChat, so the caller gets RESULT_OK from each of
 * them. Review and reward open child activities for a result, and when either reports RESULT_OK
 * this screen closes too. The order detail screen opens without a result and leaves this screen
 * open underneath.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.mine.activity.OrderDetailActivity;
import com.umeng.analytics.MobclickAgent;

public class EvaluatePhoneActivity extends BaseActivity {

    private UserEntity userEntity;
    private OrderEntity order;
    /**
     * These request codes tell onActivityResult which child returned; both are handled the same
     * way.
     */
    public static final int CODE_PJ = 2;
    public static final int CODE_REWARD = 3;
    private String sid;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_eva_phone);
        userEntity = getIntent().getParcelableExtra("user");
        // The "order" and "user" extras must be present, since the click handlers dereference both
        // without checks.
        order = getIntent().getParcelableExtra("order");
        sid = getIntent().getStringExtra("sid");
        initView();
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

    private void initView() {
        findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnRefreshChat();
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnRefreshChat();
            }
        });
        findViewById(R.id.btnPingjia).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,
                        EvaluateActivity.class);
                intent.putExtra("user", userEntity);
                // The order id is passed under "orderId", the key EvaluateActivity reads; that
                // screen returns RESULT_OK only after its review posts.
                intent.putExtra("orderId", order.getId());
                startActivityForResult(intent, CODE_PJ);
            }
        });
        findViewById(R.id.btnPaid).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnRefreshChat();
            }
        });
        findViewById(R.id.btn_order_detail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EvaluatePhoneActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderId", order.getId());
                intent.putExtra("type", userEntity.getType());
                startActivity(intent);
            }
        });
        findViewById(R.id.imgBtn_reward).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EvaluatePhoneActivity.this,
                        GiftPlayTourActivity.class);
                intent.putExtra("toUid", userEntity.getUid());
                intent.putExtra("subId", "0");
                // Maps the order's service type to the reward type passed on: "1" to "6", "2" to
                // "7" and "3" to "5". Any other value adds no type extra, and a null service type
                // throws here.
                if (order.getServiceType().equals("1"))
                    intent.putExtra("type", "6");
                else if (order.getServiceType().equals("2"))
                    intent.putExtra("type", "7");
                else if (order.getServiceType().equals("3"))
                    intent.putExtra("type", "5");
                intent.putExtra("isCounselor", userEntity.getType());
                startActivityForResult(intent, CODE_REWARD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child leaves this screen open; request code 100 gets the same handling as
        // the two named codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100)
                finishOnRefreshChat();
            else if (requestCode == CODE_PJ)
                finishOnRefreshChat();
            else if (requestCode == CODE_REWARD)
                finishOnRefreshChat();
        }
    }

    public void finishOnRefreshChat() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that leaving always goes through setResult(RESULT_OK) rather
        // than the default cancelled finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishOnRefreshChat();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

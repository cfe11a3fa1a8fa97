/*
 * Shows the account balance with entries to the recharge history, recharge and withdrawal screens.
 * The balance is read from Account in onCreate and again on every onResume, and the withdrawal
 * button is enabled and restyled only when the balance is at least 50.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ExpandListActivity;
import com.app.pinealgland.entity.Account;

public class MyBalanceActivity extends BaseActivity {
	private ImageButton btn_cencel;// 返回
	private TextView recharge_list;// 充值记录
	private TextView tv_money;// 可提现金额
	private Button congzhiBtn;// 充值按钮
	private Button tixianBtn;// 提现按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		initView();
		initListener();
	}

	private void initView() {
		btn_cencel = (ImageButton) findViewById(R.id.btn_cencel);
		recharge_list = (TextView) findViewById(R.id.recharge_list);
		tv_money = (TextView) findViewById(R.id.tv_money);
		congzhiBtn = (Button) findViewById(R.id.congzhiBtn);
		tixianBtn = (Button) findViewById(R.id.tixianBtn);
		showMoney();
	}

	// 显示余额，并按余额设置提现按钮
	private void showMoney() {
		tv_money.setText(Account.getInstance().getMoney());

		//设置当账户余额达到50元时提现按钮可点击
		String money = Account.getInstance().getMoney();
		// A missing balance counts as 0, which keeps withdrawal disabled.
		if (money == null) {
			money = "0";
		}
		// E.g. "49.99" leaves the button disabled with grey text, while "50" or "50.00" enables
		// it.
		if (Double.parseDouble(money) >= 50) {
			tixianBtn.setEnabled(true);
			tixianBtn.setTextColor(Color.parseColor("#FFFFFF"));
			tixianBtn.setBackgroundResource(R.color.btn_default_color_normal);
		} else {
			tixianBtn.setEnabled(false);
			tixianBtn.setTextColor(Color.parseColor("#b0aea5"));
			tixianBtn.setBackgroundResource(R.color.white);
		}
	}

	// 点击事件
	private void initListener() {
		// 充值记录
		recharge_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyBalanceActivity.this,
						ExpandListActivity.class));
			}
		});

		// 充值
		congzhiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到到充值页面
				Intent intentProPertyIntent = new Intent(
						MyBalanceActivity.this, RechargeActivity.class);

				startActivity(intentProPertyIntent);
			}
		});

		// 提现
		tixianBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到提现界面
				Intent intent = new Intent(MyBalanceActivity.this,
						WithdrawActicity.class);
				startActivity(intent);
			}
		});

		// 返回
		btn_cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads Account so a balance updated while another screen was on top is shown on
		// return.
		showMoney();
	}

}

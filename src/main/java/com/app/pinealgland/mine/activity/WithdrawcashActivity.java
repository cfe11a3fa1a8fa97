/*
 * Lets the user choose how many of three gift kinds to cash out, shows each kind's money value and
 * a running total, and submits a withdrawal request. onCreate wires the views, then asks the
 * server for the user's gift balances and payout account. The reply fills the count fields, the
 * per-kind amounts and the total. Plus/minus buttons and focus-loss checks keep each count between
 * 0 and the fetched balance, and every change ends in total(). The payout method comes from the
 * server reply or from a result sent back by the ways screen, and the apply button posts counts,
 * total and method type.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GiftNumEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.MathUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawcashActivity extends BaseActivity implements View.OnClickListener {
	private EditText songzi;// 松子
	private EditText songhua;// 松花
	private EditText huafei;// 话费
	private TextView szteview;// 松子金额
	private TextView shteview;// 松花金额
	private TextView hfteview;// 话费金额
	private TextView total_teview;// 总金额

	private TextView apply_type;// 支付宝,银行卡
	private TextView apply_num;// 卡号
	/**
	 * Payout method sent as withdrawType. It is 1 by default, becomes 2 when the fetched alipay
	 * name is empty, or takes the result code returned by the ways screen.
	 */
	private int applytype = 1;
	private String alipay_name;
	private String alipay_account;
	private String bank_name;
	private String bank_card_no;
	/**
	 * Gift balances from the server as decimal strings. They are null until the info request
	 * finishes and "0" after it fails. The focus checks skip while they are null; the plus buttons
	 * and apply parse them, so they need a value by then.
	 */
	private String gift1_total;
	private String gift2_total;
	private String gift3_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawcash);
        findview();
		// Runs after findview because the reply writes into the views looked up there.
		postGiftinfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the views and makes this activity the click handler for the six plus/minus buttons,
	 * the method area and its image, the apply button and the record link; the close button just
	 * finishes. The three focus listeners clamp each count when its field loses focus.
	 */
	public void findview() {

		apply_type = (TextView) findViewById(R.id.apply_type);// 支付宝
		apply_num = (TextView) findViewById(R.id.apply_num);// 卡号
		ImageView type_img = (ImageView) findViewById(R.id.type_img);
		RelativeLayout applyTypeArea = (RelativeLayout) findViewById(R.id.apply_type_area);// 支付宝、银行卡区域
		TextView applytev = (TextView) findViewById(R.id.apply_tev);// 提现记录
		ImageButton rebackBtn = (ImageButton) findViewById(R.id.btn_cencel);// 关闭
		ImageButton btnszjia = (ImageButton) findViewById(R.id.gif1_btnjia);
		songzi = (EditText) findViewById(R.id.gif1);
		ImageButton btnszjian = (ImageButton) findViewById(R.id.gif1_btnjian);
		szteview = (TextView) findViewById(R.id.songzi_teview);

		ImageButton btnshjia = (ImageButton) findViewById(R.id.gif2_btnjia);
		songhua = (EditText) findViewById(R.id.gif2);
		ImageButton btnshjian = (ImageButton) findViewById(R.id.gif2_btnjian);
		shteview = (TextView) findViewById(R.id.songhua_teview);

		ImageButton btnhfjia = (ImageButton) findViewById(R.id.gif3_btnjia);
		huafei = (EditText) findViewById(R.id.gif3);
		ImageButton btnhfjian = (ImageButton) findViewById(R.id.gif3_btnjian);
		hfteview = (TextView) findViewById(R.id.huafei_teview);

		total_teview = (TextView) findViewById(R.id.total_teview);
		// The total shows "0" until the gift info reply arrives and total() runs.
		total_teview.setText("0");
		Button apply_btn = (Button) findViewById(R.id.apply_btn);
		btnszjia.setOnClickListener(this);
		btnszjian.setOnClickListener(this);

		btnshjia.setOnClickListener(this);
		btnshjian.setOnClickListener(this);

		btnhfjia.setOnClickListener(this);
		btnhfjian.setOnClickListener(this);
		applyTypeArea.setOnClickListener(this);

		type_img.setOnClickListener(this);
		apply_btn.setOnClickListener(this);
		applytev.setOnClickListener(this);
		rebackBtn.setOnClickListener(new View.OnClickListener() {// 关闭
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Only logs touches and returns false, so the EditText still handles the touch as usual.
		songzi.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Log.e("抬起", "抬起");
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.e("按下", "按下");
						}
						return false;
					}
				});
		// On losing focus once balances are loaded: an empty field becomes "0" with amount "0.00";
		// a count from 0 up to one below the balance stays; anything else, including a count equal
		// to the balance or a negative one, becomes the balance.
		songzi.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 失去焦点检查

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus && gift1_total != null) {
							// This full-balance amount is overwritten in every branch below.
							Double std = Integer.valueOf(gift1_total) * 0.1;
							szteview.setText("" + std);
							if (songzi.getText().length() == 0) {
								songzi.setText("0");
								szteview.setText("0.00");
							} else {
								if (Integer.valueOf(songzi.getText()
										.toString()) >= 0
										&& Integer.valueOf(songzi.getText()
												.toString()) < Integer
												.valueOf(gift1_total)) {
									songzi.setText(songzi.getText().toString());
									// One gift1 unit is worth 0.1, and the appended "0" pads the
									// single decimal, e.g. 25 gives 2.5 then "2.50".
									szteview.setText(Integer.valueOf(songzi
											.getText().toString()) / 10.0 + "0");
								} else {
									songzi.setText(gift1_total);
									szteview.setText(Integer.valueOf(songzi
											.getText().toString()) / 10.0 + "0");
								}
							}
							total();
						}
					}
				});
		// Same clamp as the first field. Here the amount equals the count with ".00" appended,
		// e.g. 7 gives "7.00".
		songhua.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 失去焦点检查

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus && gift2_total != null) {
							if (songhua.getText().length() == 0) {
								songhua.setText("0");
							} else {
								if (Integer.valueOf(songhua.getText()
										.toString()) >= 0
										&& Integer.valueOf(songhua.getText()
												.toString()) < Integer
												.valueOf(gift2_total)) {
									songhua.setText((songhua.getText()
											.toString()));
								} else {
									songhua.setText(gift2_total);
								}
							}
							shteview.setText(Integer.valueOf(songhua.getText()
									.toString()) + ".00");
							total();
						}
					}
				});

		// Same clamp again. Each unit is worth 8, e.g. 3 gives "24.00"; the amount set first is
		// replaced after the clamp.
		huafei.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 失去焦点检查

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus && gift3_total != null) {
							hfteview.setText(Integer.valueOf(gift3_total) * 8
									+ ".00");
							if (huafei.getText().length() == 0) {
								huafei.setText("0");
							} else {
								if (Integer.valueOf(huafei.getText().toString()) >= 0
										&& Integer.valueOf(huafei.getText()
												.toString()) < Integer
												.valueOf(gift3_total)) {
									huafei.setText(huafei.getText().toString());
								} else {
									huafei.setText(gift3_total);
								}
							}
							hfteview.setText(Integer.valueOf(huafei.getText()
									.toString()) * 8 + ".00");

							total();
						}
					}
				});
	}

	/**
	 * 计算所有提现的总金额
	 */
	public void total() {
		// Updates only when all three fields are non-empty; otherwise the label keeps its last
		// value. The sum is computed as a double, a/10.0 + b + c*8, and then "0" is appended. For
		// example, 25, 7 and 3 give 2.5 + 7 + 24 = 33.5, shown as "33.50".
		if (songzi.getText().length() != 0 && songhua.getText().length() != 0
				&& huafei.getText().length() != 0) {
			total_teview.setText(Integer.valueOf(songzi.getText().toString())
					/ 10.0 + Integer.valueOf(songhua.getText().toString())
					+ Integer.valueOf(huafei.getText().toString()) * 8 + "0");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_tev:
			startActivity(new Intent(this, WithdrawRecordActivity.class));
			break;
		// The result is handled in onActivityResult by its result code, not by this request code.
		case R.id.apply_type_area:
			Intent intent = new Intent();
			intent.setClass(this, WithDrawWaysActivity.class);
			startActivityForResult(intent, 1);
			break;
		// An empty field only shows a hint. A count above zero drops by one; a count at zero or
		// below is set to "0". Either way the amount and the total are refreshed.
		case R.id.gif1_btnjian:
			if (songzi.getText().length() == 0) {
				showToast("请输入松子个数", false);
			} else {
				if (Integer.valueOf(songzi.getText().toString()) > 0) {
					songzi.setText(""
							+ (Integer.valueOf(songzi.getText().toString()) - 1));
					szteview.setText(Integer.valueOf(songzi.getText().toString())
							/ 10.0 + "0");
					total();
				} else {
					songzi.setText("0");
					szteview.setText(Integer.valueOf(songzi.getText().toString())
							/ 10.0 + "0");
					total();
				}
			}
			break;
		// Adds one only while the count is below the balance; at the balance it shows an
		// out-of-stock toast instead.
		case R.id.gif1_btnjia:
			if (songzi.getText().length() == 0) {
				showToast("请输入松子个数", false);
			} else {
				if (Integer.valueOf(songzi.getText().toString()) < Integer
						.valueOf(gift1_total)) {
					songzi.setText(""
							+ (Integer.valueOf(songzi.getText().toString()) + 1));
					szteview.setText(Integer.valueOf(songzi.getText().toString())
							/ 10.0 + "0");
					total();
				} else {
					showToast("呜呜没有更多松子了", false);
				}
			}
			break;

		case R.id.gif2_btnjian:
			if (songhua.getText().length() == 0) {
				showToast("请输入松花个数", false);
			} else {
				if (Integer.valueOf(songhua.getText().toString()) > 0) {
					songhua.setText(""
							+ (Integer.valueOf(songhua.getText().toString()) - 1));
					shteview.setText(Integer.valueOf(songhua.getText()
							.toString()) + ".00");
					total();
				} else {
					songhua.setText("0");
					shteview.setText(Integer.valueOf(songhua.getText()
							.toString()) + ".00");
					total();
				}
			}
			break;
		case R.id.gif2_btnjia:
			if (songhua.getText().length() == 0) {
				showToast("请输入松花个数", false);
			} else {
				if (Integer.valueOf(songhua.getText().toString()) < Integer
						.valueOf(gift2_total.toString())) {
					songhua.setText(""
							+ (Integer.valueOf(songhua.getText().toString()) + 1));
					shteview.setText(Integer.valueOf(songhua.getText()
							.toString()) + ".00");
					total();
				} else {
					showToast("呜呜没有更多松花了", false);
				}
			}
			break;
		case R.id.gif3_btnjian:
			if (huafei.getText().length() == 0) {
				showToast("请输入通话礼包个数", false);
			} else {
				if (Integer.valueOf(huafei.getText().toString()) > 0) {
					huafei.setText(""
							+ (Integer.valueOf(huafei.getText().toString()) - 1));
					hfteview.setText(Integer.valueOf(huafei.getText().toString())
							* 8 + ".00");
					total();
				} else {
					huafei.setText("0");
					hfteview.setText(Integer.valueOf(huafei.getText().toString())
							* 8 + ".00");
					total();
				}
			}
			break;
		case R.id.gif3_btnjia:
			if (huafei.getText().length() == 0) {
				showToast("请输入通话礼包个数", false);
			} else {
				if (Integer.valueOf(huafei.getText().toString()) < Integer
						.valueOf(gift3_total.toString())) {
					huafei.setText(""
							+ (Integer.valueOf(huafei.getText().toString()) + 1));
					hfteview.setText(Integer.valueOf(huafei.getText().toString())
							* 8 + ".00");
					total();
				} else {
					showToast("呜呜没有更多话费了", false);
				}

			}
			break;
		// Submits only when every field is filled, each count is at most its balance and the
		// account type is "1". Otherwise it shows a toast.
		case R.id.apply_btn:// 申请提现
			if (songzi.getText().length() == 0
					|| songhua.getText().length() == 0
					|| huafei.getText().length() == 0) {
				showToast("请输入正确的礼物个数再提交申请>.<", false);
			} else {
				if (Integer.valueOf(songzi.getText().toString()) <= Integer
						.valueOf(gift1_total.toString())
						&& Integer.valueOf(songhua.getText().toString()) <= Integer
								.valueOf(gift2_total.toString())
						&& Integer.valueOf(huafei.getText().toString()) <= Integer
								.valueOf(gift3_total.toString())) {
					if (Account.getInstance().getType().equals("1")) {
						postApplyCash();
					} else {
						showToast("目前只有慧员才可进行提现，赶紧申请吧.", false);
					}
				} else {
					showToast("请输入正确的礼物个数再提交申请>.<", false);
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode: 1 means alipay and 2 means bank card, each showing the "cardnum"
		// extra. Any other code, such as RESULT_CANCELED (0), leaves the method unchanged.
		switch (resultCode) {
		case 1:
			applytype = resultCode;
			Log.v("支付宝", "" + resultCode);
			apply_type.setText("支付宝");
			data.getStringExtra("cardnum");
			apply_num.setText(data.getStringExtra("cardnum"));
			break;
		case 2:
			applytype = resultCode;
			Log.v("银行卡", "" + resultCode);
			apply_type.setText("**银行卡");
			data.getStringExtra("cardnum");
			apply_num.setText(data.getStringExtra("cardnum"));
			break;
		}
	}

	private void postApplyCash() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(Account.getInstance().getUid()));
		// totalMoney is the label text, so it reflects the last total() call and not a fresh sum.
		map.put("totalMoney", total_teview.getText().toString());
		// 礼物1类型
		map.put("gift1", "1001");
		map.put("gift1Num", songzi.getText().toString());
		// 礼物2类型
		map.put("gift2", "1002");
		map.put("gift2Num", songhua.getText().toString());
		// 礼物3类型
		map.put("gift3", "1003");
		map.put("gift3Num", huafei.getText().toString());
		/** 1：支付宝， 2：银行卡 */
		map.put("withdrawType", "" + applytype);
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("https://www.app.example/app/withdraw/giftApply", params,
				new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
                        showToast("上传成功："+total_teview.getText().toString(),false);
					}

					@Override
					protected void onFail(Throwable error, String code,
                                          String msg) {
						// Server code "1000" gets the once-a-month message; every other failure
						// gets the network message.
						if (code.equals("1000")) {//一个月内已申请过
							showToast("亲一个月只能申请一次哦，感谢您对星光的支持！", false);
						}else{
							showToast(">.<亲网络出现异常请检查网络", false);
						}


					}
				});
	}

	/**
	 * 获取礼物信息
	 */
	private void postGiftinfo() {
		// Posts the uid and, on success, stores the account strings and balances, then fills the
		// method area, the counts, the amounts and the total.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(Account.getInstance().getUid()));
		RequestParams params = HttpClient.getRequestParams(map);
		new GiftNumEntity();
		HttpClient.postAsync("http://www.app.example/app/withdraw/giftInfoByUid", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				Log.e("0","0");
				MyLog.v(response + "1");
				try {
					JSONObject data = response.getJSONObject("data");

					// getString throws JSONException when a key is missing; the catch below sends
					// that to onFail.
					alipay_name = data.getString("alipay_name");
					alipay_account = data.getString("alipay_account");
					bank_name = data.getString("bank_name");
					bank_card_no = data.getString("bank_card_no");

					gift1_total = data.getString("gift1_total");
					gift2_total = data.getString("gift2_total");
					gift3_total = data.getString("gift3_total");

					// An empty alipay name switches to the bank card and sets applytype to 2.
					// Otherwise alipay is shown and applytype keeps its current value.
					if (alipay_name.length() == 0) {
						applytype = 2;
						apply_type.setText(bank_name);
						apply_num.setText(bank_card_no);
					}else {
						apply_type.setText(alipay_name);
						apply_num.setText(alipay_account);
					}

					// Each count starts at the full balance, so the initial total is the whole
					// withdrawable amount.
					songzi.setText(gift1_total);
					songhua.setText(gift2_total);
					huafei.setText(gift3_total);
					float szd = MathUtil.floatMultiply(Integer.valueOf(gift1_total), 0.1);
					// A fractional product gets one "0" appended; a whole product gets ".00".
					if (szd % 1 > 0) {
						Log.e("","成功>0");
						szteview.setText(MathUtil.formatMoney(szd) + "0");
					} else {
						Log.e("","成功<=0");
						szteview.setText(MathUtil.formatMoney(szd) + ".00");
					}

					shteview.setText(gift2_total + ".00");
					hfteview.setText(Integer.valueOf(gift3_total) * 8 + ".00");

					total();

				} catch (JSONException e) {
					e.printStackTrace();
					// Reuses the failure path, so a malformed reply also zeroes the balances and
					// shows the toast.
					onFail(e, "", e.getMessage());
				}


			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				// With the balances at "0", the focus checks run and the buttons parse without
				// error, and every count is clamped to zero.
				gift1_total = "0";
				gift2_total = "0";
				gift3_total = "0";
				showToast("(>.<)亲网络出现异常请检查网络", true);
			}
		});

	}
}

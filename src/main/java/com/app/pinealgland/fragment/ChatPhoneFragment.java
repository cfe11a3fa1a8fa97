/*
 * Drives the call panel that ChatActivity hosts for one chat, choosing labels, timer text and
 * buttons from the attached OrderEntity and from whether the current user is its buyer. A call
 * starts by opening CallInActivity, after the order status and a two-second throttle are checked.
 * The host pushes an order with setOrderEntity, which only raises isReFlashOrder; reflashOrder
 * then reloads used seconds, the switch-line button and the view. Used seconds are kept in
 * SharePref under the order id. Ending the service goes through a confirm dialog to
 * setCallRelease, which reports status "3" and opens evaluation once hadFinish is set or the
 * stored seconds reach the order's service duration.
 */
package com.app.pinealgland.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.CallInActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.EvaluatePhoneActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.cppphone.CCPHelper;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.ToastHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The inflated root is kept for the fragment's whole life, so views found in onViewCreated are the
 * same objects each time the view is recreated.
 */
public class ChatPhoneFragment extends BaseFragment {
	private ImageView btnPhone;
	private TextView btnStop;
	private TextView btnKefu,statusLabel;
	private Button btnSLine;
	private Button btnBuyTips;

	/**
	 * Reset by getStatusRecord and onDestroyView; gotoPingjia reports it as actualVideoTime "1" or
	 * "0".
	 */
	private boolean isSLine = false;
	/**
	 * The customer-service button dials only while this is null; setCallRelease clears it.
	 */
	public String callid;

	/**
	 * build passes the "uid" bundle value here; setUid can replace it later.
	 */
	@SuppressLint("ValidFragment")
	public ChatPhoneFragment(String uid) {
		this();
		this.uid = uid;
	}

	public ChatPhoneFragment() {
		super();
	}

	public static ChatPhoneFragment build(Bundle bd) {
		String uid = bd.getString("uid");
		return new ChatPhoneFragment(uid);
	}

	private TextView callTimeLabel, tipsLabel;
	private View root;
	/**
	 * jumpCall opens a call only while this is 0 or 8, and a consultant in a call sees "通话服务"
	 * while it is 0.
	 */
	private int  callState;
	private boolean isCalling = false;
	/**
	 * Millisecond timestamp of the last launched call, used by jumpCall's two-second throttle.
	 */
	private long lastCallTime = 0;/** 上次拨打时间 */
	private String uid;
	private ChatActivity activity;
	
	private TimerTask	task;
	/**
	 * Seconds, loaded from the order's actual duration; setBuyerTime subtracts it from the service
	 * duration.
	 */
	private int		timeUsed		= 0;	// 已用时间
	private int		timeCurrent	= 0;	// 实际使用时间
	private int		actualSLTime	= 0;
	private int		actualNetTime	= 0;
	/**
	 * Set by setOrderEntity and cleared by reflashOrder, so the host can tell a pushed order has
	 * not yet been applied to the view.
	 */
	private boolean		isReFlashOrder	= false;

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ChatActivity, otherwise this cast throws; most methods below
		// dereference this field.
		activity = (ChatActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnPhone = (ImageView) view.findViewById(R.id.btnPhone);
		btnStop = (TextView) view.findViewById(R.id.btnStop);
		btnKefu = (TextView) view.findViewById(R.id.btnkefu);
		btnSLine = (Button) view.findViewById(R.id.btnChange);
		btnBuyTips = (Button) view.findViewById(R.id.btn_buyTips);
		// setFlags replaces all paint flags, so anti-aliasing has to be switched back on after the
		// underline is set.
		btnStop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnStop.getPaint().setAntiAlias(true);
		btnKefu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnKefu.getPaint().setAntiAlias(true);
		statusLabel = (TextView) view.findViewById(R.id.statusLabel);
		tipsLabel = (TextView) view.findViewById(R.id.chat_tixing);
		callTimeLabel = (TextView) view.findViewById(R.id.callTimeLabel);
		// onViewCreated runs before onActivityCreated, so activity may still be null here and the
		// no-order branch then draws nothing until a later refresh.
		updateViewStatus();
		btnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Ending the service is ignored while a call is in progress.
					if (!isCalling()) {
						showFinishServiceTips();
					}
			}
		});

		btnKefu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(callid==null){
					// ACTION_DIAL only fills in the dialer; the user still has to place the call.
					Intent intentKefu = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
					intentKefu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intentKefu);
				}else{
					showToast("通话服务中，请稍后联系客服",false);
				}
			}
		});

		btnSLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-zero errorNum keeps the call off the Agora path and forwards the number to
				// the call screen.
				jumpCall(6);
			}
		});
		btnBuyTips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnBuyTips.setVisibility(View.INVISIBLE);
			}
		});
		btnPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpCall(0);
			}

		});
	}
 /*跳转拨打函数*/
	private void jumpCall(int errorNum) {
		// Stays disabled until setCallRelease enables it again.
		btnSLine.setEnabled(false);
		btnBuyTips.setVisibility(View.INVISIBLE);
		cancelShutDown();

		if (orderEntity != null) {
			// Status "0" sends the buyer to payment, "3" to evaluation, and any other value tries
			// a call.
			if ("0".equals(orderEntity.getServiceStatus())) {
				// 买家待付款,去付款
				activity.gotoPaid("1");
				MobclickAgent.onEvent(getActivity(), "chatbuttonorder");
			} else if ("3".equals(orderEntity.getServiceStatus())) {
				// 去评价
				gotoPinjiaImpl();
			}else {
				tipsLabel.setVisibility(View.INVISIBLE);
				if (callState==0||callState==8) {

					if(((ChatActivity) getActivity()).isBlack().equals("2")){ //对方黑名单
						ToastHelper.toast(getActivity(),"对方预约已满");
					}else if (System.currentTimeMillis() - lastCallTime < 2000) {
						ToastHelper.toast(activity, "请2秒后再拨打");
					} else {
						// Stamped before launching, so a second tap during the screen change is
						// throttled.
						lastCallTime = System.currentTimeMillis();
						sendMsgToOnlineUser();

						Intent intent = new Intent(getActivity(), CallInActivity.class);
						String icon = User.getUserPic(uid, "big.png");
						String name = activity.getChatTitle();
						intent.putExtra("isPlayer", true);
						intent.putExtra("isVideoVersion",activity.getIsVideoVersion());
						// Four values are packed into one extra, joined with "-".
						intent.putExtra("userName", uid + "-" + icon + "-" + name + "-" + serviceType);

						// 可用声网、为通话服务且首次拨打时使用声网，否则使用原有的 VoIP 账号
						if(activity.isCanUseAgora()&&serviceType.equals("1")&&errorNum==0){
							intent.putExtra("isAgora",true);
							intent.putExtra("voipAccount",orderEntity.getId()+"_"+System.currentTimeMillis());// 每次使用不同的ID
						}else{
							// Fallback path: the user's CCP VoIP account, with errorNum passed
							// along.
							intent.putExtra("voipAccount", activity.user.getUserCpp().getVoipAccount());
							intent.putExtra("errorNum",errorNum);
						}

						intent.putExtra("phoneNumber", activity.user.getMobile());
						startActivity(intent);
						// The chat screen is closed once the call screen has been started.
						activity.finishActivity();
					}
				}
			}
		} else {
			// Without an order: a blacklisted peer gets a toast, a peer of type other than "1"
			// gets the gift panel, and type "1" goes to payment.
			if(((ChatActivity) getActivity()).isBlack().equals("2")){ //对方黑名单
				ToastHelper.toast(getActivity(),"对方预约已满");
			}else {
				if (!activity.user.getType().equals("1")) {
					activity.chatMessageFm.gotoGift(activity.user, activity.getSid(), R.id.rb1);
				} else {
					activity.gotoPaid("1");
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the call buttons for a non-buyer only.
		stopCount();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) root.getParent()).removeView(root);
		isSLine = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private OrderEntity orderEntity;
	private boolean hadFinish = false;
	private String serviceType = "1";
	/**
	 * Only stores the order; nothing is redrawn until reflashOrder runs.
	 */
	public void setOrderEntity(OrderEntity orderEntity) {
		this.orderEntity = orderEntity;
		isReFlashOrder = true;
	}

	public boolean isReFlashOrder() {
		return isReFlashOrder;
	}

	/**
	 * Without an order only the view is redrawn; with one, the switch-line button and used time
	 * are reloaded first.
	 */
	public void reflashOrder() {
		isReFlashOrder = false;
		if (orderEntity != null) {
			updateBtnChangeState();
			getUsedTime();
		}
		updateViewStatus();
	}

	private void getUsedTime() {
		// Integer.valueOf throws NumberFormatException if the actual duration is not a decimal
		// integer.
		final int serverTime = Integer.valueOf(orderEntity.getActualDuration());
		SharePref.getInstance().setCallTime(orderEntity.getId(), serverTime);
		getStatusRecord();

		// A zero or negative server value is stored and used as 0, so the timer never starts from
		// a negative count.
		if (serverTime <= 0) {
			timeUsed = 0;
			SharePref.getInstance().setCallTime(orderEntity.getId(), 0);
		} else {
			timeUsed = serverTime;
			if (orderEntity.isBuyUser() && !orderEntity.getOrderType().equals("2") && !activity.user.getMobile().equals("") && !orderEntity.getOrderType().equals("3")) {
			}
		}
		btnBuyTips.setVisibility(View.INVISIBLE);
		updateViewStatus();
	}

	/**
	 * Each hint is shown at most three times: a stored count of 2 shows it and saves 3, after
	 * which it stays hidden. Any exception is swallowed, leaving the hints unchanged.
	 */
	public void displayGuideTips() {
		int showBuyTipsTimes = SharePref.getInstance().getCallTime("showBuyTipsTimes");
		int showGiftTipsTimes = SharePref.getInstance().getCallTime("showGiftTipsTimes");
		try {
			// The two checks test opposite user types, so at most one hint text is applied per
			// call.
			if (showBuyTipsTimes < 3&&activity.user.getType().equals("1")&&orderEntity == null) {
				btnBuyTips.setVisibility(View.VISIBLE);
				showBuyTipsTimes++;
				SharePref.getInstance().setCallTime("showBuyTipsTimes", showBuyTipsTimes);
			}
			if (showGiftTipsTimes < 3&&!activity.user.getType().equals("1")&&orderEntity == null) {
				btnBuyTips.setText("点击可送她通话礼包");
				btnBuyTips.setVisibility(View.VISIBLE);
				showGiftTipsTimes++;
				SharePref.getInstance().setCallTime("showGiftTipsTimes", showGiftTipsTimes);
			}
		} catch (Exception e) {

		}
	}

	private void getStatusRecord() {
			isSLine = false;
	}

	/*拨打时通知在线用户*/
	private void sendMsgToOnlineUser() {
		{
			Map<String,String> params=new HashMap<>();
			params.put("toSubUid",uid);
			params.put("to",activity.getOnlineUid());
			params.put("from", Account.getInstance().getUid());
			RequestParams requestParams = HttpClient.getRequestParams(params);
			HttpClient.postAsync("http://www.app-backend.example/app/notice/OfflineNoticeNew", requestParams, new HttpResponseHandler() {
				@Override
				protected void onSuccess(JSONObject response) {
				}

				@Override
				protected void onFail(Throwable error, String code, String msg) {

				}
			});
		}
	}

	public void setIsCalling(boolean b) {
		isCalling = b;
	}

	public boolean isCalling() {
		return isCalling;
	}

	private void showFinishServiceTips() {
		Dialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("确定结束服务吗？")
				.setMessage("您确定结束本次服务吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// hadFinish must be set before setCallRelease, which reads it to decide on
						// evaluation.
						hadFinish = true;
						stopCount();
						setCallRelease();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/** 取消定时任务 */
	private void cancelShutDown() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	private void gotoPingjia() {

		// Resets this chat's stored unread-message count to "0".
		SharePref.getInstance().saveString(Account.getInstance().getUid() + "_msgCount_" + activity.user.getUid(), "0");
		// 判断是否是买家
		if (orderEntity.isBuyUser()) {
			// The used seconds are those the call screen keeps for the order. Whole minutes by
			// integer division: 125 seconds gives 2, which is stored as the actual duration once
			// the update succeeds.
			timeCurrent = SharePref.getInstance().getCallTime(orderEntity.getId());
			final  int t=timeCurrent/60;
			String actualVideoTime = isSLine ? "1" : "0";
			// Reports status "3" with the used seconds and line data through the host; the local
			// order is changed only after the server accepts it.
			activity.updateOrderStatus(orderEntity, "3", timeCurrent, actualVideoTime, actualNetTime, actualSLTime, new ChatActivity.UpdateOrderStateCallBack() {
				@Override
				public void onUpdateSuccess(String newState) {
					orderEntity.setServiceStatus("3");
					orderEntity.setActualDuration(String.valueOf(t));
					// After success the stored seconds and paid flags are cleared, so the panel
					// stops treating the order as active before evaluation opens.
					SharePref.getInstance().setCallTime(orderEntity.getId(), 0);
					timeCurrent = 0;
					hadFinish = false;
					activity.chatMessageFm.adapter.setIsCallPaid(false);
					activity.chatMessageFm.adapter.setIsTextPaid(false);
					activity.chatMessageFm.adapter.setIsVideoPaid(false);
					updateViewStatus();
					gotoPinjiaImpl();

				}

				@Override
				public void onUpdateFail(String newState) {
					// On failure only hadFinish is cleared, so ending can be tried again.
					hadFinish = false;
				}
			});
		} else {
			// A seller clears the stored time and sees the completed label, with no order update
			// sent.
			SharePref.getInstance().setCallTime(orderEntity.getId(), 0);
			timeUsed = 0;
			statusLabel.setText("服务已完成");
			statusLabel.setEnabled(false);
		}

	}

	private void gotoPinjiaImpl() {
		// Order type "2" is evaluated by the host; every other type, and a null order, opens
		// EvaluatePhoneActivity with request code ChatPresenter.REQUEST_CODE_PINGJIA, whose result
		// goes to the host activity.
		if (orderEntity != null && orderEntity.getOrderType().equals("2")) {
			activity.gotoPingjia(orderEntity.getId(), orderEntity.getBuy_uid());
		} else {
			Intent intent = new Intent(activity, EvaluatePhoneActivity.class);
			intent.putExtra("user", activity.user);
			intent.putExtra("order", orderEntity);
			intent.putExtra("sid", activity.getSid());
			activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_PINGJIA);
		}
	}

	/**
	 * Hides the call buttons only when an order exists and the user is not its buyer.
	 */
	private void stopCount() {
		if (orderEntity != null && !orderEntity.isBuyUser()) {
			btnPhone.setVisibility(View.INVISIBLE);
			btnStop.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated only once; later calls return the same root.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_chat_phone, container, false);
		}
		return root;
	}

	public void isVisibility(){
			btnSLine.setVisibility(View.VISIBLE);

	}
	/**
	 * Public constants that the code shown here does not read.
	 */
	public static final String ACTION_SLINE_TIPS = "phone_call_notice";
	public static final String SLINE_TIPS_TITLE = "已选择星叶专线服务";
	public static final String SLINE_TIPS_CONTENT = "将会有400-0000-000来电，请不要拒接哦。";

	private void updateViewStatus() {
		if (orderEntity == null) {
			if (activity != null && activity.user != null) {
				// With no order, a user type other than "1" gets the gift state and a zero timer,
				// and type "1" gets the call-button view.
				if (!activity.user.getType().equals("1")) {
					sendGift();
					callTimeLabel.setText("00:00:00");
				} else {
					if ("1".equals(activity.user.getType())) {
						showConsultantNoOrderView();
					}
				}
			}
		} else {
			if (orderEntity.isBuyUser()) {
				// 买家

				if(orderEntity.getServiceType().equals("3")){
					serviceType = "2";
				}else{
					serviceType = "1";
				}
				if ("0".equals(orderEntity.getServiceStatus())) {
					// 待付款
					showBuyerNoPaidView();
				} else if ("3".equals(orderEntity.getServiceStatus())) {
					/* 待评价 */
					showBuyerAppraise();
				} else if ("2".equals(orderEntity.getServiceStatus())) {
					/* 服务暂停中 */
					String time = CCPHelper.fromDuration(timeUsed * 1000);
					callTimeLabel.setText(time);
					statusLabel.setVisibility(View.VISIBLE);
					statusLabel.setText("服务暂停中");
					statusLabel.setEnabled(false);
					btnKefu.setVisibility(View.VISIBLE);
					btnStop.setVisibility(View.VISIBLE);
					tipsLabel.setVisibility(View.INVISIBLE);
				} else {
					//服务中
					if (isCombo()) {
						if("3".equals(orderEntity.getServiceType()))
							statusLabel.setText("您已购买视频服务，有效时间" + (orderEntity.getOrderCallLongTime()));
						else
							statusLabel.setText("您已购买通话服务，有效时间" + (orderEntity.getOrderCallLongTime()));

					}else {
						if("3".equals(orderEntity.getServiceType()))
							statusLabel.setText("您已购买视频服务，有效时间为24小时");
						else
							statusLabel.setText("您已购买通话服务，有效时间为24小时");

					}
					statusLabel.setVisibility(View.VISIBLE);
					btnStop.setVisibility(View.VISIBLE);
					statusLabel.setEnabled(false);
					btnKefu.setVisibility(View.VISIBLE);
					tipsLabel.setVisibility(View.INVISIBLE);
				}
			} else {
				// 顾问
				if (isCalling()) {
					btnBuyTips.setVisibility(View.INVISIBLE);
					btnPhone.setVisibility(View.INVISIBLE);
					btnStop.setVisibility(View.INVISIBLE);
					btnKefu.setVisibility(View.INVISIBLE);
					tipsLabel.setVisibility(View.INVISIBLE);
					setBuyerTime();
					statusLabel.setText("通话中");
					statusLabel.setTextColor(getResources().getColor(R.color.gray_pressed));
					statusLabel.setVisibility(View.VISIBLE);
					// While callState is 0 this replaces the "通话中" text set just above.
					if (callState==0){
						statusLabel.setText("通话服务");
					}
					statusLabel.setEnabled(false);
				} else {
					setBuyerTime();
					btnBuyTips.setVisibility(View.INVISIBLE);
					btnPhone.setVisibility(View.INVISIBLE);
					btnStop.setVisibility(View.INVISIBLE);
					btnKefu.setVisibility(View.INVISIBLE);
					tipsLabel.setVisibility(View.INVISIBLE);
					statusLabel.setText("通话服务");
					statusLabel.setEnabled(false);
				}
			}
		}
	}

	public void showBuyerAppraise() {//已完成，请评价
		statusLabel.setText("已完成，请评价");
		btnStop.setVisibility(View.GONE);
		btnKefu.setVisibility(View.GONE);
		statusLabel.setVisibility(View.VISIBLE);
		statusLabel.setEnabled(false);
		tipsLabel.setVisibility(View.INVISIBLE);
	}

	public void showBuyerNoPaidView() {
		statusLabel.setVisibility(View.INVISIBLE);
		statusLabel.setEnabled(true);
		tipsLabel.setVisibility(View.INVISIBLE);
	}

	public void showConsultantNoOrderView() {
		btnPhone.setBackgroundResource(R.drawable.handup_up);
		btnPhone.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.GONE);
		btnKefu.setVisibility(View.GONE);
		btnSLine.setVisibility(View.GONE);
		btnBuyTips.setVisibility(View.VISIBLE);
		statusLabel.setVisibility(View.GONE);
		tipsLabel.setVisibility(View.VISIBLE);
		callTimeLabel.setText(conVertUsedTime2Str());
	}

	private void sendGift() {
		statusLabel.setText("点击赠送礼物");
		statusLabel.setVisibility(View.INVISIBLE);
		statusLabel.setEnabled(true);
	}

	/**
	 * Also resets timeUsed to 0, so the no-order view always shows a zero timer.
	 */
	private String conVertUsedTime2Str() {
		timeUsed = 0;// 语音直接变为0
		return CCPHelper.fromDuration(timeUsed * 1000);
	}

	private void setBuyerTime() {
		// Remaining seconds, e.g. a duration of 1800 with 600 used gives 1200, shown from 1200000
		// ms; it is negative if the used time exceeds the duration.
		final int time = Integer.valueOf(orderEntity.getServiceDuationSecond() - timeUsed);
		String t = CCPHelper.fromDuration(time * 1000);
		callTimeLabel.setText(t);
	}

	private boolean isCombo() {
		// Pack types "1", "2" and "3" count as combos; any other value, including null, does not.
		return "1".equals(orderEntity.getPackType()) || "2".equals(orderEntity.getPackType()) || "3".equals(orderEntity.getPackType());
	}

	public void updateBtnChangeState() {
		if (orderEntity != null) {
			// The first visit stores a fail count of "0" and hides the switch button.
			if (SharePref.getInstance().getString(orderEntity.getId() + "_fail")==null){
				// 第一次进入
				SharePref.getInstance().saveString(orderEntity.getId() + "_fail", "0");
				btnSLine.setVisibility(View.GONE);
			}else {
				// 失败次数大于0、对方类型为"1"且已绑定手机时保留切换按钮，否则隐藏
				int failCount = Integer.parseInt(SharePref.getInstance().getString(orderEntity.getId() + "_fail"));
				if (failCount > 0&&activity.user.getType().equals("1")&&!activity.user.getMobile().equals("")) {

				} else {
					btnSLine.setVisibility(View.GONE);
                }
            }
			if (timeUsed > 0 && !orderEntity.getOrderType().equals("2")&& orderEntity.isBuyUser() && !activity.user.getMobile().equals("")) {
			}
		}
	}

/*通话结束，服务已结束或时长用完时去评价*/
	public void setCallRelease() {
		// Clears the call state first, then opens evaluation when the user ended the service or
		// the stored seconds reach the duration: 1800 stored against 1800 qualifies.
		isCalling = false;
		if (orderEntity != null) {
			final int usedTime = SharePref.getInstance().getCallTime(orderEntity.getId());
			callid=null;
			if (hadFinish) {
				gotoPingjia();
			} else if (usedTime >= orderEntity.getServiceDuationSecond()) {
				gotoPingjia();
			}
		}
		// Re-enables the switch button disabled by jumpCall, with or without an order.
		btnSLine.setEnabled(true);
	}


}

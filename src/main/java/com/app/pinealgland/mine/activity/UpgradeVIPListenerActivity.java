/*
 * Collects the material for an upgrade application and submits it from the header's right button.
 * The material is voice recordings, two photo uploads and a text answer. A presenter built from
 * the launching intent by createPresender owns the upload state and the request. This activity
 * implements IUpgradeViPListenerView, which the presenter can use to fill question texts, show
 * dialogs and progress, and report success or failure. Row clicks start recording or photo flows,
 * and onActivityResult routes each returned result to the presenter and ticks the matching toggle.
 * The presenter is created last in onCreate, after all views and listeners are bound.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.mine.activity.BPresender.BaseUpgradeVipListenerPresender;
import com.app.pinealgland.mine.activity.IView.IUpgradeViPListenerView;
import com.app.pinealgland.utils.PhotoUtils;
import com.app.pinealgland.widget.HeadView;

public class UpgradeVIPListenerActivity extends BaseActivity implements IUpgradeViPListenerView,View.OnClickListener{
	private LinearLayout linearlayout3;
	private ToggleButton toggle3;
	private TextView textview3;
	private LinearLayout linearlayout2;
	private ToggleButton toggle2;
	private TextView textview2;
	private LinearLayout linearlayout1;
	private ToggleButton toggle1;
	private TextView textview1;
	private HeadView header;
	private TextView tvTips;
	private LinearLayout linearlayout6;
	private EditText edittext6;
	private TextView textview6;
	private LinearLayout linearlayout5;
	private ToggleButton toggle5;
	private TextView textview5;
	private LinearLayout linearlayout4;
	private ToggleButton toggle4;
	private TextView textview4;
	private TextView tvTips1;

	/**
	 * Request codes for the three recording screens, matched to rows 1 to 3 in onActivityResult.
	 * They share one switch with the PhotoUtils codes, so all these values have to stay distinct.
	 */
	private static final int REQUEST_RECORD_1 =101;
	private static final int REQUEST_RECORD_2 =102;
	private static final int REQUEST_RECORD_3 =103;
	private TextView tvFunTips;
	private BaseUpgradeVipListenerPresender upgradeVipListenerPresender;
	private  PopupWindow mOrangleWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade_viplistener);
		initView();
		initViewData();
		initListner();
		initPresender();
	}

	private void initPresender() {
		upgradeVipListenerPresender = BaseUpgradeVipListenerPresender.createPresender(this,getIntent());
	}

	private AlertDialog mPhotoDialog;

	/**
	 * Dismisses the photo dialog and popup so they do not outlive the activity's window, then
	 * drops the references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPhotoDialog != null){
			mPhotoDialog.dismiss();
			mPhotoDialog = null;
		}
		if(mOrangleWin!=null){
			mOrangleWin.dismiss();
			mOrangleWin=null;
		}

	}

	private void initView() {
		linearlayout3 = (LinearLayout) findViewById(R.id.linearlayout3);
		toggle3 = (ToggleButton) findViewById(R.id.toggle3);
		textview3 = (TextView) findViewById(R.id.textview3);
		linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
		toggle2 = (ToggleButton) findViewById(R.id.toggle2);
		textview2 = (TextView) findViewById(R.id.textview2);
		linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
		toggle1 = (ToggleButton) findViewById(R.id.toggle1);
		textview1 = (TextView) findViewById(R.id.textview1);
		header = (HeadView) findViewById(R.id.header);
		linearlayout6 = (LinearLayout) findViewById(R.id.linearlayout6);
		edittext6 = (EditText) findViewById(R.id.edittext6);
		textview6 = (TextView) findViewById(R.id.textview6);
		linearlayout5 = (LinearLayout) findViewById(R.id.linearlayout5);
		toggle5 = (ToggleButton) findViewById(R.id.toggle5);
		textview5 = (TextView) findViewById(R.id.textview5);
		linearlayout4 = (LinearLayout) findViewById(R.id.linearlayout4);
		toggle4 = (ToggleButton) findViewById(R.id.toggle4);
		textview4 = (TextView) findViewById(R.id.textview4);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		tvTips1 = (TextView) findViewById(R.id.tv_tips1);
		tvFunTips = (TextView) findViewById(R.id.tv_fun_tips);
	}

	public void initViewData(){
		header.setBtnback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpgradeVIPListenerActivity.this.finish();
			}
		});
		header.setTvtitle("升级慧员", null);
		// The submit button hands the whole submission to the presenter.
		header.setTvright("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeVipListenerPresender.postUpgradeListener();
			}
		});
		inittvFunTipView();
	}


	private void inittvFunTipView(){
		tvFunTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvFunTips.getPaint().setAntiAlias(true);
	}

	/**
	 * Shows the three voice rows and fills their prompts from question[0] to question[2], so at
	 * least three strings are required.
	 */
	@Override
	public void initVip1View(String... question) {
		linearlayout1.setVisibility(View.VISIBLE);
		linearlayout2.setVisibility(View.VISIBLE);
		linearlayout3.setVisibility(View.VISIBLE);
		textview1.setText(question[0]);
		textview2.setText(question[1]);
		textview3.setText(question[2]);
		tvTips.setText("松果有严格的隐私保护措施防止您的私人信息外泄");
	}

	/**
	 * Hides the voice rows and the free-text row, then fills the two photo rows in reverse order:
	 * question[0] labels row 5 and question[1] labels row 4. At least two strings are required.
	 */
	@Override
	public void initVip2View(String... question) {
		linearlayout1.setVisibility(View.GONE);
		linearlayout2.setVisibility(View.GONE);
		linearlayout3.setVisibility(View.GONE);
		linearlayout6.setVisibility(View.GONE);

		textview5.setText(question[0]);
		textview4.setText(question[1]);
		tvTips.setText("我们将视情况对你进行电话面试");
		tvTips1.setVisibility(View.GONE);
	}

	
	private void initListner() {
		linearlayout1.setOnClickListener(this);
		linearlayout2.setOnClickListener(this);
		linearlayout3.setOnClickListener(this);
		linearlayout4.setOnClickListener(this);
		linearlayout5.setOnClickListener(this);
		linearlayout1.setOnClickListener(this);
		tvFunTips.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Rows 4 and 5 start photo flows through the presenter. Rows 1 to 3 open the recorder with
		// the presenter's stored number for that slot; for example, row 2 uses request code 102
		// and getVolRecordNum2().
		switch (v.getId()) {
		case R.id.tv_fun_tips:
			//提示敬请期待
			showToast("敬请期待", false);
			break;
		case R.id.linearlayout4:
			// 图片上传
			upgradeVipListenerPresender.upPic();
			break;
		case R.id.linearlayout5:
			// 图片上传
			upgradeVipListenerPresender.upPic2();
			break;
		case R.id.linearlayout1:
			// 语音上传
			toRecord(REQUEST_RECORD_1, upgradeVipListenerPresender.getVolRecordNum1());
			break;
		case R.id.linearlayout2:
			// 语音上传
			toRecord(REQUEST_RECORD_2, upgradeVipListenerPresender.getVolRecordNum2());
			break;
		case R.id.linearlayout3:
			// 语音上传
			toRecord(REQUEST_RECORD_3, upgradeVipListenerPresender.getVolRecordNum3());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled recording or photo leaves the
		// presenter flags and toggles unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				// A finished recording sets the presenter's flag for that slot and checks its
				// toggle as the visible mark.
				case REQUEST_RECORD_1:
					upgradeVipListenerPresender.setIsUpdateVoice1(true);
					showUpRecordSuccess(toggle1);
					break;
				case REQUEST_RECORD_2:
					upgradeVipListenerPresender.setIsUpdateVoice2(true);
					showUpRecordSuccess(toggle2);
					break;
				case REQUEST_RECORD_3:
					upgradeVipListenerPresender.setIsUpdateVoice3(true);
					showUpRecordSuccess(toggle3);
					break;
				// When cropping is used, photo results arrive in two stages. SELECT_PHOTO_CUT and
				// TAKE_PHOTO_CUT only launch the ID-card crop, whose result comes back as
				// CUT_PHOTO. The three final cases show a non-cancellable progress dialog and pass
				// the Base64 thumbnail from afterPicHandler to the presenter. cancelProgressBar is
				// the view method that closes that dialog.
				case PhotoUtils.CUT_PHOTO :
					// cropped picture
					showProgressBar("上传证件中");
					PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
						@Override
						public void onAfterPhotoListner(Bitmap bitmap, String thumbBase64) {
							upgradeVipListenerPresender.cutPhoto(thumbBase64);
						}
					});
					break;
				case PhotoUtils.TAKE_PHOTO_NO_CUT :
					// picture taken with the camera
					showProgressBar("上传证件中");
					PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
						@Override
						public void onAfterPhotoListner(Bitmap bitmap, String thumbBase64) {
							upgradeVipListenerPresender.takePhoto(thumbBase64);
						}
					});
					break;
				case PhotoUtils.SELECT_PHOTO_NO_CUT :
					// picture selected from the gallery
					showProgressBar("上传证件中");
					// The gallery result is read from data first. Its return value is discarded
					// here, unlike in SELECT_PHOTO_CUT.
					PhotoUtils.getResultFromSelectPic(data);
					PhotoUtils.afterPicHandler(new PhotoUtils.IAfterPhotoListner() {
						@Override
						public void onAfterPhotoListner(Bitmap bitmap, String thumbBase64) {
							upgradeVipListenerPresender.selectPhoto(thumbBase64);
						}
					});
					break;
				case PhotoUtils.SELECT_PHOTO_CUT :
					PhotoUtils.cutIDCardPic(this, PhotoUtils.getResultFromSelectPic(data));
					break;
				case PhotoUtils.TAKE_PHOTO_CUT :
					PhotoUtils.cutIDCardPic(this, PhotoUtils.getResultFromTakePic());
					break;
			}
		}

	}
	
	public void toRecord(int requestCode, String audioNum) {
		ActivityIntentHelper.toRecordingActivity(this, requestCode, audioNum);
	}
	@Override
	public void initPhotoDialog(String msg){
		// The dialog is built once and cached; later calls reuse it and ignore msg.
		// initPhotoDialog and initPhotoDialogNoCut share this field, so whichever runs first
		// decides which kind of dialog is kept.
		if (mPhotoDialog == null)
			mPhotoDialog = PhotoUtils.showTakePicDialog(this, msg);
		mPhotoDialog.dismiss();
		mPhotoDialog.show();
	}

	@Override
	public void initPhotoDialogNoCut(String msg) {
		if (mPhotoDialog == null)
			mPhotoDialog = PhotoUtils.showTakePicDialogNoCut(this, msg);
		mPhotoDialog.dismiss();
		mPhotoDialog.show();
	}

	private void showUpRecordSuccess(ToggleButton jiantou_toggle) {
		jiantou_toggle.setChecked(true);
	}

	@Override
	public void updateListenerSuccess() {
		showToast("申请升级慧员成功，请等待审核",false);
		// Broadcasts the action "checking" for any registered receiver, then returns RESULT_OK to
		// the caller.
		Intent intent = new Intent("checking");
		sendBroadcast(intent);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void updateHeadView() {

	}

	@Override
	public void shotNetFailToast(String netError) {
		showToast(netError,false);
	}

	/**
	 * Exposes the free-text field's current content through the view interface.
	 */
	@Override
	public String getInputText() {
		return edittext6.getText().toString();
	}

	@Override
	public void showProgressBar(String msg) {
		showLoadingDialogNoCancel(msg);
	}

	@Override
	public void cancelProgressBar() {
		cancelLoadingDialog();
	}

	/**
	 * Checks toggle4 as the finished mark for the first photo; finishUpdatePic2View does the same
	 * for toggle5.
	 */
	@Override
	public void finishUpdatePicView() {
		toggle4.setChecked(true);
	}

	@Override
	public void finishUpdatePic2View() {
		toggle5.setChecked(true);
	}


}

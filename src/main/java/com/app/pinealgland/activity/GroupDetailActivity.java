/*
 * Displays one group's details and settings and lets the user edit them, with GroupDetailPresenter
 * loading the data and driving the screen through the IGroupDetailView callbacks: name, member
 * grid, intro, notice, start time, message toggles and the freeze button. Row clicks go to the
 * presenter, which calls back a to...Activity method to open an editor. Those editors start for a
 * result under the REQUEST_CODE constants, and onActivityResult passes the returned intents back
 * to the presenter. noticeTime comes from the incoming intent, is replaced when the notice editor
 * returns and is passed on when that editor opens again. Quitting broadcasts the group number and
 * closes with RESULT_OK.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.GroupDetailPresenter;
import com.app.pinealgland.activity.view.IGroupDetailView;
import com.app.pinealgland.adapter.GroupDetailAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GroupDetailEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.view.MyGridView;

import java.util.List;

@SuppressLint("NewApi")
public class GroupDetailActivity extends BaseActivity implements IGroupDetailView {
	
	/**
	 * Each code tags one child screen, so onActivityResult can route the returned intent to the
	 * matching presenter update.
	 */
	public static final int REQUEST_CODE_RENAME = 0x0001;
	public static final int REQUEST_CODE_MEMBER = 0x0002;
	public static final int REQUEST_CODE_INTRO = 0x0003;
	public static final int REQUEST_CODE_NOTICE = 0x0004;
	public static final int REQUEST_CODE_SCHOOL_BEGINS_TIME = 0x0005;
	
	private MyGridView gridView;
	private GroupDetailAdapter adapter;
	private TextView tvGroupMember,tvGroupName,tvGroupIntro,tvSchoolBeginsTime,tvGroupNotice,tvGroupIntroEmpty,tvGroupNoticeEmpty;
	private Button btnFreeze,btnQuit;
	private RelativeLayout rlGroupName,rlGroupIntro,rlSchoolBeginsTime,rlGroupNotice,rlGroupMsgNotDisturbing,rlGroupMsgSwitch;
	private CheckBox cbGroupMsgNotDisturbing,cbGroupMsgSwitch;
	private TextView tvGroupInform;
	/**
	 * groupNo identifies the group in every presenter call and child intent; noticeTime is kept
	 * here only so it can be handed to the notice editor.
	 */
	private String groupNo,noticeTime;
	private ImageView ivGroupName,ivIntroArrows,ivSchoolBeginsArrows,ivNoticeArrows;
	
	private GroupDetailPresenter mGroupDetailPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		// Neither extra is checked for null; groupNo goes straight to getGroupDetailInfo.
		groupNo = getIntent().getStringExtra("groupNo");
		noticeTime=getIntent().getStringExtra("noticeTime");
		// Views and listeners are set up before the presenter exists; the listeners read
		// mGroupDetailPresenter only when clicked, and the presenter is created before the load
		// call that can call back into these views.
		initTop();
		initView();
		initClick();
		mGroupDetailPresenter = new GroupDetailPresenter(this);
		// Starts the load; results arrive later through the view callbacks below.
		mGroupDetailPresenter.getGroupDetailInfo(groupNo);
	}
	
	private void initView(){
		initGridView();
		tvGroupMember = (TextView) findViewById(R.id.tv_group_member);
		rlGroupName = (RelativeLayout) findViewById(R.id.rl_group_name);
		ivGroupName = (ImageView) findViewById(R.id.iv_group_name_next);
		tvGroupName = (TextView) findViewById(R.id.tv_group_name);
		tvGroupIntro = (TextView) findViewById(R.id.tv_group_intro);
		tvGroupIntroEmpty = (TextView) findViewById(R.id.tv_group_intro_empty);
		rlGroupIntro = (RelativeLayout) findViewById(R.id.rl_group_intro);
		ivIntroArrows = (ImageView) findViewById(R.id.iv_intro_arrows);
		tvGroupNotice = (TextView) findViewById(R.id.tv_group_notice);
		rlGroupNotice = (RelativeLayout) findViewById(R.id.rl_group_notice);
		tvGroupNoticeEmpty = (TextView) findViewById(R.id.tv_group_notice_empty);
		ivNoticeArrows = (ImageView) findViewById(R.id.iv_notice_arrows);
		tvSchoolBeginsTime = (TextView) findViewById(R.id.tv_school_begins_time);
		rlSchoolBeginsTime = (RelativeLayout) findViewById(R.id.rl_school_begins_time);
		ivSchoolBeginsArrows = (ImageView) findViewById(R.id.iv_school_begins_arrows);
		rlGroupMsgNotDisturbing = (RelativeLayout) findViewById(R.id.rl_group_msg_not_disturbing);
		cbGroupMsgNotDisturbing = (CheckBox) findViewById(R.id.cb_group_msg_not_disturbing);
		rlGroupMsgSwitch = (RelativeLayout) findViewById(R.id.rl_group_msg_switch);
		cbGroupMsgSwitch = (CheckBox) findViewById(R.id.cb_group_msg_switch);
		tvGroupInform = (TextView) findViewById(R.id.tv_group_inform);
		btnFreeze = (Button) findViewById(R.id.btn_freeze);
		btnQuit = (Button) findViewById(R.id.btn_quit);
	}
	
	private void initTop(){
		RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		
		TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
		tvTitle.setText("群组信息");
		
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GroupDetailActivity.this.finish();
			}
		});
		//初始化右侧
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setImageResource(R.drawable.group_share);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//到分享界面，分享群组
				GroupDetailEntity groupDetailEntity = mGroupDetailPresenter.getGroupDetailEntity();
				// Shares the group name, group number, current account uid, the agent flag and a
				// bundled image decoded anew on each click.
				ShareHelper.getInstance().shareGroup(GroupDetailActivity.this, groupDetailEntity.getGroupName(), groupNo, Account.getInstance().getUid(), AppApplication.isAgent,
						BitmapFactory.decodeResource(getResources(), R.drawable.new_build_group));

			}
		});
	}
	
	private void initClick(){
		tvGroupMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickMemberItem();
			}
		});
		rlGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickNameItem();
			}
		});
		rlGroupIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickIntroItem();
			}
		});
		rlSchoolBeginsTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickSchoolBeginsTimeItem();
			}
		});
		rlGroupNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickNoticeItem();
			}
		});
		tvGroupInform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickInformItem();
			}
		});
		rlGroupMsgSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row flips the checkbox itself first, so the presenter receives the new
				// state; for example an unchecked box becomes checked and true is sent.
				cbGroupMsgSwitch.setChecked(!cbGroupMsgSwitch.isChecked());
				mGroupDetailPresenter.checkOnMsgSwitch(cbGroupMsgSwitch.isChecked(),groupNo);
			}
		});
		rlGroupMsgNotDisturbing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the message switch: flip first, then send the new state.
				cbGroupMsgNotDisturbing.setChecked(!cbGroupMsgNotDisturbing.isChecked());
				mGroupDetailPresenter.checkOnMsgNotDisturbing(cbGroupMsgNotDisturbing.isChecked(),groupNo);
			}
		});
		btnFreeze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGroupDetailPresenter.clickFreezeItem();
			}
		});
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first listener only dismisses; the quit request goes out only from the
				// second button.
				PGAlertDialog.buildAlert(GroupDetailActivity.this, "退出后将不再接收该群消息", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGroupDetailPresenter.quitGroup(groupNo);
					}
				}).show();
			}
		});
	}
	
	private void initGridView(){
		gridView = (MyGridView) findViewById(R.id.gridview);
		
		adapter = new GroupDetailAdapter(this,12);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Relies on every adapter item being a UserEntity, as refreshGroupInfoList fills
				// it from a List<UserEntity>; a tap opens that member's zone by uid.
				ActivityIntentHelper.toZoneActivity(GroupDetailActivity.this, ((UserEntity) adapter.getItem(position)).getUid());
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled editors change nothing; only RESULT_OK results are applied.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_RENAME:
				// The rename, intro, start-time and notice editors return new values in data for
				// the presenter to apply; the member screen's data is not read, so the whole group
				// is reloaded instead.
				mGroupDetailPresenter.updateName(data);
				break;
			case REQUEST_CODE_MEMBER:
				mGroupDetailPresenter.getGroupDetailInfo(groupNo);
				break;
			case REQUEST_CODE_INTRO:
				mGroupDetailPresenter.updateIntro(data);
				break;
			case REQUEST_CODE_SCHOOL_BEGINS_TIME:
				mGroupDetailPresenter.updateSchoolBeginsTime(data);
				break;
			case REQUEST_CODE_NOTICE:
				// Stored so the next toNoticeActivity passes the updated time; if the extra is
				// absent, noticeTime becomes null.
				noticeTime=data.getStringExtra("noticeTime");
				mGroupDetailPresenter.updateNotice(data);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void setGroupNum(String num) {
		// For example, num "8" shows the label followed by 8 in full-width parentheses.
		tvGroupMember.setText("全部群成员（"+ num +"）");
	}
	@Override
	public void setGroupName(String name) {
		tvGroupName.setText(name);
	}
	
	@Override
	public void displayLoadingView() {
		showLoadingDialog();
	}

	@Override
	public void hideLoadingView() {
		cancelLoadingDialog();
	}
	@Override
	public void refreshGroupInfoList(List<UserEntity> list) {
		// Clear before add, so a reload replaces the members instead of appending to them.
		adapter.clear();
		adapter.addItem(list);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void toAllMemberActivity() {
		Intent intent = new Intent(GroupDetailActivity.this,GroupMemberListActivity.class);
		intent.putExtra("groupNo", groupNo);
		// Ownership is read from the presenter when the screen opens; this screen returns under
		// REQUEST_CODE_MEMBER, which triggers a reload.
		intent.putExtra("isOwner", mGroupDetailPresenter.getIsOwner());
		intent.putExtra("type", "group");
		startActivityForResult(intent, REQUEST_CODE_MEMBER);
	}
	@Override
	public void toReNameActivity() {
		// The name currently displayed is passed as the starting text, together with the group
		// number.
		ActivityIntentHelper.toEditActivity(this,tvGroupName.getText().toString(),groupNo);
	}

	@Override
	public void showTips(String msg) {
		showToast(msg, false);
	}
	@Override
	public void showFreezeDialog() {
		// Same two-button layout as the quit dialog: the first button dismisses, the second sends
		// freeze with groupNo.
		PGAlertDialog dialog = PGAlertDialog.buildAlert(GroupDetailActivity.this, "冻结后不能再接收与发送消息，并将在3个月后自动退出该群", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mGroupDetailPresenter.freeze(groupNo);
			}
		});
		dialog.show();
	}
	@Override
	public void onQuitFinish(String groupNo) {
		// The "quitGroup" broadcast carries the number under "deleteGroupNo" for any registered
		// receiver; it uses the parameter, which shadows the field.
		Intent intent = new Intent("quitGroup");
		intent.putExtra("deleteGroupNo", groupNo);
		sendBroadcast(intent);
		// The group chat that opened this screen closes too on RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void setTitle(String title) {

	}

	@Override
	public void setMsgSwitchState(boolean isCheck) {
		cbGroupMsgSwitch.setChecked(isCheck);
	}

	@Override
	public void setMsgNotDisturbingState(boolean isCheck) {
		cbGroupMsgNotDisturbing.setChecked(isCheck);
	}

	@Override
	public void setBtnFreezestate(boolean isEnable) {
		btnFreeze.setEnabled(isEnable);
		// A disabled button shows the frozen label, so the action cannot be triggered again from
		// here.
		btnFreeze.setText(isEnable?"冻结":"已冻结");
	}

	@Override
	public void setRenameGroupArrowVisiable(int visiable) {
		// The value is passed straight through, so callers supply View.VISIBLE, INVISIBLE or GONE.
		ivGroupName.setVisibility(visiable);

	}
	@Override
	public void toIntroActivity(boolean isOwner, String intro, String groupNo) {
		Intent intent = new Intent(GroupDetailActivity.this,GroupIntroActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("intro", intro);
		intent.putExtra("groupNo", groupNo);
		startActivityForResult(intent, REQUEST_CODE_INTRO);
	}
	@Override
	public void setIntro(String intro) {
		tvGroupIntro.setText(intro);
	}

	@Override
	public void isShowIntro(int visiable) {
		tvGroupIntro.setVisibility(visiable);
		// Text and placeholder are mutually exclusive: VISIBLE intro text hides the placeholder
		// with INVISIBLE, so the space is kept, while INVISIBLE or GONE text shows the
		// placeholder.
		tvGroupIntroEmpty.setVisibility(visiable == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		// Owners always see the arrow; other users see it only when the intro text itself is
		// shown.
		if(mGroupDetailPresenter.isOwner()){
			ivIntroArrows.setVisibility(View.VISIBLE);
		}else{
			ivIntroArrows.setVisibility(visiable);
		}
		
	}

	@Override
	public void setSchoolBeginsTime(String schoolBeginsTime) {
		tvSchoolBeginsTime.setText(schoolBeginsTime);
	}

	@Override
	public void isShowSchoolBeginsTime(int visiable) {
		// Arrow visibility here depends on ownership alone.
		if(mGroupDetailPresenter.isOwner()){
			ivSchoolBeginsArrows.setVisibility(View.VISIBLE);	
		}else{
			ivSchoolBeginsArrows.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void toNoticeActivity(boolean isOwner, String notice, String groupNo) {
		Intent intent = new Intent(GroupDetailActivity.this,GroupNoticeActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("notice", notice);
		// The time comes from the field, updated by the last notice result; the other values come
		// from the parameters.
		intent.putExtra("noticeTime", noticeTime);
		intent.putExtra("groupNo", groupNo);
		startActivityForResult(intent, REQUEST_CODE_NOTICE);
	}

	@Override
	public void toSchoolBeginsTimeActivity(boolean isOwner, String schoolBeginsTime, String groupNo) {
		Intent intent = new Intent(GroupDetailActivity.this,GroupSchoolBeginsTimeActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("schoolBeginsTime", schoolBeginsTime);
		intent.putExtra("groupNo", groupNo);
		startActivityForResult(intent, REQUEST_CODE_SCHOOL_BEGINS_TIME);
	}
	@Override
	public void setNotice(String notice) {
		tvGroupNotice.setText(notice);
	}

	@Override
	public void isShowNotice(int visiable) {
		tvGroupNotice.setVisibility(visiable);
		// Same exclusive pairing as isShowIntro, applied to the notice text and its empty
		// placeholder.
		tvGroupNoticeEmpty.setVisibility(visiable == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		// Owners always see the arrow; other users see it only when a notice is shown.
		if(mGroupDetailPresenter.isOwner()){
			ivNoticeArrows.setVisibility(View.VISIBLE);	
		}else{
			ivNoticeArrows.setVisibility(visiable);
		}
		
	}

	@Override
	public void toInformActivity(String uid, String groupNo) {
		Intent intent = new Intent(GroupDetailActivity.this,GroupInformActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("groupNo", groupNo);
		// Started without a request code, so nothing from this screen reaches onActivityResult.
		startActivity(intent);
	}
}

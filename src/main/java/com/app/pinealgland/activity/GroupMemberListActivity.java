/*
 * Lists a group's members. Depending on the type extra, it either lets the owner tick members and
 * delete them, or lets the user pick one member and return it to the caller. GroupMemberPresenter
 * loads and filters the list, keeps the list of members ticked for deletion, and drives this
 * screen through the IGroupMemberView methods at the end. The row adapter reads and writes that
 * shared deletion list. The delete button asks for confirmation before handing the deletion to the
 * presenter.
 */
package com.app.pinealgland.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.presenter.GroupMemberPresenter;
import com.app.pinealgland.activity.view.IGroupMemberView;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.MemberEntity;
import com.app.pinealgland.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberListActivity extends BaseActivity implements View.OnClickListener, IGroupMemberView {

	private CheckBox cheboxChoseAll;
	private ListView msgListView;
	private GroupMemberAdapter adapter;
	private RelativeLayout search_layout;
	private EditText searchArea;
	
	private String groupNo;
	/**
	 * Kept as a string. Only the value "1" counts as owner, and it decides whether rows show
	 * checkboxes.
	 */
	private String isOwner;
	private GroupMemberPresenter mGroupMemberPresenter;
	/**
	 * Selects the mode. "group" enables ticking rows and opening a chat from an avatar, while "@"
	 * and "gift" return the tapped member as the activity result; with any other value, row taps
	 * do nothing.
	 */
	private String type;
	private TextView tvTitle;
	private InputMethodManager imm;
	private ImageView iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_msg);
		this.groupNo = getIntent().getStringExtra("groupNo");
		this.isOwner = getIntent().getStringExtra("isOwner");
		this.type = getIntent().getStringExtra("type");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}

	void init() {
		this.search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		this.iv_search = (ImageView) findViewById(R.id.iv_search);
		this.searchArea = (EditText) findViewById(R.id.searchArea);
		this.cheboxChoseAll = (CheckBox) findViewById(R.id.chebox_chose_all);
		findViewById(R.id.chebox_chose_all).setOnClickListener(this);
		findViewById(R.id.msg_quxiao).setOnClickListener(this);
		findViewById(R.id.text_delete_btn).setOnClickListener(this);
		this.tvTitle = (TextView) findViewById(R.id.textView1);
		this.msgListView = (ListView) findViewById(R.id.msg_ListView);
		// The adapter is attached before the presenter is asked for data, because view callbacks
		// such as refreshGroupMemberList write to the adapter.
		this.adapter = new GroupMemberAdapter(this);
		this.msgListView.setAdapter(this.adapter);
		this.mGroupMemberPresenter = new GroupMemberPresenter(this);
		this.mGroupMemberPresenter.updateViewByUser(isOwner);
		this.mGroupMemberPresenter.getMemberList(groupNo, type);
		this.mGroupMemberPresenter.updateView(type);
		setSearchListener();
	}

	private void setSearchListener() {
		// The field starts unfocusable so the keyboard does not open on entry; a tap unlocks it.
		searchArea.setFocusable(false);
		searchArea.setFocusableInTouchMode(false);
		this.iv_search.setVisibility(View.VISIBLE);
		searchArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchArea.setFocusable(true);
				searchArea.setFocusableInTouchMode(true);
				searchArea.clearFocus();
				searchArea.requestFocusFromTouch();
				searchArea.requestFocus();
				searchArea.findFocus();
				searchArea.setSelection(searchArea.getText().length());
				// The hint is cleared just below, so the keyboard is toggled only on the first
				// tap; later taps would otherwise close an open keyboard.
				if (!TextUtils.isEmpty(searchArea.getHint())) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				searchArea.setHint("");
				searchArea.setGravity(Gravity.LEFT);
				iv_search.setVisibility(View.INVISIBLE);
			}
		});
		searchArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the field, sends the full current text to the
				// presenter to filter the list again.
				GroupMemberListActivity.this.mGroupMemberPresenter.searchRefresh(s.toString());
			}
		});
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.msg_quxiao:
			finish();
			break;
		case R.id.chebox_chose_all:
			// The checkbox has already toggled by the time its click arrives, so its state is the
			// new one: checked selects all, and unchecked clears the selection.
			if (cheboxChoseAll.isChecked()) {
				mGroupMemberPresenter.chooseAll();
			} else {
				mGroupMemberPresenter.cancelAll();
			}
			break;
		case R.id.text_delete_btn:
			showDelDialog(this);
			break;
		default:
			break;
		}
	}

	public void showDelDialog(Context paramContext) {
		// The confirmation dialog opens only when at least one member is ticked; with none ticked,
		// the delete button does nothing.
		if (mGroupMemberPresenter.getDeleteMemberEntityList().size() > 0) {
			Dialog dialog = SysAlertDialog.buildAlertDialog(paramContext, "您确定删除该用户吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							mGroupMemberPresenter.delete(groupNo);
						}
					});
			dialog.show();
		}
	}

	/**
	 * Binds member rows. Each bind reads the presenter's deletion list, and ticks change it, so
	 * that list is the only record of what is selected.
	 */
	class GroupMemberAdapter extends ABaseAdapter<MemberEntity, ViewHolder> {

		public GroupMemberAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayoutViewId(int viewType) {
			return R.layout.item_msg;
		}

		@Override
		protected ViewHolder getVieHolder(View convertView, int viewType) {
			return new ViewHolder(convertView);
		}

		@Override
		protected void setViewHanlder(final ViewHolder viewHolder, final MemberEntity entity, final int position) {
			viewHolder.nameLabel.setText(entity.getUsername());
			if ("1".equals(isOwner)) {
				viewHolder.cheboxItemSongyu.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cheboxItemSongyu.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(User.getUserPic(entity.getUid(), "normal.png"),
					viewHolder.thumb);
			// The avatar opens a chat only in group mode.
			if ("group".equals(type)) {
				viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GroupMemberListActivity.this, ChatActivity.class);
						intent.putExtra("uid", entity.getUid());
						startActivity(intent);
					}
				});
			}
			viewHolder.layoutMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if ("group".equals(type)) {
						// A row tap toggles the box by hand, then goes through the same onclick
						// path as a direct tap on the box.
						if (viewHolder.cheboxItemSongyu.isChecked()) {
							viewHolder.cheboxItemSongyu.setChecked(false);
						} else {
							viewHolder.cheboxItemSongyu.setChecked(true);
						}
						onclick(viewHolder, position, entity);
					} else if ("@".equals(type)) {
						Intent intent = new Intent();
						intent.putExtra("toUid", entity.getUid());
						intent.putExtra("username", entity.getUsername());
						setResult(RESULT_OK, intent);
						GroupMemberListActivity.this.finish();
					} else if ("gift".equals(type)) {
						Intent intent = new Intent();
						intent.putExtra("toUid", entity.getUid());
						intent.putExtra("subId", groupNo);
						setResult(RESULT_OK, intent);
						GroupMemberListActivity.this.finish();
					}
				}
			});
			// Row views are reused, so the tick is restored from the deletion list on every bind
			// instead of keeping the reused checkbox's old state.
			if (mGroupMemberPresenter.getDeleteMemberEntityList().contains(entity)) {
				viewHolder.cheboxItemSongyu.setChecked(true);
			} else {
				viewHolder.cheboxItemSongyu.setChecked(false);
			}
			viewHolder.msgTime.setVisibility(View.GONE);
			viewHolder.cheboxItemSongyu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					onclick(viewHolder, position, entity);
				}
			});
		}

		/**
		 * Runs after the box has toggled and brings the deletion list in line with it. An owner
		 * row, where getIsOwner is "1", is refused with a tip and unticked, so the owner is never
		 * added. The entity that is added or removed is looked up by position in the adapter's
		 * list.
		 */
		void onclick(final ViewHolder viewHolder, int position, MemberEntity entity) {
			if ("1".equals(entity.getIsOwner())) {
				showTips("不能删除管理员");
				viewHolder.cheboxItemSongyu.setChecked(false);
			} else {
				if (viewHolder.cheboxItemSongyu.isChecked()) {
					viewHolder.cheboxItemSongyu.setTag(position);
					mGroupMemberPresenter.getDeleteMemberEntityList().add(adapter.getList().get(position));
				} else {
					viewHolder.cheboxItemSongyu.setTag(null);
					mGroupMemberPresenter.getDeleteMemberEntityList().remove(adapter.getList().get(position));
				}
			}
		}
	}

	/**
	 * Looks up the subviews of each row once per inflated view, so later binds reuse these
	 * references.
	 */
	class ViewHolder extends BaseViewHolder {
		LinearLayout layoutMsg;
		TextView nameLabel, msgTime;
		ImageView thumb;
		TextView msgLabel;
		ImageView vLabel;
		CheckBox cheboxItemSongyu;

		public ViewHolder(View view) {
			super(view);
			this.layoutMsg = (LinearLayout) view.findViewById(R.id.msg_layout);
			this.nameLabel = (TextView) view.findViewById(R.id.nameLabel);
			this.thumb = (ImageView) view.findViewById(R.id.thumb);
			this.msgTime = (TextView) view.findViewById(R.id.msgTime);
			this.msgLabel = (TextView) view.findViewById(R.id.msgLabel);
			this.vLabel = (ImageView) view.findViewById(R.id.vLabel);
			this.cheboxItemSongyu = (CheckBox) view.findViewById(R.id.chebox_item_songyu);
		}
	}

	@Override
	public void refreshGroupMemberList(List<MemberEntity> entities) {
		// Replaces the contents rather than appending: the adapter is cleared, refilled and then
		// redrawn once.
		adapter.clear();
		adapter.addItem(entities);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void removeEntitis(List<MemberEntity> list) {
		for (MemberEntity entity : list) {
			adapter.remove(entity);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showTips(String msg) {
		showToast(msg, false);
	}

	@Override
	public void displayDeleteArea() {
		findViewById(R.id.rel_chose_all).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideDeleteArea() {
		findViewById(R.id.rel_chose_all).setVisibility(View.GONE);
	}

	@Override
	public void setAcitivityResultCode(int code) {
		// Sets only a result code with no data intent, unlike the picker modes, which attach the
		// chosen member.
		setResult(code);
	}

	@Override
	public void isShowSearchLayout(int visibility) {
		search_layout.setVisibility(visibility);
	}

	@Override
	public void setTitleMsg(String msg) {
		tvTitle.setText(msg);
	}
}

/*
 * Lets the user tick chat conversations in a checkbox list and delete them, both locally and on
 * the server, then returns the deleted user ids to the calling screen. Conversations are read from
 * the chat SDK on a background thread, sorted newest first, converted to MsgEntity rows and handed
 * to the adapter on the UI thread. The selection lives in DeleteMsgEntityList, which the
 * select-all box, row clicks and row binding all read or write. Confirmed deletions add their uids
 * to tempDeleteUidList, which both back and cancel return as the "uids" extra with RESULT_OK.
 */
package com.app.pinealgland.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeleteMsgActivity extends BaseActivity implements OnClickListener {

	CheckBox chebox_chose_all;
	private ListView msg_ListView;
	private MsgAdapter adapter;
	/**
	 * Rows in display order. MsgAdapter.onclick indexes this list with the adapter position, so it
	 * must stay in step with the adapter's items, which is why confirmed deletions remove entities
	 * from both.
	 */
	private List<MsgEntity> msgEntityList;
	/**
	 * Entities currently ticked for deletion. Membership is checked with contains and remove, so
	 * matching relies on MsgEntity equality. Select-all and unselect replace this list with a new
	 * one instead of clearing it.
	 */
	private List<MsgEntity> DeleteMsgEntityList = new ArrayList<MsgEntity>();
	/**
	 * Uids of conversations deleted while this screen is open. Entries are only added, and the
	 * list is returned to the caller on exit.
	 */
	private List<String> tempDeleteUidList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_msg);
		init();
	}

	void init() {
		chebox_chose_all = (CheckBox) findViewById(R.id.chebox_chose_all);
		chebox_chose_all.setOnClickListener(this);
		findViewById(R.id.msg_quxiao).setOnClickListener(this);
		findViewById(R.id.text_delete_btn).setOnClickListener(this);
		msg_ListView = (ListView) findViewById(R.id.msg_ListView);

		adapter = new MsgAdapter(this);

		// Loading is asynchronous, so the list view is attached to an empty adapter that is filled
		// when the background load posts back.
		getMsgList();

		msg_ListView.setAdapter(adapter);
	}

	private void getMsgList() {
		// Starts as an empty list, so select-all copies zero rows rather than failing on null
		// before the load finishes.
		msgEntityList = new ArrayList<>();
		ThreadHelper.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				final List<MsgEntity> loadedList = new ArrayList<>();
				List<EMConversation> conversationList = new ArrayList<>();
				for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
					conversationList.add(conversation);
				}
				// Sorts newest first. A conversation with no last message counts as time 0 and
				// goes to the end. Long.compare(rhs, lhs) reverses the natural order, so times 500
				// and 900 come out as 900 then 500.
				Collections.sort(conversationList, new Comparator<EMConversation>() {
					@Override
					public int compare(EMConversation lhs, EMConversation rhs) {
						long lhsTime = lhs.getLastMessage() == null ? 0 : lhs.getLastMessage().getMsgTime();
						long rhsTime = rhs.getLastMessage() == null ? 0 : rhs.getLastMessage().getMsgTime();
						return Long.compare(rhsTime, lhsTime);
					}
				});
				for (EMConversation conversation : conversationList) {
					// skip the two reserved conversation ids
					if(!conversation.getUserName().equals("80000") && !conversation.getUserName().equals("10000")) {
						loadedList.add(Msg.getMsg2MsgEntity(conversation.getUserName()));
					}
				}
				// The field and the adapter are only touched on the UI thread. The whole list is
				// swapped in and the adapter is cleared first, so a reload does not duplicate
				// rows.
				ThreadHelper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						msgEntityList = loadedList;
						adapter.clear();
						adapter.addItem(msgEntityList);
					}
				});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same result as the cancel button even when nothing was deleted, in
		// which case uids is an empty array.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent intent = new Intent();
			String[] uids = tempDeleteUidList.toArray(new String[tempDeleteUidList.size()]);
			intent.putExtra("uids", uids);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_quxiao:
			final Intent intent = new Intent();
			String[] uids = tempDeleteUidList.toArray(new String[tempDeleteUidList.size()]);
			intent.putExtra("uids", uids);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.chebox_chose_all:
			// Checking select-all copies every loaded row into the selection, and unchecking
			// empties it. Setting the adapter again makes every visible row rebind, so each
			// checkbox is redrawn from DeleteMsgEntityList.
			if (chebox_chose_all.isChecked()) {
				DeleteMsgEntityList = new ArrayList<MsgEntity>();
				for (int i = 0; i < msgEntityList.size(); i++) {
					DeleteMsgEntityList.add(msgEntityList.get(i));
				}
				msg_ListView.setAdapter(adapter);
			} else {
				DeleteMsgEntityList = new ArrayList<MsgEntity>();
				msg_ListView.setAdapter(adapter);
			}
			break;
		case R.id.text_delete_btn:
			MyLog.e("-------------"+DeleteMsgEntityList.size());
			// The delete flow only starts with at least one selected row, which deleteData relies
			// on because it reads element 0.
			if(DeleteMsgEntityList.size() <= 0){
				showToast("请选择要删除的会话", false);
			}else{
				showDelDialog(this);
			}
			break;
		}
	}

	public void showDelDialog(Context context) {

		Dialog dialog = SysAlertDialog.buildAlertDialog(context, "您确定删除该会话吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Local records go first, then the asynchronous server request, then the
						// rows on screen. The server toast may therefore appear after the rows
						// have already disappeared.
						Msg.delArray(DeleteMsgEntityList);
						showToast("本地记录删除成功", false);

						deleteData(DeleteMsgEntityList);

						for (int i = 0; i < DeleteMsgEntityList.size(); i++) {
							adapter.remove(DeleteMsgEntityList.get(i));
							msgEntityList.remove(DeleteMsgEntityList.get(i));
							MyLog.e("----------------" + i);
						}

						// Uids are collected before the clear below. deleteData has already built
						// its sids string synchronously, so clearing the shared list does not
						// change the request.
						for (int i = 0; i < DeleteMsgEntityList.size(); i++) {
							tempDeleteUidList.add(DeleteMsgEntityList.get(i).getUserInfo().getUid());
						}
						DeleteMsgEntityList.clear();

					}
				});
		dialog.show();
	}

	private void deleteData(List<MsgEntity> delemsgList2) {
		Map<String, String> map = new HashMap<String, String>();

		// Joins the sids with single spaces, so sids a, b and c become "a b c". The list must not
		// be empty.
		String sid = delemsgList2.get(0).getSid();
		for (int i = 1; i < delemsgList2.size(); i++) {
			sid = sid + " " + delemsgList2.get(i).getSid();
		}
		map.put("sids", sid);
		map.put("uid", Account.getInstance().getUid());

		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-server.example/app/service/removeServices", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				showToast("服务器记录删除成功", false);
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast("网络超时~", false);
				MyLog.e("-----------error"+error+"------------code"+code+"--------msg"+msg);
			}
		});
	}

	class MsgAdapter extends ABaseAdapter<MsgEntity, ViewHolder> {
		public MsgAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_msg;
		}

		@Override
		protected ViewHolder getVieHolder(View view, int position) {
			return new ViewHolder(view);
		}

		@Override
		protected void setViewHanlder(final ViewHolder viewHolder, MsgEntity entity, final int position) {
			// The time and preview shown for a row come from the chat SDK conversation for the
			// row's uid, not from the entity.
			EMConversation conversation = EMChatManager.getInstance().getConversation(entity.getUserInfo().getUid());
			EMMessage lastMessage = conversation.getLastMessage();
			viewHolder.nameLabel.setText(entity.getUserInfo().getName());
			viewHolder.chebox_item_songyu.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(User.getUserPic(entity.getUserInfo().getUid(), "normal.png"), viewHolder.thumb);

			if(null != lastMessage) {
				// Message times are in milliseconds and are divided by 1000 before formatting. The
				// same seconds value is stored back on the entity, so 1500000000000 ms becomes
				// 1500000000.
				viewHolder.msgTime.setText(DataUtil.getStandardDate(lastMessage.getMsgTime()/1000));
				entity.setReceiveTime(lastMessage.getMsgTime()/1000);
				switch (lastMessage.getType()) {
					case TXT:
						TextMessageBody textMessageBody = (TextMessageBody) lastMessage.getBody();
						viewHolder.msgLabel.setText(textMessageBody.getMessage());
						break;
					case IMAGE:
						viewHolder.msgLabel.setText("[图片]");
						break;
					case VOICE:
						viewHolder.msgLabel.setText("[语音]");
						break;
					default:
						viewHolder.msgLabel.setText("新的消息");
						break;
				}
			}
			// Only the exact string "1" shows the badge. Any other value, including null, hides
			// it.
			if ("1".equals(entity.getUserInfo().getIsV())) {
				viewHolder.vLabel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.vLabel.setVisibility(View.GONE);
			}
			// The checkbox state is set from the selection on every bind because row views are
			// reused for other positions.
			if (DeleteMsgEntityList.contains(entity)) {
				viewHolder.chebox_item_songyu.setChecked(true);
			} else {
				viewHolder.chebox_item_songyu.setChecked(false);
			}
			// A CheckBox toggles itself before its click listener runs, so onclick sees the new
			// state.
			viewHolder.chebox_item_songyu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onclick(viewHolder, position);
				};
			});
			viewHolder.msg_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the row flips the checkbox by hand first, so both click paths reach
					// onclick with the state the user now sees.
					if(viewHolder.chebox_item_songyu.isChecked()){
						viewHolder.chebox_item_songyu.setChecked(false);
					}else{
						viewHolder.chebox_item_songyu.setChecked(true);
					}
					onclick(viewHolder, position);
				};
			});
		}

		/**
		 * Adds or removes the entity at this position according to the checkbox state. The tag
		 * holds the position while the box is checked and is cleared otherwise.
		 */
		void onclick(ViewHolder viewHolder, int position) {
			if (viewHolder.chebox_item_songyu.isChecked()) {
				viewHolder.chebox_item_songyu.setTag(Integer.valueOf(position));
				DeleteMsgEntityList.add(msgEntityList.get(position));
			} else {
				viewHolder.chebox_item_songyu.setTag(null);
				DeleteMsgEntityList.remove(msgEntityList.get(position));
			}
		}
	}

	/**
	 * Caches the row's child views once per inflated item_msg layout.
	 */
	class ViewHolder extends BaseViewHolder {
		LinearLayout msg_layout;
		ImageView thumb;
		TextView nameLabel;
		TextView msgTime;
		TextView msgLabel;
		ImageView vLabel;
		CheckBox chebox_item_songyu;

		public ViewHolder(View view) {
			super(view);
			msg_layout = (LinearLayout) view.findViewById(R.id.msg_layout);
			nameLabel = (TextView) view.findViewById(R.id.nameLabel);
			thumb = (ImageView) view.findViewById(R.id.thumb);
			msgTime = (TextView) view.findViewById(R.id.msgTime);
			msgLabel = (TextView) view.findViewById(R.id.msgLabel);
			vLabel = (ImageView) view.findViewById(R.id.vLabel);
			chebox_item_songyu = (CheckBox) view.findViewById(R.id.chebox_item_songyu);
		}
	}
}

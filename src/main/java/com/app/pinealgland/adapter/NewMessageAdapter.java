/*
 * Binds a chat conversation's messages to list rows for ChatActivity: the handler copies the
 * conversation into an array, and getView picks a row variant (prompt line, text, card, voice or
 * image, sent or received) inside one inflated layout by toggling visibility through showView.
 * Sent rows show a send state (sending, sent or failed) driven by setMsgStatus, sendMsg and
 * per-message polling timers. Received rows get avatars, profile and blacklist actions, and a
 * fraud warning that can post a report. Refresh requests, list selection and toasts go through the
 * handler, so they run on its thread in the order they were posted.
 */
package com.app.pinealgland.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.ChatMessageFragment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.AlertDialog;
import com.app.pinealgland.im.ContextMenu;
import com.app.pinealgland.im.ImageCache;
import com.app.pinealgland.im.ImageUtils;
import com.app.pinealgland.im.LoadImageTask;
import com.app.pinealgland.im.ShowBigImage;
import com.app.pinealgland.im.SmileUtils;
import com.app.pinealgland.im.VoicePlayClickListener;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.Msg;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.StreamUtils;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every row comes from one layout and ListView reuses holders, so each bind must reset every
 * widget an earlier message may have changed.
 */
public class NewMessageAdapter extends BaseAdapter {

	// 文字消息
	private boolean isTextPaid;
	// 通话消息
	private boolean isCallPaid;
	// 视频消息
	private boolean isVideoPaid;

	/**
	 * Together with showPosition, this makes the order-service tip appear on a single row. The
	 * first prompt row bound while orderRole is 2 and a paid flag is set claims showPosition.
	 * Later binds show the tip only at that position.
	 */
	private boolean isShowSysTips = true;
	private int showPosition;
	/**
	 * Set through setIsBuyer; getView turns on the order-service tips only when it is 2.
	 */
	private int orderRole;
	/**
	 * Peer id of this chat. It is used to load the conversation and is compared with two fixed ids
	 * to turn off the profile, blacklist, context-menu and warning behaviour.
	 */
	private String uid;
	private LayoutInflater inflater;
	private ChatActivity activity;
	/**
	 * Message codes for the handler below; refresh() skips posting only when a
	 * HANDLER_MESSAGE_REFRESH_LIST is already queued.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 40;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 41;
	private static final int HANDLER_MESSAGE_SEEK_TO = 42;
	private static final int INFORM_SUCCESS = 43;
	private static final int INFORM_FAIL = 44;

	/**
	 * Static, so each new adapter replaces it for every instance; other uses read whichever
	 * conversation was opened last, while the handler's refresh follows it only while this
	 * adapter's chat is the front one and keeps its own after another chat opens.
	 */
	public static EMConversation conversation;
	/**
	 * Conversation that refreshList actually reads. It is set on the first refresh and afterwards
	 * is re-taken from the static field only under the rule described above.
	 */
	private EMConversation ownConversation;
	/**
	 * Keyed by message id; the presence of a key is what stops setMsgStatus from scheduling a
	 * second poller for the same picture.
	 */
	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * Copy of the conversation taken in refreshList; it is null until the first refresh, so
	 * getCount returns 0 before then.
	 */
	private EMMessage[] messages = null;

	/**
	 * Passed as the remote directory to showImageView for a sent picture whose local file no
	 * longer exists.
	 */
	public final static String IMAGE_DIR = "chat/image/";
	/**
	 * Comma-separated words read from the cache file named forbids; setWarn shows the warning when
	 * a flagged received text contains one of them. An empty first entry turns the check off.
	 */
	private String[] forbids;

	/**
	 * The context must be a ChatActivity, because it is cast to one and later used to start
	 * activities and reach the list view. Constructing an adapter also replaces the static
	 * conversation for all adapters.
	 */
	public NewMessageAdapter(Context ctx, String username) {
		this.uid = username;
		inflater = LayoutInflater.from(ctx);
		this.activity = (ChatActivity) ctx;
		conversation = EMChatManager.getInstance().getConversation(uid);
		forbids = StreamUtils.readFile(ctx.getCacheDir().toString(), "forbids")
				.split(",");
	}

	/**
	 * Looks up a display remark for a sender id in the app-wide remark map. handleTextMessage
	 * falls back to the message's name attribute when the result is empty.
	 */
	private String replaceRemark(String uids) {
		return AppApplication.getApp().userRemarkMap.get(uids);
	}

	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	/**
	 * Returns null when there is no array yet or when position is at or past its end.
	 */
	public EMMessage getItem(int position) {
		if (messages != null && position < messages.length) {
			return messages[position];
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置文字消息是否已经支付
	 */
	public void setIsTextPaid(boolean isTextPaid) {
		this.isTextPaid = isTextPaid;
	}

	public boolean isTextPaid() {
		return isTextPaid;
	}

	public boolean isCallPaid() {
		return isCallPaid;
	}

	/**
	 * 设置通话消息是否已经支付
	 */
	public void setIsCallPaid(boolean isCallPaid) {
		this.isCallPaid = isCallPaid;
	}

	/**
	 * 设置视频消息是否已经支付
	 */
	public void setIsVideoPaid(boolean isVideoPaid) {
		this.isVideoPaid = isVideoPaid;
	}

	public boolean isVideoPaid() {
		return isVideoPaid;
	}

	/**
	 * Stores the order role read by getView; only the value 2 turns on the order-service tips.
	 */
	public void setIsBuyer(int orderRole) {
		this.orderRole = orderRole;
	}

	/**
	 * Reuses the recycled row's ViewHolder through the view tag, then binds in one of two ways. A
	 * message whose text-order, call-order or local attribute equals "1" becomes a prompt line
	 * showing the message text. Every other message gets an avatar, a resend handler and a
	 * type-specific body. LOCATION, FILE and VIDEO messages fall to the default branch and get no
	 * body binding.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_chat_message, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final EMMessage message = getItem(position);
		// The image-upload timer in setMsgStatus compares its message id with this tag, so it
		// leaves alone a recycled row that now shows another message.
		holder.tvSelfPicProgress.setTag(message.getMsgId());
		setMsgTimeShow(holder.tvTime, message, position);

		String strAttrText = message.getStringAttribute("isTextOrderPayMsg", "");
		String strAttrCall = message.getStringAttribute("isCallOrderPayMsg", "");
		String strAttrLocal = message.getStringAttribute("isLocalMsg", "");
		if ("1".equals(strAttrText) || "1".equals(strAttrCall)
				|| "1".equals(strAttrLocal)) {
			showView(holder.tvPrompt.getId(), holder, false);
			holder.tvPrompt
					.setText(((TextMessageBody) message.getBody()).getMessage());
			// With orderRole 2, the first paid flag that is set, checked in the order text, call,
			// video, picks the tip text. Example: if the first prompt row bound is position 3,
			// showPosition becomes 3. From then on only row 3 shows the tip for the life of the
			// adapter, because isShowSysTips is never set back to true.
			if (orderRole == 2) {
				if (isTextPaid) {
					if (isShowSysTips) {
						isShowSysTips = false;
						showPosition = position;
					}
					if (showPosition == position) {
						holder.tvSysMsg.setText("对方下单文字/消息服务");
						holder.tvSysMsg.setVisibility(View.VISIBLE);
					}
				} else if (isCallPaid) {
					if (isShowSysTips) {
						isShowSysTips = false;
						showPosition = position;
					}
					if (showPosition == position) {
						holder.tvSysMsg.setText("对方下单通话服务");
						holder.tvSysMsg.setVisibility(View.VISIBLE);
					}

				} else if (isVideoPaid) {
					if (isShowSysTips) {
						isShowSysTips = false;
						showPosition = position;
					}
					if (showPosition == position) {
						holder.tvSysMsg.setText("对方下单视频服务");
						holder.tvSysMsg.setVisibility(View.VISIBLE);
					}
				}
			}
			// Prompt rows still go through setMsgStatus, so a prompt message whose status is not
			// SUCCESS, FAIL or INPROGRESS is handed to sendMsg.
			setMsgStatus(message, holder);
		} else {
			final boolean isReceive = message.direct == EMMessage.Direct.RECEIVE;
			// The left head is used for received messages and the right head for sent ones.
			setUserAvatar(message, isReceive ? holder.ivOtherHead : holder.ivSelfHead, position, isReceive);
			setMsgReSend(holder, position, message, isReceive);
			switch (message.getType()) {
				case IMAGE:
					handleImageMessage(message, holder, isReceive);
					break;
				case VOICE:
					handleVoiceMessage(message, holder, isReceive, position);
					break;
				case TXT:
					handleTextMessage(message, holder, isReceive, position);
					break;
				default:
					break;
			}

		}
		return view;
	}

	/**
	 * Attaches the resend action to the failure icon that sendFail shows. For a sent message it
	 * first makes sure the IM client is logged in. It then opens the confirm dialog for a result,
	 * which returns to the activity carrying this position.
	 */
	private void setMsgReSend(ViewHolder holder, final int position, final EMMessage message,
			final boolean isReceive) {
		holder.ivSelfMsgStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isReceive) {
					reLogin();
					Intent intent = new Intent(activity, AlertDialog.class);
					intent.putExtra("msg", activity.getString(R.string.confirm_resend));
					intent.putExtra("title", activity.getString(R.string.resend));
					intent.putExtra("cancel", true);
					intent.putExtra("position", position);

					// The request code encodes the message type (TXT, VOICE, IMAGE, LOCATION,
					// FILE, VIDEO). The position extra identifies the row. Other types
					// open nothing.
					if (message.getType() == EMMessage.Type.TXT)
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_TEXT);
					else if (message.getType() == EMMessage.Type.VOICE)
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_VOICE);
					else if (message.getType() == EMMessage.Type.IMAGE)
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_PICTURE);
					else if (message.getType() == EMMessage.Type.LOCATION)
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_LOCATION);
					else if (message.getType() == EMMessage.Type.FILE)
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_FILE);
					else if (message.getType() == EMMessage.Type.VIDEO) {
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_VIDEO);
					}

				}
			}
		});

	}

	/**
	 * Posts one list refresh unless one is already queued, so a burst of calls collapses into a
	 * single rebuild.
	 */
	public void refresh() {
		if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			return;
		}
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
		handler.sendMessage(msg);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter. Every list and toast update in this class is posted to it.
	 */
	Handler handler = new Handler() {
		private void refreshList() {
			if (ownConversation == null || (conversation != null && ChatMessageFragment.activityInstance == activity)) {
				ownConversation = conversation != null ? conversation : EMChatManager.getInstance().getConversation(uid);
			}
			EMConversation current = ownConversation;
			// Copies the conversation's messages into the array read by getCount and getItem;
			// later changes to the conversation appear only after the next refresh.
			messages = current.getAllMessages().toArray(new EMMessage[current.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				current.getMessage(i);
			}

			notifyDataSetChanged();

		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case HANDLER_MESSAGE_REFRESH_LIST:
					refreshList();
					break;
				case HANDLER_MESSAGE_SELECT_LAST:
					// Selection requests read the array left by the refresh posted just before
					// them, because the queue handles messages in order.
					if (messages.length > 0) {
						activity.getListView().setSelection(messages.length - 1);
					}
					break;
				case HANDLER_MESSAGE_SEEK_TO:
					int position = message.arg1;
					activity.getListView().setSelection(position);
					break;
				case INFORM_SUCCESS:
					ToastHelper.toast(activity, "举报成功!");
					break;
				case INFORM_FAIL:
					ToastHelper.toast(activity, (String) message.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Posts a refresh, even if one is already pending, and then a jump to the last row; queue
	 * order makes the jump see the new copy.
	 */
	public void refreshSelectLast() {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}

	/**
	 * The position travels in arg1 and is used as-is as the list selection.
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * The first row always shows its timestamp. Any later row hides it when
	 * DateUtils.isCloseEnough reports its time is near the previous message's, so a run of close
	 * messages shares one header.
	 */
	private void setMsgTimeShow(TextView tvTime, EMMessage message, int position) {
		if (position == 0) {
			tvTime.setText(DateUtils.getTimestampString(new Date(message
					.getMsgTime())));
			tvTime.setVisibility(View.VISIBLE);
		} else {
			EMMessage pre = getItem(position - 1);
			if (pre != null
					&& DateUtils.isCloseEnough(message.getMsgTime(),
					pre.getMsgTime())) {
				tvTime.setVisibility(View.GONE);
			} else {
				tvTime.setText(DateUtils.getTimestampString(new Date(message
						.getMsgTime())));
				tvTime.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads the sender's picture for received rows and the account picture for sent ones, with the
	 * default avatar as placeholder. Any exception thrown while starting the load falls back to
	 * the default avatar alone.
	 */
	private void setUserAvatar(final EMMessage message, final ImageView imageView,
			 final int position, final boolean isReceive) {
		try {
			if (isReceive)
				Picasso.with(activity).load(User.getUserPic(message.getFrom(), "normal.png"))
						.placeholder(R.drawable.default_avatar).into(imageView);
			else
				Picasso.with(activity).load(Account.getInstance().getPic().getNormal())
						.placeholder(R.drawable.default_avatar).into(imageView);
		} catch (Exception e) {
			Picasso.with(activity).load(R.drawable.default_avatar).into(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View enter) {
				// Clicking does nothing if tryGotoZone returns true or if talkWithZhuliByMainUid
				// is not empty.
				if (activity.tryGotoZone()) {
					return;
				}
				if (!ChatActivity.talkWithZhuliByMainUid.equals("")) {
					return;
				}
				// The message is re-read by position at click time, so the click uses the array
				// current then, not the message bound earlier.
				final EMMessage message = getItem(position);
				if (isReceive) {
					// Only received avatars open a profile, and not when this chat's uid is either
					// of the two fixed ids; the profile shown is the sender's.
					if (!"10000".equals(uid) && !"80000".equals(uid)) {
						Intent intent = new Intent(activity, NewZoneActivity.class);
						intent.putExtra("uid", message.getFrom());
						activity.startActivity(intent);
					}
				}
			}
		});
		// A long press on a received avatar asks whether to blacklist the user, under the same id
		// check. It returns true in every case, which consumes the long press.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (isReceive) {
					if (!"10000".equals(uid) && !"80000".equals(uid)) {
						Intent intent = new Intent(activity, AlertDialog.class);
						intent.putExtra("msg", activity.getResources().getString(R.string.Into_the_blacklist));
						intent.putExtra("cancel", true);
						intent.putExtra("position", position);
						activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_ADD_TO_BLACKLIST);
					}
				}
				return true;
			}
		});
	}

	/**
	 * A received image that is still downloading shows a placeholder and its download progress. A
	 * finished one shows a thumbnail only when the body has a local URL, using paths that
	 * ImageUtils derives from the remote and thumbnail URLs.
	 */
	private void handleImageMessage(final EMMessage message, final ViewHolder holder,
									final boolean isReceive) {

		if (isReceive) {
			showView(holder.rlOtherPicture.getId(), holder, isReceive);
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.ivOtherPicture.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, holder);
			} else {
				holder.llOtherPicLoading.setVisibility(View.GONE);
				holder.ivOtherPicture.setImageResource(R.drawable.default_image);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				if (imgBody.getLocalUrl() != null) {
					String filePath = ImageUtils.getImagePath(imgBody.getRemoteUrl());
					String thumbnailPath = ImageUtils.getThumbnailImagePath(imgBody.getThumbnailUrl());
					showImageView(thumbnailPath, holder.ivOtherPicture, filePath, imgBody.getRemoteUrl(), message);
				}
			}
		} else { // 发送的消息
			showView(holder.ivSelfPicture.getId(), holder, isReceive);
			String filePath = ((ImageMessageBody) message.getBody()).getLocalUrl();
			// A sent image whose local file exists gets no remote directory. Otherwise IMAGE_DIR
			// is passed, and showImageView forwards it to the loader and the big-image view.
			if (filePath != null && new File(filePath).exists()) {
				showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.ivSelfPicture, filePath, null, message);
			} else {
				showImageView(ImageUtils.getThumbnailImagePath(filePath), holder.ivSelfPicture, filePath, IMAGE_DIR, message);
			}
			setMsgStatus(message, holder);
		}
	}

	/**
	 * Received voice rows show an unread dot until the message has been listened to; sent voice
	 * rows also show the send status.
	 */
	private void handleVoiceMessage(final EMMessage message, final ViewHolder holder,
									final boolean isReceive, final int position) {
		if (isReceive) {
			showView(holder.llOtherVoice.getId(), holder, isReceive);
			voiceOperate(holder.llOtherVoice, holder.tvOtherVoiceLength,
					holder.ivOtherVoice, holder.ivOtherUnreadVoice, message, position,
					R.drawable.voice_from_icon, R.drawable.chatfrom_voice_playing);
			holder.ivOtherUnreadVoice
					.setVisibility(message.isListened() ? View.INVISIBLE : View.VISIBLE);
		} else {
			showView(holder.llSelfVoice.getId(), holder, isReceive);
			voiceOperate(holder.llSelfVoice, holder.tvSelfVoiceLength,
					holder.ivSelfVoice, null, message, position,
					R.drawable.voice_to_icon, R.drawable.chatto_voice_playing);
			setMsgStatus(message, holder);
		}

	}

	/**
	 * 消息类型：30000 为名片消息
	 */
	private void handleTextMessage(final EMMessage message, final ViewHolder holder,
								   boolean isReceive, final int position) {
		// msgType stays 0 when reading the attribute throws, because the exception is ignored;
		// such messages render as plain text.
		int msgType = 0;
		try {
			msgType = message.getIntAttribute("msgType");
		} catch (EaseMobException e) {
		}
		if (isReceive) {
			if (msgType == 30000) {
				showView(holder.llOtherCard.getId(), holder, isReceive);
				cardOperate(holder.llOtherCard, holder.tvOtherCardName,
						holder.tvOtherCardUid, holder.ivOtherCardThumb, message);
			} else {
				showView(holder.tvOtherText.getId(), holder, isReceive);
				textOperate(holder.tvOtherText, holder.tvOtherText, message, position);
				// Sender names appear only in group chats. A stored remark wins; otherwise the
				// name attribute is used, with one specific name shown blank. One-to-one chats
				// clear the name.
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					String remark = replaceRemark(message.getFrom());
					if (!TextUtils.isEmpty(remark)) {
						holder.tvOtherName.setText(remark);
					} else {
						String name = message.getStringAttribute("name", "");
						holder.tvOtherName.setText("松果通知".equals(name) ? "" : name);
					}
				} else {
					holder.tvOtherName.setText("");
				}
				// setWarn scans the text that textOperate has just filled, so it has to run after
				// it.
				setWarn(holder, message);
			}
		} else {
			if (msgType == 30000) {
				showView(holder.llSelfCard.getId(), holder, isReceive);
				cardOperate(holder.llSelfCard, holder.tvSelfCardName,
						holder.tvSelfCardUid, holder.ivSelfCardThumb, message);
			} else {
				showView(holder.tvSelfText.getId(), holder, isReceive);
				textOperate(holder.tvSelfText, holder.tvSelfText, message, position);
			}
			setMsgStatus(message, holder);
		}
	}

	/**
	 * Decides whether the warning shows from the text already in tvOtherText: it shows when the
	 * message has isWarn true and contains any forbidden word. In the chat with uid 80000 the
	 * visibility stays as showView left it, which is GONE.
	 */
	private void setWarn(final ViewHolder holder, final EMMessage message) {
		if (!"80000".equals(uid)) {
			String content = holder.tvOtherText.getText().toString();
			boolean flag = false;
			if (!TextUtils.isEmpty(forbids[0]) && message.getBooleanAttribute("isWarn", false)) {
				for (String value : forbids) {
					flag = content.contains(value);
					if (flag)
						break;
				}
			}
			holder.tvWarn.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		// Builds the warning with its last four characters before the closing mark clickable. For
		// this 31-character string, start 26 and end 30 cover indices 26 to 29. A tap asks for
		// confirmation and then reports the message.
		if (holder.tvWarn.getVisibility() == View.VISIBLE) {
			String warn = "警惕他人冒用身份诈骗，若聊到非松果平台的钱财交易，请立即举报！";
			SpannableString ss = new SpannableString(warn);
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					new android.app.AlertDialog.Builder(activity)
							.setMessage("确定举报该用户吗？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									chatContentInform(message);
									dialog.dismiss();
								}
							}).show();
				}
			}, warn.length() - 5, warn.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), warn.length() - 5, warn.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new BackgroundColorSpan(Color.RED), warn.length() - 5, warn.length() - 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvWarn.setText(ss);
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			holder.tvWarn.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Reports the sender and the message text on behalf of the current account. Both results are
	 * posted to the handler, so the toast is raised on its thread; the failure toast shows the
	 * error message the callback supplies.
	 */
	private void chatContentInform(EMMessage message) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Account.getInstance().getUid());
		params.put("ruid", message.getFrom());
		params.put("content", ((TextMessageBody) message.getBody()).getMessage());

		HttpClient.postAsync("http://www.chatapp.example/app/report/groupReport", HttpClient.getRequestParams(params),
				new HttpResponseHandler() {
					@Override
					protected void onSuccess(JSONObject response) {
						handler.sendEmptyMessage(INFORM_SUCCESS);
					}

					protected void onFail(Throwable throwable, String errorCode, String errorMessage) {
						Message msg = Message.obtain();
						msg.what = INFORM_FAIL;
						msg.obj = errorMessage;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Shows the loading overlay and hooks the body's download callback. Progress updates the
	 * percent text, and success hides the overlay and rebinds the list so the row shows the image.
	 * The callback writes to the holder captured here, whatever row that holder is bound to by
	 * then.
	 */
	private void showDownloadImageProgress(final EMMessage message, final ViewHolder holder) {
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		holder.llOtherPicLoading.setVisibility(View.VISIBLE);
		msgbody.setDownloadCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						holder.llOtherPicLoading.setVisibility(View.GONE);
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				ToastHelper.toast(activity, message);
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.tvOtherPicLoading.setText(progress + "%");
						}
					});
				}
			}
		});
	}

	/**
	 * On a cache hit it shows the thumbnail and makes a tap open the full image: an existing local
	 * file is passed as a Uri, otherwise the secret and remote directory are passed. On a miss,
	 * LoadImageTask receives all the arguments and loads the image asynchronously. It returns true
	 * on both paths.
	 */
	private boolean showImageView(final String thumbernailPath, final ImageView iv,
								  final String localFullSizePath, final String remoteDir,
								  final EMMessage message) {
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShowBigImage.class);
					File file = new File(localFullSizePath);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						intent.putExtra("uri", uri);
					} else {
						ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
						intent.putExtra("secret", imgBody.getSecret());
						intent.putExtra("remotepath", remoteDir);
					}
					// Opening a received one-to-one image sends a read acknowledgement once;
					// isAcked is set only when that call does not throw.
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked
							&& message.getChatType() != EMMessage.ChatType.GroupChat) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							message.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					activity.startActivity(intent);
				}
			});
		} else {
			new LoadImageTask().execute(thumbernailPath, localFullSizePath, remoteDir, message.getChatType(), iv, activity, message);
		}
		return true;
	}

	/**
	 * The duration text is the body length followed by a double quote, so 5 becomes 5". A tap
	 * hands playback to VoicePlayClickListener. A long press opens the context menu with the row
	 * position and the VOICE ordinal.
	 */
	private void voiceOperate(LinearLayout llVoice, TextView tvVoiceLength,
							  ImageView ivVoice, ImageView ivUnreadVoice,
							  final EMMessage message, final int position,
							  int animation, int playing) {
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		tvVoiceLength.setText(voiceBody.getLength() + "\"");
		llVoice.setOnClickListener(new VoicePlayClickListener(message, ivVoice,
				ivUnreadVoice, this, activity));
		llVoice.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Intent intent = new Intent(activity, ContextMenu.class);
				intent.putExtra("position", position);
				intent.putExtra("type", EMMessage.Type.VOICE.ordinal());
				activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});
		// Because rows are recycled, the playing state is restored on every bind. If this message
		// is the one the activity marks as playing and playback is on, the seventh argument is set
		// and started as an AnimationDrawable; otherwise the eighth argument is shown.
		if (activity.playMsgId != null
				&& activity.playMsgId.equals(message.getMsgId())
				&& VoicePlayClickListener.isPlaying) {
			ivVoice.setImageResource(animation);
			AnimationDrawable voiceAnimation = (AnimationDrawable) ivVoice
					.getDrawable();
			voiceAnimation.start();
		} else {
			ivVoice.setImageResource(playing);
		}
	}

	/**
	 * Fills a card row from the cardUid and cardName attributes, and a tap opens a chat with that
	 * uid. The avatar folder is the numeric uid modulo 255, so 1000 gives 235. If cardUid is empty
	 * or not a number, parseLong throws and the exception is swallowed after the name and uid are
	 * set, so that bind sets no avatar and no click listener.
	 */
	private void cardOperate(LinearLayout llCardAre,
							 TextView tvCardName, TextView tvCardUid,
							 XCRoundRectImageView ivCardThumb, final EMMessage message) {
		try {
			final String cardUid = message.getStringAttribute("cardUid", "");
			tvCardName.setText(message.getStringAttribute("cardName", ""));
			tvCardUid.setText(cardUid);
			long uidToken = Long.parseLong(cardUid);
			String picUrl = "http://avatar.chatapp.example/user/" + uidToken % 255 + "/" + cardUid + "/normal.png";
			UserViewHelper.loadAllUserHead(cardUid, picUrl, ivCardThumb);
			llCardAre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("uid", cardUid);
					activity.startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Renders the text with smiley spans. A long press opens the context menu except in the chat
	 * with uid 80000. The two invite-call strings from Msg are coloured red and all other text
	 * black_deep; the colour is set on every bind because rows are reused.
	 */
	private void textOperate(View textAre, TextView tvText, final EMMessage message,
							 final int position) {
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		Spannable span = SmileUtils.getSmiledText(activity, txtBody.getMessage());
		tvText.setText(span, TextView.BufferType.SPANNABLE);
		textAre.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!"80000".equals(uid)) {
					Intent intent = new Intent(activity, ContextMenu.class);
					intent.putExtra("position", position);
					intent.putExtra("type", EMMessage.Type.TXT.ordinal());
					activity.startActivityForResult(intent, ChatPresenter.REQUEST_CODE_CONTEXT_MENU);
				}
				return true;
			}
		});
		if (txtBody.getMessage().equals(Msg.SPECIAL_WORD_INVITE_CALL) || txtBody.getMessage().equals(Msg.SPECIAL_VIDEO_INVITE_CALL)) {
			tvText.setTextColor(activity.getResources()
					.getColor(android.R.color.holo_red_light));
		} else {
			tvText.setTextColor(activity.getResources().getColor(
					R.color.black_deep));
		}
	}

	/**
	 * Maps the message status onto the sent-row widgets. SUCCESS and FAIL set their states, and
	 * FAIL also makes sure the IM client is logged in. INPROGRESS shows the sending state. Any
	 * other status starts sending the message now through sendMsg.
	 */
	public void setMsgStatus(final EMMessage message, final ViewHolder holder) {
		boolean isPicture = message.getType() == EMMessage.Type.IMAGE;
		if (message.status == EMMessage.Status.SUCCESS) {
			sendSuccess(holder);
		} else if (message.status == EMMessage.Status.FAIL) {

			sendFail(holder);
			reLogin();
		} else if (message.status == EMMessage.Status.INPROGRESS) {
			sending(holder);
			// Starts at most one poller per message id; a row rebound while the same picture is
			// still uploading only shows the percent view and relies on the timer already running.
			if (isPicture && !timers.containsKey(message.getMsgId())) {
				holder.tvSelfPicProgress.setVisibility(View.VISIBLE);
				final Timer timer = new Timer();
				timers.put(message.getMsgId(), timer);
				// Polls every 500 ms, starting immediately. The work is pushed to the UI thread
				// because Timer runs on its own thread. The timer stops itself once the status
				// reaches SUCCESS or FAIL, or once the screen is finishing.
				timer.schedule(new TimerTask() {
					public void run() {
						if (activity.isFinishing()) {
							timer.cancel();
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// isShown guards against the holder having been rebound to another
								// message since the timer started; the failure toast is shown
								// either way.
								boolean isShown = message.getMsgId().equals(holder.tvSelfPicProgress.getTag());
								if (isShown)
									holder.tvSelfPicProgress.setText(message.progress + "%");
								if (message.status == EMMessage.Status.SUCCESS) {
									if (isShown)
										sendSuccess(holder);
									timer.cancel();
								} else if (message.status == EMMessage.Status.FAIL) {
									if (isShown)
										sendFail(holder);
									ToastHelper.toast(activity, "发送消息失败,请检查网络或稍候重试");
									timer.cancel();
								}
							}
						});
					}
				}, 0, 500);
			}
		} else {
			sendMsg(message, holder);
		}
	}

	/**
	 * Sends through the chat manager and applies each callback on the UI thread. Success and
	 * failure set the row state, and failure also shows a toast. Progress updates the percent for
	 * pictures only. Every callback writes to the holder captured here.
	 */
	public void sendMsg(final EMMessage message, final ViewHolder holder) {
		final boolean isPicture = message.getType() == EMMessage.Type.IMAGE;
		sending(holder);
		if (isPicture) {
			holder.tvSelfPicProgress.setVisibility(View.VISIBLE);
			holder.tvSelfPicProgress.setText("0%");
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						sendSuccess(holder);
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendFail(holder);
						ToastHelper.toast(activity, "发送消息失败,请检查网络或稍候重试");
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isPicture) {
							holder.tvSelfPicProgress.setText(progress + "%");
						}
					}
				});
			}
		});
	}

	/**
	 * Logs the IM client in with the current account uid when it reports that it is not logged in;
	 * called before a resend and whenever a failed status is bound.
	 */
	private void reLogin() {
		if (!AppApplication.imHemper.isLogined()) {
			AppApplication.imHemper.login(Account.getInstance().getUid());
		}
	}

	/**
	 * For the prompt id, only the prompt line stays; both sides, the warning and the tip are
	 * hidden. For any other id, every view in holder.views except the one with that id is hidden,
	 * which also hides the prompt, warning and tip. Then only the side matching the direction is
	 * shown, with the status area only for sent rows.
	 */
	private void showView(int viewId, ViewHolder holder, boolean isReceive) {
		List<View> views = holder.views;
		if (holder.tvPrompt.getId() == viewId) {
			holder.tvPrompt.setVisibility(View.VISIBLE);
			holder.rlSelf.setVisibility(View.GONE);
			holder.rlOther.setVisibility(View.GONE);
			holder.tvWarn.setVisibility((View.GONE));
			holder.tvSysMsg.setVisibility((View.GONE));
		} else {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				view.setVisibility(view.getId() == viewId ? View.VISIBLE
						: View.GONE);
			}
			holder.rlSelf.setVisibility(isReceive ? View.GONE : View.VISIBLE);
			holder.rlSelfMsgStatus.setVisibility(isReceive ? View.GONE
					: View.VISIBLE);
			holder.rlOther.setVisibility(isReceive ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each of the three send states shows exactly one status widget and hides the picture percent.
	 * Success shows the status text, failure shows the icon that opens the resend dialog, and
	 * sending shows the progress bar.
	 */
	private void sendSuccess(ViewHolder holder) {
		holder.ivSelfMsgStatus.setVisibility(View.GONE);
		holder.tvSelfMsgStatus.setVisibility(View.VISIBLE);
		holder.pbSelfSending.setVisibility(View.GONE);
		holder.tvSelfPicProgress.setVisibility(View.GONE);
	}

	private void sendFail(ViewHolder holder) {
		holder.ivSelfMsgStatus.setVisibility(View.VISIBLE);
		holder.tvSelfMsgStatus.setVisibility(View.GONE);
		holder.pbSelfSending.setVisibility(View.GONE);
		holder.tvSelfPicProgress.setVisibility(View.GONE);
	}

	private void sending(ViewHolder holder) {
		holder.ivSelfMsgStatus.setVisibility(View.GONE);
		holder.tvSelfMsgStatus.setVisibility(View.GONE);
		holder.pbSelfSending.setVisibility(View.VISIBLE);
		holder.tvSelfPicProgress.setVisibility(View.GONE);
	}

	/**
	 * Caches every widget of the shared row layout. views lists the body views that showView
	 * switches between. It includes the prompt, warning and tip, so binding a normal row hides
	 * them until later code shows one.
	 */
	private class ViewHolder {
		private List<View> views = new ArrayList<View>();
		private TextView tvTime, tvWarn, tvPrompt, tvSelfMsgStatus,
				tvSelfPicProgress, tvSelfText, tvSelfVoiceLength,
				tvSelfCardName, tvSelfCardUid, tvOtherName, tvOtherText,
				tvOtherVoiceLength, tvOtherCardName, tvOtherCardUid, tvOtherPicLoading, tvSysMsg;

		private RelativeLayout rlSelf, rlOther, rlSelfMsgStatus,
				rlOtherPicture;

		private LinearLayout llSelfVoice, llSelfCard, llOtherVoice,
				llOtherCard, llOtherPicLoading;
		private CircleImageView ivSelfHead, ivOtherHead;
		private XCRoundRectImageView ivSelfCardThumb, ivOtherCardThumb;
		private ImageView ivSelfMsgStatus, ivSelfVoice, ivSelfPicture,
				ivOtherVoice, ivOtherUnreadVoice, ivOtherPicture;
		private ProgressBar pbSelfSending;

		public ViewHolder(View view) {
			tvTime = (TextView) view.findViewById(R.id.tv_time);
			tvWarn = (TextView) view.findViewById(R.id.tv_warn);
			tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
			tvSelfMsgStatus = (TextView) view
					.findViewById(R.id.tv_self_msg_status);
			tvSelfPicProgress = (TextView) view
					.findViewById(R.id.tv_self_pic_progress);
			tvSelfText = (TextView) view.findViewById(R.id.tv_self_text);
			tvSelfVoiceLength = (TextView) view
					.findViewById(R.id.tv_self_voice_length);
			tvSelfCardName = (TextView) view.findViewById(R.id.tv_self_card_name);
			tvSelfCardUid = (TextView) view.findViewById(R.id.tv_self_card_uid);
			tvOtherName = (TextView) view.findViewById(R.id.tv_other_name);
			tvOtherText = (TextView) view.findViewById(R.id.tv_other_text);
			tvOtherVoiceLength = (TextView) view
					.findViewById(R.id.tv_other_voice_length);
			tvOtherCardName = (TextView) view
					.findViewById(R.id.tv_other_card_name);
			tvOtherCardUid = (TextView) view.findViewById(R.id.tv_other_card_uid);
			tvOtherPicLoading = (TextView) view
					.findViewById(R.id.tv_other_pic_loading);
			tvSysMsg = (TextView) view.findViewById(R.id.tv_sys_msg);
			rlSelf = (RelativeLayout) view.findViewById(R.id.rl_self);
			rlOther = (RelativeLayout) view.findViewById(R.id.rl_other);
			rlSelfMsgStatus = (RelativeLayout) view.findViewById(R.id.rl_self_msg_status);
			rlOtherPicture = (RelativeLayout) view.findViewById(R.id.rl_other_picture);
			llSelfVoice = (LinearLayout) view.findViewById(R.id.ll_self_voice);
			llSelfCard = (LinearLayout) view.findViewById(R.id.ll_self_card);
			llOtherVoice = (LinearLayout) view.findViewById(R.id.ll_other_voice);
			llOtherCard = (LinearLayout) view.findViewById(R.id.ll_other_card);
			llOtherPicLoading = (LinearLayout) view
					.findViewById(R.id.ll_other_pic_loading);
			ivSelfHead = (CircleImageView) view.findViewById(R.id.iv_self_head);
			ivOtherHead = (CircleImageView) view.findViewById(R.id.iv_other_head);
			ivSelfCardThumb = (XCRoundRectImageView) view
					.findViewById(R.id.iv_self_card_thumb);
			ivOtherCardThumb = (XCRoundRectImageView) view
					.findViewById(R.id.iv_other_card_thumb);
			ivSelfMsgStatus = (ImageView) view.findViewById(R.id.iv_self_msg_status);
			ivSelfVoice = (ImageView) view.findViewById(R.id.iv_self_voice);
			ivSelfPicture = (ImageView) view.findViewById(R.id.iv_self_picture);
			ivOtherVoice = (ImageView) view.findViewById(R.id.iv_other_voice);
			ivOtherUnreadVoice = (ImageView) view
					.findViewById(R.id.iv_other_unread_voice);
			ivOtherPicture = (ImageView) view
					.findViewById(R.id.iv_other_picture);
			pbSelfSending = (ProgressBar) view.findViewById(R.id.pb_self_sending);
			views.add(tvSelfText);
			views.add(llSelfVoice);
			views.add(ivSelfPicture);
			views.add(llSelfCard);
			views.add(tvOtherText);
			views.add(llOtherVoice);
			views.add(rlOtherPicture);
			views.add(llOtherCard);
			views.add(tvPrompt);
			views.add(tvWarn);
			views.add(tvSysMsg);
		}
	}
}

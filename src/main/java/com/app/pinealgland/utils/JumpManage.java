/*
 * Starts the app's screens from one shared object: each goto method points a reused Intent at a
 * target activity, copies ids or entity fields into its extras, and starts it from the most
 * recently supplied context. A topic screen opens either from an already loaded entity or from an
 * id. With an id, gotoTopicById first posts it to the server and opens the screen only after a
 * successful response has been parsed. Callers go through getInstance with a current context
 * before each jump, because the class keeps one static instance and a single context field.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.DeleteMsgActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.PlayRecordListActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.activity.WebSiteActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.FocusDynamicEntity;
import com.app.pinealgland.entity.ZhiboEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.Coupon1Activity;
import com.app.pinealgland.mine.activity.MessageWebActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.RechargeActivity;
import com.app.pinealgland.mine.activity.RoleActivity;
import com.app.pinealgland.mine.activity.SetConsultantActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpManage {

	/**
	 * Static singleton that keeps the context last passed to getInstance until a later call
	 * replaces it.
	 */
	private static JumpManage mInstance = null;
	private Context context;
	/**
	 * Created once and reused by every jump except gotoWebSite and gotoTopicById. Extras put by an
	 * earlier jump stay on it; only gotoRepltyActivity and gotoChatActivity clear them with
	 * replaceExtras before adding their own.
	 */
	private Intent intent;

	private JumpManage(Context mContext) {
		this.context = mContext;
		intent = new Intent();
	}

	/**
	 * The context given on the latest call is kept, and every jump starts from that context.
	 */
	public static JumpManage getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new JumpManage(mContext);
		}
		mInstance.context = mContext;
		return mInstance;
	}

	/**
	 * Sends the given id as "uid"; any extras already on the shared intent go along too.
	 */
	public void gotoNewZoneActivity(String id) {
		this.intent.setClass(context, NewZoneActivity.class);
		this.intent.putExtra("uid", id);
		context.startActivity(this.intent);
	}

	public void gotoRepltyActivity() {
		// Replacing the bundle first means the current user's uid, read from Account, is the only
		// extra the reply screen receives.
		this.intent.replaceExtras(new Bundle());
		this.intent.setClass(context, UserReplyActivity.class);
		this.intent.putExtra("uid", Account.getInstance().getUser().uid);
		context.startActivity(this.intent);
	}

	public void gotoChatActivity(String toUid) {
		this.intent.replaceExtras(new Bundle());
		this.intent.setClass(context, ChatActivity.class);
		this.intent.putExtra("uid", toUid);
		context.startActivity(this.intent);
	}

	public void gotoRoleActivity() {
		this.intent.setClass(context, RoleActivity.class);
		this.intent.putExtra("uid", Account.getInstance().getUid());
		context.startActivity(this.intent);
	}

	public void gotoCoupon1Activity(String toUid) {
		this.intent.setClass(context, Coupon1Activity.class);
		this.intent.putExtra("uid", toUid);
		context.startActivity(this.intent);
	}

	public void gotoRechargeActivity() {
		this.intent.setClass(context, RechargeActivity.class);
		context.startActivity(this.intent);
	}

	public void gotoSetConsultantActivity() {
		this.intent.setClass(context, SetConsultantActivity.class);
		context.startActivity(this.intent);
	}

	public void gotoMessageWebActivity(String website) {
		intent.setClass(context, MessageWebActivity.class);
		intent.putExtra("website", website);
		context.startActivity(intent);
	}

	public void gotoDeleteMsgActivity() {
		intent.setClass(context, DeleteMsgActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Delegates to gotoTopicById, so the screen opens only after the server returns the topic and
	 * never opens if the request fails.
	 */
	public void gotoTopicActivity(String topicId) {
		gotoTopicById(topicId);
	}
	/**
	 * Builds the topic screen from an entity already loaded, with no network call; the content is
	 * sent as both title and content.
	 */
	public void gotoTopicActivity(FocusDynamicEntity.Mood topic) {
		intent.setClass(context, TopicDetailActivity.class);
		intent.putExtra("title", topic.getContent());
		intent.putExtra("topic_id", topic.getId());
		intent.putExtra("content", topic.getContent());
		intent.putExtra("topic_icon", topic.getIcon());
		intent.putExtra("userType", topic.getSubType());
		intent.putExtra("ownname", topic.getUsername());
		// An empty count becomes 0, while a non-empty one must be a whole number because the
		// NumberFormatException from Integer.parseInt is not caught here; e.g. "12" gives 12 and
		// "" gives 0.
		if ((!TextUtils.isEmpty(topic.getCommentNum()))) {
			intent.putExtra("commentNum",
					Integer.parseInt(topic.getCommentNum()));
		} else {
			intent.putExtra("commentNum", 0);
		}
		if ((!TextUtils.isEmpty(topic.getPraiseNum()))) {
			intent.putExtra("praiseNum",
					Integer.parseInt(topic.getPraiseNum()));
		} else {
			intent.putExtra("praiseNum", 0);
		}
		intent.putExtra("viewNum", topic.getViewNum());
		intent.putExtra("uid", topic.getUid());
		intent.putExtra("reload", true);
		context.startActivity(intent);
	}

	public void gotoLongStoryActivity(String topic_id) {
		intent.setClass(context, LongStoryActivity.class);
		// The key here is "topic_Id" with a capital I, unlike the "topic_id" key sent to
		// TopicDetailActivity.
		intent.putExtra("topic_Id", topic_id);
		context.startActivity(intent);
	}

	public void gotoPlayRecordListActivity(String id) {
		intent.setClass(context, PlayRecordListActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	/**
	 * Copies each shown field of the live entity, plus the caller's from value, into extras for
	 * ApplyLiveActivity; the description goes under "content" and the recorded time under
	 * "playbackDuration".
	 */
	public void gotoApplyZhiboActivity(ZhiboEntity entity, String from) {
		intent.setClass(context, ApplyLiveActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("id", entity.getId());
		intent.putExtra("uid", entity.getUid());
		intent.putExtra("title", entity.getTitle());
		intent.putExtra("content", entity.getSescription());
		intent.putExtra("pic", entity.getPic());
		intent.putExtra("startTime", entity.getStartTime());
		intent.putExtra("price", entity.getPrice());
		intent.putExtra("popularity", entity.getPopularity());
		intent.putExtra("liveStatus", entity.getStatus());
		intent.putExtra("aipaiUrl", entity.getAipaiUrl());
		intent.putExtra("groupId", entity.getGroupId());
		intent.putExtra("username", entity.getUsername());
		intent.putExtra("playbackDuration", entity.getRecordedTime());
		intent.putExtra("foreUrl", entity.getForeUrl());
		intent.putExtra("foreDuration", entity.getForeDuration());
		intent.putExtra("foreCapture", entity.getForeCapture());
		intent.putExtra("capture", entity.getCapture());
		context.startActivity(intent);
	}

	public void gotoWebSite(String url) {
		// A fresh local intent keeps extras left on the shared intent away from the web screen.
		Intent intent = new Intent();
		intent.setClass(context, WebSiteActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public void gotoTopicById(final String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("topic_id", id);
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.api-host.example/app/topic/viewTopicById", params,
				new HttpResponseHandler() {
					@Override
					protected void onSuccess(JSONObject response) {
						MyLog.v("-------" + response.toString());
						// context is read from the singleton when the response arrives, so a
						// getInstance call made in between changes which context starts the
						// screen.
						Intent intent = new Intent(context,
								TopicDetailActivity.class);
						try {
							// A missing field throws JSONException and a non-numeric count throws
							// NumberFormatException; in either case the screen is not opened.
							JSONObject data = response.getJSONObject("data");
							intent.putExtra("title", data.getString("content"));
							// The id passed in, not a field of the response, is sent as topic_id.
							intent.putExtra("topic_id", id);
							intent.putExtra("content", data.getString("content"));
							intent.putExtra("topic_icon", data.getString("icon"));
							intent.putExtra("userType", data.getString("ownUserType"));
							intent.putExtra("commentNum",
									Integer.parseInt(data.getString("commentNum")));
							intent.putExtra("praiseNum",
									Integer.parseInt(data.getString("praiseNum")));
							intent.putExtra("ownname", data.getString("owerUsername"));
							intent.putExtra("uid", data.getString("ownUid"));
							intent.putExtra("reload", true);
							context.startActivity(intent);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						// Failures are only logged: no screen opens and the caller is not told.
						MyLog.v("-----" + msg);
					}
				});

	}
}

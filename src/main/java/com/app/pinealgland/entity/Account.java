/*
 * Keeps the signed-in account as a process-wide singleton and drives its lifecycle against the
 * server. login posts the device id, the install channel and a random nickname. On success the
 * response data goes through parse, which fills the fields, stores the user row and marks the
 * account logged in; then the uid is saved to shared preferences, the IM session is opened and
 * push counters are seeded. registerSubUser and changeSubUser add and switch linked sub-accounts,
 * and loginOtherAccount rebinds the local user and push alias to a new uid.
 */
package com.app.pinealgland.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.RandomNameUtil;
import com.app.pinealgland.utils.RepairBugUtil;
import com.app.pinealgland.utils.SystemUtil;
import com.app.pinealgland.utils.ThreadHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account
{

	private String                  email;
	private String                  introduce;
	private String                  online;
	private String                  birthdayString;
	private String                  birthday;
	private String                  xingzuo;
	private String                  age;
	private String                  isV;
	private String                  mobile;
	private String                  status;
	private String                  introduceNormal;
	private String                  subuid;
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * object.
	 */
	private volatile static Account instance;
	private              String     anonymous;
	private              String     fansTotal;
	private              String     focuTotal;
	private              String     isNewUser;
	private              Entity.Pic pic;
	private              String     postTotal;
	private              String     meiliValue;
	private              String     qinmianValue;
	private              String     sex;
	private              String     type;
	private              String     username;
	private              String     uid;
	private              Entity.Extends mExtends;
	private              String     visitTotal;
	private              String     money;

	/**
	 * Set by parse only when the usercpp key is present; otherwise it keeps its previous value.
	 */
	private Entity.UserCpp userCpp;
	/**
	 * Local user record, cached by getUser and replaced by loginOtherAccount.
	 */
	private User    user;
	/**
	 * Filled by SubUser.parse, which as an inner class writes into this list of the enclosing
	 * account; setSubList replaces it outright.
	 */
	private List<SubUser> subList    = new ArrayList<>();
	/**
	 * Becomes true only at the end of a complete parse.
	 */
	private boolean       isLogin    = false;
	/**
	 * Set true when login starts and cleared by parse or by the login onFail.
	 */
	private boolean       isLogining = false;

	public static Account getInstance()
	{
		if (instance == null)
		{
			synchronized (Account.class)
			{
				if (instance == null)
				{
					instance = new Account();
				}
			}
		}
		return instance;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getSubuid()
	{
		return subuid;
	}

	public void setSubuid(String subuid)
	{
		this.subuid = subuid;
	}

	public String getIntroduce()
	{
		return introduce;
	}

	public void setIntroduce(String introduce)
	{
		this.introduce = introduce;
	}

	public String getOnline()
	{
		return online;
	}

	public void setOnline(String online)
	{
		this.online = online;
	}

	public String getBirthdayString()
	{
		return birthdayString;
	}

	public void setBirthdayString(String birthdayString)
	{
		this.birthdayString = birthdayString;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public String getXingzuo()
	{
		return xingzuo;
	}

	public void setXingzuo(String xingzuo)
	{
		this.xingzuo = xingzuo;
	}

	public String getAge()
	{
		return age;
	}

	public void setAge(String age)
	{
		this.age = age;
	}

	public String getIsV()
	{
		return isV;
	}

	public void setIsV(String isV)
	{
		this.isV = isV;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getIntroduceNormal()
	{
		return introduceNormal;
	}

	public void setIntroduceNormal(String introduceNormal)
	{
		this.introduceNormal = introduceNormal;
	}

	/**
	 * Maps to the visitTotal field, which parse fills only when the response has that key.
	 */
	public String getVisitorNum()
	{
		return visitTotal;
	}

	public void setVisitorNum(String visitorNum)
	{
		this.visitTotal = visitorNum;
	}

	/**
	 * Falls back to the uid saved under current_uid by an earlier login and caches it. It can
	 * therefore return a stored uid before any parse in this process, or null if none was saved.
	 */
	public String getUid()
	{
		if (uid == null)
		{
			uid = SharePref.getInstance().getString("current_uid");
		}
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	/**
	 * Never returns null: an unset type reads as an empty string.
	 */
	public String getType()
	{
		return type == null ? "" : type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getMoney()
	{
		return money;
	}

	public void setMoney(String money)
	{
		this.money = money;
	}

	public String getMeiliValue()
	{
		return meiliValue;
	}

	public void setMeiliValue(String meiliValue)
	{
		this.meiliValue = meiliValue;
	}

	public String getQinmianValue()
	{
		return qinmianValue;
	}

	public void setQinmianValue(String qinmianValue)
	{
		this.qinmianValue = qinmianValue;
	}

	public String getAnonymous()
	{
		return anonymous;
	}

	public void setAnonymous(String anonymous)
	{
		this.anonymous = anonymous;
	}

	public String getFocuTotal()
	{
		return focuTotal;
	}

	public void setFocuTotal(String focuTotal)
	{
		this.focuTotal = focuTotal;
	}

	public String getPostTotal()
	{
		return postTotal;
	}

	public void setPostTotal(String postTotal)
	{
		this.postTotal = postTotal;
	}

	public String getFansTotal()
	{
		return fansTotal;
	}

	public void setFansTotal(String fansTotal)
	{
		this.fansTotal = fansTotal;
	}

	public String getIsNewUser()
	{
		return isNewUser;
	}

	public void setIsNewUser(String isNewUser)
	{
		this.isNewUser = isNewUser;
	}

	public Entity.Extends getmExtends()
	{
		return mExtends;
	}

	public void setmExtends(Entity.Extends mExtends)
	{
		this.mExtends = mExtends;
	}

	public Entity.Pic getPic()
	{
		return pic;
	}

	public void setPic(Entity.Pic pic)
	{
		this.pic = pic;
	}

	public List<SubUser> getSubList()
	{
		return subList;
	}

	public void setSubList(List<SubUser> subList)
	{
		this.subList = subList;
	}

	/**
	 * Gate shared by login and registerSubUser. It is false while either request is pending and is
	 * set back to true in each onSuccess and onFail, so a call made in the meantime sends nothing
	 * and gets no callback.
	 */
	private boolean isRequestSuccess = true;

	/**
	 * isLogining is set even when the gate below drops the call. The nickname is optional: if the
	 * random name cannot be loaded, the request is sent without it.
	 */
	public void login(final LoginCallBack pLoginCallBack)
	{
		isLogining = true;

		String deviceId = SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext());
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", deviceId);
		map.put("downloadSrc",
			  AnalyticsConfig.getChannel(AppApplication.getApp().getApplicationContext()));

		try
		{
			map.put("nickname", RandomNameUtil.getRandomNameRes(AppApplication.getApp()));
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}

		RequestParams params = HttpClient.getRequestParams(map);

		if (isRequestSuccess)
		{
			isRequestSuccess = false;

			HttpClient.postAsync("https://api.app.example/app/user/SignupForNormal", params, new HttpResponseHandler()
			{
				@Override
				protected void onSuccess(JSONObject response)
				{
					try
					{
						isRequestSuccess = true;
						MyLog.v(response.toString());
						// A missing data object throws here and is routed to onFail, which resets
						// both flags and reports the message to the caller.
						JSONObject data = response.getJSONObject("data");
						if (data.has("goldNum"))
						{
							AppApplication.goldNum = data.getString("goldNum");
						}
						if (data.has("isAgent"))
						{
							AppApplication.isAgent = data.getString("isAgent");
						}
						if (data.has("ad"))
						{
							AppApplication.guanggao_pic = data.getJSONObject("ad").getString(
								  "pic");
							AppApplication.guanggao_url = data.getJSONObject("ad").getString(
								  "url");
						}

						// A subCount of "0" sets the count to 0 without reading sublist. Any other
						// value takes the count from the sublist array length and appends each
						// entry's name to the shared name list; two entries, for example, give a
						// count of 2.
						if (data.has("subCount"))
						{
							if (data.getString("subCount").equals("0"))
							{
								AppApplication.subUserCount = 0;
							}
							else
							{
								AppApplication.subUserCount = data.getJSONArray("sublist").length();
								JSONArray jsa = data.getJSONArray("sublist");
								for (int i = 0; i < jsa.length(); i++)
								{
									String name = jsa.getJSONObject(i).getString("name");
									AppApplication.subUserNameList.add(name);
								}
							}
						}
						// parse must run before the uid is saved and before the IM login, because
						// it sets uid from the response. It also clears isLogining and marks the
						// account logged in.
						Account.getInstance().parse(data);
						SharePref.getInstance().saveString("current_uid", uid);
						if (data.has("checkInType"))
						{
							SharePref.getInstance().setBoolean("checkInType", data.getString("checkInType").equals("1"));
						}
						ImHelper.getInstance().login(Account.this.getUid());
						if (null != pLoginCallBack)
						{
							pLoginCallBack.onSuccess();
						}
						// Runs after parse, so the counter keys are built from the new uid.
						initReceivePushNum();

						// A patch is set up only when patchVersion is present and non-empty.
						// patchName and patchUrl are then required, and a missing one throws into
						// the catch below.
						if (data.has("patchVersion") && !data.getString("patchVersion").equals(""))
						{
							RepairBugUtil.getInstance().initPatchManager(
								  data.getString("patchVersion"),
								  data.getString("patchName"),
								  data.getString("patchUrl"));
						}
					} catch (JSONException pE)
					{
						pE.printStackTrace();
						onFail(null, "", pE.getMessage());
					}
					// Runs after both the success path and the parse-failure path.
					AppApplication.getApp().getRemark();
				}

				@Override
				protected void onFail(Throwable error, String code, String msg)
				{
					// Reopens the gate so that a later login or registerSubUser can send again.
					isRequestSuccess = true;
					isLogining = false;
					HttpClient.postErroLog("error:" + (error != null ? error.getMessage() : null) + "msg:" + msg, "21");
					if (null != pLoginCallBack)
					{
						pLoginCallBack.onFail(msg);
					}
				}
			});
		}
	}

	/**
	 * With a non-null callback, success means a response code of "0". Any other code or a missing
	 * code reports a fixed retry message, and a transport failure passes on the server message. No
	 * account fields change here.
	 */
	public void changeSubUser(final String currentUid, final String oldUid,
		  final ChangeCallBack changeCallBack)
	{
		Map<String, String> map = new HashMap<>();
		map.put("currentUid", currentUid);
		map.put("oldUid", oldUid);
		RequestParams params = HttpClient.getRequestParams(map);

		HttpClient.postAsync("https://api.app.example/app/user/ChangeRole", params, new HttpResponseHandler()
		{
			@Override
			protected void onSuccess(JSONObject response)
			{

				try
				{
					String code = response.getString("code");
					if (null != changeCallBack && code.equals("0"))
					{
						changeCallBack.onChangeSuccess();
					}
					else
					{
						if (null != changeCallBack)
						{
							changeCallBack.onChangeFail("切换角色失败，请重试.");
						}
					}
				} catch (JSONException pE)
				{
					if (null != changeCallBack)
					{
						changeCallBack.onChangeFail("切换角色失败，请重试.");
					}
				}

			}

			@Override
			protected void onFail(Throwable error, String code, String msg)
			{
				if (null != changeCallBack)
				{
					changeCallBack.onChangeFail(msg);
				}
			}
		});


	}

	public interface ChangeCallBack
	{
		void onChangeSuccess();

		void onChangeFail(String msg);
	}

	/**
	 * Shares the isRequestSuccess gate with login, so it is dropped without a callback while a
	 * login is pending. getSubuid must be non-null, which holds once parse has run. On success
	 * only the new uid is passed on; if that uid cannot be read, the callback is not called.
	 */
	public void registerSubUser(final String parentUid, final String oldUid, String name,
		  final RegisterCallBack callBack)
	{
		String deviceId = SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext());
		Map<String, String> map = new HashMap<String, String>();
		String userType = "2";
		if (Account.getInstance().getSubuid().equals("0"))
		{
			userType = "2";
		}
		map.put("downloadSrc",
			  AnalyticsConfig.getChannel(AppApplication.getApp().getApplicationContext()));
		map.put("nickname", name);
		map.put("token", deviceId);
		map.put("parentUid", parentUid);
		map.put("oldUid", oldUid);
		map.put("userType", userType);
		RequestParams params = HttpClient.getRequestParams(map);

		if (isRequestSuccess)
		{
			isRequestSuccess = false;

			HttpClient.postAsync("https://api.app.example/app/user/SignupForNormal", params, new HttpResponseHandler()
			{
				@Override
				protected void onSuccess(JSONObject response)
				{
					isRequestSuccess = true;
					if (null != callBack)
					{
						try
						{
							String curUid = response.getJSONObject("data").getString("uid");
							callBack.onSuccess(curUid);
						} catch (JSONException pE)
						{
							pE.printStackTrace();
						}
					}
				}

				@Override
				protected void onFail(Throwable error, String code, String msg)
				{
					isRequestSuccess = true;
					if (null != callBack)
					{
						callBack.onFail(msg);
					}
				}
			});
		}
	}


	public interface RegisterCallBack
	{
		void onSuccess(String uid);

		void onFail(String msg);
	}

	/**
	 * Seeds three per-uid counters to "0" when they are empty and leaves existing counts alone.
	 * Each key is the uid with a suffix, so uid 42 uses 42comment_count.
	 */
	private void initReceivePushNum()
	{
		if (TextUtils
			  .isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "comment_count")))
		{
			SharePref.getInstance().saveString(Account.getInstance().getUid() + "comment_count",
				  "0");
		}
		if (TextUtils
			  .isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "like_count")))
		{
			SharePref.getInstance().saveString(Account.getInstance().getUid() + "like_count", "0");
		}
		if (TextUtils
			  .isEmpty(SharePref.getInstance().getString(Account.getInstance().getUid() + "fans_count")))
		{
			SharePref.getInstance().saveString(Account.getInstance().getUid() + "fans_count", "0");
		}
	}

	/**
	 * Order matters: the current account is written to its user row before the cached user is
	 * swapped to newUid's record. Then the push alias is moved on a background thread, and a
	 * reLogin broadcast carries isNewUser to listeners. If no row exists for newUid, user becomes
	 * null and getUser looks it up again later.
	 */
	public void loginOtherAccount(Context context, boolean isNewUser, String newUid)
	{
		AppApplication.getApp().mLoginCallBack.onSuccess();
		User.updateUser(getInstance());
		user = User.getUserFromUid(newUid);
		changeUMAccount(context, newUid);
		Intent intent = new Intent("reLogin");
		intent.putExtra("isNewUser", isNewUser);
		context.sendBroadcast(intent);
	}

	/**
	 * Moves push setup off the calling thread, so the alias change may finish after
	 * loginOtherAccount returns.
	 */
	private void changeUMAccount(final Context context, final String newUid)
	{
		ThreadHelper.runOnBackgroundThread(new Runnable()
		{
			@Override
			public void run()
			{
				initPushMessage(context, newUid);
			}
		});
	}

	/**
	 * Enables push and binds newUid as an alias of type "2"; alias errors are printed and
	 * otherwise ignored.
	 */
	private void initPushMessage(Context context, String newUid)
	{
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		try
		{
			mPushAgent.addAlias(newUid, "2");
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Only the in-memory username changes and no request is sent here. The callback's success
	 * fires on the UI thread after 1000 ms, so the callback must not be null.
	 */
	public void updateAccountByNickname(String nickname, final UpdateCallBack pUpdateCallBack)
	{
		setUsername(nickname);
		ThreadHelper.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				pUpdateCallBack.onUpldateSuccess();
			}
		}, 1000);
	}

	public interface LoginCallBack
	{
		void onSuccess();

		void onFail(String msg);
	}

	public interface UpdateCallBack
	{
		void onUpldateSuccess();

		void onFail(String msg);
	}

	/**
	 * Keys read with getString and no has check are required. A missing one throws JSONException
	 * and stops parsing: fields set so far stay updated, but the login flags, user row and head
	 * refresh are not touched. Optional keys keep their old values when absent.
	 */
	public void parse(JSONObject jso) throws JSONException
	{
		anonymous = jso.getString("anonymous");
		fansTotal = jso.getString("fansTotal");
		if (jso.has("visitTotal"))
		{
			visitTotal = jso.getString("visitTotal");
		}
		focuTotal = jso.getString("focuTotal");
		isNewUser = jso.getString("isNewUser");
		meiliValue = jso.getString("meiliValue");

		if (jso.has("online"))
		{
			online = jso.getString("online");
		}
		if (jso.has("extends"))
		{
			mExtends = new Entity.Extends(jso.getJSONObject("extends"));
		}
		if (jso.has("usercpp"))
		{
			userCpp = new Entity.UserCpp(jso.getJSONObject("usercpp"));
		}

		if (jso.has("sublist"))
		{
			// the constructor refills subList as a side effect
			SubUser subUser = new SubUser(jso.getJSONArray("sublist"));
		}

		money = jso.getString("money");
		if (jso.has("pic"))
		{
			pic = new Entity.Pic(jso.getJSONObject("pic"));
		}
		postTotal = jso.getString("postTotal");
		qinmianValue = jso.getString("qinmianValue");
		sex = jso.getString("sex");
		if (jso.has("introduce"))
		{
			introduce = jso.getString("introduce");
		}
		if (jso.has("age"))
		{
			age = jso.getString("age");
		}
		// birthday holds a number as a string. The formatted date is cut by position, with month
		// at characters 5-6 and day at 8-9, so "1990-03-15" gives month 3 and day 15. On any
		// failure xingzuo is still set from whatever month and day were reached, each defaulting
		// to 1.
		if (jso.has("birthday"))
		{
			birthday = jso.getString("birthday");
			int month = 1;
			int day = 1;
			try
			{
				birthdayString = DataUtil.format(Long.parseLong(jso.getString("birthday")), false);
				month = Integer.parseInt(birthdayString.substring(5, 7));
				day = Integer.parseInt(birthdayString.substring(8, 10));
				xingzuo = DataUtil.getXingZuo(month, day);
			} catch (Exception pE)
			{
				xingzuo = DataUtil.getXingZuo(month, day);
			}
		}
		type = jso.getString("type");
		isV = jso.getString("isV");
		mobile = jso.getString("mobile");
		email = jso.getString("email");
		status = jso.getString("status");
		uid = jso.getString("uid");
		username = jso.getString("username");
		subuid = jso.getString("subuid");
		// The account counts as logged in only once every required key has been read.
		isLogin = true;
		isLogining = false;

		// insertUser reads the uid through getInstance, so this step assumes parse is running on
		// the singleton.
		insertUser();
		reflashHead();
	}

	private void reflashHead()
	{
		UserViewHelper.setIsReFlashMyHead(true);
	}

	/**
	 * Works as an upsert by uid: it updates the stored user row if one exists, otherwise it
	 * inserts a new row from the singleton's fields.
	 */
	public void insertUser()
	{
		if (User.getUserFromUid(getInstance().getUid()) != null)
		{
			User.updateUser(getInstance());
		}
		else
		{
			User.insertUser(getInstance());
		}
	}

	/**
	 * Caches the looked-up record and falls back to current_uid when the uid is empty. When no
	 * record is found it returns a fresh empty User without caching it, so the next call tries the
	 * lookup again.
	 */
	public User getUser()
	{
		if (user == null)
		{
			if (!TextUtils.isEmpty(getInstance().getUid()))
			{
				user = User.getUserFromUid(getInstance().getUid());
			}
			else
			{
				user = User.getUserFromUid(SharePref.getInstance().getString("current_uid"));
			}
		}
		return user == null ? new User() : user;
	}

	public boolean isLogined()
	{
		return isLogin;
	}

	public boolean isLogining()
	{
		return isLogining;
	}


	public Entity.UserCpp getUserCpp()
	{
		return userCpp;
	}

	public void setUserCpp(Entity.UserCpp userCpp)
	{
		this.userCpp = userCpp;
	}

	/**
	 * Inner, non-static class, so each instance is tied to an Account and its parse fills that
	 * account's subList. Parcelling writes uid and then username, in that order.
	 */
	@SuppressLint("ParcelCreator")
	public class SubUser implements Parcelable
	{

		public SubUser()
		{
		}

		public SubUser(JSONArray jsa)
		{
			parse(jsa);
		}

		private String uid;
		private String username;

		public String getUid()
		{
			return uid;
		}

		public void setUid(String uid)
		{
			this.uid = uid;
		}

		public String getUsername()
		{
			return username;
		}

		public void setUsername(String username)
		{
			this.username = username;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(uid);
			dest.writeString(username);
		}

		/**
		 * Clears the list first, so the result mirrors jsa exactly. An entry missing uid or name
		 * is skipped without stopping the rest; three entries with one bad entry give two
		 * sub-users.
		 */
		public void parse(JSONArray jsa)
		{
			subList.clear();
			for (int i = 0; i < jsa.length(); i++)
			{
				try
				{
					SubUser su = new SubUser();
					su.uid = jsa.getJSONObject(i).getString("uid");
					su.username = jsa.getJSONObject(i).getString("name");
					subList.add(su);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}

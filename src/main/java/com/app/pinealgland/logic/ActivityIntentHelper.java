/*
 * Static launch helpers that build explicit Intents for the app's screens, put extras under fixed
 * string keys and start them from the given Activity. Methods using startActivityForResult pair
 * with a request code, so the caller's onActivityResult must check that code to read the reply;
 * getResultFromTagActivity is the reader for the tag screen. Extra keys are literals that the
 * target activities must read under the same names, so renaming one here leaves the target finding
 * no value. None of the methods finish the calling Activity.
 */
package com.app.pinealgland.logic;

import android.app.Activity;
import android.content.Intent;

import com.app.pinealgland.activity.BuyPopularActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.GroupDetailActivity;
import com.app.pinealgland.activity.GroupReNameActivity;
import com.app.pinealgland.activity.GuideActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.PopularDataActivity;
import com.app.pinealgland.activity.PopularOrderListActivity;
import com.app.pinealgland.activity.WebActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.mine.activity.IntroductionActivity;
import com.app.pinealgland.mine.activity.NameEditActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.RecordingActivity;
import com.app.pinealgland.mine.activity.TagActivity;

import java.util.ArrayList;

public class ActivityIntentHelper {

    /**
     * Extra key shared by the recording and name-edit launches to pass a mode integer.
     */
    public static final String ACT_STATE = "ACT_STATE";

    /**
     * Request codes are distinct so one onActivityResult can tell which launch answered; the
     * rename launch uses GroupDetailActivity.REQUEST_CODE_RENAME instead.
     */
    public static final int REQ_CONSULTANT_DETAIL = 0x1001;
    public static final int REQ_TAG_ACTIVITY = 0x1002;
    public static final int REQ_BUY_POPULAR = 0x1003;
    public static final int REQ_EDIT_ACTIVITY = 0x1004;

    public static void toConsultantDetailActivity(Activity activity, String content) {
        Intent intent = new Intent(activity, IntroductionActivity.class);
        intent.putExtra("content", content);
        activity.startActivityForResult(intent, REQ_CONSULTANT_DETAIL);
    }

    public static void toTagActivity(Activity activity, String tagStr) {
        Intent intent = new Intent(activity, TagActivity.class);
        intent.putExtra("tags", tagStr);
        activity.startActivityForResult(intent, REQ_TAG_ACTIVITY);
    }

    /**
     * Reads the result under "list", not the "tags" key used for the request; returns null when
     * the reply Intent lacks it, and a null data Intent throws NullPointerException.
     */
    public static ArrayList<String> getResultFromTagActivity(Intent data) {
        return data.getStringArrayListExtra("list");
    }

    /**
     * Caller chooses both the request code and the mode passed under ACT_STATE.
     */
    public static void toRecordingActivity(Activity activity, int requestCode, int actState) {
        Intent intent = new Intent(activity, RecordingActivity.class);
        intent.putExtra(ACT_STATE, actState);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Chosen over the int overload when a String is passed; fixes the mode to ACT_ANSWER_VOICE and
     * adds the voice number.
     */
    public static void toRecordingActivity(Activity activity, int requestCode, String recordNum) {
        Intent intent = new Intent(activity, RecordingActivity.class);
        intent.putExtra(ACT_STATE, RecordingActivity.ACT_ANSWER_VOICE);
        intent.putExtra("EXTRAS_VOICE_NUM", recordNum);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    public static void toGuideActivity(Activity activity, boolean isNeedLogin) {
        // setClass after the no-argument constructor targets GuideActivity the same way the
        // two-argument constructor does in the other helpers.
        Intent intent = new Intent();
        intent.setClass(activity, GuideActivity.class);
        intent.putExtra("isNeedLogin", isNeedLogin);
        activity.startActivity(intent);
    }

    public static void toEditActivity(Activity activity, String text, String groupNo) {
        Intent intent = new Intent(activity, GroupReNameActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("groupNo", groupNo);
        // The result comes back under GroupDetailActivity's rename code, so that is the code the
        // caller must match.
        activity.startActivityForResult(intent, GroupDetailActivity.REQUEST_CODE_RENAME);
    }

    public static void toZoneActivity(Activity activity, String uid) {
        Intent intent = new Intent(activity, NewZoneActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    /**
     * Chat overloads differ only in extras: this one sets uid and chatType, the uid-only one
     * leaves chatType unset, and the four-argument one also adds groupName.
     */
    public static void toChatActivity(Activity activity, String uid, int chatType) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("chatType", chatType);
        activity.startActivity(intent);
    }

    /**
     * Always a single chat, marked with the main account uid under talkWithZhuliByMainUid.
     */
    public static void toZhuliChatActivity(Activity activity, String uid, String mainUid) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("chatType", ChatPresenter.CHATTYPE_SINGLE);
        intent.putExtra("talkWithZhuliByMainUid", mainUid);
        activity.startActivity(intent);
    }

    public static void toChatActivity(Activity activity, String uid) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    public static void toChatActivity(Activity activity, String uid, String groupName, int chatType) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("groupName", groupName);
        intent.putExtra("chatType", chatType);
        activity.startActivity(intent);
    }

    public static void toKefuCall(Activity activity) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // Fixed uid literal plus the current account type; no chatType is sent.
        intent.putExtra("uid", "80000");
        intent.putExtra("type", Account.getInstance().getType());
        activity.startActivity(intent);
    }

    public static void toWebActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void toBuyPopularActivity(Activity activity) {
        Intent intent = new Intent(activity, BuyPopularActivity.class);
        activity.startActivityForResult(intent, REQ_BUY_POPULAR);
    }

    public static void toPopularOrderListActivity(Activity activity) {
        Intent intent = new Intent(activity, PopularOrderListActivity.class);
        activity.startActivity(intent);
    }

    public static void toPopularDateActivity(Activity activity, String adId) {
        Intent intent = new Intent(activity, PopularDataActivity.class);
        intent.putExtra("AD_ID", adId);
        activity.startActivity(intent);
    }

    public static void toNameEditActivity(Activity activity, int type, String str) {
        Intent intent = new Intent(activity, NameEditActivity.class);
        // Reuses ACT_STATE for the edit type and sends str under "job" for every type value.
        intent.putExtra(ActivityIntentHelper.ACT_STATE, type);
        intent.putExtra("job", str);
        activity.startActivityForResult(intent, REQ_EDIT_ACTIVITY);
    }

    /**
     * Starts a caller-built Intent unchanged, so the caller owns its target, extras and request
     * code.
     */
    public static void toPayWayActivity(final Activity act, Intent intent, int requestCode) {
        act.startActivityForResult(intent, requestCode);
    }
}

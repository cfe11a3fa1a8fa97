/*
 * Handles each start command by finding the foreground activity through AppManager and showing the
 * dialog for the intent's "type" over it. It then stops that start at once and leaves the dialog's
 * buttons to carry on. For an invitation, showInvitation clears the stored invite bundle and sets
 * AppApplication.isWaiting. answerInvitation then posts the choice and either opens ChatActivity
 * or resets isWaiting. With no live activity or an unknown type, nothing is shown and the command
 * simply ends.
 */
package com.app.pinealgland.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.AppManager;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.ChatPhoneFragment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows what an IM command asks for over the current screen, then stops:
 * type "RandomChat_Invitation" (extras toUid, text, remark, uniCode from AppApplication.inviteBundle):
 * accept or refuse a random-chat invitation; accepting opens the chat with toUid.
 * type "phone_call_notice": the dedicated-line call notice.
 */
public class IMCMDService extends Service {

    private static final String TYPE_INVITATION = "RandomChat_Invitation";
    private static final String TYPE_PHONE_CALL_NOTICE = "phone_call_notice";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A dialog needs an activity window to attach to; a finishing activity is skipped because
        // its window is going away.
        Activity activity = AppManager.getInstance().current();
        // A null intent gives a null type, which matches neither constant, so nothing is shown and
        // the service still stops below.
        String type = intent == null ? null : intent.getStringExtra("type");
        if (activity != null && !activity.isFinishing()) {
            if (TYPE_INVITATION.equals(type)) {
                showInvitation(activity, intent);
            } else if (TYPE_PHONE_CALL_NOTICE.equals(type)) {
                new AlertDialog.Builder(activity)
                        .setTitle(ChatPhoneFragment.SLINE_TIPS_TITLE)
                        .setMessage(ChatPhoneFragment.SLINE_TIPS_CONTENT)
                        .setPositiveButton("我知道了", null)
                        .show();
            }
        }
        // stopSelf with this startId stops the service only if no newer start has arrived since,
        // so a second command received meanwhile still gets handled.
        stopSelf(startId);
        // Not sticky: if the process is killed, the command is not redelivered, so an old
        // invitation does not appear later.
        return START_NOT_STICKY;
    }

    /**
     * The invitation is used up once shown, so later resumes do not show it again.
     */
    private void showInvitation(final Activity activity, Intent intent) {
        final String toUid = intent.getStringExtra("toUid");
        final String uniCode = intent.getStringExtra("uniCode");
        // Cleared before the dialog shows, so the same invitation bundle is not offered twice.
        AppApplication.inviteBundle.clear();
        AppApplication.isWaiting = true;
        // Not cancelable, so the dialog closes only through one of the two buttons, and each of
        // them resolves isWaiting through answerInvitation.
        new AlertDialog.Builder(activity)
                .setTitle(intent.getStringExtra("text"))
                .setMessage(intent.getStringExtra("remark"))
                .setCancelable(false)
                .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerInvitation(activity, toUid, uniCode, true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerInvitation(activity, toUid, uniCode, false);
                    }
                })
                .show();
    }

    /**
     * Posts the answer (type "1" accept, "-1" refuse). An accepted invitation opens the chat; the
     * chat clears isWaiting when it closes.
     */
    private void answerInvitation(final Activity activity, final String toUid, String uniCode,
                                  final boolean accept) {
        if (!accept) {
            // A refusal clears the flag at once, before the server has replied.
            AppApplication.isWaiting = false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("toUid", toUid);
        map.put("uniCode", uniCode);
        // "1" reports an acceptance and "-1" a refusal; uniCode carries the invitation's own code
        // from the intent.
        map.put("type", accept ? "1" : "-1");
        HttpClient.postAsync(HttpUrl.RANDOM_CHAT_ACCEPT, HttpClient.getRequestParams(map), new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                if (accept) {
                    // After an accepted answer, isWaiting stays true here and is left for the chat
                    // screen to clear.
                    activity.startActivity(ChatActivity.getStartIntent(activity, toUid));
                }
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
                // Reset for both answers, so a failed acceptance does not leave the app waiting
                // for a chat that never opens.
                AppApplication.isWaiting = false;
                // Uses the activity captured when the dialog was shown, because the service has
                // already stopped its start.
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

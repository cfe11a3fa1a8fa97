/*
 * Shows the signed-in user's interaction hub, with badges for unread likes, comments, new fans and
 * new posts from followed users. Each count is kept in SharePref as a string under the user id
 * followed by a fixed suffix, such as uid + "like_count". onCreate wires the rows and reads the
 * counts once. Tapping a row writes "0" under its key, hides its badge and opens the matching
 * list, so the badge stays hidden when the screen is next created. The gift row only chooses
 * between two screens by user type.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.ui.mine.view.MyFansActivity;
import com.umeng.analytics.MobclickAgent;

public class HuDongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Badge pairing: msgLabel1 shows like_count, msgLabel2 shows comment_count, msgLabel3 shows
     * fans_count (cleared by focusBtn), and msgLabel5 shows focus_count (cleared by the dynamic
     * row).
     */
    private TextView msgLabel1;
    private TextView msgLabel2;
    private TextView msgLabel3;
    private TextView msgLabel5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hudong);
        initView();
        // The back button shares onClick with the rows and finishes the activity.
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void initView() {
        LinearLayout praiseBtn = (LinearLayout) findViewById(R.id.praiseBtn);
        LinearLayout commentBtn = (LinearLayout) findViewById(R.id.commentBtn);
        LinearLayout focusBtn = (LinearLayout) findViewById(R.id.focusBtn);
        LinearLayout giftBtn = (LinearLayout) findViewById(R.id.giftBtn);
        LinearLayout dynamicBtn = (LinearLayout) findViewById(R.id.dynamic);
        msgLabel1 = (TextView) findViewById(R.id.msgNumLabel1);
        msgLabel2 = (TextView) findViewById(R.id.msgNumLabel2);
        msgLabel3 = (TextView) findViewById(R.id.msgNumLabel3);
        msgLabel5 = (TextView) findViewById(R.id.msgNumLabel5);

        praiseBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        praiseBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
        dynamicBtn.setOnClickListener(this);

        // Runs after the labels are looked up, because initMsgNum writes to all four of them.
        initMsgNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is reported in pairs, with onResume here and onPause in the
        // matching lifecycle callback.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initMsgNum() {
        // A missing key reads as null and is treated as "0", so an account with nothing stored
        // shows no badges.
        String like_count = SharePref.getInstance().getString(
                Account.getInstance().getUid() + "like_count");
        if (like_count == null) {
            like_count = "0";
        }
        String comment_count = SharePref.getInstance().getString(
                Account.getInstance().getUid() + "comment_count");
        if (comment_count == null) {
            comment_count = "0";
        }
        String fans_count = SharePref.getInstance().getString(
                Account.getInstance().getUid() + "fans_count");
        if (fans_count == null) {
            fans_count = "0";
        }
        String focus_count = SharePref.getInstance().getString(
                Account.getInstance().getUid() + "focus_count");
        if (focus_count == null) {
            focus_count = "0";
        }

        // Parsing comes after the null checks, so a key that was never written gives 0 here.
        int likeNum = Integer.parseInt(like_count);
        int commentNum = Integer.parseInt(comment_count);
        int fansNum = Integer.parseInt(fans_count);

        // Only focus_count is checked for an empty string before parsing; an empty stored value
        // leaves focusNum at 0 and hides msgLabel5.
        int focusNum = 0;
        if (!TextUtils.isEmpty(focus_count)) {
            focusNum = Integer.parseInt(focus_count);
        }

        // A badge shows the stored text only when that text is non-empty and parses to a non-zero
        // number; for example "3" shows 3, while "0" hides the label with GONE.
        if (!TextUtils.isEmpty(like_count) && likeNum != 0) {
            msgLabel1.setText(like_count);
        } else {
            msgLabel1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(comment_count) && commentNum != 0) {
            msgLabel2.setText(comment_count);
        } else {
            msgLabel2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(focus_count) && focusNum != 0) {
            msgLabel5.setText(focus_count);
            // msgLabel5 is also set VISIBLE explicitly, so a non-zero focus_count shows its badge
            // whatever visibility the label had before.
            msgLabel5.setVisibility(View.VISIBLE);
        } else {
            msgLabel5.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(fans_count) && fansNum != 0) {
            msgLabel3.setText(fans_count);
        } else {
            msgLabel3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.praiseBtn:
                // The stored count is reset before the list opens, so the stored "0" matches the
                // hidden badge and the badge stays hidden on the next creation.
                SharePref.getInstance().saveString(
                        Account.getInstance().getUid() + "like_count", "0");
                msgLabel1.setVisibility(View.GONE);
                openActivity(LikeActivity.class);
                break;
            case R.id.commentBtn:
                SharePref.getInstance().saveString(
                        Account.getInstance().getUid() + "comment_count", "0");
                msgLabel2.setVisibility(View.GONE);
                openActivity(CommentActivity.class);
                break;

            case R.id.focusBtn:
                // focusBtn clears fans_count, not focus_count, and opens MyFansActivity with the
                // isShow extra set to true.
                SharePref.getInstance().saveString(
                        Account.getInstance().getUid() + "fans_count", "0");
                msgLabel3.setVisibility(View.GONE);
                Intent intent = new Intent(this, MyFansActivity.class);
                intent.putExtra("isShow", true);
                startActivity(intent);
                break;
            case R.id.giftBtn:
                // Writing "1".equals(...) keeps a null type from throwing; type "1" opens
                // MyGiftActivity, and any other value, null included, opens GainMyGiftActivity.
                if ("1".equals(Account.getInstance().getUser().type)) {
                    openActivity(MyGiftActivity.class);
                } else {
                    openActivity(GainMyGiftActivity.class);
                }
                break;
            case R.id.dynamic:
                // The dynamic row is the one that clears focus_count and hides msgLabel5.
                SharePref.getInstance().saveString(
                        Account.getInstance().getUid() + "focus_count", "0");
                msgLabel5.setVisibility(View.GONE);
                openActivity(FocusDynamicActivity.class);
                break;
            default:
                break;
        }
    }
}

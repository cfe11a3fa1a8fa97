/*
 * Shared base for the app's activities: it registers each instance with AppManager and starts a
 * home-key listener on create, and undoes both on destroy. On every resume it tells the chat SDK
 * the activity is in front and registers it with IMHXSDKHelper. If the app was in the background,
 * it reports the return to StatisticsHelper. If AppApplication.inviteBundle holds a pending
 * invitation, it starts IMCMDService, either at once while the invitation is still within its time
 * window or after the server confirms it. It also hides the soft keyboard on taps outside a
 * focused EditText, and gives subclasses helpers for opening activities, one reusable progress
 * dialog, alerts and toasts, backed by mProgressDialog and mSuperCardToast.
 */
package com.app.pinealgland.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.AppManager;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.injection.component.ActivityComponent;
import com.app.pinealgland.injection.component.DaggerActivityComponent;
import com.app.pinealgland.injection.module.ActivityModule;
import com.app.pinealgland.logic.StatisticsHelper;
import com.app.pinealgland.service.IMCMDService;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.HomeKeyListner;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.UIUtil;
import com.easemob.chat.EMChatManager;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    /**
     * Created and started in onCreate and stopped in onDestroy, so it lives for the whole activity
     * lifetime.
     */
    private HomeKeyListner mHomeKeyListner;
    boolean mIsKeyboardShow;
    /**
     * Holds only the most recently shown top toast; each showTopToast variant replaces it with a
     * new instance.
     */
    private SuperCardToast mSuperCardToast;
    /**
     * One progress dialog per activity, created lazily by the showLoadingDialog variants and
     * reused afterwards; onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set to this at the very start of onCreate, before super.onCreate, so subclasses can use it
     * as a context from then on.
     */
    protected Activity mActivity;
    /**
     * 用来计算获得当前键盘的高度
     */
    View mYourView;
    /**
     * Last visible-frame height recorded by getKeyboardHeight; zero means nothing has been
     * recorded yet.
     */
    int mVisibleHeight;

    /**
     * Builds the Dagger component on the first call from an ActivityModule for this activity plus
     * the application component, and returns that same instance on every later call.
     */
    public ActivityComponent getActivityComponent() {
        if (mActivityComponent == null) {
            mActivityComponent = DaggerActivityComponent.builder()
                    .activityModule(new ActivityModule(this))
                    .applicationComponent(AppApplication.get(this).getApplicationComponent())
                    .build();
        }
        return mActivityComponent;
    }

    private ActivityComponent mActivityComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        // Pushed here and removed in onDestroy, so AppManager's stack follows the activities that
        // are alive.
        AppManager.getInstance().push(this);
        listenHome();
    }

    private void listenHome() {
        mHomeKeyListner = new HomeKeyListner(this);
        mHomeKeyListner.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the chat SDK this activity is in the foreground, then registers it with the IM
        // helper before the invitation check below.
        EMChatManager.getInstance().activityResumed();
        IMHXSDKHelper sdkHelper = (IMHXSDKHelper) IMHXSDKHelper.getInstance();
        List<Activity> alist = sdkHelper.getActivitys();
        if (alist.size() > 1) {
            Activity activity = alist.get(0);
            if (activity.equals(this)) {

            }
        }
        sdkHelper.pushActivity(this);
        // Runs on every resume, but reports to StatisticsHelper only when the home-key listener
        // says the app had gone to the background.
        homeReBack();
        // A pending invitation exists only when the bundle's "validity" flag is true; without it
        // nothing is started.
        if (AppApplication.inviteBundle.getBoolean("validity", false)) {
            // Inside the window the service starts at once; past it the server decides. Example:
            // received at second 1000, window 60, resumed at second 1100, so 100 is not below 60
            // and checkInvitation runs.
            if (isTimeVal(AppApplication.inviteTimeVal)) {
                // The intent is built against AppManager's current activity, while startService is
                // called on this one.
                Intent intent = new Intent(AppManager.getInstance().current(), IMCMDService.class);
                intent.putExtras(AppApplication.inviteBundle);
                startService(intent);
            } else {
                checkInvitation(new OnCheckInvitation() {
                    @Override
                    public void onInvitationVal() {
                        Intent intent = new Intent(AppManager.getInstance().current(), IMCMDService.class);
                        intent.putExtras(AppApplication.inviteBundle);
                        startService(intent);
                    }
                });
            }
        }


    }

    private void homeReBack() {//回到前台
        if (HomeKeyListner.isBackGroud()) {
            StatisticsHelper.getIntance().isApkActive();
        }
    }

    /**
     * Sends the invitation's toUid and uniCode to the server and calls back only when data.isValid
     * is the string "1"; any other value or a JSON error leaves the service unstarted and the
     * bundle untouched.
     */
    private void checkInvitation(final OnCheckInvitation callback) {
        Map<String, String> map = new HashMap<>();
        String uid = AppApplication.inviteBundle.getString("toUid");
        String uniCode = AppApplication.inviteBundle.getString("uniCode");
        map.put("uid", uid);
        map.put("uniCode", uniCode);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/randomChat/checkInvi", params, new HttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String isVal = response.getJSONObject("data").getString("isValid");
                    if (isVal.equals("1"))
                        callback.onInvitationVal();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String flag, String content) {
                // A failed request clears the whole invitation bundle, so later resumes find no
                // "validity" flag and do not check again.
                AppApplication.inviteBundle.clear();
            }
        });
    }


    /**
     * Compares whole seconds since inviteReceivedTime against time. Example: inviteReceivedTime
     * 1000, now 1030 s, time 60, so 30 < 60 and the result is true.
     */
    private boolean isTimeVal(long time) {
        MyLog.v("---cur---" + System.currentTimeMillis() + "----" + AppApplication.inviteReceivedTime);
        // Integer division drops the milliseconds, so an elapsed 59.9 s counts as 59.
        return System.currentTimeMillis() / 1000 - AppApplication.inviteReceivedTime < time;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppApplication.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still showing so it does not outlive the activity's window.
        cancelLoadingDialog();
        AppManager.getInstance().remove(this);
        mHomeKeyListner.stop();
    }

    /**
     * 打开一个界面
     *
     * @param clazz
     */
    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    /**
     * 打开一个界面，并携带数据
     *
     * @param clazz
     * @param bundle
     */
    public void openActivity(Class<?> clazz, Bundle bundle) {
        // A null bundle only skips putExtras, which is how the one-argument overload opens a
        // screen with no extras.
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    /**
     * 重写该方法，实现输入框得焦点，的时候，点其它区域键盘失去焦点，文本框失去焦点
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Only the first touch of a gesture is checked, so a drag that starts inside the field and
        // moves out does not hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Example: an EditText at left 20, top 300 and height 40 gives bottom 350; a tap at y
            // 360 is outside and hides the keyboard, a tap at x 100, y 320 is inside and does not.
            if (isShouldHideInput(view, ev)) {
                hideKeyBoard();
            }
        }

        // Exceptions from the normal dispatch are swallowed and the event is reported as consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 判断编辑框此刻应该隐藏还是显示
     *
     * @param view
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View view, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other focused view, or no focus, returns
        // false.
        if (view != null && view instanceof EditText) {
            WindowManager systemService = (WindowManager) getSystemService(this.WINDOW_SERVICE);
            int width = Dimension.getScreenWidth(this);
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            // The hit box runs from the field's left edge to the full screen width, not to the
            // field's right edge, and reaches 10 px below the field.
            int left = location[0], top = location[1], bottom = top + view.getHeight() + 10;
            MyLog.v("--left---" + left + "---top--" + top);
            MyLog.v("--x---" + event.getX() + "---y--" + event.getY() + "---bottom--" + bottom);
            // Bounds are exclusive: a touch exactly on the left, top or bottom line counts as
            // outside.
            return !(event.getX() > left && event.getX() < width
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyBoard() {
        // When there is no decor view yet, nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Precondition: mYourView must be set before this is called, because its visible display frame
     * is read directly; the resulting height ends up in mVisibleHeight.
     */
    private void getKeyboardHeight() {
        //  r will be populated with the coordinates of your view that area still visible.
        Rect r = new Rect();
        mYourView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height(); //获得当前可视化区域的高度
        // 整个页面可视区域最高，键盘弹出后，可视区域会变小，
        // 可视区域由最高变小的过程中，键盘高度不断增加，
        // 而可视区域由变小到最小的过程中，键盘高度不断再增加，
        // 但是不会超过最高高度，可视区域最小时，键盘高度已经最高

        if (mVisibleHeight == 0) {
            mVisibleHeight = visibleHeight;
        } else if (mVisibleHeight != visibleHeight) {
            mVisibleHeight = visibleHeight;
        }

    }

    /**
     * 创建加载进度条
     */
    protected void showLoadingDialog() {
        // The first call creates and shows the dialog; later calls only reshow it if it is hidden,
        // and it keeps whatever message it had.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
            mProgressDialog.show();
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 创建一个带消息的进度条
     *
     * @param msg
     */
    protected void showLoadingDialog(String msg) {
        // Unlike showLoadingDialog(), failures here are caught and logged. The message changes
        // only when the dialog is not already showing, so a visible dialog keeps its old text.
        try {
            if (mProgressDialog == null) {
                mProgressDialog = createProgressDialog();
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            } else if (!mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            }
        } catch (Exception e1) {
            MyLog.e("出现异常了");
        }
    }


    /**
     * The non-cancelable flags are set only when this call creates the dialog; a dialog created
     * earlier by showLoadingDialog keeps its own cancel settings. The message is updated even when
     * the dialog is already visible.
     */
    public void showLoadingDialogNoCancel(String msg) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = createProgressDialog();
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            } else {
                mProgressDialog.setMessage(msg);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e1) {
            MyLog.e("出现异常了");
        }
        // 两分钟后自动关闭
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelLoadingDialog();
            }
        }, 120000L);
    }

    private ProgressDialog createProgressDialog() {
        return UIUtil.createProgressDialog(this);
    }

    /**
     * 创建等待消息框
     *
     * @param type
     * @return
     */
    private SuperCardToast createSuperCardToast(SuperToast.Type type) {
        return UIUtil.createSuperCardToast(this, type);
    }

    /**
     * 取消加载进度条
     */
    public void cancelLoadingDialog() {
        // Does nothing when no dialog has been created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The message is ignored; this behaves exactly like cancelLoadingDialog().
     */
    protected void cancelLoadingDialog(String msg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示提示框
     *
     * @param context
     * @param left
     * @param onNagativClickListener
     */
    public void showPGDialog(Context context, String left, DialogInterface.OnClickListener onNagativClickListener) {
        // Built with an empty content string; the title and content are then hidden and the
        // setting_top image is shown. The caller supplies only the left text and its listener, and
        // setCancelable(false) is applied so the dialog is not cancelable.
        PGAlertDialog aDialog = PGAlertDialog.buildAlert(context, "", left, onNagativClickListener);
        aDialog.setTitleVisibility(View.GONE);
        aDialog.setContentVisibity(View.GONE);
        aDialog.setCancelable(false);
        aDialog.setImageVisibility(R.drawable.setting_top, View.VISIBLE);
        aDialog.show();
    }

    /**
     * 显示信息提示框
     *
     * @param id       提示信息资源ID
     * @param isLength 显示时间
     */
    protected void showToast(int id, boolean isLength) {
        Toast.makeText(this, id, isLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示信息提示框
     *
     * @param msg      提示信息
     * @param isLength 显示时间
     */
    protected void showToast(String msg, boolean isLength) {
        // A null message is ignored rather than passed to Toast.makeText.
        if (msg != null)
            Toast.makeText(this, msg, isLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new standard card toast with a 2000 ms duration that can be swiped away,
     * with isShow passed to setIndeterminate and the icon placed on the left.
     */
    public void showTopToast(String title, boolean isShow, int drawableId) {
        mSuperCardToast = createSuperCardToast(SuperToast.Type.STANDARD);
        mSuperCardToast.setDuration(2000);
        mSuperCardToast.setSwipeToDismiss(true);
        mSuperCardToast.setIndeterminate(isShow);
        mSuperCardToast.setIcon(drawableId, SuperToast.IconPosition.LEFT);
        mSuperCardToast.setButtonTextSize(13);
        mSuperCardToast.setText(title);
        mSuperCardToast.show();
    }

    public void showTopToast(String msg, boolean isShow) {
        // Uses success_connect as the default icon.
        showTopToast(msg, isShow, R.drawable.success_connect);

    }

    /**
     * Builds a button-type toast with a 3500 ms duration whose button uses the dark UNDO icon and
     * the ok string. An icon of 0 means no icon is set, and the click and dismiss wrappers are
     * attached as given.
     */
    public void showTopToastWitnButton(String title, boolean isShow, OnClickWrapper onClickWrapper, OnDismissWrapper onDismissWrapper, int icon, SuperToast.IconPosition iconPosition) {
        mSuperCardToast = createSuperCardToast(SuperToast.Type.BUTTON);
        mSuperCardToast.setDuration(3500);
        mSuperCardToast.setText(title);
        mSuperCardToast.setButtonIcon(SuperToast.Icon.Dark.UNDO, getResources().getString(R.string.ok));
        mSuperCardToast.setIndeterminate(isShow);
        if (icon != 0) {
            mSuperCardToast.setIcon(icon, iconPosition);
        }
        mSuperCardToast.setSwipeToDismiss(true);
        mSuperCardToast.setOnClickWrapper(onClickWrapper);
        mSuperCardToast.setOnDismissWrapper(onDismissWrapper);
        mSuperCardToast.setTextSize(12);
        mSuperCardToast.show();
    }

    /**
     * Callback for checkInvitation; it fires only after the server reports the invitation as
     * valid.
     */
    interface OnCheckInvitation {
        void onInvitationVal();
    }
}

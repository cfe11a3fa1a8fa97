/*
 * Gives fragments shared helpers for progress indicators, DialogPlus message boxes, toasts and the
 * soft keyboard. The ProgressDialog and ProgressBar are created lazily from UIUtil on first use
 * and then reused, so the show and cancel calls work on the same instance. onDetach also clears
 * the support Fragment's private fragment-manager reference when VersionUtil.isSDK4() holds.
 */
package com.app.pinealgland.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.utils.UIUtil;
import com.app.pinealgland.utils.VersionUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    /**
     * Shared by showLoadingDialog, cancelLoadingDialog and setDismissListener, and created by
     * whichever of those runs first.
     */
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    private DialogPlus dialogPlus;
    /**
     * Replaces the dialog that later show and cancel calls act on.
     */
    public void setmProgressDialog(ProgressDialog dialog) {
        mProgressDialog = dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to null the private mFragmentManager field declared on the support
        // Fragment class. If that field cannot be found or set, the checked exception is rethrown
        // as a RuntimeException.
        if(VersionUtil.isSDK4()){
            try {
                Field fragmentManagerField = Fragment.class
                        .getDeclaredField("mFragmentManager");
                fragmentManagerField.setAccessible(true);
                fragmentManagerField.set(this, null);

            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Empty here, so subclasses can override it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    };

    protected void showLoadingDialog() {
        // On first use the dialog is created and shown outside the try, so an exception from that
        // first show reaches the caller. Only a repeat show swallows its exception.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
            mProgressDialog.show();
        } else if (!mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the bar on the first call only, then makes it visible again on each later call.
     */
    protected void showLoadingBar() {
        if (mProgressBar == null) {
            mProgressBar = createProgressBar();
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private ProgressDialog createProgressDialog() {
        return UIUtil.createProgressDialog(getActivity());
    }

    public void showLoadingDialogPlus(String msg){
        // Stored in the field, and each call replaces the previous reference.
        dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(R.layout.dialog_content))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setFooter(R.layout.dialog_footer_horizon)
                .setMargin(48,48,48,48)
                .create();
        Button btnCancel = (Button)dialogPlus.getFooterView().findViewById(R.id.btn_first);
        TextView tvContent = (TextView)dialogPlus.findViewById(R.id.dialog_content);
        // The message is substituted into the dialog_random_tips string resource through
        // String.format.
        String tips = getString(R.string.dialog_random_tips);
        tvContent.setText(String.format(tips,msg));
        // The listener captures this local copy, so Cancel dismisses the dialog it belongs to even
        // if a later call replaces the field.
        final DialogPlus shownDialog = dialogPlus;
        dialogPlus.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Cancel resets the global AppApplication.uniCode before closing the
                // dialog.
                AppApplication.uniCode = "";
                shownDialog.dismiss();
            }
        });
    }

    public void showMessageDialogPlus(String message){
        // Defaults to a "确定" button with the loading indicator hidden.
        showMessageDialogPlus(message,"确定",false);
    }

    public void showMessageDialogPlus(String message,String buttonMsg,boolean isShowLoading){
        // Held in a local rather than the field, so this dialog never affects the one from
        // showLoadingDialogPlus.
        final DialogPlus dialogPlus = DialogPlus.newDialog(getActivity())
                .setContentHolder(new ViewHolder(R.layout.dialog_content))
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setFooter(R.layout.dialog_footer_horizon)
                .setMargin(48,48,48,48)
                .create();
        TextView dialogContent = (TextView)dialogPlus.getHolderView().findViewById(R.id.dialog_content);
        // The dialog_loading view in the content layout is shown or hidden on every call, so the
        // layout's default state never applies.
        if(isShowLoading){
            dialogPlus.getHolderView().findViewById(R.id.dialog_loading).setVisibility(View.VISIBLE);
        }else{
            dialogPlus.getHolderView().findViewById(R.id.dialog_loading).setVisibility(View.GONE);
        }
        dialogContent.setText(message);
        Button btnCancel = (Button)dialogPlus.getFooterView().findViewById(R.id.btn_first);
        btnCancel.setText(buttonMsg);
        dialogPlus.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });
    }
    private ProgressBar createProgressBar() {
        return UIUtil.createProgressBar(getActivity());
    }

    protected void cancelLoadingDialog() {
        // Has no effect if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void cancelLoadingBar() {
        // Must be called only after showLoadingBar has created the bar. Otherwise mProgressBar is
        // still null.
        mProgressBar.setVisibility(View.GONE);
    }

    protected void showToast(String msg, boolean isLong) {
        try{
            // Null or empty messages are skipped. Any exception from building or showing the toast
            // is caught and logged, not thrown.
            if (!TextUtils.isEmpty(msg) && Toast.class != null) {
                Toast.makeText(this.getActivity(), msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex){
            MyLog.v("");
        }
    }

    public void hideKeyBoard() {
        // peekDecorView returns null when the window has no decor view yet. In that case there is
        // nothing to hide, and the call is skipped.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showToast(int msgId, boolean isLong) {
        // Unlike the String overload, this has no guard, so exceptions reach the caller.
        Toast.makeText(getActivity(), msgId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    protected void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // Creates the dialog without showing it. The listener is then attached before a later
        // showLoadingDialog reuses the same instance.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        mProgressDialog.setOnDismissListener(dismissListener);
    }
}

/*
 * Shows a full-screen, dimmed drop-down popup offering six sort options and reports which one the
 * user picks. The constructor inflates the layout, wires each option row to onClick, and marks the
 * row whose code matches the shared AppApplication.appSort string. Tapping a row writes its code,
 * "1" to "6", into sortType and appSort, dismisses the window, passes a fixed display string to
 * the registered OnSelectedListener, and then clearUnchecked resets the other five rows.
 * setListener has to be called before any row can be tapped, because onClick calls the listener
 * directly. showPopupWindow toggles visibility.
 */
package com.app.pinealgland.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;

public class PopFilterWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {

    private Context mContext;
    /**
     * Code of the last tapped option, "1" to "6", copied into AppApplication.appSort on each tap.
     * It starts at "1" whatever appSort holds, because the constructor reads appSort only to set
     * the check boxes.
     */
    public String sortType = "1";
    /**
     * Set through setListener and dereferenced in every onClick case without a null check, so it
     * must be set before the window is shown.
     */
    private OnSelectedListener listener;
    /**
     * Labels and check boxes come in six pairs, one per option row. The chosen row's label gets
     * bg_default_color and the other five get shuaixuan_default_color.
     */
    private TextView timeLabel;
    private TextView zongheLabel;
    private TextView diLabel;
    private TextView gaoLabel;
    private TextView pinfenLabel;
    private TextView xinliLabel;
    /**
     * These boxes are driven only from code in this class. The constructor checks the one matching
     * appSort, onClick checks the tapped one, and clearUnchecked unchecks the other five.
     */
    private CheckBox timeCheckBox;
    private CheckBox zongheCheckBox;
    private CheckBox diCheckBox;
    private CheckBox gaoCheckBox;
    private CheckBox pingfenchCheckBox;
    private CheckBox xinliCheckBox;

    /**
     * Callback for the chosen sort. onSelectedSuccess receives a fixed display string per option,
     * not the numeric code; callers can read the code from sortType or AppApplication.appSort.
     */
    public interface OnSelectedListener {
        void onSelectedFail();

        void onSelectedSuccess(String str);
    }

    /**
     * Builds the window from popup_filter_dialog at full width and height, so the dimmed
     * background fills the area below the anchor, then restores the checked option from
     * AppApplication.appSort.
     */
    public PopFilterWindow(Activity context) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.popup_filter_dialog, null);
        // Touches that reach the content view itself go to onTouch, which dismisses the window. A
        // touch consumed by a clickable option row does not reach it.
        conentView.setOnTouchListener(this);

        this.setContentView(conentView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable lets a touch outside the window, or the back key,
        // dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        // PopupWindow relies on a non-null background drawable to handle outside touches and back
        // presses on older platform versions.
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.black_deep));
        this.setBackgroundDrawable(dw);
        // An alpha of 200 out of 255 leaves the black_deep color about 78% opaque, so the screen
        // behind shows through dimmed.
        getBackground().setAlpha(200);


        // Each option is a LinearLayout row, and clicks are registered on the row rather than on
        // its label or check box. onClick switches on these row ids.
        LinearLayout zongheLayout = (LinearLayout)conentView.findViewById(R.id.zongheLayout);
        LinearLayout diLayout = (LinearLayout)conentView.findViewById(R.id.diLayout);
        LinearLayout gaolLayout = (LinearLayout)conentView.findViewById(R.id.gaoLayout);
        LinearLayout timeLayout = (LinearLayout)conentView.findViewById(R.id.timeLayout);
        LinearLayout pinfenLayout = (LinearLayout)conentView.findViewById(R.id.pingfenLayout);
        LinearLayout xinliLayout = (LinearLayout)conentView.findViewById(R.id.xinliLayout);

        timeLabel = (TextView) conentView.findViewById(R.id.timeLabel);
        zongheLabel = (TextView) conentView.findViewById(R.id.zongheLabel);
        diLabel = (TextView) conentView.findViewById(R.id.diLable);
        gaoLabel = (TextView) conentView.findViewById(R.id.gaoLabel);
        pinfenLabel = (TextView) conentView.findViewById(R.id.pingfenLabel);
        xinliLabel = (TextView) conentView.findViewById(R.id.xinliLabel);

        timeCheckBox = (CheckBox) conentView.findViewById(R.id.timeCheckBox);
        zongheCheckBox = (CheckBox) conentView.findViewById(R.id.zongheCheckBox);
        diCheckBox = (CheckBox) conentView.findViewById(R.id.diCheckBox);
        gaoCheckBox = (CheckBox) conentView.findViewById(R.id.gaoCheckBox);
        pingfenchCheckBox = (CheckBox) conentView.findViewById(R.id.pingfenCheckBox);
        xinliCheckBox = (CheckBox) conentView.findViewById(R.id.xinliCheckBox);


        zongheLayout.setOnClickListener(this);
        diLayout.setOnClickListener(this);
        gaolLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        pinfenLayout.setOnClickListener(this);
        xinliLayout.setOnClickListener(this);

        // appSort must hold a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. A value outside 1 to 6 matches no case and leaves every
        // box unchecked, with the labels in their layout colors.
        int sortValue = Integer.valueOf(AppApplication.appSort);

        // Codes map to rows as 1 zonghe, 2 di, 3 gao, 4 time, 5 pingfen, 6 xinli, the same codes
        // onClick writes back. For example, appSort "3" checks gaoCheckBox, colors gaoLabel
        // bg_default_color and sets the other five labels to shuaixuan_default_color.
        switch (sortValue) {
            case 1:
                zongheCheckBox.setChecked(true);
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                break;
            case 2:
                diCheckBox.setChecked(true);
                diLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                break;
            case 3:
                gaoCheckBox.setChecked(true);
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                break;
            case 4:
                timeCheckBox.setChecked(true);
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                break;
            case 5:
                pingfenchCheckBox.setChecked(true);
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                break;
            case 6:
                xinliCheckBox.setChecked(true);
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                break;

        }

    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {

        // Works as a toggle: a hidden window drops down below parent, and a showing one is
        // dismissed. Calling this twice with the same anchor opens the window and then closes it.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent);


        } else {

            this.dismiss();
        }
    }

    /**
     * Replaces any earlier listener. Only one listener is held at a time.
     */
    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the five rows other than the one with this row id: their labels return to
     * shuaixuan_default_color and their boxes are unchecked. The tapped row is left as onClick set
     * it. An id that is not one of the six row ids matches no case and changes nothing.
     */
    private void clearUnchecked(int id) {
        switch (id) {

            case R.id.zongheLayout:
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                xinliCheckBox.setChecked(false);
                timeCheckBox.setChecked(false);
                diCheckBox.setChecked(false);
                gaoCheckBox.setChecked(false);
                pingfenchCheckBox.setChecked(false);
                break;
            case R.id.diLayout:
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                xinliCheckBox.setChecked(false);
                zongheCheckBox.setChecked(false);
                timeCheckBox.setChecked(false);
                gaoCheckBox.setChecked(false);
                pingfenchCheckBox.setChecked(false);
                break;
            case R.id.gaoLayout:
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                xinliCheckBox.setChecked(false);
                timeCheckBox.setChecked(false);
                diCheckBox.setChecked(false);
                zongheCheckBox.setChecked(false);
                pingfenchCheckBox.setChecked(false);
                break;
            case R.id.timeLayout:
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                xinliCheckBox.setChecked(false);
                zongheCheckBox.setChecked(false);
                diCheckBox.setChecked(false);
                gaoCheckBox.setChecked(false);
                pingfenchCheckBox.setChecked(false);
                break;
            case R.id.pingfenLayout:
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                xinliCheckBox.setChecked(false);
                timeCheckBox.setChecked(false);
                diCheckBox.setChecked(false);
                gaoCheckBox.setChecked(false);
                zongheCheckBox.setChecked(false);
                break;
            case R.id.xinliLayout:
                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                timeLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                diLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));
                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.shuaixuan_default_color));

                pingfenchCheckBox.setChecked(false);
                timeCheckBox.setChecked(false);
                diCheckBox.setChecked(false);
                gaoCheckBox.setChecked(false);
                zongheCheckBox.setChecked(false);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Each case follows the same order: set the code, highlight and check the tapped row,
        // dismiss, store the code in AppApplication.appSort so the next PopFilterWindow opens with
        // that row checked, then notify the listener with that row's display string.
        switch (v.getId()) {

            case R.id.zongheLayout:
                sortType = "1";

                zongheLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                zongheCheckBox.setChecked(true);
                // The window is already dismissed when the listener runs, so the callback sees it
                // as not showing.
                dismiss();
                AppApplication.appSort = sortType;
                listener.onSelectedSuccess("综合");
                break;
            case R.id.diLayout:
                sortType = "2";

                diLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                diCheckBox.setChecked(true);
                dismiss();
                AppApplication.appSort = sortType;
                listener.onSelectedSuccess("低价");
                break;
            case R.id.gaoLayout:
                sortType = "3";

                gaoLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                gaoCheckBox.setChecked(true);
                dismiss();
                AppApplication.appSort = sortType;
                listener.onSelectedSuccess("高价");
                break;
            case R.id.timeLayout:
                sortType = "4";

                timeLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                timeCheckBox.setChecked(true);
                dismiss();
                AppApplication.appSort = sortType;
                listener.onSelectedSuccess("时间");
                break;
            case R.id.pingfenLayout:
                sortType = "5";

                pinfenLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                pingfenchCheckBox.setChecked(true);
                dismiss();
                AppApplication.appSort = sortType;
                listener.onSelectedSuccess("好评");
                break;
            case R.id.xinliLayout:
                sortType = "6";

                xinliLabel.setTextColor(mContext.getResources().getColor(R.color.bg_default_color));
                xinliCheckBox.setChecked(true);
                dismiss();
                AppApplication.appSort = sortType;
                listener.onSelectedSuccess("心理");
                break;
        }

        // Runs only after the listener returns, so during onSelectedSuccess the previously chosen
        // box can still be checked alongside the new one. For example, going from appSort "1" to
        // tapping diLayout leaves zongheCheckBox checked until this call unchecks it.
        clearUnchecked(v.getId());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.v(v.getId() + "");
        // Any touch delivered to the content view closes the window, including touches that land
        // beside the option rows.
        this.dismiss();
        if(v.getId() == 0) {
            MyLog.v(v.getId() + "");
        }
        // Returning false leaves the event unconsumed, so the content view's normal touch handling
        // still runs after the dismiss.
        return false;
    }



}

/*
 * Shows a two-step chooser: a date dialog, then a 24-hour time dialog, then it writes the
 * formatted result into an EditText and posts it on the default EventBus. Picker changes, button
 * clicks and the initial call all funnel into onDateChanged, which ignores its arguments and
 * rebuilds the shared calendar and dateTime string from the current datePicker and timePlcker
 * fields. Those fields are only both set inside dateTimePicKDialog, so onDateChanged and
 * onTimeChanged need that method to have run first.
 */
package com.app.pinealgland.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class DateTimePickDialogUtil implements
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private DatePicker datePicker;
    private TimePicker timePlcker;
    private AlertDialog ad;
    private String dateTime;

    /**
     * Shared across calls; onDateChanged overwrites its fields each time, and the final confirm
     * reads it for the posted value.
     */
    Calendar calendar = Calendar.getInstance();

    private Activity activity;

    public DateTimePickDialogUtil(Activity activity) {
        this.activity = activity;
        // Replaced by a fresh picker in dateTimePicKDialog, so this one is only used if init is
        // reached without that method.
        timePlcker = new TimePicker(activity);
    }

    public void init(DatePicker datePicker, TimePicker timePicker, boolean fromHuodong) {

        // DatePicker.init takes a month counted from 0, hence the minus 1. Passing this makes date
        // changes call onDateChanged.
        datePicker.init(DateUtil.getDayThreeToYear(fromHuodong), DateUtil.getDayThreeToMonth(fromHuodong) - 1, DateUtil.getDayThreeToDay(fromHuodong), this);
        timePicker.setCurrentHour(DateUtil.getDayThreeToMin(fromHuodong));
        timePicker.setCurrentMinute(DateUtil.getDayThreeToSs(fromHuodong));
        // These later calls win, so the time picker always opens at 19:30 whatever DateUtil
        // returned.
        timePicker.setCurrentHour(19);
        timePicker.setCurrentMinute(30);

        // Acts on the timePlcker field rather than the timePicker parameter; they are the same
        // object when called from dateTimePicKDialog.
        timePlcker.setIs24HourView(true);
        timePlcker.setOnTimeChangedListener(this);
        // Dates before DateUtil.getDayThree(fromHuodong) cannot be picked.
        datePicker.setMinDate(DateUtil.getDayThree(fromHuodong));
        datePicker.setCalendarViewShown(false);
    }

    public AlertDialog dateTimePicKDialog(final EditText inputDate, final boolean fromHuodong) {
        // New pickers on every call, so a second dialog does not reuse views already attached to
        // an earlier one.
        timePlcker = new TimePicker(activity);
        datePicker = new DatePicker(activity);
        init(datePicker, timePlcker,fromHuodong);
        Log.e("info",  "" + DateUtil.getDayThreeToYear(fromHuodong) + DateUtil.getDayThreeToMonth(fromHuodong) + DateUtil.getDayThreeToDay(fromHuodong));

        // 先选日期，确认后再弹出时间选择
        ad = new AlertDialog.Builder(activity).setTitle("请选择日期").setView(datePicker)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Captures the confirmed date together with the time picker's current time
                        // before the time dialog opens.
                        onDateChanged(null, 0, 0, 0);

                        new AlertDialog.Builder(activity).setTitle("请选择日期").setView(timePlcker)
                                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Recomputes so the text and the posted value reflect the
                                        // time finally chosen.
                                        onDateChanged(null, 0, 0, 0);
                                        inputDate.setText(dateTime);
                                        // Posts epoch seconds as a String. SECOND and MILLISECOND
                                        // are zero, because onDateChanged clears them after the
                                        // set with five fields.
                                        EventBus.getDefault().post(calendar.getTimeInMillis() / 1000 + "");
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                }).show();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();
        // Fills calendar and dateTime once right after the dialog shows, so they hold the initial
        // 19:30 selection even before any change.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }

    private OnInitDateAndTime onInitDateAndTime;

    public void initDateAndTime(OnInitDateAndTime onInitDateAndTime) {
        this.onInitDateAndTime = onInitDateAndTime;
    }

    public interface OnInitDateAndTime {
        void init(DatePicker datePicker, TimePicker timePlcker);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

        // The five-field set leaves SECOND and MILLISECOND at their previous values, so the next
        // two lines zero them.
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePlcker.getCurrentHour(), timePlcker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Date pattern followed by HH:mm on a 24-hour clock, so the initial selection ends in
        // "19:30".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
        dateTime = sdf.format(calendar.getTime());
    }
}

/*
 * Opens a date picker preset to the day shown in the browser's date field and moves the archive
 * view to the chosen day. The field is parsed as yyyy-MM-dd, and a parse failure or null result
 * falls back to today. On selection, the new day is written back to the field, the archive view's
 * channels are cleared and it is marked for layout, and its day is set. The position then keeps
 * the current time of day on the new date before the browser's listener is told.
 */
package com.talvovio.ipcamerarecorder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Creates handler to display date picker, and load and display archive for new selected date.
 */
public class DatePickerClickListener implements View.OnClickListener {

    public final ArchiveBrowserView view;
    public final Context context;

    public DatePickerClickListener(ArchiveBrowserView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        String dayString = view.dateField.getText().toString();
        Date startDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            startDate = format.parse(dayString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startDate == null) {
            startDate = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // Calendar.getInstance holds the current time, and set changes only year, month
                // and day, so day keeps the current hour and minute; the month is zero-based in
                // both DatePicker and Calendar.
                cal.set(year, monthOfYear, dayOfMonth);
                Date day = cal.getTime();

                DatePickerClickListener.this.view.dateField.setText(AppUtils.formatDay(
                        day));
                ArchiveView archiveView = DatePickerClickListener.this.view.archiveView;
                archiveView.channels.clear();
                archiveView.needsLayout = true;
                archiveView.setDay(day);
                // Ensure same time but on new day.
                long range = AppUtils.startOfDay(day).getTime();
                Date today = new Date();
                long todayStart = AppUtils.startOfDay(today).getTime();
                range += (today.getTime() - todayStart);
                archiveView.setPosition(range);
                ArchiveListener archiveListener = DatePickerClickListener.this.view.listener;
                // The listener is optional, so the view updates even when no listener is set.
                if (archiveListener != null) {
                    archiveListener.seekToDate(day);
                }
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}

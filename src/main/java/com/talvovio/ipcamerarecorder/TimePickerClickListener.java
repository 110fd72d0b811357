/*
 * Lets the user set the time of day of the archive position with hour, minute and second pickers.
 * The dialog starts from the time in the browser's time field, or the current time if that text
 * doesn't parse. OK writes the chosen time back to the field and moves the archive view to that
 * time on the day it already shows. It then reports the new position to the browser's listener.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.talvovio.cameracloud.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Shows a time picker for the archive position
public class TimePickerClickListener implements View.OnClickListener {
    public final ArchiveBrowserView browserView;
    public final Context context;

    public TimePickerClickListener(ArchiveBrowserView view, Context ctx) {
        browserView = view;
        context = ctx;
    }

    @Override
    public void onClick(View view) {
        String text = browserView.timeField.getText().toString();
        Date now = new Date();
        // Matches the zero-padded HH:mm:ss text that the OK handler writes into the field.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date time = null;
        try {
            time = format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable text is printed as a stack trace and replaced by the current time.
        if (time == null)
            time = now;
        // Only the hour, minute and second are taken; the date that comes from parsing a bare time
        // is discarded.
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        final int hour = t.get(Calendar.HOUR_OF_DAY);
        final int minute = t.get(Calendar.MINUTE);
        final int second = t.get(Calendar.SECOND);
        // Pads picker labels to two digits, so 7 shows as 07.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        };
        View root = View.inflate(context, R.layout.time_dialog, null);
        final NumberPicker hoursPicker =
                (NumberPicker) root.findViewById(R.id.numpicker_hours);
        // Minimums stay at the NumberPicker default of 0.
        hoursPicker.setMaxValue(23);
        hoursPicker.setValue(hour);
        hoursPicker.setFormatter(formatter);

        final NumberPicker minutesPicker =
                (NumberPicker) root.findViewById(R.id.numpicker_minutes);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(minute);
        minutesPicker.setFormatter(formatter);

        final NumberPicker secondsPicker =
                (NumberPicker) root.findViewById(R.id.numpicker_seconds);
        secondsPicker.setMaxValue(59);
        secondsPicker.setValue(second);
        secondsPicker.setFormatter(formatter);

        final Button cancel = root.findViewById(R.id.cancel);
        final Button ok = root.findViewById(R.id.ok);
        final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setView(root);
        // The buttons come from the layout, not from the builder, so each handler has to dismiss
        // the dialog itself.
        final AlertDialog dlg = dlgBuilder.create();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time =
                        String.format("%02d", hoursPicker.getValue()) + ":" +
                                String.format("%02d", minutesPicker.getValue()) + ":" +
                                String.format("%02d", secondsPicker.getValue());
                browserView.timeField.setText(time);
                // Example: a position at 10:00:00 on some day, with 14, 30 and 15 picked, becomes
                // 14:30:15 local time on that same day.
                Date date = new Date(browserView.archiveView.getPosition());
                date.setHours(hoursPicker.getValue());
                date.setMinutes(minutesPicker.getValue());
                date.setSeconds(secondsPicker.getValue());
                // The view is moved before the listener is told, so onSeek gets the same millis
                // the view now holds.
                browserView.archiveView.setPosition(date.getTime());
                dlg.dismiss();
                ArchiveListener listener = browserView.listener;
                if (listener != null) {
                    listener.onSeek(date.getTime());
                }
            }
        });
        dlg.show();
    }
}

// Stands in for SlideDateTimePicker: a small date-and-time picker that shows the platform's date picker,
// then its time picker, and hands the chosen date to the listener (a cancel of either reaches onDateTimeCancel).
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate == null ? new Date() : builder.initialDate;
    }

    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.listener = listener;
        fragment.calendar.setTime(initialDate);
        fragment.show(fragmentManager, "slideDateTimePicker");
    }

    /**
     * The library's builder also takes minimum and maximum dates and a 24-hour choice. This stub
     * keeps only the listener and the initial date, and its time dialog always follows the
     * device's 24-hour setting.
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /** The date dialog; once a date is set, the time dialog follows. */
    public static class PickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        private final Calendar calendar = Calendar.getInstance();
        private SlideDateTimeListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (listener != null) listener.onDateTimeCancel();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            // Unlike the library's single fragment with date and time tabs, this time picker is a
            // plain dialog outside the fragment manager, so it is not restored if the activity is
            // recreated.
            TimePickerDialog time = new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
            time.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) listener.onDateTimeCancel();
                }
            });
            time.show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            if (listener != null) listener.onDateTimeSet(calendar.getTime());
        }
    }
}

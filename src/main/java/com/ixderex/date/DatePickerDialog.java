/*
 * Builds a dialog around a DatePicker inflated from core_date_picker. Builder collects the
 * listener, the preselected date and an optional latest date, and create() applies them and wires
 * OK to report the picked date and Cancel to report cancellation. The setters only store values,
 * which create() adjusts, so they may be called in any order. A listener must be set before either
 * button is pressed, since both call it directly.
 */
package com.ixderex.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.ixderex.vivancut1.R;

import java.util.Calendar;

/**
 * A year/month/day picker dialog with OK and Cancel, built through Builder.
 */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSelectedListener {
        /** date = {year, month 1-12, day 1-31} */
        void onDateSelected(int[] date);

        void onCancel();
    }

    /**
     * Private, so instances come only from Builder.create().
     */
    private DatePickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private OnDateSelectedListener mListener;
        // Preselected date as value minus 1 (year-1, month 0-11, day-1).
        private int selectYear, selectMonth, selectDay;
        // Latest date that can be picked (month 1-12); 0 = no limit.
        private int maxYear, maxMonth, maxDay;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setSelectYear(int year) {
            selectYear = year;
            return this;
        }

        public Builder setSelectMonth(int month) {
            selectMonth = month;
            return this;
        }

        public Builder setSelectDay(int day) {
            selectDay = day;
            return this;
        }

        public Builder setMaxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder setMaxMonth(int month) {
            maxMonth = month;
            return this;
        }

        public Builder setMaxDay(int day) {
            maxDay = day;
            return this;
        }

        public Dialog create() {
            DatePickerDialog dialog = new DatePickerDialog(mContext);
            final DatePicker picker = (DatePicker) LayoutInflater.from(mContext)
                    .inflate(R.layout.core_date_picker, null);
            // The limit is applied only for a positive year. Calendar counts months from 0, so
            // maxMonth 3 becomes 2, and the time 23:59:59 keeps the whole last day selectable.
            if (maxYear > 0) {
                Calendar max = Calendar.getInstance();
                max.set(maxYear, maxMonth - 1, maxDay, 23, 59, 59);
                picker.setMaxDate(max.getTimeInMillis());
            }
            // Adds back the one taken off year and day; month is already 0-11, as DatePicker
            // expects. For example, stored day 0 shows the 1st and month 0 shows January. The null
            // means no change listener.
            picker.init(selectYear + 1, selectMonth, selectDay + 1, null);
            dialog.setView(picker);
            dialog.setButton(BUTTON_POSITIVE, mContext.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Takes over a value still being typed into a field.
                            picker.clearFocus();
                            // DatePicker's month is 0-11, so one is added to give the 1-12 the
                            // listener expects.
                            mListener.onDateSelected(new int[]{picker.getYear(),
                                    picker.getMonth() + 1, picker.getDayOfMonth()});
                        }
                    });
            dialog.setButton(BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            mListener.onCancel();
                        }
                    });
            return dialog;
        }
    }
}

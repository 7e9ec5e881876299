// Stand-in for the slideDateTimePicker library's SlideDateTimePicker (not on Maven Central): a
// dialog (support-v4 DialogFragment on the caller's FragmentManager) with a DatePicker and a
// TimePicker. OK reports the chosen moment, kept within the min and max dates, to the listener;
// Cancel or back reports onDateTimeCancel.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private static final String TAG = "slideDateTimePicker";

    private final FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private Date mMinDate;
    private Date mMaxDate;

    private SlideDateTimePicker(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * A null listener is accepted here and just gets no callbacks, while the library's show()
     * throws a NullPointerException when no listener was set.
     */
    public void show() {
        PickerDialog dialog = new PickerDialog();
        Bundle args = new Bundle();
        args.putLong("initial", (mInitialDate != null ? mInitialDate : new Date()).getTime());
        args.putLong("min", mMinDate != null ? mMinDate.getTime() : Long.MIN_VALUE);
        args.putLong("max", mMaxDate != null ? mMaxDate.getTime() : Long.MAX_VALUE);
        dialog.setArguments(args);
        dialog.mListener = mListener;
        dialog.show(mFragmentManager, TAG);
    }

    public static class Builder {
        private final SlideDateTimePicker mPicker;

        public Builder(FragmentManager fragmentManager) {
            mPicker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mPicker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            mPicker.mInitialDate = date;
            return this;
        }

        public Builder setMinDate(Date date) {
            mPicker.mMinDate = date;
            return this;
        }

        public Builder setMaxDate(Date date) {
            mPicker.mMaxDate = date;
            return this;
        }

        public SlideDateTimePicker build() {
            return mPicker;
        }
    }

    /** The dialog; public with a no-argument constructor so the FragmentManager can restore it. */
    public static class PickerDialog extends DialogFragment {
        SlideDateTimeListener mListener;
        private DatePicker mDatePicker;
        private TimePicker mTimePicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            Bundle args = getArguments();
            final long min = args.getLong("min");
            final long max = args.getLong("max");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(args.getLong("initial"));

            mDatePicker = new DatePicker(context);
            if (min != Long.MIN_VALUE) {
                mDatePicker.setMinDate(min);
            }
            if (max != Long.MAX_VALUE) {
                mDatePicker.setMaxDate(max);
            }
            mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.addView(mDatePicker);
            box.addView(mTimePicker);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(box);

            return new AlertDialog.Builder(context)
                    .setView(scroll)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar chosen = Calendar.getInstance();
                            chosen.clear();
                            chosen.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                                    mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                            long time = Math.min(Math.max(chosen.getTimeInMillis(), min), max);
                            if (mListener != null) {
                                mListener.onDateTimeSet(new Date(time));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onDateTimeCancel();
                            }
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (mListener != null) {
                mListener.onDateTimeCancel();
            }
        }
    }
}

/*
 * Lets the user pick a date and time for a reminder on one item id and reports the result to the
 * host activity through OnCreateReminder. A ViewFlipper switches between a chooser page and the
 * date and time picker pages, indexed by CHOOSER, DATE and TIME, so the layout's children must be
 * in that order. mCal starts at the current time and collects the choices. OK on a picker page
 * copies that picker into mCal and returns to the chooser. OK on the chooser sends the id and time
 * and dismisses.
 */
package com.galdazo.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.galdazo.android.R;

import java.text.DateFormat;
import java.util.Calendar;

public class ReminderDialog extends DialogFragment {

    public interface OnCreateReminder {
        void onCreateReminder(long id, long time);
    }

    private static final String KEY_ID = "key_id";
    private static final String TAG = "Reminders";

    private static final int CHOOSER = 0;
    public static final int DATE = CHOOSER + 1;
    public static final int TIME = DATE + 1;

    private Calendar mCal;
    private final Callbacks fCallbacks = new Callbacks();
    private OnCreateReminder mReminderListener;
    private TimePicker mTimePicker;
    private DatePicker mDatePicker;
    private TextView mTimeOut;
    private TextView mDateOut;
    private ViewFlipper mFlipper;

    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();

    /**
     * An existing fragment found under TAG is shown as it is and keeps the id from its own
     * arguments; only a newly created fragment gets this id.
     */
    public static void show(FragmentManager fm, long id) {
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(TAG);
        if(fragment == null) {
            fragment = new ReminderDialog();
            final Bundle args = new Bundle();
            args.putLong(KEY_ID, id);
            fragment.setArguments(args);
        }
        if(!fragment.isAdded()) fragment.show(fm, TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCreateReminder.
        mReminderListener = (OnCreateReminder) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the reminder with the current time. Fields the pickers never set, such as seconds
        // and milliseconds, keep this value.
        mCal = Calendar.getInstance();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.setView(createView(savedInstanceState))
                .setTitle("Add a reminder")
                .setPositiveButton(android.R.string.ok, fCallbacks)
                .setNegativeButton(android.R.string.cancel, fCallbacks)
                .create();
        dialog.setOnShowListener(fCallbacks);
        return dialog;
    }

    /**
     * Only hour and minute change, e.g. a dialog created at 10:15:42 and set to 18:30 gives
     * 18:30:42 on the chosen day.
     */
    private void updateTime() {
        mCal.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour().intValue());
        mCal.set(Calendar.MINUTE, mTimePicker.getCurrentMinute().intValue());
        // The label shows the chosen time in the default locale's short time format.
        mTimeOut.setText(TIME_FORMAT.format(mCal.getTime()));
    }

    /**
     * DatePicker and Calendar both count months from zero, so the month copies over unchanged.
     */
    private void updateDate() {
        mCal.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
        mCal.set(Calendar.MONTH, mDatePicker.getMonth());
        mCal.set(Calendar.YEAR, mDatePicker.getYear());
        mDateOut.setText(DATE_FORMAT.format(mCal.getTime()));
    }

    private View createView(final Bundle savedInstanceState) {
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.reminder_dialog, null, false);
        mFlipper = (ViewFlipper)v.findViewById(R.id.flip_container);
        mDatePicker = (DatePicker) v.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) v.findViewById(R.id.time_picker);
        mTimeOut = (TextView) v.findViewById(R.id.tv_time);
        mDateOut = (TextView) v.findViewById(R.id.tv_date);
        v.findViewById(R.id.btn_time).setOnClickListener(fCallbacks);
        v.findViewById(R.id.btn_date).setOnClickListener(fCallbacks);
        return v;
    }

    private class Callbacks implements DialogInterface.OnClickListener, DialogInterface.OnShowListener, View.OnClickListener {

        /**
         * Empty: the buttons are handled by fOk and fCancel, which onShow installs.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        @Override
        public void onShow(final DialogInterface dialog) {
            final AlertDialog d = (AlertDialog) getDialog();
            // Replace the default button handlers, which would dismiss the dialog
            d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(fOk);
            d.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(fCancel);
        }

        @Override
        public void onClick(final View v) {
            // Each picker is first loaded from mCal, so it opens at the current choice rather than
            // at whatever it showed last.
            switch (v.getId()) {
                case R.id.btn_date:
                    mDatePicker.updateDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
                    mFlipper.setDisplayedChild(DATE);
                    break;
                case R.id.btn_time:
                    mTimePicker.setCurrentHour(mCal.get(Calendar.HOUR_OF_DAY));
                    mTimePicker.setCurrentMinute(mCal.get(Calendar.MINUTE));
                    mFlipper.setDisplayedChild(TIME);
                    break;
            }
        }
    }

    private final View.OnClickListener fOk = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final int current = mFlipper.getDisplayedChild();
            switch(current) {
                case CHOOSER:
                    // Sends the id from the arguments and mCal's time in epoch milliseconds.
                    mReminderListener.onCreateReminder(getArguments().getLong(KEY_ID), mCal.getTimeInMillis());
                    getDialog().dismiss();
                    break;
                case DATE:
                    updateDate();
                    mFlipper.setDisplayedChild(CHOOSER);
                    break;
                case TIME:
                    updateTime();
                    mFlipper.setDisplayedChild(CHOOSER);
                    break;
            }
        }
    };

    private final View.OnClickListener fCancel = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch(mFlipper.getDisplayedChild()) {
                case CHOOSER: getDialog().dismiss(); // Fall through..
                // On a picker page Cancel only returns to the chooser. mCal is updated only by
                // fOk, so the picker's change is dropped.
                case DATE:
                case TIME:
                    mFlipper.setDisplayedChild(CHOOSER);
                    break;
            }
        }
    };
}

/*
 * Shows a DatePickerDialog, opened on the device's current date, inside a DialogFragment. It
 * passes the picked date, a cancel and a dismissal on to optional listeners that the caller sets.
 * Each listener is called only if it was set, and for cancel and dismiss only after the
 * DialogFragment's own handling.
 */
package com.dralavo.aceablede_android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog starting at today. The chosen date, a cancel and the dismissal go to the
 * listeners set by the caller.
 */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * These listeners are kept only in fields and not in the arguments, so a fragment recreated by
     * the system starts with all three unset.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener = null;
    private DialogInterface.OnCancelListener mOnCancelListener = null;
    private DialogInterface.OnDismissListener mOnDismissListener = null;

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        mOnDateSetListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is made. The
        // month passed to onDateSet is zero-based too, with January as 0.
        return new DatePickerDialog(requireActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mOnDateSetListener != null) {
            mOnDateSetListener.onDateSet(view, year, month, dayOfMonth);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first, so the DialogFragment's handling comes before the caller's listener.
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancel is also followed by a dismissal, so a caller that set both listeners hears
        // both.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}

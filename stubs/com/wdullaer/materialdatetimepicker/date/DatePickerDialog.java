// Stand-in for the Material date picker library's DatePickerDialog: shows the framework's
// android.app.DatePickerDialog in a framework DialogFragment and hands the picked date on
// (month 0-based, as the framework gives it).
package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Wraps the framework's android.app.DatePickerDialog in a framework DialogFragment, so this stub
 * shows the platform date picker rather than the library's own Material calendar view.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {
    private OnDateSetListener listener;
    private int year, month, day;
    private Integer accentColor;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /**
     * Colours the dialog's buttons.
     */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (accentColor != null && dialog != null) {
            // In this stub, only the positive and negative buttons take the accent colour, whereas
            // the library tints the whole picker with it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateSet(this, year, month, dayOfMonth);
        }
    }
}

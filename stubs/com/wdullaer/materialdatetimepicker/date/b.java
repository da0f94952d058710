// Stand-in for the shrunk build of the Material date picker (b = DatePickerDialog): a(...) makes it,
// b(int) sets the accent colour, and its listener b_2 gets the picked date (month 0-based).
package com.wdullaer.materialdatetimepicker.date;

public class b extends DatePickerDialog {

    public interface b_2 {
        void a(b view, int year, int month, int day);
    }

    public static b a(final b_2 listener, int year, int month, int day) {
        b dialog = new b();
        dialog.init(new OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                listener.a((b) view, year, monthOfYear, dayOfMonth);
            }
        }, year, month, day);
        return dialog;
    }

    public void b(int color) {
        setAccentColor(color);
    }
}

// Stand-in for Android-PickerView 4.1's OnTimeSelectListener (not served here).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** {@code v} is the view passed to {@code TimePickerView.show(View)}. */
    void onTimeSelect(Date date, View v);
}

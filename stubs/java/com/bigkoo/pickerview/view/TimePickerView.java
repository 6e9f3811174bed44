// Stand-in for Android-PickerView 4.1's TimePickerView (not served here): only the members this app calls.
// A dialog at the bottom with a cancel/confirm bar and one WheelView per field enabled by setType; confirm calls
// onTimeSelect(date, the view given to show). The range limits the years, and a picked day outside it is moved
// to the range's first or last day.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder b;
    private final Dialog dialog;
    private final LinearLayout container;
    private final WheelView[] wheels = new WheelView[6];
    private final int startYear, endYear;
    private final Calendar selected = Calendar.getInstance();
    private View clickView;

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
        startYear = b.startDate != null ? b.startDate.get(Calendar.YEAR) : 1900;
        endYear = b.endDate != null ? b.endDate.get(Calendar.YEAR) : 2100;

        TextView cancel = button("取消", b.cancelColor);
        TextView submit = button("确定", b.submitColor);
        LinearLayout bar = new LinearLayout(b.context);
        bar.setBackgroundColor(b.titleBgColor);
        bar.addView(cancel);
        bar.addView(new View(b.context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);

        LinearLayout row = new LinearLayout(b.context);
        row.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < 6; i++) {
            if (b.type == null || i >= b.type.length || !b.type[i]) continue;
            WheelView wheel = new WheelView(b.context);
            wheel.setTextSize(b.contentSize);
            wheel.setTextColorOut(b.textColorOut);
            wheel.setTextColorCenter(b.textColorCenter);
            wheel.setLineSpacingMultiplier(b.lineSpacingMultiplier);
            wheel.setItemsVisibleCount(b.itemVisibleCount);
            wheel.setAlphaGradient(b.alphaGradient);
            int field = i;
            wheel.setOnItemSelectedListener(index -> onWheel(field, index));
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        container = new LinearLayout(b.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(b.context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            // The date keeps the milliseconds of the starting date, while the library parses the
            // wheels' text as yyyy-MM-dd HH:mm:ss, so its result always has zero milliseconds.
            if (b.listener != null) b.listener.onTimeSelect(clampedDate().getTime(), clickView);
        });
        setDate(b.date != null ? b.date : Calendar.getInstance());
    }

    /** {@code v} comes back in onTimeSelect. */
    public void show(View v) {
        clickView = v;
        dialog.show();
    }

    public void setDate(Calendar date) {
        selected.setTimeInMillis(date.getTimeInMillis());
        int year = Math.max(startYear, Math.min(endYear, selected.get(Calendar.YEAR)));
        selected.set(Calendar.YEAR, year);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            wheels[i].setAdapter(new ArrayWheelAdapter<>(items(i)));
            wheels[i].setCurrentItem(selected.get(FIELDS[i]) - min(i));
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(b.context);
        view.setText(text);
        view.setTextColor(color);
        // Both buttons take the title size (18 by default). The library sizes them with
        // setSubCalSize (17 by default) and uses the title size for a title text, which this stub
        // does not show.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
        int pad = (int) (12 * b.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        return view;
    }

    private int min(int i) {
        return i == 0 ? startYear : i == 2 ? 1 : 0;
    }

    private List<String> items(int i) {
        int max = i == 0 ? endYear : i == 1 ? 11 : i == 2 ? selected.getActualMaximum(Calendar.DAY_OF_MONTH) : i == 3 ? 23 : 59;
        List<String> list = new ArrayList<>();
        for (int v = min(i); v <= max; v++) {
            int shown = i == 1 ? v + 1 : v;
            list.add((i >= 3 && shown < 10 ? "0" : "") + shown + LABELS[i]);
        }
        return list;
    }

    private void onWheel(int i, int index) {
        if (i == 0 || i == 1) selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(FIELDS[i], index + min(i));
        if ((i == 0 || i == 1) && wheels[2] != null) {
            int day = Math.min(wheels[2].getCurrentItem() + 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH));
            selected.set(Calendar.DAY_OF_MONTH, day);
            wheels[2].setAdapter(new ArrayWheelAdapter<>(items(2)));
            wheels[2].setCurrentItem(day - 1);
        }
    }

    private Calendar clampedDate() {
        Calendar result = (Calendar) selected.clone();
        if (b.startDate != null && result.before(b.startDate) && !sameDay(result, b.startDate)) setDay(result, b.startDate);
        if (b.endDate != null && result.after(b.endDate) && !sameDay(result, b.endDate)) setDay(result, b.endDate);
        return result;
    }

    private static boolean sameDay(Calendar a, Calendar c) {
        return a.get(Calendar.YEAR) == c.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    private static void setDay(Calendar target, Calendar from) {
        target.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
    }
}

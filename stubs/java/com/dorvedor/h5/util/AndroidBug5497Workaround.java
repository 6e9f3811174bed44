/* Stand-in for the Live800 H5 SDK's full-screen keyboard fix (not served here): the content shrinks to the visible frame while the keyboard shows. */
package com.dorvedor.h5.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {
    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        if (child == null) return;
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            child.getWindowVisibleDisplayFrame(r);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int full = content.getRootView().getHeight();
            int height = full - r.bottom > full / 4 ? r.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
            if (lp.height != height) {
                lp.height = height;
                child.requestLayout();
            }
        });
    }
}

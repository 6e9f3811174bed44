/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/** A confirm dialog with a title and up to two buttons, built as a platform AlertDialog. */
public class TUIKitDialog {
    private final Context context;
    private final AlertDialog.Builder builder;
    private boolean cancelOutside = true;
    private float widthRatio;

    public TUIKitDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public TUIKitDialog builder() {
        // builder() does nothing here but return this, unlike TIMCommon, where it creates the
        // dialog and its views, so callers there must call it before any setter.
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancel) {
        cancelOutside = cancel;
        return this;
    }

    public TUIKitDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public TUIKitDialog setDialogWidth(float ratio) {
        widthRatio = ratio;
        return this;
    }

    public TUIKitDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public TUIKitDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    private DialogInterface.OnClickListener click(View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
        };
    }

    public void show() {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
        if (widthRatio > 0 && dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = Math.round(context.getResources().getDisplayMetrics().widthPixels * widthRatio);
            dialog.getWindow().setAttributes(lp);
        }
    }
}

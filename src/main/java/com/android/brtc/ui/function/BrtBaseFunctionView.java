package com.android.brtc.ui.function;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base for call screens; every update hook is a no-op that subclasses override to drive their own
 * layout.
 */
public abstract class BrtBaseFunctionView extends RelativeLayout {

    protected Context   mContext;

    public BrtBaseFunctionView(Context context){
        super(context);
        // Keeps the application context so the view does not hold on to the hosting activity.
        mContext = context.getApplicationContext();
        // Runs during construction, before any subclass field initialisers, so an override must
        // not rely on subclass fields.
        registerEvent();
    }

    public void finish() {
        // Resets every hook to empty or null first, so subclasses drop their references before the
        // children are removed.
        clearAllViews();
        removeAllViews(); // remove all subviews
        detachAllViewsFromParent(); // detach all subviews from parent.
        // Called directly to run detach cleanup in subclasses even when the view stays attached.
        onDetachedFromWindow();
    }

    public void clearAllViews() {
        // Empty hint and null views mean "clear"; overrides must accept them.
        updateCallingHint("");
        updateCallTimeView(null);
        updateUserView(null);
        updateFunctionView(null);
        updateSwitchAudioView(null);
        addOtherUserView(null);
    }

    private void registerEvent() {
    }

    public void updateCallingHint(String hint) { // update Calling Hint

    }

    public void updateCallTimeView(String time) { // update Call Time View

    }

    public void updateUserView(View view) { // update User View

    }

    public void updateFunctionView(View view) { // update Function View

    }

    public void updateSwitchAudioView(View view) { //Switch audio play device.

    }

    public void addOtherUserView(View remoteView) { // add other user view.

    }

    public void updateTextColor(int color) { // update text color.

    }

    public void updateCameraOpenStatus(boolean open) {

    }

    public void updateMicMuteStatus(boolean muted) {

    }

    public void updateAudioPlayDevice(boolean isUseSpeaker) { // use speaker

    }

}

/* Stand-in for Aliyun number auth (not served here): the delegate of the app's views on the auth page. */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** The auth page is never shown here, so no view is created for the delegate and none is found. */
public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}

/* Stand-in for the Getui push SDK (not served here): only the members this app calls. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push SDK's own service, which the app subclasses (GTPushService); it does nothing here. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

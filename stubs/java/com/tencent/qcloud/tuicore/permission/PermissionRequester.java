/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore.permission;

import android.content.pm.PackageManager;

import com.tencent.qcloud.tuicore.TUIConfig;

public class PermissionRequester {
    private final String[] permissions;

    private PermissionRequester(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionRequester newInstance(String... permissions) {
        return new PermissionRequester(permissions);
    }

    /**
     * True when the app holds every permission. A name that is no Android permission
     * (e.g. "PermissionStartActivityFromBackground") counts as not held.
     */
    public boolean has() {
        for (String permission : permissions) {
            if (TUIConfig.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

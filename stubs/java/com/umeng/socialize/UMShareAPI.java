/* Stand-in for UMeng U-Share (not served here): only the members this app calls. */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** No share flow runs here, so there is no activity result to take and nothing to release. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}

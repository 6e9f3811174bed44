/*
 * Gives a FenceActivity its waAcctId by consulting each parser TheRouter has registered. Non-null
 * answers overwrite the field in list order, and null answers and exceptions leave it unchanged.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class FenceActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        // A target of another type returns at once and is left untouched.
        if (!(target instanceof FenceActivity)) {
            return;
        }
        FenceActivity __t__ = ((FenceActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.FenceActivity", "waAcctId",false, "No desc."));
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

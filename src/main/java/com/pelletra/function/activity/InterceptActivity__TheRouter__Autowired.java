/*
 * Fills waAcctId on an InterceptActivity from the parsers TheRouter keeps. Each non-null string
 * overwrites the field in list order, and exceptions are printed only in debug mode.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class InterceptActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof InterceptActivity)) {
            return;
        }
        InterceptActivity __t__ = ((InterceptActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.InterceptActivity", "waAcctId",false, "No desc."));
                // Continuing on null lets the remaining parsers still be asked while keeping any
                // value already stored.
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

/*
 * Writes waAcctId into a FixedPowerTimeActivity using the results of TheRouter's parsers,
 * consulted one at a time in list order. Each non-null string replaces the previous one.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class FixedPowerTimeActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof FixedPowerTimeActivity)) {
            return;
        }
        FixedPowerTimeActivity __t__ = ((FixedPowerTimeActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.FixedPowerTimeActivity", "waAcctId",false, "No desc."));
                // Skipping null answers means a later parser with no value cannot erase one found
                // earlier.
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

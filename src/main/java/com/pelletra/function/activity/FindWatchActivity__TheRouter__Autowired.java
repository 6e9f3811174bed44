/*
 * Loads waAcctId into a FindWatchActivity from the sequence of parsers held by TheRouter. Non-null
 * results replace the field, and parse errors are printed only in debug mode.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class FindWatchActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof FindWatchActivity)) {
            return;
        }
        FindWatchActivity __t__ = ((FindWatchActivity) target);
        String __value__ = null;
        // Every parser is visited even after one supplies a value, so with answers "A" and then
        // "B" the field ends as "B".
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.FindWatchActivity", "waAcctId",false, "No desc."));
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

/*
 * Fills the waAcctId field of a BindAccountActivity from TheRouter's registered parsers, taken in
 * list order. Each non-null string overwrites the field, and a null answer keeps whatever an
 * earlier parser stored.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BindAccountActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof BindAccountActivity)) {
            return;
        }
        BindAccountActivity __t__ = ((BindAccountActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            // If a parser throws, or returns a non-String so the cast fails, the exception is
            // printed only in debug mode and the loop moves on to the next parser.
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.BindAccountActivity", "waAcctId",false, "No desc."));
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

/*
 * Sets the waAcctId field of a CourseActivity from the parsers TheRouter provides. It walks the
 * whole list, and each non-null string overwrites the field. Exceptions are printed only when
 * TheRouter is in debug mode.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class CourseActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof CourseActivity)) {
            return;
        }
        CourseActivity __t__ = ((CourseActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.CourseActivity", "waAcctId",false, "No desc."));
                // Moving on to the next parser when the answer is null keeps any value an earlier
                // parser already stored.
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

/*
 * Populates waAcctId on a FirmwareActivity by passing the same field description to each of
 * TheRouter's parsers. Whichever parser returns the last non-null string decides the stored value.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class FirmwareActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof FirmwareActivity)) {
            return;
        }
        FirmwareActivity __t__ = ((FirmwareActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.FirmwareActivity", "waAcctId",false, "No desc."));
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                // Errors are hidden outside debug mode, and the field then keeps its prior value.
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

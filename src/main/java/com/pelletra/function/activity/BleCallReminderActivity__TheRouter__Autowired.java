/*
 * Fills deviceMac and deviceName on a BleCallReminderActivity from TheRouter's parser list. It
 * visits every parser in order and, within each parser, both keys. A non-null result overwrites
 * the field, so if the parsers return "A" and then "B" for deviceMac, the field ends as "B". A
 * null keeps the earlier value.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BleCallReminderActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof BleCallReminderActivity)) {
            return;
        }
        BleCallReminderActivity __t__ = ((BleCallReminderActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "deviceMac", 0, "", "com.pelletra.function.activity.BleCallReminderActivity", "deviceMac",false, "No desc."));
                if (__value__ != null) __t__.deviceMac = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            // Each key has its own try block, so an exception on deviceMac still lets the same
            // parser supply deviceName.
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "deviceName", 0, "", "com.pelletra.function.activity.BleCallReminderActivity", "deviceName",false, "No desc."));
                if (__value__ != null) __t__.deviceName = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

/*
 * Fills deviceImei, deviceMac and deviceName on a BleMessagePushActivity by querying every parser
 * TheRouter has registered, in list order. For each parser the three keys are tried one after
 * another. Each non-null answer replaces the field's current value, so every field ends with the
 * value from the last parser that answered for its key.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BleMessagePushActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof BleMessagePushActivity)) {
            return;
        }
        BleMessagePushActivity __t__ = ((BleMessagePushActivity) target);
        // One holder is shared by all three keys. This works because each result is stored or
        // dropped before the next parse overwrites it.
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "deviceImei", 0, "", "com.pelletra.function.activity.BleMessagePushActivity", "deviceImei",false, "No desc."));
                if (__value__ != null) __t__.deviceImei = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            // Separate try blocks keep a failure on one key from skipping the remaining keys for
            // this parser.
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "deviceMac", 0, "", "com.pelletra.function.activity.BleMessagePushActivity", "deviceMac",false, "No desc."));
                if (__value__ != null) __t__.deviceMac = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "deviceName", 0, "", "com.pelletra.function.activity.BleMessagePushActivity", "deviceName",false, "No desc."));
                if (__value__ != null) __t__.deviceName = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

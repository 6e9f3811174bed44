/*
 * Injects the int keys ifAdmin and list_admin and the string keys appUserId and waAcctId into a
 * GuardianInfoActivity. For every parser in TheRouter's list the four keys are tried in that
 * order. A non-null answer overwrites the field, so each field ends with the last non-null value
 * any parser gave. A field that no parser answers keeps its existing value.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class GuardianInfoActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof GuardianInfoActivity)) {
            return;
        }
        GuardianInfoActivity __t__ = ((GuardianInfoActivity) target);
        // Both int keys share this Integer holder, and the two strings get their own. Sharing is
        // harmless because each value is stored before the next parse.
        Integer __value__ = null;
        String __value1__ = null;
        String __value2__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (Integer) __p__.parse("int", __t__, new AutowiredItem("int", "ifAdmin", 0, "", "com.pelletra.function.activity.GuardianInfoActivity", "ifAdmin",false, "No desc."));
                // Skipping null keeps any number an earlier parser stored for ifAdmin.
                if (__value__ != null) __t__.ifAdmin = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            // Each key has its own try block, so a failing ifAdmin parse does not stop this parser
            // from answering the other keys.
            try {
                __value__ = (Integer) __p__.parse("int", __t__, new AutowiredItem("int", "list_admin", 0, "", "com.pelletra.function.activity.GuardianInfoActivity", "list_admin",false, "No desc."));
                if (__value__ != null) __t__.list_admin = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            try {
                __value1__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "appUserId", 0, "", "com.pelletra.function.activity.GuardianInfoActivity", "appUserId",false, "No desc."));
                if (__value1__ != null) __t__.appUserId = __value1__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            try {
                __value2__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.GuardianInfoActivity", "waAcctId",false, "No desc."));
                if (__value2__ != null) __t__.waAcctId = __value2__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

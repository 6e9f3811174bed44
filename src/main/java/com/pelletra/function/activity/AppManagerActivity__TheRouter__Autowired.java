/*
 * Copies a waAcctId string into an AppManagerActivity by asking each parser in TheRouter's list
 * for it. A parser that returns null leaves the field as it was, so the last parser with a
 * non-null answer decides the final value.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class AppManagerActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        // Objects of any other type are ignored without error, so callers may pass any object.
        if (!(target instanceof AppManagerActivity)) {
            return;
        }
        AppManagerActivity __t__ = ((AppManagerActivity) target);
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.AppManagerActivity", "waAcctId",false, "No desc."));
                if (__value__ == null) continue;
                __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

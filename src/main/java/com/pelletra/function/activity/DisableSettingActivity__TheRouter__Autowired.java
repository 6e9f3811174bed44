/*
 * Sets the data and waAcctId fields of a DisableSettingActivity from TheRouter's parsers. Each
 * parser is asked for both keys, data first. Each non-null string replaces the field, so for each
 * key the last parser to answer wins.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class DisableSettingActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof DisableSettingActivity)) {
            return;
        }
        DisableSettingActivity __t__ = ((DisableSettingActivity) target);
        // The one holder is reused for both keys. Each value is consumed before the next parse
        // replaces it.
        String __value__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "data", 0, "", "com.pelletra.function.activity.DisableSettingActivity", "data",false, "No desc."));
                if (__value__ != null) __t__.data = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            // Its own try block means a failure on data does not stop this parser from supplying
            // waAcctId.
            try {
                __value__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.DisableSettingActivity", "waAcctId",false, "No desc."));
                if (__value__ != null) __t__.waAcctId = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

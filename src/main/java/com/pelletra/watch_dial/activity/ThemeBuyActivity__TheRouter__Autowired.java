/*
 * Injects classType, waAcctId and themeOrAppId from route parameters into a ThemeBuyActivity.
 * autowiredInject queries every parser TheRouter returns and assigns each non-null value in parser
 * order, so the last parser that yields a value for a field decides it.
 */
package com.pelletra.watch_dial.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class ThemeBuyActivity__TheRouter__Autowired {
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object target) {
        if (target instanceof ThemeBuyActivity) {
            ThemeBuyActivity activity = (ThemeBuyActivity) target;


            Iterable<AutowiredParser> parsers = TheRouter.getParserList();
            for (AutowiredParser parser : parsers) {

                try {
                    Object object = parser.parse("int", target, new AutowiredItem("int", "classType", 0, "", "com.pelletra.watch_dial.activity.ThemeBuyActivity", "classType", false, "No desc."));
                    if (object != null) {
                        activity.classType = (int) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.watch_dial.activity.ThemeBuyActivity", "waAcctId", false, "No desc."));
                    if (object != null) {
                        activity.waAcctId = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    // themeOrAppId is requested as "long"; the (long) cast unboxes only a Long, so
                    // an Integer result for this field throws ClassCastException and leaves the
                    // field unchanged.
                    Object object = parser.parse("long", target, new AutowiredItem("long", "themeOrAppId", 0, "", "com.pelletra.watch_dial.activity.ThemeBuyActivity", "themeOrAppId", false, "No desc."));
                    if (object != null) {
                        activity.themeOrAppId = (long) object;
                    }
                } catch(Exception e) {
                    // Exceptions are caught per field, so a failing themeOrAppId does not undo the
                    // classType or waAcctId assigned above; the trace appears only in debug mode.
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

            }
        }
    }

}

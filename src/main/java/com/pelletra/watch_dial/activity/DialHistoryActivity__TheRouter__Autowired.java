/*
 * Fills DialHistoryActivity.waAcctId from route parameters: autowiredInject offers the field to
 * each parser TheRouter lists and assigns each non-null String returned. The last parser with a
 * value wins, and the field keeps its prior value when no parser has one.
 */
package com.pelletra.watch_dial.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class DialHistoryActivity__TheRouter__Autowired {
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object target) {
        if (target instanceof DialHistoryActivity) {
            DialHistoryActivity activity = (DialHistoryActivity) target;


            Iterable<AutowiredParser> parsers = TheRouter.getParserList();
            for (AutowiredParser parser : parsers) {

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.watch_dial.activity.DialHistoryActivity", "waAcctId", false, "No desc."));
                    if (object != null) {
                        activity.waAcctId = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    // A parse or cast failure is swallowed; only debug mode prints it.
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

            }
        }
    }

}

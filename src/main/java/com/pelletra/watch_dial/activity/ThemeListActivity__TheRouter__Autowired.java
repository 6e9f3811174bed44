/*
 * Sets groupType, themeName and waAcctId on a ThemeListActivity from route parameters.
 * autowiredInject loops over TheRouter's parsers and asks each one for the three String fields in
 * turn, assigning every non-null result. When several parsers answer, the last one in the list
 * wins.
 */
package com.pelletra.watch_dial.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class ThemeListActivity__TheRouter__Autowired {
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    /**
     * Returns without touching anything when target is not a ThemeListActivity.
     */
    public static void autowiredInject(Object target) {
        if (target instanceof ThemeListActivity) {
            ThemeListActivity activity = (ThemeListActivity) target;


            Iterable<AutowiredParser> parsers = TheRouter.getParserList();
            for (AutowiredParser parser : parsers) {

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "groupType", 0, "", "com.pelletra.watch_dial.activity.ThemeListActivity", "groupType", false, "No desc."));
                    // A null result keeps the activity's current groupType; an empty String is
                    // non-null and replaces it.
                    if (object != null) {
                        activity.groupType = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "themeName", 0, "", "com.pelletra.watch_dial.activity.ThemeListActivity", "themeName", false, "No desc."));
                    if (object != null) {
                        activity.themeName = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    // Each field has its own try block, so a failed themeName parse still lets
                    // waAcctId be read; the stack trace is printed only when TheRouter is in debug
                    // mode.
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.watch_dial.activity.ThemeListActivity", "waAcctId", false, "No desc."));
                    if (object != null) {
                        activity.waAcctId = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

            }
        }
    }

}

/*
 * Fills two int fields of UseActivity from the routing request: the value under key classId goes
 * to field id_2, and the value under helpStatus goes to mhelpStatus. Every parser TheRouter
 * registers is asked for both, in that order. Each non-null answer is assigned immediately, so for
 * each field the last parser that answers wins.
 */
package com.pelletra.me.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class UseActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // A non-UseActivity argument is ignored.
        if (t instanceof UseActivity) {
            UseActivity activity = (UseActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("int", activity, new AutowiredItem(
                            "int",
                            "classId",
                            0,
                            "",
                            "com.pelletra.me.ui.activity.UseActivity",
                            "id",
                            false,
                            "No desc."
                    ));
                    if (value != null) {
                        // The cast unboxes an Integer, and any other type throws
                        // ClassCastException. That exception is caught below, leaving id_2
                        // unchanged.
                        activity.id_2 = (int) value;
                    }
                } catch (Exception e) {
                    // Stack traces print only in debug mode.
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }

                // This has its own try block, so a failure on classId doesn't keep this parser
                // from being asked for helpStatus.
                try {
                    Object value = parser.parse("int", activity, new AutowiredItem(
                            "int",
                            "helpStatus",
                            0,
                            "",
                            "com.pelletra.me.ui.activity.UseActivity",
                            "mhelpStatus",
                            false,
                            "No desc."
                    ));
                    if (value != null) {
                        activity.mhelpStatus = (int) value;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

/*
 * Fills WatchDiamondActivity's waAcctId under the key of the same name by walking TheRouter's
 * parser list and assigning each non-null parsed value. If the parsers return "A" and then null,
 * the field ends as "A". If they return "A" and then "B", it ends as "B".
 */
package com.pelletra.me.member.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class WatchDiamondActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // Other types fall through with no effect.
        if (t instanceof WatchDiamondActivity) {
            WatchDiamondActivity activity = (WatchDiamondActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("java.lang.String", activity, new AutowiredItem(
                            "java.lang.String",
                            "waAcctId",
                            0,
                            "",
                            "com.pelletra.me.member.activity.WatchDiamondActivity",
                            "waAcctId",
                            false,
                            "No desc."
                    ));
                    // A null result skips the assignment.
                    if (value != null) {
                        activity.waAcctId = (java.lang.String) value;
                    }
                } catch (Exception e) {
                    // A thrown exception ends only this parser's attempt, and its stack trace is
                    // printed only when TheRouter is in debug mode.
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

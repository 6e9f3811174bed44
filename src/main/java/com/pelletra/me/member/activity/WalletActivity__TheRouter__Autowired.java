/*
 * Fills WalletActivity's waAcctId from the routing request. Each parser TheRouter registers is
 * given the field's description and the activity, and any non-null answer is assigned, so the last
 * parser that answers wins.
 */
package com.pelletra.me.member.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class WalletActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // A non-WalletActivity argument is ignored.
        if (t instanceof WalletActivity) {
            WalletActivity activity = (WalletActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("java.lang.String", activity, new AutowiredItem(
                            "java.lang.String",
                            "waAcctId",
                            0,
                            "",
                            "com.pelletra.me.member.activity.WalletActivity",
                            "waAcctId",
                            false,
                            "No desc."
                    ));
                    // Null leaves waAcctId untouched, so if no parser answers it keeps its earlier
                    // value.
                    if (value != null) {
                        activity.waAcctId = (java.lang.String) value;
                    }
                } catch (Exception e) {
                    // Exceptions are caught per parser and printed only in debug mode, so the
                    // remaining parsers still run.
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

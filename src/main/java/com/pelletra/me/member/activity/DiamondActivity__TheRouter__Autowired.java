/*
 * Fills DiamondActivity's diamondPacketId from the routing request by offering that field's
 * description to every parser TheRouter registers, in list order. Each non-null answer is written
 * straight to the field, so a later parser overwrites an earlier one.
 */
package com.pelletra.me.member.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class DiamondActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // Any other object is skipped without error.
        if (t instanceof DiamondActivity) {
            DiamondActivity activity = (DiamondActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("java.lang.String", activity, new AutowiredItem(
                            "java.lang.String",
                            "diamondPacketId",
                            0,
                            "",
                            "com.pelletra.me.member.activity.DiamondActivity",
                            "diamondPacketId",
                            false,
                            "No desc."
                    ));
                    // Null leaves the field holding whatever it held before.
                    if (value != null) {
                        activity.diamondPacketId = (java.lang.String) value;
                    }
                } catch (Exception e) {
                    // Each parser's failure is caught on its own, so the loop goes on to the next
                    // parser.
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

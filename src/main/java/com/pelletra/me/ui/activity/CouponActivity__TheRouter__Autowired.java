/*
 * Fills CouponActivity's title from the routing request by offering a description of that String
 * field to each parser in TheRouter's list, in order. Every non-null answer replaces the field, so
 * the value kept is the one from the last parser that answers.
 */
package com.pelletra.me.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class CouponActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // Nothing happens when the argument is not a CouponActivity.
        if (t instanceof CouponActivity) {
            CouponActivity activity = (CouponActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("java.lang.String", activity, new AutowiredItem(
                            "java.lang.String",
                            "title",
                            0,
                            "",
                            "com.pelletra.me.ui.activity.CouponActivity",
                            "title",
                            false,
                            "No desc."
                    ));
                    // When every parser returns null or throws, title keeps its prior value.
                    if (value != null) {
                        activity.title = (java.lang.String) value;
                    }
                } catch (Exception e) {
                    // Errors stay silent outside debug mode.
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

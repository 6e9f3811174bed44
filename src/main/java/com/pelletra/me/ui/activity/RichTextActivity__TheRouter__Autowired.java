/*
 * Fills RichTextActivity's helpId and title from the routing request. For every parser TheRouter
 * registers, helpId is requested first and title second, each in its own try block, and each
 * non-null result is assigned at once. A later parser's answer thus overwrites an earlier one, and
 * a field with no answer keeps its prior value.
 */
package com.pelletra.me.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class RichTextActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // Any other object is left untouched.
        if (t instanceof RichTextActivity) {
            RichTextActivity activity = (RichTextActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("int", activity, new AutowiredItem(
                            "int",
                            "helpId",
                            0,
                            "",
                            "com.pelletra.me.ui.activity.RichTextActivity",
                            "helpId",
                            false,
                            "No desc."
                    ));
                    if (value != null) {
                        // Unboxing the Object result throws ClassCastException unless it is an
                        // Integer. The catch below swallows it, and helpId stays as it was.
                        activity.helpId = (int) value;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }

                // Because this is a separate try block, a failure on helpId still lets the same
                // parser be asked for title.
                try {
                    Object value = parser.parse("java.lang.String", activity, new AutowiredItem(
                            "java.lang.String",
                            "title",
                            0,
                            "",
                            "com.pelletra.me.ui.activity.RichTextActivity",
                            "title",
                            false,
                            "No desc."
                    ));
                    if (value != null) {
                        activity.title = (java.lang.String) value;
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

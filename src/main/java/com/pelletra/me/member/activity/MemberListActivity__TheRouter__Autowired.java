/*
 * Fills MemberListActivity's type and title from the routing request by passing each field's
 * description to every parser TheRouter registers. The outer loop runs over parsers and each
 * parser is asked for type and then title. With two parsers, the order is parser one type, parser
 * one title, parser two type, parser two title. A later non-null answer overwrites an earlier one.
 */
package com.pelletra.me.member.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Created by TheRouter APT
 */
public class MemberListActivity__TheRouter__Autowired {
    /**
     * The APT version of the project.
     */
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    public static void autowiredInject(Object t) {
        // Objects of any other class are ignored.
        if (t instanceof MemberListActivity) {
            MemberListActivity activity = (MemberListActivity) t;
            for (AutowiredParser parser : TheRouter.getParserList()) {
                try {
                    Object value = parser.parse("int", activity, new AutowiredItem(
                            "int",
                            "type",
                            0,
                            "",
                            "com.pelletra.me.member.activity.MemberListActivity",
                            "type",
                            false,
                            "No desc."
                    ));
                    if (value != null) {
                        // The Object result is unboxed, so anything but an Integer throws
                        // ClassCastException. The catch below absorbs it, and type is left
                        // unchanged.
                        activity.type = (int) value;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }

                // Its own try block means a failure on type doesn't stop title from being tried
                // with the same parser.
                try {
                    Object value = parser.parse("java.lang.String", activity, new AutowiredItem(
                            "java.lang.String",
                            "title",
                            0,
                            "",
                            "com.pelletra.me.member.activity.MemberListActivity",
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

/*
 * Injects the int key week and the string keys list and waAcctId into a CourseEditActivity. Every
 * parser from TheRouter is asked for each of the three keys in turn. A non-null answer overwrites
 * the field, an exception is printed only in debug mode, and the loop goes on to the next key or
 * parser.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class CourseEditActivity__TheRouter__Autowired {
    public static final String TAG = "Created by rtdev, and APT Version is 1.1.4.";
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    
    public static void autowiredInject(Object target) {
        if (!(target instanceof CourseEditActivity)) {
            return;
        }
        CourseEditActivity __t__ = ((CourseEditActivity) target);
        // The int key is read into a boxed Integer so that null can mean the parser gave no
        // answer. The check below then keeps any number an earlier parser stored.
        Integer __value__ = null;
        String __value1__ = null;
        String __value2__ = null;
        for (AutowiredParser __p__ : TheRouter.getParserList()) {
            try {
                __value__ = (Integer) __p__.parse("int", __t__, new AutowiredItem("int", "week", 0, "", "com.pelletra.function.activity.CourseEditActivity", "week",false, "No desc."));
                // With parsers answering 3 and then null for week, the field stays 3, because the
                // null is skipped rather than assigned.
                if (__value__ != null) __t__.week = __value__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            try {
                __value1__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "list", 0, "", "com.pelletra.function.activity.CourseEditActivity", "list",false, "No desc."));
                if (__value1__ != null) __t__.list = __value1__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
            try {
                __value2__ = (String) __p__.parse("java.lang.String", __t__, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.CourseEditActivity", "waAcctId",false, "No desc."));
                if (__value2__ != null) __t__.waAcctId = __value2__;
            } catch(Exception __e__) {
                if (TheRouter.isDebug()) __e__.printStackTrace();
            }
        }
    }
}

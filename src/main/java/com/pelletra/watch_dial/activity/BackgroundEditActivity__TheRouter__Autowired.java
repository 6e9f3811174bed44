/*
 * Copies route parameters into a BackgroundEditActivity's fields: autowiredInject asks each parser
 * registered with TheRouter for values of isRound, cornerRadiusInDesign, designHeight, designWidth
 * and imageUri, and assigns each non-null result to the matching field. A field for which no
 * parser returns a value keeps whatever the activity already held, so the activity's own initial
 * values survive when a parameter is absent.
 */
package com.pelletra.watch_dial.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BackgroundEditActivity__TheRouter__Autowired {
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    /**
     * Does nothing unless target is a BackgroundEditActivity. Every parser is offered all five
     * fields in turn, so when two parsers both return a value for one field, the parser later in
     * the list overwrites the earlier result.
     */
    public static void autowiredInject(Object target) {
        if (target instanceof BackgroundEditActivity) {
            BackgroundEditActivity activity = (BackgroundEditActivity) target;


            Iterable<AutowiredParser> parsers = TheRouter.getParserList();
            for (AutowiredParser parser : parsers) {

                try {
                    // A null result means this parser produced nothing for the key, and the field
                    // is left as it is.
                    Object object = parser.parse("boolean", target, new AutowiredItem("boolean", "isRound", 0, "", "com.pelletra.watch_dial.activity.BackgroundEditActivity", "isRound", false, "No desc."));
                    if (object != null) {
                        // The cast unboxes the parsed object; a result of any other type throws
                        // ClassCastException, which the catch below absorbs so the remaining
                        // fields are still tried.
                        activity.isRound = (boolean) object;
                    }
                } catch(Exception e) {
                    // Failures are silent unless TheRouter is in debug mode, where the stack trace
                    // is printed.
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("int", target, new AutowiredItem("int", "cornerRadiusInDesign", 0, "", "com.pelletra.watch_dial.activity.BackgroundEditActivity", "cornerRadiusInDesign", false, "No desc."));
                    if (object != null) {
                        activity.cornerRadiusInDesign = (int) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("int", target, new AutowiredItem("int", "designHeight", 0, "", "com.pelletra.watch_dial.activity.BackgroundEditActivity", "designHeight", false, "No desc."));
                    if (object != null) {
                        activity.designHeight = (int) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("int", target, new AutowiredItem("int", "designWidth", 0, "", "com.pelletra.watch_dial.activity.BackgroundEditActivity", "designWidth", false, "No desc."));
                    if (object != null) {
                        activity.designWidth = (int) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    // Any non-null String the parser returns is accepted, including an empty one.
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "imageUri", 0, "", "com.pelletra.watch_dial.activity.BackgroundEditActivity", "imageUri", false, "No desc."));
                    if (object != null) {
                        activity.imageUri = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

            }
        }
    }

}

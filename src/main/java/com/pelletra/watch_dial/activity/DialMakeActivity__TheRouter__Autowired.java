/*
 * Loads the route parameters funcId, backgroundPath and waAcctId into a DialMakeActivity.
 * autowiredInject walks TheRouter's parser list and, for each parser, tries the three fields
 * separately inside their own try blocks, so a failure on one field stops neither the others nor
 * the later parsers.
 */
package com.pelletra.watch_dial.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class DialMakeActivity__TheRouter__Autowired {
    public static final String THEROUTER_APT_VERSION = "1.1.4";
    public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

    /**
     * Any target that is not a DialMakeActivity is ignored without error.
     */
    public static void autowiredInject(Object target) {
        if (target instanceof DialMakeActivity) {
            DialMakeActivity activity = (DialMakeActivity) target;


            Iterable<AutowiredParser> parsers = TheRouter.getParserList();
            for (AutowiredParser parser : parsers) {

                try {
                    Object object = parser.parse("int", target, new AutowiredItem("int", "funcId", 0, "", "com.pelletra.watch_dial.activity.DialMakeActivity", "funcId", false, "No desc."));
                    if (object != null) {
                        // funcId is a primitive int, so an absent parameter leaves it at the
                        // activity's own initial value rather than null; a result that is not an
                        // Integer throws ClassCastException and is caught.
                        activity.funcId = (int) object;
                    }
                } catch(Exception e) {
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "backgroundPath", 0, "", "com.pelletra.watch_dial.activity.DialMakeActivity", "backgroundPath", false, "No desc."));
                    if (object != null) {
                        activity.backgroundPath = (java.lang.String) object;
                    }
                } catch(Exception e) {
                    // A non-null value from a later parser overwrites one set by an earlier parser
                    // for the same field.
                    if(TheRouter.isDebug()) e.printStackTrace();
                }

                try {
                    Object object = parser.parse("java.lang.String", target, new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.watch_dial.activity.DialMakeActivity", "waAcctId", false, "No desc."));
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

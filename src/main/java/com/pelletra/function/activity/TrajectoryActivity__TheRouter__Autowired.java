/*
 * Copies a routed string value named waAcctId into a TrajectoryActivity instance. Each parser
 * registered with TheRouter is asked in list order, and every non-null answer overwrites the
 * field, so the last parser that supplies a value decides the result.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class TrajectoryActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof TrajectoryActivity) {
      TrajectoryActivity substitute = (TrajectoryActivity) instance;
      // Failures stay per parser: an exception from one parser is caught inside the loop, so the
      // remaining parsers still run.
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.TrajectoryActivity", "waAcctId", false, "No desc.")
          );
          if (_result != null) {
            substitute.waAcctId = _result;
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

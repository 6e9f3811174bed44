/*
 * Fills the waAcctId string field of a TrajectoryCommitActivity from values that TheRouter's
 * parsers resolve for it. Any other object passed in is ignored, and a field that no parser
 * supplies keeps whatever value the activity already held.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class TrajectoryCommitActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof TrajectoryCommitActivity) {
      TrajectoryCommitActivity substitute = (TrajectoryCommitActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.TrajectoryCommitActivity", "waAcctId", false, "No desc.")
          );
          // A null answer means this parser had nothing for the key, and skipping it keeps an
          // earlier parser's value; for example, answers "x" then null leave "x".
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

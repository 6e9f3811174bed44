/*
 * Sets the waAcctId String field of a MoodActivity from its routing arguments, using each parser
 * TheRouter holds to resolve the key waAcctId. Any other object passed in is ignored.
 */
package com.pelletra.home.ui.activity;

public class MoodActivity__TheRouter__Autowired {
  public static final String TAG = "Created by kymjs, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(final java.lang.Object target) {
    if (target instanceof com.pelletra.home.ui.activity.MoodActivity) {
      com.pelletra.home.ui.activity.MoodActivity realTarget = (com.pelletra.home.ui.activity.MoodActivity) target;
      for (com.therouter.router.interceptor.AutowiredParser parser : com.therouter.TheRouter.getParserList()) {
        try {
          Object object_waAcctId = parser.parse("java.lang.String", realTarget, new com.therouter.router.AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.MoodActivity", "waAcctId", false, "No desc."));
          // Null means this parser found nothing, so the field keeps its value, and a later
          // parser's non-null result replaces an earlier one.
          if (object_waAcctId != null) {
            realTarget.waAcctId = (String) object_waAcctId;
          }
        } catch (Exception e) {
          // The failure is swallowed either way, and the loop moves on.
          if (com.therouter.TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

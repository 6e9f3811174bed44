/*
 * Resolves the routing argument waAcctId into the String field of an OxygenActivity, trying each
 * parser TheRouter registers. Objects of any other type are not touched.
 */
package com.pelletra.home.ui.activity;

public class OxygenActivity__TheRouter__Autowired {
  public static final String TAG = "Created by kymjs, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(final java.lang.Object target) {
    if (target instanceof com.pelletra.home.ui.activity.OxygenActivity) {
      com.pelletra.home.ui.activity.OxygenActivity realTarget = (com.pelletra.home.ui.activity.OxygenActivity) target;
      for (com.therouter.router.interceptor.AutowiredParser parser : com.therouter.TheRouter.getParserList()) {
        try {
          Object object_waAcctId = parser.parse("java.lang.String", realTarget, new com.therouter.router.AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.OxygenActivity", "waAcctId", false, "No desc."));
          // A null result leaves the field as it was, and each later non-null result overwrites
          // the earlier one.
          if (object_waAcctId != null) {
            realTarget.waAcctId = (String) object_waAcctId;
          }
        } catch (Exception e) {
          // A parser error, including a bad cast, is swallowed so the next parser still runs.
          if (com.therouter.TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

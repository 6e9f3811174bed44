/*
 * Sets the int pageId field of a ScanActivity from the routing argument pageId, asking each parser
 * registered with TheRouter. Any other target is ignored.
 */
package com.pelletra.home.ui.activity;

public class ScanActivity__TheRouter__Autowired {
  public static final String TAG = "Created by kymjs, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(final java.lang.Object target) {
    if (target instanceof com.pelletra.home.ui.activity.ScanActivity) {
      com.pelletra.home.ui.activity.ScanActivity realTarget = (com.pelletra.home.ui.activity.ScanActivity) target;
      for (com.therouter.router.interceptor.AutowiredParser parser : com.therouter.TheRouter.getParserList()) {
        try {
          Object object_pageId = parser.parse("int", realTarget, new com.therouter.router.AutowiredItem("int", "pageId", 0, "", "com.pelletra.home.ui.activity.ScanActivity", "pageId", false, "No desc."));
          if (object_pageId != null) {
            // A non-null result is cast to Integer and unboxed into the int field. A result of
            // another type throws ClassCastException, which the catch swallows so the next parser
            // still runs.
            realTarget.pageId = (Integer) object_pageId;
          }
        } catch (Exception e) {
          if (com.therouter.TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

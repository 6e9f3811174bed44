/*
 * Copies the routing argument waAcctId into the String field of the same name on a NoticeActivity,
 * asking each parser TheRouter registers in turn. Targets of other types are left alone.
 */
package com.pelletra.home.ui.activity;

public class NoticeActivity__TheRouter__Autowired {
  public static final String TAG = "Created by kymjs, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(final java.lang.Object target) {
    if (target instanceof com.pelletra.home.ui.activity.NoticeActivity) {
      com.pelletra.home.ui.activity.NoticeActivity realTarget = (com.pelletra.home.ui.activity.NoticeActivity) target;
      for (com.therouter.router.interceptor.AutowiredParser parser : com.therouter.TheRouter.getParserList()) {
        try {
          Object object_waAcctId = parser.parse("java.lang.String", realTarget, new com.therouter.router.AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.NoticeActivity", "waAcctId", false, "No desc."));
          // Only non-null results are written, so the last parser that resolves the key wins and
          // an unresolved key leaves the field unchanged.
          if (object_waAcctId != null) {
            realTarget.waAcctId = (String) object_waAcctId;
          }
        } catch (Exception e) {
          // A failing parser is skipped, and its trace is printed only in debug mode.
          if (com.therouter.TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

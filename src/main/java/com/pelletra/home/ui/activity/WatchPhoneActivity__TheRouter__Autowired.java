/*
 * Fills the mPhone String field of a WatchPhoneActivity from the routing argument keyed
 * watch_phone, trying each parser TheRouter registers. Other targets are left untouched.
 */
package com.pelletra.home.ui.activity;

public class WatchPhoneActivity__TheRouter__Autowired {
  public static final String TAG = "Created by kymjs, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(final java.lang.Object target) {
    if (target instanceof com.pelletra.home.ui.activity.WatchPhoneActivity) {
      com.pelletra.home.ui.activity.WatchPhoneActivity realTarget = (com.pelletra.home.ui.activity.WatchPhoneActivity) target;
      for (com.therouter.router.interceptor.AutowiredParser parser : com.therouter.TheRouter.getParserList()) {
        try {
          // The lookup key is watch_phone, not the field name mPhone, so callers must pass the
          // phone under that key.
          Object object_mPhone = parser.parse("java.lang.String", realTarget, new com.therouter.router.AutowiredItem("java.lang.String", "watch_phone", 0, "", "com.pelletra.home.ui.activity.WatchPhoneActivity", "mPhone", false, "No desc."));
          if (object_mPhone != null) {
            realTarget.mPhone = (String) object_mPhone;
          }
        } catch (Exception e) {
          // A failing parser is skipped, so the others still get a turn.
          if (com.therouter.TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

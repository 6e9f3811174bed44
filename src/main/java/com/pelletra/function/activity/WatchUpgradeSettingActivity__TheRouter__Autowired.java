/*
 * Sets the waAcctId string of a WatchUpgradeSettingActivity from TheRouter's parser chain and does
 * nothing for objects of any other class. Later parsers override earlier ones whenever they return
 * non-null.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class WatchUpgradeSettingActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof WatchUpgradeSettingActivity) {
      WatchUpgradeSettingActivity substitute = (WatchUpgradeSettingActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.WatchUpgradeSettingActivity", "waAcctId", false, "No desc.")
          );
          if (_result != null) {
            substitute.waAcctId = _result;
          }
        } catch (Exception e) {
          // Errors are swallowed whether or not debug is on. The stack trace is printed only when
          // TheRouter runs in debug, so otherwise a failed parse leaves no trace.
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

/*
 * Injects two routed values, the integer fromPopup and the string waAcctId, into a
 * WatchUpgradeActivity. For every parser TheRouter lists, the fields are tried in that order, each
 * in its own try block, so a failure on fromPopup still lets waAcctId be read from the same
 * parser.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class WatchUpgradeActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof WatchUpgradeActivity) {
      WatchUpgradeActivity substitute = (WatchUpgradeActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // The parser is asked for type "int" and its answer is cast to Integer. An answer of
          // another type throws ClassCastException, which the catch below absorbs, leaving
          // fromPopup unchanged.
          java.lang.Integer _result = (java.lang.Integer)parser.parse(
            "int",
            substitute,
            new AutowiredItem("int", "fromPopup", 0, "", "com.pelletra.function.activity.WatchUpgradeActivity", "fromPopup", false, "No desc.")
          );
          if (_result != null) {
            substitute.fromPopup = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.WatchUpgradeActivity", "waAcctId", false, "No desc.")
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

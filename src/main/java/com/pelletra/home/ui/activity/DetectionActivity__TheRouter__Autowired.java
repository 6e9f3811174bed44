/*
 * Injects the routed strings type and waAcctId into a DetectionActivity. For each parser TheRouter
 * lists, type is tried first and waAcctId second, in separate try blocks, so a failure on one does
 * not skip the other. The last parser that returns non-null for a key sets that field.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class DetectionActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof DetectionActivity) {
      DetectionActivity substitute = (DetectionActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "type", 0, "", "com.pelletra.home.ui.activity.DetectionActivity", "type", false, "No desc.")
          );
          if (_result != null) {
            substitute.type = _result;
          }
        } catch (Exception e) {
          // The exception is printed only in debug mode; otherwise the failure is dropped and type
          // keeps its prior value.
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.DetectionActivity", "waAcctId", false, "No desc.")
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

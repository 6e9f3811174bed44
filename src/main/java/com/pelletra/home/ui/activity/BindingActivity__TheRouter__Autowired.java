/*
 * Reads the routed integer pageId into a BindingActivity by asking each parser TheRouter lists and
 * keeping the last non-null answer.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BindingActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof BindingActivity) {
      BindingActivity substitute = (BindingActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // The parser's answer is cast to Integer. A mistyped answer throws ClassCastException
          // inside the try, so pageId keeps its previous value and the loop moves on to the next
          // parser.
          java.lang.Integer _result = (java.lang.Integer)parser.parse(
            "int",
            substitute,
            new AutowiredItem("int", "pageId", 0, "", "com.pelletra.home.ui.activity.BindingActivity", "pageId", false, "No desc.")
          );
          if (_result != null) {
            substitute.pageId = _result;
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

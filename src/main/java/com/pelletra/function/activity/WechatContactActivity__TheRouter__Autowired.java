/*
 * Resolves the string waAcctId for a WechatContactActivity by polling each parser TheRouter
 * registers and keeping the last non-null answer. With an empty parser list the loop body never
 * runs, and the field stays as the activity set it.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class WechatContactActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof WechatContactActivity) {
      WechatContactActivity substitute = (WechatContactActivity) instance;
      // The parser list is fetched from TheRouter when the loop starts, so only parsers registered
      // before this call are consulted.
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.function.activity.WechatContactActivity", "waAcctId", false, "No desc.")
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

/*
 * Injects the strings avatar, name and waAcctId into a BindQrcodeActivity from TheRouter's
 * parsers. Each parser is queried for all three keys in that order, each in a separate try, and
 * every non-null answer overwrites the field. The loop does not stop once a field is set, so a
 * later parser can replace a value an earlier one supplied.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BindQrcodeActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof BindQrcodeActivity) {
      BindQrcodeActivity substitute = (BindQrcodeActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "avatar", 0, "", "com.pelletra.home.ui.activity.BindQrcodeActivity", "avatar", false, "No desc.")
          );
          if (_result != null) {
            substitute.avatar = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        // Example: if parsers P1 and P2 return name "x" and null, name ends as "x"; if P2 returned
        // "y", name would end as "y".
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "name", 0, "", "com.pelletra.home.ui.activity.BindQrcodeActivity", "name", false, "No desc.")
          );
          if (_result != null) {
            substitute.name = _result;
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
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.BindQrcodeActivity", "waAcctId", false, "No desc.")
          );
          // waAcctId is the last key tried for each parser, so a failure on avatar or name does
          // not affect it.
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

/*
 * Fills the integer ifFirst and the string waAcctId of a BabyRelationActivity from the values
 * TheRouter's parsers resolve. Each parser is asked for both fields in that order, and any
 * non-null answer replaces the previous one.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BabyRelationActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof BabyRelationActivity) {
      BabyRelationActivity substitute = (BabyRelationActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // The requested type is the primitive name "int", but the result is cast to the boxed
          // Integer, so the null check below can tell a missing value apart from zero.
          java.lang.Integer _result = (java.lang.Integer)parser.parse(
            "int",
            substitute,
            new AutowiredItem("int", "ifFirst", 0, "", "com.pelletra.home.ui.activity.BabyRelationActivity", "ifFirst", false, "No desc.")
          );
          if (_result != null) {
            substitute.ifFirst = _result;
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
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.BabyRelationActivity", "waAcctId", false, "No desc.")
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

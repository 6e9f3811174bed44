/*
 * Fills the mPhone string of a FamilyActivity from TheRouter's parsers, keeping the last non-null
 * answer.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class FamilyActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof FamilyActivity) {
      FamilyActivity substitute = (FamilyActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // The item's key, family_phone, differs from the field name mPhone given later in the
          // same item. The routed value is therefore requested under family_phone, and mPhone is
          // only where it is stored.
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "family_phone", 0, "", "com.pelletra.home.ui.activity.FamilyActivity", "mPhone", false, "No desc.")
          );
          if (_result != null) {
            substitute.mPhone = _result;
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

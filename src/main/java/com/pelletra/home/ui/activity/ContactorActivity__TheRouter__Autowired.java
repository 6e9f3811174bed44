/*
 * Sets the string waAcctId of a ContactorActivity from TheRouter's parser chain; a call with any
 * other object does nothing.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class ContactorActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof ContactorActivity) {
      ContactorActivity substitute = (ContactorActivity) instance;
      // Every parser is consulted even after one has answered, so the field ends with the last
      // non-null value. With no parsers, or with every parser answering null, the field is left
      // unchanged.
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.ContactorActivity", "waAcctId", false, "No desc.")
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

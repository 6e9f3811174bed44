/*
 * Populates three routed string fields of an AddContactorActivity: json, status and waAcctId. The
 * outer loop walks TheRouter's parsers, and for each parser the three fields are tried in turn, so
 * every parser gets a chance at every field. A field is written only on a non-null answer, and the
 * last such parser wins.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class AddContactorActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  /**
   * Takes Object so callers need not know the activity type. The instanceof check turns a call
   * with any other object, or with null, into a no-op.
   */
  public static void autowiredInject(Object instance) {
    if (instance instanceof AddContactorActivity) {
      AddContactorActivity substitute = (AddContactorActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "json", 0, "", "com.pelletra.home.ui.activity.AddContactorActivity", "json", false, "No desc.")
          );
          if (_result != null) {
            substitute.json = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        // This block is independent of the json block above: if parsing json throws, status is
        // still attempted with the same parser.
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "status", 0, "", "com.pelletra.home.ui.activity.AddContactorActivity", "status", false, "No desc.")
          );
          if (_result != null) {
            substitute.status = _result;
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
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.AddContactorActivity", "waAcctId", false, "No desc.")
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

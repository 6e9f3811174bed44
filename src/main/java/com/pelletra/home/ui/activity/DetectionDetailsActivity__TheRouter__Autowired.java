/*
 * Copies the routed integer frequency into a DetectionDetailsActivity by polling every parser
 * registered with TheRouter and keeping the last non-null answer.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class DetectionDetailsActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof DetectionDetailsActivity) {
      DetectionDetailsActivity substitute = (DetectionDetailsActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          java.lang.Integer _result = (java.lang.Integer)parser.parse(
            "int",
            substitute,
            new AutowiredItem("int", "frequency", 0, "", "com.pelletra.home.ui.activity.DetectionDetailsActivity", "frequency", false, "No desc.")
          );
          // A null answer leaves frequency as it was: answers 3 then null give 3, while 3 then 5
          // give 5.
          if (_result != null) {
            substitute.frequency = _result;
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

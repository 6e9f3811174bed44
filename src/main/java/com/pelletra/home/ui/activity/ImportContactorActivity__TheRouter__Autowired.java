/*
 * Fills the waAcctId String field of an ImportContactorActivity from its routing arguments by
 * asking each parser registered with TheRouter to resolve the key waAcctId. Any other target is
 * left untouched.
 */
package com.pelletra.home.ui.activity;

public class ImportContactorActivity__TheRouter__Autowired {
  public static final String TAG = "Created by kymjs, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(final java.lang.Object target) {
    if (target instanceof com.pelletra.home.ui.activity.ImportContactorActivity) {
      com.pelletra.home.ui.activity.ImportContactorActivity realTarget = (com.pelletra.home.ui.activity.ImportContactorActivity) target;
      for (com.therouter.router.interceptor.AutowiredParser parser : com.therouter.TheRouter.getParserList()) {
        try {
          Object object_waAcctId = parser.parse("java.lang.String", realTarget, new com.therouter.router.AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.ImportContactorActivity", "waAcctId", false, "No desc."));
          // Parsers are tried in turn, so a later non-null result overwrites an earlier one, and a
          // null result keeps the field as it was.
          if (object_waAcctId != null) {
            realTarget.waAcctId = (String) object_waAcctId;
          }
        } catch (Exception e) {
          // A parser that throws is skipped so the rest still run.
          if (com.therouter.TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

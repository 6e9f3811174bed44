/*
 * Sets waAcctId on a MapRectifyRecordActivity from TheRouter's registered AutowiredParsers; null
 * or any other type passed to autowiredInject is ignored.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class MapRectifyRecordActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    if (object instanceof MapRectifyRecordActivity) {
      MapRectifyRecordActivity instance = (MapRectifyRecordActivity)object;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "waAcctId", 0, "", MapRectifyRecordActivity.class.getName(), "waAcctId", false, "No desc."));
          // Null answers are skipped, so with parsers returning "7" and then null, waAcctId stays
          // "7".
          if (resultData != null){
            instance.waAcctId = (String) resultData;
          }
        } catch (Exception e) {
          // A parse that throws leaves the field as it was; the trace shows only in debug mode.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
      }
    }
  }
}

/*
 * Fills the address String of a MapAddressActivity from TheRouter's registered AutowiredParsers;
 * autowiredInject ignores any other object it is given.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class MapAddressActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    if (object instanceof MapAddressActivity) {
      MapAddressActivity instance = (MapAddressActivity)object;
      // Every parser is asked in list order, so the last one that returns non-null wins, and a
      // null keeps the prior value.
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "address", 0, "", MapAddressActivity.class.getName(), "address", false, "No desc."));
          if (resultData != null){
            instance.address = (String) resultData;
          }
        } catch (Exception e) {
          // A thrown parse error or a non-String result skips only this parser's value, and is
          // printed only when TheRouter is in debug mode.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
      }
    }
  }
}

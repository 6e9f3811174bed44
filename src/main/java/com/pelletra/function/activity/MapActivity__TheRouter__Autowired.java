/*
 * Copies four String values (avatar, location, name, waAcctId) into a MapActivity by asking each
 * AutowiredParser registered with TheRouter for them in turn. autowiredInject writes the
 * activity's fields directly, and does nothing unless it is handed a MapActivity.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class MapActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    // Any other type fails this check, and so does null, so the call returns without touching
    // anything.
    if (object instanceof MapActivity) {
      MapActivity instance = (MapActivity)object;
      // Parsers run in list order, and a later non-null result overwrites an earlier one: if the
      // first parser yields "a" and the second "b", avatar ends as "b".
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "avatar", 0, "", MapActivity.class.getName(), "avatar", false, "No desc."));
          // A null result keeps whatever an earlier parser or the activity had already set.
          if (resultData != null){
            instance.avatar = (String) resultData;
          }
        } catch (Exception e) {
          // Each field has its own try block, so a parse that throws, or a non-String result that
          // fails the cast, skips only that field for this parser. The trace is printed only in
          // debug mode.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "location", 0, "", MapActivity.class.getName(), "location", false, "No desc."));
          if (resultData != null){
            instance.location = (String) resultData;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "name", 0, "", MapActivity.class.getName(), "name", false, "No desc."));
          if (resultData != null){
            instance.name = (String) resultData;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "waAcctId", 0, "", MapActivity.class.getName(), "waAcctId", false, "No desc."));
          if (resultData != null){
            instance.waAcctId = (String) resultData;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
      }
    }
  }
}

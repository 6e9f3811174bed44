/*
 * Injects three String fields, avatar, location and waAcctId, into a MapCorrectionActivity using
 * each AutowiredParser that TheRouter has registered. The outer loop walks the parsers and the
 * inner steps try the fields one by one, so each parser gets a chance at every field.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class MapCorrectionActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    // Null or an object of a different class fails this test, and the method returns silently.
    if (object instanceof MapCorrectionActivity) {
      MapCorrectionActivity instance = (MapCorrectionActivity)object;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "avatar", 0, "", MapCorrectionActivity.class.getName(), "avatar", false, "No desc."));
          // Only non-null results are written: if parser P1 returns "x" for location and P2
          // returns null, location stays "x".
          if (resultData != null){
            instance.avatar = (String) resultData;
          }
        } catch (Exception e) {
          // Catching per field means location and waAcctId are still tried when the avatar parse
          // throws.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "location", 0, "", MapCorrectionActivity.class.getName(), "location", false, "No desc."));
          if (resultData != null){
            instance.location = (String) resultData;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "waAcctId", 0, "", MapCorrectionActivity.class.getName(), "waAcctId", false, "No desc."));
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

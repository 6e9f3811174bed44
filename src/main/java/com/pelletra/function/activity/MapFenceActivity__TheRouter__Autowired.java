/*
 * Sets the json, list and waAcctId String fields of a MapFenceActivity from whichever registered
 * TheRouter AutowiredParser supplies them. For each parser in TheRouter.getParserList(), the three
 * fields are parsed in that order and assigned directly to the activity.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class MapFenceActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    // Objects of any other type, and null, are left alone.
    if (object instanceof MapFenceActivity) {
      MapFenceActivity instance = (MapFenceActivity)object;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // The result is cast to String, and the list field is treated the same way; a parser
          // returning another type throws ClassCastException, which is caught below.
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "json", 0, "", MapFenceActivity.class.getName(), "json", false, "No desc."));
          if (resultData != null){
            // A later parser's non-null value replaces this one, so the field ends up holding the
            // last non-null answer.
            instance.json = (String) resultData;
          }
        } catch (Exception e) {
          // Stack traces appear only in debug mode; otherwise a failure is silent and the field
          // keeps its earlier value.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "list", 0, "", MapFenceActivity.class.getName(), "list", false, "No desc."));
          if (resultData != null){
            instance.list = (String) resultData;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "waAcctId", 0, "", MapFenceActivity.class.getName(), "waAcctId", false, "No desc."));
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

/*
 * Injects targetStep and waAcctId into a StepTargetActivity from each AutowiredParser registered
 * with TheRouter. For every parser, both fields are parsed in turn, and later non-null results
 * overwrite earlier ones.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class StepTargetActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    // Null or any other class makes this method a no-op.
    if (object instanceof StepTargetActivity) {
      StepTargetActivity instance = (StepTargetActivity)object;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // targetStep is requested and cast as a String, so a parser that returns a number fails
          // the cast and is caught below.
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "targetStep", 0, "", StepTargetActivity.class.getName(), "targetStep", false, "No desc."));
          if (resultData != null){
            instance.targetStep = (String) resultData;
          }
        } catch (Exception e) {
          // Each field has its own catch, so a targetStep failure does not stop waAcctId from
          // being tried; the trace prints only in debug mode.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "waAcctId", 0, "", StepTargetActivity.class.getName(), "waAcctId", false, "No desc."));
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

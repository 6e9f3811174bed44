/*
 * Writes messageName and then waAcctId, both Strings, into a NewMessageActivity from every
 * AutowiredParser registered with TheRouter. Each parser is given both fields before the next
 * parser runs, and a later non-null result overwrites an earlier one.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

/**
 * Auto generate by TheRouter,do not modify
 */
public class NewMessageActivity__TheRouter__Autowired {
  public static final String THEROUTER_APT_VERSION = "1.1.4";
  public static final String TAG = "Created by jdoe, and APT Version is 1.1.4.";

  public static void autowiredInject(Object object) {
    // Null or a non-NewMessageActivity argument makes the call a no-op.
    if (object instanceof NewMessageActivity) {
      NewMessageActivity instance = (NewMessageActivity)object;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "messageName", 0, "", NewMessageActivity.class.getName(), "messageName", false, "No desc."));
          // A null result keeps the field's current value rather than clearing it.
          if (resultData != null){
            instance.messageName = (String) resultData;
          }
        } catch (Exception e) {
          // Because the catch wraps only messageName, a failure there still lets waAcctId be
          // parsed by the same parser; the trace prints only in debug mode.
          if (TheRouter.isDebug()){
            e.printStackTrace();
          }
        }
        try {
          String resultData = (String) parser.parse(String.class.getName(), object, new AutowiredItem(String.class.getName(), "waAcctId", 0, "", NewMessageActivity.class.getName(), "waAcctId", false, "No desc."));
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

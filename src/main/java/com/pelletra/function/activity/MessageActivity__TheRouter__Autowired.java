/*
 * Copies a String into the waAcctId field of a MessageActivity by asking each parser registered
 * with TheRouter to produce it. Targets of any other type are left untouched.
 */
package com.pelletra.function.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

import java.util.List;

public class MessageActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and " + "APT Version is 1.1.4.";
  public static final String THEROUTER_APT_VERSION = "1.1.4";


  public static void autowiredInject(Object target){
 	if (target instanceof com.pelletra.function.activity.MessageActivity) {
 		List<AutowiredParser> parserList = TheRouter.getParserList();
 		com.pelletra.function.activity.MessageActivity savedInstanceTarget = (com.pelletra.function.activity.MessageActivity) target;
 		Object temporarilyVariable;
 		// Parsers run in list order. A non-null result from a later parser overwrites one from an
 		// earlier parser, and a null result keeps the field's current value.
 		for (AutowiredParser parser : parserList) {
  			try {
				temporarilyVariable = parser.parse("java.lang.String", target,new AutowiredItem("java.lang.String","waAcctId",0,"","com.pelletra.function.activity.MessageActivity","waAcctId",false,"No desc."));
				if (temporarilyVariable != null)
 					savedInstanceTarget.waAcctId = (java.lang.String) temporarilyVariable;
			} catch (Exception ignored_e_waAcctId) {
				// A failing parser is skipped so the remaining parsers still run. The stack trace
				// is printed only in debug mode.
				if (TheRouter.isDebug()) ignored_e_waAcctId.printStackTrace();
			}
   		}
 	}
   }
}

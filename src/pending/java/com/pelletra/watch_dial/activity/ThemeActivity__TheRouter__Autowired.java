/*
 * Fills three String fields of a ThemeActivity, classShowId, themeName and waAcctId, by offering a
 * description of each field to every parser registered with TheRouter. For each parser, the fields
 * are tried in that fixed order, each in its own try block. An exception for one field therefore
 * stops neither the other fields nor later parsers. A null result keeps the field's current value,
 * while a non-null result from a later parser replaces an earlier one.
 */
package com.pelletra.watch_dial.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

import java.util.List;

public class ThemeActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and " + "APT Version is 1.1.4.";
  public static final String THEROUTER_APT_VERSION = "1.1.4";


  /**
   * Does nothing when target is not a ThemeActivity, including when target is null.
   */
  public static void autowiredInject(Object target){
 	if (target instanceof com.pelletra.watch_dial.activity.ThemeActivity) {
 		List<AutowiredParser> parserList = TheRouter.getParserList();
 		com.pelletra.watch_dial.activity.ThemeActivity savedInstanceTarget = (com.pelletra.watch_dial.activity.ThemeActivity) target;
 		Object temporarilyVariable;
 		for (AutowiredParser parser : parserList) {
  			try {
				// The AutowiredItem names the field and its declared type. The parse result is
				// cast to String, so a non-String result throws and is caught below.
				temporarilyVariable = parser.parse("java.lang.String", target,new AutowiredItem("java.lang.String","classShowId",0,"","com.pelletra.watch_dial.activity.ThemeActivity","classShowId",false,"No desc."));
				if (temporarilyVariable != null)
 					savedInstanceTarget.classShowId = (java.lang.String) temporarilyVariable;
			} catch (Exception ignored_e_classShowId) {
				// Printed only in debug mode; otherwise the failure is silent.
				if (TheRouter.isDebug()) ignored_e_classShowId.printStackTrace();
			}
   			try {
				temporarilyVariable = parser.parse("java.lang.String", target,new AutowiredItem("java.lang.String","themeName",0,"","com.pelletra.watch_dial.activity.ThemeActivity","themeName",false,"No desc."));
				if (temporarilyVariable != null)
 					savedInstanceTarget.themeName = (java.lang.String) temporarilyVariable;
			} catch (Exception ignored_e_themeName) {
				if (TheRouter.isDebug()) ignored_e_themeName.printStackTrace();
			}
   			try {
				temporarilyVariable = parser.parse("java.lang.String", target,new AutowiredItem("java.lang.String","waAcctId",0,"","com.pelletra.watch_dial.activity.ThemeActivity","waAcctId",false,"No desc."));
				if (temporarilyVariable != null)
 					savedInstanceTarget.waAcctId = (java.lang.String) temporarilyVariable;
			} catch (Exception ignored_e_waAcctId) {
				if (TheRouter.isDebug()) ignored_e_waAcctId.printStackTrace();
			}
   		}
 	}
   }
}

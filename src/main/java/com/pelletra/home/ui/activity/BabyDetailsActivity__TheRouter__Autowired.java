/*
 * Injects four routed values into a BabyDetailsActivity: the integer scanFirst and the strings
 * relation, status and waAcctId. For each parser in TheRouter's list, the four lookups run in that
 * fixed order, each guarded separately so that one failing key does not block the others. Non-null
 * answers overwrite the field, so across parsers the last one to answer wins.
 */
package com.pelletra.home.ui.activity;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;
import com.therouter.router.interceptor.AutowiredParser;

public class BabyDetailsActivity__TheRouter__Autowired {
  public static final String TAG = "Created by routerdev, and APT Version is 1.1.4.";

  public static final String THEROUTER_APT_VERSION = "1.1.4";

  public static void autowiredInject(Object instance) {
    if (instance instanceof BabyDetailsActivity) {
      BabyDetailsActivity substitute = (BabyDetailsActivity) instance;
      for (AutowiredParser parser : TheRouter.getParserList()) {
        try {
          // Only a non-null Integer reaches scanFirst. A parser that answers with, say, a String
          // triggers a ClassCastException here, which the catch below absorbs.
          java.lang.Integer _result = (java.lang.Integer)parser.parse(
            "int",
            substitute,
            new AutowiredItem("int", "scanFirst", 0, "", "com.pelletra.home.ui.activity.BabyDetailsActivity", "scanFirst", false, "No desc.")
          );
          if (_result != null) {
            substitute.scanFirst = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        // Example with two parsers: the first gives relation "a" and the second throws on
        // relation. The exception is printed only in debug, and relation stays "a".
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "relation", 0, "", "com.pelletra.home.ui.activity.BabyDetailsActivity", "relation", false, "No desc.")
          );
          if (_result != null) {
            substitute.relation = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "status", 0, "", "com.pelletra.home.ui.activity.BabyDetailsActivity", "status", false, "No desc.")
          );
          if (_result != null) {
            substitute.status = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
        try {
          java.lang.String _result = (java.lang.String)parser.parse(
            "java.lang.String",
            substitute,
            new AutowiredItem("java.lang.String", "waAcctId", 0, "", "com.pelletra.home.ui.activity.BabyDetailsActivity", "waAcctId", false, "No desc.")
          );
          if (_result != null) {
            substitute.waAcctId = _result;
          }
        } catch (Exception e) {
          if (TheRouter.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}

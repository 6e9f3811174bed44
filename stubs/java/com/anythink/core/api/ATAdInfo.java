/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.core.api;

/** Details of a filled ad; never made here, as no ad fills. */
public class ATAdInfo {
}

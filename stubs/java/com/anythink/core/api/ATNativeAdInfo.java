/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.core.api;

/** A native ad handed to the custom render; never made here, as no ad fills. */
public class ATNativeAdInfo {
}

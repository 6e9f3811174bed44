/* Stand-in for the Pangle (CSJ) ad SDK (not served here): only the members this app calls. */
package com.bytedance.sdk.openadsdk;

/** The ad manager; the app only fetches it, and there are no ads here. */
public interface TTAdManager {
}

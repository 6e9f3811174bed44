/* Stand-in for the TopOn (AnyThink) ad SDK (not served here): only the members this app calls. */
package com.anythink.splashad.api;

/** The splash "eye" ad that stays after a splash closes; never made here, as no ad fills. */
public interface IATSplashEyeAd {
}

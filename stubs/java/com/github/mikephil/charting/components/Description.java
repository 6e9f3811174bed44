// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.components;

/** The stand-in draws no description; only its switch exists. */
public class Description extends ComponentBase {
}

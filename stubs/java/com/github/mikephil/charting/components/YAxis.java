// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

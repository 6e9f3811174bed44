// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.interfaces.dataprovider;

/** What a renderer asks its chart: where a value lies on screen. */
public interface ChartInterface {
    float getPixelX(float x);

    float getPixelY(float y);
}

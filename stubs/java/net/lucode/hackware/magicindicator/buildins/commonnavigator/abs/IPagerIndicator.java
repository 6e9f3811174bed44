// Stand-in for MagicIndicator (net.lucode.hackware, not served here: jitpack only): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** The indicator drawn under (or behind) the titles of a CommonNavigator. */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The titles' positions, once they are laid out. */
    void onPositionDataProvide(List<PositionData> dataList);
}

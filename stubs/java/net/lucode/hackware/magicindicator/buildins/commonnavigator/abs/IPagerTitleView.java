// Stand-in for MagicIndicator (net.lucode.hackware, not served here: jitpack only): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A title of a CommonNavigator. While the pager scrolls, the page being left and the one being entered are told
 * how far (0..1) the scroll has gone; when it rests, the selected title and the others are told so. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}

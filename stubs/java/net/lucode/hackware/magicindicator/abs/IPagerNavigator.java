// Stand-in for MagicIndicator (net.lucode.hackware, not served here: jitpack only): only the members this app calls.
package net.lucode.hackware.magicindicator.abs;

/** The view a MagicIndicator shows; it gets the pager's events. */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

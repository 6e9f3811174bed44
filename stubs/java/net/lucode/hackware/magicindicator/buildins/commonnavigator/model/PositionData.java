// Stand-in for MagicIndicator (net.lucode.hackware, not served here: jitpack only): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** A title's horizontal bounds in the navigator, and those of its text. */
public class PositionData {
    public int left, right, contentLeft, contentRight;
}

// Stand-in for MagicIndicator's IPagerTitleView (net.lucode.hackware.magicindicator), which no
// registry here serves: one title in a CommonNavigator, told when it is selected, deselected, and
// how far a page swipe has moved off it or onto it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The swipe moves away from this title; leavePercent runs from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The swipe moves onto this title; enterPercent runs from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}

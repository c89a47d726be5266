// Stand-in for MagicIndicator's PositionData (net.lucode.hackware.magicindicator), which no
// registry here serves: one title's bounds and the bounds of its text, for an indicator to draw
// against.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }
}

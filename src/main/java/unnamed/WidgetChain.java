/*
 * Holds state for one chain of LayoutWidget objects. The constructor fixes owner, style and
 * direction, while every other public field keeps its default (null, false or zero) until outside
 * code sets it; widgets stays null until assigned.
 */
package unnamed;

import java.util.ArrayList;

public final class WidgetChain
{
    public boolean isFirstVisible;
    public final boolean isHorizontal;
    public boolean isLastVisible;
    public boolean isRtl;
    public boolean isVertical;
    public LayoutWidget firstVisible;
    public LayoutWidget head;
    public LayoutWidget headOuter;
    public LayoutWidget lastVisible;
    public final LayoutWidget owner;
    public LayoutWidget tail;
    public LayoutWidget tailOuter;
    public int chainStyle;
    public final int style;
    public int visibleCount;
    public ArrayList widgets;
    public float weightSum;
    
    public WidgetChain(final LayoutWidget owner, final int style, final boolean isHorizontal) {
        this.weightSum = 0.0f;
        this.owner = owner;
        this.style = style;
        this.isHorizontal = isHorizontal;
    }
}

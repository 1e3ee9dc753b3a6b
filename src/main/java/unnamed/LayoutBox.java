/*
 * Immutable named layout node holding seven floats, a data list and a child list. equals and
 * hashCode cover every field, and iteration goes through LayoutBoxIterator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutBox extends LayoutNode implements Iterable, MappedMarker {
    public final String name;
    public final float firstValue;
    public final float secondValue;
    public final float thirdValue;
    public final float fourthValue;
    public final float fifthValue;
    public final float sixthValue;
    public final float seventhValue;
    public final List data;
    public final List children;

    /**
     * Both lists are stored as passed and are not copied, so later changes by the caller show
     * through this box.
     */
    public LayoutBox(String name, float firstValue, float secondValue, float thirdValue, float fourthValue, float fifthValue, float sixthValue, float seventhValue, List data, ArrayList children) {
        this.name = name;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
        this.seventhValue = seventhValue;
        this.data = data;
        this.children = children;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && (obj instanceof LayoutBox)) {
                LayoutBox other = (LayoutBox)obj;
                String otherName = other.name;
                if(!Intrinsics.areEqual(name, otherName))
                    return false;
                // Floats are compared with ==. This makes 0.0f equal to -0.0f, and makes two
                // distinct boxes holding NaN unequal.
                return firstValue == other.firstValue && secondValue == other.secondValue && thirdValue == other.thirdValue && fourthValue == other.fourthValue && fifthValue == other.fifthValue && sixthValue == other.sixthValue && seventhValue == other.seventhValue ? Intrinsics.areEqual(data, other.data) && Intrinsics.areEqual(children, other.children) : false;
            }
            return false;
        }
        return true;
    }

    /**
     * Adding 0.0f turns -0.0f into 0.0f, so values that == treats as equal in equals also hash
     * alike.
     */
    @Override // java.lang.Object
    public final int hashCode() {
        // Needs non-null name and children, unlike equals, which tolerates null through Intrinsics.
        return children.hashCode() + StringUtils.hashObject(StringUtils.hashFloat(StringUtils.hashFloat(StringUtils.hashFloat(StringUtils.hashFloat(StringUtils.hashFloat(StringUtils.hashFloat(StringUtils.hashFloat(name.hashCode() * 31, this.firstValue + 0.0f, 31), this.secondValue + 0.0f, 31), this.thirdValue + 0.0f, 31), this.fourthValue + 0.0f, 31), this.fifthValue + 0.0f, 31), this.sixthValue + 0.0f, 31), this.seventhValue + 0.0f, 31), 31, this.data);
    }

    @Override
    public final Iterator iterator() {
        // Every call returns a new LayoutBoxIterator over this box.
        return new LayoutBoxIterator(this);
    }
}

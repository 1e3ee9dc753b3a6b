/*
 * Holds one axis of a component's layout: the constructor picks horizontal or vertical from the
 * component's context, and resolve fixes the value and notifies the dependents.
 */
package unnamed;

import java.util.ArrayList;

public class DimensionNode extends BaseNode {
    public DimensionNode(ComponentContext component) {
        super(component);
        if (component instanceof HorizontalContext) {
            this.type = DimensionType.HORIZONTAL_DIMENSION;
        } else {
            this.type = DimensionType.VERTICAL_DIMENSION;
        }
    }

    public int offset;

    @Override
    public final void resolve(int i) {
        // Only the first call takes effect, so a later resolve with another value is ignored and
        // the dependents are not notified again.
        if (!this.resolved) {
            this.resolved = true;
            this.value = i;
            ArrayList dependents = this.dependents;
            int size = dependents.size();
            for (int index = 0; index < size; index++) {
                DependencyNode dependencyNode = (DependencyNode) dependents.get(index);
                dependencyNode.update(dependencyNode);
            }
        }
    }
}

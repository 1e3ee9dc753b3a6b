/*
 * Resolves node ids through idToNodeMap and gathers the resulting NodeSets. They go into a given
 * rootNode, or into a result built when no root is supplied. Subclasses provide apply over a node
 * list and a context.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public abstract class NodeCollector implements NodeHandler {

    public abstract int apply(List nodes,
        NodeContext context);

    public static NodeSet collectNodes(NodeSet rootNode, String[] ids,
        Map idToNodeMap) {
        // Without a root, null ids give null and one id returns the mapped NodeSet itself rather
        // than a wrapper. Several ids fill a new NodeSet, and an empty array falls through to
        // return the null root.
        if (rootNode == null) {
            if (ids == null) {
                return null;
            }
            if (ids.length == 1) {
                return (NodeSet) idToNodeMap
                    .get(ids[0]);
            }
            if (ids.length > 1) {
                NodeSet node = new NodeSet();
                for (String id : ids) {
                    node.add((NodeSet) idToNodeMap
                        .get(id));
                }
                return node;
            }
        } else {
            // With a root, each looked-up NodeSet is appended to it and the same root is returned.
            // Null or empty ids leave it unchanged, and an id missing from the map adds whatever
            // get returns for it.
            if ((ids != null) && (ids.length == 1)) {
                rootNode
                    .add((NodeSet) idToNodeMap
                        .get(ids[0]));
                return rootNode;
            }
            if ((ids != null) && (ids.length > 1)) {
                for (String id : ids) {
                    rootNode
                        .add((NodeSet) idToNodeMap
                            .get(id));
                }
            }
        }
        return rootNode;
    }
}

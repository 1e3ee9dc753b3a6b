/*
 * Copies the page-up, page-down, page-left and page-right actions of a semantic node's config into
 * an accessibility node wrapper as Android accessibility actions. Each action present in the
 * config becomes one NodeAction with the matching framework id and the action's own label. Absent
 * actions are skipped.
 */
package unnamed;

public abstract class AccessibilityPageActions {
   public static final void addPageActions(AccessibilityNodeWrapper info, SemanticNode node) {
      SemanticConfig config = node.config;
      KeyValueMap entries = config.entries;
      NodeRole role = (NodeRole)config.entries.get(SemanticProperties.ROLE);
      // Nothing is added when the node cannot perform actions or when its role has value 8. A node
      // with no role counts as allowed.
      if(AccessibilityChecks.canPerformActions(node) && (role == null || role.value != 8)) {
         LabeledAction pageUp = (LabeledAction)entries.get(SemanticActions.PAGE_UP);
         if(pageUp != null) {
            // The label comes from the semantic action, so services read the node's own wording
            // instead of a default one.
            info.addAction(new NodeAction(android.R.id.accessibilityActionPageUp, pageUp.label));
         }

         LabeledAction pageDown = (LabeledAction)entries.get(SemanticActions.PAGE_DOWN);
         if(pageDown != null) {
            info.addAction(new NodeAction(android.R.id.accessibilityActionPageDown, pageDown.label));
         }

         LabeledAction pageLeft = (LabeledAction)entries.get(SemanticActions.PAGE_LEFT);
         if(pageLeft != null) {
            info.addAction(new NodeAction(android.R.id.accessibilityActionPageLeft, pageLeft.label));
         }

         LabeledAction pageRight = (LabeledAction)entries.get(SemanticActions.PAGE_RIGHT);
         if(pageRight != null) {
            info.addAction(new NodeAction(android.R.id.accessibilityActionPageRight, pageRight.label));
         }
      }

   }
}

/*
 * Semantics node for a scrollable container that publishes its scroll ranges, actions and
 * collection info. The constructor stores the delegates and calls initScrollRange, which builds
 * the axis range from two node values and creates a scroll-by action only when isReversed is true.
 * applySemantics marks the node as a traversal group and fills the receiver with the accessibility
 * action, the range under the key that matches the orientation, the optional scroll-by action, a
 * scroll-to-index action and the collection info.
 */
package unnamed;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
public final class ScrollableContainerNode extends AbstractModifierNode implements SemanticsProvider {
   public AxisRange scrollAxisRange;
   public NodeAction scrollDelegate;
   public Function0 contentDelegate;
   public SemanticStateSource styleProvider;
   public Orientation2 orientation;
   public boolean isReversed;
   public final NodeAction accessibilityScroll;

   public ScrollableContainerNode(Function0 contentDelegate, SemanticStateSource styleProvider, Orientation2 orientation, boolean isReversed) {
      this.contentDelegate = contentDelegate;
      this.styleProvider = styleProvider;
      this.orientation = orientation;
      this.isReversed = isReversed;
      this.accessibilityScroll = new NodeAction(this, 0);
      // initScrollRange has to run before applySemantics, which otherwise throws for the
      // uninitialized scrollAxisRange.
      this.initScrollRange();
   }

   @Override
   public final boolean autoInvalidates() {
      return false;
   }

   /**
    * Rebuilds the range and the delegate from the current isReversed, so it must be called again
    * after isReversed changes for them to match.
    */
   public final void initScrollRange() {
      this.scrollAxisRange = new AxisRange(new NodeValue(this, 1), new NodeValue(this, 2), false);
      int reversed;
      if (this.isReversed) {
         reversed = 1;
      } else {
         reversed = 0;
      }

      NodeAction action;
      if (reversed != 0) {
         action = new NodeAction(this, 1);
      } else {
         action = null;
      }

      this.scrollDelegate = action;
   }

   @Override
   public final void applySemantics(PropertyReceiver receiver) {
      SemanticHelpers.markTraversalGroup(receiver);
      PropertyKey key = SemanticKeys.ITEM_INDEX;
      ((PropertyConfig)receiver).set(key, this.accessibilityScroll);
      AxisRange range;
      PropertyKey axisKey;
      // Only Vertical uses VERTICAL_RANGE; every other orientation falls through to
      // HORIZONTAL_RANGE with the same range object.
      if (this.orientation == Orientation2.Vertical) {
         range = this.scrollAxisRange;
         if (range == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scrollAxisRange");
            throw null;
         }

         axisKey = SemanticKeys.VERTICAL_RANGE;
         axisKey.setValue(receiver, range);
      } else {
         range = this.scrollAxisRange;
         if (range == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scrollAxisRange");
            throw null;
         }

         axisKey = SemanticKeys.HORIZONTAL_RANGE;
         axisKey.setValue(receiver, range);
      }

      NodeAction delegate = this.scrollDelegate;
      // No scroll-by action is published while the delegate is null, which is the case whenever
      // isReversed was false at the last initScrollRange.
      if (delegate != null) {
         ((PropertyConfig)receiver).set(ActionKeys.SCROLL_BY, new LabeledAction((String)null, delegate));
      }

      // A new lookup and action are built on every call.
      NodeValue indexLookup = new NodeValue(this, 0);
      ((PropertyConfig)receiver).set(ActionKeys.SCROLL_TO_INDEX, new LabeledAction((String)null, new ActionAdapter(18, indexLookup)));
      CollectionDetails details = this.styleProvider.collectionDetails();
      PropertyKey infoKey = SemanticKeys.COLLECTION_INFO;
      infoKey.setValue(receiver, details);
   }
}

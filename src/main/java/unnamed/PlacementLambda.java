/*
 * Deferred placement action that, when invoked, places the current placeable of a layout node at
 * the stored position. The placement handle comes from the lookahead data of the outer
 * coordinator. For a node that is not a lookahead root and is not looking ahead, it is the
 * handlers of the parent coordinator's lookahead delegate; otherwise it is the handlers of the
 * parent lookahead. When neither supplies handlers, the owner's placement scope is used, and that
 * owner must be an OwnerView.
 */
package unnamed;



import kotlin.Unit;
import kotlin.jvm.functions.Function0;
public final class PlacementLambda extends LambdaBase implements Function0 {
    public final LayoutScopeNode layoutScope;
    public final LayoutOwner owner;

    public PlacementLambda(LayoutScopeNode scope, LayoutOwner layoutOwner, long j) {
        super(0);
        this.layoutScope = scope;
        this.owner = layoutOwner;
        this.position = j;
    }

    @Override
    public final Object invoke() {
        NodeCoordinates layoutCoordinates = this.layoutScope.coordinates;
        boolean lookaheadRoot = NodeChecks.isLookaheadRoot(layoutCoordinates.layoutNode);
        PlacementHandle placementScope = null;
        if (!lookaheadRoot && !layoutCoordinates.isLookingAhead) {
            NodeCoordinator parent = layoutCoordinates.outerCoordinator().parentCoordinator;
            if (parent != null) {
                LookaheadPart lookahead = parent.getLookaheadDelegate();
                if (lookahead != null) {
                    placementScope = lookahead.handlers;
                }
            }
        } else {
            LookaheadPart parentLookahead = layoutCoordinates.outerCoordinator().parentLookahead;
            if (parentLookahead != null) {
                placementScope = parentLookahead.handlers;
            }
        }
        if (placementScope == null) {
            placementScope = ((OwnerView) this.owner).getPlacementScope();
        }
        PlaceableNode placeable = layoutCoordinates.outerCoordinator().currentPlaceable();
        PlacementHandle.placeAt(placementScope, placeable, this.position);
        return Unit.INSTANCE;
    }

    /**
     * The constructor's long argument, handed unchanged to placeAt.
     */
    public final long position;
}

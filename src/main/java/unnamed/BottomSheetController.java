/*
 * Holds a sheet position controller and animates it between SheetPosition values, with partial
 * expansion forbidden when skipPartiallyExpanded is set. The constructor checks that flag against
 * the initial value before building the controller. hide and partialExpand both go through
 * animateTo, which starts from the controller's current float value and hands back the coroutine
 * suspension marker when the animation suspends, or Unit when it finishes at once.
 */
package unnamed;

public final class BottomSheetController {
    public final Controller sheetState;
    public final boolean skipPartiallyExpanded;

    public BottomSheetController(boolean z, DensityScope density, SheetPosition initialValue, Function1 valueChangeCallback) {
        this.skipPartiallyExpanded = z;
        // Rejected combination: a sheet that may not rest partially expanded must not start there.
        if (z && initialValue == SheetPosition.PartiallyExpanded) {
            ThrowHelpers.reportInvalidArgument("The initial value must not be set to PartiallyExpanded if skipPartiallyExpanded is set to true.");
            throw null;
        }

        MotionSpec stiffnessSpec = AnimationSpecs.animationSpec;

        Controller controller = new Controller(initialValue, new DensityCallback(20, density), new DensitySupplier(5, density), stiffnessSpec, valueChangeCallback);
        this.sheetState = controller;
    }

    public static Object animateTo(BottomSheetController bottomSheetController, SheetPosition target, SuspendContinuation continuation) {
        Controller controller = bottomSheetController.sheetState;
        MutableFloatHolder animationState = (MutableFloatHolder) controller.floatState;
        float animationValue = animationState.getFloatValue();
        // Passes the current animated value so the animation starts where the sheet is now; a
        // suspension marker is returned unchanged to the caller's coroutine machinery.
        Object b = androidx.compose.material3.internal.a.b(controller, target, animationValue, continuation);
        if (b == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return b;
        }
        return Unit.a;
    }

    public final Object hide(SuspendContinuation continuation) {
        Object x = animateTo(this, SheetPosition.Hidden, continuation);
        if (x == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return x;
        }
        return Unit.a;
    }

    public final boolean isVisible() {
        // Any position other than Hidden, including PartiallyExpanded, counts as visible.
        return ((ObservableValue) this.sheetState.currentValueState).getValue() != SheetPosition.Hidden;
    }

    public final Object partialExpand(SuspendContinuation continuation) {
        if (!this.skipPartiallyExpanded) {
            Object x = animateTo(this, SheetPosition.PartiallyExpanded, continuation);
            if (x == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return x;
            }
            return Unit.a;
        }

        ThrowHelpers.reportIllegalState("Attempted to animate to partial expanded when skipPartiallyExpanded was enabled. Set skipPartiallyExpanded to false to use this function.");
        return null;
    }
}

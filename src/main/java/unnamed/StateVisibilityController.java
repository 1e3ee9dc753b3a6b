/*
 * Sets focusability from the composition-local mode state, making the focus sink non-focusable
 * exactly when the mode value is 1.
 */
package unnamed;

public final class StateVisibilityController extends l04 implements LocalReaderNode, FocusRuleNode {
    // Allowed unless the current mode value is 1
    @Override
    public final void updateVisibility(FocusSink focusSink) {
        focusSink.setFocusable(!(((ModeValue) ((ModeHolder) (ModeSource) LocalReader.read(this, CompositionLocals.modeSource)).state.getValue()).value == 1));
    }
}

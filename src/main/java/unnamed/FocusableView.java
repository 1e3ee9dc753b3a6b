package unnamed;

/**
 * Modifier node that participates in focus updates.
 * It reports to the focus sink whether its host view has focusable content.
 */
public final class FocusableView extends AbstractModifierNode implements FocusUpdater {
    /**
     * Updates the focusable state in the focus sink.
     *
     * @param focusData The focus sink to update.
     */
    @Override
    public final void updateFocusable(FocusSink focusData) {
        // Focusable only when the flag is enabled and the host view has focusable content.
        focusData.setFocusable(FeatureFlags.enabled && ViewUtils.hostView(this).hasFocusable());
    }
}

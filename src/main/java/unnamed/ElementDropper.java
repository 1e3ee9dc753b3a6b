package unnamed;

/**
 * Removes the given number of trailing slots from the current group, disposing their contents first.
 */
public final class ElementDropper extends RuleBase {
    public static final ElementDropper DEFAULT = new ElementDropper(1, 0, 2);

    public ElementDropper(int defaultsDrop, int defaultsInsert, int trailingInsert) {
        super(defaultsDrop, defaultsInsert, trailingInsert);
    }

    @Override
    public final void execute(RuleContext context, RuleLog log, RuleState state, RuleInput input, RuleOutput output) {
        // Number of trailing slots to drop; it must be positive.
        int slotsToDrop = context.intAt(0);

        // Dispose the contents of the removed slots.
        int removeStart = state.groupAddress(state.currentGroup);
        int removeBase = state.slotStart(state.groups, removeStart);
        int dropLocation = state.slotEnd(state.groups, state.groupAddress(state.currentGroup + 1));
        // The start is clamped to the group's first slot. For example, slots 10..15 with 3 to drop
        // dispose 12, 13 and 14, and dropping 9 disposes only 10..14.
        for (int index = Math.max(removeBase, dropLocation - slotsToDrop); index < dropLocation; index++) {
            Object slotValue = state.slots[state.dataIndex(index)];

            // Contents are disposed while still in the table; after removeSlots they can no longer
            // be read.
            if (slotValue instanceof DisposableSlot) {
                input.dispose((DisposableSlot) slotValue);
            } else if (slotValue instanceof ViewState) {
                ((ViewState) slotValue).release();
            }
        }

        // Now that the contents of the removed slots have been disposed
        // the slots can be removed from the slot table.

        if (!(slotsToDrop > 0)) {
            CheckUtils.fail("Check failed");
        }

        int gapAnchorIndex = state.currentGroup;
        int groupStart = state.slotStart(state.groups, state.groupAddress(gapAnchorIndex));
        int removalStart = state.slotEnd(state.groups, state.groupAddress(gapAnchorIndex + 1)) - slotsToDrop;
        // Fails if the removal would reach into slots before this group.
        if (removalStart < groupStart) {
            CheckUtils.fail("Check failed");
        }
        state.removeSlots(removalStart, slotsToDrop, gapAnchorIndex);
        int current1 = state.currentSlot;
        // Keeps the cursor on the same logical slot, e.g. 15 becomes 12 after dropping 3.
        if (current1 >= groupStart) state.currentSlot = current1 - slotsToDrop;
    }
}

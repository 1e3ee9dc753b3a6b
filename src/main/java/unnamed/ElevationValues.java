/*
 * Holds three elevation levels and turns them into an animated elevation state for a composable,
 * using a slot-based composer. resolveElevation collects the interaction source's interactions
 * into a remembered list through a launched effect. It then picks a target from the latest
 * interaction and the enabled flag, and animates a remembered Animatable toward it in a second
 * effect. Its nextSlot calls must run in the same order on every composition, since each one reads
 * what the previous composition stored in that position.
 */
package unnamed;

public final class ElevationValues {
   public final float defaultElevation;
   public final float hoveredElevation;
   public final float draggedElevation;

   public ElevationValues(float defaultElevation, float hoveredElevation, float draggedElevation) {
      this.defaultElevation = defaultElevation;
      this.hoveredElevation = hoveredElevation;
      this.draggedElevation = draggedElevation;
   }

   public final State resolveElevation(boolean enabled, InteractionSource interactionSource, Composer composer, int changed) {
      SlotComposer slotComposer = (SlotComposer)composer;
      slotComposer.startGroup(-1763481333);
      slotComposer.startGroup(-734838460);
      float elevationValue = this.defaultElevation;
      EmptyMarker empty = EmptyHolder.EMPTY;
      // Without a source there are no interactions to follow, so a remembered state fixed at the
      // default elevation is returned, and both groups are closed before returning.
      if (interactionSource == null) {
         Object value = slotComposer.nextSlot();
         if (value == empty) {
            value = SnapshotStates.mutableStateOf(new Dp(elevationValue));
            slotComposer.updateSlot(value);
         }

         MutableState elevation = (MutableState)value;
         slotComposer.endGroup(false);
         slotComposer.endGroup(false);
         return elevation;
      }

      // Closes only the inner group; the outer one stays open until the animated state is
      // returned.
      slotComposer.endGroup(false);
      Object value = slotComposer.nextSlot();
      if (value == empty) {
         value = new SnapshotStateList();
         slotComposer.updateSlot(value);
      }

      SnapshotStateList interactions = (SnapshotStateList)value;
      // Bits of the changed mask tell whether an argument is already known to have changed.
      boolean sourceChanged = ((changed & 112) ^ 48) > 32 && slotComposer.changed(interactionSource) || (changed & 48) == 32;
      Object collectEffect = slotComposer.nextSlot();
      // The collecting effect is rebuilt when the source changes, so the list is not fed from an
      // old source.
      if (sourceChanged || collectEffect == empty) {
         collectEffect = new InteractionEffect(interactionSource, interactions, null, 1);
         slotComposer.updateSlot(collectEffect);
      }

      Effects.launchedEffect(slotComposer, (Function2)collectEffect, interactionSource);
      Interaction interaction = (Interaction)CollectionsKt.lastOrNull(interactions);
      // Only the newest interaction counts, and disabled wins over any interaction. For example,
      // with enabled true and a hover enter last, the target is hoveredElevation; with no
      // interactions it stays defaultElevation.
      if (!enabled || interaction instanceof PressInteractionPress) {
         elevationValue = 0.0F;
      } else if (interaction instanceof HoverInteractionEnter) {
         elevationValue = this.hoveredElevation;
      } else if (interaction instanceof FocusInteractionFocus) {
         elevationValue = 0.0F;
      } else if (interaction instanceof DragInteractionStart) {
         elevationValue = this.draggedElevation;
      }

      value = slotComposer.nextSlot();
      if (value == empty) {
         // Created once, starting at the first target, so the first frame shows no animation;
         // later targets are reached through the effect below.
         value = new Animatable(new Dp(elevationValue), VectorConverters.DpToVector, null, 12);
         slotComposer.updateSlot(value);
      }

      Animatable animatable = (Animatable)value;
      Dp target = new Dp(elevationValue);
      // Rebuilds the animating effect when the animatable, target, enabled flag, this object or
      // the latest interaction differ from the last composition. The outer | operators, rather
      // than ||, make every check run on each pass.
      boolean invalid = slotComposer.changedInstance(animatable) | slotComposer.changed(elevationValue)
            | (((changed & 14) ^ 6) > 4 && slotComposer.changed(enabled) || (changed & 6) == 4)
            | (((changed & 896) ^ 384) > 256 && slotComposer.changed(this) || (changed & 384) == 256)
            | slotComposer.changedInstance(interaction);
      Object animateEffect = slotComposer.nextSlot();
      if (invalid || animateEffect == empty) {
         animateEffect = new ElevationEffect(animatable, elevationValue, enabled, this, interaction, null, 1);
         slotComposer.updateSlot(animateEffect);
      }

      // Keyed on the target, so a new target restarts the animation effect.
      Effects.launchedEffect(slotComposer, (Function2)animateEffect, target);
      // Returns the animatable's own state rather than the target, so readers see the value while
      // it is in motion.
      AnimationState state = animatable.internalState;
      slotComposer.endGroup(false);
      return state;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null || !(other instanceof ElevationValues)) {
         return false;
      } else {
         ElevationValues that = (ElevationValues)other;
         // Zero entries stand for elevations that are always zero.
         return Dp.areEqual(this.defaultElevation, that.defaultElevation) && Dp.areEqual(0.0F, 0.0F) && Dp.areEqual(0.0F, 0.0F) && Dp.areEqual(this.hoveredElevation, that.hoveredElevation) && Dp.areEqual(this.draggedElevation, that.draggedElevation);
      }
   }

   @Override
   public final int hashCode() {
      // Folds the fields in the same order that equals compares them, with the two zero entries
      // included.
      int result = HashCodes.combine(HashCodes.combine(HashCodes.combine(Float.hashCode(this.defaultElevation) * 31, 0.0F, 31), 0.0F, 31), this.hoveredElevation, 31);
      return Float.hashCode(this.draggedElevation) + result;
   }
}

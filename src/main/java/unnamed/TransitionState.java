/*
 * Holds transition state in observable cells, with visible starting true and loading false, and
 * renders it in a composition: render remembers one cell across recompositions and, while visible
 * or loading, launches an effect keyed on this object.
 */
package unnamed;

public final class TransitionState {
   public final HolderVector holders = new HolderVector(new StateHolder[16]);
   public final MutableCell loading = StateCells.mutableCell(Boolean.FALSE);
   public long timestamp = Long.MIN_VALUE;
   public final MutableCell visible = StateCells.mutableCell(Boolean.TRUE);

   public final void render(UiComposer composer, int changedFlags) {
      UiComposerImpl impl = (UiComposerImpl)composer;
      impl.startRestartGroup(-318043801);
      // With changedFlags 0 and this unchanged, 0|2 = 2 and 2&3 = 2, so rendering is skipped when
      // allowed; a change gives 4&3 = 0 and flags with bit 0 set give 3, and both run the body.
      if (((changedFlags | (impl.changed(this) ? 4 : 2)) & 3) == 2 && impl.isSkipping()) {
         impl.skipToGroupEnd();
      } else {
         Object value = impl.rememberedValue();
         EmptyMarker empty = EmptyHolder.empty;
         // The empty marker means nothing is remembered in this slot yet, as on first composition;
         // the cell is then created once and reused afterwards.
         if (value == empty) {
            value = StateCells.mutableCell(null);
            impl.updateRememberedValue(value);
         }

         StateCell cell = (StateCell)value;
         if ((Boolean)this.visible.getValue() || (Boolean)this.loading.getValue()) {
            impl.startReplaceGroup(1719915818);
            boolean changed = impl.changed(this);
            value = impl.rememberedValue();
            // The effect lambda is rebuilt only when this object changed or nothing was
            // remembered; otherwise the stored one is reused.
            if (changed || value == empty) {
               value = new EffectLambda(cell, this, null, 9);
               impl.updateRememberedValue(value);
            }

            BinaryFunction effect = (BinaryFunction)value;
            ContentHost.launchEffect(impl, effect, this);
            impl.endReplaceGroup(false);
         } else {
            // Distinct group keys keep the effect branch and the empty branch in separate slots.
            impl.startReplaceGroup(1721436120);
            impl.endReplaceGroup(false);
         }
      }

      ViewState scope = impl.endRestartGroup();
      // A null scope means nothing can restart this group; otherwise a callback built from the
      // same flags and this state is attached.
      if (scope != null) {
         scope.listener = new RecomposeCallback(changedFlags, 11, this);
      }

   }
}

/*
 * Compose-style image function. It records in a dirty bitmask which arguments changed, and it
 * skips the body when nothing changed and the composer allows skipping. Otherwise it fills in
 * defaults, adds semantics for the content description, and emits one reusable layout node whose
 * modifier draws the painter. Finally it attaches a RestartBlock holding the arguments to the
 * restart scope, so the composer can run the call again.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class TextButtonContent {
   public static final void image(ImagePainter painter, String contentDescription, Modifier modifier, ContentAlignment alignment, ContentScaling contentScale, float alpha, TintFilter colorFilter, Composer composer, int changed, int defaults) {
      ComposerImpl composerImpl = (ComposerImpl)composer;
      // The fixed group key identifies this call's slot group in the composer.
      composerImpl.startRestartGroup(1142754848);
      int dirty;
      // Each parameter owns a bit slot in changed and dirty: painter 6, description 48, modifier
      // 384, and so on. When the caller left the slot at zero, the composer compares the argument:
      // for the painter, 4 means changed and 2 means same.
      if((changed & 6) == 0) {
         dirty = (composerImpl.changedInstance(painter) ? 4 : 2) | changed;
      } else {
         dirty = changed;
      }

      if((changed & 48) == 0) {
         dirty |= composerImpl.changed(contentDescription) ? 32 : 16;
      }

      if((changed & 384) == 0) {
         dirty |= composerImpl.changed(modifier) ? 256 : 128;
      }

      // Bits 8, 16, 32 and 64 of defaults mark alignment, scale, alpha and filter as omitted. An
      // omitted parameter gets both bits of its slot, for example 3072 = 1024|2048, which reads as
      // unchanged.
      int alignmentDefault = defaults & 8;
      ContentAlignment actualAlignment;
      if(alignmentDefault != 0) {
         dirty |= 3072;
         actualAlignment = alignment;
      } else if((changed & 3072) == 0) {
         actualAlignment = alignment;
         dirty |= composerImpl.changed(alignment) ? 2048 : 1024;
      } else {
         actualAlignment = alignment;
      }

      int scaleDefault = defaults & 16;
      ContentScaling actualScale;
      if(scaleDefault != 0) {
         dirty |= 24576;
         actualScale = contentScale;
      } else if((changed & 24576) == 0) {
         actualScale = contentScale;
         dirty |= composerImpl.changed(contentScale) ? 16384 : 8192;
      } else {
         actualScale = contentScale;
      }

      int alphaDefault = defaults & 32;
      if(alphaDefault != 0) {
         dirty |= 196608;
      } else if((196608 & changed) == 0) {
         dirty |= composerImpl.changedFloat(alpha) ? 131072 : 65536;
      }

      int filterDefault = defaults & 64;
      TintFilter actualFilter;
      if(filterDefault != 0) {
         dirty |= 1572864;
         actualFilter = colorFilter;
      } else if((1572864 & changed) == 0) {
         actualFilter = colorFilter;
         dirty |= composerImpl.changed(colorFilter) ? 1048576 : 524288;
      } else {
         actualFilter = colorFilter;
      }

      // The mask takes the low bit of every slot plus bit 1. The match needs every low bit set and
      // bit 1 clear. Example: if only the modifier changed, its slot holds 256 and not 128, the
      // test fails, and the body runs.
      if((599187 & dirty) == 599186 && composerImpl.getSkipping()) {
         composerImpl.skipToGroupEnd();
      } else {
         // Defaults are applied only when the body actually runs. A skipped call keeps the
         // arguments as passed.
         if(alignmentDefault != 0) {
            actualAlignment = Palette.DEFAULT_ALIGNMENT;
         }

         if(scaleDefault != 0) {
            actualScale = ContentScales.DEFAULT_SCALE;
         }

         if(alphaDefault != 0) {
            alpha = 1.0F;
         }

         if(filterDefault != 0) {
            actualFilter = null;
         }

         Modifier semantics = ThemeKeys.EMPTY;
         if(contentDescription != null) {
            composerImpl.startReplaceGroup(1040258775);
            // This is true only when the description slot reads changed, which is 32 in the 48
            // mask. In that case the remembered semantics block is rebuilt.
            boolean descriptionChanged = (dirty & 112) == 32;
            Object block = composerImpl.rememberedValue();
            // EmptyHolder.EMPTY means nothing has been remembered yet, as on the first
            // composition, so a block must be created.
            if(descriptionChanged || block == EmptyHolder.EMPTY) {
               block = new DescriptionBlock(contentDescription, 3);
               composerImpl.updateRememberedValue(block);
            }

            semantics = BoxMeasurePolicy.withSemantics(semantics, false, (AnimationSpec)block);
            composerImpl.endGroup(false);
         } else {
            // An empty group with its own key keeps the slot layout consistent whether or not a
            // description is present.
            composerImpl.startReplaceGroup(1040398089);
            composerImpl.endGroup(false);
         }

         // The caller's modifier comes first, then the semantics, and the painter drawing wraps
         // them using the final alignment, scale, alpha and filter.
         Modifier painted = androidx.compose.ui.draw.a.d(ViewFinder.wrapModifier(modifier.then(semantics)), painter, actualAlignment, actualScale, alpha, actualFilter, 2);
         Alignment measurePolicy = Alignment.INSTANCE;
         int hash = ComposerHashes.currentHash(composerImpl);
         Modifier materialized = ModifierRemember.materialize(composerImpl, painted);
         TextStyle localMap = composerImpl.currentLocalMap();
         Applier constructor = LayoutNodeKeys.CONSTRUCTOR;
         composerImpl.startReusableNode();
         // A new layout node is created while inserting. Otherwise the existing node is reused.
         if(composerImpl.inserting) {
            composerImpl.createNode(constructor);
         } else {
            composerImpl.useNode();
         }

         // Each setter runs only when its value differs from the one already on the node.
         ValueUtils.setValueIfChanged(composerImpl, LayoutNodeKeys.SET_MEASURE_POLICY, measurePolicy);
         ValueUtils.setValueIfChanged(composerImpl, LayoutNodeKeys.SET_LOCAL_MAP, localMap);
         ValueUtils.setValueIfChanged(composerImpl, LayoutNodeKeys.SET_MODIFIER, materialized);
         Dimension2 setHash = LayoutNodeKeys.SET_HASH;
         // The composite hash is written on insertion, or when the remembered hash no longer
         // matches.
         if(composerImpl.inserting || !Intrinsics.areEqual(composerImpl.rememberedValue(), hash)) {
            JsonBuilder.updateHash(hash, composerImpl, hash, setHash);
         }

         composerImpl.endGroup(true);
      }

      ViewState scope = composerImpl.endRestartGroup();
      // When a restart scope exists, it gets the same arguments and flags, so a later
      // recomposition can call image again.
      if(scope != null) {
         scope.listener = new RestartBlock(painter, contentDescription, modifier, actualAlignment, actualScale, alpha, actualFilter, changed, defaults);
      }

   }
}

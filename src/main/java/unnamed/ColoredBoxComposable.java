/*
 * Draws a colored, shaped box as a composable and hands its settings down to nested content. It
 * provides the color, an indication, a default alpha, the shape, a remembered ColorState and the
 * content spec to its children, then composes the given composable through a ContentRenderer. The
 * whole body sits in a restart group so that recomposition can call it again with the same
 * arguments.
 */
package unnamed;

public abstract class ColoredBoxComposable {
    public static final void DrawColoredBox(ColorValue color, ShapeSpec shapeSpec, ContentSpec content, Function2 composable,Composer composer,int changed) {
        int changedSpec;
        ComposerImpl composer2 = (ComposerImpl) composer;
        composer2.startRestartGroup(-2127166334);
        // Each argument adds one flag: a low value when it is unchanged (2, 16, 128, 1024) or a
        // high value when it changed (4, 32, 256, 2048). The mask 1171 keeps only the low flags
        // plus bit 0. For example, if all four arguments are unchanged and changed is 0, the
        // result is 2|16|128|1024 = 1170. If only color changed, it adds 4 instead of 2, giving
        // 1168.
        changedSpec = (changed | ((composer2.changed(color) ? 4 : 2) | (composer2.changed(shapeSpec) ? 32 : 16) | (composer2.changed(content) ? 256 : 128) | (composer2.changedInstance(composable) ? 2048 : 1024))) & 1171;

        // Skipping happens only when every argument is unchanged, bit 0 is clear and the composer
        // allows skipping.
        if (changedSpec ==1170 && composer2.isSkipping()) {
            composer2.skipToGroupEnd();
        }else{
            composer2.startDefaults();
            if ((changed & 1) != 0 && !composer2.isDefaultsInvalid()) {
                composer2.skipToGroupEnd();
            }
            composer2.endDefaults();

            IndicationStyle indication = IndicationDefaults.rememberIndication(false,0.0f, composer2, 0, 7);

            long value = color.value;
            
            boolean changedTwo = composer2.changed(value);

            Object obj = composer2.rememberedValue();
            
            // The ColorState is rebuilt when the color value changes or when nothing is remembered
            // yet, so the 0.4-alpha variant always matches the current color.
            if (changedTwo || obj == EmptyHolder.EMPTY) {
                obj = new ColorState(value,PackedColors.withAlpha(value,0.4f));

                composer2.updateRememberedValue(obj);
            }

            ProvidersHelper.provide(new TintableButtonController[]{ContentColorLocal.INSTANCE.provides(color), androidx.compose.foundation.c.a.a(indication), ContentAlphaLocal.INSTANCE.provides(AlphaValues.DEFAULT),ShapeSpecHolder.INSTANCE.provides(shapeSpec),ColorStateProvider.INSTANCE.provides((ColorState) obj),ContentSpecLocal.INSTANCE.provides((ContentSpec) content)},ComposableLambdas.composableLambda(-1066563262,new ContentRenderer(content,composable,20),composer2),composer2,56);
        }
        // A non-null result means the group can restart, so the updater stores the original
        // arguments and changed flags for the next call.
        ViewState endRestart = ((ComposerImpl) composer2).endRestartGroup();
        if (endRestart != null) {
            endRestart.listener = new ColoredBoxUpdater(color,shapeSpec,content,composable,changed,1);
        }
    } 
    static {
        DefaultValueFactory factory = DefaultValueFactory.INSTANCE;
        new LazyValueProvider(factory);
    }
}

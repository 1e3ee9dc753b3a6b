/*
 * Wraps thirty small unary functions behind one class, one shared instance per function, each with
 * arity 1 and its own selector value. A caller takes an instance from one of the static fields and
 * calls invoke, which switches on selector, casts the argument to the type that case expects and
 * returns a result or Unit. Many cases only cast the argument and return Unit. Others read
 * composition locals, set semantics keys, post to a handler, start or clear an object, or convert
 * a packed color. A wrong argument type raises ClassCastException at the case's cast.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

/** Groups several single-argument lambdas; {@link #selector} picks which one {@link #invoke} runs. */
public final class CompositionLocalMapper extends LambdaBase implements UnaryFunction {
    /**
     * Each shared instance is fixed to one selector, so its behaviour never changes after class
     * initialization; the field names are labels, and the case bodies in invoke are what decide
     * the behaviour.
     */
    public static final CompositionLocalMapper contextBase = new CompositionLocalMapper(1, 0);
    public static final CompositionLocalMapper configuration = new CompositionLocalMapper(1, 1);
    public static final CompositionLocalMapper alwaysTrue = new CompositionLocalMapper(1, 2);
    public static final CompositionLocalMapper alwaysFalse = new CompositionLocalMapper(1, 3);
    public static final CompositionLocalMapper resources = new CompositionLocalMapper(1, 4);
    public static final CompositionLocalMapper keyStates = new CompositionLocalMapper(1, 5);
    public static final CompositionLocalMapper handlerPost = new CompositionLocalMapper(1, 6);
    public static final CompositionLocalMapper stateProbe = new CompositionLocalMapper(1, 7);
    public static final CompositionLocalMapper bundleCheck = new CompositionLocalMapper(1, 8);
    public static final CompositionLocalMapper stateReader = new CompositionLocalMapper(1, 9);
    public static final CompositionLocalMapper stateReaderTwo = new CompositionLocalMapper(1, 10);
    public static final CompositionLocalMapper handlerMessage = new CompositionLocalMapper(1, 11);
    public static final CompositionLocalMapper stateWriter = new CompositionLocalMapper(1, 12);
    public static final CompositionLocalMapper stateWriterTwo = new CompositionLocalMapper(1, 13);
    public static final CompositionLocalMapper viewProbe = new CompositionLocalMapper(1, 14);
    public static final CompositionLocalMapper intConverterOne = new CompositionLocalMapper(1, 15);
    public static final CompositionLocalMapper intConverterTwo = new CompositionLocalMapper(1, 16);
    public static final CompositionLocalMapper booleanPassOne = new CompositionLocalMapper(1, 17);
    public static final CompositionLocalMapper booleanPassTwo = new CompositionLocalMapper(1, 18);
    public static final CompositionLocalMapper booleanPassThree = new CompositionLocalMapper(1, 19);
    public static final CompositionLocalMapper booleanPassFour = new CompositionLocalMapper(1, 20);
    public static final CompositionLocalMapper disposeCall = new CompositionLocalMapper(1, 21);
    public static final CompositionLocalMapper sizeProbeOne = new CompositionLocalMapper(1, 22);
    public static final CompositionLocalMapper sizeProbeTwo = new CompositionLocalMapper(1, 23);
    public static final CompositionLocalMapper startCall = new CompositionLocalMapper(1, 24);
    public static final CompositionLocalMapper stateProbeTwo = new CompositionLocalMapper(1, 25);
    public static final CompositionLocalMapper stateProbeThree = new CompositionLocalMapper(1, 26);
    public static final CompositionLocalMapper leanbackFeature = new CompositionLocalMapper(1, 27);
    public static final CompositionLocalMapper stateSetter = new CompositionLocalMapper(1, 28);
    public static final CompositionLocalMapper colorConverter = new CompositionLocalMapper(1, 29);
    /**
     * Chooses the invoke branch. Values 0 to 28 have their own cases; 29 and every value outside 0
     * to 28 fall into the color conversion default.
     */
    public final int selector;

    public CompositionLocalMapper(int arity, int selector) {
        super(arity);
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object arg) {
        // The selector is copied to a local so the switch reads the final field once; Unit is kept
        // in a local because most cases return it.
        int selector = this.selector;
        Unit unit = Unit.INSTANCE;
        switch (selector) {
            case 0: {
                Context receiver = (Context) arg;
                // getClass on the receiver throws NullPointerException for a null argument, so a
                // null Context fails here instead of returning null.
                receiver.getClass();
                // Unwraps one level only: an activity or other ContextWrapper yields its base
                // context, and a plain Context yields null.
                return receiver instanceof ContextWrapper ? ((ContextWrapper) receiver).getBaseContext() : null;
            }
            case 1: {
                Configuration $noName_0 = (Configuration) arg;
                return unit;
            }
            case 2: {
                // Accepts any candidate, including null, since the cast alone does not reject
                // null.
                FilterCandidate update = (FilterCandidate) arg;
                return Boolean.TRUE;
            }
            case 3:
                VisibilityReceiver $this$setVisibility = (VisibilityReceiver) arg;
                return Boolean.FALSE;
            case 4: {
                CompositionScopeHandle scope = (CompositionScopeHandle) arg;
                DynamicLocalKey key = AndroidCompositionLocals_androidKt.a;
                scope.getClass();
                // The value for key a is looked up and discarded; only the Context under key b
                // decides the returned Resources.
                ContextUtils.getContextValue(scope, key);
                return ((Context) ContextUtils.getContextValue(scope, AndroidCompositionLocals_androidKt.b)).getResources();
            }
            case 5: {
                SemanticsReceiver $this$SemanticsProperties = (SemanticsReceiver) arg;
                PropertyRef[] $dstr$semanticsPropertyName$this$SemanticsProperties_u2488_u2488 = SemanticsAccessors.propertyRefs;
                SemanticsKey markerKey = SemanticsKeys.markerKey;
                ((SemanticsConfig) $this$SemanticsProperties).set(markerKey, unit);
                return unit;
            }
            case 6: {
                ((Number) arg).longValue();
                return unit;
            }
            case 7: {
                ((Number) arg).longValue();
                return unit;
            }
            case 8:
                SlotCursor $this$skipToGroupEnd = (SlotCursor) arg;
                return unit;
            case 9: {
                SemanticsReceiver $this$SemanticsProperties2 = (SemanticsReceiver) arg;
                PropertyRef[] $dstr$semanticsPropertyName$this$SemanticsProperties_u2488_u24882 = SemanticsAccessors.propertyRefs;
                SemanticsKey secondaryKey = SemanticsKeys.secondaryMarkerKey;
                ((SemanticsConfig) $this$SemanticsProperties2).set(secondaryKey, unit);
                return unit;
            }
            case 10:
                SlotCursor $this$skipCurrentGroup = (SlotCursor) arg;
                return unit;
            case 11: {
                HostView hostView = (HostView) arg;
                // Posts a new IndexedRunnable of kind 3 that wraps the view's pending runnable, so
                // it runs later on the view's handler thread and not inside this call.
                hostView.getHandler().post(new IndexedRunnable(3, hostView.pendingRunnable));
                return unit;
            }
            case 12:
                SlotCursor $this$writerHasAnchor = (SlotCursor) arg;
                return unit;
            case 13: {
                SemanticsReceiver $this$set = (SemanticsReceiver) arg;
                return unit;
            }
            case 14:
                View $this$doOnDetach = (View) arg;
                return unit;
            case 15:
                // Narrows any Number to an int. Decimals are truncated toward zero (2.9 gives 2),
                // and a long outside the int range keeps only its low 32 bits.
                return Integer.valueOf(((Number) arg).intValue());
            case 16:
                return Integer.valueOf(((Number) arg).intValue());
            case 17:
                Boolean bool = (Boolean) arg;
                // Unboxing rejects a null Boolean with NullPointerException; a non-null value is
                // returned as the same object.
                bool.booleanValue();
                return bool;
            case 18:
                Boolean bool2 = (Boolean) arg;
                bool2.booleanValue();
                return bool2;
            case 19:
                Boolean bool3 = (Boolean) arg;
                bool3.booleanValue();
                return bool3;
            case 20:
                Boolean bool4 = (Boolean) arg;
                bool4.booleanValue();
                return bool4;
            case 21:
                StateNode $this$clearState = (StateNode) arg;
                $this$clearState.clearState();
                return unit;
            case 22:
                SubcomposeReceiver $this$SubcomposeLayout = (SubcomposeReceiver) arg;
                return unit;
            case 23:
                SubcomposeReceiver $this$SubcomposeLayout2 = (SubcomposeReceiver) arg;
                return unit;
            case 24:
                StartableTask task = (StartableTask) arg;
                ((StartableTaskImpl) task).start();
                return unit;
            case 25:
                SlotCursor $this$seek = (SlotCursor) arg;
                return unit;
            case 26:
                SlotCursor $this$nodeCount = (SlotCursor) arg;
                return unit;
            case 27: {
                CompositionScopeHandle scope2 = (CompositionScopeHandle) arg;
                ValueWrapper value = AndroidCompositionLocals_androidKt.b;
                scope2.getClass();
                // Devices that report the leanback software feature get LeanbackMode.VALUE; every
                // other device gets StandardMode.VALUE.
                if (!((Context) ContextUtils.getContextValue(scope2, value)).getPackageManager().hasSystemFeature("android.software.leanback")) {
                    StandardModeCompanion.INSTANCE.getClass();
                    return StandardMode.VALUE;
                }
                return LeanbackMode.VALUE;
            }
            case 28:
                SemanticsReceiver target = (SemanticsReceiver) arg;
                // Resets the target's semantics index to 0 and returns Unit.
                SemanticsAccessors.setIndex(target, 0);
                return unit;
            default: {
                // Default branch for selector 29 and for any unknown selector: the packed color is
                // converted into the target color space, then split into four floats.
                long j = ((PackedColor) arg).value;
                long value2 = PackedColor.convert(j, ColorSpaceSet.target);
                float h = PackedColor.componentOne(value2);
                float g = PackedColor.componentTwo(value2);
                float e = PackedColor.componentThree(value2);
                float d = PackedColor.leadComponent(value2);
                // The component read by leadComponent goes first, followed by the three components
                // read in the order one, two and three.
                return new FloatQuad(d, h, g, e);
            }
        }
    }
}

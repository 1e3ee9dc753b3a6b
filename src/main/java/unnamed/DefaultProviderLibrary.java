/*
 * Gives back a value picked by kind from a single run method. The kinds cover a random int or UUID
 * string, a shared unit or state object, fixed schema descriptors, analytics events, and the rate
 * prompt. Some kinds only read a static holder and give back null, and others throw as soon as
 * they are reached. The kind is set in the constructor, so an instance always takes the same
 * branch.
 */
package unnamed;

// Library code that R8 had merged into the app's DefaultProvider (serialization descriptors, compose
// defaults, uuids) and app kinds whose callers moved away (28/29: the chat popup and rate prompt): DefaultProvider
// keeps the markup spans of LocalizedTextView (18-23); this file is left out of the build.

import kotlin.jvm.functions.Function0;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;
import java.util.List;
import java.util.UUID;
import kotlin.KotlinNothingValueException;

final class DefaultProviderLibrary {
    /**
     * Ignores owner and always sets kind 24, so run on any instance made here takes the
     * kotlin.Unit descriptor branch.
     */
    public DefaultProvider(DescriptorOwner owner) {
        this.kind = 24;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                DefaultRandomSource defaultSource = RandomSource.DEFAULT;
                // The result stays within 65536 to Integer.MAX_VALUE. nextInt(2147418112) gives 0
                // to 2147418111, and adding 65536 gives 65536 to 2147483647, which is exactly the
                // int maximum, so the sum cannot overflow.
                return Integer.valueOf(65536 + RandomSource.platform.getRandom().nextInt(2147418112));
            case 1:
                return UUID.randomUUID().toString();
            case 2:
                return UnitResult.INSTANCE;
            case 3:
                ValueWrapper valueWrapper = LocalValueHolder.local;
                return null;
            case 4:
                // This kind must never be reached: fail reports the call, and the throw after it
                // makes sure the branch never yields a value.
                ErrorReporter.fail("Unexpected call to default provider");
                throw new KotlinNothingValueException();
            case 5:
                return new DefaultState();
            case 6:
                ValueWrapper valueWrapper2 = LocalStateHolder.local;
                return null;
            case 7:
                return g83.b;
            case 8:
                return NullDescriptorSource.descriptor;
            case 9:
                return LiteralDescriptorSource.descriptor;
            case 10:
                return ObjectDescriptorSource.descriptor;
            case 11:
                return ArrayDescriptorSource.descriptor;
            case 12:
                StaticLocal ownerLocal = LocalOwnerHolder.local;
                return null;
            case 13:
                // Thrown when this kind's default is asked for, which the message ties to the
                // composition having no lifecycle owner.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 14:
                StaticLocal storeLocal = LocalStoreHolder.local;
                return null;
            case 15:
                StaticLocal registryLocal = LocalRegistryHolder.local;
                return null;
            case 16:
                // Like kind 13, this fails outright, here for a composition that has no
                // saved-state registry owner.
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 17:
                StaticLocal dispatcherLocal = LocalDispatcherHolder.local;
                return null;
            case 24:
                // Builds the descriptor of the kotlin.Unit object
                StandardKinds structureKind = StandardKinds.OBJECT;
                SchemaType[] typeParameters = new SchemaType[0];
                // The serial name must not be blank and the kind must not be CLASS. kotlin.Unit
                // with OBJECT passes both checks, so the GeneratedDescriptor below is the result.
                if (!StringSplitter.isBlank("kotlin.Unit")) {
                    if (structureKind == StandardKinds.CLASS) {
                        isClassKind = true;
                    }
                    if (!isClassKind) {
                        DescriptorBuilder builder = new DescriptorBuilder("kotlin.Unit");
                        builder.annotations = az1.a;
                        // The empty SchemaType array becomes the type-parameter list, so the
                        // descriptor has no type parameters.
                        return new GeneratedDescriptor("kotlin.Unit", structureKind, builder.elementNames.size(), ArrayConversions.toList(typeParameters), builder);
                    }
                    // Reached only for a CLASS kind; the message points such callers to
                    // buildClassSerialDescriptor.
                    ThrowHelpers.reject("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                } else {
                    ThrowHelpers.reject("Blank serial names are prohibited");
                }
                // Reached only when a reject call returns, and then the branch gives back null.
                classSerialDescriptor = null;
                return classSerialDescriptor;
            case 25:
                // Kinds 25 and 26 log the same OCR_CLOSE event and give back null, while kinds 27
                // and 28 give back UnitResult.INSTANCE.
                EventLogger.logEvent("OCR_CLOSE");
                return null;
            case 26:
                EventLogger.logEvent("OCR_CLOSE");
                return null;
            case 27:
                EventLogger.logEvent("METADATA_PHOTO_PUBLISH_NO");
                return UnitResult.INSTANCE;
            case 28:
                EventLogger.logEvent("CHAT_POPUP_DISMISS");
                return UnitResult.INSTANCE;
            // Every kind without its own case lands here, including 18 to 23 and anything from 29
            // up: it logs RATE_US_CHAT and shows the rate prompt.
            default:
                EventLogger.logEvent("RATE_US_CHAT");
                PromptUtils.showRatePrompt();
                return UnitResult.INSTANCE;
        }
    }
}

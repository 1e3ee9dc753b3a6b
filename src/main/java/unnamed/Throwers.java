/*
 * Multi-purpose implementation of several callback interfaces, plus static helpers that build a
 * message and throw. The kind field, set per instance, matters in two methods: createExtractors
 * returns a transport-stream extractor for kind 18 and a container extractor otherwise, and create
 * picks one of three TransportRegistrar factories for kind 15, kind 16 and anything else. The
 * other interface methods ignore kind: onFailure does nothing, apply returns an HttpResult's body,
 * onResult forwards to GooglePhotos login handling, and currentTimeMillis reads the system clock.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzer;
import com.google.android.gms.internal.play_billing.zzhb;
import com.google.firebase.datatransport.TransportRegistrar;

import io.intercom.android.sdk.utilities.commons.TimeProvider;

import java.io.IOException;
import java.util.NoSuchElementException;

public final class Throwers implements EventListener,
        FailureHandler,
        TimeProvider,
        ResponseMapper,
        TaskCallback,
        ComponentCreator,
        ExtractorsSource,
        ExtractorsProvider {

    /**
     * Preset instances for kinds 9 to 13; neither switch tests these kinds, so they always take
     * the default branches.
     */
    public static final Throwers NINE = new Throwers(9);
    public static final Throwers TEN = new Throwers(10);
    public static final Throwers ELEVEN = new Throwers(11);
    public static final Throwers TWELVE = new Throwers(12);
    public static final Throwers THIRTEEN = new Throwers(13);
    public final int kind;

    public Throwers(int i) {
        kind = i;
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwZzer(String msg) throws zzer {
        throw new zzer(msg);
    }

    /**
     * The float is appended straight after the prefix; for example, ("radius: ", 1.5f) gives the
     * message "radius: 1.5".
     */
    public static void throwIllegalArgument(String a, float b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * The message is a, b and c joined with no separators.
     */
    public static void throwWithLong(String a, long b, Object c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwWithObject(String a, Object b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        String s = sb.toString();
        throw new IllegalArgumentException(s.toString());
    }

    public static void throwWithThree(String a, Object b, Object c, Object d) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        String s = sb.toString();
        throw new IllegalArgumentException(s.toString());
    }

    /**
     * Appends to the caller's own builder before throwing, so the caller's builder is left
     * changed.
     */
    public static void appendAndThrow(StringBuilder a, Object b, Object c) {
        a.append(b);
        a.append(c);
        String s = a.toString();
        throw new IllegalArgumentException(s);
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwZzhb(String msg) throws zzhb {
        throw new zzhb(msg);
    }

    // Throws the checked IOException without declaring it.
    public static void throwIo(String msg, Object obj) {
        try {
            StringBuilder sb = new StringBuilder(msg);
            sb.append(obj);
            throw new IOException(sb.toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onFailure(Exception exception) {
    }

    @Override
    public Object apply(Object obj) {
        // Throws ClassCastException if obj is not an HttpResult.
        return ((HttpResult) obj).body;
    }

    @Override
    public MediaExtractor[] createExtractors() {
        switch (kind) {
            case 18:
                {
                    TimestampOffset offset = new TimestampOffset(0L);
                    ImmutableSeq empty = ImmutableSeqs.EMPTY;
                    ReaderConfig config = ReaderConfig.DEFAULT;
                    ReaderFactory factory = new ReaderFactory(config);
                    ParserFactory parser = ParserDefaults.FACTORY;
                    // The extractor gets a zero timestamp offset, a reader factory over the
                    // default reader config, and the default parser factory.
                    return new MediaExtractor[]{new TransportStreamExtractor(1, parser, offset, factory)};
                }
            default:
                return new MediaExtractor[]{new ContainerExtractor()};
        }
    }

    @Override
    public void onResult(Object obj) {
        GooglePhotos.handleLoginResult((ActivityResultData) obj);
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Object create(ComponentLookup lookup) {
        switch (kind) {
            case 15:
                return TransportRegistrar.c(lookup);
            case 16:
                return TransportRegistrar.b(lookup);
            default:
                return TransportRegistrar.a(lookup);
        }
    }

    /**
     * T is erased, so the original throwable is rethrown unchanged and no checked exception needs
     * declaring; the RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Gathers many unrelated callbacks and helpers into one class, where the int kind field picks a
 * role and the untyped payload holds the object that role works on. Each method casts payload to
 * the one type it expects, so calling a method on an instance built for a different payload throws
 * ClassCastException. Constructors set kind and payload together; getValue and toString also
 * switch on kind, while the other methods rely only on payload's type. Static fields hold two
 * lazily created singletons, each guarded by its own lock, plus shared constants.
 */
package unnamed;

// Library code that R8 had merged into one class with the app's callbacks (those are now in
// TaggedHolder): gson constructors, protobuf schema sources, crashlytics settings, camera sessions,
// list diffs, drawing transforms, content info. It uses classes that exist nowhere in the tree, so
// this file is left out of the build.

import android.content.ClipData;
import android.hardware.camera2.CameraCharacteristics;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dordanor.CameraNew.CameraXActivity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Implementing all these interfaces lets one instance be registered as any of them, but only the
 * methods whose payload cast matches the constructor used will run without a ClassCastException.
 */
class TaggedHolderLibrary implements AfterDismissCallback, ItemsCallback, ContinuationStep, ItemChangeListener, InsetsListener, SuccessFailureCallback, ResumeCallback, QueryCallback, PurchaseListener, ValueProvider2, ContentInfoProvider, CompletionListener {
    /**
     * Created on first call to getInstance, which is synchronized on the class object.
     */
    public static TaggedHolder instance;
    /**
     * Guarded by LOCK rather than the class monitor, so building it never contends with
     * getInstance.
     */
    public static TaggedHolder handlerInstance;
    public static final ConfigValues defaultConfig = new ConfigValues(0, 0, 0, false, false);
    // Bradford chromatic adaptation matrix
    public static final TaggedHolder bradfordMatrixHolder = new TaggedHolder(1, new float[]{0.8951f, -0.7502f, 0.0389f, 0.2664f, 1.7135f, -0.0685f, -0.1614f, 0.0367f, 1.0296f});
    public static final Object LOCK = new Object();
    public static final SharedPool sharedPool = new SharedPool(14);
    public static final BasicInfoSource fallbackFactory = new BasicInfoSource(1);
    // Selects which role this instance plays and how the payload is interpreted
    public int kind;
    /**
     * Its runtime type is fixed by the constructor: a Constructor or Type for getValue, a File for
     * readCachedSettings, a ContentInfo for kind 28, a ViewModelResolver for kind 3, and so on.
     */
    public Object payload;

    /**
     * Kind 13 gets an empty AtomicReference, kind 25 an ExpiringStore on system time, and every
     * other kind a composite info source.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 13:
                payload = new AtomicReference<>(null);
                return;
            case 25: {
                TimeSource source = TimeSource.system;
                ExpiringStore store = new ExpiringStore(source);
                payload = store;
                return;
            }
            default: {
                InfoSource descriptorSource;
                try {
                    // The factory is looked up by reflection; any exception, including the class
                    // being absent at runtime, falls back to fallbackFactory instead of failing
                    // construction.
                    descriptorSource = (InfoSource) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance", null).invoke(null, null);
                } catch (Exception e) {
                    descriptorSource = fallbackFactory;
                }
                // The generated source is stored first and the descriptor-based one second; this
                // array order is what CompositeInfoSource receives.
                InfoSource[] sources = {BasicInfoSource.generated, descriptorSource};
                CompositeInfoSource composite = new CompositeInfoSource();
                composite.sources = sources;
                Charset charset = ProtoSupport.charset;
                payload = composite;
                return;
            }
        }
    }

    /**
     * The callable is wrapped with the sink in a kind-26 DispatchTask and handed to
     * InlineExecutor; the caller gets the sink's task, so the outcome is observed through it
     * rather than through a return value here.
     */
    public static ObservableTask submitCallable(Callable callable) {
        ResultSink sink = new ResultSink();
        DispatchTask task = new DispatchTask(26, callable, sink);
        InlineExecutor.INSTANCE.execute(task);
        return sink.task;
    }

    public static TaggedHolder fromCameraInfo(CameraInfoBase info) {
        CameraInfoBase impl = info.getImplementation();
        // Fails when the implementation is not a CameraInfoImpl; otherwise the cast below cannot
        // throw.
        ArgumentCheck.require("CameraInfo doesn't contain Camera2 implementation.", impl instanceof CameraInfoImpl);
        return ((CameraInfoImpl) impl).cameraInfo;
    }

    public static synchronized TaggedHolder getInstance() {
        if (instance == null) {
            // The singleton uses the two-argument constructor, so its payload stays null.
            instance = new TaggedHolder(0, false);
        }
        return instance;
    }

    /**
     * Holding LOCK across creation ensures at most one HandlerThread is started even when several
     * threads call this at once.
     */
    public static TaggedHolder getHandlerInstance() {
        TaggedHolder holder;
        synchronized (LOCK) {
            if (handlerInstance == null) {
                HandlerThread thread = new HandlerThread("MLHandler", 9);
                // The thread must be started before getLooper, which waits for the thread to
                // prepare its looper; the thread then stays alive for reuse by later calls.
                thread.start();
                Looper looper = thread.getLooper();
                handlerInstance = new TaggedHolder(looper);
            }
            holder = handlerInstance;
        }
        return holder;
    }

    /**
     * Returns the shared immutable empty set, so callers cannot add to it.
     */
    public Set getEmptySet() {
        return Collections.EMPTY_SET;
    }

    @Override
    public Object getValue() {
        int kind = this.kind;
        Object value = null;
        switch (kind) {
            // For a parameterized type the first type argument must be a Class: EnumMap<Color,
            // String> yields new EnumMap(Color.class), while a raw type or a type-variable
            // argument goes to ErrorReporter.fail and, if that returns, null is returned.
            case 26: {
                Type type = (Type) this.payload;
                if (type instanceof ParameterizedType) {
                    Type target = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (target instanceof Class) {
                        value = new EnumMap<>((Class) target);
                    } else {
                        ErrorReporter.fail("Invalid EnumMap type: ", type);
                    }
                } else {
                    ErrorReporter.fail("Invalid EnumMap type: ", type);
                }
                return value;
            }
            default: {
                // Default kinds hold a no-arg Constructor; each call builds a fresh instance.
                Constructor constructor = (Constructor) this.payload;
                try {
                    value = constructor.newInstance(null);
                } catch (InstantiationException exception) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describe(constructor) + "' with no args", exception);
                } catch (InvocationTargetException exception) {
                    // The cause is unwrapped so the reported error is the one the constructor
                    // itself threw, not the reflective wrapper.
                    Failures.raise("Failed to invoke constructor '" + ReflectionUtil.describe(constructor) + "' with no args", exception.getCause());
                } catch (IllegalAccessException illegalAccessException) {
                    RecordSupport recordSupport = ReflectionUtil.recordSupport;
                    Failures.raise("Unexpected IllegalAccessException occurred (Gson 2.11.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", illegalAccessException);
                }
                return value;
            }
        }
    }

    /**
     * Size is packed into a long with width as float bits in the high 32 bits and height in the
     * low 32; insets shrink it, e.g. size 100x50 with left 10, right 5, top 2, bottom 3 becomes
     * 85x45, then the transform is shifted by (10, 2).
     */
    public void resizeBounds(float left, float top, float right, float bottom) {
        DrawingContext container = (DrawingContext) this.payload;
        DrawingTransform vector = container.getTransform();
        float width = Float.intBitsToFloat((int) (container.getSize() >> 32)) - (right + left);
        float height = Float.intBitsToFloat((int) (container.getSize() & 0xFFFFFFFFL)) - (bottom + top);
        long widthBits = Float.floatToRawIntBits(width);
        long size = Float.floatToRawIntBits(height) & 0xFFFFFFFFL | widthBits << 32;
        // The negated comparisons also reject NaN, since NaN >= 0 is false; the check runs before
        // setSize so an invalid size is never stored.
        if (!(Float.intBitsToFloat((int) (size >> 32)) >= 0.0f)
                || !(Float.intBitsToFloat((int) (size & 0xFFFFFFFFL)) >= 0.0f)) {
            ArgumentErrors.raise("Width and height must be greater than or equal to zero");
        }
        container.setSize(size);
        vector.translate(left, top);
    }

    /**
     * Returns null both when the file is missing and when reading or JSON parsing fails; callers
     * cannot tell the two apart.
     */
    public JSONObject readCachedSettings() {
        // Levels 3 and 2 are Android's DEBUG and VERBOSE, so these messages only appear when the
        // tag is enabled at that level.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        FileInputStream fileInputStream = null;
        try {
            File file = (File) this.payload;
            if (!file.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
                return null;
            }
            fileInputStream = new FileInputStream(file);
            String content = StreamUtils.readString(fileInputStream);
            return new JSONObject(content);
        } catch (Exception exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception);
            return null;
        } finally {
            // The finally block runs on every path, including the early return where the stream
            // was never opened and is still null.
            StreamUtils.closeQuietly(fileInputStream, "Error while closing settings cache file.");
        }
    }

    /**
     * The pivot uses the same packing as resizeBounds: x in the high 32 bits, y in the low 32.
     */
    public void transformAroundPivot(float scaleX, float scaleY, long pivot) {
        DrawingTransform vector = ((DrawingContext) this.payload).getTransform();
        int pivotX = (int) (pivot >> 32);
        float x = Float.intBitsToFloat(pivotX);
        int pivotY = (int) (pivot & 0xFFFFFFFFL);
        // The translate, scale, translate sequence moves to the pivot, scales, then applies the
        // negated pivot to undo the first offset.
        vector.translate(x, Float.intBitsToFloat(pivotY));
        vector.scale(scaleX, scaleY);
        vector.translate(-Float.intBitsToFloat(pivotX), -Float.intBitsToFloat(pivotY));
    }

    public void moveTo(float horizontal, float vertical) {
        ((DrawingContext) this.payload).getTransform().translate(horizontal, vertical);
    }

    @Override
    public ClipData getClipData() {
        return ((ContentInfo) this.payload).getClip();
    }

    @Override
    public void setLabel(String label) {
        ((AccountView) this.payload).handleAction(label);
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.payload).getFlags();
    }

    @Override
    public void acceptVoid(Object voidLike) {
    }

    /**
     * The billing connection is ended on every call, before the empty-list check, and only the
     * first purchase in the list is examined.
     */
    @Override
    public void onPurchasesUpdated(BillingOutcome outcome, List purchases) {
        ((BillingConnection) this.payload).endConnection();
        if (purchases.size() == 0) {
            return;
        }
        PurchaseRecord purchase = (PurchaseRecord) purchases.get(0);
        // A stored state of 4 means pending; anything else counts as purchased
        int purchaseState = purchase.json.optInt("purchaseState", 1) != 4 ? 1 : 2;
        JSONObject json = purchase.json;
        if (purchaseState != 1) {
            Log.w("SampleAppBilling", "Found purchase, but not completed: " + purchase);
            return;
        }
        String rawOrderId = json.optString("orderId");
        // An empty or missing orderId becomes null rather than an empty string.
        String orderId = TextUtils.isEmpty(rawOrderId) ? null : rawOrderId;
        // A missing purchaseTime defaults to 0, which becomes the epoch date passed on.
        long purchaseTime = json.optLong("purchaseTime");
        double time = DateValues.fromDate(new Date(purchaseTime));
        // The lookup runs on a new thread so this callback returns without waiting on it.
        new Thread(new OldAccountFinder(time, orderId)).start();
    }

    /**
     * Posts a kind-28 RunnableAction wrapping this holder with zero delay, so it runs on a later
     * pass of the preview's queue instead of inside onResume.
     */
    @Override
    public void onResume() {
        ((CameraXActivity) this.payload).postDelayedOnPreview(new RunnableAction(28, this), 0L);
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.payload;
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemScaled(int position, float scaleFactor) {
    }

    /**
     * Null settings yield an already-completed task with a null result; otherwise the returned
     * task completes when both exception-event recording and report sending, run on the reporter's
     * executor, have completed.
     */
    @Override
    public ObservableTask sendCrashReports(Object settingsData) {
        AppSettings settings = (AppSettings) settingsData;
        CrashReporter reporter = ((CrashContext) this.payload).reporter;
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
            return TaskWaiter.completed(null);
        }
        return TaskWaiter.whenAll((List) Arrays.asList(new TaskResult[]{CrashReporter.recordExceptionEvents(reporter), reporter.reportSender.sendReports(null, (AnalyticsExecutor) reporter.workers.executor)}));
    }

    @Override
    public void onSearchQuery(String query) {
        ((CameraXActivity) this.payload).fixingFragment.onPhotoTaken(query, true);
    }

    /**
     * The previous edge-to-edge callback is removed before a new one is built for these insets, so
     * the sheet behavior never holds stale handlers.
     */
    @Override
    public WindowInsetsState onApplyWindowInsets(View view, WindowInsetsState windowInsets) {
        SheetDialog dialog = (SheetDialog) this.payload;
        EdgeToEdgeHandler previous = dialog.edgeCallback;
        if (previous != null) {
            dialog.behavior.Y.remove(previous);
        }
        (dialog.edgeCallback = new EdgeToEdgeHandler(dialog.container, windowInsets)).setWindow(dialog.getWindow());
        BottomSheetBehavior behavior = dialog.behavior;
        EdgeToEdgeHandler callback = dialog.edgeCallback;
        ArrayList callbacks = behavior.Y;
        // The contains check prevents duplicate registration if the same handler is already
        // present.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // Insets are returned unchanged; this listener only observes them.
        return windowInsets;
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.payload).getSource();
    }

    /**
     * Items are compared as Strings with equals; two nulls count as the same item and exactly one
     * null throws AssertionError.
     */
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ListDiffState state = (ListDiffState) this.payload;
        Object oldItem = ((List) state.oldItems).get(oldItemPosition);
        Object newItem = ((List) state.newItems).get(newItemPosition);
        if (oldItem != null && newItem != null) {
            Object itemCallback = ((DiffHost) state.host).settings.itemCallback;
            return ((String) oldItem).equals((String) newItem);
        }
        if (oldItem != null || newItem != null) {
            throw new AssertionError();
        }
        return true;
    }

    @Override
    public void onItemsReady(List items) {
        ((ItemsChangedListener) this.payload).onItemsChanged(items);
    }

    /**
     * Unlike areItemsTheSame, a single null item here returns false instead of throwing.
     */
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ListDiffState state = (ListDiffState) this.payload;
        Object oldItem = ((List) state.oldItems).get(oldItemPosition);
        Object newItem = ((List) state.newItems).get(newItemPosition);
        if (oldItem != null && newItem != null) {
            Object itemCallback = ((DiffHost) state.host).settings.itemCallback;
            return ((String) oldItem).equals((String) newItem);
        }
        return oldItem == null && newItem == null;
    }

    public void applyArc(float x, float y, float x1, float y1, int n) {
        ((DrawingContext) this.payload).getTransform().applyArc(x, y, x1, y1, n);
    }

    /**
     * The key is the default prefix plus a Kotlin-style class name: a String[] key, whose
     * component is not primitive, maps to the name kotlin.Array, so all such array types share one
     * key.
     */
    public ViewModelBase getViewModel(KotlinClassRef key) {
        ViewModelResolver viewModelResolver = (ViewModelResolver) this.payload;
        Map names = KotlinClassRef.names;
        Class javaClass = key.javaClass;
        String name;
        if (javaClass.isAnonymousClass() || javaClass.isLocalClass()) {
            name = null;
        } else if (javaClass.isArray()) {
            Class componentType = javaClass.getComponentType();
            String kotlinName;
            if (componentType.isPrimitive() && (kotlinName = ClassNameMapping.toKotlinName(componentType.getName())) != null) {
                name = kotlinName.concat("Array");
            } else {
                name = null;
            }
            if (name == null) {
                name = "kotlin.Array";
            }
        } else {
            // When ClassNameMapping has no entry, the canonical Java name is used.
            name = ClassNameMapping.toKotlinName(javaClass.getName());
            if (name == null) {
                name = javaClass.getCanonicalName();
            }
        }
        if (name != null) {
            return viewModelResolver.get(key, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name));
        }
        // Anonymous and local classes have no stable name, so they reach this failure; if it
        // returns, null is returned.
        ArgChecker.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                return "Bradford";
            case 28:
                // Kind 28 is the value set by the ContentInfo constructor, so this case always has
                // a ContentInfo payload.
                return "ContentInfoCompat{" + (ContentInfo) this.payload + "}";
            default:
                return super.toString();
        }
    }

    public Object getCharacteristic(CameraCharacteristics.Key key) {
        return ((CameraInfoImpl) this.payload).characteristics.get(key);
    }

    /**
     * Throws AssertionError when either item is null; otherwise it returns without a result.
     */
    public void checkItemPair(int oldItemPosition, int newItemPosition) {
        ListDiffState state = (ListDiffState) this.payload;
        Object oldItem = ((List) state.oldItems).get(oldItemPosition);
        Object newItem = ((List) state.newItems).get(newItemPosition);
        if (oldItem == null || newItem == null) {
            throw new AssertionError();
        }
        Object itemCallback = ((DiffHost) state.host).settings.itemCallback;
    }

    /**
     * The opener is stopped on every failure; the session is closed only when its state ordinal is
     * 3, 5 or 6 and the failure is not a cancellation, all under the session lock.
     */
    @Override
    public void onFailure(Throwable throwable) {
        synchronized (((CameraSession) this.payload).lock) {
            ((CameraSession) this.payload).opener.stop();
            int ordinal = ((CameraSession) this.payload).state.ordinal();
            if ((ordinal == 3 || ordinal == 5 || ordinal == 6) && !(throwable instanceof CancellationException)) {
                CameraLog.error("CaptureSession", "Opening session with fail " + ((CameraSession) this.payload).state, throwable);
                ((CameraSession) this.payload).finishClose();
            }
        }
    }

    /**
     * getResult throws RuntimeExecutionException when the task failed, which is logged and
     * reported as an error event instead of propagating.
     */
    @Override
    public void onAssetPackComplete(TaskResult task) {
        ModelRepository modelRepository = (ModelRepository) this.payload;
        try {
            com.google.android.play.core.assetpacks.bs packState = (com.google.android.play.core.assetpacks.bs) ((PackStateSet) task.getResult()).states
                    .get("quad_networks");
            // When no state exists for the pack, nothing is logged or requested.
            if (packState != null) {
                int status = packState.b;
                long total = 0L;
                // Statuses 0, 5 and 8 trigger a download request with total left at 0; status 2
                // reads total from d; status 3 reads it from f and requests again when that is 0;
                // any other status is logged with total 0.
                if (status != 0 && status != 5 && status != 8) {
                    if (status != 2) {
                        if (status == 3) {
                            total = packState.f;
                            if (total == 0L) {
                                Log.w("ORIN", "AssetsUtils.onComplete: asset pack download might be stuck");
                                AssetUtils.requestDownload(modelRepository, "quad_networks");
                            }
                        }
                    } else {
                        total = packState.d;
                    }
                } else {
                    AssetUtils.requestDownload(modelRepository, "quad_networks");
                }
                EventLogger.logEvent("ASSET_PACK_LOAD_STATUS", "Name", "quad_networks", "Status", status, "Total", total);
                Log.d("ORIN",
                        "Asset pack state Name=" + packState.a + " / Status=" + status + " / Total=" + total + " / State=" + packState);
            }
            return;
        } catch (RuntimeExecutionException exception) {
            exception.printStackTrace();
            EventLogger.logEvent("ASSET_PACK_LOAD_ERROR", "Name", "quad_networks", "Error", exception.getMessage());
            return;
        }
    }

    /**
     * The flag is ignored and payload stays null, so only methods that never touch payload work on
     * such an instance.
     */
    public TaggedHolder(int kind, boolean bl) {
        this.kind = kind;
    }

    /**
     * Delegates through the int overload, which ignores its number and supplies EmptyExtras.
     */
    public TaggedHolder(ModelStore store, ModelFactory factory) {
        this(store, factory, 0);
    }

    /**
     * Payload is a LooperHandler bound to the given looper, which getHandlerInstance takes from
     * its dedicated thread.
     */
    public TaggedHolder(Looper looper) {
        this.kind = 2;
        LooperHandler handler = new LooperHandler(looper);
        Looper.getMainLooper();
        this.payload = handler;
    }

    public TaggedHolder(int kind, Object object) {
        this.kind = kind;
        this.payload = object;
    }

    /**
     * Points at the settings file in the store's files directory, which readCachedSettings later
     * reads.
     */
    public TaggedHolder(FileStore fileStore) {
        this.kind = 16;
        this.payload = new File((File) fileStore.filesDir, "com.crashlytics.settings.json");
    }

    public TaggedHolder(ModelStore store, ModelFactory factory, int n) {
        this(store, factory, EmptyExtras.INSTANCE);
    }

    /**
     * Each holder gets its own resolver with a new SharedLock, so lookups through different
     * holders do not share that lock.
     */
    public TaggedHolder(ModelStore store, ModelFactory factory, ModelExtras extras) {
        this.kind = 3;
        ViewModelResolver resolver = new ViewModelResolver();
        resolver.store = store;
        resolver.factory = factory;
        resolver.extras = extras;
        resolver.lock = new SharedLock(13);
        this.payload = resolver;
    }

    /**
     * An owner that provides defaults supplies both factory and extras; any other owner falls back
     * to DefaultModelFactory and EmptyExtras.
     */
    public TaggedHolder(ModelStoreOwner owner) {
        this(owner.getViewModelStore(),
                owner instanceof DefaultFactoryProvider ? ((DefaultFactoryProvider) owner).getDefaultViewModelProviderFactory() : DefaultModelFactory.INSTANCE,
                owner instanceof DefaultFactoryProvider ? ((DefaultFactoryProvider) owner).getDefaultViewModelCreationExtras() : EmptyExtras.INSTANCE);
    }

    public TaggedHolder(ModelStoreOwner owner, ModelFactory factory) {
        this(owner.getViewModelStore(), factory,
                owner instanceof DefaultFactoryProvider ? ((DefaultFactoryProvider) owner).getDefaultViewModelCreationExtras() : EmptyExtras.INSTANCE);
    }

    /**
     * The string argument is ignored; only the crash context is kept for sendCrashReports.
     */
    public TaggedHolder(CrashContext crashContext, String string2) {
        this.kind = 29;
        this.payload = crashContext;
    }

    /**
     * Kind 28 is what toString checks to print the ContentInfoCompat form.
     */
    public TaggedHolder(ContentInfo contentInfo) {
        this.kind = 28;
        this.payload = contentInfo;
    }
}

/*
 * A single class stands in for many unrelated callbacks, using a kind tag and two untyped slots,
 * first and second, that each method casts to the types it expects. Constructors set kind and fill
 * the slots; every method then assumes the slots hold the objects its caller built them with, so a
 * mismatched instance fails with ClassCastException. The callbacks cover billing reconnection,
 * script event scopes, Crashlytics settings caching, photo edit completion, a WorkManager tag
 * query, resource and Gservices string lookups, ViewPager insets, and camera capture errors. Only
 * toString and get branch on kind.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsAnimation;

import androidx.camera.core.ImageCaptureException;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.internal.measurement.zzjk;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.FileUtils;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ten callback interfaces so that one instance type can be handed to any of them; which
 * methods make sense depends on which constructor built the instance.
 */
public final class TaggedDispatcher implements ValueSource, ActionListener, InsetsListener, FailureCallback, TaskContinuation, SuccessCallback, ScopeFactory, InstanceSource, LazyValue, BillingReconnectListener {

    /**
     * Set once per constructor (2, 6, 7, 8, 14, 17 or 18 here, or any value passed in); read only
     * by toString, which treats 7 specially, and get, which treats 9 specially.
     */
    public final int kind;
    /**
     * Mutable slots whose meaning depends on kind, e.g. lower and upper EdgeInsets for kind 7, two
     * TreeMaps of callbacks for kind 18.
     */
    public Object first;
    public Object second;

    /**
     * Keeps argument order, obj into first and obj2 into second; the boolean only tells this
     * overload apart from the three-argument one.
     */
    public TaggedDispatcher(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Reversed on purpose relative to the overload above: obj lands in second and obj2 in first,
     * so callers must pass the second-slot value first.
     */
    public TaggedDispatcher(int i, Object obj, Object obj2) {
        this.kind = i;
        this.second = obj;
        this.first = obj2;
    }

    @Override
    public PublishFormBinding next(ScriptValue scriptValue) {
        PublishFormBinding publishFormBinding = (PublishFormBinding) this.first;
        PublishFormBinding publishFormBinding2 = publishFormBinding.createChild();
        String str = (String) this.second;
        publishFormBinding2.declare(str, scriptValue);
        ((HashMap) publishFormBinding2.readOnly).put(str, Boolean.TRUE);
        return publishFormBinding2;
    }

    @Override
    public void onReconnectFinished(BillingResult billingResult) {
        BillingLogger.debug("BillingClient", "Reconnection finished with result: " + billingResult.responseCode);
        try {
            ((ResultCompleter) this.first).complete(billingResult);
        } catch (Throwable th) {
            BillingLogger.warn("BillingClient", "Exception setting completer.", th);
        }
        BillingClient billingClient = (BillingClient) this.second;
        if (billingClient.connectionListener != null) {
            DispatchTask dispatchTask = new DispatchTask(25, this, billingResult);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                dispatchTask.run();
            } else {
                billingClient.uiHandler.post(dispatchTask);
            }
        }
    }

    @Override
    public void onReconnectFailed() {
        BillingLogger.debug("BillingClient", "Reconnection attempt failed.");
        try {
            ((ResultCompleter) this.first).complete(BillingResults.RECONNECT_FAILED);
        } catch (Throwable th) {
            BillingLogger.warn("BillingClient", "Exception setting completer.", th);
        }
        BillingClient billingClient = (BillingClient) this.second;
        if (billingClient.connectionListener != null) {
            RunnableTask runnableTask = new RunnableTask(28, this);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnableTask.run();
            } else {
                billingClient.uiHandler.post(runnableTask);
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        ((CaptureSubmission) this.second).tracker.finish();
    }

    /**
     * Calls every callback in first, then every one in second, each in ascending key order with
     * the same EventWrapper. For callbacks in first, a result of code 2, or any non-numeric result
     * (treated as -1), restores the event state saved just before that call. Example: if key 1
     * edits the state and returns code 0, and key 5 returns a string, only key 5's edits are
     * undone.
     */
    public void runCallbacks(PublishFormBinding scope, EventContext eventContext) {
        EventWrapper eventWrapper = new EventWrapper(eventContext);
        TreeMap treeMap = (TreeMap) this.first;
        for (Integer key : (Set<Integer>) treeMap.keySet()) {
            // A fresh copy is taken before each call, so a rollback undoes only the current
            // callback and keeps the effects of earlier ones.
            EventState stateCopy = ((EventState) eventContext.state).clone();
            ScriptValue result = ((ScriptFunction) treeMap.get(key)).call(scope, Collections.singletonList(eventWrapper));
            int code = result instanceof NumericValue ? ResultCodes.fromValue(((NumericValue) result).value) : -1;
            // Codes 2 and -1 roll the event state back to the copy taken before the call
            if (code == 2 || code == -1) {
                eventContext.state = stateCopy;
            }
        }
        // No copy is taken for this map, so state changes made by these callbacks stay whatever
        // they return.
        TreeMap treeMap2 = (TreeMap) this.second;
        for (Integer key : (Set<Integer>) treeMap2.keySet()) {
            ScriptValue result = ((ScriptFunction) treeMap2.get(key)).call(scope, Collections.singletonList(eventWrapper));
            if (result instanceof NumericValue) {
                ResultCodes.fromValue(((NumericValue) result).value);
            }
        }
    }

    @Override
    public RunnableTask2 then(Object obj) throws InterruptedException, ExecutionException, JSONException {
        VideoViewBinding videoViewBinding = (VideoViewBinding) this.second;
        JSONObject settingsJson = (JSONObject) ((CrashlyticsExecutors) ((SettingsLoader) this.first).executors).executor
                .submit(new TaggedCallable(2, this)).get();
        if (settingsJson != null) {
            CachedSettings settings = ((AppComponentHolder) videoViewBinding.parser).parseSettings(settingsJson);
            long j = settings.expiresAt;
            TaggedHolder taggedHolder = (TaggedHolder) videoViewBinding.cacheStore;
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            FileWriter fileWriter = null;
            try {
                // expires_at is put into the JSON before writing, so the cached file carries its
                // own expiry; any write failure is only logged and the remaining steps still run.
                settingsJson.put("expires_at", j);
                fileWriter = new FileWriter((File) taggedHolder.payload);
                fileWriter.write(settingsJson.toString());
                fileWriter.flush();
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
            } finally {
                // Runs in every case, including when the FileWriter constructor threw and
                // fileWriter is still null.
                CloseUtils.closeOrLog(fileWriter, "Failed to close settings writer.");
            }
            VideoViewBinding.logJson(settingsJson, "Loaded settings: ");
            String str = ((AppData) videoViewBinding.appData).instanceId;
            Context context = (Context) videoViewBinding.context;
            // Mode 0 is Context.MODE_PRIVATE; this records which instance id the cached settings
            // belong to.
            SharedPreferences.Editor editorEdit = context.getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            editorEdit.putString("existing_instance_identifier", str);
            editorEdit.apply();
            ((AtomicReference) videoViewBinding.currentSettings).set(settings);
            ((SettingsTaskSource) ((AtomicReference) videoViewBinding.settingsSource).get()).trySetResult(settings);
        }
        // Always resolves to a completed null task; a null settingsJson just skips caching and
        // publishing.
        return TaskWaiter.forResult(null);
    }

    /**
     * z says whether the edit was accepted. oldQuadPath is set only on the first call, so the
     * pre-edit shot path survives repeated edits. On acceptance the old shot and thumbnail are
     * deleted, the edited quad replaces the current one in the list and on disk, and a back photo
     * links itself into its front quad. The editor is then disabled and faded out in both cases.
     */
    public void onEditDone(boolean z) {
        SinglePhotoActivity activity = (SinglePhotoActivity) this.second;
        ColorAdjuster colorAdjuster = (ColorAdjuster) this.first;
        if (activity.oldQuadPath == null) {
            activity.oldQuadPath = activity.currentQuad.getShotPath();
        }
        if (z) {
            // Read before currentQuad is replaced, so the list is rewritten to the file of the
            // quad being replaced.
            File quadsFile = activity.currentQuad.getQuadsFile();
            FileUtils.deleteFile(activity.currentQuad.getShotFile(), true);
            FileUtils.deleteFile(new File(activity.currentQuad.getThumbPath()), true);
            activity.currentQuad = activity.sharpyEditor.getEditedQuad();
            QuadRecord quadRecord = activity.currentQuad;
            // -1 stays -1 and any other value becomes 0; e.g. 3 becomes 0.
            quadRecord.setSharpy(quadRecord.sharpy != -1 ? 0 : -1);
            QuadRecord quadRecord2 = activity.currentQuad;
            quadRecord2.colorAdjuster = colorAdjuster;
            activity.quads.set(quadRecord2.index, quadRecord2);
            QuadRecord.writeQuads(quadsFile, activity.quads);
            activity.runWhenFullResReady(null, true);
            if (activity.isBackPhoto) {
                ArrayList<QuadRecord> arrayList = new ArrayList<>();
                QuadRecord.readQuads(new File(activity.frontQuadPath), arrayList);
                QuadRecord quadRecord3 = arrayList.get(activity.frontQuadIndex);
                String shotPath = activity.currentQuad.getShotPath();
                // Stores the path from its last "Photo" on, e.g. a path ending in /Photo_12.jpg
                // stores Photo_12.jpg; with no "Photo" in it, lastIndexOf gives -1 and substring
                // throws.
                quadRecord3.getInfo().put("BackPhotoFile", shotPath.substring(shotPath.lastIndexOf("Photo")));
                quadRecord3.saveQuads();
            }
        }
        activity.sharpyEditor.setEnabled(false);
        // 333 ms fade, delayed 1000 ms after an accepted edit and started at once otherwise;
        // ActivityAction 4 runs when it ends.
        activity.sharpyEditor.animate().setDuration(333L).setStartDelay(z ? 1000L : 0L).alpha(0.0f).withEndAction(new ActivityAction(activity, 4)).start();
    }

    /**
     * Returns the distinct tags of one work spec, keeping NULL tags as null entries. A null id
     * binds SQL NULL, and work_spec_id=NULL is never true, so the list is then empty. The cursor
     * and the pooled query are released in finally even if reading fails.
     */
    public ArrayList getTagsForWorkSpecId(String str) {
        DatabaseBase database = (WorkDatabase_Impl) this.first;
        BoundQuery query = BoundQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(query, null);
        ArrayList list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Looks the name up as a string resource in the package held in second; getIdentifier returns
     * 0 for an unknown name, which yields null instead of a NotFoundException.
     */
    public String getStringByName(String str) {
        Resources resources = (Resources) this.first;
        int identifier = resources.getIdentifier(str, "string", (String) this.second);
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    @Override
    public void onConfirmed() {
        FragmentDialogs.dismissAll(((FragmentActivity) this.first).getSupportFragmentManager());
        ((PendingAction) this.second).run();
    }

    /**
     * Looks up a Gservices key through a shared cache guarded by its own lock. The first call
     * creates the maps and a version token and registers a content observer; a set invalidated
     * flag clears every map and issues a new token. The provider is queried outside the lock, and
     * the answer is cached only if the token is unchanged, so a result fetched before an
     * invalidation is not stored.
     */
    public Object lookupString() {
        GservicesDelegateSupplier supplier = (GservicesDelegateSupplier) this.first;
        String key = (String) this.second;
        Context context = (Context) supplier.context;
        ContentResolver contentResolver = context.getContentResolver();
        GservicesCache cache = GservicesCacheHolder.cache;
        // Checked before the cache is touched, so a missing resolver neither initialises the cache
        // nor registers an observer.
        if (contentResolver == null) {
            Diagnostics.report("ContentResolver needed with GservicesDelegateSupplier.init()");
            return null;
        }
        Object version;
        synchronized (cache) {
            HashMap values = (HashMap) cache.values;
            AtomicBoolean invalidated = (AtomicBoolean) cache.invalidated;
            if (values == null) {
                invalidated.set(false);
                // Load factor 1.0 lets the map hold 16 entries before it resizes.
                cache.values = new HashMap<>(16, 1.0f);
                cache.version = new Object();
                contentResolver.registerContentObserver(GservicesUris.CONTENT_URI, true, new GservicesObserver(cache));
            } else if (invalidated.getAndSet(false)) {
                ((HashMap) cache.values).clear();
                ((HashMap) cache.derivedCache).clear();
                ((HashMap) cache.convertedCache).clear();
                ((HashMap) cache.decodedCache).clear();
                ((HashMap) cache.typedCache).clear();
                cache.version = new Object();
            }
            version = cache.version;
            if (((HashMap) cache.values).containsKey(key)) {
                return (String) ((HashMap) cache.values).get(key);
            }
        }
        String value;
        try {
            Uri uri = GservicesUris.CONTENT_URI;
            // An unstable client does not tie this process's life to the provider process.
            ContentProviderClient client = contentResolver.acquireUnstableContentProviderClient(uri);
            if (client == null) {
                throw new zzjk("Unable to acquire ContentProviderClient");
            }
            try {
                // The key goes in as the only selection argument; column 1 of the first row is the
                // value, and no row gives null.
                try (Cursor cursor = client.query(uri, null, null, new String[]{key}, null)) {
                    if (cursor == null) {
                        throw new zzjk("ContentProvider query returned null cursor");
                    }
                    value = cursor.moveToFirst() ? cursor.getString(1) : null;
                } catch (RemoteException e) {
                    throw new zzjk("ContentProvider query failed", e);
                }
            } finally {
                client.release();
            }
        } catch (zzjk e) {
            // Failures return null without caching, so the next call for the key queries the
            // provider again.
            return null;
        }
        if (value != null && value.equals(null)) {
            value = null;
        }
        // Only cache the result if the cache was not invalidated while querying
        synchronized (cache) {
            if (version == cache.version) {
                ((HashMap) cache.values).put(key, value);
            }
        }
        return value;
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        ViewPager viewPager = (ViewPager) this.second;
        WindowInsetsWrapper applied = TransitionNames.applyInsets(view, insets);
        if (applied.impl.isConsumed()) {
            return applied;
        }
        // The Rect from first is reused on every pass, and all four sides are overwritten before
        // the loop reads them.
        Rect rect = (Rect) this.first;
        rect.left = applied.getLeft();
        rect.top = applied.getTop();
        rect.right = applied.getRight();
        rect.bottom = applied.getBottom();
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            WindowInsetsWrapper childInsets = TransitionNames.dispatchInsets(viewPager.getChildAt(i), applied);
            rect.left = Math.min(childInsets.getLeft(), rect.left);
            rect.top = Math.min(childInsets.getTop(), rect.top);
            rect.right = Math.min(childInsets.getRight(), rect.right);
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
        }
        return applied.replace(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void onCaptureError(Throwable th) {
        CaptureSubmission submission = (CaptureSubmission) this.second;
        PendingCapture pendingCapture = (PendingCapture) this.first;
        if (((RequestState) pendingCapture.state).aborted) {
            return;
        }
        int requestId = ((CaptureStage) ((ArrayList) pendingCapture.stages).get(0)).getId();
        boolean z = th instanceof ImageCaptureException;
        CaptureNode captureNode = submission.node;
        if (z) {
            CaptureError captureError = new CaptureError(requestId, (ImageCaptureException) th);
            // getClass serves as a null check: a null node throws NullPointerException here before
            // any callback runs.
            captureNode.getClass();
            MainThreadCheck.verify();
            ((CaptureCallbacks) captureNode.callbacks).errorConsumer.accept(captureError);
        } else {
            CaptureError captureError2 = new CaptureError(requestId, new ImageCaptureException("Failed to submit capture request", th));
            captureNode.getClass();
            MainThreadCheck.verify();
            ((CaptureCallbacks) captureNode.callbacks).errorConsumer.accept(captureError2);
        }
        // Reached from both branches, so every reported error also ends the submission's tracker.
        submission.tracker.finish();
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 7:
                return "Bounds{lower=" + ((EdgeInsets) this.first) + " upper=" + ((EdgeInsets) this.second) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * kind 8: first holds the database that getTagsForWorkSpecId queries, and second an insert
     * adapter bound to it.
     */
    public TaggedDispatcher(WorkDatabase_Impl workDatabase_Impl) {
        this.kind = 8;
        this.first = workDatabase_Impl;
        this.second = new InsertAdapter(workDatabase_Impl, 6);
        new SharedStatement(workDatabase_Impl, 20);
    }

    /**
     * kind 7: converts both animation bounds up front; toString shows them.
     */
    public TaggedDispatcher(WindowInsetsAnimation.Bounds bounds) {
        this.kind = 7;
        this.first = EdgeInsets.from(bounds.getLowerBound());
        this.second = EdgeInsets.from(bounds.getUpperBound());
    }

    /**
     * kind 17: exactly one slot is non-null, first for a plain Messenger and second for the compat
     * proxy. Any other descriptor is logged and thrown as a RemoteException, so no instance is
     * built.
     */
    public TaggedDispatcher(IBinder iBinder) throws RemoteException {
        this.kind = 17;
        String interfaceDescriptor = iBinder.getInterfaceDescriptor();
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            this.first = new Messenger(iBinder);
            this.second = null;
        } else if (Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
            this.second = new MessengerCompatProxy(iBinder);
            this.first = null;
        } else {
            Log.w("MessengerIpcClient", "Invalid interface descriptor: ".concat(String.valueOf(interfaceDescriptor)));
            throw new RemoteException();
        }
    }

    /**
     * kind 6: onApplyWindowInsets works with this pager and its Rect.
     */
    public TaggedDispatcher(ViewPager viewPager) {
        this.kind = 6;
        this.second = viewPager;
        this.first = new Rect();
    }

    /**
     * kind 18: two empty TreeMaps, so runCallbacks does nothing until callbacks are added; their
     * integer keys set the call order.
     */
    public TaggedDispatcher() {
        this.kind = 18;
        this.first = new TreeMap();
        this.second = new TreeMap();
    }

    /**
     * kind 14: registers a listener bound to this on the change source, then starts first as an
     * empty set.
     */
    public TaggedDispatcher(TaggedHolder taggedHolder, ApngLoader apngLoader) {
        this.kind = 14;
        this.second = apngLoader;
        ViewListener viewListener = new ViewListener(0, this);
        ((ChangeSource) taggedHolder.payload).addListener(viewListener);
        this.first = new HashSet();
    }

    /**
     * kind 2: rejects a null context. The package name is taken from a known string resource, so
     * getStringByName searches the package that holds that resource.
     */
    public TaggedDispatcher(Context context) {
        this.kind = 2;
        ArgumentChecks.checkNotNull(context);
        Resources resources = context.getResources();
        this.first = resources;
        this.second = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 9:
                PackSessionStore sessionStore = (PackSessionStore) this.first;
                Bundle bundle = (Bundle) this.second;
                int i = bundle.getInt("session_id");
                // Session id 0, like an unknown id further down, gives TRUE without touching the
                // store.
                if (i == 0) {
                    return Boolean.TRUE;
                }
                if (sessionStore.sessions.containsKey(Integer.valueOf(i))) {
                    PackSession session = (PackSession) sessionStore.sessions.get(Integer.valueOf(i));
                    // Status 6 gives FALSE no matter what the bundle reports.
                    if (session.state.status == 6) {
                        return Boolean.FALSE;
                    }
                    List stringArrayList = bundle.getStringArrayList("pack_names");
                    if (stringArrayList != null && !stringArrayList.isEmpty()) {
                        // Only the first pack is checked: its status comes from the key formed
                        // from "status" and its name, and the result is TRUE when moving from the
                        // stored status to that one is not allowed.
                        return Boolean.valueOf(!PackStatusRules.isAllowed(session.state.status, bundle.getInt(BundleKeys.forPack("status", (String) stringArrayList.get(0)))));
                    }
                    // A known session with a missing or empty pack_names list is treated as an
                    // error rather than given a Boolean answer.
                    throw new PackSessionException("Session without pack received.");
                }
                return Boolean.TRUE;
            default:
                Object provided = ((ScopedProvider) this.first).provide();
                Context context = ((AppContextHolder) ((AppComponentHolder) this.second).appContext).context;
                ModelRepository modelRepository = (ModelRepository) provided;
                // Both extraction services are enabled before the repository is handed out.
                ComponentStates.enable(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.assetpacks.AssetPackExtractionService"));
                ComponentStates.enable(context.getPackageManager(), new ComponentName(context.getPackageName(), "com.google.android.play.core.assetpacks.ExtractionForegroundService"));
                CornerRadiusUtils.checkNotNullProvides(modelRepository);
                return modelRepository;
        }
    }
}

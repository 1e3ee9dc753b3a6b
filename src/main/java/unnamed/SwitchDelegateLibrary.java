/*
 * Routes callbacks from many single-method listener interfaces to one target object. Each instance
 * is built with an int type and an Object target. Every interface method casts target to the class
 * that call expects and forwards the call to it. The methods that serve several kinds (execute,
 * onImage, onFinish and a) switch on type to choose the target class and the action; the other
 * methods ignore type. The longest path is onFile: it parses a tensor file into a rule set, then
 * hands that rule set to each entry of the target list, downloading an entry's file first when
 * needed. An instance must be called only through the interface its type was built for, or the
 * cast throws ClassCastException.
 */
package unnamed;

// Methods of SwitchDelegate for the kinds nothing in the built program constructs (library callbacks R8
// had merged into it: adjust signature, intercom sheet, camera image readers, room open helper, rule
// files, event batches; the GenAI-consent result of a fragment holder; kind 26 of TaskRunner3Library).
// SwitchDelegate keeps kinds 9 (purchase restore), 10 (QR prompt delegate) and 14 (side menu items);
// these use classes that exist nowhere in the tree, so this file is left out of the build.

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.adjust.sdk.sig.d;
import com.adjust.sdk.sig.e2;
import com.adjust.sdk.sig.l2;
import com.adjust.sdk.sig.r0;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dordanor.colorize.R;
import io.intercom.android.sdk.activities.IntercomSheetActivity;
import io.intercom.android.sdk.fcm.IntercomFcmMessengerService;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both fields are final, so an instance keeps one pairing of kind and target for its whole life
 * and can be handed to any of the implemented interfaces.
 */
public final class SwitchDelegateLibrary implements Consumer, EventListener, Function, ImageListener, FileConsumer, PurchasesResponseListener, FetchListener, ResultCallback, AfterDismissCallback, Matcher, Task, Executable, Transformer, r0 {
    /**
     * Read only by execute, onImage, onFinish and a; each of them sends any value without its own
     * case to its default branch.
     */
    public final int type;
    /**
     * Its runtime class must match the cast in whichever callback is invoked; a mismatch fails
     * with ClassCastException at the call, not at construction.
     */
    public final Object target;
    
    public SwitchDelegateLibrary(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(final Object o) {
        ((Receiver)this.target).handle(o);
    }
    
    @Override
    public MappedValue apply(final Object o) {
        return (MappedValue)((Producer)this.target).invoke(o);
    }

    @Override
    public void onResult(final Object o) {
        IntercomSheetActivity.H((IntercomSheetActivity)this.target, (ActivityResult)o);
    }
    
    /**
     * Returns 1 only when the candidate's name equals the session name or the default name that
     * Utils derives for the session, and candidate.isMatch(session, false) also holds. For
     * example, a name that matches but fails isMatch yields 0.
     */
    @Override
    public int matches(final Object o) {
        final ZhSession zhSession = (ZhSession)this.target;
        final Candidate candidate = (Candidate)o;
        final String name = candidate.name;
        // A candidate whose name matches neither returns 0 here without isMatch being called.
        if (!name.equals(zhSession.name) && !name.equals(Utils.getDefaultName(zhSession))) {
            return 0;
        }
        return candidate.isMatch(zhSession, false) ? 1 : 0;
    }
    
    /**
     * Builds a new collection with CollectionUtils.plus and assigns it to Listeners.listeners
     * while holding Listeners.lock, so two adds that both take the lock cannot overwrite each
     * other's result.
     */
    public void addListener() {
        final Function2 listener = (Function2)this.target;
        synchronized (Listeners.lock) {
            Listeners.listeners = CollectionUtils.plus((Iterable)Listeners.listeners, listener);
        }
    }
    
    /**
     * The default kind sends every stored event that the query with filter 18 returns to the batch
     * sender, one at a time in iterator order. Kind 20 clears the dropped-event table and records
     * the metrics upload time. Both branches return null.
     */
    @Override
    public Object execute() {
        switch (this.type) {
            default: {
                final EventBatch eventBatch = (EventBatch)this.target;
                final Iterator iterator = eventBatch.store.query(new QueryFilter(18)).iterator();
                while (iterator.hasNext()) {
                    eventBatch.sender.send((StoredEvent)iterator.next(), 1, false);
                }
                return null;
            }
            case 20: {
                final EventStore eventStore = (EventStore)((VideoViewBinding)this.target).store;
                final SQLiteDatabase writableDatabase = eventStore.getWritableDatabase();
                // Both statements commit together or not at all. If either throws,
                // setTransactionSuccessful is skipped and endTransaction in the finally block
                // rolls the transaction back.
                writableDatabase.beginTransaction();
                try {
                    writableDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The upload time is concatenated straight into the SQL text as a number, not
                    // bound as a parameter.
                    writableDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.metrics.getUploadMs()).execute();
                    writableDatabase.setTransactionSuccessful();
                    return null;
                }
                finally {
                    writableDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Produces the no-backup open helper only when the config names a database.
     */
    @Override
    public OpenHelper transform(final OpenHelperConfig openHelperConfig) {
        final Context context = (Context)this.target;
        // These getClass calls serve only to throw NullPointerException early when context or
        // callback is null.
        context.getClass();
        final String name = openHelperConfig.name;
        final AdapterHolder callback = openHelperConfig.callback;
        callback.getClass();
        if (name != null && name.length() != 0) {
            return new NoBackupSQLiteOpenHelper(context, name, callback, true, true);
        }
        // A null or empty name goes to ArgChecker.fail; null is returned only if that call itself
        // returns.
        ArgChecker.fail("Must set a non-null database name to a configuration that uses the no backup directory.");
        return null;
    }
    
    /**
     * Releases one count of the target latch so that a thread awaiting it can proceed; the fetch
     * task itself is not read.
     */
    @Override
    public Object onComplete(final FetchTask fetchTask) {
        ((CountDownLatch)this.target).countDown();
        return null;
    }
    
    @Override
    public void onImage(final ImageReader imageReader) {
        switch (this.type) {
            case 6: {
                final FrameHandler frameHandler = (FrameHandler)this.target;
                // The pending count is raised under frameHandler.lock before onFrame runs, so
                // onFrame already sees the new frame counted.
                synchronized (frameHandler.lock) {
                    ++frameHandler.pending;
                }
                frameHandler.onFrame(imageReader);
                break;
            }
            default: {
                // Every type other than 6 pushes the newest image into the ZSL ring buffer; older
                // queued images are skipped by acquireLatestImage.
                final ZslControl zslControl = (ZslControl)this.target;
                zslControl.getClass();
                try {
                    final ImageFrame image = imageReader.acquireLatestImage();
                    // A null image means there is no new frame to enqueue.
                    if (image != null) {
                        zslControl.imageRingBuffer.enqueue(image);
                    }
                }
                catch (IllegalStateException ex) {
                    // An IllegalStateException from acquiring the image is logged and swallowed,
                    // so a failed frame only drops that frame.
                    Logger.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + ex.getMessage());
                }
                break;
            }
        }
    }
    
    /**
     * Does nothing unless both the bundle's GenAIConsent flag and the stored GenAIConsent
     * preference in "Cloud" are true. It then shows tokens as available when the stored
     * GenAIVideoTokens count is above 0, and as empty otherwise. For example, a count of 3 sets
     * VideoTokensAvailable and a count of 0 sets VideoTokensEmpty.
     */
    public void applyGenAiConsent(final Bundle bundle) {
        final FragmentHolder fragmentHolder = (FragmentHolder)this.target;
        if (!bundle.getBoolean("GenAIConsent") || !Prefs.get("Cloud").getBoolean("GenAIConsent", false)) {
            return;
        }
        final List tokens = GenAiConfig.tokens;
        if (Prefs.get("Cloud").getInt(0, "GenAIVideoTokens") > 0) {
            fragmentHolder.getViewModel().state.setData(VideoTokensAvailable.INSTANCE);
            return;
        }
        fragmentHolder.getViewModel().state.setData(VideoTokensEmpty.INSTANCE);
    }
    
    @Override
    public void onFile(final File file) {
        final ArrayList<RuleSetFile> list = (ArrayList<RuleSetFile>)this.target;
        file.getClass();
        final HashMap nameMapping = RuleSet.nameMapping;
        HashMap<String, Tensor> tensors = null;
        // When CrashShield lists SizedBufferPool as crashing, parsing is skipped, tensors stays
        // null, and no rule set is built or delivered.
        if (!CrashShield.crashingClasses.contains(SizedBufferPool.class)) {
            try {
                final InputStream inputStream = new FileInputStream(file);
                final DataInputStream dataInputStream = new DataInputStream(inputStream);
                final int available;
                final byte[] bytes;
                try {
                    // available() serves as the file length, and the whole file is read into one
                    // array before any parsing.
                    available = inputStream.available();
                    bytes = new byte[available];
                    dataInputStream.readFully(bytes);
                }
                finally {
                    dataInputStream.close();
                }
                // Layout: little-endian header length, JSON header mapping names to shapes, then float data
                if (available >= 4) {
                    // The first 4 bytes give the header length in little-endian order. For
                    // example, bytes 10 00 00 00 give 16, so the header occupies bytes 4 to 19 and
                    // the float data starts at offset 20.
                    final ByteBuffer headerBuffer = ByteBuffer.wrap(bytes, 0, 4);
                    headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    final int headerLength = headerBuffer.getInt();
                    int offset = headerLength + 4;
                    // If the file is shorter than the header claims, the header is not parsed and
                    // tensors stays null.
                    if (available >= offset) {
                        final JSONObject header = new JSONObject(new String(bytes, 4, headerLength, Charsets.DEFAULT));
                        final JSONArray names = header.names();
                        final int count = names.length();
                        final String[] keys = new String[count];
                        for (int i = 0; i < count; i++) {
                            keys[i] = names.getString(i);
                        }
                        // Sorting the names sets the order in which the data blocks are read. For
                        // example, a header {"b":[2],"a":[3,2]} reads a's 6 floats (24 bytes)
                        // first, then b's 2 floats (8 bytes) right after them.
                        if (count > 1) {
                            Arrays.sort(keys);
                        }
                        final HashMap<String, Tensor> parsed = new HashMap<>();
                        boolean complete = true;
                        for (final String key : keys) {
                            if (key == null) {
                                continue;
                            }
                            final JSONArray shapeArray = header.getJSONArray(key);
                            final int dimensions = shapeArray.length();
                            final int[] shape = new int[dimensions];
                            int size = 1;
                            // The element count is the product of the dimensions; an empty shape
                            // gives 1 element.
                            for (int j = 0; j < dimensions; j++) {
                                shape[j] = shapeArray.getInt(j);
                                size *= shape[j];
                            }
                            final int byteCount = size * 4;
                            final int end = offset + byteCount;
                            // If any tensor runs past the end of the data, complete becomes false
                            // and the whole parse is discarded, including tensors already read.
                            if (end > available) {
                                complete = false;
                                break;
                            }
                            final ByteBuffer dataBuffer = ByteBuffer.wrap(bytes, offset, byteCount);
                            dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            final Tensor tensor = new Tensor(shape);
                            dataBuffer.asFloatBuffer().get(tensor.data, 0, size);
                            parsed.put(key, tensor);
                            offset = end;
                        }
                        if (complete) {
                            tensors = parsed;
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
            catch (Throwable t) {
                // Other throwables are passed to CrashShield under SizedBufferPool.
                CrashShield.handleThrowable(t, SizedBufferPool.class);
            }
        }
        HashMap<String, Tensor> renamed = null;
        if (tensors != null) {
            renamed = new HashMap<>();
            Map mapping;
            // When RuleSet is listed as crashing, or reading its mapping throws, the tensor names
            // are kept unchanged.
            if (!CrashShield.crashingClasses.contains(RuleSet.class)) {
                try {
                    mapping = RuleSet.nameMapping;
                }
                catch (Throwable t) {
                    CrashShield.handleThrowable(t, RuleSet.class);
                    mapping = null;
                }
            }
            else {
                mapping = null;
            }
            for (final Map.Entry<String, Tensor> entry : tensors.entrySet()) {
                String key = entry.getKey();
                // A name found in the mapping is replaced by its mapped value; names absent from
                // the mapping are kept as they are. A name that maps to null abandons the whole
                // renaming, so no rule set is built.
                if (mapping != null && mapping.containsKey(entry.getKey())) {
                    key = (String)mapping.get(entry.getKey());
                    if (key == null) {
                        renamed = null;
                        break;
                    }
                }
                renamed.put(key, entry.getValue());
            }
        }
        RuleSet ruleSet;
        if (renamed != null) {
            try {
                // A constructor exception leaves ruleSet null, which skips the delivery loop
                // below.
                ruleSet = new RuleSet(renamed);
            }
            catch (Exception ex) {
                ruleSet = null;
            }
        }
        else {
            ruleSet = null;
        }
        if (ruleSet != null) {
            for (final RuleSetFile ruleSetFile : list) {
                final StringBuilder sb = new StringBuilder();
                sb.append(ruleSetFile.prefix);
                sb.append('_');
                final String suffix = ruleSetFile.suffix;
                // The local file name is built from the entry's prefix, an underscore, its suffix
                // and "_rule", inside SizedBufferPool's directory.
                final String concat = StringUtils.concat(sb, suffix, "_rule");
                final String url = ruleSetFile.url;
                // ClickBinding kind 14 carries the entry and the shared rule set and acts as the
                // file consumer for that entry.
                final ClickBinding clickBinding = new ClickBinding(14, (Object)ruleSetFile, ruleSet);
                final File file2 = new File(SizedBufferPool.getDirectory(), concat);
                // The file is downloaded only when the entry has a url and the local file is
                // missing. Otherwise the path goes straight to onFile, even when no file exists
                // there and no url is given.
                if (url != null && !file2.exists()) {
                    new FileDownloadTask(url, file2, (FileConsumer)clickBinding).execute(new String[0]);
                }
                else {
                    clickBinding.onFile(file2);
                }
            }
        }
    }
    
    @Override
    public void onFinish(final FetchTask fetchTask) {
        switch (this.type) {
            case 1: {
                IntercomFcmMessengerService.b((Application)this.target, fetchTask);
                break;
            }
            // Completes the holder's completer with a null result.
            case 23: {
                ((CompleterHolder)this.target).completer.set(null);
                break;
            }
            case 22: {
                IntentHandler.handle((Intent)this.target);
                break;
            }
            // Every other type cancels the scheduled future without interrupting it if it is
            // already running.
            default: {
                ((ScheduledFuture)this.target).cancel(false);
                break;
            }
        }
    }
    
    @Override
    public Object provide(final Object o) {
        return ((Factory)this.target).invoke(o);
    }
    
    /**
     * The default type unboxes o, so o must be a non-null Integer. Type 28 passes o on uncast.
     */
    @Override
    public Object a(final Object o) {
        switch (this.type) {
            default: {
                return e2.a((l2)this.target, ((Integer)o).intValue());
            }
            case 28: {
                return d.a((d)this.target, o);
            }
        }
    }
}

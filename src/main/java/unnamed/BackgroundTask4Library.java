/*
 * Runs one job chosen by taskType, with every input read from the same five Object fields. The
 * jobs cover measurement-service calls, WorkManager progress, asset-pack status, menus, sharing
 * and logging requests. Each constructor fills those fields in its own arrangement, so each branch
 * of run casts them to match the constructor that set its kind; a mismatch fails with
 * ClassCastException only when the job runs. Kinds 14 to 17 go to private helpers, and the rest
 * are handled inline. Kinds 13 and 17 and the default branch each build a RuleInput whose language
 * tags come from a list cached once per owning class, under that class's lock.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.internal.measurement.zzmr;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.play.core.common.LocalTestingException;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * BackgroundTask4's library kinds (2-18: Play services measurement, WorkManager progress, play-core,
 * barcode logging, datastore and menu internals) and their helpers and constructors, which no present
 * app caller builds: kept here unchanged, out of the build.
 */
public final class BackgroundTask4Library implements Runnable {
   /**
    * What each field holds depends on taskType. Kind 14, for instance, keeps its BundleCallback2
    * in dataArg and the event in callbackArg, while kind 12 keeps its callback in dataArg but its
    * second string in callbackArg.
    */
   public final Object dataArg;
   public final Object targetArg;
   public final int taskType;
   public final Object stringArg;
   public final Object callbackArg;

   /**
    * Has the connected remote service bundle the event, and answers callback through the
    * provider's sender in the finally block. When there is no remote service, or the call throws
    * RemoteException, result stays null and that null is what the callback gets.
    */
   private void sendEventToService() {
      BundleCallback2 callback = (BundleCallback2) this.dataArg;
      MeasurementService service = (MeasurementService) this.targetArg;
      byte[] result = null;
      try {
         SessionService remote = service.remoteService;
         if (remote != null) {
            MessageEnvelope event = (MessageEnvelope) this.callbackArg;
            result = remote.bundleEvent((String) this.stringArg, event);
            // Runs only after the remote call has returned normally, never on the failure paths.
            service.onRemoteCallCompleted();
         } else {
            ServiceLogger logger = ((AppMeasurementProvider) service.provider).logger;
            AppMeasurementProvider.checkLogger(logger);
            logger.error.log("Discarding data. Failed to send event to service to bundle");
         }
      } catch (RemoteException e) {
         ServiceLogger logger = ((AppMeasurementProvider) service.provider).logger;
         AppMeasurementProvider.checkLogger(logger);
         logger.error.logWithValue("Failed to send event to the service to bundle", e);
      } finally {
         // The callback always receives a result, empty when bundling failed
         ResultSender sender = ((AppMeasurementProvider) service.provider).sender;
         AppMeasurementProvider.checkComponent(sender);
         sender.deliverBytes(callback, result);
      }
   }

   /**
    * Builds the RuleInput for the request named requestName and dispatches holder through the
    * detector's dispatcher. The label comes from the builder's source and falls back to "NA" when
    * there is no source or its label is null or empty.
    */
   private void sendLocaleRequest() {
      BarcodeDetectorWrapper detector = (BarcodeDetectorWrapper) this.callbackArg;
      AdapterHolder holder = (AdapterHolder) this.dataArg;
      RequestOptions options = (RequestOptions) this.targetArg;
      String requestName = (String) this.stringArg;
      SyncStore builder = (SyncStore) holder.builder;
      builder.options = options;
      SourceInfo source = (SourceInfo) builder.source;
      String label;
      if (source != null) {
         label = source.label;
         int constant = LoggerConstants.value;
         if (label == null || label.isEmpty()) {
            label = "NA";
         }
      } else {
         label = "NA";
      }

      RuleInput input = new RuleInput();
      input.primaryId = detector.primaryId;
      input.secondaryId = detector.secondaryId;
      LocaleTagList tags;
      // The class lock means only one thread builds the tag list. Once cached, the list is reused
      // by every later call, so locale changes after that point are not picked up here.
      synchronized (BarcodeDetectorWrapper.class) {
         tags = BarcodeDetectorWrapper.cachedLanguageTags;
         if (tags == null) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            LocaleListHolder localeList = new LocaleListHolder(new PlatformLocales(locales));
            Object[] values = new Object[4];
            int index = 0;
            int count = 0;
            // Collects the language tag of each system locale into values, growing the array as
            // needed. Example: the fifth tag finds length 4, so capacity becomes 4 + 2 + 1 = 7,
            // and the eighth then gives 7 + 3 + 1 = 11. A negative capacity from int overflow is
            // raised to Integer.MAX_VALUE.
            while (index < localeList.size()) {
               Locale locale = localeList.get(index);
               LocaleSupport support = LocaleDefaults.instance;
               String tag = locale.toLanguageTag();
               // getClass throws NullPointerException if a locale gave a null tag, so a null never
               // reaches the array.
               tag.getClass();
               int newCount = count + 1;
               int length = values.length;
               if (length < newCount) {
                  // Grow by half plus one, falling back to twice the highest bit
                  int capacity = length + (length >> 1) + 1;
                  if (capacity < newCount) {
                     int highestOneBit = Integer.highestOneBit(count);
                     capacity = highestOneBit + highestOneBit;
                  }
                  if (capacity < 0) {
                     capacity = Integer.MAX_VALUE;
                  }
                  values = Arrays.copyOf(values, capacity);
               }
               values[count] = tag;
               index++;
               count = newCount;
            }
            LocaleTagListMarker marker = LocaleTagListBase.marker;
            // With no locales, the shared EMPTY list is cached instead of a new zero-length list.
            if (count == 0) {
               tags = LocaleTagList.EMPTY;
            } else {
               tags = new LocaleTagList(count, values);
            }
            BarcodeDetectorWrapper.cachedLanguageTags = tags;
         }
      }
      input.languageTags = tags;
      input.enabled = Boolean.TRUE;
      input.label = label;
      input.requestName = requestName;
      // The override version wins when present; otherwise versionSource supplies it.
      input.version = detector.versionOverride.isPresent() ? (String) detector.versionOverride.get() : detector.versionSource.get();
      input.code = 10;
      input.settings = detector.settings;
      holder.ruleInput = input;
      detector.dispatcher.dispatch(holder);
   }

   /**
    * Asks the remote service for trigger URIs while holding the lock of reference, passing a
    * TriggerCallback built from the service and reference. When not connected it only logs. After
    * a RemoteException it also calls notifyAll on reference, which Java allows only because this
    * thread holds that lock.
    */
   private void requestTriggerUris() {
      MeasurementService service = (MeasurementService) this.stringArg;
      AtomicReference reference = (AtomicReference) this.callbackArg;
      SessionKey key = (SessionKey) this.dataArg;
      Bundle bundle = (Bundle) this.targetArg;
      synchronized (reference) {
         try {
            SessionService remote = service.remoteService;
            if (remote != null) {
               remote.requestTriggerUris(key, bundle, new TriggerCallback(service, reference));
               service.onRemoteCallCompleted();
               return;
            }
            ServiceLogger logger = ((AppMeasurementProvider) service.provider).logger;
            AppMeasurementProvider.checkLogger(logger);
            logger.error.log("Failed to request trigger URIs; not connected to service");
            return;
         } catch (RemoteException e) {
            ServiceLogger logger = ((AppMeasurementProvider) service.provider).logger;
            AppMeasurementProvider.checkLogger(logger);
            logger.error.logWithValue("Failed to request trigger URIs; remote exception", e);
            reference.notifyAll();
            return;
         }
      }
   }

   /**
    * Same shape as requestTriggerUris, but for the upload batches of key and request: a
    * BatchCallback takes the place of the trigger callback, with the same notifyAll after a
    * RemoteException.
    */
   private void requestUploadBatches() {
      MeasurementService service = (MeasurementService) this.stringArg;
      AtomicReference reference = (AtomicReference) this.callbackArg;
      SessionKey key = (SessionKey) this.dataArg;
      ObserverRequest request = (ObserverRequest) this.targetArg;
      synchronized (reference) {
         try {
            SessionService remote = service.remoteService;
            if (remote != null) {
               remote.requestUploadBatches(key, request, new BatchCallback(service, reference));
               service.onRemoteCallCompleted();
               return;
            }
            ServiceLogger logger = ((AppMeasurementProvider) service.provider).logger;
            AppMeasurementProvider.checkLogger(logger);
            logger.error.log("[sgtm] Failed to get upload batches; not connected to service");
            return;
         } catch (RemoteException e) {
            ServiceLogger logger = ((AppMeasurementProvider) service.provider).logger;
            AppMeasurementProvider.checkLogger(logger);
            logger.error.logWithValue("[sgtm] Failed to get upload batches; remote exception", e);
            reference.notifyAll();
            return;
         }
      }
   }

   @Override
   public final void run() {
      // Declared outside the switch: only kind 7 sums total, and index is the locale loop counter
      // of kind 13 and the default branch. It starts at 0 because only one branch runs per call.
      long total = 0L;
      int index = 0;
      switch (this.taskType) {
         // Closes the open submenu of entry, if any, with closingSubMenu set only for that close.
         // It then performs the item's action with flag 4 when the item is enabled and has a
         // submenu.
         case 2: {
            CascadingMenu menu = (CascadingMenu) ((CacheHolder) this.targetArg).owner;
            MenuItemLike item = (MenuItemLike) this.callbackArg;
            ParsedEntry entry = (ParsedEntry) this.stringArg;
            if (entry != null) {
               menu.closingSubMenu = true;
               entry.menu.close(false);
               menu.closingSubMenu = false;
            }
            if (item.isEnabled() && item.hasSubMenu()) {
               ((MenuModel) this.dataArg).performItemAction(item, null, 4);
            }
            return;
         }
         // Downloads the image at the URL in stringArg and scales it to a square of 50 times the
         // layout density (density 3.0 gives 150 by 150). It circle-crops the result and posts a
         // DispatchTask that puts it in the ImageView. Any failure, including the null bitmap
         // BitmapFactory returns for undecodable data, is caught, and nothing is posted.
         case 3:
            try {
               Log.d("devlog", "start load");
               Bitmap bitmap;
               try (InputStream in = new URL((String) this.stringArg).openStream()) {
                  bitmap = BitmapFactory.decodeStream(in);
               }
               int size = (int) (50.0F * ((FormLayout) this.targetArg).density);
               Bitmap cropped = FormLayout.circleCrop(Bitmap.createScaledBitmap(bitmap, size, size, true));
               ((Handler) this.callbackArg).post(new DispatchTask(13, (ImageView) this.dataArg, cropped));
            } catch (Exception e) {
               Log.e("Error", e.getMessage());
               e.printStackTrace();
            }
            return;
         // Shares the photos through SharePhotosHelper, then logs how many were shared under
         // SHARE_UNKNOWN.
         case 4: {
            ShareSinglePhotoActivity activity = (ShareSinglePhotoActivity) this.stringArg;
            androidx.fragment.app.t host = (androidx.fragment.app.t) this.callbackArg;
            AlbumProcessor processor = (AlbumProcessor) this.dataArg;
            List photos = (List) this.targetArg;
            SharePhotosHelper.sharePhotosToPackage(activity, host, processor, photos, null);
            EventLogger.logValue(photos.size(), "SHARE_UNKNOWN");
            return;
         }
         // The start state is applied to the view before the animator starts, so the animation
         // begins from those values.
         case 5:
            ViewTransitions.applyStart((View) this.stringArg, (TransitionSpec) this.callbackArg, (TaggedDispatcher) this.dataArg);
            ((ValueAnimator) this.targetArg).start();
            return;
         // Stores a worker's progress inside a transaction on the work database. A missing work
         // spec throws, and the catch turns that into a failed future. A spec that is not RUNNING
         // is only logged. On both paths that do not throw, the future completes with null.
         case 6: {
            Controller future = (Controller) this.dataArg;
            UUID id = (UUID) this.stringArg;
            String workSpecId = id.toString();
            AppLogger logger = AppLogger.getInstance();
            String tag = ProgressUpdater.TAG;
            String idText = String.valueOf(id);
            ProgressData progress = (ProgressData) this.callbackArg;
            logger.debug(tag, "Updating progress for " + idText + " (" + progress + ")");
            ProgressUpdater updater = (ProgressUpdater) this.targetArg;
            BaseDatabase database = updater.workDatabase;
            WorkDatabase workDatabase = updater.workDatabase;
            // database and workDatabase read the same field, so this begin pairs with the
            // endTransaction calls on workDatabase further down.
            database.beginTransaction();
            try {
               WorkSpecRecord workSpec = ((WorkSpecStore) workDatabase.workSpecDao()).getWorkSpec(workSpecId);
               if (workSpec == null) {
                  throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
               }
               if (workSpec.state == WorkState.RUNNING) {
                  // The progress row goes in through its own nested transaction on the progress
                  // store's database, which is ended in finally whether or not the insert
                  // succeeds.
                  ProgressRecord record = new ProgressRecord(workSpecId, progress);
                  ProgressStore progressStore = (ProgressStore) workDatabase.workProgressDao();
                  BaseDatabase progressDatabase = (WorkDatabase_Impl) progressStore.database;
                  progressDatabase.assertNotSuspendingTransaction();
                  progressDatabase.beginTransaction();
                  try {
                     ((EntityInserter) progressStore.inserter).insert(record);
                     progressDatabase.setTransactionSuccessful();
                  } finally {
                     progressDatabase.endTransaction();
                  }
               } else {
                  AppLogger.getInstance().info(tag,
                        "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
               }
               future.complete(null);
               workDatabase.setTransactionSuccessful();
            } catch (Throwable e) {
               try {
                  AppLogger.getInstance().error(ProgressUpdater.TAG, "Error updating Worker progress", e);
                  future.fail(e);
               } catch (Throwable inner) {
                  workDatabase.endTransaction();
                  throw inner;
               }
            }
            workDatabase.endTransaction();
            return;
         }
         // Builds an asset-pack status for each name: status 4 when the file store holds the pack,
         // and 8 when it does not or the lookup throws IOException. The first
         // LocalTestingException from getPackStatus goes to sink.onError, and no result is sent.
         // Otherwise sink receives the summed total and a map keyed by pack name; an empty list
         // gives total 0 and an empty map.
         case 7: {
            PackStatusSource source = (PackStatusSource) this.stringArg;
            List packNames = (List) this.callbackArg;
            ColorizationStatusHandler handler = (ColorizationStatusHandler) this.dataArg;
            ResultSink sink = (ResultSink) this.targetArg;
            HashMap statuses = new HashMap<>();
            for (String packName : (List<String>) packNames) {
               FileStore store = handler.packContext.fileStore;
               store.getClass();
               try {
                  store.contains(packName);
               } catch (IOException ignored) {
               }
               int status;
               try {
                  if (store.contains(packName) != null) {
                     status = 4;
                  } else {
                     status = 8;
                  }
               } catch (IOException e) {
                  status = 8;
               }
               com.google.android.play.core.assetpacks.bs packStatus;
               try {
                  packStatus = source.getPackStatus(status, packName);
               } catch (LocalTestingException e) {
                  sink.onError(e);
                  return;
               }
               total += packStatus.e;
               statuses.put(packName, packStatus);
            }
            sink.onResult(new PackStatusResult(total, statuses));
            return;
         }
         // Hands the client the queued upload batches of appId, up to the MAX_QUEUED_BATCHES flag.
         // It skips any batch whose destination canUploadTo rejects, whose retry count exceeds
         // MAX_RETRY_COUNT, or whose backoff has not yet passed.
         case 8: {
            ServiceBinder binder = (ServiceBinder) this.callbackArg;
            String appId = (String) this.stringArg;
            ObserverRequest request = (ObserverRequest) this.dataArg;
            ObserverCallback callback = (ObserverCallback) this.targetArg;
            ResponseHandler handler = binder.handler;
            handler.ensureRunning();
            handler.getScheduler().ensureWorkerThread();
            handler.ensureSetup();
            EventStore store = handler.store;
            ResponseHandler.checkInitialized(store);
            List batches = store.getQueuedBatches(appId, request, (Integer) FeatureFlags.MAX_QUEUED_BATCHES.get(null));
            ArrayList parcels = new ArrayList<>();
            for (QueuedBatch batch : (List<QueuedBatch>) batches) {
               String url = batch.url;
               long lastUploadMillis = batch.lastUploadMillis;
               long rowId = batch.rowId;
               if (!handler.canUploadTo(appId, url)) {
                  handler.getLogger().verbose
                        .logWithValues("[sgtm] batch skipped due to destination in backoff. appId, rowId, url", appId, rowId,
                        batch.url);
                  continue;
               }
               int retries = batch.retryCount;
               // A retry count of 0 skips the backoff check, so a batch that was never retried
               // goes out at once.
               if (retries > 0) {
                  if (retries > ((Integer) FeatureFlags.MAX_RETRY_COUNT.get(null)).intValue()) {
                     handler.getLogger().verbose
                           .logWithValues("[sgtm] batch skipped waiting for next retry. appId, rowId, lastUploadMillis",
                           appId, rowId, lastUploadMillis);
                     continue;
                  }
                  // Example: with retryCount 3 and a base of 60000 ms, retries becomes 2 and the
                  // delay is min(4 × 60000, max) = 240000 ms. The batch is then skipped until 240
                  // seconds after lastUploadMillis.
                  long baseDelay = (Long) FeatureFlags.RETRY_BASE_MILLIS.get(null);
                  retries--;
                  // Exponential backoff, capped at the configured maximum
                  long delay = Math.min((1L << retries) * baseDelay, ((Long) FeatureFlags.RETRY_MAX_MILLIS.get(null)).longValue());
                  handler.getClock().getClass();
                  if (System.currentTimeMillis() < lastUploadMillis + delay) {
                     handler.getLogger().verbose
                           .logWithValues("[sgtm] batch skipped waiting for next retry. appId, rowId, lastUploadMillis",
                           appId, rowId, lastUploadMillis);
                     continue;
                  }
               }
               Bundle headers = new Bundle();
               for (Map.Entry entry : (Set<Map.Entry>) batch.headers.entrySet()) {
                  headers.putString((String) entry.getKey(), (String) entry.getValue());
               }
               long batchRowId = batch.rowId;
               PayloadBytes payload = batch.payload;
               String batchUrl = batch.url;
               UploadType uploadType = batch.uploadType;
               long creationMillis = batch.creationMillis;
               BatchParcel parcel = new BatchParcel(batchRowId, payload.toByteArray(), batchUrl, headers, uploadType.code(), creationMillis, "");
               // The stored payload is parsed again so that the upload timestamp of every bundle
               // can be set to now; copyOnWrite runs before each change to a builder's instance. A
               // payload that fails to parse is logged and left out of the reply, rather than
               // ending the whole request.
               try {
                  MessageBuilder batchBuilder = (BatchBuilder) Serializer.mergeFrom(Batch.newBuilder(), parcel.data);
                  for (int i = 0; i < ((Batch) batchBuilder.instance).getBundleCount(); i++) {
                     MessageBuilder bundleBuilder = (BundleBuilder) ((Batch) batchBuilder.instance).getBundle(i).toBuilder();
                     handler.getClock().getClass();
                     long currentTimeMillis = System.currentTimeMillis();
                     bundleBuilder.copyOnWrite();
                     ((EventBundle) bundleBuilder.instance).setUploadTimestamp(currentTimeMillis);
                     batchBuilder.copyOnWrite();
                     ((Batch) batchBuilder.instance).setBundle(i, (EventBundle) bundleBuilder.build());
                  }
                  parcel.data = ((Batch) batchBuilder.build()).toByteArray();
                  // The readable description is built only when verbose logging (level 2) is
                  // enabled for the logger's tag.
                  if (Log.isLoggable(handler.getLogger().getLogTag(), 2)) {
                     Serializer serializer = handler.serializer;
                     ResponseHandler.checkInitialized(serializer);
                     parcel.description = serializer.describe((Batch) batchBuilder.build());
                  }
               } catch (zzmr e) {
                  handler.getLogger().warning.logWithValue("Failed to parse queued batch. appId", appId);
                  continue;
               }
               parcels.add(parcel);
            }
            BatchList batchList = new BatchList(parcels);
            // A RemoteException from the client is only logged.
            try {
               callback.onBatches(batchList);
               handler.getLogger().verbose.logValues(appId, parcels.size(), "[sgtm] Sending queued upload batches to client. appId, count");
            } catch (RemoteException e) {
               handler.getLogger().error.logValues(appId, e, "[sgtm] Failed to return upload batches for app");
            }
            return;
         }
         // Both paths first check the worker thread and initialization. Bundling goes ahead only
         // when the availability check for 12451000 returns 0. Any other status answers the
         // callback at once with an empty byte array, instead of leaving it waiting.
         case 9: {
            MeasurementService service = ((AppMeasurementDynamiteService) this.targetArg).c.getMeasurementService();
            BundleCallback2 callback = (BundleCallback2) this.callbackArg;
            MessageEnvelope event = (MessageEnvelope) this.dataArg;
            String name = (String) this.stringArg;
            service.ensureWorkerThread();
            service.ensureInitialized();
            AppMeasurementProvider provider = (AppMeasurementProvider) service.provider;
            MeasurementComponent component = provider.sender;
            AppMeasurementProvider.checkComponent(component);
            AppMeasurementProvider componentProvider = (AppMeasurementProvider) component.provider;
            if (ServiceAvailability.instance.getStatus(componentProvider.context, 12451000) != 0) {
               ServiceLogger logger = provider.logger;
               AppMeasurementProvider.checkLogger(logger);
               logger.warning.log("Not bundling data. Service unavailable or out of date");
               ResultSender sender = provider.sender;
               AppMeasurementProvider.checkComponent(sender);
               sender.deliverBytes(callback, new byte[0]);
            } else {
               service.runOnService(new BackgroundTask4(service, event, name, callback));
            }
            return;
         }
         // Saves or clears the default event parameters of appId. An empty params Bundle deletes
         // the app's row only when the CLEAR_EMPTY_DEFAULT_PARAMS flag is on; with the flag off,
         // the empty set is serialized and stored like any other.
         case 10: {
            ServiceBinder binder = (ServiceBinder) this.callbackArg;
            Bundle params = (Bundle) this.dataArg;
            String appId = (String) this.stringArg;
            SessionKey key = (SessionKey) this.targetArg;
            ResponseHandler handler = binder.handler;
            boolean clearWhenEmpty = handler.getConfig().isEnabled(null, FeatureFlags.CLEAR_EMPTY_DEFAULT_PARAMS);
            if (params.isEmpty() && clearWhenEmpty) {
               EventStore store = handler.store;
               ResponseHandler.checkInitialized(store);
               store.ensureWorkerThread();
               store.ensureInitialized();
               try {
                  store.getDatabase().execSQL("delete from default_event_params where app_id=?", new String[]{appId});
               } catch (SQLiteException e) {
                  ServiceLogger logger = ((AppMeasurementProvider) store.provider).logger;
                  AppMeasurementProvider.checkLogger(logger);
                  logger.error.logWithValue("Error clearing default event params", e);
               }
            } else {
               EventStore store = handler.store;
               ResponseHandler.checkInitialized(store);
               AppMeasurementProvider provider = (AppMeasurementProvider) store.provider;
               store.ensureWorkerThread();
               store.ensureInitialized();
               AppMeasurementProvider eventProvider = (AppMeasurementProvider) store.provider;
               EventParams eventParams = new EventParams(eventProvider, "", appId, "dep", 0L, 0L, params);
               Serializer serializer = store.owner.serializer;
               ResponseHandler.checkInitialized(serializer);
               // The Bundle is stored as the bytes of the serialized event proto, and their size
               // is logged.
               byte[] data = serializer.toEventProto(eventParams).toByteArray();
               ServiceLogger logger = provider.logger;
               AppMeasurementProvider.checkLogger(logger);
               logger.verbose.logValues(appId, data.length, "Saving default event parameters, appId, data size");
               ContentValues values = new ContentValues();
               values.put("app_id", appId);
               values.put("parameters", data);
               try {
                  // Conflict mode 5 is SQLiteDatabase.CONFLICT_REPLACE, so a conflicting row is
                  // replaced. A return of -1 means the insert failed, and that is only logged.
                  if (store.getDatabase().insertWithOnConflict("default_event_params", null, values, 5) == -1L) {
                     AppMeasurementProvider.checkLogger(logger);
                     logger.error.logWithValue("Failed to insert default event parameters (got -1). appId", ServiceLogger.wrapAppId(appId));
                  }
               } catch (SQLiteException e) {
                  AppMeasurementProvider.checkLogger(logger);
                  logger.error.logValues(ServiceLogger.wrapAppId(appId), e, "Error storing default event parameters. appId");
               }
               EventStore queryStore = handler.store;
               ResponseHandler.checkInitialized(queryStore);
               String[] args = new String[2];
               args[0] = appId;
               long timestamp = key.timestampMillis;
               // Example: if only "_s" was logged since timestamp, the first count is 0 and the
               // second 1, so the saved parameters are backfilled. A single "purchase" event, or
               // no events at all, returns without a backfill. The pattern '!_%' matches names
               // starting with an underscore because ! escapes the wildcard.
               try {
                  args[1] = String.valueOf(timestamp);
                  // Backfill only when only internal events were logged since the timestamp
                  if (queryStore.queryLong("select count(*) from raw_events where app_id=? and timestamp >= ? and name not like '!_%' escape '!' limit 1;",
                        args, 0L) > 0L
                        || queryStore.queryLong("select count(*) from raw_events where app_id=? and timestamp >= ? and name like '!_%' escape '!' limit 1;",
                        new String[]{appId, String.valueOf(timestamp)}, 0L) <= 0L) {
                     return;
                  }
               } catch (SQLiteException e) {
                  ServiceLogger queryLogger = ((AppMeasurementProvider) queryStore.provider).logger;
                  AppMeasurementProvider.checkLogger(queryLogger);
                  queryLogger.error.logWithValue("Error checking backfill conditions", e);
                  return;
               }
               EventStore backfillStore = handler.store;
               ResponseHandler.checkInitialized(backfillStore);
               backfillStore.backfillDefaultParams(appId, timestamp, null, params);
            }
            return;
         }
         // Fetches the app info and hands first, second and that key to an ObserverRequestTask on
         // the service, whose answer goes through reference. Kind 12 does the same with a
         // BundleCallback2 in place of reference.
         case 11: {
            String first = (String) this.stringArg;
            String second = (String) this.callbackArg;
            MeasurementService service = ((AppMeasurementProvider) ((SessionStore) this.targetArg).provider).getMeasurementService();
            AtomicReference reference = (AtomicReference) this.dataArg;
            service.ensureWorkerThread();
            service.ensureInitialized();
            SessionKey key = service.getAppInfo(false);
            service.runOnService(new ObserverRequestTask(service, reference, first, second, key));
            return;
         }
         case 12: {
            MeasurementService service = ((AppMeasurementDynamiteService) this.targetArg).c.getMeasurementService();
            BundleCallback2 callback = (BundleCallback2) this.dataArg;
            String first = (String) this.stringArg;
            String second = (String) this.callbackArg;
            service.ensureWorkerThread();
            service.ensureInitialized();
            SessionKey key = service.getAppInfo(false);
            service.runOnService(new ObserverRequestTask(service, first, second, key, callback));
            return;
         }
         // Same steps as sendLocaleRequest, but with UploadBatch's fields and its own cached
         // LocaleTags, kept separate from the BarcodeDetectorWrapper cache.
         case 13: {
            UploadBatch logContext = (UploadBatch) this.callbackArg;
            FrameRequestBuilderHolder holder = (FrameRequestBuilderHolder) this.dataArg;
            CredentialsHolder credentials = (CredentialsHolder) this.targetArg;
            String requestName = (String) this.stringArg;
            MeasurementHolder measurement = (MeasurementHolder) holder.builder;
            measurement.options = credentials;
            MeasurementBatch source = (MeasurementBatch) measurement.source;
            String label;
            if (source != null) {
               label = source.label;
               int constant = LogConstants.value;
               if (label == null || label.isEmpty()) {
                  label = "NA";
               }
            } else {
               label = "NA";
            }
            RuleInput input = new RuleInput();
            input.primaryId = logContext.primaryId;
            input.secondaryId = logContext.secondaryId;
            LocaleTags tags;
            synchronized (UploadBatch.class) {
               tags = UploadBatch.cachedLanguageTags;
               if (tags == null) {
                  LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                  LocaleListHolder localeList = new LocaleListHolder(new PlatformLocales(locales));
                  Object[] values = new Object[4];
                  int count = 0;
                  while (index < localeList.size()) {
                     Locale locale = localeList.get(index);
                     LocaleSupport support = LocaleDefaults.instance;
                     String tag = locale.toLanguageTag();
                     tag.getClass();
                     int newCount = count + 1;
                     int length = values.length;
                     if (length < newCount) {
                        int capacity = length + (length >> 1) + 1;
                        if (capacity < newCount) {
                           int highestOneBit = Integer.highestOneBit(count);
                           capacity = highestOneBit + highestOneBit;
                        }
                        if (capacity < 0) {
                           capacity = Integer.MAX_VALUE;
                        }
                        values = Arrays.copyOf(values, capacity);
                     }
                     values[count] = tag;
                     index++;
                     count = newCount;
                  }
                  LocaleTagsMarker marker = LocaleTagsBase.marker;
                  if (count == 0) {
                     tags = LocaleTags.EMPTY;
                  } else {
                     tags = new LocaleTags(count, values);
                  }
                  UploadBatch.cachedLanguageTags = tags;
               }
            }
            input.languageTags = tags;
            input.enabled = Boolean.TRUE;
            input.label = label;
            input.requestName = requestName;
            input.version = logContext.versionOverride.isPresent() ? (String) logContext.versionOverride.get() : logContext.versionSource.get();
            input.code = 10;
            input.settings = logContext.settings;
            holder.ruleInput = input;
            logContext.dispatcher.dispatch(holder);
            return;
         }
         case 14:
            sendEventToService();
            return;
         case 15:
            requestTriggerUris();
            return;
         case 16:
            requestUploadBatches();
            return;
         case 17:
            sendLocaleRequest();
            return;
         // Builds an event named by callbackArg, with params from dataArg, origin "auto" and the
         // current time, and logs it for appId. checkNotNull stops here if createEvent gave
         // nothing.
         case 18: {
            ResponseHandler handler = (ResponseHandler) ((EventScheduler) this.targetArg).handler;
            ResultSender sender = handler.getSender();
            handler.getClock().getClass();
            long currentTimeMillis = System.currentTimeMillis();
            String appId = (String) this.stringArg;
            MessageEnvelope event = sender.createEvent((String) this.callbackArg, (Bundle) this.dataArg, "auto", currentTimeMillis, false);
            Checks.checkNotNull(event);
            handler.logEvent(appId, event);
            return;
         }
         // Any other taskType, including 0, 1 and negatives, lands here and is treated as a
         // DetectorLogger request. It takes the same RuleInput steps, with tags from a
         // LanguageTagListBuilder and a cache held by DetectorLogger.
         default: {
            DetectorLogger logContext = (DetectorLogger) this.callbackArg;
            AdapterHolder holder = (AdapterHolder) this.dataArg;
            EmailGivenAction options = (EmailGivenAction) this.targetArg;
            String requestName = (String) this.stringArg;
            SyncStore builder = (SyncStore) holder.builder;
            builder.options = options;
            SourceDetails source = (SourceDetails) builder.source;
            String label;
            // A non-empty label from the source is kept; a missing source, null label or empty
            // label becomes "NA".
            if (source != null && (label = source.label) != null && !label.isEmpty()) {
               Checks.checkNotNull(label);
            } else {
               label = "NA";
            }
            RuleInput input = new RuleInput();
            input.primaryId = logContext.primaryId;
            input.secondaryId = logContext.secondaryId;
            LanguageTagList tags;
            synchronized (DetectorLogger.class) {
               tags = DetectorLogger.cachedLanguageTags;
               if (tags == null) {
                  LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
                  LocaleListHolder localeList = new LocaleListHolder(new PlatformLocales(locales));
                  LanguageTagListBuilder tagBuilder = new LanguageTagListBuilder();
                  for (; index < localeList.size(); index++) {
                     Locale locale = localeList.get(index);
                     LocaleSupport support = LocaleDefaults.instance;
                     tagBuilder.add(locale.toLanguageTag());
                  }
                  tags = tagBuilder.build();
                  DetectorLogger.cachedLanguageTags = tags;
               }
            }
            input.languageTags = tags;
            input.enabled = Boolean.TRUE;
            input.label = label;
            input.requestName = requestName;
            input.version = logContext.versionOverride.isPresent() ? (String) logContext.versionOverride.get() : logContext.versionSource.get();
            input.code = 10;
            input.settings = logContext.settings;
            holder.ruleInput = input;
            logContext.dispatcher.dispatch(holder);
            return;
         }
      }
   }

   /**
    * Generic form: taskType comes from the caller, and the target must be an Enum.
    */
   public BackgroundTask4Library(Object callback, Object data, Enum target, String text, int type) {
      this.taskType = type;
      this.callbackArg = callback;
      this.dataArg = data;
      this.targetArg = target;
      this.stringArg = text;
   }

   /**
    * Fixes kind 14 and puts each argument where sendEventToService reads it: the event in
    * callbackArg, the callback in dataArg and the service in targetArg.
    */
   public BackgroundTask4Library(MeasurementService service, MessageEnvelope event, String name, BundleCallback2 callback) {
      this.taskType = 14;
      this.callbackArg = event;
      this.stringArg = name;
      this.dataArg = callback;
      this.targetArg = service;
   }

   /**
    * Maps each argument to the field of the same role, with taskType from the caller.
    */
   public BackgroundTask4Library(Object text, Object callback, Object data, Object target, int type, boolean ordered) {
      this.taskType = type;
      this.stringArg = text;
      this.callbackArg = callback;
      this.dataArg = data;
      this.targetArg = target;
   }

   /**
    * Kind 11. A null store makes requireNonNull throw NullPointerException after the other fields
    * are set, so the constructor never completes.
    */
   public BackgroundTask4Library(SessionStore store, AtomicReference reference, String first, String second) {
      this.taskType = 11;
      this.dataArg = reference;
      this.stringArg = first;
      this.callbackArg = second;
      Objects.requireNonNull(store);
      this.targetArg = store;
   }

   /**
    * Kind 10, laid out to match the casts in run: binder, params, appId and key.
    */
   public BackgroundTask4Library(ServiceBinder binder, Bundle params, String appId, SessionKey key) {
      this.taskType = 10;
      this.callbackArg = binder;
      this.dataArg = params;
      this.stringArg = appId;
      this.targetArg = key;
   }

   /**
    * Kind 8, with the batch request in dataArg and the client callback in targetArg.
    */
   public BackgroundTask4Library(ServiceBinder binder, String appId, ObserverRequest request, ObserverCallback callback) {
      this.taskType = 8;
      this.callbackArg = binder;
      this.stringArg = appId;
      this.dataArg = request;
      this.targetArg = callback;
   }

   /**
    * Kind 12: callback in dataArg, and the two strings in stringArg and callbackArg.
    */
   public BackgroundTask4Library(AppMeasurementDynamiteService service, BundleCallback2 callback, String first, String second) {
      this.taskType = 12;
      this.dataArg = callback;
      this.stringArg = first;
      this.callbackArg = second;
      this.targetArg = service;
   }

   /**
    * Kind 9: callback in callbackArg and event in dataArg, the reverse of kind 14's layout.
    */
   public BackgroundTask4Library(AppMeasurementDynamiteService service, BundleCallback2 callback, MessageEnvelope event, String name) {
      this.taskType = 9;
      this.callbackArg = callback;
      this.dataArg = event;
      this.stringArg = name;
      this.targetArg = service;
   }
}

/*
 * Runs one of several unrelated jobs chosen by taskType, with their inputs packed into five
 * untyped slots. Each constructor fixes which slot gets which object, and the matching case in run
 * casts the slots back, so a slot holding another type fails there with a ClassCastException. The
 * jobs cover saving edited account names, opening the share screen for a made collage, colorizing
 * a photo and writing its variants, building a share chooser, starting foreground work, returning
 * trigger URIs or conditional properties from a remote service, and running a cancellable
 * callable. Codes 0 to 7 each have their own branch; any other code runs the callable.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.y;

import com.google.mlkit.common.MlKitException;
import com.dordanor.Core.Algo;
import com.dordanor.Core.ColorizeCNN;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.Utilities.ShareUtils$IntentChosenBroadcast;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Picks the branch in run; 0 to 7 have their own cases and every other value falls to the
     * cancellable callable branch.
     */
    public final int taskType;
    /**
     * The slot meaning changes per task, so whoever builds an instance must fill each slot with
     * the type the matching case casts it to.
     */
    public final Object first;
    public final Object third;
    public final Object second;
    public final Object fifth;
    public final Object fourth;

    /**
     * Task 5: the app id in third is read only when the remote callback fails, to tag the error
     * report.
     */
    public MultiTaskRunnable(HandlerHolder holder, SessionKey sessionKey, Bundle bundle, ResultCallback callback, String appId) {
        this.taskType = 5;
        this.first = holder;
        this.second = sessionKey;
        this.fourth = bundle;
        this.fifth = callback;
        this.third = appId;
    }

    /**
     * Generic constructor whose arguments fill first to fifth in order; the int chooses the task.
     */
    public MultiTaskRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int i, boolean z) {
        this.taskType = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Like the generic constructor, except the first argument goes to fifth and the next four fill
     * first to fourth.
     */
    public MultiTaskRunnable(Object fifth, Object first, Object second, Object third, Object fourth, int i) {
        this.taskType = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Task 7: the session key sits in first and the listener in second, which is where case 7
     * reads them.
     */
    public MultiTaskRunnable(ServiceClient client, String str, String str2, SessionKey sessionKey, ResultListener listener) {
        this.taskType = 7;
        this.third = str;
        this.fourth = str2;
        this.first = sessionKey;
        this.second = listener;
        this.fifth = client;
    }

    /**
     * Task 6: the AtomicReference in first is both the result holder and the monitor that case 6
     * locks and notifies.
     */
    public MultiTaskRunnable(ServiceClient client, AtomicReference reference, String str, String str2, SessionKey sessionKey) {
        this.taskType = 6;
        this.first = reference;
        this.third = str;
        this.fourth = str2;
        this.second = sessionKey;
        this.fifth = client;
    }

    /**
     * Task 1: the path in third names the collage file to share; a null path makes the task only
     * close the loading dialog.
     */
    public MultiTaskRunnable(y manager, String path, List items, FragmentActivity activity, String tag) {
        this.taskType = 1;
        this.first = manager;
        this.third = path;
        this.second = items;
        this.fifth = activity;
        this.fourth = tag;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                // fifth holds the account holder; first and second are the e-mail and phone check
                // results, tested in that order, so an e-mail conflict is reported even when the
                // phone conflicts too.
                AccountView accountView = ((AccountHolder) this.fifth).accountView;
                accountView.dismissDialogs();
                if (((EmailChangeResult) this.first) != EmailChangeResult.OK) {
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "The e-mail address you provided is already registered. If it's your account you can try to log in with this address.");
                } else if (((PhoneChangeResult) this.second) != PhoneChangeResult.OK) {
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(),
                            "The phone number you provided is already registered. If it's your account you can try to log in with this number.");
                } else {
                    // third and fourth carry the edited first and last name.
                    String str = (String) this.third;
                    String str2 = (String) this.fourth;
                    try {
                        JSONObject jSONObject = new JSONObject();
                        // A name goes into the update only when non-empty and different, ignoring
                        // case, from the stored one; e.g. "ann" against a stored "Ann" is left
                        // out.
                        if (!TextUtils.isEmpty(str) && !str.equalsIgnoreCase(CloudUploader.getFirstName())) {
                            jSONObject.put("FirstName", str);
                        }
                        if (!TextUtils.isEmpty(str2) && !str2.equalsIgnoreCase(CloudUploader.getLastName())) {
                            jSONObject.put("LastName", str2);
                        }
                        if (!TextUtils.isEmpty("")) {
                            jSONObject.put("Password", "");
                        }
                        // Sent even when neither name changed, in which case the JSON object is
                        // empty.
                        accountView.userStore.updateUserDetailsAsync(jSONObject);
                        // Refreshes the account view 100 ms later through its handler.
                        accountView.handler.postDelayed(new RefreshTask(accountView, true), 100L);
                    } catch (Exception e2) {
                        // A failure while building the JSON or starting the update is only logged;
                        // the user sees no dialog.
                        Log.d("kim", e2.toString());
                    }
                }
                return;
            }
            case 1: {
                FragmentActivity activity = (FragmentActivity) this.fifth;
                Log.d("kim", "collage created");
                // Dismissed before the path check, so the dialog closes even when no collage file
                // was produced.
                LoadingDialogFragment.dismissLoading((y) this.first);
                String str3 = (String) this.third;
                if (str3 != null) {
                    // The number of items in second is logged as the event value.
                    EventLogger.logValue(((List) this.second).size(), "COLLAGE_SHOW_SHARE");
                    Intent intent = new Intent(activity, ShareSinglePhotoActivity.class);
                    intent.putExtra("com.dordanor.photo_filename", str3);
                    intent.putExtra("com.dordanor.tag", (String) this.fourth);
                    intent.putExtra("com.dordanor.share_title", Strings.localizeTitle("Share collage via"));
                    activity.startActivity(intent);
                }
                return;
            }
            case 2: {
                // Reads the file in first if it exists, otherwise the file in second.
                Bitmap loaded = ((File) this.first).exists() ? Algo.loadBitmap((File) this.first) : Algo.loadBitmap((File) this.second);
                ResultHolder resultHolder = (ResultHolder) this.fifth;
                // With no bitmap, a follow-up task is posted 50 ms later on the result view and
                // this run ends without colorizing.
                if (loaded == null) {
                    resultHolder.view.postDelayed(new RunnableTask2(this, (QuadRecord) this.third, (QuadRecord) this.fourth, 14), 50L);
                    return;
                }
                QuadRecord quadRecord2 = (QuadRecord) this.third;
                ColorizeResult colorizeResult = (ColorizeResult) resultHolder;
                DordanorUtils.logDebug("dana", "ColorizePostProcessor.processInternal : " + quadRecord2.getShotName(), null);
                String shotPath = quadRecord2.getShotPath();
                // Every derived file is the shot path with .jpg swapped for a suffix, e.g. a/b.jpg
                // gives a/b_thumb.jpg, a/b_thumb2.jpg, a/b_bw.jpg and a/b_colorized.jpg; replace
                // swaps every occurrence of .jpg in the path.
                String replace = quadRecord2.getShotPath().replace(".jpg", "_thumb.jpg");
                String replace2 = quadRecord2.getShotPath().replace(".jpg", "_thumb2.jpg");
                String replace3 = quadRecord2.getShotPath().replace(".jpg", "_bw.jpg");
                String replace4 = quadRecord2.getShotPath().replace(".jpg", "_colorized.jpg");
                // Prefer the medium thumbnail as colorization source when it exists
                String sourcePath;
                if (JsonBuilder.exists(replace2)) {
                    sourcePath = replace2;
                } else {
                    sourcePath = shotPath;
                }
                DordanorUtils.logDebug("dana", "ColorizePostProcessor.processInternal : source file " + sourcePath, null);
                // ARGB_8888 keeps the decoded source at full color depth in the result holder.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                colorizeResult.sourceBitmap = BitmapFactory.decodeFile(sourcePath, options);
                double startTime = ReferenceDateClock.now();
                // Picks between decoding and colorizing the full shot locally or a remote call on
                // the chosen source file; each way logs its elapsed time under its own event name.
                boolean doLocal = AssetUtils.shouldColorizeLocally();
                DordanorUtils.logDebug("dana", "ColorizePostProcessor.processInternal : doLocal=" + doLocal, null);
                Bitmap colorized;
                if (doLocal) {
                    // Blocks in 50 ms steps until the full shot file exists. An interrupt ends
                    // the wait, and a missing file gives no colored photo.
                    while (!JsonBuilder.exists(shotPath)) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException interrupted) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    // The full shot, not the thumbnail source, is decoded and passed to
                    // ColorizeCNN.colorize, and that same bitmap becomes the result.
                    colorized = JsonBuilder.exists(shotPath) ? TurboJpeg.decodeFile(shotPath) : null;
                    if (colorized != null) {
                        ColorizeCNN.colorize(colorized);
                    }
                    EventLogger.logValue(ReferenceDateClock.now() - startTime, "COLORIZE_TIME_LOCAL");
                } else {
                    colorized = CloudColorizeClient.decodeColorized(sourcePath);
                    EventLogger.logValue(ReferenceDateClock.now() - startTime, "COLORIZE_TIME_SERVER");
                }
                boolean success;
                if (colorized != null) {
                    colorizeResult.colorizedBitmap = colorized;
                    // Scale factor that makes the longer side 256, e.g. 2000x1500 gives f = 0.128
                    // and a 256x192 small thumbnail.
                    float max = (float) Math.max(colorized.getHeight(), colorized.getWidth());
                    float f = 256.0f / max;
                    Bitmap createScaledBitmap = Algo.createScaledBitmap(colorized, (int) (((float) colorized.getWidth()) * f), (int) (((float) colorized.getHeight()) * f), true);
                    Bitmap bitmap = null;
                    // Only images whose longer side exceeds 1200 get a medium thumbnail with a
                    // longer side of 1024, e.g. 2000x1500 gives 1024x768; smaller ones have their
                    // existing medium thumbnail deleted instead.
                    if (max > 1200.0f) {
                        bitmap = Algo.createScaledBitmap(colorized, (int) (((float) colorized.getWidth()) * (1024.0f / max)), (int) (((float) colorized.getHeight()) * (1024.0f / max)), true);
                    } else {
                        DordanorUtils.logDebug("dana", "ColorizePostProcessor.processInternal : Deleting thumb2, big side is " + max, null);
                        FileUtils.deleteFile(new File(replace2), true);
                    }
                    // The original is copied to the _bw file before the shot is overwritten with
                    // the colorized image, then the thumbnails are written; an exception skips the
                    // remaining writes and reports failure.
                    try {
                        FileUtils.copyFile(new File(shotPath), new File(replace3));
                        FileUtils.saveBitmapToFile(new File(replace4), colorized);
                        FileUtils.copyFile(new File(replace4), new File(shotPath));
                        FileUtils.saveBitmapToFile(new File(shotPath), colorized);
                        FileUtils.saveBitmapToFile(new File(replace), createScaledBitmap);
                        if (bitmap != null) {
                            FileUtils.saveBitmapToFile(new File(replace2), bitmap);
                        }
                        success = true;
                    } catch (Exception e) {
                        EventLogger.logEvent("COLORIZE_ERROR", "Message", e.getMessage());
                        LogDispatcher dispatcher = LogRegistry.dispatcher;
                        // Tags every registered log tree before the error is dispatched.
                        for (LogTree tree : LogRegistry.trees) {
                            tree.tag.set("Colorize");
                        }
                        dispatcher.error(e, e.getMessage());
                        success = false;
                    }
                } else {
                    EventLogger.logEvent("COLORIZE_ERROR", "Message", "Colored photo is null");
                    success = false;
                }
                ((ResultHolder) this.fifth).view.post(new ColorizeCallbackTask(this, success, (QuadRecord) this.third, (QuadRecord) this.fourth));
                return;
            }
            case 3: {
                ((LoadingDialogFragment) this.first).hide();
                JSONObject response = (JSONObject) this.second;
                // With no response, a toast appears only when the blocking result in fourth did
                // not succeed; otherwise nothing is shown.
                if (response != null) {
                    ShareTarget sendEmailCallbackTask = (ShareTarget) this.third;
                    Activity activity = (FragmentActivity) sendEmailCallbackTask.activity;
                    String str4 = (String) sendEmailCallbackTask.action;
                    Intent intent2 = new Intent();
                    intent2.setAction("android.intent.action.SEND");
                    intent2.putExtra("android.intent.extra.SUBJECT", Strings.localize("Invite to my Dordanor moments"));
                    // The URL field, when present, follows the share text after a blank line, e.g.
                    // text Hi and URL u give Hi, two line breaks, then u.
                    String shareText = ((Services) BaseApplication.instance.getStore()).getShareText(false);
                    String url = response.optString("URL");
                    intent2.putExtra("android.intent.extra.TEXT", !TextUtils.isEmpty(url) ? shareText.concat("\n\n" + url) : shareText);
                    intent2.setType("text/plain");
                    // A null action leaves the plain-text chooser open to all apps; send_as_email
                    // switches to the e-mail MIME type with an empty recipient list, and any other
                    // value is used as the target package.
                    if (str4 != null) {
                        if (str4.equalsIgnoreCase("send_as_email")) {
                            intent2.setType("message/rfc822");
                            intent2.putExtra("android.intent.extra.EMAIL", new String[0]);
                        } else {
                            intent2.setPackage(str4);
                        }
                    }
                    // The chooser carries a broadcast IntentSender, so the app is told which
                    // target the user picked; FLAG_MUTABLE lets the system add the chosen
                    // component to that broadcast.
                    activity.startActivity(Intent.createChooser(intent2, null,
                            PendingIntent.getBroadcast(activity, 0,
                                    new Intent(activity, ShareUtils$IntentChosenBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender()));
                } else if (!((BlockingResult) this.fourth).success) {
                    Toast.makeText((FragmentActivity) this.fifth, Strings.localize("Share failed"), 0).show();
                }
                return;
            }
            case 4:
                try {
                    // If the future is cancelled, no foreground work starts but the completer is
                    // still completed with null; otherwise the tracker is told and a
                    // start-foreground intent goes to the service.
                    if (!(((CompleterHolder) this.first).future instanceof CancelledFuture)) {
                        String uuid = ((UUID) this.second).toString();
                        // A missing or already finished work record raises the error below, which
                        // the catch turns into an exceptional completion.
                        WorkSpecRecord record = ((Controller) ((ForegroundUpdater) this.fifth).controller).findById(uuid);
                        if (record == null || record.future.isFinished()) {
                            throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        ((ForegroundUpdater) this.fifth).tracker.startForeground(uuid, (ExecutionData) this.third);
                        ((Context) this.fourth).startService(IntentFactory.createStartForegroundIntent((Context) this.fourth, WorkSpecKeys.keyOf(record), (ExecutionData) this.third));
                    }
                    ((CompleterHolder) this.first).complete(null);
                } catch (Throwable th) {
                    ((CompleterHolder) this.first).completeExceptionally(th);
                }
                return;
            case 5: {
                HandlerHolder holder = (HandlerHolder) this.first;
                SessionKey sessionKey = (SessionKey) this.second;
                Bundle bundle = (Bundle) this.fourth;
                ResultCallback callback = (ResultCallback) this.fifth;
                String appId = (String) this.third;
                ResponseHandler responseHandler = holder.handler;
                // prepare runs before the lookup; a RemoteException from the callback is reported
                // against the app id and not rethrown.
                responseHandler.prepare();
                List list = responseHandler.getTriggerUris(bundle, sessionKey);
                try {
                    callback.onResult(list);
                } catch (RemoteException e4) {
                    responseHandler.getDiagnostics().error.report(appId, e4, "Failed to return trigger URIs for app");
                }
                return;
            }
            case 6: {
                AtomicReference reference = (AtomicReference) this.first;
                // The whole body holds the reference's monitor, which notify in finally requires;
                // the waiter is woken on every path, with an empty list when not connected or on a
                // remote failure.
                synchronized (reference) {
                    try {
                        ServiceClient client = (ServiceClient) this.fifth;
                        ServiceStub service = client.service;
                        if (service != null) {
                            if (TextUtils.isEmpty(null)) {
                                SessionKey sessionKey = (SessionKey) this.second;
                                reference.set(service.getConditionalProperties((String) this.third, (String) this.fourth, sessionKey));
                            } else {
                                reference.set(service.getConditionalPropertiesForApp(null, (String) this.third, (String) this.fourth));
                            }
                            // Called only after a remote call has returned.
                            client.refreshTimeout();
                        } else {
                            DiagnosticLog diagnostics = ((AppContext) client.context).diagnostics;
                            AppContext.checkDiagnostics(diagnostics);
                            diagnostics.error.log("(legacy) Failed to get conditional properties; not connected to service",
                                    null, (String) this.third, (String) this.fourth);
                            reference.set(Collections.EMPTY_LIST);
                        }
                    } catch (RemoteException e) {
                        DiagnosticLog diagnostics = ((AppContext) ((ServiceClient) this.fifth).context).diagnostics;
                        AppContext.checkDiagnostics(diagnostics);
                        diagnostics.error.log("(legacy) Failed to get conditional properties; remote exception",
                                null, (String) this.third, e);
                        reference.set(Collections.EMPTY_LIST);
                    } finally {
                        // Wake the thread waiting for the result
                        reference.notify();
                    }
                }
                return;
            }
            case 7: {
                ResultListener listener = (ResultListener) this.second;
                String str2 = (String) this.fourth;
                String str = (String) this.third;
                ServiceClient client = (ServiceClient) this.fifth;
                // Replaced only when the remote call succeeds.
                ArrayList list = new ArrayList<>();
                try {
                    ServiceStub service = client.service;
                    if (service != null) {
                        // The remote result is converted to a list of Bundles before the client's
                        // timeout is refreshed.
                        list = BundleUtils.toBundleList(service.getConditionalProperties(str, str2, (SessionKey) this.first));
                        client.refreshTimeout();
                    } else {
                        DiagnosticLog diagnostics = ((AppContext) client.context).diagnostics;
                        AppContext.checkDiagnostics(diagnostics);
                        diagnostics.error.report(str, str2, "Failed to get conditional properties; not connected to service");
                    }
                } catch (RemoteException e1) {
                    DiagnosticLog diagnostics = ((AppContext) client.context).diagnostics;
                    AppContext.checkDiagnostics(diagnostics);
                    diagnostics.error.log("Failed to get conditional properties; remote exception", str, str2, e1);
                } finally {
                    // The listener always receives a result, empty on failure
                    BundleUtils utils = ((AppContext) client.context).utils;
                    AppContext.checkUtils(utils);
                    utils.sendResult(listener, list);
                }
                return;
            }
            default: {
                TaskState taskState = (TaskState) this.first;
                AppComponentHolder appComponentHolder = (AppComponentHolder) this.second;
                TaskCompleter taskCompleter = (TaskCompleter) this.third;
                Callable callable = (Callable) this.fourth;
                ResultSink resultSink = (ResultSink) this.fifth;
                // The shared flag makes initialize run before the first callable only; it is set
                // after initialize returns, so an initialize that throws is tried again on the
                // next run.
                AtomicBoolean atomicBoolean = (AtomicBoolean) taskState.initialized;
                ObservableTask observableTask = (ObservableTask) appComponentHolder.token;
                // Cancellation is checked before starting, after initialize, after the call and on
                // failure, so a cancelled token ends in onCanceled instead of a result or an
                // exception.
                if (observableTask.isCanceled()) {
                    taskCompleter.onCanceled();
                } else {
                    try {
                        Object call;
                        try {
                            if (!atomicBoolean.get()) {
                                taskState.initialize();
                                atomicBoolean.set(true);
                            }
                            if (observableTask.isCanceled()) {
                                taskCompleter.onCanceled();
                                return;
                            }
                            call = callable.call();
                        } catch (RuntimeException e2) {
                            // RuntimeExceptions from initialize or the callable are wrapped in an
                            // MlKitException with code 13 and reach setException through the outer
                            // catch; checked exceptions reach it unwrapped.
                            throw new MlKitException(13, e2, "Internal error has occurred when executing ML Kit tasks");
                        }
                        if (observableTask.isCanceled()) {
                            taskCompleter.onCanceled();
                        } else {
                            resultSink.setResult(call);
                        }
                    } catch (Exception e3) {
                        if (observableTask.isCanceled()) {
                            taskCompleter.onCanceled();
                        } else {
                            resultSink.setException(e3);
                        }
                    }
                }
                return;
            }
        }
    }
}

/*
 * A single Runnable that bundles unrelated jobs and picks one by caseIndex, casting its four
 * untyped slots to whatever that branch expects. The jobs are: forwarding camera capture
 * callbacks, recording upload timestamps, scheduling transport events, showing photo-sharing
 * popups and an account form, showing an alert dialog, rescheduling work, building a
 * storage-saving popup, animating a title bar, releasing a surface, persisting rollout state, and
 * running an event-prediction model. Callers must fill ownerRef, arg1, arg2 and arg3 in the order
 * the chosen branch reads them, because a wrong type only fails at run time with a
 * ClassCastException. Several branches touch views, so they need the UI thread, while branch 11
 * sleeps and then posts its UI work through runOnUiThread.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.hardware.camera2.CameraCaptureSession
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import androidx.work.impl.WorkDatabase
import com.amazonaws.util.DateUtils
import com.dordanor.SingleShot.SinglePhotoActivity
import com.dordanor.Views.StyleGuide
import com.dordanor.colorize.R
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicMarkableReference
import org.json.JSONObject

/**
 * caseIndex values 0 to 15 each select a named branch; any other value, including negatives, falls
 * into the final branch and is treated as event-prediction input.
 */
class MultiTaskRunnable2(val ownerRef: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?, val caseIndex: Int) : Runnable {
    override fun run()  {
        val a = caseIndex; val b = ownerRef; val c = arg1; val d = arg2; val e = arg3
        when (a) {
            // Branches 0 to 2 unwrap the CaptureCallback stored in the holder and pass the camera2
            // arguments through unchanged, so the wrapped callback runs on whichever thread
            // executes this Runnable.
            0 -> ((b as CaptureCallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureCompleted(c as android.hardware.camera2.CameraCaptureSession, d as android.hardware.camera2.CaptureRequest, e as android.hardware.camera2.TotalCaptureResult)
            1 -> ((b as CaptureCallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureProgressed(c as android.hardware.camera2.CameraCaptureSession, d as android.hardware.camera2.CaptureRequest, e as android.hardware.camera2.CaptureResult)
            2 -> ((b as CaptureCallbackHolder).callback as CameraCaptureSession.CaptureCallback).onCaptureFailed(c as android.hardware.camera2.CameraCaptureSession, d as android.hardware.camera2.CaptureRequest, e as android.hardware.camera2.CaptureFailure)
            3 -> {
                val uploader = (b as S3UploadListener).uploader
                val file = c as File
                // The file's modification time as captured before the upload started, used below
                // to detect edits made during the upload.
                val fileLastModified = d as Long
                val key = e as String
                Log.d("CloudSync", "s3 uploaded "+file.name)

                var serverLastModified : Long = fileLastModified
                try {
                    // The server time is only consulted when the file is unchanged; otherwise the
                    // pre-upload local time is what gets recorded.
                    if(file.lastModified() == fileLastModified) {
                        val metadata = uploader.s3Client.getObjectMetadata(key)
                        val serverDate = DateUtils.a(metadata.b["Last-Modified"] as Date)
                        // Keeps the later of the two times, e.g. local 1000 and server 1500 give
                        // 1500, so the recorded value is never older than the uploaded copy's
                        // local time.
                        serverLastModified = Math.max(fileLastModified, serverDate.time)
                    } else {
                        Log.d("CloudSync", "file changed while uploaded "+key)
                    }
                    // The map and the sync store receive the same value; if the metadata lookup or
                    // either update throws, the catch below logs it and any later update is
                    // skipped.
                    uploader.pendingUploadTimes[key] = serverLastModified
                    uploader.syncStore.update(serverLastModified,key)
                } catch (e: Exception) {
                    Log.d("CloudSync", "Upload file error" + e)
                }
            }
            4 -> {
                val router = b as TransportRouter
                val transport = c as EventTransport
                val backendName = transport.backendName
                val callback = d as TransportCallback
                val payload = e as EventPayload
                val logger = TransportRouter.logger
                try {
                    val serviceInfo = router.registry.lookup(backendName)
                    // An unknown backend name is reported to the callback as an
                    // IllegalArgumentException, and nothing is queued.
                    if (serviceInfo == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback.onResult(java.lang.IllegalArgumentException(message))
                    } else {
                        val event = (serviceInfo as TransportFactory).create(payload)
                        // The event built by the factory is handed to the router's executor as
                        // BackgroundTask type 2, so delivery happens later on that executor.
                        router.executor.execute(
                            BackgroundTask(
                                router,
                                transport, event, 2
                            )
                        )
                        // Success is reported once the task is queued, before the event is
                        // actually delivered.
                        callback.onResult(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    // Failures in lookup, create or execute reach the callback as the caught
                    // exception instead of propagating.
                    callback.onResult(e)
                }
            }
            5 -> {
                val fragmentActivity = b as FragmentActivity
                val quad = c as QuadRecord
                val descText = d as String
                val photoActionListener = e as PhotoActionListener
                // Removes any popup already shown under this tag, so the thank-you popup below
                // replaces it rather than stacking on top.
                PopupFragment.dismissByTag(fragmentActivity.supportFragmentManager, "publish_fragment_tag")
                // Marks the record for discovery and stores the typed description as its title
                // before the quads file is rewritten, so the written file includes both changes.
                quad.info["Discovery"] = true
                quad.info["Title"] = descText
                (photoActionListener as SinglePhotoActivity).currentQuad = quad
                QuadRecord.writeQuads(
                    quad.getQuadsFile(), (photoActionListener as SinglePhotoActivity).quads
                )
                Analytics.logEvent("DISCOVERY_ON")
                val details = StringUtils.concat(
                    Strings.localize( "Thanks for sharing! Your photo might be showcased on our website or weekly newsletter."),
                    "<br>", Strings.localize( "See examples <u>here</u>.")
                )
                // A popup with only a Close button and no click handlers, used purely as an
                // acknowledgement.
                val popupFragment = PopupFragment(
                    R.drawable.main_show_off,
                    "Photo submitted",
                    details,
                    null,
                    "Close",
                    null,
                    null
                )
                popupFragment.linkUrl = "https://app.example/discover"
                        popupFragment.showPopup(fragmentActivity.supportFragmentManager, "publish_fragment_tag")
                        // Requires descriptionInput to be set; the field is refreshed from the
                        // updated info so it reflects the title just stored.
                        photoActionListener.descriptionInput!!.setText(
                            MetadataUtils.buildDescription( photoActionListener.currentQuad!!.info)
                        )
                        photoActionListener.hasText =
                            SinglePhotoActivity.hasDescription( photoActionListener.currentQuad)
                        photoActionListener.setViewMode(SinglePhotoActivity.ViewMode.NORMAL)
                    }
            // Fetches the file named by b and hands completion to BackgroundTask type 7, which
            // carries the target file, the loading dialog and the activity.
            6 -> CloudSyncManager.instance.fetchFile(
                b as String,
                BackgroundTask(
                    c as File,
                    d as LoadingDialogFragment,
                    e as FragmentActivity,
                    7
                )
            )

            7 -> {
                val form = b as FormFields
                val fragmentActivity = c as FragmentActivity
                val input = d as QuadRecord
                val listener = e as PhotoActionListener
                val user = form.nameField as LabeledInput
                val email = (form.emailField as LabeledInput).editText as AppCompatEditText
                val phone = (form.phoneField as LabeledInput).editText as AppCompatEditText
                val address = (form.addressField as LabeledInput).editText as AppCompatEditText
                // Each field collapses to an empty string when its text is null or zero-length,
                // since TextUtils.isEmpty is true for both; the account form then always receives
                // non-null strings.
                val user1: String = if (TextUtils.isEmpty((user.editText as AppCompatEditText).text)) "" else (user.editText as AppCompatEditText).text.toString()
                val address1 =
                    if (TextUtils.isEmpty(address.text)) "" else address.text.toString()
                val phone1 = if (TextUtils.isEmpty(phone.text)) "" else phone.text.toString()
                val email1: String = if (!TextUtils.isEmpty(email.text)) email.text.toString() else ""
                val fragmentActivity1 = fragmentActivity
                // Opens the account form prefilled with the email, passing a submit callback that
                // carries the other field values, the record and the listener, plus
                // FragmentActionRunnable type 1.
                AccountView.showAccountForm(
                    fragmentActivity1, SubmitFormCallback(
                        fragmentActivity1,
                        user1,
                        address1,
                        input,
                        phone1,
                        listener
                    ), FragmentActionRunnable(fragmentActivity1, 1), email1, "DISCOVER", false, true
                )
            }
            8 -> {
                val fragmentActivity: FragmentActivity = b as SinglePhotoActivity
                val preferences = c as SharedPreferences
                val quad = d as QuadRecord
                val photoActionListener = e as SinglePhotoActivity
                // Returns before the timestamp is written, so the last-suggest time only advances
                // when this popup is actually shown.
                if (PopupFragment.isPopupShown(fragmentActivity.supportFragmentManager)) {
                    return
                }
                // Records when the suggestion was last shown under the preference key.
                preferences.edit().putLong(
                    "PREF_TIME_SINCE_LAST_DISCOVER_SUGGEST",
                    System.currentTimeMillis()
                ).apply()
                Analytics.logEvent("METADATA_PHOTO_PUBLISH_SUGGEST")
                val details = ConfigRegistry.concat(
                    Strings.localize(
                        "Want to submit your photo for our weekly newsletter of top photos?"
                    ), "<br><u>", Strings.localize( "Learn more"), "</u>"
                )
                // The accept button is handled by ShowOffClickListener type 3, which receives the
                // activity, record and listener; the tag differs from the publish tag, so the
                // dismiss call in branch 5 does not remove this popup.
                val popupFragmentTag = PopupFragment(
                    R.drawable.main_show_off,
                    "Beautiful photo. Show it off!",
                    details,
                    "Yes. Submit my photo.",
                    "No thanks, maybe later",
                    ShowOffClickListener(fragmentActivity, quad, photoActionListener, 3),
                    DefaultProvider(27)
                )
                popupFragmentTag.linkUrl = "https://app.example/terms-of-use"
                popupFragmentTag.showPopup(
                    fragmentActivity.supportFragmentManager,
                    "suggestPublishPopupFragmentTag"
                )
            }
            9 -> {
                val activity = b as Activity
                val message = c as String
                val onClickListener = d as DialogInterface.OnClickListener
                val onDismissListener = e as DialogInterface.OnDismissListener
                // Skips the dialog while the activity is finishing, because showing a window on a
                // finishing activity can fail with a BadTokenException.
                if (activity.isFinishing) return
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(Strings.toDisplayText(message))
                // Because the dialog is cancelable, the dismiss listener runs whether it closes
                // through OK, the back button or a tap outside.
                builder.setCancelable(true)
                builder.setPositiveButton(Strings.localize("OK"), onClickListener)
                builder.setOnDismissListener(onDismissListener)
                builder.create().show()
            }
            10 -> {
                val workSpecs = b as List<WorkSpecHolder>
                val id = c as SettingsSource
                val registry = d as TaskRegistry
                val workDatabase = e as WorkDatabase
                // Every work item is cancelled with the source's kind before the same list is
                // passed to the dispatcher, so scheduling happens only after all cancellations.
                for (workSpec in workSpecs) {
                    workSpec.cancel(id.kind)
                }
                TaskDispatcher.schedule(registry, workDatabase, workSpecs)
            }
            11 -> {
                val settingsFragment = b as SettingsFragment
                val fragmentActivity = c as androidx.fragment.app.y
                val context = d as Context
                val form = e as FormLayout
                // Integer division truncates to whole megabytes, e.g. 5,500,000 bytes / 1,048,576
                // gives 5.
                val freeStorage = Prefs.savableBytes() / (1024 * 1024)
                try {
                    // Blocks the current thread for half a second; an interruption is swallowed
                    // and execution simply continues.
                    Thread.sleep(500)
                } catch (ignored: Exception) {
                }
                val text = Strings.localize(
                    "Photos are compressed to reduce storage use on this device. They remain backed up in full size on the cloud. Deleting a photo in the app will result in the deletion of its backup copy as well."
                ) + "<br><br>" + Strings.localize( "You can save: %dMB", freeStorage)
                // The loading dialog is hidden before the popup is posted, and the popup itself is
                // built on the UI thread by PopupRunnable type 3.
                LoadingDialogFragment.hide(fragmentActivity)
                val activity = context as Activity
                activity.runOnUiThread(
                    PopupRunnable(
                        settingsFragment,
                        text,
                        context,
                        form,
                        fragmentActivity,
                        3
                    )
                )
            }
            12 -> {
                val activity = b as SinglePhotoActivity
                val titleBar = c as View
                val background = d as View
                val disableViews = e as View
                // The title bar starts pushed down by its own height and fully opaque, so the
                // animation below slides it up into place.
                titleBar.translationY = titleBar.height.toFloat()
                titleBar.alpha = 1f
                val animatorSet = AnimatorSet()
                // All animators in this set start together: the background and the icon fade in,
                // the title bar moves to zero offset, and the title label, when present, fades
                // out.
                val animator = animatorSet.play(ObjectAnimator.ofFloat(background, "alpha", 1f))
                animator.with(ObjectAnimator.ofFloat(titleBar, "translationY",  0f))
                animator.with(ObjectAnimator.ofFloat(activity.sharpyPopupViews!!.icon as ImageView, "alpha", 1f))
                if (activity.titleLabel != null) {
                    animator.with(ObjectAnimator.ofFloat(activity.titleLabel, "alpha", 0f))
                }
                // 300 ms with deceleration; FadeListener type 10 receives the set's lifecycle
                // events.
                animatorSet.duration = 300
                animatorSet.interpolator = DecelerateInterpolator()
                animatorSet.addListener(FadeListener(activity, 10))
                animatorSet.start()
                // Applied immediately rather than animated, so the overlay colour appears at the
                // start of the transition.
                disableViews.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT)
            }
            13 -> {
                val surfaceHolder = b as SurfaceHolderImpl
                val surface = c as Surface
                val safeToReleasePair = d as SurfaceCallbackHolder
                val oldSurfaceSize = e as SurfaceListenerHolder
                Logger3.debug("TextureViewImpl", "Safe to release surface.")
                // Any pending surface request is finished and cleared before the surface is
                // released, so it is not finished a second time later.
                val surfaceRequest = surfaceHolder.pendingRelease
                if (surfaceRequest != null) {
                    surfaceRequest.finish()
                    surfaceHolder.pendingRelease = null
                }
                surface.release()
                // Identity checks clear the holders only if they are still the ones captured when
                // this task was created; a newer holder set in the meantime is left in place.
                if (surfaceHolder.callbackHolder === safeToReleasePair) {
                    surfaceHolder.callbackHolder = null
                }
                if (surfaceHolder.listenerHolder === oldSurfaceSize) {
                    surfaceHolder.listenerHolder = null
                }
            }
            14 -> {
                val holder = b as RolloutHolder
                val sessionId = c as String
                val rolloutsState = d as Map<String, String>
                val updatedRolloutsState = e as List<RolloutAssignment>
                val rolloutsController = holder.controller as RolloutsController
                // Only the reference of the AtomicMarkableReference is read; its mark is ignored.
                // A null id means no latest-id write.
                val latestAssignedRolloutId: String? = (holder.rolloutIdRef as AtomicMarkableReference<*>).reference as String?
                if (latestAssignedRolloutId != null) {
                    rolloutsController.writeLatestId(sessionId, latestAssignedRolloutId)
                }
                // Entries are written only for a non-empty map, so an empty state leaves existing
                // entries untouched.
                if (!rolloutsState.isEmpty()) {
                    rolloutsController.writeEntries(sessionId, rolloutsState, false)
                }
                if (!updatedRolloutsState.isEmpty()) {
                    val dataFile = rolloutsController.fileStore.getSessionFile(sessionId, "rollouts-state")
                    if (updatedRolloutsState.isEmpty()) {
                        RolloutsController.clearFile(
                            dataFile,
                            "Rollout state is empty for session: $sessionId"
                        )
                    } else {
                        // Declared outside the try so the finally block can close it; it stays
                        // null if the stream constructor throws, and closeQuietly is then handed
                        // null.
                        var writer: BufferedWriter? = null
                        try {
                            // Serialization happens before the file is opened, so a serialization
                            // failure never truncates the existing file.
                            val serializedState =
                                RolloutsController.serialize(updatedRolloutsState)
                            writer = BufferedWriter(
                                OutputStreamWriter(
                                    FileOutputStream(dataFile),
                                    RolloutsController.CHARSET
                                )
                            )
                            writer.write(serializedState)
                            writer.flush()
                        } catch (ex: Exception) {
                            Log.w(
                                "FirebaseCrashlytics",
                                "Error serializing rollouts state.",
                                ex
                            )
                            // On any write or serialization failure the session file is deleted,
                            // so no partially written state remains.
                            RolloutsController.deleteQuietly(dataFile)
                        } finally {
                            Strings2.closeQuietly(writer, "Failed to close rollouts state file.")
                        }
                    }
                }
            }
            15 -> {
                val operationsStats = b as String
                val context = c as Context
                val scroll = d as RefreshRunnable
                val activity = e as androidx.fragment.app.y
                // The stats text becomes the popup body; the activate button is handled by
                // PopupClickHandler type 17 with the context and refresh runnable, and the second
                // button only closes the popup.
                val popupFragment = PopupFragment(
                    R.drawable.main_cloud_freespace,
                    "Free up space on this device",
                    operationsStats,
                    "Activate space saving process",
                    "Close",
                    PopupClickHandler(17, context, scroll),
                    null
                )
                popupFragment.showOn(activity)
            }
            else -> { // 16
                val deviceInfo = b as JSONObject
                val packageName = c as String?
                val source = d as EventSource
                val userId = e as String?
                if (!CrashReporter.disabledClasses.contains(EventSource::class.java)) {
                    try {
                        try {
                            val input = deviceInfo
                            val appName = packageName
                            val context = Locale2Provider.appContext()
                            val langCode = Locale2.languageCode(context)
                            // A null language code throws here, and the inner catch swallows it,
                            // so prediction is silently skipped.
                            val locale = langCode!!.lowercase(Locale.getDefault())
                            val pkgFeatures = FileDeleter.featuresFor(input, locale)
                            val storeFeatures = FileDeleter.textFor(appName, source.description, locale)
                            if (pkgFeatures != null) {
                                // Each feature set is wrapped in a one-element array, giving a
                                // single-row batch for the model.
                                val output = ModelRunner.predict(ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(pkgFeatures), arrayOf(storeFeatures))
                                if (output != null) {
                                    // The first output element is the predicted class; it is
                                    // logged with the user id even when it is "other".
                                    val predictedClass = output[0]
                                    EventLogger2.log(userId, predictedClass)
                                    // A prediction of "other" stops after logging; any other class
                                    // is passed on with the app name and package features.
                                    if (!predictedClass.equals("other")) {
                                        val map = EventSource.knownEvents
                                        FileDeleter.handlePrediction(predictedClass, appName, pkgFeatures)
                                    }
                                }
                            }
                        } catch (ignored: Exception) {
                        }
                    } catch (t: Throwable) {
                        // The inner catch swallows ordinary exceptions, so only non-Exception
                        // throwables such as Errors reach this handler.
                        CrashReporter.handleThrowable(t, EventSource::class.java)
                    }
                }
            }
        }
    }
}

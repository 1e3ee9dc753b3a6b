/*
 * Runs one of many small, unrelated jobs, choosing the job by the integer kind fixed at
 * construction and casting the single payload to the type that job expects. Kinds 0 through 28
 * have their own branches, and any other value falls to the last branch, which releases media
 * queues and an extractor. Kinds 3 and 10 reschedule this same instance. Kind 5 posts a new kind-4
 * instance whose payload is this one. Kind 26 drives the table-invalidation refresh and calls
 * loadInvalidatedIds inside its write transaction.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dordanor.CameraNew.CameraXActivity
import com.dordanor.PushMessages.MyFirebaseMessagingService
import com.dordanor.SingleShot.SinglePhotoActivity
import com.dordanor.colorize.ColorizeMainActivity
import com.dordanor.colorize.R
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.Lock

/**
 * Each instance keeps one kind for life; a payload of the wrong type for that kind fails with a
 * ClassCastException when run.
 */
class TaskRunnable4 : Runnable {
    /**
     * Holds the object the selected branch acts on; its expected type depends on kind, and kind 4
     * expects another TaskRunnable4 here.
     */
    @JvmField
    val payload: Any?

    @JvmField
    val kind: Int

    // Reads the ids of invalidated tables and clears their flags.
    fun loadInvalidatedIds(): Set<Int>? {
        // Must run inside a transaction on the tracker's database, as kind 26 arranges, so reading
        // the ids and running the cleanup happen in one transaction.
        val tracker = payload as InvalidationTracker
        val invalidatedIds = buildSet<Int> {
            // Collects the first column of each row flagged invalidated = 1; an id returned by
            // several rows appears once, since the result is a set.
            tracker.database.query(
                SimpleQuery(
                    1,
                    "SELECT * FROM room_table_modification_log WHERE invalidated = 1;",
                    null
                )
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        // When nothing is flagged, the cleanup statement is not executed and the empty set is
        // returned, so kind 26 notifies no observers.
        if (!invalidatedIds.isEmpty()) {
            if (tracker.cleanupStatement != null) {
                val statement = tracker.cleanupStatement
                if (statement != null) {
                    statement.execute()
                    return invalidatedIds
                }
                ThrowHelpers.requireFailed("Required value was null.")
                return null
            }
            ThrowHelpers.checkFailed("Required value was null.")
            return null
        }
        return invalidatedIds
    }

    /**
     * General constructor; the caller picks the kind and the payload type that branch will cast
     * to.
     */
    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Fixes the kind at 14, whose branch hands this JSON to CloudUploader.processPayload on the
     * running thread.
     */
    constructor(uploader: CloudUploader, json: JSONObject) {
        this.kind = 14
        this.payload = json
    }

    constructor(listener: LoadListener2, items: ArrayList<*>) {
        this.kind = 11
        this.payload = listener
    }

    /**
     * Each branch reads payload afresh, so an instance posted again acts on the payload's current
     * state.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                val layout = payload as ActionGridLayout
                val currentAnimator = layout.recyclerView.O0
                if (currentAnimator != null && currentAnimator.f() && layout.recyclerView.itemAnimator != null) {
                    val itemAnimator = layout.recyclerView.itemAnimator
                    val listener = layout.touchListener
                    val running = itemAnimator.f()
                    if (listener != null) {
                        if (!running) {
                            // When the item animator's f() is false, the owner's post-layout
                            // runnable is posted to a Handler on the calling thread's looper;
                            // otherwise the listener is added to the animator's b collection.
                            Handler().post(listener.owner.postLayoutRunnable)
                        } else {
                            itemAnimator.b.add(listener)
                        }
                    }
                }
            }
            1 -> {
                val view = payload as GestureView
                // Drops any other pending posting of this runnable on the view, so one run sends
                // at most one simulated event.
                view.removeCallbacks(this)
                val event: MotionEvent? = view.lastMotionEvent
                if (event != null) {
                    val isMouse = event.getToolType(0) == 3
                    val actionMasked = event.actionMasked
                    // For tool type 3 the event is replayed unless its action is 10 or 1; for
                    // other tool types only action 1 stops it. Example: a touch event with action
                    // 0 passes and is replayed with action 2.
                    if (if (isMouse) actionMasked != 10 && actionMasked != 1 else actionMasked != 1) {
                        // Resends the last event with action 7 when its action was 7 or 9, and
                        // with action 2 otherwise, stamped with the stored lastEventTime.
                        view.sendSimulatedEvent(
                            event,
                            if (actionMasked != 7 && actionMasked != 9) 2 else 7,
                            view.lastEventTime,
                            false
                        )
                    }
                }
            }
            // Plays queued animators one after another until the queue is drained and closed.
            2 -> while (true) {
                val worker = payload as AnimationWorker
                val queue = worker.queue as ConcurrentLinkedQueue<*>
                try {
                    if (!queue.isEmpty()) {
                        // A null poll result loops straight back to the emptiness check.
                        val animator = queue.poll() as ObjectAnimator? ?: continue
                        animator.addListener(AnimatorEndListener(2, animator))
                        // Posts the animator to the handler as RunnableAction kind 11 while
                        // holding the animator's monitor, then waits on that monitor until
                        // notified, so at most one animator is in flight at a time.
                        synchronized(animator) {
                            (worker.handler as Handler).post(RunnableAction(11, animator))
                            (animator as java.lang.Object).wait()
                        }
                        continue
                    }
                    // With the queue empty and running false, the thread sleeps on the queue's
                    // monitor after rechecking both under the lock, and re-examines the queue
                    // after any wake-up.
                    if (!worker.running) {
                        synchronized(queue) {
                            if (queue.isEmpty() && !worker.running) (queue as java.lang.Object).wait()
                        }
                        continue
                    }
                    // With the queue empty and running true, the pending runnable, if any, is
                    // posted and the loop ends.
                    val done = worker.pending as Runnable?
                    if (done != null) {
                        (worker.handler as Handler).post(done)
                    }
                } catch (e: InterruptedException) {
                }
                // An interrupted wait also ends here, without posting the pending runnable.
                return
            }
            3 -> {
                val runner = payload as FlingRunner
                val host = runner.host
                val scroller = runner.scroller
                if (runner.animating) {
                    // A reset restarts the scroller timing from now and sets stopTime to -1, so
                    // the stop test below cannot fire until a positive stop time is set.
                    if (runner.needsReset) {
                        runner.needsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.startTime = now
                        scroller.stopTime = -1L
                        scroller.lastTime = now
                        scroller.stopValue = 0.5f
                    }
                    // Ends once a positive stop time plus the ramp-down duration has passed, or
                    // when shouldAnimate returns false. The runner is then marked idle and not
                    // reposted. Example: stopTime 1000 and rampDownDuration 500 end it on the
                    // first frame after 1500.
                    if (scroller.stopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration ||
                        !runner.shouldAnimate()
                    ) {
                        runner.animating = false
                    } else {
                        // Sends the host one synthetic event with action 3 at (0, 0) per
                        // needsCancel request, and recycles it right after.
                        if (runner.needsCancel) {
                            runner.needsCancel = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0)
                            host.onTouchEvent(event)
                            event.recycle()
                        }
                        if (scroller.lastTime != 0L) {
                            val now = AnimationUtils.currentAnimationTimeMillis()
                            val value = scroller.valueAt(now)
                            val elapsed = now - scroller.lastTime
                            scroller.lastTime = now
                            // The factor 4v − 4v² is 1 at v = 0.5 and 0 at v = 0 or 1. Example:
                            // elapsed 16, v 0.5 and velocityY 2 give a delta of 32, truncated
                            // toward zero.
                            val delta = (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.velocityY).toInt()
                            runner.targetList.scrollListBy(delta)
                            TransitionNames.viewAnimators
                            // Reposting for the next frame keeps the scroll going until the stop
                            // test ends it.
                            host.postOnAnimation(this)
                        } else {
                            // A lastTime of 0 means start() was never called, and the runner then
                            // neither scrolls nor reposts.
                            TextInputLogger.raise("Cannot compute scroll delta before calling start()")
                        }
                    }
                }
            }
            4 -> {
                // The payload is the kind-5 runnable that posted this one, and its own payload is
                // the balloon ViewHolder.
                val balloon = (payload as TaskRunnable4).payload as ViewHolder
                val builder = balloon.builder
                var animationRes: Int = builder.highlightAnimationRes
                var animation: Animation? = null
                load@ do {
                    // Integer.MIN_VALUE means no explicit animation resource, so one is chosen
                    // from the highlight case and arrow side. An explicit resource is loaded as
                    // given.
                    if (animationRes == Integer.MIN_VALUE) {
                        when (BalloonWhenMappings.highlightAnimationCases[builder.highlightAnimation.ordinal]) {
                            // Only highlight case 1 yields an animation: a side-specific heartbeat
                            // when the arrow is visible, the centred one otherwise. Any other case
                            // leaves animation null, so nothing starts.
                            1 -> if (builder.arrowVisible) {
                                animationRes = when (BalloonWhenMappings.arrowSideCases[builder.arrowSide.ordinal]) {
                                    1 -> R.anim.heartbeat_bottom_balloon_library
                                    2 -> R.anim.heartbeat_top_balloon_library
                                    3 -> R.anim.heartbeat_right_balloon_library
                                    4 -> R.anim.heartbeat_left_balloon_library
                                    else -> {
                                        // An arrow side outside cases 1 to 4 reports a failed
                                        // match and aborts this run.
                                        ThrowHelpers.noBranchMatched()
                                        return
                                    }
                                }
                            } else {
                                animationRes = R.anim.heartbeat_center_balloon_library
                            }
                            else -> break@load
                        }
                    }
                    animation = AnimationUtils.loadAnimation(balloon.context, animationRes)
                } while (false)

                if (animation != null) {
                    (balloon.binding.container as FrameLayout).startAnimation(animation)
                }
            }
            5 -> {
                // Defers to the main looper with zero delay, passing itself so kind 4 can reach
                // this payload.
                Handler(Looper.getMainLooper())
                    .postDelayed(TaskRunnable4(4, this), 0L)
            }
            6 -> {
                // Registers with Intercom under the UserId from the "Cloud" preferences, with null
                // as the fallback when it is absent.
                val registration: Registration =
                    Registration.create()
                        .withUserId(
                            Prefs.of("Cloud").getString("UserId", null)
                        )
                Intercom.client().registerIdentifiedUser(registration)
                val activity: ColorizeMainActivity =
                    (payload as AnalyticsReceiver).target as ColorizeMainActivity
                // Popups are shown only once the activity has set launchReady; otherwise this run
                // only registers the user.
                if (activity.launchReady) {
                    activity.showLaunchPopups()
                }
            }
            7 -> MyFirebaseMessagingService.registerToken((payload as PhotoActionListener).token)
            8 -> {
                val settler = payload as SheetAnimator
                // Clears scheduled first so another settle can be posted while this one runs.
                settler.scheduled = false
                val behavior = settler.sheet as BottomSheetBehavior<*>
                val dragHelper = behavior.O
                // While the drag helper is settling, continues toward lastOffset; otherwise, when
                // N is 2, calls K with lastOffset.
                if (dragHelper != null && dragHelper.isSettling()) {
                    settler.settleTo(settler.lastOffset)
                } else if (behavior.N == 2) {
                    behavior.K(settler.lastOffset)
                }
            }
            9 -> (payload as BitmapCache).refresh()
            10 -> {
                val activity = (payload as ActivityHolder).target as CameraXActivity
                // While the back photo is pending, reposts this runnable to the preview to check
                // again after 100 ms.
                if (activity.backPhotoPending.get()) {
                    activity.postDelayedOnPreview(this, 100L)
                } else {
                    // Broadcasts completion with the album folder name, then closes the fixing
                    // fragment if visible, then finishes the activity.
                    val intent = Intent("CameraUtils.CameraDone")
                    intent.putExtra("com.dordanor.albumName", activity.albumFolder.name)
                    BroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent)
                    if (activity.fixingFragment.isVisible()) {
                        activity.fixingFragment.close()
                    }

                    activity.finish()
                }
            }
            11 -> (payload as LoadListener2).notifyLoaded()
            12 -> (payload as PurchaseVerifier).controller.resume()
            13 -> (payload as PurchaseVerifier).controller.resume()
            14 -> {
                // Sets the current thread to priority 10 before the work, and the setting remains
                // on that thread afterwards.
                android.os.Process.setThreadPriority(10)
                CloudUploader.processPayload(payload as JSONObject)
            }
            15 -> {
                android.os.Process.setThreadPriority(10)
                (payload as S3RequestLogger)
                    .uploader
                    .flush()
            }
            // The OK button has a null listener, so clicking it only dismisses the dialog.
            16 -> AlertDialog.Builder((payload as DialogState).host as SinglePhotoActivity)
                .setMessage(Strings.message("Something went wrong, please try again later."))
                .setPositiveButton(Strings.label("OK"), null).show()
            17 -> {
                val fragment = payload as androidx.fragment.app.i
                fragment.d.onDismiss(fragment.k0)
            }
            18 -> {
                val host = payload as ScrollHost
                host.pendingHover = null
                host.drawableStateChanged()
            }
            19 -> {
                val spring = payload as SpringAnimator
                val animator: ValueAnimator = spring.animator
                val state: Int = spring.state
                // State 1 cancels the running animator before fading, state 2 fades without
                // cancelling, and other states do nothing. Example: state 1 at value 0.8 animates
                // to 0 over 500 ms and sets state 3.
                if (state != 1) {
                    if (state != 2) return
                } else {
                    animator.cancel()
                }
                spring.state = 3
                animator.setFloatValues(animator.animatedValue as Float, 0.0F)
                animator.duration = 500L
                animator.start()
            }
            20 -> {
                val manager = payload as androidx.fragment.app.h
                if (!manager.b.isEmpty()) {
                    manager.e()
                }
            }
            21 -> (payload as androidx.fragment.app.y).z(true)
            22 -> {
                val adapter = payload as OnBoardPagerAdapter
                // Clears the flag before applying, so an update requested during applyUpdate can
                // schedule another run.
                adapter.updateScheduled = false
                adapter.applyUpdate()
            }
            23 -> (payload as AnimatedBitmapDrawable).invalidateSelf()
            24 -> (payload as CancellableTask).cancel(true)
            25 -> {
                val holder = payload as ObjectHolder
                val callback = holder.third as PendingCallback
                // getAndSet(null) lets only the first run that finds a target remove the callback;
                // later runs see null and do nothing.
                if (callback.target.getAndSet(null) != null) {
                    (holder.first as Handler).removeCallbacks(callback)
                }
            }
            // Refreshes the invalidated tables and notifies the registered observers.
            26 -> {
                // The close lock is held while flags are read and reset, and it is released in
                // finally on every path, including the early return.
                val lock: Lock = (payload as InvalidationTracker).database.`getCloseLock$room_runtime_release`()
                lock.lock()
                val changedIds: Set<Int>? = try {
                    val tracker = payload as InvalidationTracker
                    // Proceeds only if initialization succeeds, a pending refresh is claimed by
                    // atomically flipping pendingRefresh from true to false, and no transaction is
                    // open.
                    if (tracker.ensureInitialization() && tracker.pendingRefresh.compareAndSet(true, false) &&
                        !tracker.database.inTransaction()
                    ) {
                        val db = (tracker.database.openHelper as OpenHelperWrapper).getWritableDb()
                        db.beginTransaction()
                        try {
                            // The transaction is marked successful only if loadInvalidatedIds
                            // returns without throwing.
                            val ids = loadInvalidatedIds()
                            db.setTransactionSuccessful()
                            ids
                        } finally {
                            db.endTransaction()
                        }
                    } else {
                        return
                    }
                } catch (e: IllegalStateException) {
                    // A closed or failing database is logged and treated as no change, so no
                    // observer is called.
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    emptySet()
                } catch (e: SQLiteException) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                    emptySet()
                } finally {
                    lock.unlock()
                }

                // Notification happens after the database lock is released, under the observer
                // map's monitor, and each observer receives the same id set.
                if (!changedIds!!.isEmpty()) {
                    val tracker = payload as InvalidationTracker
                    synchronized(tracker.observerMap) {
                        val iterator = tracker.observerMap.iterator()
                        while (iterator.hasNext()) {
                            ((iterator.next() as Map.Entry<*, *>).value as InvalidationObserver)
                                .onInvalidated(changedIds)
                        }
                    }
                }
            }
            27 -> {
                val holder = payload as ListAdapterHolder
                holder.secondary = null
                holder.primary = null
            }
            28 -> {
                val value: Any?
                synchronized((payload as PendingHolder).dataLock) {
                    value = (payload as PendingHolder).pendingData
                    (payload as PendingHolder).pendingData = PendingHolder.NOT_SET
                }

                (payload as PendingHolder).dispatchValue(value)
            }
            else -> {
                // Reached for any kind not matched above, including values above 28 and negative
                // ones.
                val holder = payload as ReleaseHolder

                for (queue in holder.queues) {
                    // Each queue is reset, then any session is released with that queue's
                    // dispatcher, and the session and bound format are cleared.
                    queue.reset(true)
                    val session = queue.session
                    if (session != null) {
                        session.release(queue.dispatcher)
                        queue.session = null
                        queue.boundFormat = null
                    }
                }

                val extractorSlot = holder.extractorSlot
                val extractor = extractorSlot.second as ExtractorHandle?
                if (extractor != null) {
                    extractor.release()
                    extractorSlot.second = null
                }

                // third is cleared whether or not an extractor was present.
                extractorSlot.third = null
            }
        }
    }
}

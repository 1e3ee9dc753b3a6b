/*
 * Routes values from several flows to their handlers. The kind number picks which branch of emit
 * runs and what type target is cast to, so each kind must be paired with a matching target or the
 * cast throws ClassCastException. Branches cover an input method step on newer Android, forwarding
 * to a flow and a channel, refreshing a store, setting model state, acting on navigation events,
 * rebuilding a product list, sending UI events, and updating session and progress holders. Nothing
 * is kept between emits beyond the constructor arguments.
 */
package unnamed

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.dordanor.colorize.R
import com.dordanor.genai.MagicMotionActivity
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// One collector class serving several collectors; `kind` selects the body.
class MagicMotionEventHandler(val kind: Int, val target: Any?) : FlowCollector<Any?> {

    /**
     * Kind 2 always casts target to ValueSink, so this constructor fixes that pairing.
     */
    constructor(sink: ValueSink) : this(2, sink)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val task = target as SyncTask
                // The input method step runs only on API level 34 and above. On older devices this
                // kind does nothing, and the emitted value is never read.
                if (Build.VERSION.SDK_INT >= 34) {
                    val manager: InputMethodManager = task.inputMethodManager()
                    val view = task.view as View
                    InputMethodApi34.handle(manager, view)
                }
            }
            1 -> {
                collectAndForward(value as ForwardedValue)
            }
            2 -> {
                // The sink takes the continuation before the value.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val result = (target as ValueSink).send(continuation, value)
                    // If the sink suspended, COROUTINE_SUSPENDED is passed back so the coroutine
                    // waits until the sink resumes the continuation. Any other result means the
                    // send finished at once, so emit returns Unit.
                    if (result === COROUTINE_SUSPENDED) result else Unit
                }
            }
            3 -> {
                val store = target as CachedStore
                // The refresh is skipped once the cache has reached FinalState.
                if (store.cache.state() !is FinalState) {
                    CachedStore.refresh(store, true)
                }
            }
            4 -> {
                val state = value as StateValue
                val model = target as StateModel
                model.state.setValue(state)
            }
            5 -> {
                val event = value as NavigationEvent
                val activity = target as MagicMotionActivity
                // Singleton events are matched by equality. StartPurchase is matched by type
                // because it carries a sku.
                if (event == CloseScreen) {
                    activity.finish()
                } else if (event == ShowConsent) {
                    ConsentDialog().J(activity.supportFragmentManager, "GenAIConsent")
                } else if (event is StartPurchase) {
                    val sku = event.sku
                    EventLogger.logEvent("GENAI_VIDEO_PURCHASE_START", "SKU", sku)
                    val product = activity.mBillingProxy.findProduct(sku)
                    // An unknown sku does not start billing. It is logged, and a generic error
                    // popup is posted on the UI thread.
                    if (product == null) {
                        Log.w("MagicMotion", "Unable to start purchase for unknown product $sku")
                        val callbacks = PopupCallbacks()
                        activity.runOnUiThread(PopupRunnable(activity, "Something went wrong, please try again later.", callbacks, null, 9))
                    } else {
                        activity.mBillingProxy.launchPurchase(activity, product, null)
                    }
                } else if (event == ShowProducts) {
                    val fm = activity.supportFragmentManager
                    val tx = JsonBuilder.newTransaction(fm, fm)
                    tx.d(ProductsFragment(), R.id.fragment_container)
                    tx.j()
                } else if (event == ShowImage) {
                    val fm = activity.supportFragmentManager
                    val tx = JsonBuilder.newTransaction(fm, fm)
                    val imagePath = activity.imagePath
                    val facesCount = activity.facesCount
                    val fragment = ImageFragment()
                    // The arguments are attached before the fragment is added, so they are present
                    // when the fragment is created.
                    Bundle().apply {
                        putString("image_path", imagePath)
                        putInt("faces_count", facesCount)
                    }.also {
                        fragment.setArguments(it)
                    }
                    tx.d(fragment, R.id.fragment_container)
                    tx.j()
                } else if (event == ShowPriceInfo) {
                    val dialog = InfoDialog(R.drawable.main_magic_motion, "Why the extra cost?", "In addition to the core features you love, Acme hosts hand-picked external tools from other trusted platforms.<br><br>These are offered at a special price, so you can enjoy even more photo-enhancing magic, all in one place.", null, "Got it", null, 104)
                    dialog.keepVectorTint = true
                    dialog.showInActivity(activity)
                } else {
                    // Any NavigationEvent not listed above lands here and throws, so each new
                    // event type needs its own branch.
                    throw NoWhenBranchMatchedException()
                }
            }
            6 -> {
                val list = value as List<*>
                val fragment = target as ProductsFragment
                Log.d("MagicMotion", "Product details loaded, updating view...")
                // An empty list leaves the current product views untouched. Otherwise the
                // container is cleared and refilled. The !! throws if the fragment's binding is
                // already null.
                if (!list.isEmpty()) {
                    val binding = fragment.binding!!
                    (binding.productContainer as LinearLayout).removeAllViews()
                    // Views follow the order of MagicMotionProducts.skus, not the loaded list, and
                    // skus absent from the list are skipped. For example, skus [a, b, c] with
                    // loaded [c, a] add a, then c.
                    for (sku in MagicMotionProducts.skus as List<String>) {
                        val product = list.firstOrNull { (it as BillingProduct).details.productId == sku } as BillingProduct?
                        if (product != null) {
                            // Only a category 1 product sets defaultPrice. If several match, the
                            // last one in sku order wins.
                            if (MagicMotionProducts.categoryOf(sku) == 1) {
                                fragment.defaultPrice = product.price()
                            }
                            fragment.addProductView(product.details.productId, product)
                        }
                    }
                }
            }
            7 -> {
                sendEvent(value as UiEvent)
            }
            8 -> {
                (target as SignalReceiver).onSignal(value as Unit)
            }
            9 -> {
                val session = value as SessionState
                val tracker = target as SessionTracker
                tracker.current = session
                // The tracker's current session is replaced before update runs with the session's
                // data value.
                SessionTracker.update(tracker, session.data.value, UpdateReason.GENERAL)
            }
            else -> {
                // Any Number is accepted and converted, so an Int 50 becomes 50.0f before it
                // reaches the progress holder.
                val floatValue = (value as Number).toFloat()
                (target as ProgressHolder).progress.update(floatValue)
            }
        }
    }

    /**
     * Suspends until the producer's channel accepts the event. A closed channel is swallowed, so
     * emitting after the channel shuts down ends quietly instead of failing the collecting flow.
     */
    suspend fun sendEvent(event: UiEvent) {
        try {
            val producer = target as EventProducer
            // The channel takes the continuation before the event.
            suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                val result = producer.channel.send(continuation, event)
                if (result === COROUTINE_SUSPENDED) result else Unit
            }
        } catch (e: ClosedSendChannelException) {
            // Ignore
        }
    }

    /**
     * Emits to the target's flow first and then sends to its channel. If the flow emit throws or
     * is cancelled, the channel never receives the value.
     */
    suspend fun collectAndForward(value: ForwardedValue) {
        val flow = (target as ForwardTargets).flow as ValueFlow
        flow.emit(value)
        val channel = (target as ForwardTargets).channel as ValueChannel
        channel.send(value)
    }
}

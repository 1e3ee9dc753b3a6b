/*
 * Implements a flow collector with two behaviours, chosen by the constructor. Mode 0 drops the
 * first `limit` values, counting them in a shared Counter, then forwards each later value to the
 * wrapped collector. Mode 1 handles job results for a MagicMotionFragment. A null result starts a
 * background job through the fragment's view model, and the jobStarted flag lets only one start
 * happen. A non-null result cancels the fragment's loading job, then either shows the returned
 * video or opens a failure popup. The state and payload fields are cast according to the mode, so
 * each constructor must pass the matching types.
 */
package unnamed

import android.net.Uri
import android.util.Log
import android.widget.MediaController
import com.dordanor.colorize.R
import java.io.File

class MagicMotionCollector private constructor(
    val mode: Int,
    val state: Any,
    val payload: Any,
    val limit: Int
) : FlowCollector2 {

    // Collector mode: skip the first `limit` values, then forward the rest.
    constructor(counter: Counter, limit: Int, collector: FlowCollector2) : this(0, counter, collector, limit)

    // Status collector mode: start a new job and react to its result.
    constructor(fragment: MagicMotionFragment, imagePath: String, limit: Int) : this(1, fragment, imagePath, limit)

    override suspend fun emit(value: Any?) {
        if (mode == 0) {
            val counter = state as Counter
            // With limit 2, the first two values only raise count from 0 to 2. The third value
            // finds count >= limit and is forwarded.
            if (counter.count >= limit) {
                (payload as FlowCollector2).emit(value)
            } else {
                counter.count++
            }
        } else {
            val jobResult = value as JobResult?
            val fragment = state as MagicMotionFragment

            // A null result leads to a job start rather than to any display.
            if (jobResult == null) {
                val viewModel = fragment.viewModel
                val imagePath = payload as String
                Log.d("MagicMotion", "Starting MagicMotion job for $imagePath")

                // Checking and then setting the flag stops repeated null emissions from launching
                // a second job. resultState is reset to null before the launch.
                if (!viewModel.jobStarted.get()) {
                    viewModel.jobStarted.set(true)
                    viewModel.resultState.value = null

                    CoroutineScopes.launch(ScopeUtils.scopeOf(viewModel), null, null,
                        StartJobCoroutine(viewModel, imagePath, limit, null), 3)
                }
            } else {
                // Any result ends the waiting, so the loading job is cancelled first. The safe
                // call covers a fragment with no loading job.
                fragment.loadingJob?.cancel(null)

                if (jobResult is JobSuccess) {
                    EventLogger.logEvent("GENAI_VIDEO_JOB_SUCCESS")
                    val path = jobResult.videoPath
                    // The video path replaces the fragment's previous imagePath.
                    fragment.imagePath = path

                    val binding = fragment.binding
                    binding.frameLayout.setBackgroundResource(R.color.black)
                    binding.imageView.visibility = 8
                    binding.linearLayout.visibility = 8
                    binding.videoView.visibility = 0
                    binding.constraintLayout.visibility = 0

                    val dispatcher = fragment.requireActivity().onBackPressedDispatcher
                    val lifecycleOwner = fragment.viewLifecycleOwner
                    // The callback is tied to the view lifecycle owner, so the dispatcher removes
                    // it when the fragment's view is destroyed.
                    dispatcher.addCallback(
                        lifecycleOwner, BackPressCallback(2, fragment, false))

                    binding.videoView.setVideoURI(Uri.fromFile(File(path)))
                    binding.videoView.setMediaController(MediaController(fragment.requireContext()))
                    binding.videoView.setAudioFocusRequest(0)
                    binding.videoView.setOnPreparedListener(PreparedListener(0))
                } else if (jobResult == BadPictureFailure) {
                    EventLogger.logEvent("GENAI_VIDEO_FAILED_BAD_PICTURE")
                    val popup = PopupFragment(
                        R.drawable.main_warning,
                        "Can’t animate this photo",
                        "Oops - we’re having trouble animating this photo. Please choose a different photo. Don’t worry, your credit will be saved for next time.",
                        null, "Close", null, 104)
                    popup.onDismissListener = PopupDismissListener2(fragment, 1)
                    popup.show(fragment.childFragmentManager, "POPUP")
                } else if (jobResult is JobError) {
                    EventLogger.logEvent("GENAI_VIDEO_FAILED", "Reason", jobResult.reason)
                    val popup = PopupFragment(
                        R.drawable.main_warning,
                        "There seems to be a problem",
                        "Oops - we’re having trouble animating this photo. Please try again in a few minutes. Don’t worry, your credit will be saved for next time.",
                        null, "Close", null, 104)
                    popup.onDismissListener = PopupDismissListener2(fragment, 2)
                    popup.show(fragment.childFragmentManager, "POPUP")
                } else {
                    // Reached only for a result that matches none of the three handled kinds.
                    ArgChecker.noWhenBranchMatched()
                }
            }
        }
    }
}

/*
 * Runs an image-to-video generation flow. magicMotionStartJob shrinks and JPEG-encodes an image
 * file, then posts it to a long-running prediction endpoint along with the server-supplied model
 * id, prompt, duration and token. pollOperation waits on the IO dispatcher for the result, writes
 * the returned video to a temp file and decrements the stored video token count. Failures become
 * JobError values, while cancellation is rethrown. magicMotionLoop cycles animated loading
 * messages, and magicMotionUpdate resets page position slots once pending work completes.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.dordanor.ui.LocalizedTextView
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Objects
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun selectIndex(screen: ScreenModel, index: Int) {
    screen.selector.select(index)
}

/**
 * Returns JobEmpty when the image cannot be decoded or no video comes back, and JobError when the
 * operation name is missing or any exception occurs. Otherwise it returns whatever pollOperation
 * yields.
 */
internal suspend fun magicMotionStartJob(name: String, faceCount: Int): Any? {
    try {
        EventLogger.logEvent("GENAI_VIDEO_START_JOB", "Name", name, "Faces", faceCount)
        val serverData = CloudColorizeClient.executeCommand("api/vision", "GetVideoGenerateData")
        // decodeFile returns null for a missing or unreadable file, which ends the job as JobEmpty
        // rather than as an error.
        var decoded = BitmapFactory.decodeFile(name) ?: return JobEmpty

        // Scale down if needed (max 1024px)
        val scale = 1024f / maxOf(decoded.width, decoded.height)
        // For example, a 4000x3000 image gives a scale of 0.256 and becomes 1024x768. An image
        // whose longer side is at most 1024 keeps its size.
        if (scale < 1.0f) {
            val scaled = Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
            // createScaledBitmap may return the source bitmap itself, so the original is recycled
            // only when a new bitmap was made.
            if (scaled != decoded) decoded.recycle()
            decoded = scaled
        }
        val stream = ByteArrayOutputStream()
        decoded.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        // The bitmap is no longer needed once its JPEG bytes are in the stream.
        decoded.recycle()
        val base64Image = Base64.encodeToString(stream.toByteArray(), 2)

        val modelId = serverData.getString("video_model_id")
        val endpoint = "https://us-central1-aiplatform.googleapis.com/v1/projects/sample-project/locations/us-central1/publishers/google/models/$modelId:predictLongRunning"
        val token = serverData.getString("token")

        val duration = serverData.optInt("video_length_sec", 6)
        // A missing key yields 6 through optInt, and an explicit 0 is also replaced by 6, so the
        // request never asks for zero seconds.
        val durationSeconds = if (duration != 0) duration else 6

        val prompt = serverData.getString("video_prompt")

        val requestBody = JSONObject().apply {
            put("instances", JSONArray().put(JSONObject().apply {
                put("prompt", prompt)
                put("image", JSONObject().apply {
                    put("bytesBase64Encoded", base64Image)
                    put("mimeType", "image/jpeg")
                })
            }))
            put("parameters", JSONObject().apply {
                put("durationSeconds", durationSeconds)
                put("generateAudio", false)
            })
        }

        val connection = URL(endpoint).openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.doOutput = true

        // The body is written before the response is read, and disconnect runs in finally whether
        // the exchange succeeds or throws.
        val responseText = try {
            connection.outputStream.use {
                it.write(requestBody.toString().toByteArray(Charsets.UTF_8))
            }
            // On an HTTP error status, getInputStream throws, and the outer catch turns that into
            // a JobError.
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }

        // optString gives an empty string when the name is absent, which is what the next check
        // treats as failure.
        val operationName = JSONObject(responseText).optString("name")
        if (operationName.isEmpty()) {
            return JobError("No operation name")
        }

        return pollOperation(endpoint, operationName, token)

    } catch (e: Exception) {
        return logJobFailure(e)
    }
}

private suspend fun pollOperation(endpoint: String, operationName: String, token: String): Any? {
    return try {
        // The polling task runs on the IO dispatcher, and a null result is reported as a JobError
        // instead of being treated as empty.
        val result = CoroutineScopes.withContext(Dispatchers.IO, PollOperationTask(endpoint, operationName, token, null)) as JSONObject?
            ?: return JobError("null result from pollOperation")

        val resultArray = result.optJSONObject("response")?.optJSONArray("videos")

        // An absent response, an absent videos array or an empty array all lead to JobEmpty. Only
        // the first video is used.
        val video = resultArray?.optJSONObject(0) ?: return JobEmpty
        val videoBase64 = video.getString("bytesBase64Encoded")

        val decodedVideo = Base64.decode(videoBase64, 0)
        // The temp file is not deleted here, and its absolute path becomes the success value.
        val tempVideoFile = File.createTempFile("tempVideo-", ".mp4")
        FileOutputStream(tempVideoFile).use { fos ->
            fos.write(decodedVideo)
        }

        val currentTokens = Prefs.get("Cloud").getInt(0, "GenAIVideoTokens")
        // The stored count drops by one but is clamped at zero, so 5 becomes 4 and 0 stays 0.
        val newTokens = maxOf(currentTokens - 1, 0)
        val tokenUpdate = JSONObject().apply {
            put("GenAIVideoTokens", newTokens)
        }
        FileUploader.instance.updateUserDetailsAsync(tokenUpdate)

        JobSuccess(Objects.requireNonNull(tempVideoFile.absolutePath))
    } catch (e: Exception) {
        logJobFailure(e)
    }
}

private fun logJobFailure(e: Exception): JobError {
    // Cancellation has to propagate for the coroutine to stop. Every other exception is logged and
    // converted to a JobError that carries the exception class and message.
    if (e is CancellationException) throw e
    Log.e("MagicMotion", "startJob failed", e)
    return JobError("Exception: ${e.javaClass} - ${e.message}")
}

/**
 * Runs until cancelled. After a 4-second wait, each cycle swaps in the next loading message with a
 * 150 ms shrink-and-fade-out followed by a grow-and-fade-in, then waits 4 seconds again.
 */
internal suspend fun magicMotionLoop(fragment: MagicMotionVideoFragment) {
    delay(4000)
    var messageIndex = 0
    while (true) {
        // The index is incremented before use, so the first swap shows index 1. With three
        // messages, the order is 1, 2, 0, 1.
        messageIndex = (messageIndex + 1) % MagicMotionVideoFragment.loadingMessages.size
        val newMessage = MagicMotionVideoFragment.loadingMessages[messageIndex]
        val messageView = fragment.binding.view as LocalizedTextView

        val fadeOut = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(messageView, View.SCALE_X, 1f, 0.7f),
                ObjectAnimator.ofFloat(messageView, View.SCALE_Y, 1f, 0.7f),
                ObjectAnimator.ofFloat(messageView, View.ALPHA, 1f, 0f)
            )
            duration = 150
            interpolator = AccelerateInterpolator()
        }

        val fadeIn = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(messageView, View.SCALE_X, 0.7f, 1f),
                ObjectAnimator.ofFloat(messageView, View.SCALE_Y, 0.7f, 1f),
                ObjectAnimator.ofFloat(messageView, View.ALPHA, 0f, 1f)
            )
            duration = 150
            interpolator = DecelerateInterpolator()
        }

        // Swap the message and wait until the fade-in has finished
        suspendCancellableCoroutine<Unit> { continuation ->
            fadeOut.addListener(MagicMotionAnimationListener(messageView, newMessage, fadeIn))
            fadeIn.addListener(AnimatorListeners(9, continuation))
            continuation.invokeOnCancellation(CancellationHandlers(3, fadeOut, fadeIn))
            fadeOut.start()
        }
        delay(4000)
    }
}

/**
 * Waits for pending work first. It then writes the normalized index into the index and range
 * slots, zeroes the offset and clears the last item. Finally it refreshes the controller if one is
 * present.
 */
internal suspend fun magicMotionUpdate(state: PageState, index: Int) {
    state.pending.await()
    val qValue = state.normalizeIndex(index)
    state.position.let { slots ->
        (slots.index as IntSlot).setValue(qValue)
        (slots.range as RangeSlot).update(qValue)
        (slots.offset as MutableFloatHolder).setValue(0.0f)
        slots.lastItem = null
    }
    val changeHolder = state.controller.value
    (changeHolder as LayoutController?)?.refresh()
}

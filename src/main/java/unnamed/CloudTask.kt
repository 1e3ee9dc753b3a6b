package unnamed

import org.json.JSONObject

/**
 * TaskRunnable4's cloud kinds, run on a thread of their own at background priority: 14 sends the
 * user's details to the server (CloudUploader.updateUserDetailsAsync); 15 renews the S3
 * credentials after the server answered ExpiredToken (S3RequestLogger).
 */
class CloudTask : Runnable {
    @JvmField
    val payload: Any?

    @JvmField
    val kind: Int

    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Only the JSON is kept; run() passes it to CloudUploader.updateUserInfo.
     */
    constructor(uploader: CloudUploader, json: JSONObject) {
        this.kind = 14
        this.payload = json
    }

    override fun run() {
        when (this.kind) {
            14 -> {
                // Background priority, so the upload work yields to foreground threads.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                CloudUploader.updateUserInfo(payload as JSONObject)
            }
            15 -> {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                (payload as S3RequestLogger)
                    .uploader
                    .renewCredentials()
            }
        }
    }
}

/*
 * Handles the end of one cloud upload when caseIndex is 3; any other value does nothing. The
 * untyped arguments are cast to the upload listener, the uploaded file, that file's modification
 * time taken before the upload and the S3 key. The time finally chosen goes to the uploader's
 * pending map and to its sync store.
 */
package unnamed

import android.util.Log
import java.io.File

/**
 * Kind 3 (MultiTaskRunnable2's cloud kind): an upload of CloudUploader finished. The time the
 * server holds for the key goes to the in-memory map and the sync store.
 */
class UploadDoneTask(val ownerRef: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?, val caseIndex: Int) : Runnable {
    override fun run()  {
        val a = caseIndex; val b = ownerRef; val c = arg1; val d = arg2; val e = arg3
        when (a) {
            3 -> {
                val uploader = (b as S3UploadListener).uploader
                val file = c as File
                val fileLastModified = d as Long
                val key = e as String
                Log.d("CloudSync", "s3 uploaded "+file.name)

                var serverLastModified : Long = fileLastModified
                try {
                    if(file.lastModified() == fileLastModified) {
                        val metadata = uploader.s3Client.getObjectMetadata("com.dordanor.usercontent", key)
                        val serverDate = metadata.lastModified
                        // The later time wins: local 1000 and server 1500 store 1500. A file
                        // changed during the upload skips the server query and keeps its earlier
                        // time.
                        serverLastModified = Math.max(fileLastModified, serverDate.time)
                    } else {
                        Log.d("CloudSync", "file changed while uploaded "+key)
                    }
                    uploader.pendingUploadTimes[key] = serverLastModified
                    uploader.syncStore.putLastModified(serverLastModified,key)
                } catch (e: Exception) {
                    Log.d("CloudSync", "Upload file error" + e)
                }
            }
        }
    }
}

package unnamed;

import android.util.Log;

import com.dordanor.Utilities.MetadataUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Sends one file of a photo to Google Photos' upload endpoint (the shot, or its XMP sidecar when
 * metadata is set) and gives back the upload token the service answered, empty when the upload
 * failed; the export turns the tokens into media items in batches.
 */
public final class UploadTask implements Callable<PendingUpload> {
    public final QuadRecord record;
    public final String accessToken;
    public final boolean metadata;

    public UploadTask(QuadRecord record, String accessToken, boolean metadata) {
        this.record = record;
        this.accessToken = accessToken;
        this.metadata = metadata;
    }

    @Override
    public final PendingUpload call() {
        File file = metadata ? MetadataUtils.getMetadataFile(record) : record.getShotFile();
        String token = null;
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/octet-stream");
            headers.put("X-Goog-Upload-Content-Type", metadata ? "application/rdf+xml" : "image/jpeg");
            headers.put("X-Goog-Upload-File-Name", file.getName());
            headers.put("X-Goog-Upload-Protocol", "raw");
            token = GooglePhotos.performRawRestRequest(GooglePhotos.getApiUrl("v1/uploads"), accessToken, "POST", data, headers);
        } catch (Exception e) {
            Log.w("so2", "UploadTask: unable to read " + file + ": " + e.getMessage());
        }
        return new PendingUpload(record, token == null ? "" : token.trim());
    }
}

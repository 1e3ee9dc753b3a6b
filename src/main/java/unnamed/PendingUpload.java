package unnamed;

/**
 * One file sent to Google Photos' upload endpoint: the photo it belongs to and the upload token
 * the service answered (empty when the upload failed); GooglePhotos.createMediaItems turns the
 * tokens into media items.
 */
public final class PendingUpload {
    public final QuadRecord photo;
    public final String uploadToken;

    public PendingUpload(QuadRecord photo, String uploadToken) {
        this.photo = photo;
        this.uploadToken = uploadToken;
    }
}

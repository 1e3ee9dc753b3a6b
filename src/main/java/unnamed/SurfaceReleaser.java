package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A simple consumer to handle the release of surface resources.
 * 
 * This consumer releases the surface texture and surface and then
 * decrements the reference count of the surface owner.
 */
public final class SurfaceReleaser implements Consumer2 {
    /** The surface owner that manages this surface */
    public final SurfaceOwner owner;
    
    /** The surface texture to be released */
    public final SurfaceTexture texture;
    
    /** The surface to be released */
    public final Surface surface;

    /**
     * Creates a new surface releaser.
     * 
     * @param owner The surface owner
     * @param texture The surface texture to release
     * @param surface The surface to release
     */
    public SurfaceReleaser(SurfaceOwner owner, SurfaceTexture texture, Surface surface) {
        this.owner = owner;
        this.texture = texture;
        this.surface = surface;
    }

    /**
     * Releases the surface resources.
     * 
     * This method removes the listener, releases the surface texture,
     * releases the surface, and decrements the reference count of the owner.
     * 
     * @param unused The release result, otherwise unused
     */
    @Override
    public final void accept(Object unused) {
        // The argument must be a ReleaseResult (or null), otherwise the cast throws; it is not
        // used after that.
        ReleaseResult releaseResult = (ReleaseResult) unused;
        
        // Remove the frame available listener to prevent callbacks after release
        this.texture.setOnFrameAvailableListener(null);
        
        // Release native resources
        this.texture.release();
        // Both the texture and the surface are released before the owner is told, so
        // notifyReleased sees them already freed.
        this.surface.release();
        
        // Decrement reference count and notify owner
        this.owner.referenceCount--;
        this.owner.notifyReleased();
    }
}

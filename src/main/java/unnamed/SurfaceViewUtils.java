/*
 * Static helper that passes a SurfaceView to BroadcastHelper.setupSurfaceView.
 */
package unnamed;

import android.view.SurfaceView;

public abstract class SurfaceViewUtils {
    public static void configureSurface(SurfaceView surfaceView) {
        BroadcastHelper.setupSurfaceView(surfaceView);
    }
}

package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Kind 27, the "Delete" of a back photo's confirmation: the back photo's files go, its front photo
 * forgets it, and the screen closes. Moved unchanged from the merged dispatcher MultiTaskRunner,
 * whose other kinds are other screens' and libraries'.
 */
public final class BackPhotoDeleteTask implements Function0 {
    public final int kind;
    public final Object payload;

    public BackPhotoDeleteTask(int kind, Object content) {
        this.kind = kind;
        this.payload = content;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
                case 27: {
                    SinglePhotoActivity p = (SinglePhotoActivity) this.payload;
                    EventLogger.logEvent("BACKPHOTO_DELETE");
                    String file = p.currentQuad.getQuadsPath();
                    // The back photo's quad list is emptied and its files are deleted. The front
                    // record then drops BackPhotoFile and is written back at its own index.
                    QuadRecord.writeQuads(new File(file), new ArrayList<>(0));
                    SinglePhotoActivity.deleteQuadFiles(p.currentQuad.getShotPath());
                    p.backPhotoRemoved = true;
                    QuadRecord frontQuad = p.frontQuad;
                    frontQuad.getInfo().remove("BackPhotoFile");
                    ArrayList f = frontQuad.loadQuads();
                    f.set(frontQuad.index, frontQuad);
                    QuadRecord.writeQuads(frontQuad.getQuadsFile(), f);
                    p.animateOutAndFinish();
                    return null;
                }
        }
        return null;
    }
}

package com.dordanor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.Quad;
import com.dordanor.Core.QuadsCNN;
import com.dordanor.Core.TurboJpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The scan pipeline under the native stand-ins: a one-photo mode keeps the largest print, straightened to its size. */
@RunWith(RobolectricTestRunner.class)
public class ScanPipelineTest {
    private File dir;

    @Before
    public void setUp() {
        Algo.loadDependenciesIfNeeded();
        Context context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "scan");
        dir.mkdirs();
    }

    /** A 1000x750 shot: dark ground, light rectangles {left, top, right, bottom}. */
    static File shot(File dir, String name, int ground, int[]... rects) {
        int w = 1000, h = 750;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = ground;
                for (int[] r : rects) {
                    if (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]) {
                        c = 0xFFDCC8B4;
                    }
                }
                px[y * w + x] = c;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        File file = new File(dir, name);
        assertTrue(TurboJpeg.encodeFile(bitmap, file.getAbsolutePath(), 90));
        return file;
    }

    private AlgoUtils.ProcessingInfo process(File shot, AlgoUtils.PROCESS_MODE mode) {
        Context context = RuntimeEnvironment.getApplication();
        AlgoUtils.ProcessingInfo info = new AlgoUtils.ProcessingInfo(mode);
        assertTrue(QuadsCNN.loadNetworkIfNeeded(context, info.getAlgoPath(), null));
        assertTrue(Algo.processPhoto(shot, info));
        return info;
    }

    @Test
    public void documentsModeKeepsTheLargestPhoto() {
        File shot = shot(dir, "Photo2.jpg", 0xFF1E1E1E, new int[]{100, 100, 450, 600}, new int[]{550, 150, 800, 400});
        AlgoUtils.ProcessingInfo info = process(shot, AlgoUtils.PROCESS_MODE.TEXT);
        assertEquals(1, info.mQuads.length);
        Quad q = info.mQuads[0];
        assertEquals("_inner_100-100-450-100-100-600-450-600", q.getExtractedShotSuffix());
        Bitmap crop = TurboJpeg.decodeFile(new File(dir, "Photo2" + q.getExtractedShotSuffix() + ".jpg"));
        assertEquals(350, crop.getWidth());
        assertEquals(500, crop.getHeight());
    }
}

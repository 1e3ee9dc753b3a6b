package unnamed;

import android.content.Context;
import android.util.Log;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.QuadsCNN;

/**
 * Thread body that copies the default quads network out of the assets and loads it at launch,
 * before the first shot needs it.
 */
public final class QuadsDecompressTask implements Runnable {
    public final Context context;

    public QuadsDecompressTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        boolean loaded = QuadsCNN.loadNetworkIfNeeded(this.context, AlgoUtils.DEFAULT_QUADS_NET, null);
        Log.i("QuadsDecompressTask", "loaded: " + loaded);
    }
}

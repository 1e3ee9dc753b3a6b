package unnamed;

import android.content.Context;
import android.util.Log;

import com.dordanor.Core.AutoRotateCNN;
import com.dordanor.Core.ColorAdjuster;

/**
 * Thread body that copies a network out of the assets and loads it at launch: kind 0 the tint
 * network of ColorAdjuster, kind 1 the auto-rotate network.
 */
public final class CnnDecompressTask implements Runnable {
    public final int kind;
    public final Context context;

    public CnnDecompressTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        boolean loaded;
        switch (this.kind) {
            case 0:
                loaded = ColorAdjuster.loadNetworkIfNeeded(this.context);
                break;
            default:
                loaded = AutoRotateCNN.loadNetworkIfNeeded(this.context);
        }
        Log.i("CnnDecompressTask", "kind " + this.kind + " loaded: " + loaded);
    }
}

package unnamed;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

/**
 * A listener by kind. Kind 5: the install's attribution arrived: its campaign is recorded for the
 * account (CloudUploader.requestInstallAttribution stores it once and reports it).
 */
public final class InstallAttributionListener implements OnAttributionChangedListener {
    public final int kind;

    public InstallAttributionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onAttributionChanged(AdjustAttribution attribution) {
        if (kind == 5 && attribution != null && CloudUploader.instance != null) {
            CloudUploader.instance.requestInstallAttribution(attribution.campaign);
        }
    }
}

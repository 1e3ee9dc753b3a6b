// Stand-in for the attribution SDK's listener interface: told when the install's attribution is known.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}

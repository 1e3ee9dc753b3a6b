// Stand-in for the Adjust attribution SDK's AdjustEvent (no attribution service here): an event token.
package com.adjust.sdk;

public final class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}

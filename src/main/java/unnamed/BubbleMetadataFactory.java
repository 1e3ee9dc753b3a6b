/*
 * Turns a BubbleConfig into Android notification bubble metadata, with its icon, intent and two
 * flag bits. A null config gives null.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;

public abstract class BubbleMetadataFactory {
  public static Notification.BubbleMetadata createBubbleMetadata(BubbleConfig bubbleConfig) {
    if (bubbleConfig == null) {
      return null;
    }

    final PendingIntent pending = bubbleConfig.intent;
    int flags = bubbleConfig.flags;

    // flag bit 1: auto-expand the bubble, bit 2: suppress the notification
    final Notification.BubbleMetadata.Builder builder = new Notification.BubbleMetadata.Builder()
        .setIcon(bubbleConfig.icon.toIcon(null))
        .setIntent(pending)
        .setDeleteIntent(null)
        .setAutoExpandBubble((flags & 1) != 0)
        .setSuppressNotification((flags & 2) != 0);

    // A desired height of 0 means none was set, so the builder's default is left in place.
    if (bubbleConfig.desiredHeight != 0) {
      builder.setDesiredHeight(bubbleConfig.desiredHeight);
    }
    return builder.build();
  }
}

/*
 * Static wrappers over Android framework calls. They read rounded corners from window insets,
 * build ContentInfo objects, and read or write the text value of view translation requests and
 * responses. Each method forwards to exactly one platform call with no extra logic. ensureLoaded
 * and ensureInitialized have empty bodies, so calling them has no effect.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

public abstract class AndroidApi {
   public static final RoundedCorner topRightCorner(WindowInsets insets) {
      // Position 1 is the platform's top-right corner constant. The result is null when the
      // display reports no rounded corner there.
      return insets.getRoundedCorner(1);
   }

   public static final void ensureLoaded() {
   }

   public static final ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
      // The source argument is one of ContentInfo's source constants and is passed through
      // unchecked.
      return new ContentInfo.Builder(clip, source);
   }

   public static final void setFlags(ContentInfo.Builder builder, int flags) {
      builder.setFlags(flags);
   }

   public static final void setLinkUri(ContentInfo.Builder builder, Uri uri) {
      builder.setLinkUri(uri);
   }

   public static final void setExtras(ContentInfo.Builder builder, Bundle extras) {
      builder.setExtras(extras);
   }

   public static final void setTextValue(ViewTranslationRequest.Builder builder, TranslationRequestValue value) {
      // "android:text" is the key under which view translation carries a view's text. getTextValue
      // reads back the same key.
      builder.setValue("android:text", value);
   }

   public static final TranslationResponseValue getTextValue(ViewTranslationResponse response) {
      return response.getValue("android:text");
   }

   public static final RoundedCorner topLeftCorner(WindowInsets insets) {
      // Position 0 is the platform's top-left corner constant.
      return insets.getRoundedCorner(0);
   }

   public static final void ensureInitialized() {
   }

   public static final ViewTranslationRequest.Builder newTranslationRequestBuilder(AutofillId id, long virtualChildId) {
      // virtualChildId selects a virtual child inside the view identified by the autofill id.
      return new ViewTranslationRequest.Builder(id, virtualChildId);
   }
}

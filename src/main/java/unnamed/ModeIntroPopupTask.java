/*
 * Shows a camera mode's intro popup if the activity is still in that mode. It reads
 * camera_mode_popups.json and takes the mode's entry. It then raises a per-mode show count in the
 * activity's private preferences and shows a PopupFragment built from the entry's icon, texts and
 * image. If the file is missing or its JSON is bad, it logs a warning and re-enables the
 * activity's controls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModeIntroPopupTask implements Runnable {
   public final AlgoUtils.PROCESS_MODE mode;
   public final CameraXActivity activity;

   public ModeIntroPopupTask(CameraXActivity activity, AlgoUtils.PROCESS_MODE mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() {
      CameraXActivity activity = this.activity;
      AlgoUtils.PROCESS_MODE currentMode = activity.processMode;
      AlgoUtils.PROCESS_MODE mode = this.mode;

      try {
         // If the activity switched modes before this ran, nothing happens and the controls stay
         // as they are.
         if (currentMode == mode) {
            String popupsJson = AssetUtils.loadJson(activity, "camera_mode_popups.json");
            if (popupsJson == null) {
               Log.w("CameraXActivity", "Unable to load mode intro popup information");
               activity.setControlsEnabled(true);
               return;
            }

            // Colorize mode shares the intro popup of photos mode
            String popupKey = mode == AlgoUtils.PROCESS_MODE.COLORIZE ? AlgoUtils.PROCESS_MODE.PHOTOS.name() : mode.name();
            // A missing key or field makes these JSON calls throw JSONException, which the catch
            // turns into a warning and re-enabled controls.
            JSONObject popup = (new JSONObject(popupsJson)).getJSONObject(popupKey);
            if (activity.processMode == mode) {
               int shownCount = activity.getPreferences(Context.MODE_PRIVATE).getInt("PopupCount_Intro_" + mode, 0);
               // A negative stored count, or an enabled TUTORIAL_STARTED event for this mode,
               // skips the popup and re-enables the controls.
               if (shownCount >= 0 && !CloudUploader.isEventEnabled("TUTORIAL_STARTED_" + mode.name())) {
                  // The count is saved before showing. A stored 2 becomes 3, so this third showing
                  // labels the button "Don't show this again" and adds a kind 1 action, while
                  // earlier showings get "Close" and no second action.
                  int newCount = shownCount + 1;
                  activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("PopupCount_Intro_" + mode, newCount).apply();
                  PopupFragment popupFragment = new PopupFragment(AssetUtils.getDrawableResourceId(popup.getString("IconRes")), popup.getString("Title"),
                        popup.getString("Text"), popup.getString("Action"),
                        newCount > 2 ? "Don't show this again" : "Close", new ModeIntroPopupAction(this, mode, 0),
                        newCount > 2 ? new ModeIntroPopupAction(this, mode, 1) : null);
                  popupFragment.onDismissListener = new IntroPopupDismissCallback(0, this);
                  String image = popup.getString("Image");
                  image.getClass();
                  popupFragment.showMedia(activity, image, false, 0.3F);
                  popupFragment.show(activity.getSupportFragmentManager(), "CameraTutorialIntro");
                  return;
               }

               BaseApplication.instance.getClass();
               activity.setControlsEnabled(true);
               return;
            }
         }
      } catch (JSONException e) {
         Log.w("CameraXActivity", "Unable to display mode intro popup : " + e.getMessage());
         activity.setControlsEnabled(true);
      }
   }
}

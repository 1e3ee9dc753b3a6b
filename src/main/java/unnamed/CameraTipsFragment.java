/*
 * A full-screen popup that pages through the camera tips for one processing mode, read from the
 * camera_tutorials.json asset. onCreateView loads the mode's "Tips" array, binds the views and
 * click handlers, then calls showTip. showTip rebuilds the screen for currentIndex, and
 * isFullScreen steps currentIndex back by one. The mode is stored both in a field and in the
 * arguments, so a restored instance can rebuild it in onCreate before the view is created.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CameraTipsFragment extends PopupDialogFragment
{
    /**
     * Localized display name of the mode plus "%d/%d". showTip fills it with the 1-based step and
     * the tip count.
     */
    public String titleFormat;
    public AlgoUtils.PROCESS_MODE mode;

    /**
     * Zero-based position in tips. showTip reads it and isFullScreen decrements it.
     */
    public int currentIndex = 0;
    public ConstraintLayout container;
    public ImageView backgroundImage, backButton, nextButton;
    public TextView titleText;
    public LocalizedTextView stepText;
    public ActionButton beginButton;
    public JSONArray tips;
    /**
     * Views that showTip removes from the container and forgets at the start of every tip.
     */
    public final LinkedList<View> tipViews = new LinkedList<View>();
    /**
     * Kept so the next showTip can cancel a task that has not yet run.
     */
    private IntroAnimationTask pendingIntro;

    /**
     * No-argument form, used when the dialog is restored: onCreate takes the mode from the arguments.
     */
    public CameraTipsFragment ()
    {
    }

    /**
     * The mode also goes into the arguments, so the no-argument constructor can recover it after
     * the dialog is restored.
     */
    public CameraTipsFragment (AlgoUtils.PROCESS_MODE mode)
    {
        setMode(mode);
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        setArguments(args);
    }

    private void setMode(AlgoUtils.PROCESS_MODE mode)
    {
        this.mode = mode;
        titleFormat = Strings.localize(mode.getDisplayName()) + " %d/%d";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mode is still null only after the no-argument constructor. The "mode" argument must then
        // exist, because requireArguments throws when no arguments are set.
        if (mode == null)
            setMode((AlgoUtils.PROCESS_MODE) requireArguments().getSerializable("mode"));
    }

    @Override
    public final void applyTheme ()
    {
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public final boolean isFullScreen ()
    {
        // step back one tip while there is a previous one
        if (currentIndex > 0) {
            currentIndex--;
            showTip();
            return true;
        }

        return false;
    }

    /**
     * Needs tips, container and every view field assigned, which onCreateView does before its
     * first call.
     */
    public final void showTip ()
    {
        for (View v : tipViews) {
            container.removeView(v);
        }
        tipViews.clear();
        backButton.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);

        JSONObject tip = tips.optJSONObject(currentIndex);
        // An index past the array or a non-object entry stops here. The old tip views are already
        // removed and the back button is already updated.
        if (tip == null) {
            return;
        }

        String path = tip.optString("Image");
        int resID = AssetUtils.getDrawableResourceId(path);
        backgroundImage.setImageResource(resID);

        // For example, the third of five tips shows the mode name followed by "3/5".
        stepText.setText(String.format(titleFormat, currentIndex + 1, tips.length()));

        String text = tip.optString("Text", "");
        String arg = tip.optString("TextArg", "");
        // The text key is localized with its argument, and that result is passed through localize
        // once more.
        String title = Strings.localize(Strings.localize(text, arg));
        // Bold tags are rewritten to <r> tags before StyledTextFormatter formats the title.
        title = title.replaceAll("<b>", "<r>").replaceAll("</b>", "</r>");
        titleText.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TITLE, title, "h5"));

        // On the last tip the begin button replaces the next arrow. Both share one listener, so
        // either one acts as "next".
        if (currentIndex == tips.length() - 1) {
            beginButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            beginButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }

        // Posted to the container's queue so the task runs after this method returns. A task still
        // queued for an earlier tip is dropped first.
        container.removeCallbacks(pendingIntro);
        pendingIntro = new IntroAnimationTask(this);
        container.post(pendingIntro);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.camera_tutorial, parent, false);
        container = (ConstraintLayout) v.findViewById(R.id.container);

        // When loadJson returns null, an empty object is parsed instead. getJSONObject then
        // throws, tips stays null, and the dialog dismisses itself below.
        String tutorialsJson = AssetUtils.loadJson(BaseApplication.instance, "camera_tutorials.json");
        try {
            JSONObject json = (tutorialsJson != null) ? new JSONObject(tutorialsJson) : new JSONObject();
            // COLORIZE reads the "PHOTOS" section. Every other mode uses its enum name as the key.
            String tutorial = (mode.name().equalsIgnoreCase("COLORIZE")) ? "PHOTOS" : mode.name();
            json = json.getJSONObject(tutorial);
            tips = json.getJSONArray("Tips");
        } catch (JSONException e) {
            Log.w("NewCameraTipsActivity", " Unable to load tips json: " + e.getMessage());
            e.printStackTrace();
        }
        // Returning null leaves the fragment without a view after dismiss has been requested.
        if (tips == null) {
            dismiss();
            return null;
        }

        backgroundImage = (ImageView) v.findViewById(R.id.background);
        stepText = (LocalizedTextView) v.findViewById(R.id.step);
        titleText = (TextView) v.findViewById(R.id.title);
        beginButton = (ActionButton) v.findViewById(R.id.beginBtn);
        beginButton.setText(Strings.localize("Let's begin"));
        beginButton.setElevation(getResources().getDimension(R.dimen.elevation_tip_btn));
        nextButton = (ImageView) v.findViewById(R.id.next_arrow);
        nextButton.setImageResource(R.drawable.elements_continue);
        // The second argument picks the handler's case: 0 for next and begin, 1 for back, 2 for
        // the close button.
        View.OnClickListener nl = new ClickHandler4(this, 0);
        nextButton.setOnClickListener(nl);
        nextButton.setContentDescription(Strings.localize("Next"));
        beginButton.setOnClickListener(nl);
        backButton = (ImageView) v.findViewById(R.id.back);
        backButton.setImageResource(R.drawable.navigation_back);
        backButton.setContentDescription(Strings.localize("Back"));
        backButton.setOnClickListener(new ClickHandler4(this, 1));
        v.findViewById(R.id.close).setOnClickListener(new ClickHandler4(this, 2));

        // Runs last, because showTip touches every view bound above.
        showTip();

        return v;
    }

    @Override
    public final void onStart ()
    {
        super.onStart();
        // The event name carries the mode, so each tutorial is logged separately.
        EventLogger.logEvent("TUTORIAL_STARTED_" + mode.name());
    }


    /**
     * The tour's end (skip, or after the last tip): the tips close.
     */
    public final void finishTour ()
    {
        dismiss();
    }
}

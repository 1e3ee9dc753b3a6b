/*
 * The extracted-photo screen for the colorize app. It replaces the filter button with a compare
 * button that opens the before/after dialog, as does the "COMPARE" menu action. A tooltip pointing
 * at the compare button appears until the user first opens the comparison, which stores true under
 * PREF_COMPARE_TOOLTIP in user prefs. Within a session, the in-memory flag is also cleared once
 * the tooltip has been animated.
 */
package com.dordanor.colorize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dordanor.BaseActivity;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.ControllerStack;
import com.dordanor.SingleShot.ExtractedPhotoController;
import com.dordanor.SingleShot.ExtractedPhotoView;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.UIUtils;
import com.skydoves.balloon.ArrowOrientation;

public class ColorizeExtractedPhotoView extends ExtractedPhotoView
{
    private static final String PREF_COMPARE_TOOLTIP = "ComparedPicture";

    private boolean mShowCompareTooltip;
    private ImageButton mCompareIcon;

    public ColorizeExtractedPhotoView(Context context, ExtractedPhotoController controller)
    {
        super(context, controller);
        // The tooltip is wanted only while the preference is false or absent.
        mShowCompareTooltip = !Library.getDefaultUserPrefs().getBoolean(PREF_COMPARE_TOOLTIP, false);
    }

    @Override
    protected void animateTooltip(int pos)
    {
        // If the compare tooltip is not wanted, or animateToolTip returns false, the base class's
        // tooltip for pos is shown instead.
        boolean animated = false;
        if(mShowCompareTooltip)
        {
            animated = animateToolTip(mCompareIcon,
                    ArrowOrientation.RIGHT,
                    StringsLocalizer.localize("See the Before & After"));
            if(animated)
            {
                mShowCompareTooltip = false;
            }
        }

        if(!animated)
        {
            super.animateTooltip(pos);
        }
    }

    @Override
    protected void checkBW(Bitmap photo)
    {
        // Instead of the base check, this goes straight to the tooltip for position 0.
        animateTooltip(0);
    }

    @Override
    protected View createExtraButton()
    {
        Drawable drawable = IconFactory.getIconDrawable("menu/slider", Color.WHITE);
        // The drawable's bounds are set to its intrinsic size before it is placed in the button.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        mCompareIcon = new ImageButton(getContext());
        mCompareIcon.setImageDrawable(drawable);
        mCompareIcon.setBackground(UIUtils.createRippleBackground(null, false));

        // A 50dp square button, the same size on both axes.
        int squareSize = UIUtils.dpToPxi(50, getContext());
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(squareSize, squareSize);
        mCompareIcon.setLayoutParams(rLayoutParams);
        mCompareIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openCompareView();
            }
        });
        mCompareIcon.setId(View.generateViewId());

        return mCompareIcon;
    }

    @Override
    protected void createFilterBtn()
    {
        //Skip creating the filter button
    }

    @Override
    protected void performMenuAction(String actionName)
    {
        // The base class handles the action first; "COMPARE", in any letter case, then also opens
        // the comparison.
        super.performMenuAction(actionName);

        if(actionName.equalsIgnoreCase("COMPARE"))
        {
            openCompareView();
        }
    }

    private void openCompareView()
    {
        // Opening is ignored while the view is busy or a post-processing timer exists.
        if(mBusy || (mPostProcessingTimer != null))
        {
            return;
        }

        clearToolTip();

        // flush writes the flag out so the tooltip stays suppressed in later sessions.
        Library.getDefaultUserPrefs().put(PREF_COMPARE_TOOLTIP, true);
        Library.getDefaultUserPrefs().flush();
        mShowCompareTooltip = false;
        // The dialog compares the photo currently shown at mPhotoIndex.
        AnnotatedQuad quad = mAllPhotos.get(mPhotoIndex);
        mParentController.getControllerStack().push(new ColorizeImageCompareDialog((BaseActivity)getContext(), quad, this),
                ControllerStack.fadeTransition());
        EventLogger.logEvent("PHOTO_SEE_BEFORE_AFTER");
    }
}

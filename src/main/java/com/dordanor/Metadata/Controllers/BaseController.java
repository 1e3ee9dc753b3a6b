/*
 * Base dialog for editing one metadata dictionary. setModel stores the caller's dictionary, which
 * subclasses change in place in onSaveData, and keeps a snapshot that the back button restores
 * when the Done button is in use. addButtonsToView wires back and Done for subclasses. onDestroy
 * notifies an optional listener, and onResume colours the status bar.
 */
package com.dordanor.Metadata.Controllers;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dd.plist.NSDictionary;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import unnamed.UiUtils;

public class BaseController extends DordanorDialogFragment {
    /**
     * Holds mData's entries as they were when setModel was called.
     */
    private NSDictionary mDataCopy;

    /**
     * Called from onDestroy whether the dialog was saved or cancelled.
     */
    public interface AfterPopListener {
        void onAfterPop();
    }

    protected NSDictionary mData;
    protected boolean mIsAlbum;
    private AfterPopListener mAfterPopListener;


    public void setAfterPopupListener( AfterPopListener afterPopListener ) {
        mAfterPopListener = afterPopListener;
    }

    /**
     * Must run before the view is built, since subclasses read mData and mIsAlbum there.
     */
    public void setModel( NSDictionary data, boolean isAlbum)
    {
        mIsAlbum = isAlbum;
        mData = data;
        mDataCopy = new NSDictionary();
        mDataCopy.putAll(mData);
    }

    /**
     * When true, back cancels and Done saves. When false, no Done button is wired and back saves.
     */
    protected boolean usesDoneButton(){
        return true;
    }

    protected void addButtonsToView(View parentView) {
        ViewGroup root = (ViewGroup)parentView;

        // Any exception below, for example a layout without these views, is caught and ignored,
        // and the remaining wiring is skipped.
        if( root==null )
            return;

        try {

            ImageView backBtn = (ImageView) root.findViewById(R.id.back);

            backBtn.setImageDrawable(UiUtils.getTintedDrawableByName(-1, "navigation/back"));

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( usesDoneButton()) {
                        // Puts mData back to the snapshot, so nothing edited since setModel is
                        // kept.
                        mData.clear();
                        mData.putAll(mDataCopy);
                    }
                    else
                        onSaveData();

                    dismiss();
                }
            });

            if( usesDoneButton() ) {

                ImageView doneBtn = (ImageView) root.findViewById(R.id.save);
                doneBtn.setImageDrawable(UiUtils.getTintedDrawableByName(-1, "navigation/top_bar/done_stroke"));

                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSaveData();
                        dismiss();
                    }
                });
            }
        }
        catch( Exception ex){
        }
    }

    protected void onSaveData() {

    }

    @Override
    public void onDestroy() {
        if (mAfterPopListener != null) {
            mAfterPopListener.onAfterPop();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the translucent flag lets the status-bar colour set next take effect.
        Window window = getDialog().getWindow();


        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(StyleGuide.COLOR.PRIMARY);
    }
}

/*
 * Shows a dialog asking the user to connect Google Photos. Callers use shouldShow first, which
 * requires the app's allowGooglePhotos resource flag and no existing connection. The connect
 * button passes the caller-supplied ActivityResultLauncher to GooglePhotos.requestSignIn, so the
 * sign-in result goes back to whoever registered that launcher. The round close button only
 * dismisses the dialog.
 */
package com.dordanor.GooglePhotos;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;

import unnamed.GooglePhotos;
import com.dordanor.Views.DrawableView;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import unnamed.UiUtils;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

public class GooglePhotosConnectDialog extends DordanorDialogFragment {
    /**
     * Tag under which callers show this dialog.
     */
    public static final String DIALOG_TAG = "GOOGLE_PHOTOS_CONNECT";

    public static boolean shouldShow() {
        // Both must hold: the build's resource flag allows the feature, and no connection is
        // present yet.
        return unnamed.BaseApplication.instance.getResources().getBoolean(R.bool.allowGooglePhotos) && !GooglePhotos.isConnectedToPhotos();
    }

    /**
     * The caller registers this launcher and receives the sign-in result; the dialog only passes
     * it along.
     */
    private final ActivityResultLauncher<Intent> mGoogleConnectLauncher;

    public GooglePhotosConnectDialog(ActivityResultLauncher<Intent> googleConnectLauncher) {
        mGoogleConnectLauncher = googleConnectLauncher;
    }

    /**
     * Used by the system when the fragment is re-created. The caller's launcher is not kept, so
     * onCreate closes the re-created dialog.
     */
    public GooglePhotosConnectDialog() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dialog_google_photos_connect, container, false);
        View connectButton = root.findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here, so it stays open while sign-in runs.
                GooglePhotos.requestSignIn(mGoogleConnectLauncher);
            }
        });

        DrawableView closeButton = root.findViewById(R.id.close);
        closeButton.setDrawable(UiUtils.getTintedDrawableByName(Color.WHITE, "navigation/close_circle"));
        // An oval filled with StyleGuide's BLACK_TRANSPARENT color sits behind the white close
        // icon, so the icon shows up on any background.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
        closeButton.setBackground(circle);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();

        // Either the dialog or its window can be null, for example when the fragment is not shown
        // as a dialog, and then the color change is skipped.
        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                // The status bar color is applied on each resume, using the google_popup_banner_bg
                // color resource.
                window.setStatusBarColor(requireActivity().getColor(R.color.google_popup_banner_bg));
            }
        }
    }

}

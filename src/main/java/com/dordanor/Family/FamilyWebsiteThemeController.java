/*
 * Lets the user pick a repeating background pattern for a preview picture and, on confirmation,
 * reports the chosen pattern's file name to a callback. onCreateView builds the toolbar, loads a
 * fixed preview image from assets into the DrawableView, and attaches a horizontal RecyclerView.
 * That list's adapter loads every file under the "Patterns" asset folder and enlarges each bitmap
 * four times. Tapping a thumbnail moves the highlight, tiles that pattern behind the preview and
 * stores its file name in mSelectedTheme. The done button dismisses the dialog and then passes
 * mSelectedTheme to the callback, while back only dismisses.
 */
package com.dordanor.Family;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.BaseActivity;
import com.dordanor.Core.FileUtils;
import unnamed.UiUtils;
import unnamed.ScaleMode;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import com.dordanor.base.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class FamilyWebsiteThemeController  extends DordanorDialogFragment {

    /**
     * The caller must show this dialog under this tag, because performBack finds the fragment by
     * it in order to dismiss it.
     */
    public static final String FAMILY_THEME_FRAGMENT_TAG = "THEME";

    public interface OnThemeChangedCallback {
        void OnThemeChanged(String theme);
    }

    private OnThemeChangedCallback mCallback;
    /**
     * Each pattern bitmap's width and height are multiplied by this, so a 32x32 asset becomes
     * 128x128.
     */
    private static final int PATTERN_SCALE = 4;

    /**
     * Asset file name of the current pattern: it starts as the constructor argument, picks the
     * first highlighted thumbnail, and is replaced on each thumbnail tap.
     */
    private String mSelectedTheme;
    private DrawableView mDrawableView;
    /**
     * Inset in pixels around the selected thumbnail's image, computed from 5 dp in onCreateView.
     */
    private int mSelectedPadding;

    public FamilyWebsiteThemeController(String theme, OnThemeChangedCallback callback) {
            mCallback = callback;
            mSelectedTheme = theme;
    }

    /**
     * Used by the system when the fragment is re-created. The callback is not kept, so onCreate
     * closes the re-created dialog.
     */
    public FamilyWebsiteThemeController() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    private void save() {
        // The callback is null when the no-argument constructor was used, and then nothing is
        // reported.
        if (mCallback != null) {
            mCallback.OnThemeChanged(mSelectedTheme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is set before the adapter is attached, because onBindViewHolder reads it for every
        // bound item.
        mSelectedPadding = UiUtils.dipToPxRounded(5, getContext());
        Context ctx = getContext();
        View ret = LayoutInflater.from(ctx).inflate(R.layout.family_website_theme, null);
        Toolbar toolbar = ret.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(StyleGuide.COLOR.PRIMARY);

        toolbar.setTitle(StringsLocalizer.localize("Website theme"));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(UiUtils.getTintedDrawableByName(Color.WHITE, "navigation/back"));
        // This ImageView is never added to the layout; it only holds the dismiss listener, and the
        // toolbar's navigation click is forwarded to it below.
        ImageView back = new ImageView(ctx);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performBack();
            }
        });
        toolbar.setNavigationOnClickListener(view -> back.performClick());

        ImageView done = new ImageView(ctx);
        done.setImageDrawable(UiUtils.getTintedDrawableByName(Color.WHITE, "navigation/top_bar/done_stroke"));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and the selection is reported after; save reads
                // only mSelectedTheme.
                performBack();
                save();
            }
        });
        // Gravity.END puts the done icon at the trailing edge of the toolbar, opposite the
        // navigation icon.
        toolbar.addView(done, new Toolbar.LayoutParams(Gravity.END));

        mDrawableView = ret.findViewById(R.id.picture);

        Drawable imageDrawable = null;
        // If the asset can't be opened, imageDrawable stays null and the view is given a null
        // drawable.
        try {
            AssetManager assets = getActivity().getAssets();
            try (InputStream is = assets.open("Images" + "/" + "photo_site_theme_3.png")) {
                imageDrawable = Drawable.createFromStream(is, null);
            }
        } catch (IOException ignored) {

        }

        mDrawableView.setDrawable(imageDrawable);
        mDrawableView.setScaleType(ScaleMode.AspectFillTop);

        RecyclerView rv = ret.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The cast needs the host activity to be a BaseActivity, and the adapter's constructor
        // decodes every pattern before the view is returned.
        rv.setAdapter(new PatternAdapter((BaseActivity)getActivity()));

        return ret;
    }

    void performBack() {
        // This needs the context to be a FragmentActivity that holds this dialog under
        // FAMILY_THEME_FRAGMENT_TAG, or the lookup returns null.
        DialogFragment df = (DialogFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(FAMILY_THEME_FRAGMENT_TAG);
        df.dismiss();
    }

    /**
     * Holds the asset file name that becomes the theme value, the name shown without its
     * extension, and the enlarged bitmap.
     */
    private class Pattern {
        private String mFullName;
        private String mDisplayName;
        private Bitmap mBitmap;

        private Pattern(String fullName, Bitmap bitmap) {
            mFullName = fullName;
            mDisplayName = FileUtils.removeExtension(fullName);
            // Passing false turns off filtering, so each source pixel becomes a sharp 4x4 block;
            // the decoded original is then recycled because only the scaled copy is kept.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * PATTERN_SCALE, bitmap.getHeight() * PATTERN_SCALE, false);
            bitmap.recycle();

            mBitmap = scaledBitmap;
        }
    }

    private class PatternAdapter extends RecyclerView.Adapter<PatternViewHolder> {
        private static final String PATTERNS_PATH = "Patterns";

        private List<Pattern> mPatterns;
        private BaseActivity mActivity;
        /**
         * Index of the highlighted item, or -1 until a bind finds the name that matches
         * mSelectedTheme or the user taps an item.
         */
        private int selectedPos = -1;

        public PatternAdapter(BaseActivity activity) {
            mActivity = activity;
            mPatterns = new LinkedList<>();
            AssetManager assets = activity.getAssets();

            try {
                // Items keep the listing order, except that Classic.jpg (case ignored) is moved to
                // the front; an IOException stops the loop but keeps the patterns already added.
                String patterns[] = assets.list(PATTERNS_PATH);
                if (patterns != null) {
                    for (String p : patterns) {
                        try (InputStream is = assets.open(PATTERNS_PATH + "/" + p)) {
                            if (p.equalsIgnoreCase("Classic.jpg")) {
                                mPatterns.add(0, new Pattern(p, BitmapFactory.decodeStream(is)));
                            } else {
                                mPatterns.add(new Pattern(p, BitmapFactory.decodeStream(is)));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.w("PatternAdapter", "Exception loading pattern: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mPatterns.size();
        }

        @Override
        public void onBindViewHolder(final PatternViewHolder holder, int position) {
            final Pattern p = mPatterns.get(position);
            holder.img.setImageBitmap(p.mBitmap);
            holder.name.setText(p.mDisplayName);
            // The search runs only while nothing is selected and ignores case, so a theme of
            // "classic.JPG" selects Classic.jpg; once selectedPos is set, later binds don't search
            // again.
            if (selectedPos == -1) {
                if (p.mFullName.equalsIgnoreCase(mSelectedTheme)) {
                    selectedPos = position;
                }
            }

            boolean selected = (selectedPos == position);
            holder.itemView.setSelected(selected);
            // Unselected items get zero padding, which also resets a recycled holder that last
            // showed the selected item.
            int padding = selected ? mSelectedPadding : 0;
            holder.img.setPadding(padding, padding, padding, padding);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old position is rebound to clear its highlight, then the new one to show
                    // it; getLayoutPosition gives the holder's current position at tap time rather
                    // than the one captured at bind.
                    notifyItemChanged(selectedPos);
                    selectedPos = holder.getLayoutPosition();
                    notifyItemChanged(selectedPos);

                    // The same bitmap is tiled in both directions as the background of the preview
                    // view.
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), p.mBitmap);
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mDrawableView.setBackground(drawable);

                    // A tap only records the choice; the callback receives it when done is
                    // pressed.
                    mSelectedTheme = p.mFullName;
                }
            });

        }

        @Override
        public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(mActivity).inflate(R.layout.pattern_thumb, parent, false);
            return new PatternViewHolder(inflatedView);
        }

    }

    private class PatternViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public Label name;

        public PatternViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.pattern);
            name = v.findViewById(R.id.name);
        }
    }
}

/*
 * Shows an album's cover, an editable title, a horizontal row of two tags (date and location) and
 * a voice-recording control, all reading and writing one metadata dictionary held by an
 * AlbumDetailsViewModel scoped to the activity. Keyboard show and hide events arrive through the
 * view model's LiveData. When the keyboard closes on a changed title, the title is parsed to fill
 * a missing date and, for a detected place, to offer tagging it through a popup. Tapping a tag or
 * accepting the popup stores the current title and switches the view model state to DATE or PLACE,
 * while a SAVE state writes the edited title back. Permission requests from hosted components go
 * through setPermissionListener and a launcher registered in onCreate.
 */
package com.dordanor.Details;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dordanor.Album.VoiceRecordingBgDrawable;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import unnamed.AlbumProcessor;
import unnamed.AssetUtils;
import unnamed.EventLogger;
import unnamed.PermissionCallback;
import unnamed.PermissionListenerHost;
import unnamed.PopupFragment;
import unnamed.VoiceRecordingClickListener;
import com.dordanor.ui.LocalizedTextView;
import android.view.Gravity;
import android.widget.LinearLayout;

public class AlbumDetailsFragment extends Fragment implements PermissionListenerHost {
    private final static String TAG = "gil- DetailsFragment";
    private final static String EVENT_ALBUM_ADD_TITLE = "METADATA_ALBUM_ADD_TITLE";
    /**
     * Indexed by adapter position, so position 0 is the date tag and position 1 the location tag;
     * the empty-tag prompt is built from these words, e.g. "Add a " + "location" before
     * localization.
     */
    private final static String mTags[] = {"date", "location"};
    private final static int DATE_TAG_INDEX = 0;

    private AlbumDetailsViewModel mViewModel;
    private EditText mTitleEditText;
    private TagsListAdapter mAdapter;
    private NSDictionary mMetadata;
    private ImageView mCoverImageView;
    private ActivityResultLauncher<String[]> mRequestPermissionLauncher;
    private PermissionCallback mPermissionRequester;
    /**
     * Set to true by onBindViewHolder when a tag is bound with a real value and never reset in
     * this class; once set, title parsing stops touching that tag.
     */
    private boolean mDateTagExist = false;
    private boolean mPlaceTagExist = false;
    /**
     * Last keyboard state seen by the observer, used to ignore repeated emissions of the same
     * value.
     */
    private boolean mKeyboardVisibility = false;
    /**
     * Snapshot of the title taken when the keyboard opens, compared on close so an unchanged title
     * is not parsed again.
     */
    private String mTitleBeforeKeyboardChange = "";
    private final TitleAnalyzer mTitleAnalyzer = TitleAnalyzer.getInstance();

    /**
     * Runs once per keyboard transition: on show it only snapshots the title, on hide it drops
     * focus and then parses the title unless both tags already hold values or the text did not
     * change.
     */
    private void onKeyboardVisibilityChanged(boolean isKeyboardShow, View view) {
        if (!isKeyboardShow) {
            view.clearFocus();
            final String titleAfterKeyboardChange = mTitleEditText.getText().toString();
            // With both tags filled there is nothing the parser could add, so the popup and date
            // overwrite are skipped.
            if (mDateTagExist && mPlaceTagExist) {
                return;
            }

            if (mTitleBeforeKeyboardChange.equals(titleAfterKeyboardChange)) {
                return;
            }
            mTitleAnalyzer.parseTitle(titleAfterKeyboardChange);

            // With no date tag yet, the parsed year, month and day replace the stored date and the
            // ToYear/ToMonth/ToDay fields are zeroed; rebinding position 0 shows the result and
            // lets onBindViewHolder set mDateTagExist.
            if (!mDateTagExist) {
                mMetadata.put("Year", mTitleAnalyzer.getmYear());
                mMetadata.put("Month", mTitleAnalyzer.getmMonth());
                mMetadata.put("Day", mTitleAnalyzer.getmDay());
                mMetadata.put("ToYear", 0);
                mMetadata.put("ToMonth", 0);
                mMetadata.put("ToDay", 0);
                mAdapter.notifyItemChanged(DATE_TAG_INDEX);
            }

            String placeInTitle = mTitleAnalyzer.getPlace();

            // The popup appears only when no place is tagged and the parser found a non-empty
            // place name.
            if (!mPlaceTagExist && placeInTitle != null && ! placeInTitle.isEmpty()) {
                String titlePopupDialog = StringsLocalizer.localize("Tag a location?");
                // The place is substituted after localization so the translated template keeps its
                // {PLACE} token intact.
                String messagePopupDialog = StringsLocalizer.localize("Is {PLACE} the name of a location? " +
                                "If so, you can tag it to this photo\u2019s details.", new Object[0])
                        .replace("{PLACE}", "<r>" + placeInTitle + "</r>");
                String yesPopupDialog = StringsLocalizer.localize("Yes, tag it!");
                String cancelPopupDialog = StringsLocalizer.localize("Close");


                new PopupFragment(AssetUtils.getDrawableResourceId("main_location"),
                        titlePopupDialog,
                        messagePopupDialog,
                        yesPopupDialog,
                        cancelPopupDialog,
                        new Function0() {
                            // Runs when the popup is confirmed: the detected place becomes the
                            // search query and the typed title is stored before the state change,
                            // since otherwise the title reaches the metadata only on SAVE.
                            @Override
                            public Object invoke() {
                                mViewModel.setPlaceToFind(placeInTitle);
                                mMetadata.put("Title", titleAfterKeyboardChange);
                                mViewModel.setState(AlbumDetailsViewModel.states.PLACE);
                                return null;
                            }
                }).showInManager(getParentFragmentManager());
            }
        } else {
            // Keyboard opened: remember the title to compare against when it closes.
            mTitleBeforeKeyboardChange = mTitleEditText.getText().toString();
        }
    }

    /**
     * Decodes the cover with TurboJpeg into the ImageView; when the file is missing it uses the
     * "_thumb2.jpg" sibling if present, otherwise the "_thumb.jpg" sibling, e.g. /a/cover.jpg
     * becomes /a/cover_thumb2.jpg; a null file leaves the image unchanged.
     */
    private void setCoverPhoto(File coverImageFile) {
        if (coverImageFile == null) return;

        if (!coverImageFile.exists()) {
            File thumb2File = new File(coverImageFile.getAbsolutePath().replace(".jpg", "_thumb2.jpg"));
            File thumbFile = new File(coverImageFile.getAbsolutePath().replace(".jpg", "_thumb.jpg"));
            if (thumb2File.exists())
                coverImageFile = thumb2File;
            else if (coverImageFile.exists()) {

            } else
                coverImageFile = thumbFile;
        }

        Bitmap jpegData = TurboJpeg.decodeFile(coverImageFile);
        mCoverImageView.setImageBitmap(jpegData);

    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered in onCreate because activity result launchers must be
        // registered before the fragment reaches the started state.
        mRequestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // A result that arrives with no pending requester is dropped.
                        if (mPermissionRequester == null) {
                            return;
                        }

                        // One refusal fails the whole request, e.g. {CAMERA=true,
                        // RECORD_AUDIO=false} calls onPermissionDenied.
                        if (result.containsValue(false)) {
                            mPermissionRequester.onPermissionDenied();
                        } else {
                            mPermissionRequester.onPermissionGranted();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this metadata and state are the same instances the other
        // screens of the activity get.
        mViewModel = new ViewModelProvider(requireActivity()).get(AlbumDetailsViewModel.class);
        mMetadata = mViewModel.getMetadata();
        mCoverImageView = view.findViewById(R.id.album_cover_iv);
        mTitleEditText = view.findViewById(R.id.input_text);

        File albumFile = mViewModel.getAlbumFile();
        String coverImagePath = AlbumProcessor.findCoverPhoto(albumFile, mMetadata);
        // When no cover path is found the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(coverImagePath)) {
            setCoverPhoto(new File(coverImagePath));
        }

        String title = MetadataUtils.getString(mMetadata, "Title");
        title = title == null ? "" : title;
        mTitleEditText.setHint(StringsLocalizer.Localize("Add a title to this album"));
        mTitleEditText.setText(title);
        // While the title has focus, ancestors are told not to intercept touches so the field can
        // scroll its own text; a scroll action hands interception back and is consumed, and
        // returning false otherwise leaves normal EditText handling in place.
        mTitleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                 if (mTitleEditText.hasFocus()) {
                     view.getParent().requestDisallowInterceptTouchEvent(true);
                     switch (event.getAction() & MotionEvent.ACTION_MASK){
                         case MotionEvent.ACTION_SCROLL:
                             view.getParent().requestDisallowInterceptTouchEvent(false);
                             return true;
                     }
                 }
                return false;
             }
        });

        RecyclerView tags = view.findViewById(R.id.tags_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tags.setLayoutManager(layoutManager);
        // Every tag gets this inset on all four sides, so two neighbouring tags end up 2 × space
        // apart.
        int space = (int) getResources().getDimension(R.dimen.space_small);
        tags.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull @NotNull Rect outRect, @NonNull @NotNull View view, @NonNull @NotNull RecyclerView parent, @NonNull @NotNull RecyclerView.State state) {
                outRect.set(space, space, space, space);
            }
        });
        mAdapter = new TagsListAdapter();
        tags.setAdapter(mAdapter);

        Observer<Boolean> isKeyboardShownObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isKeyboardShown) {
                // LiveData redelivers its current value to new observers; this guard passes only
                // real changes, so the initial false, equal to mKeyboardVisibility, triggers
                // nothing.
                if (mKeyboardVisibility != isKeyboardShown) {
                    mKeyboardVisibility = isKeyboardShown;
                    AlbumDetailsFragment.this.onKeyboardVisibilityChanged(isKeyboardShown, view);
                }
            }
        };
        mViewModel.getIsKeyboardShown().observe(getViewLifecycleOwner(), isKeyboardShownObserver);

        // The album's caption lives in its metadata and its folder as soundtrack.m4a; Done saves it.
        VoiceRecordingView voiceRecordingView = new VoiceRecordingView(requireContext(), null);
        voiceRecordingView.setOrientation(LinearLayout.VERTICAL);
        voiceRecordingView.setGravity(Gravity.CENTER_HORIZONTAL);
        voiceRecordingView.fragmentManager = requireActivity();
        voiceRecordingView.audioDirectory = albumFile;
        voiceRecordingView.audioInfo = mMetadata;
        // The recording name comes from the "AudioFile" metadata entry when present, otherwise
        // from the default name.
        voiceRecordingView.audioFileName = mMetadata.containsKey("AudioFile") ? mMetadata.get("AudioFile").toString() : "soundtrack.m4a";
        voiceRecordingView.backgroundDrawable = new VoiceRecordingBgDrawable(requireContext());
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.record_icon_size);
        ImageView recordButton = new ImageView(requireContext());
        recordButton.setBackground(voiceRecordingView.backgroundDrawable);
        recordButton.setOnClickListener(new VoiceRecordingClickListener(voiceRecordingView, 0));
        voiceRecordingView.addView(recordButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        LinearLayout timeRow = new LinearLayout(requireContext());
        timeRow.setGravity(Gravity.CENTER);
        voiceRecordingView.elapsedTimeView = new LocalizedTextView(requireContext());
        voiceRecordingView.deleteView = new LocalizedTextView(requireContext());
        // The field named deleteView carries the " / " separator between elapsed and maximum time,
        // while recordingIndicatorView shows the underlined "Delete" link; the row order is
        // elapsed, separator, maximum, Delete.
        voiceRecordingView.deleteView.setText(" / ");
        voiceRecordingView.maxTimeView = new LocalizedTextView(requireContext());
        voiceRecordingView.recordingIndicatorView = new LocalizedTextView(requireContext());
        voiceRecordingView.recordingIndicatorView.setUnderline(true);
        voiceRecordingView.recordingIndicatorView.setFormattedText("Delete");
        voiceRecordingView.recordingIndicatorView.setOnClickListener(new VoiceRecordingClickListener(voiceRecordingView, 1));
        timeRow.addView(voiceRecordingView.elapsedTimeView);
        timeRow.addView(voiceRecordingView.deleteView);
        timeRow.addView(voiceRecordingView.maxTimeView);
        timeRow.addView(voiceRecordingView.recordingIndicatorView);
        voiceRecordingView.addView(timeRow);
        voiceRecordingView.captionView = new LocalizedTextView(requireContext());
        voiceRecordingView.addView(voiceRecordingView.captionView);
        // Called only after every child view above has been created and assigned to the recording
        // view's fields.
        voiceRecordingView.updateViews();
        FrameLayout frame = view.findViewById(R.id.voice_recording_frame);
        frame.addView(voiceRecordingView);

        // on SAVE, store the edited title in the metadata
        mViewModel.getState().observe(getViewLifecycleOwner(), new Observer<AlbumDetailsViewModel.states>() {
            @Override
            public void onChanged(AlbumDetailsViewModel.states state) {
                // The title is written only when it differs from the stored one, and the event is
                // logged only for a non-empty new title; e.g. stored "Trip", new "" sets Title to
                // "" without logging.
                if (state == AlbumDetailsViewModel.states.SAVE) {
                    String newTitle = mTitleEditText.getText().toString();
                    String existingTitle = MetadataUtils.getTitle(mMetadata);
                    if (existingTitle == null || !existingTitle.equals(newTitle)) {
                        if (!newTitle.isEmpty()) {
                            EventLogger.logEvent(EVENT_ALBUM_ADD_TITLE);
                        }
                        mMetadata.put("Title", newTitle);
                    }
                }
            }
        });
    }

    /**
     * Checks every required permission; if all are granted the callback runs at once and is not
     * kept, otherwise it is stored for the launcher's result handler above. An empty permission
     * array counts as granted.
     */
    @Override
    public void setPermissionListener(PermissionCallback callback) {
        String[] requiredPermissions = callback.getRequiredPermissions();
        boolean isPermissionsGranted = true;

        for (String permission : requiredPermissions) {
            isPermissionsGranted &= ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }

        if (isPermissionsGranted) {
            callback.onPermissionGranted();
            return;
        }

        mPermissionRequester = callback;
        mRequestPermissionLauncher.launch(mPermissionRequester.getRequiredPermissions());
    }

    /**
     * Fixed two-item adapter whose bound values also update the fragment's tag-exists flags.
     */
    class TagsListAdapter extends RecyclerView.Adapter<TagsListAdapter.TagViewHolder> {

        @Override
        public int getItemCount() {
            return mTags.length;
        }

        /**
         * The title is stored first so text typed before leaving for the date or place screen is
         * not lost. Position 1 passes the current place name as the query, which may be null.
         */
        void onTagClicked(TagViewHolder viewHolder, View v) {
            mMetadata.put("Title", mTitleEditText.getText().toString());
            switch (viewHolder.getBindingAdapterPosition()) {
                case 0:
                    mViewModel.setState(AlbumDetailsViewModel.states.DATE);
                    break;

                case 1:
                    mViewModel.setPlaceToFind(MetadataUtils.getPlaceName(mMetadata));
                    mViewModel.setState(AlbumDetailsViewModel.states.PLACE);
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onBindViewHolder(@NonNull TagsListAdapter.TagViewHolder holder, int position) {
            // The date shows in the accent colour only when the formatted range is non-empty and
            // not the localized "Unknown year"; the place shows whenever its name is non-null,
            // even empty. The early returns keep the "Add a …" prompt at the end from overwriting
            // a bound value.
            switch (position) {
                case 0:
                    String date = Formatter.formatDateRangeAndReturnNullIfEmpty(mMetadata);
                    if (!TextUtils.isEmpty(date) && ! date.equals(StringsLocalizer.localize("Unknown year"))) {
                        holder.getmTagLabel().setText(date);
                        holder.getmTagLabel().setColor(StyleGuide.COLOR.TEXT_ACCENT);
                        mDateTagExist = true;
                        return;
                    }
                    break;
                case 1:
                    String place = MetadataUtils.getPlaceName(mMetadata);
                    if (place != null) {
                        mPlaceTagExist = true;
                        holder.getmTagLabel().setText(place);
                        holder.getmTagLabel().setColor(Color.BLACK);
                        return;
                    }
                    break;
                default:
                    break;
            }
            holder.getmTagLabel().setText(StringsLocalizer.localize("Add a " + mTags[position]));
        }

        @NonNull
        @Override
        public TagsListAdapter.TagViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tag_item, parent, false);
            TagViewHolder holder = new TagViewHolder(view);
            // The holder is captured rather than the position, so the click resolves its current
            // binding position at click time.
            holder.itemView.setOnClickListener(v -> onTagClicked(holder, v));
            return holder;
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            private final Label mTagLabel;

            public TagViewHolder(@NonNull @NotNull View itemView) {
                super(itemView);
                mTagLabel = itemView.findViewById(R.id.tag);
            }

            public Label getmTagLabel() {
                return mTagLabel;
            }

        }
    }
}

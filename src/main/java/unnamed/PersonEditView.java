/*
 * Builds the panel for naming, renaming or removing one person tagged in a photo. The constructor
 * loads known faces from the faces plist and drops those whose names match excluded persons. It
 * then sets up the title, the name input, a three-column face grid and a footer action, according
 * to whether the person is named and has a face. Click and editor handlers get this view back, and
 * showTagged updates the PhotoTagPanel before closing through the close button. The single-thread
 * executor is shut down on detach and replaced on a later attach.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PersonEditView extends ConstraintLayout {
  public final SinglePhotoActivity activity;
  public ArrayList candidateFaces;
  public final ImageView closeButton;
  public final boolean editable;
  public final List excludedPersons;
  public final FaceItem person;
  /**
   * Replaced after a detach has shut it down, so read the field at each use instead of keeping a
   * reference.
   */
  public ExecutorService executor = Executors.newSingleThreadExecutor();
  public final PhotoTagPanel listener;
  public int pendingCount;
  public final MultiListAdapter clickHandler;

  public PersonEditView(SinglePhotoActivity activity, FaceItem person, boolean editable, ArrayList excludedPersons, PhotoTagPanel photoTagPanel) {
    super(activity);
    this.activity = activity;
    this.person = person;
    this.editable = editable;
    this.excludedPersons = excludedPersons;
    this.listener = photoTagPanel;
    LayoutInflater.from(activity).inflate(R.layout.edit_person, this, true);
    setBackground(ContextCompat.getDrawable(activity, R.drawable.edit_person_bg));
    // No faces file gives null, a missing file gives an empty list
    ArrayList faces = new ArrayList();
    File facesFile = MetadataUtils.getFacesFile();
    if (facesFile == null) {
      faces = null;
    } else if (facesFile.exists()) {
      NSDictionary dictionary;
      try {
        // A root that is not an NSDictionary throws ClassCastException inside the try, so it ends
        // like a parse error, with faces null.
        dictionary = (NSDictionary) PropertyListParser.parse(facesFile);
      } catch (Exception e) {
        Log.e("dana", "getBankFaces: can't parse faces.txt file", e);
        dictionary = null;
        faces = null;
      }
      if (dictionary != null) {
        for (String key : dictionary.allKeys()) {
          NSDictionary entry = (NSDictionary) dictionary.get(key);
          if (entry != null) {
            NSNumber lastUsedNumber;
            long lastUsed;
            if (entry.containsKey("LastUsed") && (lastUsedNumber = (NSNumber) entry.get("LastUsed")) != null) {
              lastUsed = lastUsedNumber.longValue();
            } else {
              // -1 stands for a missing or null LastUsed value.
              lastUsed = -1L;
            }
            NSString nameString;
            String name;
            if (entry.containsKey("Name") && (nameString = (NSString) entry.get("Name")) != null) {
              name = nameString.toString();
            } else {
              name = null;
            }
            FaceItem faceItem = new FaceItem();
            faceItem.id = key;
            faceItem.lastUsed = lastUsed;
            faceItem.name = name;
            faces.add(faceItem);
          }
        }
        // Sorting happens only when the file parsed, so a null faces list is never filled or
        // sorted.
        faces.sort(new IndexedComparator(26));
      }
    }
    this.candidateFaces = faces;
    // Exclusion compares names, not ids: with excluded names [Ann] and faces Ann, Bob, Ann, only
    // Bob remains, and a null excluded name removes every unnamed face.
    if (!(this.excludedPersons == null || this.excludedPersons.isEmpty() || this.candidateFaces == null)) {
      ArrayList excludedNames = new ArrayList();
      for (FaceItem excluded : (List<FaceItem>) this.excludedPersons) {
        excludedNames.add(excluded.name);
      }
      ArrayList remainingFaces = new ArrayList();
      for (int i = 0; i < this.candidateFaces.size(); i++) {
        if (!excludedNames.contains(((FaceItem) this.candidateFaces.get(i)).name)) {
          remainingFaces.add((FaceItem) this.candidateFaces.get(i));
        }
      }
      faces = remainingFaces;
    }
    // Reassigned because faces may now be the filtered list.
    this.candidateFaces = faces;
    LocalizedTextView titleView = findViewById(R.id.title);
    EditText editText = findViewById(R.id.input);
    ImageView renameView = findViewById(R.id.rename);
    this.closeButton = findViewById(R.id.close);
    // Unnamed people get the "Add name" title with the input shown. Named people see their name,
    // and the rename icon and the title share one listener that receives the input field.
    if (!person.isNamed()) {
      titleView.setText(Strings.localize("Add name"));
    } else {
      titleView.setText(person.name);
      renameView.setVisibility(View.VISIBLE);
      renameView.setImageResource(R.drawable.action_edit_profile_pic);
      ActionClickListener2 actionClickListener = new ActionClickListener2(6, this, editText);
      renameView.setOnClickListener(actionClickListener);
      titleView.setOnClickListener(actionClickListener);
    }
    editText.setTextColor(StyleGuide.COLOR.TEXT_ACCENT);
    editText.setHint(Strings.localize("Type name"));
    editText.setHintTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
    editText.setOnEditorActionListener(new EditorActionHandler(0, this));
    editText.setVisibility(!person.isNamed() ? View.VISIBLE : View.GONE);
    RecyclerView recyclerView = findViewById(R.id.faces_list);
    this.clickHandler = new MultiListAdapter(1, this);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
    int spacing = getResources().getDimensionPixelSize(R.dimen.space_medium);
    recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, true));
    recyclerView.setLayoutManager(gridLayoutManager);
    // With change animations off, an item update redraws in place instead of cross-fading.
    if (recyclerView.getItemAnimator() != null) {
      ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    LocalizedTextView listText = findViewById(R.id.list_text);
    // A null list (no faces file or an unreadable one) and an empty list both hide the label and
    // the grid.
    if (this.candidateFaces == null || this.candidateFaces.isEmpty()) {
      listText.setVisibility(View.GONE);
      recyclerView.setVisibility(View.GONE);
    }
    LocalizedTextView footerText = findViewById(R.id.footer_text);
    int pixelOffset = getResources().getDimensionPixelOffset(R.dimen.space_large);
    // The footer clears activity.bottomInset, truncated to whole pixels, plus space_large; for
    // example, an inset of 48.7 and a space of 32 give 80 px of bottom padding.
    footerText.setPadding(0, 0, 0, (int) activity.bottomInset + pixelOffset);
    // With no face and no name, INVISIBLE keeps the footer's space but offers no action. A face
    // without a name offers hiding (listener mode 0), and a named person offers removal (mode 1).
    if (!person.hasFace() && !person.isNamed()) {
      footerText.setVisibility(View.INVISIBLE);
    } else if (!person.isNamed()) {
      footerText.setFormattedText("Hide this face");
      footerText.setOnClickListener(new FooterClickListener(this, 0));
    } else {
      footerText.setFormattedText("Remove person");
      footerText.setOnClickListener(new FooterClickListener(this, 1));
    }
    // Runs later on the UI thread, after the constructor has returned, and receives the grid and
    // its spacing.
    post(new BindTask(this, recyclerView, spacing, 9));
    ScrollView scrollView = findViewById(R.id.scroll_view);
    View separator = findViewById(R.id.scroll_sep);
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollSeparatorListener(scrollView, separator));
  }

  /**
   * After the person got a name: a person new to the photo joins the panel's faces, a known one
   * is redrawn there; then the sheet closes.
   */
  public final void showTagged() {
    if (this.listener.tags.contains(this.person)) {
      this.listener.updateTag(this.person);
    } else {
      this.listener.tags.add(this.person);
      this.listener.faceAdapter.notifyDataSetChanged();
    }
    clickClose();
  }

  public final void clickClose() {
    // Closing is delegated to the close button's own click listener, so every close path runs the
    // same handler.
    this.closeButton.callOnClick();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.executor.isShutdown()) {
      this.executor = Executors.newSingleThreadExecutor();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // shutdown lets queued tasks finish but rejects new ones until onAttachedToWindow swaps in a
    // fresh executor.
    this.executor.shutdown();
  }
}

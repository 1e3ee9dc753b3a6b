/*
 * Shows a place search popup with a text field, a delete button, a location list and, outside
 * embedded mode, a top bar with back and clear controls. When embedded, onViewCreated fetches the
 * shared view model first, because the starting query is read from it. It then fills the field,
 * wires the text watcher, editor action and click listeners, and posts a clear task to the
 * main-thread handler once a query has been set.
 */
package unnamed;



import android.util.TypedValue;
import android.graphics.Color;
import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Details.AlbumDetailsViewModel;
import com.dordanor.Views.Label;
import com.dordanor.colorize.R;

import java.util.ArrayList;

/**
 * The no-argument constructor gives embedded mode: the view model is shared with the activity, the
 * query is the view model's place to find and the top bar is hidden. The other constructor takes a listener and a
 * starting query.
 */
public class PlaceSearchFragment extends PopupDialogFragment {
   public final boolean embedded;
   public PhotoPanelCallback listener;
   public String initialQuery;
   public EditText inputText;
   public MultiListAdapter locationAdapter;
   /**
    * Starts empty each time the view is created; the adapter is given the fragment, not this list.
    */
   public ArrayList locations;
   /**
    * Bound to the main looper, so posted tasks run on the UI thread.
    */
   public final Handler handler;
   public ClearRunnable clearRunnable;
   /**
    * Set only in embedded mode and null otherwise, so any use of it depends on the mode.
    */
   public AlbumDetailsViewModel viewModel;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_place_picker, container, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // This must come before the query is chosen below, which reads the place to find from this
      // view model.
      if (this.embedded) {
         FragmentActivity activity = this.requireActivity();
         this.viewModel = new ViewModelProvider(activity).get(AlbumDetailsViewModel.class);
      }

      this.inputText = view.findViewById(R.id.input_text);
      this.inputText.setTypeface(AppFonts.regular);
      // The size is 13 dp times the app's scale.
      this.inputText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, StyledTextFormatter.scale * 13.0F);
      this.inputText.setTextColor(Color.BLACK);
      // Created before any text is set, since it is posted right after a query fills the field.
      this.clearRunnable = new ClearRunnable(this, 0);
      String query;
      // Embedded mode starts with the place the album details screen asks to find.
      if (this.embedded) {
         query = this.viewModel.getPlaceToFind();
      } else {
         query = this.initialQuery;
      }

      // A null query leaves the field as inflated and posts nothing.
      if (query != null) {
         this.inputText.setText(query);
         this.handler.post(this.clearRunnable);
      }

      this.locations = new ArrayList();
      RecyclerView locationsList = view.findViewById(R.id.locations_list);
      this.getContext();
      locationsList.setLayoutManager(new LinearLayoutManager(this.getContext()));
      // The adapter, watcher and listeners below each receive this fragment. The click listeners
      // differ only by their second argument: 0 for delete, 1 for back and 2 for clear.
      this.locationAdapter = new MultiListAdapter(2, this);
      locationsList.setAdapter(this.locationAdapter);
      this.inputText.addTextChangedListener(new FieldTextWatcher(2, this));
      this.inputText.setOnEditorActionListener(new EditorActionHandler(3, this));
      ImageView deleteButton = view.findViewById(R.id.delete);
      deleteButton.setOnClickListener(new PlaceSearchClickListener(this, 0));
      Drawable clearIcon = ContextCompat.getDrawable(this.requireContext(), R.drawable.icon_clear);
      // getDrawable can return null; the tint is then skipped and the ripple is built with no
      // icon.
      if (clearIcon != null) {
         clearIcon.setTint(this.requireContext().getColor(R.color.separator));
      }

      deleteButton.setBackground(UiUtils.createRippleDrawable(clearIcon, null, true));
      if (this.embedded) {
         Group topBar = view.findViewById(R.id.top_bar);
         // The top bar takes no space in embedded mode.
         topBar.setVisibility(View.GONE);
      } else {
         ImageView back = view.findViewById(R.id.back);
         back.setBackground(UiUtils.createRippleDrawable(null, null, true));
         back.setImageResource(R.drawable.navigation_back);
         back.setOnClickListener(new PlaceSearchClickListener(this, 1));
         Label clear = view.findViewById(R.id.clear);
         // The clear label is set up only for a non-empty query; otherwise it keeps the state it
         // was inflated with.
         if (query != null && !query.isEmpty()) {
            this.inputText.setText(query);
            this.handler.post(this.clearRunnable);
            clear.setOnClickListener(new PlaceSearchClickListener(this, 2));
            clear.setText(Strings.localize("Clear"));
            clear.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * Closes the picker; a picker opened for a photo runs its pendingAction then.
    */
   public final void closePicker() {
      dismiss();
   }

   /**
    * Leaves listener and initialQuery null, since the query comes from the view model instead.
    */
   public PlaceSearchFragment() {
      super();
      this.embedded = true;
      this.handler = new Handler(Looper.getMainLooper());
   }

   /**
    * Keeps the listener and the starting query in fields; a null initialQuery leaves the text
    * field empty.
    */
   public PlaceSearchFragment(PhotoPanelCallback listener, String initialQuery) {
      super();
      this.embedded = false;
      this.handler = new Handler(Looper.getMainLooper());
      this.listener = listener;
      this.initialQuery = initialQuery;
   }
}

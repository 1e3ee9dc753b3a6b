/*
 * Shows a dialog with a search field and a sorted list of country names in the device's language,
 * and writes the chosen country's flag and dialing code into a Label supplied from outside.
 * Country data comes from a JSON asset that is parsed once into mAllCountries, keyed by region
 * code. Each entry holds a flag string and a "code" array. Filtering adds "localname" and "key"
 * fields to those same JSON objects, and the rows and the click handler read them back.
 * setCountryCodeLabel or onCreateView must load the data before findCountryCodeOfNumber runs,
 * because that method does not guard against a null map.
 */
package com.dordanor.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class CountryCodePickerController extends DordanorDialogFragment {
    /**
     * Null until loadData runs. After a failed read it stays an empty object, and the null guard
     * in loadData then stops any retry.
     */
    private JSONObject mAllCountries;
    private float mScreenDensity;
    /**
     * Holds the same JSONObject instances as mAllCountries, so changes made while filtering are
     * visible in both.
     */
    private ArrayList<JSONObject> mFilteredList;
    private RecyclerView mRecyclerView;
    private FrameLayout mFrameLayout;
    private Toolbar mToolbar;
    private Label mCountryCodeLabel;
    /**
     * Holds a region key as it was passed in, not the dialing digits. It is upper-case when it
     * comes from a row and lower-case when it comes from a successful SIM or network guess.
     */
    private String mSelectedCode;

    /**
     * Rebuilds the list from scratch on every call, matching the query as a case-insensitive
     * prefix of the localized name. For example, "ger" becomes "GER" and matches "Germany" in an
     * English locale. An empty query matches every country. Keys whose entry is not an object, or
     * that Locale.Builder rejects as a region, are skipped without notice.
     */
    private void createFilteredList(String query) {
        mFilteredList.clear();
        Iterator<String> keys = mAllCountries.keys();
        Locale loc = getResources().getConfiguration().locale;
        query = query.toUpperCase();

        while (keys.hasNext()) {
            String region = keys.next();
            try {
                String name = new Locale.Builder().setRegion(region).build().getDisplayCountry(loc);
                JSONObject json = mAllCountries.getJSONObject(region);
                // Writes into the shared entry. CodeView.setCountry shows "localname", and the row
                // click handler reads "key" back.
                json.put("localname", name);
                json.put("key", region);
                if (name.toUpperCase().startsWith(query)) {
                    mFilteredList.add(json);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        Collections.sort(mFilteredList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String strA = a.optString("localname", "");
                    String strB = b.optString("localname", "");
                    return strA.compareToIgnoreCase(strB);
                }
            });

        // Needs the adapter already attached, which is why onCreateView calls this only after
        // setAdapter.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds a horizontal row with a text field and a fixed search icon. Every edit in the field
     * rescans all countries.
     */
    private LinearLayout createSearchField() {
        int margin = (int)(15 * mScreenDensity);
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(margin, 0, margin, 0);

        // A zero width with weight 1 gives the text field all the width the icon does not use.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int)(50 * mScreenDensity));
        lp.weight = 1;

        EditText editText = new EditText(getContext());
        editText.setSingleLine();
        editText.setPadding((int)(10 * mScreenDensity), 0, 0, 0);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTypeface(StyleGuide.TYPEFACE.DEFAULT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setLayoutParams(lp);
        // Replaces the input type set a few lines above, making this a plain text field with
        // suggestions turned off.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                } 

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, deletions included, so clearing the field brings
                    // back the full list.
                    createFilteredList(editText.getText().toString());
                }
            });

        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams((int)(50 * mScreenDensity), LinearLayout.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.END;
        // Weight 0 keeps the icon at its fixed 50dp width instead of sharing leftover space.
        flp.weight = 0;

        ImageView filterImage = new ImageView(getContext());
        filterImage.setImageResource(android.R.drawable.ic_menu_search);
        filterImage.setScaleType(ImageView.ScaleType.CENTER);
        filterImage.setLayoutParams(flp);

        container.addView(editText);
        container.addView(filterImage);

        return container;
    }

    /** Try to guess the country of the user - based on SIM cards. */
    private String guessUserCountry() {
        // Tries the SIM country first. The network operator's country is tried only on non-CDMA
        // phones. Any exception, such as no attached activity, falls through to the default.
        try {
            TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // returns the country ISO code of the SIM card in the device
            String guess = tm.getSimCountryIso();
            // The length check rejects null and empty answers and anything that is not two
            // letters.
            if (guess != null && guess.length() == 2) {
                return guess.toLowerCase(Locale.US);
            }

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // returns the country ISO code of the current registered operator
                guess = tm.getNetworkCountryIso();
                if (guess != null && guess.length() == 2) {
                    return guess.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            // silent
        }

        // The fallback is upper-case while the successful guesses are lower-case.
        // updateCountryCodeLabel upper-cases before lookup, so both work there, but mSelectedCode
        // keeps the case it was given.
        return "US";
    }

    /**
     * Used by both the close button and row selection to close the dialog.
     */
    private void performBack() {
        this.dismiss();
    }

    /**
     * mToolbar must already exist; onCreateView creates it just before calling this.
     */
    private void setupToolbar() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.TOP;
        mToolbar.setLayoutParams(flp);
        mToolbar.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
        mToolbar.setTitle(StringsLocalizer.localize("Country code"), Color.WHITE);
        DrawableView backButton = DrawableView.createCloseButton(getContext(), Color.WHITE);
        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performBack();
                }
            });
        mToolbar.setLeftView(backButton);
    }


    /**
     * A null key means "use the guessed country". An unknown key shows the "US" entry on the
     * label, yet still stores the unknown key in mSelectedCode. For example, "xx" shows the US
     * flag and code while mSelectedCode becomes "xx". If "US" is missing as well, the outer catch
     * leaves both the label and mSelectedCode unchanged.
     */
    private void updateCountryCodeLabel(String countryKey) {
        try {
            String searchKey = (countryKey != null) ? (countryKey) : (guessUserCountry());

            JSONObject json = mAllCountries.optJSONObject(searchKey.toUpperCase());
            if (json == null) {
                json = mAllCountries.getJSONObject("US");
            }
            String flag = json.optString("flag", "");
            String code = "";
            try {
                // Only the first dialing code is shown. If it cannot be read, the label becomes
                // the flag followed by a bare "+".
                code = json.getJSONArray("code").getString(0);
            } catch (Exception e) {
                // silent
            }
            // Set before the label is written, so the selection is still recorded when
            // mCountryCodeLabel is null and setText throws into the silent catch.
            mSelectedCode = searchKey;
            mCountryCodeLabel.setText(flag + " +" + code);
        } catch (Exception e) {
            // silent
        }
    }

    /**
     * Walks the entries in the JSON object's own key order and returns the first "+code" that
     * prefixes the number. For example, "+4915…" returns "+49" if that entry's first code is "49".
     * A match also updates the label and mSelectedCode. Returns null when nothing matches.
     */
    public String findCountryCodeOfNumber(String phoneNumber) {
        Iterator<String> keys = mAllCountries.keys();

        while (keys.hasNext()) {
            String region = keys.next();
            try {
                JSONObject json = mAllCountries.getJSONObject(region);
                String code = json.getJSONArray("code").getString(0);
                // Only each entry's first code is tried. The leading "+" means numbers without it
                // never match.
                String key = String.format("+%s", code);
                if (phoneNumber.startsWith(key)) {
                    updateCountryCodeLabel(region);
                    return key;
                }
            } catch (Exception e) {
                // silent
            }
        }

        return null;
     }

    public String getSelectedCode() {
        return mSelectedCode;
    }

    /**
     * Loads at most once per instance. The asset's lines are joined without newlines, which JSON
     * parsing tolerates.
     */
    public void loadData(Activity activity) {
        if (mAllCountries != null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Assigned before reading, so any failure leaves an empty map rather than null.
        mAllCountries = new JSONObject();
        try {
            InputStream is = activity.getAssets().open("country_codes.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            for (String line; (line = reader.readLine()) != null;) {
                builder.append(line);
            }
            reader.close();
            mAllCountries = new JSONObject(builder.toString());
        } catch (Exception e) {
            // silent
        }
    }

    /**
     * Holds nothing extra; the item view itself is a CodeView, which callers cast back from
     * itemView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * A list row that shows the flag and localized name, with a separator line along the bottom.
     * It keeps its JSON entry so a click can recover the country key.
     */
    static class CodeView extends Label {
        Paint mPaint;
        JSONObject mCountry;

        public CodeView(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            // Right-to-left languages align the row text to the right edge.
            if (StyleGuide.isRTLLanguage()) {
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            mPaint = new Paint();
            mPaint.setColor(StyleGuide.COLOR.SEPARATOR);
            mPaint.setStrokeWidth(1);
            mPaint.setPathEffect(null);
        }

        @Override 
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // Drawn after the children so the line sits on top, at height minus one so it stays
            // inside the view's bounds.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mPaint);
        }

        public void setCountry(JSONObject json) {
            mCountry = json;
            this.setText(json.optString("flag", "") + " " + json.optString("localname", ""));
        }
    }

    /**
     * Density and the list are set first because loadData, createSearchField and the adapter use
     * them. Views are added to the frame as list, search bar, toolbar, so each later one draws
     * above the earlier ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mScreenDensity = getResources().getDisplayMetrics().density;
        mFilteredList = new ArrayList<JSONObject>();
        loadData(getActivity());

        LinearLayout searchView = createSearchField();
        // The search bar is 50dp tall and sits 56dp below the top, leaving room for the toolbar.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * mScreenDensity));
        flp.topMargin = UIUtils.dpToPxi(56, getContext());
        searchView.setLayoutParams(flp);
        searchView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list starts below both the toolbar and the search bar. At density 2 that is 112 +
        // 100 = 212 px.
        rlp.topMargin = UIUtils.dpToPxi(56, getContext()) + flp.height;

        final Activity activity = getActivity();

        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutParams(rlp);
        mRecyclerView.setPadding(0, 0, 0, 0);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
                @Override
                public int getItemCount() {
                    return mFilteredList.size();
                }

                @Override
                public void onBindViewHolder(ViewHolder holder, int position) {
                    JSONObject json = mFilteredList.get(position);
                    CodeView codeView = (CodeView)holder.itemView;
                    codeView.setCountry(json);
                }

                @Override
                public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                    CodeView codeView = new CodeView(activity);
                    codeView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * mScreenDensity)));
                    int margin = (int)(15 * mScreenDensity);
                    codeView.setPadding(margin, 0, (int)(15 * mScreenDensity), 0);
                    final ViewHolder holder = new ViewHolder(codeView);
                    codeView.setClickable(true);
                    codeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CodeView codeView = (CodeView)v;
                                // Reads the country stored on the view rather than looking it up
                                // by adapter position.
                                JSONObject json = codeView.mCountry;
                                // "key" is the region code added by createFilteredList.
                                updateCountryCodeLabel(json.optString("key"));
                                performBack();
                            }
                        });
                    return holder;
                }
            });

        // Filling with an empty query shows every country before the user types.
        createFilteredList("");

        mRecyclerView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        mFrameLayout = new FrameLayout(activity);
        mFrameLayout.addView(mRecyclerView);
        mFrameLayout.addView(searchView);
        mFrameLayout.setClipChildren(false);
        mFrameLayout.setClipToPadding(false);

        FrameLayout.LayoutParams toolbarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mToolbar = new Toolbar(activity);

        setupToolbar();
        // Added last so the toolbar draws above the list and the search bar.
        mFrameLayout.addView(mToolbar);


        return mFrameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the translucent status bar flag so the colour set next is actually drawn.
        Window window = getDialog().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(StyleGuide.COLOR.PRIMARY);
    }

    /**
     * Can run before the dialog is shown. It loads data through the given activity and immediately
     * shows the guessed country on the label.
     */
    public void setCountryCodeLabel(Activity activity, Label label) {
        mCountryCodeLabel = label;
        loadData(activity);
        updateCountryCodeLabel(null);
    }
}

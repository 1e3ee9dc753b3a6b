/*
 * Shows a full-screen dialog for picking a country dialing code, with a toolbar, a search row and
 * a list stacked in a FrameLayout. The country table is read once from the country_codes.json
 * asset into countryCodes, which both filterCountries and selectCountry read, so loadCountryCodes
 * must run first, as onCreateView does. filterCountries rebuilds filteredCountries and notifies
 * the adapter, which is built with this fragment, so the adapter must be set before it is called.
 * selectCountry resolves a code from its argument or the device and writes that country's flag and
 * dialing prefix to codeLabel.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.AttributeSet;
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class CountryCodeFragment extends PopupDialogFragment  {
    public RecyclerView recyclerView;
    public MaterialToolbar toolbar;
    public FrameLayout rootLayout;
    /**
     * Parsed asset keyed by region code. The fields read from each value are "flag" and the "code"
     * array, and filterCountries adds "localname" and "key" to every entry it reads.
     */
    public JSONObject countryCodes;
    /**
     * Country JSON objects matching the current search, cleared and refilled in place by
     * filterCountries rather than replaced.
     */
    public ArrayList filteredCountries;
    /**
     * Holds the code selectCountry last resolved, which may differ from the entry shown when an
     * unknown code fell back to US.
     */
    public String selectedCountryCode;
    public float density;
    public Label codeLabel;

    /**
     * Keeps countries whose display name in the default locale starts with the search text, with
     * both compared in upper case. An empty search keeps every entry, because every string starts
     * with "". For example "fr" becomes "FR" and matches "France" in an English locale. Entries
     * whose value is not a JSON object are dropped silently by the catch.
     */
    public final void filterCountries(String search){
        filteredCountries.clear();
        Iterator<String> keys = countryCodes.keys();
        Locale locale = Locale.getDefault();
        String constraintStr = search.toUpperCase();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String localname = new Locale.Builder().setRegion(key).build().getDisplayCountry(locale);
                JSONObject country = countryCodes.getJSONObject(key);
                // Writes the localized name and region key into the JSON entry itself, so they
                // persist in countryCodes across searches.
                country.put("localname", localname);
                country.put("key", key);
                String countryName = localname.toUpperCase();
                if(countryName.startsWith(constraintStr)) {
                    filteredCountries.add(country);
                }
            } catch (Exception e) {

            }
        }
        // Sorting happens before the notify, so the list redraws in its final order.
        Collections.sort(filteredCountries, new IndexedComparator(17));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public final void loadCountryCodes(final Activity activity) {
        // Loads only once. countryCodes is set to an empty object before reading, so if the asset
        // is missing or not valid JSON the table stays empty and later calls do not retry.
        if(countryCodes == null) {
            StringBuilder buf = new StringBuilder();
            countryCodes = new JSONObject();
            try {
                InputStream json = activity.getAssets().open("country_codes.json");
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
                countryCodes = new JSONObject(buf.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * With a null argument, the code comes from the SIM country first. Failing that, it comes from
     * the network country unless the phone type is CDMA, and otherwise it is "US". Values that are
     * not exactly two characters are ignored, and any exception while querying the telephony
     * service also yields "US".
     */
    public final void selectCountry(String countryCode) {
         if(countryCode == null) {
             try {
                 final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE);
                 String simCountry = tm.getSimCountryIso();
                 if (simCountry != null && simCountry.length() == 2) {
                     countryCode = simCountry.toLowerCase(Locale.US);
                 }
                 else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                     String networkCountry = tm.getNetworkCountryIso();
                     if (networkCountry != null && networkCountry.length() == 2) {
                         countryCode = networkCountry.toLowerCase(Locale.US);
                     }
                     else {
                         countryCode = "US";
                     }
                 }
                 else {
                     countryCode = "US";
                 }
             } catch (Exception e) {
                 countryCode = "US";
             }
         }
         try {
             // Lookup is in upper case, so a SIM value "fr" finds the "FR" entry. A code with no
             // entry shows the US entry, while selectedCountryCode keeps the original code.
             JSONObject country = countryCodes.optJSONObject(countryCode.toUpperCase());
             if(country == null) {
                 // If the US entry is also missing, getJSONObject throws and the outer catch
                 // leaves codeLabel and selectedCountryCode unchanged.
                 country = countryCodes.getJSONObject("US");
             }
             String flag = country.optString("flag", "");
             String code = "";
             try {
                 // Only the first dialing code in the array is shown; if the array is missing, the
                 // label ends in a bare " +".
                 code = country.getJSONArray("code").getString(0);
             } catch (Exception e) { }
             selectedCountryCode = countryCode;
             codeLabel.setText(flag + " +" + code);
         } catch (Exception e) { }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pixel sizes below are dp values times density; at a density of 2.0 the 50 dp rows are
        // 100 px tall.
        density = getResources().getDisplayMetrics().density;
        filteredCountries = new ArrayList();
        loadCountryCodes(getActivity());

        int searchTextPadding = (int)(15*density);

        Context context = this.getContext();
        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setPadding(searchTextPadding, 0, searchTextPadding, 0);

        LinearLayout.LayoutParams textViewparams = new LinearLayout.LayoutParams(0, (int)(50 * density));
        textViewparams.weight = 1.0f;
        EditText searchText = new EditText(getContext());
        searchText.setSingleLine();
        searchText.setPadding((int)(10 * density), 0, 0, 0);
        searchText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchText.setTypeface(AppFonts.regular);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchText.setLayoutParams(textViewparams);
        // Replaces the input type set a few lines above, adding the plain text class to the
        // no-suggestions flag.
        searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchText.addTextChangedListener(new EditTextWatcher(this, searchText));

        LinearLayout.LayoutParams imageViewparams = new LinearLayout.LayoutParams((int)(50 * density), ViewGroup.LayoutParams.MATCH_PARENT);
        imageViewparams.gravity = Gravity.END;
        imageViewparams.weight = 0.0f;

        ImageView searchIcon = new ImageView(this.getContext());
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        searchIcon.setScaleType(ImageView.ScaleType.CENTER);
        searchIcon.setLayoutParams(imageViewparams);

        searchRow.addView(searchText);
        searchRow.addView(searchIcon);

        FrameLayout.LayoutParams searchRowParams = new FrameLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), (int)(50 * density));
        searchRowParams.topMargin = BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height);
        searchRow.setLayoutParams(searchRowParams);
        searchRow.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        final FragmentActivity activity = this.getActivity();
        recyclerView = new RecyclerView(this.getContext(), (AttributeSet) null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Starts the list below both the toolbar height and the 50 dp search row, so neither
        // covers the first item.
        listParams.topMargin = BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height) + searchRowParams.height;
        recyclerView.setLayoutParams(listParams);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setClipToPadding(false);
        // The adapter is attached before filterCountries runs, because that call notifies
        // recyclerView.getAdapter().
        recyclerView.setAdapter(new CountryListAdapter(this, activity));
        filterCountries("");
        recyclerView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        // Children are added as list, then search row, then toolbar, so in this FrameLayout each
        // later one is drawn above the earlier ones.
        rootLayout = new FrameLayout(activity);
        rootLayout.addView(recyclerView);
        rootLayout.addView(searchRow);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);

        this.toolbar = new MaterialToolbar(activity, (AttributeSet)null);
        int defaultToolbarHeihgt = BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultToolbarHeihgt);
        layoutParams.gravity = Gravity.TOP;
        this.toolbar.setLayoutParams(layoutParams);
        this.toolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        this.toolbar.setTitleTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
        this.toolbar.setTitle(StringsLocalizer.localize("Country code"));
        BaseApplication app = BaseApplication.instance;
        app.getClass();
        this.toolbar.setTitleTextAppearance(app, R.style.textRegular);
        this.toolbar.setTitleCentered(true);
        this.toolbar.setNavigationIcon(R.drawable.navigation_close);
        this.toolbar.setNavigationIconTint(StyleGuide.COLOR.TITLE);
        this.toolbar.setNavigationOnClickListener(new ClickHandler(11, this));
        rootLayout.addView(this.toolbar);
        return rootLayout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Removing the translucent status flag lets the solid color set next show in the status
        // bar, instead of content drawing under it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }
}

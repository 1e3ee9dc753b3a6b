/*
 * Shows the fragment's filtered country list, with one text row for each country. Rows are plain
 * Label views built in code and sized in density-scaled pixels. Each bind rewrites both the text
 * and the click listener, so a recycled row always acts for the country it now shows. The count is
 * read from the fragment's list on each call, so the rows follow that list whenever the adapter is
 * refreshed.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Views.Label;

import org.json.JSONObject;

/**
 * The rows of CountryCodeFragment: each filtered country as flag, local name and calling code.
 * A tap selects the country (and so sets the phone field's code label) and closes the picker.
 */
public final class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryRow> {
    public final CountryCodeFragment fragment;
    public final Activity activity;

    public CountryListAdapter(CountryCodeFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.fragment.filteredCountries.size();
    }

    @Override
    public final CountryRow onCreateViewHolder(ViewGroup parent, int viewType) {
        Label label = new Label(this.activity, null);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // Gives 15 dp of side padding and a 50 dp row height; at density 2 that is 30 px of
        // padding and a 100 px row.
        int padding = (int) (15 * this.fragment.density);
        label.setPadding(padding, 0, padding, 0);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * this.fragment.density)));
        return new CountryRow(label);
    }

    @Override
    public final void onBindViewHolder(CountryRow row, int position) {
        JSONObject country = (JSONObject) this.fragment.filteredCountries.get(position);
        String code = "";
        try {
            // Only the first entry of the country's code array is shown, with a '+' put in front;
            // if that array is missing or empty, the row shows no code.
            code = "+" + country.getJSONArray("code").getString(0);
        } catch (Exception e) {
            // a country without a calling code shows none
        }
        ((TextView) row.itemView).setText(country.optString("flag", "") + "  " + country.optString("localname") + "  " + code);
        // The listener is replaced on every bind. A country without a key passes an empty string,
        // since optString returns "" for a missing field.
        row.itemView.setOnClickListener(new CountryRowClick(this.fragment, country.optString("key")));
    }

    public static final class CountryRow extends RecyclerView.ViewHolder {
        public CountryRow(View itemView) {
            super(itemView);
        }
    }

    public static final class CountryRowClick implements View.OnClickListener {
        public final CountryCodeFragment fragment;
        public final String key;

        public CountryRowClick(CountryCodeFragment fragment, String key) {
            this.fragment = fragment;
            this.key = key;
        }

        @Override
        public final void onClick(View view) {
            // The key is the one captured at bind time, and the country is selected before the
            // picker is closed.
            this.fragment.selectCountry(this.key);
            this.fragment.dismissAnimated();
        }
    }
}

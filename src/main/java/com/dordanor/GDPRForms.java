/*
 * Decides whether to ask for GDPR consent and shows the consent popup. A user is asked when the
 * country found by StringsLocalizer is in a fixed list of codes and the stored GDPR_ACCEPT
 * preference is not 1. showGDPRForm shows a full-screen memo built from an asset JSON; its AGREE
 * action stores acceptance through markAccept and runs the caller's callback. The MORE action
 * opens a second, more detailed memo on top of the first.
 */
package com.dordanor;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class GDPRForms {
    /**
     * Fragment tag shared by the show and dismiss paths; its presence in the fragment manager is
     * what stops the form from being shown twice.
     */
    public static String GDPR_POPUP_TAG = "GDPR";

    /**
     * Loads the memo JSON from assets, with the "<GDPR_TERMS_LINK>" placeholder replaced by the
     * value held in Utils.
     */
    public static String getGDPRForm() {
        Map<String, String> gdpr_data = new HashMap<String, String>();
        gdpr_data.put("<GDPR_TERMS_LINK>", Utils.GDPR_TERMS_LINK);
        return AssetsUtils.loadJsonFromAssets(Application.get(), "memos/gdpr.json", gdpr_data);
    }

    /**
     * Matches the detected country code against a fixed list of two-letter codes, ignoring case.
     * The loop stops at the first match and returns false when none matches.
     */
    public static boolean isGDPRCountry(final Context activity) {
        String country = StringsLocalizer.findUserCountry(activity);

        String[] gdpr_countries =  {    "AT", //Austria
                                        "BE", //Belgium
                                        "BG", //Bulgaria
                                        "HR", //Croatia
                                        "CY", //Cyprus
                                        "CZ", //Czechia
                                        "DK", //Denmark
                                        "EE", //Estonia
                                        "FI", //Finland
                                        "FR", //France
                                        "DE", //Germany
                                        "GR", //Greece
                                        "HU", //Hungary
                                        "IL", //Israel
                                        "IE", //Ireland
                                        "IT", //Italy
                                        "LV", //Latvia
                                        "LT", //Lithuania
                                        "LU", //Luxembourg
                                        "MT", //Malta
                                        "NL", //Netherlands
                                        "PL", //Poland
                                        "PT", //Portugal
                                        "RO", //Romania
                                        "SK", //Slovakia
                                        "SI", //Slovenia
                                        "ES", //Spain
                                        "SE", //Sweden
                                        "GB"  //U.K.
        };

        boolean is_gdpr_country = false;
        int num_of_gdpr_countries = gdpr_countries.length;
        for (int i = 0; i < num_of_gdpr_countries; i++) {
            if (gdpr_countries[i].compareToIgnoreCase(country) == 0) {
                is_gdpr_country = true;
                break;
            }
        }
        return is_gdpr_country;
    }

    /**
     * Stores 1 under GDPR_ACCEPT and flushes, so needToShowGDPRForm returns false from then on,
     * then logs and flushes the acceptance event.
     */
    public static void markAccept() {
        UserPrefs prefs = Library.getDefaultUserPrefs();
        prefs.put("GDPR_ACCEPT", 1);
        prefs.flush();
        EventLogger.logEvent("GDPR_ACCEPT", "Ver", "A");
        EventLogger.flushToFirebase();
    }

    /**
     * Any stored value other than 1, including the default 0 when nothing is stored, means the
     * form must be shown; users whose country is not in the list are never asked.
     */
    public static boolean needToShowGDPRForm() {
        if(!isGDPRCountry(Application.get())) return false;

        UserPrefs prefs = Library.getDefaultUserPrefs();
        int gdpr_accept = prefs.getInt("GDPR_ACCEPT", 0);
        return (gdpr_accept == 1? false : true);
    }

    /**
     * Does nothing if a fragment with GDPR_POPUP_TAG is already present. Back is disabled, so the
     * popup closes only through a memo action. Any action other than MORE closes it, and only
     * AGREE records acceptance and runs acceptCallback.
     */
    public static void showGDPRForm(final FragmentActivity context, boolean needAccept, Runnable acceptCallback) {
        if(context.getSupportFragmentManager().findFragmentByTag(GDPR_POPUP_TAG) != null) return;

        String gdpr_str = getGDPRForm();
        final Runnable cb = acceptCallback;
        EventLogger.logEvent("GDPR_SHOW");
        NataliTaliMemo memo = new NataliTaliMemo(context,
                                                 gdpr_str,
                                                    new NataliTaliMemo.OnActionListener() {
                                                        @Override
                                                        public void onAction(final String action) {
                                                            // MORE returns before the dismissal, so the main
                                                            // form stays underneath the detail memo.
                                                            if(action.equalsIgnoreCase("MORE")) {
                                                                showGDPRInner(context);
                                                                return;
                                                            }

                                                            // close memo
                                                            Fragment popup = context.getSupportFragmentManager().findFragmentByTag(GDPR_POPUP_TAG);
                                                            if(popup != null) {
                                                                ((PopupMessageDialogFragment) popup).dismiss();
                                                            }
                                                            if(action.equalsIgnoreCase("AGREE")) {
                                                                GDPRForms.markAccept();
                                                                if(cb != null) cb.run();
                                                            }
                                                        }
                                                    });
        PopupMessageDialogFragment popup = PopupMessageDialogFragment.showFullScreen(context.getSupportFragmentManager(), memo, GDPR_POPUP_TAG);
        popup.setBackDisabled(true);
    }

    /**
     * Uses its own tag, so it is shown on top of the main form and the duplicate check in
     * showGDPRForm does not see it; it has no action listener.
     */
    public static void showGDPRInner(final FragmentActivity context) {
        EventLogger.logEvent("GDPR_INNER");
        String gdpr_str = AssetsUtils.loadJsonFromAssets(context, "memos/gdpr_inner.json");
        NataliTaliMemo memo = new NataliTaliMemo(context,gdpr_str, null);
        PopupMessageDialogFragment.showFullScreen(context.getSupportFragmentManager(), memo, "GDPR_INNER");
    }
}

/*
 * Runs one of two background jobs, chosen by taskType. Type 0 posts a shipping address to an
 * address-validation web service and reads the normalized postal address and verdict from the
 * reply. It then either offers a confirmation popup carrying the customer details, or logs the
 * rejection and shows an error dialog. Any other type dismisses the publish popup, sends changed
 * first or last names to CloudUploader asynchronously, and queues a PublishTask on the activity's
 * UI thread. run casts the six untyped args back, so each constructor must put values in the slots
 * its branch reads.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.accounts.Account;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.amazonaws.util.IOUtils;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Runnable whose behaviour is picked by taskType: 0 or any other value (kind 2, the
 * Google Photos upload, waits in BackgroundTaskGooglePhotos). The
 * meaning of arg0..arg5 depends on the type.
 */
public final class BackgroundTask implements Runnable {
    public final int taskType;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;

    /**
     * Builds the publish job, which reaches the default branch because taskType is not 0. That
     * branch reads text from arg3 and quadRecord from arg4, the reverse of this parameter order.
     */
    public BackgroundTask(FragmentActivity activity, String firstName, String lastName, QuadRecord quadRecord, String text, PhotoActionListener photoActionListener) {
        this.taskType = 3;
        this.arg0 = activity;
        this.arg1 = firstName;
        this.arg2 = lastName;
        this.arg3 = text;
        this.arg4 = quadRecord;
        this.arg5 = photoActionListener;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                AccountView accountView = (AccountView) this.arg0;
                String address = (String) this.arg1;
                String country = (String) this.arg2;
                String firstName = (String) this.arg3;
                String lastName = (String) this.arg4;
                String mail = (String) this.arg5;
                try {
                    // The request body carries the address and the country as two address lines,
                    // with revision 0, an empty previous response id and CASS processing off.
                    JSONArray addressLines = new JSONArray();
                    addressLines.put(address);
                    addressLines.put(country);
                    JSONObject addressJson = new JSONObject();
                    addressJson.put("revision", 0);
                    addressJson.put("addressLines", addressLines);
                    JSONObject request = new JSONObject();
                    request.put("previousResponseId", "");
                    request.put("enableUspsCass", false);
                    request.put("address", addressJson);
                    // The service's address is a setting (system property colorize.address.url).
                    HttpURLConnection httpsURLConnection = (HttpURLConnection) new URL(System.getProperty("colorize.address.url", "https://addressvalidation.googleapis.com/") + "v1:validateAddress?key=YOUR_API_KEY").openConnection();
                    JSONObject response;
                    // The HTTP exchange runs synchronously on the calling thread. The finally
                    // blocks close both streams and disconnect even when writing or reading
                    // throws, and such an exception then lands in the outer catch.
                    try {
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setDoOutput(true);
                        httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                        OutputStream outputStream = httpsURLConnection.getOutputStream();
                        try {
                            outputStream.write(request.toString().getBytes("UTF-8"));
                        } finally {
                            outputStream.close();
                        }
                        // An error status makes getInputStream throw, and a body that is not JSON
                        // makes the JSONObject constructor throw; both end in the outer catch.
                        InputStream inputStream = httpsURLConnection.getInputStream();
                        try {
                            response = new JSONObject(IOUtils.toString(inputStream));
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        httpsURLConnection.disconnect();
                    }
                    // The fields start null and are filled in order. getString and getJSONObject
                    // throw on a missing key and the inner catch swallows it, so a missing postal
                    // key leaves that field and the ones read after it null. That sends the
                    // address to the error branch; for example, a reply without postalCode is
                    // rejected.
                    String regionCode = null;
                    String area = null;
                    String locality = null;
                    String lines = null;
                    String postalCode = null;
                    int unconfirmed = 0;
                    try {
                        JSONObject postalAddress = response.getJSONObject("result").getJSONObject("address").getJSONObject("postalAddress");
                        regionCode = postalAddress.getString("regionCode");
                        area = postalAddress.getString("administrativeArea");
                        locality = postalAddress.getString("locality");
                        // JSONArray.join quotes each string element, so the quotes are stripped:
                        // ["12 Main St"] joins to "\"12 Main St\"" and ends as 12 Main St.
                        lines = postalAddress.getJSONArray("addressLines").join(" ").replace("\"", "");
                        postalCode = postalAddress.getString("postalCode");
                        JSONObject verdict = response.getJSONObject("result").getJSONObject("verdict");
                        // The flag counts whether it arrives as boolean true or as the integer 1;
                        // a missing flag leaves the address confirmed.
                        unconfirmed = verdict.optBoolean("hasUnconfirmedComponents") ? 1 : verdict.optInt("hasUnconfirmedComponents", 0);
                        // a P.O. box address is rejected like an unconfirmed one
                        if (lines != null && lines.toLowerCase().replace(".", "").replace("  ", " ").contains("po box")) {
                            // Dots are removed and double spaces collapsed before matching, so
                            // "P.O. Box 7" becomes "po box 7" and matches.
                            unconfirmed = 1;
                        }
                    } catch (Exception unused) {
                    }
                    // Dialogs are hidden once the reply is parsed, before either popup appears;
                    // the outer catch hides them too.
                    accountView.hideDialogsIfNeeded();
                    if (regionCode != null && area != null && locality != null && lines != null && postalCode != null && unconfirmed != 1) {
                        // The semicolon form is stored and the comma form is shown. With lines "12
                        // Main St", locality "Springfield", area "IL", region "US" and code
                        // "62701" they read "12 Main St;Springfield;IL;US;62701" and "12 Main St,
                        // Springfield, IL, US 62701".
                        String shippingAddress = lines + ";" + locality + ";" + area + ";" + regionCode + ";" + postalCode;
                        String displayAddress = lines + ", " + locality + ", " + area + ", " + regionCode + " " + postalCode;
                        JSONObject details = new JSONObject();
                        try {
                            details.put("FirstName", firstName);
                            details.put("LastName", lastName);
                            details.put("ShippingAddress", (Object) shippingAddress);
                            details.put("ShippingMail", (Object) mail);
                        } catch (Exception unused) {
                        }
                        // A gift type from the "Cloud" preferences is added only when
                        // CloudUploader reports no gift and the stored type is positive.
                        if (!CloudUploader.hasGift()) {
                            int giftType = Prefs.forName("Cloud").getInt(0, "AdHocGiftType");
                            if (giftType > 0) {
                                details.put("BackupWithGift", giftType);
                            }
                        }
                        // The details go to ExceptionCallback kind 0 together with the account
                        // view; this branch itself sends nothing.
                        new PopupFragment(R.drawable.main_shipping_address, "Thanks for filling in your shipping address!", StringsLocalizer.localize("Your gift will arrive as a package from Amazon to:") + " <b>" + displayAddress + "</b>", "Confirm address", "Re-enter address", new ExceptionCallback(0, accountView, details)).showInManager(accountView.fragmentManager);
                        return;
                    }
                    // The raw input is logged as Address and Country pairs, and a logging failure
                    // is ignored so the error dialog still appears.
                    Object[] eventArgs = new Object[4];
                    eventArgs[0] = "Address";
                    eventArgs[1] = address;
                    eventArgs[2] = "Country";
                    eventArgs[3] = country;
                    try {
                        EventLogger.logEvent("ACCOUNT_INVALID_ADDRESS", eventArgs);
                    } catch (Exception unused) {
                    }
                    String errorMessage = Strings.localize("Your address couldn't be verified. Please re-enter your address and include: street name and number, city, region, and country.") + "\n\n" + Strings.localize("(please do not enter a P.O. Box address)");
                    PopupFragment.showErrorDialog((FragmentActivity) accountView.getContext(), errorMessage);
                    return;
                } catch (Exception unused) {
                    EventLogger.logEvent("ACCOUNT_ADDRESS_VALIDATE_FAILED", "Address", address);
                    accountView.hideDialogsIfNeeded();
                    return;
                }
            }
            default: {
                FragmentActivity activity = (FragmentActivity) this.arg0;
                String firstName = (String) this.arg1;
                String lastName = (String) this.arg2;
                QuadRecord quadRecord = (QuadRecord) this.arg4;
                String text = (String) this.arg3;
                PhotoActionListener photoActionListener = (PhotoActionListener) this.arg5;
                // The publish popup is dismissed before any name update or publishing starts.
                PopupFragment.dismissPopupByTag(activity.getSupportFragmentManager(), "publish_fragment_tag");
                JSONObject newDetails = new JSONObject();
                // A name is sent only when it is non-empty and differs from the stored one
                // ignoring case, so "ann" against a stored "Ann" sends nothing.
                if (!firstName.isEmpty() && !firstName.equalsIgnoreCase(CloudUploader.getFirstName())) {
                    try {
                        newDetails.put("FirstName", (Object) firstName);
                    } catch (JSONException unused) {
                        Log.d("PhotoUtils", "run: Can't put firstName in newDetails JSONObject");
                    }
                }
                if (!lastName.isEmpty() && !lastName.equalsIgnoreCase(CloudUploader.getLastName())) {
                    try {
                        newDetails.put("LastName", (Object) lastName);
                    } catch (JSONException unused) {
                        Log.d("PhotoUtils", "run: Can't put lastName in newDetails JSONObject");
                    }
                }
                // The update call is skipped when neither name changed.
                if (newDetails.length() > 0) {
                    CloudUploader.instance.updateUserDetailsAsync(newDetails);
                }
                // Publishing is posted to the activity's UI thread with the constant 5, so it runs
                // there after this method returns.
                activity.runOnUiThread(new PublishTask(activity, quadRecord, text, photoActionListener, 5));
                return;
            }
        }
    }

    /**
     * Stores the args in the given order. For type 0, run reads them as the account view, address,
     * country, first name, last name and mail.
     */
    public BackgroundTask(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, int taskType) {
        this.taskType = taskType;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }
}

/*
 * Runs one of several UI actions, chosen by id, on a receiver and an argument that are cast to the
 * types that action expects. Case 17 turns on cloud-only storage or opens the account screen, 16
 * saves a typed password, 15 redeems a coupon, 7 uploads photos, 3 colorizes a record or gates it
 * behind login, and 2 opens a URL. Case 0 falls out of the switch into the shipping-details
 * update. Every unlisted id opens the album app. Any throwable, including a ClassCastException
 * from a mismatched receiver or argument, is rethrown unchanged through sneakyThrow.
 */
package unnamed;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;


import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;


import org.json.JSONObject;

public final class ExceptionCallback
implements Function0 {
    /**
     * Selects the action; receiver and argument must match the types that id's branch casts to.
     */
    public final int id;
    public final Object receiver;
    public final Object argument;

    public ExceptionCallback(int id, Object receiver, Object argument) {
        this.id = id;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        try {
            int id = this.id;
            Object receiver = this.receiver;
            Unit unit = Unit.INSTANCE;
            Object argument = this.argument;
            switch (id) {
                default: {
                    Activity activity = (FragmentActivity)receiver;
                    String albumQuery = (String)argument;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(TextUtils.isEmpty(albumQuery) ? "albumapp://" : StringUtils.concat("albumapp://openAlbum?", albumQuery)));
                    activity.startActivity(intent);
                    return null;
                }
                case 17: {
                    Context context = (Context)receiver;
                    Runnable onCloudOnly = (Runnable)argument;
                    // Unsubscribed users get the account screen in the FREESPACE variant, and the
                    // runnable does not run.
                    if (!CloudUploader.isSubscribed()) {
                        BaseApplication.showAccountFragmentAnimated((BaseActivity)context, ScreenVariant.FREESPACE, null);
                    } else {
                        CloudUploader uploader = CloudUploader.instance;
                        // The subscription is checked again before the CloudOnly flag is saved to
                        // the "Cloud" preferences and mirrored in the uploader's field.
                        if (CloudUploader.isSubscribed()) {
                            Prefs.forName("Cloud").putBoolean("CloudOnly", true);
                            uploader.cloudOnly = true;
                        }
                        onCloudOnly.run();
                        EventLogger.logEvent("ACCOUNT_CLOUD_ONLY");
                    }
                    return null;
                }
                case 16: {
                    EditText editText = (EditText)receiver;
                    BaseActivity baseActivity = (BaseActivity)argument;
                    String password = editText.getText().toString();
                    // An empty password does nothing, and the PASSWORD popup stays open.
                    if (password.length() > 0) {
                        PopupFragment.dismissPopupByTag(baseActivity.getSupportFragmentManager(), "PASSWORD");
                        JSONObject details = new JSONObject();
                        // A failing put is ignored, so the details may go out without the
                        // password.
                        try {
                            details.put("Password", password);
                        }
                        catch (Exception exception) {
                            // ignored
                        }
                        CloudUploader.instance.updateUserDetailsAsync(details);
                        new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Saved").showIn(baseActivity);
                    }
                    return null;
                }
                case 15: {
                    CouponFormBinding form = (CouponFormBinding)receiver;
                    ColorizeMainActivity colorizeMainActivity = (ColorizeMainActivity)argument;
                    FieldBinding emailBinding = (FieldBinding)form.emailField;
                    FieldBinding couponBinding = (FieldBinding)form.couponField;
                    // Empty fields become "" rather than null before use.
                    String email = TextUtils.isEmpty(((AppCompatEditText)emailBinding.editText).getText()) ? "" : ((AppCompatEditText)emailBinding.editText).getText().toString();
                    AppCompatEditText couponInput = (AppCompatEditText)couponBinding.editText;
                    String coupon = TextUtils.isEmpty(couponInput.getText()) ? "" : couponInput.getText().toString();
                    // The keyboard is hidden even when no coupon was entered.
                    UiUtils.hideKeyboard(couponInput);
                    // A login runs only with a non-empty coupon, using the entered email, the
                    // "COUPON" tag and a CouponRunnable that carries the coupon.
                    if (!coupon.isEmpty()) {
                        AccountView.loginWithEmail(colorizeMainActivity, new CouponRunnable(colorizeMainActivity, coupon), null, email, "COUPON", true, true);
                    }
                    return unit;
                }
                case 7: {
                    GooglePhotos.uploadPhotos((ColorizeMainActivity)receiver, (ArrayList)argument);
                    return null;
                }
                case 3: {
                    com.dordanor.colorize.ColorizeApplication.ColorizePostProcessor dialogState = (com.dordanor.colorize.ColorizeApplication.ColorizePostProcessor)receiver;
                    QuadRecord quadRecord = (QuadRecord)argument;
                    // When COLORIZE is locked, the account screen gets a ColorizeLoginTask holding
                    // the record, and colorize is not called here.
                    if (AccountView.isFeatureLocked(Feature.COLORIZE)) {
                        BaseApplication.showAccountFragment((SinglePhotoActivity)dialogState.activity, true, ScreenVariant.COLORIZE, new ColorizeLoginTask(28, dialogState, quadRecord), false);
                        return null;
                    }
                    dialogState.colorize(quadRecord);
                    return null;
                }
                case 2: {
                    String url = (String)receiver;
                    Context context = (CameraXActivity)argument;
                    // The event is logged before the null check, so a null URL is still counted.
                    EventLogger.logEvent("BAKUM_GO_TO_APP");
                    if (url == null) return unit;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return unit;
                }
                // This case has no body and leaves the switch, reaching the shipping-details code
                // after it.
                case 0: 
            }
            AccountView accountView = (AccountView)receiver;
            JSONObject details = (JSONObject)argument;
            // Failures in logging, the details update or the state change are written to Log.d and
            // end with unit, so the benefits thread starts only if the earlier steps succeed.
            try {
                EventLogger.logEvent("ENTER_SHIPPING_ADDRESS");
                accountView.userStore.updateUserDetailsAsync(details);
                accountView.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
                new Thread(new BenefitsTask(accountView, 5)).start();
                return unit;
            }
            catch (Exception exception) {
                Log.d("jordan", exception.toString());
                return unit;
            }
        } catch (Throwable throwable) {
            // sneakyThrow throws by itself; the throw keyword only satisfies the compiler's flow
            // checks.
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows checked exceptions (such as the decoder's IOException) unchanged. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so no check happens and the original throwable
        // propagates as if it were unchecked.
        throw (T) thrown;
    }
}

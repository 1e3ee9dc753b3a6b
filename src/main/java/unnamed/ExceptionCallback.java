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

/**
 * One NoArgFunction whose action is chosen by id. Each case casts receiver and argument to its own
 * types, so they must match the id. Every Throwable, checked ones included, is rethrown unchanged.
 */
public final class ExceptionCallback
implements Function0 {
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
                    intent.setData(Uri.parse(TextUtils.isEmpty(albumQuery) ? "albumapp://" : StringConcat.of("albumapp://openAlbum?", albumQuery)));
                    activity.startActivity(intent);
                    return null;
                }
                case 17: {
                    Context context = (Context)receiver;
                    CompletionRunnable onCloudOnly = (CompletionRunnable)argument;
                    // Users without a subscription are sent to the account screen, and the
                    // callback does not run.
                    if (!FileUploader.isSubscribed()) {
                        BaseApplication.showAccountFragmentAnimated((BaseActivity)context, ScreenVariant.FREESPACE, null);
                    } else {
                        FileUploader uploader = FileUploader.instance;
                        if (FileUploader.isSubscribed()) {
                            // The cloud-only flag is written to the "Cloud" preferences as well as
                            // set on the uploader instance.
                            PrefStore.forName("Cloud").putBoolean("CloudOnly", true);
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
                    // Empty input does nothing, and the popup stays open.
                    if (password.length() > 0) {
                        PopupFragment.dismissPopupByTag(baseActivity.getSupportFragmentManager(), "PASSWORD");
                        JSONObject details = new JSONObject();
                        // JSONObject.put declares a checked JSONException, so the call has to be
                        // wrapped.
                        try {
                            details.put("Password", password);
                        }
                        catch (Exception exception) {
                            // ignored
                        }
                        FileUploader.instance.updateUserDetailsAsync(details);
                        new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Saved").showIn(baseActivity);
                    }
                    return null;
                }
                case 15: {
                    CouponFormBinding form = (CouponFormBinding)receiver;
                    ColorizeMainActivity colorizeMainActivity = (ColorizeMainActivity)argument;
                    FieldBinding emailBinding = (FieldBinding)form.emailField;
                    FieldBinding couponBinding = (FieldBinding)form.couponField;
                    // Empty fields become "". Nothing happens without a coupon, but an empty email
                    // is still passed on.
                    String email = TextUtils.isEmpty(((AppCompatEditText)emailBinding.editText).getText()) ? "" : ((AppCompatEditText)emailBinding.editText).getText().toString();
                    AppCompatEditText couponInput = (AppCompatEditText)couponBinding.editText;
                    String coupon = TextUtils.isEmpty(couponInput.getText()) ? "" : couponInput.getText().toString();
                    UiUtils.hideKeyboard(couponInput);
                    if (!coupon.isEmpty()) {
                        AccountView.loginWithEmail(colorizeMainActivity, new CouponRunnable(colorizeMainActivity, coupon), null, email, "COUPON", true, true);
                    }
                    return unit;
                }
                case 14: {
                    SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)receiver;
                    String placeQuery = (String)argument;
                    EventLogger.logEvent("METADATA_PHOTO_AUTOTAG_PLACE_OK");
                    PlaceSearchFragment placeSearchFragment = new PlaceSearchFragment(singlePhotoActivity, placeQuery);
                    placeSearchFragment.onFinishListener = new ActivityCallback(singlePhotoActivity, 7);
                    placeSearchFragment.showSheet(singlePhotoActivity.getSupportFragmentManager(), "PLACE_FRAGMENT");
                    return null;
                }
                case 11: {
                    OcrResultDialog dialog = (OcrResultDialog)receiver;
                    CheckListView checkListView = (CheckListView)argument;
                    EventLogger.logValue(checkListView.getCheckedTexts().size(), "OCR_APPLY");
                    SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)(Activity)dialog.activity;
                    ArrayList<String> checkedTexts = checkListView.getCheckedTexts();
                    StringBuilder builder = new StringBuilder();
                    String title = InfoUtils.getTitle(singlePhotoActivity.currentQuad.getInfo());
                    if (title != null) {
                        builder.append(title);
                    }
                    for (String text : checkedTexts) {
                        // A text already contained anywhere in the result, the title included, is
                        // skipped. This is a substring match.
                        if (builder.toString().contains(text)) continue;
                        if (!builder.toString().isEmpty()) {
                            builder.append(" ");
                        }
                        builder.append(text);
                    }
                    singlePhotoActivity.descriptionInput.setText(builder);
                    // The new title is stored on the quad's info, and every quad is rewritten to
                    // the quads file.
                    singlePhotoActivity.currentQuad.getInfo().put("Title", builder.toString());
                    QuadRecord.writeQuads(singlePhotoActivity.currentQuad.getQuadsFile(), singlePhotoActivity.quads);
                    singlePhotoActivity.descriptionInput.requestFocus();
                    return null;
                }
                case 8: {
                    Fragment fragment = (HelpSupportFragment)receiver;
                    // String.valueOf turns a null text into "null".
                    String text = String.valueOf(((AppCompatEditText)((FieldBinding)((ProgressCallback)argument).binding).editText).getText());
                    AccountView.loginWithEmail(fragment.requireActivity(), new TaskRunner4(7, fragment), null, text, "DELETE_REQUEST", false, true);
                    return unit;
                }
                case 7: {
                    GooglePhotos.uploadPhotos((ColorizeMainActivity)receiver, (ArrayList)argument);
                    return null;
                }
                case 3: {
                    DialogState dialogState = (DialogState)receiver;
                    QuadRecord quadRecord = (QuadRecord)argument;
                    // While colorize is locked, the account screen opens with a runnable carrying
                    // the same dialog and quad.
                    if (AccountView.isFeatureLocked(Feature.COLORIZE)) {
                        BaseApplication.showAccountFragment((SinglePhotoActivity)dialogState.activity, true, ScreenVariant.COLORIZE, new DispatchRunnable3(28, dialogState, quadRecord), false);
                        return null;
                    }
                    dialogState.colorize(quadRecord);
                    return null;
                }
                case 2: {
                    String url = (String)receiver;
                    Context context = (CameraXActivity)argument;
                    EventLogger.logEvent("BAKUM_GO_TO_APP");
                    // The event is logged even when there is no URL to open.
                    if (url == null) return unit;
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return unit;
                }
                case 0: 
            }
            AccountView accountView = (AccountView)receiver;
            JSONObject details = (JSONObject)argument;
            // Exceptions from the update or the state change are logged and swallowed, and unit is
            // still returned.
            try {
                EventLogger.logEvent("ENTER_SHIPPING_ADDRESS");
                accountView.userStore.updateUserDetailsAsync(details);
                accountView.changeState(AccountScreen.AFTER_SIGNUP, TransitionType.PUSH_IN);
                new Thread(new AccountRunnable(accountView, 5)).start();
                return unit;
            }
            catch (Exception exception) {
                Log.d("jordan", exception.toString());
                return unit;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows checked exceptions (such as the decoder's IOException) unchanged. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast cannot fail. The method never returns; its return type only
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}

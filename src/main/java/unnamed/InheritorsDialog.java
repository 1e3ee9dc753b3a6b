/*
 * Builds a scrollable dialog where the user names up to three inheritors by email, name and
 * relation, restores earlier entries and saves them as one encoded string. onCreateView must run
 * first: it resolves every required view, keeps the ones it needs in binding and wires the back,
 * confirm and add-person clicks, and onViewCreated and submitInheritors then read binding. Saving
 * validates the three rows, packs the filled ones into nine URI-encoded fields joined by '|' under
 * VipInheritors, sends them with CloudUploader.updateUserInfo and shows a result popup. A
 * completed purchase of the inheritors product triggers the same save, while cancel and failure
 * are only logged, with failure also showing an alert.
 */
package unnamed;

import kotlin.Unit;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;

import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public final class InheritorsDialog extends PopupDialogFragment implements PurchaseListener {

	/**
	 * Set in onCreateView; the other methods here read it, so calling them before the view exists
	 * throws NullPointerException.
	 */
	public InheritorsBinding binding;
	public BillingProxy billing;
	/**
	 * Only feeds the {PRICE} placeholder of the confirm button; when null, setActivationText is
	 * skipped.
	 */
	public PendingProduct priceProvider;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = getLayoutInflater().inflate(R.layout.dialog_inheritors, container, false);
		// id tracks the view being looked up so the failure message below can name it; for the
		// person2 and person3 rows it is set in the else branches instead, because their lookups
		// do not update it first.
		int id = R.id.add_another_person;
		LocalizedTextView addAnotherPerson = (LocalizedTextView) ViewBindings.findChildViewById(root, R.id.add_another_person);
		if (addAnotherPerson != null) {
			id = R.id.back;
			ImageView back = (ImageView) ViewBindings.findChildViewById(root, R.id.back);
			if (back != null) {
				id = R.id.barrier;
				Barrier barrier = (Barrier) ViewBindings.findChildViewById(root, R.id.barrier);
				if (barrier != null) {
					id = R.id.confirm;
					ActionButton confirm = (ActionButton) ViewBindings.findChildViewById(root, R.id.confirm);
					if (confirm != null) {
						id = R.id.footer;
						LocalizedTextView footer = (LocalizedTextView) ViewBindings.findChildViewById(root, R.id.footer);
						if (footer != null) {
							id = R.id.footer_text_onetime;
							LocalizedTextView footerTextOnetime = (LocalizedTextView) ViewBindings.findChildViewById(root, R.id.footer_text_onetime);
							if (footerTextOnetime != null) {
								id = R.id.person1;
								View person1View = ViewBindings.findChildViewById(root, R.id.person1);
								if (person1View != null) {
									// Each person row is bound through PersonRowBinding.bind,
									// which exposes the title, email, name, relation and root
									// views used later.
									PersonRowBinding person1 = PersonRowBinding.bind(person1View);
									View person2View = ViewBindings.findChildViewById(root, R.id.person2);
									if (person2View != null) {
										PersonRowBinding person2 = PersonRowBinding.bind(person2View);
										View person3View = ViewBindings.findChildViewById(root, R.id.person3);
										if (person3View != null) {
											PersonRowBinding person3 = PersonRowBinding.bind(person3View);
											id = R.id.scroll_content;
											ConstraintLayout scrollContent = (ConstraintLayout) ViewBindings.findChildViewById(root, R.id.scroll_content);
											if (scrollContent != null) {
												id = R.id.spacer;
												View spacer = ViewBindings.findChildViewById(root, R.id.spacer);
												if (spacer != null) {
													id = R.id.subtitle;
													LocalizedTextView subtitle = (LocalizedTextView) ViewBindings.findChildViewById(root, R.id.subtitle);
													if (subtitle != null) {
														id = R.id.title;
														LocalizedTextView title = (LocalizedTextView) ViewBindings.findChildViewById(root, R.id.title);
														if (title != null) {
															// The inflated root is itself the ScrollView;
															// footer, footer text, subtitle, title and barrier
															// are only checked for presence and not kept in the
															// binding.
															ScrollView scrollView = (ScrollView) root;
															InheritorsBinding inheritorsBinding = new InheritorsBinding();
															inheritorsBinding.scrollView = scrollView;
															inheritorsBinding.addAnotherPerson = addAnotherPerson;
															inheritorsBinding.confirmButton = confirm;
															inheritorsBinding.person1 = person1;
															inheritorsBinding.person2 = person2;
															inheritorsBinding.person3 = person3;
															inheritorsBinding.scrollContent = scrollContent;
															inheritorsBinding.spacer = spacer;
															this.binding = inheritorsBinding;
															// The handlers are told apart by the integer: 0 for
															// back, 1 for confirm and 2 for add another person.
															back.setOnClickListener(
																	new ClickHandler2(this, 0));
															this.binding.confirmButton.setOnClickListener(
																	new ClickHandler2(this, 1));
                // Once either event is enabled the button reads Save; otherwise it shows an
                // activation text with the product price substituted for {PRICE}.
                if (CloudUploader.isEventEnabled("ACCOUNT_INHERITORS_PURCHASED") || CloudUploader.isEventEnabled("SUBSCRIBE_VIP_PURCHASE_DONE")) {
                    this.binding.confirmButton.setFormattedText("Save");
                } else {
                    if (priceProvider != null) {
                        this.binding.confirmButton.setActivationText(
                                Collections.singletonMap("{PRICE}", priceProvider.getPrice()
                        ));
                    }
                }
                // Row numbers 1 to 3 fill the Person %d titles.
                fillHints(binding.person1, 1);
                fillHints(binding.person2, 2);
                fillHints(binding.person3, 3);
                addAnotherPerson.setText(JsonBuilder.concat("+ ", Strings.localize("Add another person")));
                binding.addAnotherPerson.setOnClickListener(
                        new ClickHandler2(this, 2));
																	return binding.scrollView;
														}
													}
												}
											}
										} else {
											id = R.id.person3;
										}
									} else {
										id = R.id.person2;
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached whenever any required view is missing; getResourceName turns the remembered id
		// into a readable name for the message passed to ThrowHelpers.error.
		String missingId = root.getResources().getResourceName(id);
		ThrowHelpers.error("Missing required view with ID: ".concat(missingId));
		return null;
	}

	/**
	 * The span covers only index 0, so the asterisk is red while the following space and the
	 * localized text keep the normal hint color.
	 */
	public static void fillHints(PersonRowBinding person, int person_number) {
		person.titleView.setFormattedText("Person %d", person_number);
		SpannableStringBuilder span = new SpannableStringBuilder();
		SpannableString mark = new SpannableString("* ");
		mark.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
		span.append(mark);
		span.append(Strings.localize("Email address"));
		person.emailField.setHint(span);
		person.nameField.setHint(Strings.localize("Full name"));
		person.relationField.setHint(Strings.localize("Relation to you: child, spouse, etc."));
	}

	/**
	 * An empty email returns true and adds nothing, so blank rows are skipped. A malformed email
	 * gets a red frame and returns false. Otherwise the normal frame is restored and email, name
	 * and relation are appended, so person_text grows by exactly three or zero entries. Name and
	 * relation are not checked.
	 */
	public static boolean validatePerson(PersonRowBinding person, ArrayList<String> person_text) {
		EditText emailInput = person.emailField;
		if (emailInput.getText().length() == 0) return true;
		if (!AccountView.isValidEmail(emailInput.getText())) {
			emailInput.setBackgroundResource(R.drawable.bg_edittext_frame_red);
			return false;
		}
		emailInput.setBackgroundResource(R.drawable.bg_edittext_frame);
		person_text.add(emailInput.getText().toString());
		person_text.add(person.nameField.getText().toString());
		person_text.add(person.relationField.getText().toString());
		return true;
	}

	public final void submitInheritors() {
		ArrayList<String> texts = new ArrayList<>();
		// Each row is validated in its own statement rather than inside a short-circuit &&, so all
		// three rows get their frame updated even after an earlier row fails.
		boolean valid = validatePerson(binding.person1, texts);
		boolean valid2 = validatePerson(binding.person2, texts);
		valid = valid && valid2;
		valid2 = validatePerson(binding.person3, texts);
		if (!(valid && valid2)) {
			// On failure nothing is saved; of the two callbacks, the second dismisses this dialog
			// and the first does nothing.
			PopupDialogFragment fragment = new PopupFragment(
					R.drawable.main_error,
					"Invalid email address",
					"To set this person as an inheritor, please enter a valid email address.",
					"OK",
					"Close without saving",
					() -> Unit.INSTANCE,
					() -> { dismiss(); return Unit.INSTANCE; }
			);
			fragment.show(getChildFragmentManager(), "POPUP");
			return;
		}
		// Valid rows contribute three strings each, so the count divides evenly.
		int numPeople = texts.size() / 3;
		// Stored as email, name and relation for each of three people, empty slots padded
		ArrayList<String> encoded_settings = new ArrayList<>(texts);
		// Rows are compacted before padding: if only persons 1 and 3 are filled, texts holds six
		// entries, person 3 lands in the second slot, and three empty strings fill the third,
		// giving nine fields.
		while (encoded_settings.size() < 9) {
			encoded_settings.add("");
		}
		JSONObject settings = new JSONObject();
		try {
			// Uri.encode escapes '|' along with other reserved characters, so a pipe typed by the
			// user cannot be confused with the separator; nine fields always give eight
			// separators.
			settings.put("VipInheritors", encoded_settings.stream().map(Uri::encode).collect(Collectors.joining("|")));
		} catch (JSONException e) {
			// sneakyThrow is declared to return RuntimeException so this line compiles as a throw,
			// while it actually rethrows the original JSONException.
			throw sneakyThrow(e);
		}
		// Sent even with no inheritors, in which case the value is nine empty fields, that is
		// eight bare separators.
		CloudUploader.updateUserInfo(settings);
		// With no inheritors the message goes through the activity's fragment manager; otherwise
		// the popup uses the parent fragment manager, and in both cases the dialog then closes.
		if (numPeople == 0) {
			PopupDialogFragment confirmation = new PopupFragment.MessagePopupFragment(0, "No inheritors added");
			confirmation.show(requireActivity().getSupportFragmentManager(), "POPUP");
		} else {
			String adjective = numPeople == 1 ? Strings.localize("One inheritor added") : Strings.localize("%d inheritors added", numPeople);
			PopupDialogFragment confirmation = new PopupFragment(
					R.drawable.main_done,
					adjective,
					"When we receive an email from one of these individuals, we will ask for proof of their connection to you and manually pass the Membership ownership to them.",
					null, "Close", null, 104
			);
			confirmation.show(getParentFragmentManager(), "POPUP");
		}
		dismissAnimated();
	}

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Turns off fitting to system windows so the dialog content can extend under the
            // system bars.
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		UiUtils.applyInsetPadding(view, 527);
        // Each of the nine text fields gets its own focus listener built with that field and this
        // dialog.
        for (PersonRowBinding person : Arrays.asList(binding.person1, binding.person2, binding.person3)) {
            for (EditText edit_text : Arrays.asList(person.nameField, person.relationField, person.emailField)) {
                edit_text.setOnFocusChangeListener(new InheritorsFocusListener(edit_text,  this));
            }
        }

        PrefsSection prefs = Prefs.get("Cloud");
		String encoded_settings = prefs.getString("VipInheritors", null);
        List<String> settings;
        if (encoded_settings != null) {
            // The limit of -1 keeps trailing empty strings, so a stored value like a|b|c||||||
            // still splits into nine parts instead of three, and the size checks below see every
            // slot.
            Iterable<String> parts = Arrays.asList(encoded_settings.split("\\|", -1));
            ArrayList<String> decoded = new ArrayList<>();
            settings = decoded;
            for (String part : parts) {
                decoded.add(Uri.decode(part));
            }
        } else {
            settings = new ArrayList<>();
        }
		// Person 1 is filled whenever three fields exist, even empty ones; persons 2 and 3 are
		// filled and made visible only when their email slot is non-empty.
		if (settings.size() >= 3) {
            binding.person1.emailField.setText(settings.get(0));
            binding.person1.nameField.setText(settings.get(1));
            binding.person1.relationField.setText(settings.get(2));
		}
		if (settings.size() >= 6) {
            if (settings.get(3).length() > 0) {
                binding.person2.emailField.setText(settings.get(3));
                binding.person2.nameField.setText(settings.get(4));
                binding.person2.relationField.setText(settings.get(5));
                binding.person2.root.setVisibility(View.VISIBLE);
            }
		}
		if (settings.size() >= 9) {
            if (settings.get(6).length() > 0) {
                binding.person3.emailField.setText(settings.get(6));
                binding.person3.nameField.setText(settings.get(7));
                binding.person3.relationField.setText(settings.get(8));
                binding.person3.root.setVisibility(View.VISIBLE);
                // With the third row shown there is no further row to add, so the add button is
                // hidden.
                binding.addAnotherPerson.setVisibility(View.GONE);
            }
        }
	}

    @Override
    public final void onPurchaseCompleted(Purchase purchase) {
        // The loop stops at the first matching product, so the save runs once per callback even if
        // the id appears twice.
        for (Object sku : purchase.getProducts()) {
            if (Objects.equals(sku, "android_lite_inheritors")) {
                EventLogger.logEvent("ACCOUNT_INHERITORS_PURCHASED");
                submitInheritors();
                break;
            }
        }
    }

    @Override
    public final void onPurchaseCanceled() {
        EventLogger.logEvent("INHERITORS_PURCHASE_CANCELED");
    }

    @Override
    public final void onPurchaseFailed(int responseCode, int debugMessageCode) {
        EventLogger.logEvent("INHERITORS_PURCHASE_FAILED", "Code", responseCode, "SubCode", debugMessageCode);
        // isAdded guards requireActivity, which throws IllegalStateException when the fragment is
        // not attached.
        if (isAdded()) {
            Activity activity = requireActivity();
            PopupCallbacks action = new PopupCallbacks();
            if (activity != null) {
                Runnable update_ui = new AlertTask(
                        activity, "Unknown Error", action, null, 9
                );
                activity.runOnUiThread(update_ui);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the checked exception propagates
        // unchanged without a throws clause at the call site.
        throw (T) thrown;
    }
}

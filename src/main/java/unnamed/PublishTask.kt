/*
 * Runs one of two steps of sharing a photo from the single photo screen, chosen by caseIndex. The
 * four untyped arguments are cast by position, so callers must pass them in the order each case
 * expects or a ClassCastException follows. Case 7 reads the form and hands its values to
 * AccountView.loginWithEmail. Case 5 flags and saves the record, shows a confirmation popup and
 * resets the screen. Any other index does nothing.
 */
package unnamed

import com.dordanor.Utilities.StringsLocalizer
import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import com.dordanor.SingleShot.SinglePhotoActivity
import com.dordanor.colorize.R
import java.io.File

/**
 * Showing off a photo of the single photo screen (submitting it for the website and newsletter):
 * case 7 the "One last step" form was submitted (its fields go to the account form), case 5 the
 * account step is done (the photo is marked "Discovery", its story kept, a "Photo submitted" popup
 * shown). Moved unchanged from the merged dispatcher MultiTaskRunnable2.
 */
class PublishTask(val ownerRef: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?, val caseIndex: Int) : Runnable {
    override fun run()  {
        val a = caseIndex; val b = ownerRef; val c = arg1; val d = arg2; val e = arg3
        when (a) {
            5 -> {
                // Case 5 expects (FragmentActivity, QuadRecord, String, PhotoActionListener), and
                // the listener must also be a SinglePhotoActivity, since it is cast to one below.
                val fragmentActivity = b as FragmentActivity
                val quad = c as QuadRecord
                val descText = d as String
                val photoActionListener = e as PhotoActionListener
                // Removes any popup already shown under the tag that the confirmation popup reuses
                // below.
                PopupFragment.dismissPopupByTag(fragmentActivity.supportFragmentManager, "publish_fragment_tag")
                quad.info.put("Discovery", true)
                // The story text overwrites the record's Title entry, and the refresh at the end
                // reads it back through MetadataUtils.getTitle.
                quad.info.put("Title", descText)
                (photoActionListener as SinglePhotoActivity).currentQuad = quad
                // Persists the activity's whole quads list to this record's quads file.
                QuadRecord.writeQuads(
                    quad.getQuadsFile(), (photoActionListener as SinglePhotoActivity).quads
                )
                EventLogger.logEvent("DISCOVERY_ON")
                // The two localized sentences are joined with a <br> markup line break.
                val details = StringUtils.concat(
                    StringsLocalizer.localize( "Thanks for sharing! Your photo might be showcased on our website or weekly newsletter."),
                    "<br>", StringsLocalizer.localize( "See examples <u>here</u>.")
                )
                val popupFragment = PopupFragment(
                    R.drawable.main_show_off,
                    "Photo submitted",
                    details,
                    null,
                    "Close",
                    null,
                    null
                )
                popupFragment.secondaryButtonText = "https://app.example/discover"
                        popupFragment.show(fragmentActivity.supportFragmentManager, "publish_fragment_tag")
                        // Reads currentQuad, which now holds the flagged record, so the
                        // description field, hasText and view mode reflect the saved story.
                        photoActionListener.descriptionInput!!.setText(
                            com.dordanor.Utilities.MetadataUtils.getTitle( photoActionListener.currentQuad!!.info)
                        )
                        photoActionListener.hasText =
                            SinglePhotoActivity.hasDescription( photoActionListener.currentQuad)
                        photoActionListener.setViewMode(SinglePhotoActivity.ViewMode.NORMAL)
                    }
            7 -> {
                // Case 7 takes its arguments in a different order: (PublishFormBinding,
                // FragmentActivity, QuadRecord, PhotoActionListener).
                val form = b as PublishFormBinding
                val fragmentActivity = c as FragmentActivity
                val input = d as QuadRecord
                val listener = e as PhotoActionListener
                val user = form.firstName
                val email = form.email.editText as AppCompatEditText
                // Here phone holds the story field and address holds the last name. BackgroundTask
                // receives the activity, then the first name, last name, record, story and
                // listener, in that order.
                val phone = form.story.editText as AppCompatEditText
                val address = form.lastName.editText as AppCompatEditText
                // TextUtils.isEmpty is true for null text as well, so every value passed on is a
                // non-null string, empty when the field is blank.
                val user1: String = if (TextUtils.isEmpty((user.editText as AppCompatEditText).text)) "" else (user.editText as AppCompatEditText).text.toString()
                val address1 =
                    if (TextUtils.isEmpty(address.text)) "" else address.text.toString()
                val phone1 = if (TextUtils.isEmpty(phone.text)) "" else phone.text.toString()
                val email1: String = if (!TextUtils.isEmpty(email.text)) email.text.toString() else ""
                val fragmentActivity1 = fragmentActivity
                // The e-mail is passed with the "DISCOVER" source, the BackgroundTask carrying the
                // form values, and a FragmentActionRunnable of kind 1.
                AccountView.loginWithEmail(
                    fragmentActivity1, BackgroundTask(
                        fragmentActivity1,
                        user1,
                        address1,
                        input,
                        phone1,
                        listener
                    ), FragmentActionRunnable(fragmentActivity1, 1), email1, "DISCOVER", false, true
                )
            }
        }
    }
}

/*
 * Builds the "Free up space" offer in three hops, each handing its arguments to the next. Case 11
 * works out the savable megabytes, closes the loading dialog, then posts case 3 through the
 * Activity to the UI thread, where case 3 shows the popup. The popup's Activate callback carries a
 * case-4 instance that rebuilds the settings form. The FormLayout rides in arg3 through every hop
 * so that the last step can reload it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.dordanor.Utilities.StringsLocalizer
import com.dordanor.colorize.R

/**
 * The side menu settings page's "Free up space on this device": case 11 works out the saving off the
 * main thread (moved from the merged dispatcher MultiTaskRunnable2, whose other cases are other
 * screens' and libraries'), case 3 offers the space saving process, case 4 shows the page again
 * once it is active.
 */
class CloudOnlyPrompt(val ownerRef: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?, val caseIndex: Int) : Runnable {
    override fun run()  {
        val a = caseIndex; val b = ownerRef; val c = arg1; val d = arg2; val e = arg3
        when (a) {
            11 -> {
                val settingsFragment = b as SettingsFragment
                val fragmentActivity = c as FragmentManager
                val context = d as Context
                val form = e as FormLayout
                // Bytes become whole megabytes for the %d placeholder, and the division drops the
                // remainder: 5,500,000 bytes shows as 5MB.
                val freeStorage = Prefs.getSavableBytes() / (1024 * 1024)
                try {
                    // A half-second pause comes before the loading dialog closes; an interrupt or
                    // any other exception is swallowed and the flow carries on.
                    Thread.sleep(500)
                } catch (ignored: Exception) {
                }
                val text = StringsLocalizer.localize(
                    "Photos are compressed to reduce storage use on this device. They remain backed up in full size on the cloud. Deleting a photo in the app will result in the deletion of its backup copy as well."
                ) + "<br><br>" + StringsLocalizer.localize( "You can save: %dMB", freeStorage)
                LoadingDialogFragment.dismissLoading(fragmentActivity)
                // The context must be an Activity or the cast throws. The popup is then built on
                // the main thread, with the text in arg1, the FragmentManager in arg2 and the form
                // in arg3 for case 3.
                val activity = context as Activity
                activity.runOnUiThread(
                    CloudOnlyPrompt(
                        settingsFragment,
                        text,
                        fragmentActivity,
                        form,
                        3
                    )
                )
            }
            3 -> {
                val settingsFragment = b as SettingsFragment
                val text = c as String
                val fragmentManager = d as FragmentManager
                // Activate goes through ExceptionCallback 17 with a case-4 instance that holds
                // only the fragment and the form, so the page can be rebuilt afterwards.
                val popup = PopupFragment(
                    R.drawable.main_cloud_freespace,
                    "Free up space on this device",
                    text,
                    "Activate space saving process",
                    "Close",
                    ExceptionCallback(17, settingsFragment.requireActivity(), CloudOnlyPrompt(settingsFragment, null, null, e, 4)),
                    null
                )
                popup.showInManager(fragmentManager)
            }
            else -> {
                // Case 4 and every other index land here: the form's content is replaced with a
                // fresh build from the fragment.
                val settingsFragment = b as SettingsFragment
                (e as FormLayout).reloadContent(settingsFragment.buildContent())
            }
        }
    }
}

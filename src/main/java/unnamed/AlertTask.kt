package unnamed

import com.dordanor.Utilities.StringsLocalizer
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

/**
 * Case 9: an alert with the message and an OK button (ownerRef the activity, arg2 the OK listener,
 * arg3 the dismiss listener), not shown on a finishing activity. Moved unchanged from the merged
 * dispatcher MultiTaskRunnable2, whose other cases are other screens' and libraries'.
 */
class AlertTask(val ownerRef: Any?, val arg1: Any?, val arg2: Any?, val arg3: Any?, val caseIndex: Int) : Runnable {
    override fun run()  {
        val a = caseIndex; val b = ownerRef; val c = arg1; val d = arg2; val e = arg3
        when (a) {
            9 -> {
                val activity = b as Activity
                val message = c as String
                val onClickListener = d as DialogInterface.OnClickListener
                val onDismissListener = e as DialogInterface.OnDismissListener?
                // A dialog shown on a finishing activity can fail with a bad window token, so it
                // is skipped.
                if (activity.isFinishing) return
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(StringsLocalizer.localize(message))
                builder.setCancelable(true)
                builder.setPositiveButton(StringsLocalizer.localize("OK"), onClickListener)
                builder.setOnDismissListener(onDismissListener)
                builder.create().show()
            }
        }
    }
}

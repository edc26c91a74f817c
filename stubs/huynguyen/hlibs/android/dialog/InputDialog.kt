// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// message, confirmation and text input dialogs.
package huynguyen.hlibs.android.dialog

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import huynguyen.hlibs.java.F1

object InputDialog {
    /**
     * Shows a message with an OK button.
     */
    fun Show(context: Context, title: String, message: String) {
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Asks for confirmation; callback runs when OK is pressed.
     */
    fun Confirm(context: Context, title: String, message: String, callback: Runnable) {
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Asks for confirmation without a title; callback runs when OK is pressed.
     */
    fun Confirm(context: Context, message: String, callback: Runnable) {
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Shows an edit box holding defaultValue. On OK its text goes to callback, and the dialog
     * closes only when callback returns true.
     */
    fun showGetStringInput(context: Context, title: String, defaultValue: String, callback: F1<Boolean, String>) {
        val editText = EditText(context)
        editText.setText(defaultValue)
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(editText)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
        // Replaces the button's listener after show(), so OK does not close the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (callback.a(editText.text.toString())) {
                dialog.dismiss()
            }
        }
    }
}

/*
 * Shows a five-star rating bar that moves in whole stars; OK passes the chosen count to onRated,
 * which calls the fragment's rateApp or shows a thank-you toast. The dialog field keeps a single
 * dialog open at a time and is cleared on dismissal or dispose.
 */
package dialog

import android.app.AlertDialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.Toast
import app.main.MainFragment
import i18n.I18n

/**
 * Asks for a star rating first; only ratings of at least minStars go on to the store review.
 */
class FiveStarDialogController(private val fragment: MainFragment) {
    /**
     * Zero by default, so every rating, even zero stars, goes to rateApp until setMinStars raises
     * it.
     */
    private var minStars = 0
    private var dialog: AlertDialog? = null

    fun setMinStars(value: Int) {
        minStars = value
    }

    fun show() {
        if (dialog != null) {
            return
        }
        val activity = fragment.requireActivity()
        val ratingBar = RatingBar(activity)
        ratingBar.numStars = 5
        ratingBar.stepSize = 1f
        val frame = FrameLayout(activity)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        frame.addView(ratingBar, params)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(I18n.translate("Rate the app"))
            .setView(frame)
            .setPositiveButton(I18n.translate("OK")) { _, _ -> onRated(ratingBar.rating.toInt()) }
            .setNegativeButton(I18n.translate("Cancel"), null)
            .create()
        // Clearing the field on dismissal lets show open a dialog again; without it every later
        // show would return early.
        dialog.setOnDismissListener { this.dialog = null }
        this.dialog = dialog
        dialog.show()
    }

    private fun onRated(stars: Int) {
        // With minStars 4, a rating of 4 or 5 calls rateApp and a rating of 3 shows the toast.
        if (stars >= minStars) {
            fragment.rateApp()
            return
        }
        Toast.makeText(fragment.requireActivity(), I18n.translate("Thank you!"), Toast.LENGTH_SHORT).show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}

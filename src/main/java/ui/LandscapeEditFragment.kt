/*
 * Shows a plain white text view with the translated title and, on a second line, the photo URL
 * from the arguments; the panel closes by removing itself through its parent fragment manager.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import i18n.I18n

/**
 * The landscape edit panel; the new-landscape wizard shows its photo (argument "photoUrl") here.
 */
class LandscapeEditFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(requireContext())
        // A missing arguments bundle or key leaves the title followed by an empty second line.
        view.text = I18n.translate("Edit landscape") + "\n" + (arguments?.getString(ARG_PHOTO_URL) ?: "")
        // The ARGB literal is a Long, so toInt is needed; the result is opaque white.
        view.setBackgroundColor(0xffffffff.toInt())
        return view
    }

    /**
     * Back closes the panel.
     */
    fun onBackPressed(): Boolean {
        parentFragmentManager.beginTransaction().remove(this).commit()
        // commit runs the removal asynchronously, so the fragment is still attached when this
        // returns true.
        return true
    }

    companion object {
        const val ARG_PHOTO_URL = "photoUrl"
    }
}

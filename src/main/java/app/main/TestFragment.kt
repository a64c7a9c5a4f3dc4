/*
 * Supplies the developer test panel as a single white text view with a translated label.
 */
package app.main

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import i18n.I18n

class TestFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is built in code, so no layout resource is needed.
        val view = TextView(requireContext())
        view.setBackgroundColor(Color.WHITE)
        view.text = I18n.translate("Test")
        return view
    }
}

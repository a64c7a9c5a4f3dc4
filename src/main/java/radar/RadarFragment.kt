/*
 * Shows a text view with the translated "Radar" title over the latitude and longitude from the
 * fragment's arguments; createArgs builds that argument bundle under the same keys.
 */
package radar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import i18n.I18n

class RadarFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment has no arguments, so it must be created with
        // the bundle from createArgs; a missing coordinate reads as 0.0.
        val args = requireArguments()
        val view = TextView(requireContext())
        view.text = I18n.translate("Radar") + "\n" + args.getDouble(ARG_LATITUDE) + ", " + args.getDouble(ARG_LONGITUDE)
        return view
    }

    companion object {
        const val ARG_LATITUDE = "latitude"
        const val ARG_LONGITUDE = "longitude"
        const val ARG_LOCATION_ID = "locationId"

        fun createArgs(latitude: Double, longitude: Double, locationId: String?): Bundle {
            return bundleOf(ARG_LATITUDE to latitude, ARG_LONGITUDE to longitude, ARG_LOCATION_ID to locationId)
        }
    }
}

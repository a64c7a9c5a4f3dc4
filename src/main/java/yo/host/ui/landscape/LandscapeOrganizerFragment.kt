package yo.host.ui.landscape

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import organizer.OrganizerFragment
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscapes the app knows, the one of the argument "landscapeUri" first.
 */
class LandscapeOrganizerFragment : OrganizerFragment() {
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        this.adapter = adapter
        val view = ListView(requireContext())
        view.adapter = adapter
        view.setBackgroundColor(0xffffffff.toInt())
        refresh()
        return view
    }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    override fun refresh() {
        val adapter = adapter ?: return
        val current = requireArguments().getString(ARG_LANDSCAPE_URI)
        val ids = LandscapeInfoCollection.getIds().sortedBy { it != current }
        adapter.clear()
        adapter.addAll(ids)
    }

    companion object {
        const val ARG_LANDSCAPE_URI = "landscapeUri"
        const val ARG_REQUEST_CODE = "requestCode"

        /**
         * Shows the organizer over [fragment]'s window; back closes it.
         */
        fun open(fragment: Fragment, landscapeUri: Uri, requestCode: Int, args: Bundle) {
            val organizer = LandscapeOrganizerFragment()
            val arguments = bundleOf(ARG_LANDSCAPE_URI to landscapeUri.toString(), ARG_REQUEST_CODE to requestCode)
            arguments.putAll(args)
            organizer.arguments = arguments
            fragment.childFragmentManager.beginTransaction()
                .replace(R.id.landscape_organizer_container, organizer)
                .addToBackStack(null)
                .commit()
        }
    }
}

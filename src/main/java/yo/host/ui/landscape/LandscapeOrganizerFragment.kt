/*
 * Lists landscape ids as plain text rows inside a MainFragment, with the current landscape first,
 * and routes every action to that parent. The two buttons take or pick a photo, and a tapped row
 * opens a three-item menu. open() builds the arguments and adds the fragment to the back stack.
 * onCreateView fills the list through refresh(), which reads the ids anew each time and does
 * nothing once the view is gone.
 */
package yo.host.ui.landscape

import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.main.MainFragment
import editorlaunch.LandscapeEditorIntents
import i18n.I18n
import organizer.OrganizerFragment
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscapes the app knows, the one of the argument "landscapeUri" first, under buttons that
 * make a landscape from a photo. A tap on a landscape offers its card, its sky editor and its editor.
 */
class LandscapeOrganizerFragment : OrganizerFragment() {
    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        this.adapter = adapter
        // The fragment must be a child of a MainFragment, as open() arranges when given one; any
        // other parent fails this cast.
        val main = requireParentFragment() as MainFragment
        val bar = LinearLayout(context)
        addButton(bar, "Camera") { main.takePhoto() }
        addButton(bar, "Photo") { main.openPhotoPicker() }
        val list = ListView(context)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> openLandscapeMenu(main, checkNotNull(adapter.getItem(position))) }
        val view = LinearLayout(context)
        view.orientation = LinearLayout.VERTICAL
        view.setBackgroundColor(0xffffffff.toInt())
        view.addView(bar)
        view.addView(list)
        // Runs after the adapter field is set, since refresh() returns at once without it.
        refresh()
        return view
    }

    private fun addButton(bar: LinearLayout, text: String, action: () -> Unit) {
        val button = Button(requireContext())
        button.text = I18n.translate(text)
        button.setOnClickListener { action() }
        bar.addView(button)
    }

    /**
     * The editor's result comes back to [main] under the request code given to [open]; [main]
     * counts the editor as an open native window until then.
     */
    private fun openLandscapeMenu(main: MainFragment, landscapeId: String) {
        val items = arrayOf(I18n.translate("Landscape card"), I18n.translate("Sky"), I18n.translate("Edit"))
        AlertDialog.Builder(requireContext()).setItems(items) { _, which ->
            when (which) {
                0 -> main.landscapeCardController.open(landscapeId)
                // The list is read again when the sky editor calls back.
                1 -> main.openSkyEditor(landscapeId) { refresh() }
                else -> {
                    // Announced before the intent starts; the request code used is the one open()
                    // stored in the arguments.
                    main.onBeforeNativeWindowOpen()
                    val intent = LandscapeEditorIntents.create(requireContext(), Uri.parse(landscapeId), Bundle.EMPTY)
                    main.activityResultController.start(requireArguments().getInt(ARG_REQUEST_CODE), main, intent)
                }
            }
        }.show()
    }

    override fun onDestroyView() {
        // Dropping the adapter makes later refresh() calls, such as a late sky editor callback, do
        // nothing.
        adapter = null
        super.onDestroyView()
    }

    override fun refresh() {
        val adapter = adapter ?: return
        val current = requireArguments().getString(ARG_LANDSCAPE_URI)
        // false sorts before true and the sort is stable, so the current id moves to the front and
        // the rest keep their order: ids a, b, c with b current give b, a, c.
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
            // Added last, so keys in args named landscapeUri or requestCode override the two set
            // above.
            arguments.putAll(args)
            organizer.arguments = arguments
            fragment.childFragmentManager.beginTransaction()
                .replace(R.id.landscape_organizer_container, organizer)
                .addToBackStack(null)
                .commit()
        }
    }
}

/*
 * Builds a vertical search panel with a query field, two buttons and a list of matching location
 * names, and passes edits, taps and long taps on to LocationSearchViewModel. It redraws itself
 * from the view model's query and results each time that model's onChange fires. The view model is
 * created lazily from the arguments that newInstance sets, so the arguments must be in place
 * before viewModel is first read. The change listener is attached in onViewCreated and detached in
 * onDestroyView, where the view references are cleared as well. onOpened and onClosed mark the
 * start and end of the view's lifetime.
 */
package yo.location.ui.mp.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import i18n.I18n
import rs.core.event.EventDispatcher

/**
 * The location search panel: a query field over the matching locations.
 */
class LocationSearchFragment : Fragment() {
    val onRestartRequest = EventDispatcher()

    /**
     * requireArguments throws when no arguments bundle is set, so the first read of viewModel must
     * come after newInstance has set the arguments.
     */
    val viewModel by lazy { LocationSearchViewModel(requireArguments().getBoolean(ARG_INITIAL_HOME_SEARCH)) }

    /**
     * Held in a field so the same instance is passed to both add and remove on onChange.
     */
    private val changeListener: () -> Unit = { updateViews() }

    /**
     * Set in onCreateView and cleared in onDestroyView; updateViews returns early while it is
     * null.
     */
    private var queryView: EditText? = null

    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val queryView = EditText(context)
        queryView.hint = I18n.translate(if (viewModel.isInitialHomeSearch()) "Home location" else "Search")
        // The text is set before the watcher is attached, so filling in the current query does not
        // come back through setQuery.
        queryView.setText(viewModel.query)
        queryView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // updateViews writes the text back only when it differs from viewModel.query, so
                // this call does not echo.
                viewModel.setQuery(s.toString())
            }
        })
        this.queryView = queryView
        layout.addView(queryView)
        val buttons = LinearLayout(context)
        buttons.addView(createButton("My location") { viewModel.pickGeoLocation() })
        buttons.addView(createButton("Voice search") { viewModel.startSpeech() })
        layout.addView(buttons)
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        this.adapter = adapter
        val listView = ListView(context)
        listView.adapter = adapter
        // The position indexes viewModel.results directly, because updateViews fills the adapter
        // from results in the same order.
        listView.setOnItemClickListener { _, _, position, _ -> viewModel.pick(viewModel.results[position]) }
        listView.setOnItemLongClickListener { _, _, position, _ ->
            viewModel.openProperties(viewModel.results[position])
            // Returning true consumes the long press, so the item click does not also fire.
            true
        }
        layout.addView(listView)
        layout.setBackgroundColor(0xffffffff.toInt())
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.onChange.add(changeListener)
        // refresh recomputes the results for the current query and dispatches onChange, which now
        // reaches changeListener.
        viewModel.refresh()
        viewModel.onOpened.dispatch()
    }

    override fun onDestroyView() {
        viewModel.onChange.remove(changeListener)
        queryView = null
        adapter = null
        viewModel.onClosed.dispatch()
        super.onDestroyView()
    }

    /**
     * Back closes the panel.
     */
    fun onBackPressed(): Boolean {
        viewModel.onHide.dispatch(true)
        // Always true: the panel handles back itself.
        return true
    }

    private fun createButton(label: String, onClick: () -> Unit): Button {
        val button = Button(requireContext())
        button.text = I18n.translate(label)
        button.setOnClickListener { onClick() }
        return button
    }

    private fun updateViews() {
        val queryView = queryView ?: return
        // Only differing text is written back, since setText would fire the TextWatcher again.
        if (queryView.text.toString() != viewModel.query) {
            queryView.setText(viewModel.query)
        }
        val adapter = adapter ?: return
        // The list is rebuilt from scratch on each change, showing each result's name.
        adapter.clear()
        adapter.addAll(viewModel.results.map { it.name })
    }

    companion object {
        private const val ARG_INITIAL_HOME_SEARCH = "initialHomeSearch"

        /**
         * [isStandalone] is false for the panel over the main window, the only place it opens.
         */
        fun newInstance(isInitialHomeSearch: Boolean, isStandalone: Boolean): LocationSearchFragment {
            val fragment = LocationSearchFragment()
            // Only the home-search flag is stored in the arguments.
            fragment.arguments = bundleOf(ARG_INITIAL_HOME_SEARCH to isInitialHomeSearch)
            return fragment
        }

        /**
         * The id of the location the properties screen returned, from its result extras.
         */
        fun parseResult(extras: Bundle): String? = extras.getString("locationId")
    }
}

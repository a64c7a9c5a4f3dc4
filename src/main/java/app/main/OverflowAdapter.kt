/*
 * Feeds a list view with one plain text row per overflow-menu item, reusing recycled rows.
 */
package app.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import menu.OverflowItem

class OverflowAdapter(private val activity: Activity, private val items: List<*>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is assumed to be a TextView, since this adapter only ever creates
        // TextViews.
        val view = convertView as TextView? ?: TextView(activity)
        view.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT)
        // 16 dp converted to pixels: at density 2 this is 32, so rows get 32 px side padding and
        // 16 px top and bottom.
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding / 2, padding, padding / 2)
        // Every element must be an OverflowItem; any other element makes this cast throw.
        view.text = (items[position] as OverflowItem).label()
        return view
    }
}

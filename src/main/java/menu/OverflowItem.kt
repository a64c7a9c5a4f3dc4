/*
 * Holds one overflow menu entry: its type, id and translated label.
 */
package menu

class OverflowItem(val type: Int, val id: String, private val text: String?) {
    fun label(): String? = text
}

package menu

/**
 * A row of the overflow menu; rows of type 1 are not clickable.
 */
class OverflowItem(val type: Int, val id: String, private val text: String?) {
    fun label(): String? = text
}

package context

/**
 * The spine assets of a landscape context; [name] is the context the skeletons are drawn for, e.g.
 * "winter".
 */
class SpineContext(private val name: String) {
    fun getName(): String = name
}

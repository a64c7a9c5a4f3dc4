/*
 * An error with an id and an optional text for its printed form.
 */
package rs.core

open class RsError(val id: String, val text: String? = null) {
    override fun toString(): String = if (text == null) "RsError($id)" else "RsError($id, $text)"
}

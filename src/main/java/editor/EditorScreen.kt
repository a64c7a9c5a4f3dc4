/*
 * Editor screens, each keyed by the string id carried in an intent's EXTRA_SCREEN extra.
 */
package editor

enum class EditorScreen(val id: String) {
    SKY_EDITOR("sky")
}

package app.arena.script

/**
 * A script's answer to an activity request: take it, refuse it, or leave it to the next script.
 */
enum class ActivityResult {
    ACCEPT,
    REJECT,
    PASS
}

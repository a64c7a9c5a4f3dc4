package app.arena.script

/**
 * The managers an arena owns; [dispose] ends them all.
 */
class Managers {
    val assetManager = AssetManager()

    fun dispose() {
        assetManager.dispose()
    }
}

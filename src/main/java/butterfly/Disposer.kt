package butterfly

import rs.core.task.Task

/**
 * Loads the art of one kind of creature for [layer] and lets it go again with [dispose].
 */
class Disposer(private var layer: ButterflyLayer?, val kind: Kind) {

    /**
     * The placeholder creatures have no art, so nothing is loaded: [onLoaded] runs at once and no
     * task is returned.
     */
    fun load(onLoaded: () -> Unit): Task? {
        onLoaded()
        return null
    }

    fun dispose() {
        layer = null
    }

    enum class Kind {
        BUTTERFLY
    }
}

package rs.lib.mp.pixi

/**
 * The root of a display tree: its own stageRoot, so children added under it are on stage.
 */
open class Stage : Container() {
    init {
        stageRoot = this
    }
}

package yo.lib.mp.model.landscape

import rs.core.event.EventDispatcher

/**
 * Announces on [onChange] that the availability of a landscape's actions was updated.
 */
class LandscapeActionController {
    val onChange = EventDispatcher()

    fun update() {
        onChange.dispatch()
    }
}

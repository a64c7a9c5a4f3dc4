package scripts

import app.arena.script.ScriptArenaActor
import ufo.Ufo

/**
 * Lasts as long as the UFO's appearance, then ends it.
 */
class AppearanceScript(private val appearance: Ufo.Appearance) : ScriptArenaActor("ufo_appearance") {
    override fun onInit() {
        addDelay(appearance.durationMs)
        addCallback { appearance.finish() }
        startActions()
    }
}

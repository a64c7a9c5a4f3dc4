package ufo

import app.arena.script.FinishState
import app.arena.script.ScriptArenaActor
import app.fishing.winter.GrandpaActor

/**
 * The grandpa is taken up into the UFO, dressed in the UFO's [setSkin], and let down again; he
 * counts as abducted from the start.
 */
class UfoAbductionTask(id: String) : ScriptArenaActor(id) {
    private var skin: String? = null

    fun setSkin(value: String) {
        skin = value
    }

    override fun onInit() {
        super.onInit()
        val grandpa = getActor() as GrandpaActor
        grandpa.state.set(true)
        skin?.let { grandpa.arena.ufo.applySkin(it) }
        addPlay("ufo/abduction")
        add(FinishState())
    }
}

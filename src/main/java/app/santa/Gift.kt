package app.santa

import app.arena.script.ArenaActor
import app.scenario.VillageArena
import rs.lib.mp.gl.actor.ActorScript

/**
 * A wrapped gift placed in one of the arena's gift slots.
 */
class Gift(arena: VillageArena) : ArenaActor(arena) {
    private var state = State.WAITING_FOR_UNWRAP
    private var slot = -1

    init {
        name = "gift"
    }

    fun getState(): State = state

    fun setState(value: State) {
        state = value
    }

    fun getSlot(): Int = slot

    fun setSlot(value: Int) {
        slot = value
    }

    // For the grandpa's gift scene: the gift's kind and the visit that unwraps it.
    private var type = 0

    fun giftType(): Int = type

    /**
     * An actor's visit to [gift]: it stands at [targetX] beside the gift and plays the scene the
     * scene factory makes.
     */
    open class Interaction(val gift: Gift) : app.arena.script.Interaction() {
        private var targetX = gift.worldX
        private var sceneFactory: (() -> ActorScript)? = null

        fun setTargetX(value: Float) {
            targetX = value
        }

        fun targetX(): Float = targetX

        fun setSceneFactory(factory: () -> ActorScript) {
            sceneFactory = factory
        }

        fun createScene(): ActorScript? = sceneFactory?.invoke()
    }

    enum class State {
        WAITING_FOR_UNWRAP
    }
}

package actor

import character.MushroomActor
import gait.GaitConfigBuilder
import script.AnimDirections

/**
 * The walk of a scene: its gait configs, the clip that turns the actor round and how the walk
 * clip plays.
 */
class GaitSet {
    private var name = ""
    private val configs = ArrayList<GaitConfigBuilder>()
    private var rotationAnim: String? = null
    private var flags = Flags()

    fun setName(value: String) {
        name = value
    }

    fun getName(): String = name

    fun addConfig(config: GaitConfigBuilder) {
        configs.add(config)
    }

    fun setRotationAnim(value: String) {
        rotationAnim = value
    }

    fun setFlags(value: Flags) {
        flags = value
    }

    fun isLoop(): Boolean = flags.isLoop()

    fun getWalkAnimation(): String = configs.firstOrNull()?.getAnimation() ?: "$name/walk"

    /**
     * The first config's speed, a factor of the actor's walk speed.
     */
    fun getSpeed(): Float = configs.firstOrNull()?.getSpeed() ?: 1f

    /**
     * Vertical walking needs a config with vertical poses.
     */
    fun getDirections(): MushroomActor.Directions =
        MushroomActor.Directions(configs.any { it.hasPoses(AnimDirections.Mode.VERTICAL) })

    class Flags {
        private var mirror = true
        private var loop = false

        fun setMirror(value: Boolean) {
            mirror = value
        }

        fun setLoop(value: Boolean) {
            loop = value
        }

        fun isLoop(): Boolean = loop
    }
}

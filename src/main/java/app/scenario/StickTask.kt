package app.scenario

import app.arena.script.ArenaActor
import interactions.InteractionGrandpaDogPlay

/**
 * Grandpa throws the stick [setThrowCount] times and the dog fetches it; [startX] is where grandpa
 * stood at [setup].
 */
class StickTask(grandpa: ArenaActor, dog: ArenaActor) : InteractionGrandpaDogPlay(grandpa, dog, "play_dog_stick") {
    private var throwCount = 3
    var startX = 0f
        private set

    fun setThrowCount(value: Int) {
        throwCount = value
    }

    override fun setup() {
        super.setup()
        startX = first.worldX
    }

    fun begin() {
        start()
    }

    override fun GrandpaStep() = Step(first, "grandpa", throwCount, waitsForPartner = true)
}

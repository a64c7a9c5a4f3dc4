package app.village.dog

import command.ActorState
import people.BenchFlags
import people.Human
import time.TimeUtils
import kotlin.random.Random

/**
 * The dog sits and listens while arena state [key] stays set, for at most a few seconds.
 */
open class ListenTask(private val key: String) : ActorState() {
    private var left = 0f

    override fun onStart() {
        left = Random.nextFloat() * 10f + 5f
        host.getArenaActor().playAnimation(0, "sit/idle", true)
    }

    override fun onUpdate(dt: Float) {
        left -= dt
        if (left <= 0f || !host.getEventDispatcher().isSet(key)) {
            finish()
        }
    }

    override fun onFinish() {
        if (!isStarted) return
        (host.getArenaActor() as DogActor).setLastListenTime(TimeUtils.now())
    }
}

class ListenHumanTask(human: Human) : ListenTask(BenchFlags.keyFor(human))

class ListenMusicTask : ListenTask("music_play")

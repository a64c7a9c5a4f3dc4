package app.fishing.winter

import app.arena.script.FinishState
import util.RandomUtil

/**
 * A scene that plays [IDLE_COUNT] idle clips, each picked by its weight in getIdleAnimations(),
 * then ends.
 */
abstract class IdleScene(id: String) : SceneBase(id) {
    private var idleCount = 0

    abstract fun getIdleAnimations(): Array<Pair<Float, String>>

    override fun buildSequence() {
        if (idleCount >= IDLE_COUNT) {
            add(FinishState())
            return
        }
        idleCount++
        addPlay(RandomUtil.weighted(*getIdleAnimations()))
    }

    companion object {
        const val IDLE_COUNT = 5
    }
}

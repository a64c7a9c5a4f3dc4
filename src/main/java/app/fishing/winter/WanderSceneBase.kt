/*
 * Picks where a scene goes next. startWandering runs getWanderScript, which by default calls
 * continueWander once, and subclasses override getMaterialList to supply the targets.
 */
package app.fishing.winter

import app.arena.script.FinishState
import app.arena.script.ScriptTarget

/**
 * A scene that wanders between the targets of getMaterialList() until finishWander().
 */
abstract class WanderSceneBase(id: String) : SceneBase(id) {

    open fun getWanderScript() {
        continueWander()
    }

    open fun getMaterialList(): Array<ScriptTarget> = emptyArray()

    fun startWandering() {
        getWanderScript()
    }

    fun continueWander() {
        val targets = getMaterialList()
        // With the default empty list, the wander ends at once with a FinishState.
        if (targets.isEmpty()) {
            finishWander()
            return
        }
        // nextInt(size) gives an index from 0 to size-1, so with three targets it applies
        // targets[0], [1] or [2].
        applyTarget(targets[random.nextInt(targets.size)])
    }

    fun finishWander() {
        add(FinishState())
    }
}

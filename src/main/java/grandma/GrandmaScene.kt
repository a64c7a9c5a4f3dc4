package grandma

import app.arena.script.ScriptArenaActor
import interaction.KnitInteraction
import knitting.KnitOwner

/**
 * Base of the grandma scenes: onSetup runs when the scene starts, onThink when its queue is empty.
 */
abstract class GrandmaScene(id: String) : ScriptArenaActor(id) {

    override fun doStart() {
        super.doStart()
        onSetup()
    }

    open fun onSetup() {}

    open fun allowsBaseAnim(baseAnim: String): Boolean = true

    fun knitSettingsOwner(): KnitOwner = getRenderer().getContext().getSceneContext().knitProgress().getOwner()

    fun interactionDone(interaction: KnitInteraction) {
        interaction.finish()
    }
}

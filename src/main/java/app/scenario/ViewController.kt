package app.scenario

import stage.StageHelper

/**
 * Gives the landscape's viewport the size of the arena space, so the village is laid out and
 * projected there whatever size it is shown at.
 */
class ViewController(private val arena: VillageArena) {
    private val stageHelper = StageHelper()

    fun getStageHelper(): StageHelper = stageHelper

    fun update() {
        arena.getLandscape().setViewportSize(stageHelper.getWidth(), stageHelper.getHeight())
    }
}

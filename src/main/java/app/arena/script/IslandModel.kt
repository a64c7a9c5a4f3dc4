package app.arena.script

import landscape.LandscapeModel
import landscape.LandscapeView
import landscape.Projector

/**
 * The ground the arena stands on, as the landscape projects it, and the landscape's model.
 */
class IslandModel(private val landscape: LandscapeView) {
    fun getProjection(): Projector = landscape.getProjector()

    fun getModel(): LandscapeModel = landscape.getModel()
}

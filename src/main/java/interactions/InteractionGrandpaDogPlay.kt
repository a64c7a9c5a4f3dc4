package interactions

import app.arena.script.ArenaActor
import app.interaction.PairTask
import app.math.Angles
import app.village.VillageLevel
import geom.Point2D
import host.LandscapeHost
import scene.Target

/**
 * Grandpa plays with the dog under [activityName]; the dog runs to the spot [DISTANCE] in front of
 * grandpa ([Target], [DogTarget]).
 */
open class InteractionGrandpaDogPlay(grandpa: ArenaActor, dog: ArenaActor, activityName: String) : PairTask(grandpa, dog, activityName), LandscapeHost {
    var levelId: VillageLevel.Id = VillageLevel.Id.defaultId()
        private set

    override fun setup() {
        super.setup()
        levelId = first.getLevelId()
    }

    override fun Target(): Point2D = Point2D(first.worldX + (if (direction == Angles.LEFT) -DISTANCE else DISTANCE), first.getWorldZ())

    /**
     * The dog's target beside grandpa, on the place the dog is on.
     */
    fun DogTarget(): Target = Target(Target().coords[0], null)

    /**
     * Grandpa holds until the dog has come to him (completeWait).
     */
    open fun GrandpaStep() = Step(first, "grandpa", waitsForPartner = true)

    companion object {
        const val DISTANCE = 80f
    }
}

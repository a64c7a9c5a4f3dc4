package app.fishing.winter

import spine.actor.SpineActor
import walk.RunState as GoToNode
import character.FaceDirection
import character.KiteStates

/**
 * Repeating scene in which grandpa walks around the house. Setup makes him ten times faster,
 * places him at node 34 and faces him in direction 1. Each think queues a walk to node 45, a
 * smooth turn and four turning clips, then the same for node 11. The init block turns off inertia
 * and enables repeating.
 */
class WalkAroundScene : SceneBase("grandpa_walk_around_house") {

    override fun onThink() {
        addAction(GoToNode(45))
        val s = FaceDirection()
        s.setSmooth(true)
        addAction(s)
        addAction(KiteStates.PlayClip("walk/0_to_from_45", "all"))
        addAction(KiteStates.PlayClip("walk/from_45_to_from_90", "all", true))
        addAction(KiteStates.PlayClip("walk/from_90_to_from_45", "all"))
        addAction(KiteStates.PlayClip("walk/from_45_to_0", "all"))
        addAction(GoToNode(11))
        val s1 = FaceDirection()
        s1.setSmooth(true)
        addAction(s1)
        addAction(KiteStates.PlayClip("walk/0_to_45", "all"))
        addAction(KiteStates.PlayClip("walk/45_to_90", "all", true))
        addAction(KiteStates.PlayClip("walk/90_to_45", "all"))
        addAction(KiteStates.PlayClip("walk/45_to_0", "all"))
    }

    override fun onInit() {
        super.onInit()
        restoreDefaults()
    }

    override fun onSetup() {
        arenaActor().speedMultiplier(10f)
        placeAtNode(34)
        addAction(FaceDirection(1))
    }

    /**
     * With repeat on and no inertia, each cycle of onThink starts and stops moving without easing.
     */
    init {
        walkActor().setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
        setRepeat(true)
    }
}

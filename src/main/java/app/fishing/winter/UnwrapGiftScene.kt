/*
 * Grandpa walks up to a gift and opens it. Setup prepares the "yess" sound, pushes a walk to a
 * point beside the gift, and registers a finish callback that removes and disposes the gift. It
 * then queues the open_jaw animation, whose events play sounds. GiftUnwrapAction shifts the target
 * for gift type 5 and builds this scene, and GrandmaStep adds that scene to a TaskStepScript.
 */
package app.fishing.winter

import command.PlayCommand as PlaySceneAnimation
import walk.RunState as WalkToPoint
import geom.Point2D
import app.arena.script.ArenaActor
import app.motion.TaskStepScript
import app.santa.Gift
import rs.core.p
import rs.lib.mp.gl.actor.ActorScript as Scene
import script.playLoaded
import script.playSound
import app.sound.Sound

class UnwrapGiftScene(private val gift: Gift) : SceneBase("grandpa_unwrap_gift") {

    /**
     * Set in onSetup, before the animation that can ask for it is queued.
     */
    lateinit var soundYess: Sound

    /**
     * The gift is taken out of the gift list before it is disposed.
     */
    private fun onUnwrapDone(scene: Scene) {
        sceneContext().gifts().removeGift(gift)
        gift.dispose()
    }

    /**
     * Event names other than star, klats and yes are ignored.
     */
    private fun handleGiftSound(name: String) {
        when (name) {
            "star" -> soundContext().playSound("core/bike_bell-02")
            "klats" -> soundContext().playSound("village/jaw_click.ogg")
            "yes" -> {
                p("yess")
                soundContext().playLoaded(soundYess)
            }

            else -> {}
        }
    }

    override fun allowsBaseAnim(baseAnim: String): Boolean {
        return false
    }

    override fun onSetup() {
        soundYess = sceneContext().sounds().create("village/yess")
        soundYess.prepare()
        // With gift x 500, direction sign 1 and world scale 1, the target x is 472.9, and z is one
        // unit past the gift's z.
        pushAction(WalkToPoint(Point2D(gift.worldX + gift.directionSign * -27.1f * grandpa().worldScale(), gift.worldZ + 1f)))
        doOnFinish { onUnwrapDone(it) }

        val openGiftAction = PlaySceneAnimation("gift/open_jaw")
        openGiftAction.setEventListener { handleGiftSound(it) }
        addAction(openGiftAction)
        this.startActions()
    }

    class GiftUnwrapAction(private val grandpa: ArenaActor, gift: Gift) :
        Gift.Interaction(gift) {

        init {
            // For type 5 both shifts apply: with sign 1 and scale 1, the target x moves by -27.1
            // and then by -100, so by -127.1 in total.
            if (gift.giftType() == 5) {
                setTargetX(targetX() + gift.directionSign * -27.1f * grandpa.worldScale())
                setTargetX(targetX() - gift.directionSign * 100)
            }
            setSceneFactory { UnwrapGiftScene(gift) }
        }
    }

    /**
     * Grandma's side of the gift: her step runs the unwrap action's scene.
     */
    class GrandmaStep(private val grandma: ArenaActor, private val gift: Gift) : TaskStepScript.Step() {
        override fun build(script: TaskStepScript) {
            // checkNotNull throws if the action's factory yields no scene.
            script.add(checkNotNull(GiftUnwrapAction(grandma, gift).createScene()))
        }
    }
}

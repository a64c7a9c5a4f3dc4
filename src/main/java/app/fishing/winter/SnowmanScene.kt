/*
 * Plays the scene where the character builds a snowman beside navigation node 8, or ends at once
 * when a finished snowman is already shown. buildScene queues the whole route: reaching the spot,
 * waiting for the snowman to load, three build parts played in step on the character and the
 * snowman, then running to node 2 and leaving. A callback sets the snowman's being-built flag
 * before the parts begin. The flag is cleared when part_3 completes or in onExit, and onExit also
 * hides the half-made snowman if the scene was cancelled.
 */
package app.fishing.winter

import command.ActorState
import app.arena.script.FinishState
import character.FaceDirection as TurnState
import geom.Point2D
import rs.lib.mp.pixi.getScale
import rs.lib.mp.pixi.isVisible
import rs.lib.mp.pixi.setScale
import rs.lib.mp.pixi.setVisible
import rs.lib.mp.spine.SpineObject
import snowman.Snowman
import walk.IdleState
import walk.RunState

class SnowmanScene : SceneBase("grandpa_snowman") {

    private var built = false

    override fun isAvailable(): Boolean {
        // The scene is offered only in the "winter" context and only while the scene context isn't
        // disabled.
        return !sceneContext.isDisabled() && contextName == "winter"
    }

    override fun buildSequence() {
        startState(FinishState())
    }

    override fun onLeave() {
        super.onLeave()
        getSnowman().stopScript()
    }

    override fun onExit() {
        if (getLandscape().getSnowmanGroup().getSnowman().isBeingBuilt()) {
            if (cancelled) {
                getLandscape().getSnowmanGroup().getSnowman().setVisible(false)
            }
            getLandscape().getSnowmanGroup().getSnowman().setBeingBuilt(false)
        }
    }

    override fun buildScene() {
        val snowman = getSnowman()
        if (snowman.isVisible()) {
            // A visible snowman ends the scene at once unless direction flag 2 is set; in that
            // case it is hidden and built again.
            if (!hasDirectionFlag(2)) {
                built = true
                finish()
                return
            }
            getSnowman().setVisible(false)
        }

        // Stops any script the snowman is running before this scene starts driving its animations.
        getSnowman().getScript()?.cancel()

        val snowmanPoint = Point2D(100.0f, -81.0f)

        if (hasDirectionFlag(1)) {
            moveToNodeWithOffset(8, snowmanPoint)
            setDirection2(2)
        } else {
            placeAtStart()
            if (getWeather().isRaining() && !getCharacter().hasUmbrella()) {
                startState(SceneBase.UmbrellaState())
            }
            val runToHouse = RunState(8, snowmanPoint)
            runToHouse.setPrecise(true)
            startState(runToHouse)
            startState(TurnState(2))
        }

        addCallback {
            getLandscape().getSnowmanGroup().getSnowman().setBeingBuilt(true)
            // The character's Z is node 8's second coordinate minus 81, one less than the
            // snowman's minus 80 set in SnowmanAction. For a node value of 300 that gives 219 for
            // the character and 220 for the snowman.
            arenaActor.setWorldZ(navigation.getNode(8).getPoint().getData()[1] + -80.0f - 1)
        }

        startState(WaitAttachments())
        startState(SnowmanAction("part_1"))
        startState(SnowmanAction("part_2"))
        startState(SnowmanAction("part_3"))
        startState(RunState(2))
        startState(IdleState())
        startState(createLeaveState())
        startState(FinishState())

        spineObject.setUseCulling(false)
    }

    private fun getSnowman(): Snowman {
        return getLandscape().getSnowmanGroup().getSnowman()
    }

    private fun getSnowmanSpine(): SpineObject {
        return getSnowman().getSpineObject()
    }

    inner class WaitAttachments : ActorState() {
        private val name = "waitAttachments"

        override fun getName(): String = name

        override fun update(dt: Float) {
            val snowman = getSnowman()
            if (!snowman.isLoaded()) return
            // Once the snowman reports loaded, its spine object must be loaded too; otherwise
            // check throws IllegalStateException.
            check(snowman.getSpineObject().isLoaded())
            complete()
        }
    }

    inner class SnowmanAction(
        private val animId: String
    ) : ActorState() {
        private val name = "action($animId)"

        override fun getName(): String = name

        override fun onEnter() {
            // Clears all three components of the sequence vector before the build animation
            // starts.
            val vector = actorSequence.getVector()
            vector.getData()[0] = 0.0f
            vector.getData()[1] = 0.0f
            vector.getData()[2] = 0.0f
            val track = arenaActor.setTrackAnimation(0, "snowman/$animId")
            track.setTimeScale(getOwner().getAnimationSpeed())

            // Places the snowman at node 8's first coordinate plus 90 and second coordinate minus
            // 80, with the character's scale and direction. It then plays the same part id at the
            // same time scale, so both animations run in step.
            val housePoint = navigation.getNode(8).getPoint()
            getSnowman().setVisible(true)
            getSnowman().setScale(getActor().getScale())
            getSnowman().setWorldX(housePoint.getData()[0] + 90.0f)
            getSnowman().setWorldZ(housePoint.getData()[1] + -80.0f)
            getSnowman().setDirection(getActor().getDirection())
            val snowmanSpineObject = getSnowmanSpine()
            snowmanSpineObject.setUseCulling(false)
            val snowmanTrack = getSnowman().setTrackAnimation(0, animId)
            snowmanTrack.setTimeScale(getOwner().getAnimationSpeed())
        }

        override fun update(dt: Float) {
            // This runs only after track 0 finishes. Completing part_3 marks the snowman built,
            // clears the being-built flag so onExit leaves it visible, and stores a build
            // timestamp.
            onTrackComplete(0, dt) {
                // The last part finishes the snowman
                if (animId == "part_3") {
                    setDirection2(2)
                    built = true
                    getLandscape().getSnowmanGroup().getSnowman().setBeingBuilt(false)
                    renderer.getStore().setGmtTimestamp("snowman_build_timestamp")
                }
            }
        }
    }
}

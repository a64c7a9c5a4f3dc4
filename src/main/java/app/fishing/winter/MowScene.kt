/*
 * Drives grandpa mowing back and forth along a line. Setup installs a move-speed function tied to
 * the mow animation's cycle, picks a target offset from node 2 toward node 52, and walks there,
 * first showing the mower and sometimes playing a short intro. Each think then queues either the
 * closing sequence, a turn at the end of a line, or more MowAction segments, sometimes split by a
 * sweat animation. BeginLineAction records where a line starts and onThink measures turns from it,
 * while each MowAction keeps its own start point in mowStartPos and ends after its set horizontal
 * distance.
 */
package app.fishing.winter

import command.ActorState
import command.DelayCommand as Delay
import command.PlayCommand as PlayAnimation
import spine.SpineAnimationParams as PlayOptions
import walk.RunState as GoToNode
import walk.IdleState
import character.FaceDirection
import geom.Point2D
import landscape.loadSpine
import app.math.Angles
import rs.core.MpLogger
import app.arena.script.FinishState as EndScript
import app.arena.script.ArenaEventDispatcher
import script.playEffect
import util.StringHash
import util.RandomUtil

class MowScene : SceneBase("grandpa_mow"), ArenaEventDispatcher.Listener<ArenaEventDispatcher.Event> {

    private var mowerShown = false
    private var mowStartPos: Point2D = Point2D(0.0f, 0.0f)
    private var beginLinePos: Point2D = Point2D(0.0f, 0.0f)

    companion object {
        private const val SOUND_COUNT = 5
        private val soundNames = StringHash.createNames("mow_", SOUND_COUNT, 1)
    }

    private fun scheduleIntro() {
        stopMoving()
        if (isActive() && !actorSpine().isBusy()) {
            addAction(SceneBase.Wait())
        }
        addAction(IdleState())
        addAction(PlayAnimation("mini_scene/forgot_something"))
        addAction(FaceDirection(1))
        addAction(IdleState())
        addAction(idleAction())
        addAction(Delay(1000L))
    }

    /**
     * Reads the fraction of the current cycle on track 0 and lets grandpa move only in part of
     * each stroke. For example, a track time of 3.7 over a duration of 2 gives 1.85, whose
     * fraction 0.85 lies inside the window, so the speed is 0.44. Outside the window the speed is
     * 0, and any animation other than mow/mow gets NaN. checkNotNull throws if track 0 is empty.
     */
    private fun speedFunction(animName: String, factor: Float): Float {
        val trackEntry = checkNotNull(spineObject().state.getCurrent(0))
        val currentTime = trackEntry.getTrackTime() / trackEntry.getTrackDuration()
        val ct = currentTime % 1.0f
        return if (animName == "mow/mow") {
            if (ct in 0.59574467f..0.85106385f) {
                0.44000003f
            } else {
                0.0f
            }
        } else Float.NaN
    }

    private fun setMowerVisible(value: Boolean) {
        mowerShown = value
        if (value) {
            val mowerPoint = Point2D(-30.0f, 90.0f)
            val mowerStart = mowerPoint.div(-162.0f)
            // The mower is attached from a start point derived from (-30, 90) and -162, and it is
            // removed below by the same name.
            actorSpine().attachSpine(1, 1, "mower", null, 0.0f, -1.0f, mowerStart, Point2D(0.0f), 0.0f, 162.0f)
        } else {
            actorSpine().detachSpine("mower")
        }
    }

    /**
     * Leaving mow/mow_finish2 always blends in 0.1, entering mow/mow_start2 blends in 0, and any
     * other pair uses the base delay.
     */
    override fun getTransitionDelay(currentAnim: String, toAnim: String): Float {
        if (setOf("mow/mow_finish2").contains(currentAnim)) {
            return 0.1f
        }
        return if (setOf("mow/mow_start2").contains(toAnim)) {
            0.0f
        } else {
            super.getTransitionDelay(currentAnim, toAnim)
        }
    }

    /**
     * True only while the environment is active and the skin is summer or autumn.
     */
    override fun isSummerOrAutumn(): Boolean = environment().isActive() && (getSkin() == "summer" || getSkin() == "autumn")

    override fun onThink() {
        // Only the first current animation is checked, so an empty list throws here.
        val mowing = setOf("mow/mow").contains(arenaActor().currentAnimations()[0])
        // Once the scene is finished or the angle exceeds 180, the closing sequence is queued and
        // nothing else is added this think.
        if (finished || currentAngle() > 180) {
            addAction(PlayAnimation("mow/mow_finish2"))
            addAction(ShowMowerAction(true))
            addAction(GoToNode(2))
            addAction(IdleState())
            addAction(idleAction())
            addAction(EndScript())
            return
        }
        val startPos = beginLinePos
        // The chance of sweating falls as the ratio grows: a ratio of 0.75 gives sqrt(0.25) = 0.5,
        // so a 50% chance. Sweating never happens while MpLogger.rd is set.
        val threshold = Math.sqrt((1.0f - ratio()).toDouble()).toFloat()
        val sweat = random.nextFloat() < threshold && !MpLogger.rd
        if (mowing) {
            // A horizontal distance of more than 125 from the line start makes grandpa turn to the
            // opposite direction, record a new line start and mow 150 more.
            val dx = actor().worldX - startPos.values()[0]
            if (actor().direction == 2 && Math.abs(dx) > 125f) {
                if (sweat) addAction(PlayAnimation("mow/mow_sweat"))
                addAction(FaceDirection(1))
                addAction(BeginLineAction())
                addAction(MowAction(150))
                return
            } else if (actor().direction == 1 && Math.abs(dx) > 125f) {
                if (sweat) addAction(PlayAnimation("mow/mow_sweat"))
                addAction(FaceDirection(2))
                addAction(BeginLineAction())
                addAction(MowAction(150))
                return
            }
            // With sweat, the 150-unit segment is split into two 75-unit segments with the sweat
            // animation between them.
            if (sweat) {
                addAction(MowAction(75))
                addAction(PlayAnimation("mow/mow_sweat"))
                addAction(MowAction(75))
            } else addAction(MowAction(150))
            return
        }
        // When mow/mow is not playing yet, the start sequence is queued and a new line begins.
        addAction(ShowMowerAction(false))
        addAction(PlayAnimation("mow/mow_start2"))
        addAction(BeginLineAction())
        if (sweat) {
            addAction(MowAction(75))
            addAction(PlayAnimation("mow/mow_sweat"))
            addAction(MowAction(75))
        } else addAction(MowAction(150))
    }

    override fun onEvent(event: ArenaEventDispatcher.Event) {}

    inner class BeginLineAction : ActorState() {
        override fun getName(): String = "beginLine"

        override fun apply() {
            beginLinePos = actorPosition()
            this.finish()
        }
    }

    inner class MowAction(private val frames: Int) : ActorState() {
        override fun getName(): String = "mows($frames)"

        /**
         * Records the segment's start, loops mow/mow on track 0 with no mix, and plays a random
         * mow sound. The listener then plays another random sound on each event of type 3.
         */
        override fun apply() {
            mowStartPos = actorPosition()
            val trackEntry = trackEntry().setAnimation(0, PlayOptions("mow/mow", true, mixDuration = 0.0f))
            val soundName = RandomUtil.pick(soundNames)
            soundContext().playEffect("$soundName.ogg", volume = 1.0f)

            checkNotNull(trackEntry).setListener { _, type, _, _ ->
                if (type == 3) {
                    soundContext().playEffect(RandomUtil.pick(soundNames) + ".ogg", volume = 1.0f)
                }
            }
        }

        override fun update(dt: Float) {
            val angle = Angles.sign(angles())
            val u = arenaActor().moveSpeed()
            // While the speed function gives 0, the fixed factor 6 is used instead of the actor's
            // acceleration to bring grandpa to a stop.
            val speedFactor = if (u > 0f) walkActor().acceleration() else 6f
            walkActor().accelerateTo(Point2D(u * angle, 0f), speedFactor, dt)
            // With frames 150 and a start at x 200, the segment ends at x 350 or x 50, or sooner
            // if the scene finishes or the angle passes 180.
            val dx = Math.abs(actor().worldX - mowStartPos.values()[0])
            if (finished || currentAngle() > 180) {
                finish()
            } else if (dx >= frames) {
                finish()
            }
        }
    }

    inner class ShowMowerAction(private val visible: Boolean) : ActorState() {
        override fun getName(): String = "showMower"

        override fun apply() {
            setMowerVisible(visible)
            finish()
        }
    }

    override fun onSetup() {
        setActive(1)
        arenaActor().setMoveSpeedFunction { name, factor -> speedFunction(name, factor) }
        var tmpPoint = pivot().node(52).position()
        tmpPoint = tmpPoint.minus(pivot().node(2).position())
        // The offset is the vector from node 2 to node 52 scaled by a random factor in [0.4, 0.6).
        val speedValue = random.nextFloat() * 0.2f + 0.4f
        val dest = tmpPoint.times(speedValue)
        // When activity 1 is allowed, grandpa goes straight to the offset point without the mower
        // or the intro.
        if (isActivityAllowed(1)) {
            moveToNodeWithOffset(2, dest)
            setActive(1)
            return
        }
        // One setup in five, while MpLogger.rd is off, plays the forgot-something intro before the
        // mower appears.
        if (random.nextInt(5) == 0 && !MpLogger.rd) {
            scheduleIntro()
        }
        addAction(ShowMowerAction(true))
        stopMoving()
        val move = GoToNode(2)
        move.setOffset(Point2D(dest))
        addAction(move)
    }

    override fun onInit() {
        super.onInit()
        sceneContext().spineManager().loadSpine("grandpa", "mower", "animation", 1.0f)
    }

    /**
     * Stops listening and detaches the mower so that it does not stay on grandpa after the scene.
     */
    override fun onExit() {
        super.onExit()
        interaction().removeListener(this)
        setMowerVisible(false)
    }

    /**
     * When facing front, the mowing clips map to mow/rotation and the finish and intro clips map
     * to rotation/0; when not facing front, these clips return null.
     */
    override fun resolveStateAnim(walkAnim: String, facingFront: Boolean): String? {
        return when (walkAnim) {
            "walk/0",
            "mow/mow_sweat",
            "mow/mow" -> if (facingFront) "mow/rotation" else null

            "mow/mow_finish2",
            "mini_scene/forgot_something" -> if (facingFront) "rotation/0" else null

            else -> super.resolveStateAnim(walkAnim, facingFront)
        }
    }
}

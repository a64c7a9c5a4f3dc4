/*
 * Runs the mushroom-gathering scene for the grandpa character: he roams a patch, and between steps
 * he may pause, look around, pluck a mushroom or kick one. doThinking2 alternates between moving
 * and acting. To move, it picks an angle and a step length, then tests the step against the patch
 * borders (findImpact) and the viewport sides (findSideImpact). The step is either walked in full,
 * shortened to the nearer hit, or handed to a hard Impact's react. ViewportImpact takes him off
 * screen and re-enters him at a viewport side, while BorderImpact searches escape turns. doStart
 * installs the mushroom gait set and home transition, and doFinish removes them.
 */
package app.fishing.winter

import actor.GaitSet
import actor.SpineValue
import util.RandomUtil as Rnd
import character.KiteStates
import character.MushroomActor
import character.MushroomIdleCommand
import character.MushroomRoamCommand
import character.MushroomWalk
import character.MushroomWalkCommand
import log.Log
import gait.GaitConfigBuilder
import geom.Geometry2D
import geom.Point2D
import geom.Segment2D
import kotlin.math.sqrt
import kotlin.random.Random
import walk.IdleState
import motion.StepCommand
import rs.core.MpLogger
import rs.core.log
import rs.core.severe
import script.AnimDirections
import util.StringHash
import app.math.Angles
import platform.DebugFlags as BuildInfo
import app.util.MathUtil as Interp
import yo.lib.mp.gl.landscape.core.LandscapeNest

class GrandpaMushrooms : SceneBase("grandpa_mushrooms") {
    /**
     * Set with a 50% chance after each movement tick; when true, the next doThinking2 runs
     * pickOrLook and clears it, so an action tick is always followed by a movement tick.
     */
    private var hasPendingLook = false
    /**
     * Elapsed-time limit in milliseconds; once past it, a ViewportImpact seen while facing
     * direction 1 re-enters him at the front edge instead of turning him around.
     */
    private val timeoutMs = 180000L
    private val boundsWidth = 190f
    private val boundsHeight = 135f
    /**
     * Built on first use, so createBounds reads topEdgeZ and bottomEdgeZ from the landscape at
     * that moment and the segment keeps those values afterwards.
     */
    private val bounds by lazy { createBounds() }

    /**
     * A hit found for a planned step: delta is the step shortened up to the hit, and
     * impactStrength is the intersection factor along the tested line; hard impacts are handled by
     * trigger instead of walking delta.
     */
    private abstract class Impact(private val impactStrength: Float, val delta: Point2D) {
        var hard: Boolean = false
        fun trigger() {
            react()
        }

        /**
         * False for factors of zero or below, which findImpact produces when he already stands on
         * or past a border; chooseImpact returns such impacts ahead of any other.
         */
        fun hasStrength(): Boolean = impactStrength > 0f
        override fun toString(): String {
            return "delta=$delta"
        }

        abstract fun react()

    }

    /**
     * side is 1 or 2, chosen by findSideImpact from the sign of the step's x (negative gives 1).
     */
    private inner class ViewportImpact(
        private val side: Int, strength: Float, delta: Point2D) : Impact(strength, delta) {
        /**
         * Walks the shortened delta and waits 500 ms, then, inside a callback that runs after
         * both, moves him to a viewport side and queues a 200-unit step along his new direction.
         */
        override fun react() {
            stepTo(getGrandpa().getWorldPositionXZ() + delta)
            addDelay(500L)
            addCallback {
                log("Off Viewport spawn, impact.side=${Angles.sideName(side)}," +
                        "  pos=${getGrandpa().getWorldPositionXZ()}")
                // Walking back after the time is up: re-enter from the home side
                if (getGrandpa().getDirection() == 1 && getElapsedTime() > timeoutMs) {
                    // Timeout branch: he is placed on the front edge at the viewport x, and the
                    // initial single step and idle actions are queued instead of the 200-unit
                    // step.
                    getGrandpa().setWorldZ(getLandscape().getArea().getFront().getZ())
                    getGrandpa().setWorldX(getViewportX())
                    handleGoneTooFar()
                    addInitialSteps()
                    return@addCallback
                }

                getGrandpa().setDirection(Angles.directionOf(side))
                getGrandpa().setWorldX(getViewportX())
                log("new offViewportWorldX=${getGrandpa().getWorldX()}, direction=${getGrandpa().getDirection()}," +
                        " viewportSideWorldX.left=${getGrandpa().viewportSideX(1)}")
                handleGoneTooFar()
                // Same stand rule as doStart: 0 for direction 2, 180 otherwise.
                getGrandpa().setStand(if (getGrandpa().getDirection() == 2) 0 else 180)
                val dst = Point2D(getGrandpa().getWorldX() + Angles.dirX(getGrandpa().getDirection()) * 200f,
                    getGrandpa().getWorldZ())
                addCommand(StepCommand(dst))
            }
        }

        /**
         * Returns whichever of the fixed ±300 line and the arena side lies farther out along
         * dirX(side). For dirX -1, an arena side at -250 gives -1·(50) < 0, so -300 is used; an
         * arena side at -350 gives 50, so -350 is kept.
         */
        fun getViewportX(): Float {
            val viewportSideX = Angles.dirX(side) * 300f
            val arenaSideWorldX = getGrandpa().viewportSideCoord(side)
            val isOutsideViewport = Angles.dirX(side) * (arenaSideWorldX - viewportSideX) < 0f
            val x = if (isOutsideViewport) viewportSideX else arenaSideWorldX
            return x
        }

        override fun toString(): String {
            return "View, ${super.toString()}, side=${Angles.sideName(side)}"
        }
    }

    private inner class BorderImpact(strength: Float, delta: Point2D) : Impact(strength, delta) {
        /**
         * Tries each relative turn in list order, keeps those whose 50-unit probe meets no border,
         * and steps toward the first kept entry; the order puts small turns first and 180 last.
         */
        override fun react() {
            // Weight to relative turn angle
            val escapeAngles: Array<Pair<Float, Int>> = arrayOf((4f to -45), (4f to 45), (3f to -90),
                (3f to 90), (2f to -135), (2f to 135), (1f to 180))
            val currentAngle: Int = getWalker().currentAngle
            val canWalkVertically: Boolean = getWalker().getPose().getDirections().allowsVertical()
            log("searching for way out...")
            val choices: ArrayList<Pair<Float, Int>> = ArrayList()
            for (escapeAngle in escapeAngles) {
                val relAngle = escapeAngle.second
                // Adding 360 before the modulo keeps the result in 0..359 for turns down to -180,
                // as long as currentAngle is in 0..359.
                val angle = (currentAngle + relAngle + 360) % 360
                val isVerticalAngle = AnimDirections.isVertical(angle)
                // Vertical angles are skipped when the current pose's directions do not allow
                // vertical walking.
                if (isVerticalAngle && !canWalkVertically) {
                    log("vertical angle skipped, angle=$angle")
                } else {
                    val reactionDelta = getWalker().deltaForAngle(angle, 50f)
                    val impact = findImpact(reactionDelta)
                    if (impact != null) {
                        log("relAngle=${relAngle}, impact=${impact}, " +
                                "reactionDelta=${reactionDelta}")
                    }
                    if (impact == null) {
                        choices.add(escapeAngle.first to angle)
                    }
                }
            }
            // Every direction is blocked; the position and angle are stored in Log before throwing
            // so they appear with the error.
            if (choices.isEmpty()) {
                Log.setString("pos", getGrandpa().getWorldPositionXZ().toString())
                Log.setInt("currentAngle", currentAngle)
                throw IllegalStateException("Border hard impact. No way out found.")
            }
            var bestChoice: Pair<Float, Int> = choices.first()
            // Without vertical walking, a diagonal that switches front/back side is replaced by
            // the first straight choice (0 or 180, since angles are in 0..359); the check requires
            // that straight angle to be on the same side as the diagonal.
            if (!canWalkVertically) {
                val bestSide = AnimDirections.side(bestChoice.second)
                val isCrossingSide = AnimDirections.side(currentAngle) != bestSide
                if (AnimDirections.isDiagonal(bestChoice.second) && isCrossingSide) {
                    val straightChoice = choices.firstOrNull { it.second % 180 == 0 }
                    if (straightChoice != null) {
                        check(AnimDirections.side(straightChoice.second) == AnimDirections.side(bestChoice.second))
                        bestChoice = straightChoice
                    }
                }
            }
            val bestAngle = bestChoice.second
            val delta = getWalker().deltaForAngle(bestAngle, 50f)
            log("after hard impact, delta=$delta, " +
                    "bestAngle=${bestAngle}")
            val destination = getGrandpa().getWorldPositionXZ() + delta
            stepTo(destination)

        }

        override fun toString(): String {
            return "Border, ${super.toString()}"
        }

    }

    companion object {
        private val mushroomSprites = StringHash.hashPrefix("mushroom_", 16, 0)
        /**
         * All hashed names except the first entry; pickOrLook picks from this array, and
         * funMushroom is chosen separately at 5%.
         */
        private val mushroomSpritesAfterFirst = mushroomSprites.copyOfRange(1, mushroomSprites.size)
        private val funMushroom = "mushroom_0"
        /**
         * Names that lead to the plain pluck or throw_away animation in pickOrLook.
         */
        private val pluckMushrooms = arrayOf("mushroom_1", "mushroom_2", "mushroom_4", "mushroom_6",
            "mushroom_7", "mushroom_8", "mushroom_12", "mushroom_13", "mushroom_14")
    }

    override fun hasAutumnLeaves(): Boolean {
        // Leaves only in summer or autumn, and never while it rains.
        return !getWeather().isRaining() && (getSeasonId() == "summer" || getSeasonId() == "autumn")
    }

    /**
     * Walk animations under a home_ name, which the home transition uses, do not count as walking.
     */
    override fun isWalkingOrIdle(baseAnim: String): Boolean {
        return (baseAnim.startsWith("mushrooms/walk") && !baseAnim.contains("home_")) ||
                baseAnim.startsWith("mushrooms/idle")
    }

    /**
     * Either runs a pending look, or plans one step: angle from chooseNextAngle, length from the
     * angle kind, then a check against impacts before stepTo.
     */
    override fun doThinking2() {
        if (hasPendingLook) {
            hasPendingLook = false
            pickOrLook()
            return
        }
        // Decided before the step so that the next tick runs pickOrLook with a 50% chance.
        hasPendingLook = Random.nextFloat() < 0.5f
        handleGoneTooFar()
        val angle = chooseNextAngle()
        // Cardinal angles step 100–400 units, other angles 50–75; a random value of 0.5 gives 300
        // or 62.5.
        var delta = getWalker().deltaForAngle(angle,
            if (AnimDirections.isCardinal(angle)) Random.nextFloat() * 300f + 100f
            else Random.nextFloat() * 25f + 50f)

        val worldPositionXZ = getWalker().getWorldPositionXZ()
        val currentAngleName = (getActor() as? MushroomActor)?.currentAngleName()
        log("doThinking(), delta=$delta, pos=$worldPositionXZ, currentAngle=$currentAngleName, nextAngle=$angle")
        // A found impact replaces delta with its shortened step; a hard one reacts by itself and
        // the normal step is skipped.
        val impact = chooseImpact(delta)
        if (impact != null) {
            val isHard = impact.hard
            log("impact=${impact}, isHard=${isHard}")
            delta = impact.delta
            // Only impacts with strength are length-checked, and a length over 500 is logged as
            // severe without changing the step.
            if (impact.hasStrength() &&
                sqrt(delta.coords()[0] * delta.coords()[0] + delta.coords()[1] * delta.coords()[1]) > 500f) {
                severe("impact delta length is too long")
            }
            if (impact.hard) {
                impact.trigger()
                return
            }
        }
        log("before stepgo")
        val destination = getGrandpa().getWorldPositionXZ() + delta
        stepTo(destination)
        log("after stepgo")
    }

    /**
     * Queues a one-step StepCommand, then the idle actions, and starts the action list; used after
     * the timeout re-entry at the front edge.
     */
    private fun addInitialSteps() {
        addCommand(
            StepCommand(2, Point2D(0f, 0f)).apply {
                setStepCount(1)
            }
        )
        addAction(IdleState())
        addAction(MushroomIdleCommand())
        startActions()
    }

    /**
     * Path following is on and collision is skipped; the borders are handled by the impact checks
     * above before a step is queued.
     */
    private fun stepTo(dst: Point2D) {
        log("addStepGo(), dst=$dst")
        addCommand(
            StepCommand(dst).apply {
                setFollowPath(true)
                setSkipCollision(true)
            }
        )
    }

    /**
     * Tests the step, lengthened by 50 as a look-ahead, against the bounds and the front and back
     * edges. Only borders whose segment passes Geometry2D.isOnSegment for the start point count. A
     * factor at or below 0 returns a hard impact at once. Otherwise the line is cut at the hit and
     * pulled back 50, and the shortest such delta wins. For a 100-unit step tested as 150, a hit
     * at factor 0.5 gives 75 − 50 = 25, which is under 50 and therefore hard.
     */
    private fun findImpact(nextDelta: Point2D): Impact? {
        val testLine = Segment2D(getGrandpa().getWorldPositionXZ(),
            getGrandpa().getWorldPositionXZ() + nextDelta).copy()
        testLine.extend(50f)
        // Mushroom patch bounds plus the front and back edges
        val borders = arrayOf(
            bounds,
            Segment2D(Point2D(0f, topEdgeZ), Point2D(100f, topEdgeZ)),
            Segment2D(Point2D(100f, bottomEdgeZ), Point2D(0f, bottomEdgeZ)))
        var strength = 0f
        var closestDelta: Point2D? = null
        for (border in borders) {
            if (!Geometry2D.isOnSegment(border, testLine.start())) continue
            val factor = testLine.intersectionWith(border)
            // No hit, or a hit beyond the end of the lengthened line.
            if (factor == null || factor > 1f) continue
            if (factor <= 0f) {
                val impact = BorderImpact(factor, nextDelta * factor)
                impact.hard = true
                return impact
            }
            val hitLine = testLine.copy()
            hitLine.scale(factor)
            hitLine.extend(-50f)
            val current = closestDelta
            if (current != null) {
                val hitDelta = hitLine.vector()
                if (!(sqrt(hitDelta.coords()[0] * hitDelta.coords()[0] + hitDelta.coords()[1] * hitDelta.coords()[1])
                            < sqrt(current.coords()[0] * current.coords()[0] + current.coords()[1] * current.coords()[1]))) {
                    continue
                }
            }
            closestDelta = hitLine.vector()
            strength = factor
        }
        val delta = closestDelta ?: return null
        return BorderImpact(strength, delta).apply {
            hard = sqrt(delta.coords()[0] * delta.coords()[0] + delta.coords()[1] * delta.coords()[1]) < 50f
        }
    }

    /**
     * Priority: a missing impact loses, then a border impact without strength, then a side impact
     * without strength; otherwise the shorter delta wins and ties go to the border.
     */
    private fun chooseImpact(nextDelta: Point2D): Impact? {
        val sideImpact = findSideImpact(nextDelta)
        val borderImpact = findImpact(nextDelta)
        if (sideImpact == null && borderImpact == null) return null
        if (sideImpact == null) return borderImpact
        if (borderImpact == null) return sideImpact
        if (!borderImpact.hasStrength()) return borderImpact
        if (!sideImpact.hasStrength()) return sideImpact
        val sideDelta = sideImpact.delta
        val borderDelta = borderImpact.delta
        return if (sqrt(sideDelta.coords()[0] * sideDelta.coords()[0] + sideDelta.coords()[1] * sideDelta.coords()[1])
            < sqrt(borderDelta.coords()[0] * borderDelta.coords()[0] + borderDelta.coords()[1] * borderDelta.coords()[1])) {
            sideImpact
        } else {
            borderImpact
        }

    }

    /**
     * Far means x above 500 or z beyond the area limit. In MpLogger.rd mode the landscape nest is
     * paused and he stays where he is. Otherwise the coordinates are logged, he is reset to x 0 at
     * the home z, and in debug builds the error is also thrown on the stage thread 500 ms later.
     */
    private fun handleGoneTooFar(position: Point2D? = null) {
        val pos: Point2D = position ?: getGrandpa().getWorldPositionXZ()
        val large: Boolean = pos.coords()[0] > 500f
        val isFar: Boolean = large || pos.coords()[1] > getLandscape().getArea()
            .getLimit().getZ()
        if (!isFar) return
        if (MpLogger.rd) {
            val pane = getView().parent
            (pane as LandscapeNest).setPlay(false)
            return
        }
        Log.setFloat("x", pos.coords()[0])
        Log.setFloat("z", pos.coords()[1])
        val msg = "Grandpa gone way too far"
        val e = IllegalStateException("DEFERRED 500 ms. $msg")
        if (BuildInfo.isDebug) {
            getView().stage?.threadController?.postDelayed({ throw e }, 500L)
        }
        getGrandpa().setWorldX(0f)
        getGrandpa().setWorldZ(getLandscape().getArea().getHome().getZ())
        Log.error(e)
    }

    /**
     * The line is the viewport side with a 300 margin. A factor in (0, 1] gives a soft impact cut
     * at the hit. A factor at or below 0 means he is already past it, so a 100-unit probe in his
     * facing direction is tested against the zero-margin line. The result is a hard impact, and
     * checkNotNull throws if the probe misses.
     */
    private fun findSideImpact(nextDelta: Point2D): Impact? {
        val side = if (nextDelta.coords()[0] < 0f) 1 else 2
        val viewportLine = getViewportSideLine(side, 300f)
        val lineToTest = Segment2D(getGrandpa().getWorldPositionXZ(), getGrandpa().getWorldPositionXZ() + nextDelta)
        val isOnSegment = Geometry2D.isOnSegment(viewportLine, lineToTest.start())
        if (!isOnSegment) return null
        val intersectionFactor = lineToTest.intersectionWith(viewportLine)
        if (intersectionFactor == null || intersectionFactor > 1f) return null
        if (intersectionFactor > 0f && intersectionFactor <= 1f) {
            return ViewportImpact(side, intersectionFactor, nextDelta * intersectionFactor)
        }
        // Already beyond the side: probe straight ahead in the walking direction
        val probe = Point2D(Angles.dirX(getGrandpa().getDirection()) * 100f, 0f)
        val intersection = checkNotNull(Segment2D(getGrandpa().getWorldPositionXZ(),
            getGrandpa().getWorldPositionXZ() + probe).intersectionWith(getViewportSideLine(side, 0f)))
        val hardImpact = ViewportImpact(side, intersection, probe * intersection).apply {
            hard = true
        }
        return hardImpact
    }

    /**
     * Returns a turn-back angle, a kept or half-turned course, or a random turn from
     * AnimDirections.
     */
    private fun chooseNextAngle(): Int {
        var currentAngle = getWalker().currentAngle
        val direction = getGrandpa().getDirection()
        var shouldBack = false
        // Facing direction 2 at x above 0, a 100-unit ray is tested against bounds; a factor of 0
        // gives a turn-back chance of 1, and the chance falls to 0.01 at a factor of 2.5.
        if (direction == 2 && getWalker().getWorldX() > 0f) {
            val factor = Segment2D(Point2D(getWalker().getWorldX(), getWalker().getWorldZ()),
                Point2D(getWalker().getWorldX() + 100f, getWalker().getWorldZ())).intersectionWith(bounds)
            if (factor != null) {
                val chance = Interp.mapRange(factor * 100f, 0f, 250f, 1f, 0.01f)
                shouldBack = Random.nextFloat() < chance
            }
        }
        val keepCourse = Random.nextFloat() < 0.5f
        if (shouldBack) {
            currentAngle += 180
            return currentAngle % 360
        }
        // Keeping course holds a diagonal, or turns a cardinal angle by 45 either way.
        if (keepCourse) {
            if (AnimDirections.isDiagonal(currentAngle)) {
                return currentAngle
            }
            check(AnimDirections.isCardinal(currentAngle))
            return currentAngle + (if (Random.nextBoolean()) 45 else -45)
        }
        return AnimDirections.randomTurn(currentAngle)
    }

    /**
     * Builds a slanted line from viewportTop to 500 units deeper. The line sits at ±300 (projected
     * at the far end), or at the actor's sideline minus margin when that sideline lies at or
     * beyond ±300 outward. It is reversed when side is 2.
     */
    private fun getViewportSideLine(side: Int, margin: Float): Segment2D {
        val viewport = getView().getProjector()
        val viewportTop = viewport.getTopZ()
        val top = 500f + viewportTop
        var centerWorldX = Angles.dirX(side) * 300f
        var left = viewport.unproject(viewport.project(centerWorldX, viewportTop), top)
        val offsetSideline = getActor().sideLine(side, viewportTop) - Angles.dirX(side) * margin
        val offsetSideline2 = getActor().sideLine(side, top) - Angles.dirX(side) * margin
        val isOnViewportScreen = !(Angles.dirX(side) * (offsetSideline - centerWorldX) < 0f)
        if (isOnViewportScreen) {
            centerWorldX = offsetSideline
            left = offsetSideline2
        }
        val line = Segment2D(Point2D(centerWorldX, viewportTop), Point2D(left, top))
        if (side == 2) {
            line.reverse()
        }
        return line
    }


    /**
     * 190 − 50 = 140, the x of the bounds end at bottomEdgeZ.
     */
    private fun getMaxBoundX(): Float {
        return boundsWidth - 50f
    }

    /**
     * 135 − 50 = 85, the x of the bounds start at topEdgeZ.
     */
    private fun getMinBoundX(): Float {
        return boundsHeight - 50f
    }

    /**
     * Read from the landscape on every access; only the lazy bounds keeps a snapshot.
     */
    private val bottomEdgeZ: Float
        get() = getLandscape().getArea().getBack().getZ()
    private val topEdgeZ: Float
        get() = getLandscape().getArea().getFront().getZ()

    /**
     * With a 20% chance he first waits 1–3 s (80%) or plays look_for (20%), and in 80% of those
     * cases the tick ends there. Otherwise he plucks (70%) or plays a kick or it_seemed animation.
     */
    private fun pickOrLook() {
        if (Random.nextFloat() < 0.2f) {
            if (Random.nextFloat() < 0.8f) {
                addDelay((Rnd.quantized(1f, 3f) * 1000L).toLong())
            } else {
                addClearSteps()
                addPlayAnimation("mushrooms/look_for")
            }
            if (Random.nextFloat() < 0.8f) {
                return
            }
        }
        val shouldPluck = Random.nextFloat() < 0.7f
        var attachmentName: String? = null
        val longAction: String
        if (shouldPluck) {
            // 5% fun mushroom, otherwise a uniform pick from mushroomSpritesAfterFirst.
            val name = if (Random.nextFloat() < 0.05f) {
                funMushroom
            } else {
                mushroomSpritesAfterFirst[Random.nextInt(mushroomSpritesAfterFirst.size)]
            }
            attachmentName = name
            longAction = if (pluckMushrooms.contains(name)) {
                // The plain pluck and throw_away animations have weights 0.4 and 0.1.
                Rnd.weighted(
                    0.4f to "mushrooms/pluck",
                    0.1f to "mushrooms/throw_away")
            } else if (attachmentName == funMushroom && Random.nextFloat() < 0.8f) {
                "mushrooms/pluck_fun"
            } else if (Random.nextFloat() < 0.4f) {
                "mushrooms/pluck_surprise"
            } else {
                "mushrooms/pluck"
            }
        } else {
            longAction = Rnd.weighted(0.5f to pickKickAnimation(),
                0.5f to "mushrooms/it_seemed")
        }
        addClearSteps()
        if (shouldPluck) {
            checkNotNull(attachmentName)
            // The attachment is set and cleared by callbacks queued around the animation, so the
            // mushroom is shown only while it plays.
            addCallback {
                getGrandpa().spine.setAttachment("mushroom", attachmentName)
            }
            addPlayAnimation(longAction)
            addCallback {
                getGrandpa().spine.setAttachment("mushroom", "")
            }
            return
        }
        addPlayAnimation(longAction)
    }

    private fun pickKickAnimation(): String {
        return Rnd.choose(arrayOf("mushrooms/kick_muhomor",
            "mushrooms/kick_poganka"))
    }

    override fun getPauseDuration(): Float {
        return 2f
    }

    /**
     * Removes the gait set and home transition that doStart installs.
     */
    override fun doFinish() {
        log("GrandpaMushrooms.doFinish()")
        getGrandpa().setGaitSet(null)
        getGrandpa().setHomeTransition(null)
    }

    /**
     * Installs the mushroom gait, with offsets and poses scaled by the actor's scale factor, and
     * faces him in direction 2. With direction flag 1 he is turned to direction 1 and placed 200
     * units before the front edge. Otherwise the roaming actions are queued.
     */
    override fun doStart() {
        log("GrandpaMushrooms.doStart()")
        getGrandpa().setGaitSet(GaitSet().apply {
            setName("mushrooms")
            addConfig(GaitConfigBuilder("mushrooms").apply {
                setAnimation("mushrooms/walk")
                setSpeed(0.55f)
                setFrameCount(7)
                setStepsPerCycle(5)
                setLeftOffset(SpineValue(getActor().scaleFactor * 8f))
                setRightOffset(SpineValue(getActor().scaleFactor * 6.1f))
                setDiagonalPoses(
                    mapOf(
                        AnimDirections.Mode.DIAGONAL to
                            mapOf(
                                AnimDirections.Side.FRONT to
                                    SpineValue(Point2D(0.55f, 4.95f).times(getGrandpa().scaleFactor)),
                                AnimDirections.Side.BACK to
                                    SpineValue(Point2D(11.13f, 3.5f).times(getGrandpa().scaleFactor)))))
                setMirrorPoses(
                    mapOf(
                        AnimDirections.Mode.DIAGONAL to
                            mapOf(
                                AnimDirections.Side.FRONT to
                                    SpineValue(Point2D(3.57f, 3f).times(getGrandpa().scaleFactor)),
                                AnimDirections.Side.BACK to
                                    SpineValue(Point2D(2.17f, 1.28f).times(getGrandpa().scaleFactor)))))
            })
            setRotationAnim("mushrooms/rotation/180")
            setFlags(GaitSet.Flags().apply {
                setMirror(false)
                setLoop(true)
            })
        })
        getGrandpa().setHomeTransition(MushroomWalk("mushrooms/home_out",
            "mushrooms/home_in"))
        getGrandpa().setGaitName("walk")
        getGrandpa().setDirection(2)
        if (hasDirectionFlag(1)) {
            setDirection2(1)
            val bottomZ = getLandscape().getArea().getFront().getZ() - 200f
            placeAtWorldPos(Point2D(0f, bottomZ))
        } else {

            addAction(IdleState())
            addAction(KiteStates.Default())
            addAction(MushroomWalkCommand())
            addAction(MushroomRoamCommand())
        }
        // Turns are taken from the walk angle he faces; a scene before (the well's) may have left another.
        getGrandpa().setStand(if (getGrandpa().getDirection() == 2) 0 else 180)
    }

    /**
     * Slanted segment from (85, front z) to (140, back z), crossed by the rays in findImpact and
     * chooseNextAngle.
     */
    private fun createBounds(): Segment2D {
        return Segment2D(
            Point2D(getMinBoundX(), topEdgeZ),
            Point2D(getMaxBoundX(), bottomEdgeZ))
    }

}

/*
 * Flies a kite that a character ties to a physics rope rig, lets the rope out, holds it in the
 * wind, then reels it in and brings it back to a rest point. onInit builds four hidden actors: the
 * kite convex, the hand rope and two free ropes. The state queue shows the kite and runs
 * UnrollState, which calls createRig. After 18 seconds updateStates queues RollUpState, which
 * shortens the joints and calls removeRig. The unrolled flag, the rollAmount timer and the joints
 * list are shared by these states and onUpdate. onUpdate either drives wind and torque on the rig
 * or pins the kite to center_obj.
 */
package app.fishing.winter

import command.ActorState
import app.math.Angles.sign
import color.ColorTransform
import geom.Point2D
import character.KiteStates
import kite.Tighten
import app.util.MathUtil
import walk.IdleState
import walk.RunState
import motion.WalkState
import physics.PhysicsWorld
import rs.core.task.Task
import rs.lib.mp.pixi.Convex
import rs.lib.mp.pixi.Path
import rs.lib.mp.pixi.TextureLoader
import rs.lib.mp.pixi.getRotation
import rs.lib.mp.pixi.setColor
import rs.lib.mp.pixi.setCoordinateSpace
import rs.lib.mp.pixi.setRotation
import rs.lib.mp.pixi.setVisible
import app.arena.script.FinishState
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class GrandpaKiteScene : SceneBase("grandpa_kite") {
    private lateinit var kiteActor: LandscapeActor
    private lateinit var ropeActor: LandscapeActor
    private lateinit var freeRopeActor1: LandscapeActor
    private lateinit var freeRopeActor2: LandscapeActor
    /**
     * True from createRig until removeRig. It stops createRig from building a second rig and picks
     * the onUpdate branch.
     */
    private var unrolled = false
    /**
     * Seconds spent in the current unroll or roll-up; each of those states resets it to 0 in
     * start.
     */
    private var rollAmount = 0f
    /**
     * Every actor made in onInit. onUpdate colour-links each of them every frame and onDispose
     * disposes them.
     */
    private val actors = ArrayList<LandscapeActor>()
    /**
     * Joint ids returned by addRopeShape; applyJointLengthFactor scales them.
     */
    private val joints = ArrayList<Long>()

    /**
     * Builds the physics rig once. The early return makes repeat calls do nothing until removeRig
     * clears the flag.
     */
    private fun createRig() {
        if (this.unrolled) {
            return
        }
        this.unrolled = true
        val kiteShape = this.kiteActor.content as Convex
        this.kiteActor.addConvexShape(3.0f, 0.5f, 1.0f, 0.3f, -1.2f, -25.0f)
        val objectL = this.getArenaActor().getPoint("object_l")
        val kiteWorldPos = this.kiteActor.getWorldPositionXY()
        // World attach point: the kite position plus its vertex 2 (the bottom point (0,60))
        // rotated by the kite rotation. At rotation 0 with the kite at (100,-360) this gives
        // (100,-300).
        val transformedKitePoint = kiteWorldPos.plus(kiteShape.getPoints()[2].rotate(this.kiteActor.getRotation()))
        val ropeShape = this.ropeActor.content as Path
        // Lay the rope out in a straight line from the hand to the kite
        for (i in 0 until 15) {
            val points = ropeShape.getPoints()
            // i/14 runs from 0 to 1, so point 0 sits on object_l, point 14 on the attach point and
            // i=7 at the midpoint. This needs exactly 15 path points, as onInit creates.
            points[i] = objectL.plus(transformedKitePoint.minus(objectL).times(i / 14.0f))
        }
        this.ropeActor.setVisible(true)
        // The returned joint ids are kept so the unroll and roll-up states can change their length
        // factor.
        this.joints.addAll(this.ropeActor.addRopeShape(ropeShape.getLength(), 0.1f, Point2D(0.0f, 10.0f), 0.0f, true, true))
        // The 14 matches the index of the rope's last point, which the loop above placed on kite
        // vertex 2.
        this.kiteActor.addJointBall(this.ropeActor, 0, 14, kiteShape.getPoints()[2], Point2D(0.0f, 0.0f))
        val freeRopeShape1 = this.freeRopeActor1.content as Path
        // Every free-rope point starts on the attach point before its physics shape is made.
        freeRopeShape1.getPoints().fill(transformedKitePoint)
        this.freeRopeActor1.setVisible(true)
        // Each free rope is given twice the hand rope's length.
        this.joints.addAll(this.freeRopeActor1.addRopeShape(ropeShape.getLength() * 2.0f, 0.1f, Point2D(0.0f, 18.0f), 1.3f, true))
        this.kiteActor.addJointBall(this.freeRopeActor1, 0, 0, kiteShape.getPoints()[2], Point2D(0.0f))
        val freeRopeShape2 = this.freeRopeActor2.content as Path
        freeRopeShape2.getPoints().fill(transformedKitePoint)
        this.freeRopeActor2.setVisible(true)
        this.joints.addAll(this.freeRopeActor2.addRopeShape(ropeShape.getLength() * 2.0f, 0.1f, Point2D(0.0f, 12.0f), 1.3f, true))
        this.kiteActor.addJointBall(this.freeRopeActor2, 0, 0, kiteShape.getPoints()[2], Point2D(0.0f))
    }

    /**
     * Tears the rig down. It clears the joint ids first so that later applyJointLengthFactor calls
     * reach no removed joints. The kite itself stays visible; resetting unrolled lets RollUpState
     * start easing it home.
     */
    private fun removeRig() {
        this.joints.clear()
        this.kiteActor.removeShape()
        this.ropeActor.removeShape()
        this.freeRopeActor1.removeShape()
        this.freeRopeActor2.removeShape()
        this.freeRopeActor1.setVisible(false)
        this.freeRopeActor2.setVisible(false)
        this.freeRopeActor1.setVisible(false)
        this.ropeActor.setVisible(false)
        this.unrolled = false
    }

    /**
     * Sets the same factor on every stored joint; with an empty list it does nothing.
     */
    private fun applyJointLengthFactor(factor: Float) {
        val wind = PhysicsWorld.getPhysics().getWind()
        for (jointId in this.joints) {
            wind.setJointLengthFactor(jointId, factor)
        }
    }

    /**
     * After 18 elapsed seconds it queues the walk, run, roll-up, idle, non-looping flying and
     * finish states. The return keeps the earlier walk/run queue from being added as well.
     */
    override fun updateStates() {
        if (getElapsedSeconds() > 18.0f) {
            addState(WalkState("walk"))
            addState(RunState(2))
            addState(RollUpState())
            addState(IdleState())
            val flyingState = getFlyingState()
            flyingState.setLooping(false)
            addState(flyingState)
            addState(FinishState())
            return
        }
        addState(WalkState("run"))
        addState(RunState(9))
        addState(RunState(3))
    }

    /**
     * Creates the kite and rope actors hidden, in coordinate space 1, each added to the container
     * and to actors. It then starts loading the textures asynchronously.
     */
    public override fun onInit() {
        super.onInit()
        // Rhombus with its top at y=-33 and bottom at y=60. Index 2, the bottom, is the rope
        // attach point used everywhere else.
        val rawPoints = arrayOf(
            Point2D(0.0f, -33.0f),
            Point2D(22.0f, 0.0f),
            Point2D(0.0f, 60.0f),
            Point2D(-22.0f, 0.0f)
        )
        val convex = Convex()
        convex.setColor(16777215)
        convex.setPoints(rawPoints)
        // The side vertices sit 33 units below the top of a 93-unit-tall shape, so v = 33/93 ≈
        // 0.3548 maps the texture without vertical stretch.
        convex.setUvs(arrayOf(
            Point2D(0.5f, 0.0f),
            Point2D(1.0f, 0.3548387f),
            Point2D(0.5f, 1.0f),
            Point2D(0.0f, 0.3548387f)
        ))
        this.kiteActor = LandscapeActor(getLandscapeView(), convex)
        getContainer().addChild(this.kiteActor)
        this.actors.add(this.kiteActor)
        this.kiteActor.setVisible(false)
        this.kiteActor.setCoordinateSpace(1)
        this.kiteActor.setWorldX(getContainer().getWorldX())
        // Places the bottom vertex at world y -300: -300 - 60 = -360.
        this.kiteActor.setWorldY(-300.0f - convex.getPoints()[2].getValues()[1])
        this.kiteActor.setWorldZ(getContainer().getWorldZ())
        this.kiteActor.setRotation(0.0f)
        val ropePoints1 = ArrayList<Point2D>()
        for (i in 0 until 15) {
            // 15 points stepping 20 units upward from 50 above the container. createRig overwrites
            // all of them before the rope is shown.
            ropePoints1.add(Point2D(getContainer().getWorldX(), (getContainer().getWorldY() - 50.0f) - (20.0f * i)))
        }
        val rope1 = Path(getArenaContext().getLandscape().getRopeTexture(), getArenaContext().getScale())
        rope1.setColor(16777215)
        rope1.setThickness(1.0f)
        rope1.setSegmentCount(4)
        rope1.setPoints(ropePoints1.toTypedArray())
        this.ropeActor = LandscapeActor(getLandscapeView(), rope1)
        getContainer().addChild(this.ropeActor)
        this.actors.add(this.ropeActor)
        this.ropeActor.setVisible(false)
        this.ropeActor.setCoordinateSpace(1)
        this.ropeActor.setWorldX(0.0f)
        this.ropeActor.setWorldY(0.0f)
        this.ropeActor.setWorldZ(getContainer().getWorldZ())
        val ropePoints2 = ArrayList<Point2D>()
        for (i in 0 until 8) {
            // Eight points hanging below the kite's bottom vertex, 36 units apart (24 for the
            // second free rope). createRig later collapses them onto the attach point.
            ropePoints2.add(Point2D(this.kiteActor.getWorldX() + convex.getPoints()[2].getValues()[0], this.kiteActor.getWorldY() + convex.getPoints()[2].getValues()[1] + (36.0f * i)))
        }
        val rope2 = Path(getArenaContext().getLandscape().getRopeTexture(), getArenaContext().getScale(), true)
        rope2.setColor(16777215)
        rope2.setThickness(4.0f)
        rope2.setSegmentCount(4)
        rope2.setPoints(ropePoints2.toTypedArray())
        this.freeRopeActor1 = LandscapeActor(getLandscapeView(), rope2)
        getContainer().addChild(this.freeRopeActor1)
        this.actors.add(this.freeRopeActor1)
        this.freeRopeActor1.setVisible(false)
        this.freeRopeActor1.setCoordinateSpace(1)
        this.freeRopeActor1.setWorldX(0.0f)
        this.freeRopeActor1.setWorldY(0.0f)
        this.freeRopeActor1.setWorldZ(getContainer().getWorldZ())
        val ropePoints3 = ArrayList<Point2D>()
        for (i in 0 until 8) {
            ropePoints3.add(Point2D(this.kiteActor.getWorldX() + convex.getPoints()[2].getValues()[0], this.kiteActor.getWorldY() + convex.getPoints()[2].getValues()[1] + (24.0f * i)))
        }
        val rope3 = Path(getArenaContext().getLandscape().getRopeTexture(), getArenaContext().getScale(), true)
        rope3.setColor(16777215)
        rope3.setThickness(4.0f)
        rope3.setSegmentCount(4)
        rope3.setPoints(ropePoints3.toTypedArray())
        this.freeRopeActor2 = LandscapeActor(getLandscapeView(), rope3)
        getContainer().addChild(this.freeRopeActor2)
        this.actors.add(this.freeRopeActor2)
        this.freeRopeActor2.setVisible(false)
        this.freeRopeActor2.setCoordinateSpace(1)
        this.freeRopeActor2.setWorldX(0.0f)
        this.freeRopeActor2.setWorldY(0.0f)
        this.freeRopeActor2.setWorldZ(getContainer().getWorldZ())
        // Loads the kite asset folder. On finish the callback textures the kite and the two free
        // ropes, while the hand rope keeps the landscape rope texture.
        val textureLoader = TextureLoader(getLandscapeView().getLoader(), "${getRenderer().getAssetsPath()}/kite", 4)
        textureLoader.onFinishSignal.add { task ->
            applyTextures(textureLoader, convex, rope2, rope3, task)
        }
        textureLoader.start()
    }

    /**
     * rope1 and rope2 here are the free ropes (rope2 and rope3 in onInit), not the hand rope.
     */
    private fun applyTextures(loader: TextureLoader, convex: Convex, rope1: Path, rope2: Path, task: Task) {
        val assets = loader.getAssets()
        convex.setTexture(assets.get("rhomb_classic"))
        rope1.setTexture(assets.get("rope1"))
        rope2.setTexture(assets.get("rope2"))
    }

    /**
     * Clears the joint ids and disposes each actor, then empties the list so a second pass finds
     * nothing.
     */
    override fun onDispose() {
        super.onDispose()
        this.joints.clear()
        for (actor in this.actors) {
            actor.dispose()
        }
        this.actors.clear()
    }

    /**
     * With direction flag 1 it waits and shows the kite; otherwise it goes idle, lands, shows and
     * pulls. Both paths end with Tighten(1) and then UnrollState, which builds the rig.
     */
    override fun queueDefaultStates() {
        if (hasDirectionFlag(1)) {
            addWait(2)
            addState(ShowKiteState())
        } else {
            addState(IdleState())
            addState(KiteStates.Landing())
            addState(ShowKiteState())
            addState(KiteStates.Pull())
        }
        addState(Tighten(1))
        addState(UnrollState())
    }

    override fun onUpdate(delta: Long) {
        super.onUpdate(delta)
        if (this.unrolled) {
            val windPower = getRenderer().getContext().getWindSpeed()
            val wind = PhysicsWorld.getPhysics().getWind()
            // Wind force is 50 times the renderer's wind speed, along the landscape wind
            // direction.
            wind.setWind(getLandscapeView().getModel().getWindDirection(), 50.0f * windPower, 0.0f)
            val objectL = getArenaActor().getPoint("object_l")
            // Pins the hand rope's first body to object_l each frame so the rope follows the hand.
            wind.setBodyPosition(this.ropeActor.getPhysicsBody()[0], objectL.getValues()[0], objectL.getValues()[1])
            // Wrap the rotation into [-PI, PI)
            val rotation = ((this.kiteActor.getRotation() + 3.1415927f) % 6.2831855f).let { if (it < 0f) it + 6.2831855f else it }
            val normalizedRot = rotation - 3.1415927f
            // Torque is sign(r)·(π/2 − |r|), which pulls the kite toward ±π/2. For r=0.5 it is
            // 1.071, times 90 ≈ 96. For r=2 it is −0.429, about −39. At r=0 the sign is 0, so no
            // torque is applied.
            val torque = kotlin.math.sign(normalizedRot) * (1.5707964f - kotlin.math.abs(normalizedRot))
            this.kiteActor.applyTorque(torque * 90.0f)
        } else if (getCommandProcessor().getCurrentStateClass() != RollUpState::class) {
            val centerObj = getArenaActor().getPoint("center_obj")
            this.kiteActor.setWorldX(centerObj.getValues()[0])
            this.kiteActor.setWorldY(centerObj.getValues()[1])
            this.kiteActor.setWorldZ(getContainer().getWorldZ())
            this.kiteActor.setRotation(maxAngle * (-sign(getContainer().getDirection())))
        }
        // Each frame every actor's colour transform is linked to the container's, so all of them
        // follow its tint.
        for (actor in this.actors) {
            ColorTransform.link(getContainer().content.requestColorTransform(), actor.content.requestColorTransform())
        }
    }

    companion object {
        /**
         * Rest tilt in radians, about 40 degrees.
         */
        private val maxAngle = 0.6981317f

        fun getMaxAngle(): Float {
            return maxAngle
        }
    }

    /**
     * Makes the kite visible and finishes in start, so it takes no frames.
     */
    inner class ShowKiteState : ActorState() {
        private val stateName = "showKite"

        override fun start() {
            this@GrandpaKiteScene.kiteActor.setVisible(true)
            finish()
        }

        override fun getName(): String = this.stateName
    }

    /**
     * Builds the rig with all joint factors at 0, then grows the factor linearly over 5 seconds.
     * At rollAmount 2.5 the factor is 0.5.
     */
    inner class UnrollState : ActorState() {
        private val stateName = "unroll"

        override fun start() {
            this@GrandpaKiteScene.rollAmount = 0.0f
            this@GrandpaKiteScene.createRig()
            this@GrandpaKiteScene.applyJointLengthFactor(0.0f)
            this@GrandpaKiteScene.getCommandBuilder().playAnimation(0, "stand", true)
        }

        override fun update(dt: Float) {
            val scene = this@GrandpaKiteScene
            scene.rollAmount += dt
            val factor = kotlin.math.min(kotlin.math.max(scene.rollAmount / 5.0f, 0.0f), 1.0f)
            scene.applyJointLengthFactor(factor)
            val finished = scene.rollAmount >= 5.0f
            // finished is read before updateUntil, so the state ends on the frame rollAmount
            // reaches 5.
            updateUntil(dt) { finished }
        }

        override fun getName(): String = this.stateName
    }

    /**
     * Shrinks the joint factor from 1 to 0 over 5 seconds and removes the rig at 5. It then eases
     * the kite back to center_obj and its rest tilt.
     */
    inner class RollUpState : ActorState() {
        private val stateName = "rollUp"

        override fun start() {
            this@GrandpaKiteScene.rollAmount = 0.0f
            this@GrandpaKiteScene.getCommandBuilder().playAnimation(0, "stand", true)
        }

        override fun update(dt: Float) {
            val scene = this@GrandpaKiteScene
            scene.rollAmount += dt
            val factor = 1.0f - kotlin.math.min(kotlin.math.max(scene.rollAmount / 5.0f, 0.0f), 1.0f)
            scene.applyJointLengthFactor(factor)

            if (scene.unrolled && scene.rollAmount >= 5.0f) {
                scene.removeRig()
            }

            val isFinished: Boolean = if (scene.unrolled) {
                false
            } else {
                val centerObj = scene.getArenaActor().getPoint("center_obj")
                val targetAngle = getMaxAngle() * (-sign(getActor().getDirection()))
                // exp(-4·dt) keeps a fixed share of the remaining offset per second, independent
                // of frame rate. At dt=0.016 about 94% remains after the frame.
                val lerpFactor = kotlin.math.exp((-dt) * 4.0f)

                scene.kiteActor.setWorldX(centerObj.getValues()[0] + (scene.kiteActor.getWorldX() - centerObj.getValues()[0]) * lerpFactor)
                scene.kiteActor.setWorldY(centerObj.getValues()[1] + (scene.kiteActor.getWorldY() - centerObj.getValues()[1]) * lerpFactor)
                scene.kiteActor.setRotation(MathUtil.lerpAngle(targetAngle, scene.kiteActor.getRotation(), lerpFactor))

                val atX = kotlin.math.abs(scene.kiteActor.getWorldX() - centerObj.getValues()[0]) < 1.0f
                val atY = kotlin.math.abs(scene.kiteActor.getWorldY() - centerObj.getValues()[1]) < 1.0f
                // This tests |rotation| < 1 rad, not closeness to targetAngle. A target of ±0.698
                // already passes it.
                val atRot = kotlin.math.abs(scene.kiteActor.getRotation()) < 1.0f
                atX && atY && atRot
            }
            // While unrolled, isFinished stays false, so the state keeps running until the rig is
            // gone and the kite has settled.
            updateUntil(dt) { isFinished }
        }

        override fun getName(): String = this.stateName
    }
}

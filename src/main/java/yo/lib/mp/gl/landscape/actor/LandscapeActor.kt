package yo.lib.mp.gl.landscape.actor

import geom.Point2D
import landscape.LandscapeView
import physics.PhysicsWorld
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Convex
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Path
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * An actor of the landscape's container [host], projected by the landscape. It may take a physics shape: a rope of point bodies
 * laid along its Path content, or a convex body of its Convex content's points, which the
 * physics world then moves.
 */
open class LandscapeActor(private val host: Container, content: DisplayObject) : Actor(content) {
    private val world = PhysicsWorld.getPhysics()
    private val bodies = ArrayList<Long>()
    private val joints = ArrayList<Long>()
    private var isRope = false
    private var restAngle = 0f
    private var lift = 0f
    private var liftBody = -1L

    fun getHost(): Container = host

    fun getPhysicsBody(): List<Long> = bodies

    /**
     * A rope of [length] along the Path content's points, each point a body of [mass] pulled by
     * [gravity] and slowed by [drag]. Neighbours are joined when [linked]; [pinStart] holds the
     * first point where it is. Returns the joint ids.
     */
    fun addRopeShape(length: Float, mass: Float, gravity: Point2D, drag: Float, linked: Boolean, pinStart: Boolean = false): List<Long> {
        val points = (content as Path).getPoints()
        isRope = true
        for (p in points) {
            val body = PhysicsWorld.Body(p.coords[0], p.coords[1], mass, gravity.coords[1], drag)
            bodies.add(world.addBody(body))
        }
        if (pinStart && bodies.isNotEmpty()) world.getBody(bodies[0])?.pinned = true
        val created = ArrayList<Long>()
        if (linked && points.size > 1) {
            val segment = length / (points.size - 1)
            for (i in 1 until bodies.size) {
                created.add(world.addJoint(bodies[i - 1], bodies[i], segment))
            }
        }
        joints.addAll(created)
        return created
    }

    /**
     * A convex body of the Convex content's points, of [mass], slowed by [drag], with
     * [gravityScale] of the world's gravity. The wind lifts it by [lift] at the bridle point
     * ([bridleX], [bridleY]) of its shape.
     */
    fun addConvexShape(mass: Float, drag: Float, gravityScale: Float, lift: Float, bridleX: Float, bridleY: Float) {
        val points = (content as Convex).getPoints()
        isRope = false
        this.lift = lift
        val each = mass / points.size
        var best = Float.MAX_VALUE
        for (p in points) {
            val w = toWorld(p)
            val id = world.addBody(PhysicsWorld.Body(w.coords[0], w.coords[1], each, GRAVITY * gravityScale, drag))
            bodies.add(id)
            val dx = p.coords[0] - bridleX
            val dy = p.coords[1] - bridleY
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy
                liftBody = id
            }
        }
        for (i in bodies.indices) {
            for (j in i + 1 until bodies.size) {
                val a = world.getBody(bodies[i])!!
                val b = world.getBody(bodies[j])!!
                val dx = b.x - a.x
                val dy = b.y - a.y
                joints.add(world.addJoint(bodies[i], bodies[j], sqrt(dx * dx + dy * dy)))
            }
        }
        restAngle = shapeAngle() - rotation
    }

    /**
     * Joins this shape's point nearest [anchor] (or body [index] of a rope) to body [otherIndex] of
     * [other]'s shape, with no length between them.
     */
    fun addJointBall(other: LandscapeActor, index: Int, otherIndex: Int, anchor: Point2D, otherAnchor: Point2D) {
        val mine = if (isRope) bodies.getOrNull(index) else nearestBody(anchor)
        val theirs = other.bodies.getOrNull(otherIndex)
        if (mine == null || theirs == null) return
        joints.add(world.addJoint(mine, theirs, 0f))
    }

    /**
     * Turns the body with a force pair across its width.
     */
    fun applyTorque(torque: Float) {
        if (bodies.size < 2) return
        val c = centroid()
        for (id in bodies) {
            val b = world.getBody(id) ?: continue
            val rx = b.x - c.coords[0]
            val ry = b.y - c.coords[1]
            val r2 = rx * rx + ry * ry
            if (r2 == 0f) continue
            b.forceX += -ry * torque / r2
            b.forceY += rx * torque / r2
        }
    }

    fun removeShape() {
        for (id in joints) world.removeJoint(id)
        for (id in bodies) world.removeBody(id)
        joints.clear()
        bodies.clear()
        liftBody = -1L
    }

    override fun frameUpdate(time: Long) {
        super.frameUpdate(time)
        if (bodies.isEmpty()) return
        world.stepTo(time)
        val wind = world.getWind()
        world.getBody(liftBody)?.let { it.forceY -= lift * abs(wind.forceX) }
        if (isRope) {
            val path = content as Path
            path.setPoints(Array(bodies.size) { i ->
                val b = world.getBody(bodies[i])
                if (b == null) Point2D() else Point2D(b.x - getWorldX(), b.y - getWorldY())
            })
        } else {
            // The origin sits where the shape's own centroid, turned, lands on the bodies' one.
            val points = (content as Convex).getPoints()
            var lx = 0f
            var ly = 0f
            for (p in points) {
                lx += p.coords[0] / points.size
                ly += p.coords[1] / points.size
            }
            rotation = shapeAngle() - restAngle
            val local = Point2D(lx, ly).rotate(rotation)
            val c = centroid()
            setWorldX(c.coords[0] - local.coords[0])
            setWorldY(c.coords[1] - local.coords[1])
        }
    }

    init {
        projector = (host as? LandscapeView ?: host.parent as? LandscapeView)?.getProjector()
    }

    /**
     * In the parent space the rig's y runs down, as on the screen: it is projected at its depth
     * with y turned up.
     */
    override fun updatePosition() {
        super.updatePosition()
        val projector = projector
        if (coordinateSpace == COORDINATE_SPACE_LOCAL || projector == null) return
        // super projected y up; the same point with y turned lies 2·y·scale lower on the screen.
        y += 2f * getWorldY() * projector.scaleAt(getWorldZ())
    }

    private fun toWorld(p: Point2D): Point2D = Point2D(getWorldX(), getWorldY()).plus(p.rotate(rotation))

    private fun centroid(): Point2D {
        var x = 0f
        var y = 0f
        var n = 0
        for (id in bodies) {
            val b = world.getBody(id) ?: continue
            x += b.x
            y += b.y
            n++
        }
        return if (n == 0) Point2D(getWorldX(), getWorldY()) else Point2D(x / n, y / n)
    }

    private fun shapeAngle(): Float {
        val a = world.getBody(bodies.first()) ?: return rotation
        val b = world.getBody(bodies.last()) ?: return rotation
        return atan2(b.y - a.y, b.x - a.x)
    }

    private fun nearestBody(anchor: Point2D): Long? {
        val w = toWorld(anchor)
        return bodies.minByOrNull { id ->
            val b = world.getBody(id)!!
            (b.x - w.coords[0]) * (b.x - w.coords[0]) + (b.y - w.coords[1]) * (b.y - w.coords[1])
        }
    }

    companion object {
        const val GRAVITY = 98f
    }
}

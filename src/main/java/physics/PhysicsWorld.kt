package physics

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A small 2D world (y down) of point bodies joined by distance joints, moved by gravity and wind
 * with Verlet steps. Ids of bodies and joints are unique in the world.
 */
class PhysicsWorld {
    class Body(var x: Float, var y: Float, val mass: Float, val gravity: Float, val drag: Float) {
        var prevX = x
        var prevY = y
        var pinned = false
        var forceX = 0f
        var forceY = 0f
    }

    class Joint(val a: Long, val b: Long, val length: Float) {
        var factor = 1f
    }

    private val bodies = LinkedHashMap<Long, Body>()
    private val joints = LinkedHashMap<Long, Joint>()
    private var nextId = 1L
    private val wind = Wind()
    private var lastTime = 0L

    fun getWind(): Wind = wind

    fun addBody(body: Body): Long {
        val id = nextId++
        bodies[id] = body
        return id
    }

    fun getBody(id: Long): Body? = bodies[id]

    fun removeBody(id: Long) {
        bodies.remove(id)
        joints.values.removeAll { it.a == id || it.b == id }
    }

    fun addJoint(a: Long, b: Long, length: Float): Long {
        val id = nextId++
        joints[id] = Joint(a, b, length)
        return id
    }

    fun removeJoint(id: Long) {
        joints.remove(id)
    }

    /**
     * Steps the world to [time] (ms); calls with the same time step once.
     */
    fun stepTo(time: Long) {
        if (time == lastTime) return
        val dt = if (lastTime == 0L) 0f else ((time - lastTime) / 1000f).coerceAtMost(MAX_STEP)
        lastTime = time
        if (dt > 0f) step(dt)
    }

    fun step(dt: Float) {
        for (body in bodies.values) {
            if (body.pinned) continue
            val vx = (body.x - body.prevX) * (1f - body.drag * dt).coerceIn(0f, 1f)
            val vy = (body.y - body.prevY) * (1f - body.drag * dt).coerceIn(0f, 1f)
            val ax = (wind.forceX + body.forceX) / body.mass
            val ay = body.gravity + (wind.forceY + body.forceY) / body.mass
            body.prevX = body.x
            body.prevY = body.y
            body.x += vx + ax * dt * dt
            body.y += vy + ay * dt * dt
            body.forceX = 0f
            body.forceY = 0f
        }
        repeat(ITERATIONS) {
            for (joint in joints.values) {
                val a = bodies[joint.a] ?: continue
                val b = bodies[joint.b] ?: continue
                val dx = b.x - a.x
                val dy = b.y - a.y
                val d = sqrt(dx * dx + dy * dy)
                if (d == 0f) continue
                val rest = joint.length * joint.factor
                val wa = if (a.pinned) 0f else 1f / a.mass
                val wb = if (b.pinned) 0f else 1f / b.mass
                if (wa + wb == 0f) continue
                val diff = (d - rest) / d / (wa + wb)
                a.x += dx * diff * wa
                a.y += dy * diff * wa
                b.x -= dx * diff * wb
                b.y -= dy * diff * wb
            }
        }
    }

    /**
     * The wind over the world, and the handles the scenes move the world by.
     */
    inner class Wind {
        var forceX = 0f
            private set
        var forceY = 0f
            private set

        /**
         * A wind of [power] blowing at [direction] radians, plus a lift of [lift] upward.
         */
        fun setWind(direction: Float, power: Float, lift: Float) {
            forceX = cos(direction) * power
            forceY = sin(direction) * power - lift
        }

        fun setJointLengthFactor(jointId: Long, factor: Float) {
            joints[jointId]?.factor = factor
        }

        /**
         * Holds body [bodyId] at (x, y).
         */
        fun setBodyPosition(bodyId: Long, x: Float, y: Float) {
            val body = bodies[bodyId] ?: return
            body.pinned = true
            body.x = x
            body.y = y
            body.prevX = x
            body.prevY = y
        }
    }

    companion object {
        private const val ITERATIONS = 8
        private const val MAX_STEP = 0.05f
        private val physics = PhysicsWorld()

        fun getPhysics(): PhysicsWorld = physics
    }
}

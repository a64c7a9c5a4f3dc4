package walk

import app.arena.script.ArenaActor
import app.fishing.winter.SceneBase
import app.scenario.DebugDestinationActor
import character.PoseActor
import command.ActorState
import geom.Point2D
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.SpineAnimationParams
import kotlin.math.sqrt

/**
 * Walks the actor in its current gait along the navigation through [nodes] in turn, ending
 * [offset] away from the last one (or straight to a world x/z point), at the actor's walk speed.
 * A precise run ends exactly on the point; otherwise it ends within [ARRIVAL_DISTANCE] of it.
 */
open class RunState(private val nodes: Array<Int>, private var offset: Point2D? = null) : ActorState() {
    private val waypoints = ArrayList<Point2D>()
    private var point: Point2D? = null
    private var precise = false
    private var loop = true
    private var ready = true
    private var followPath = false
    private var stepCount = 0
    private var steps = 0
    private var stopping = false
    private var walkEntry: SpineTrackEntry? = null
    private var marker: DebugDestinationActor? = null

    constructor(node: Int, offset: Point2D? = null) : this(arrayOf(node), offset)

    constructor(point: Point2D) : this(emptyArray()) {
        this.point = point
    }

    fun setPrecise(value: Boolean) {
        precise = value
    }

    /**
     * Whether the walk clip loops while the actor walks.
     */
    fun setLoop(value: Boolean) {
        loop = value
    }

    /**
     * Whether the actor goes back to its idle clip on arrival (unless a SceneBase skips that clip).
     */
    fun setReady(value: Boolean) {
        ready = value
    }

    fun setOffset(value: Point2D?) {
        offset = value
    }

    /**
     * A run to a point goes along the navigation to the node nearest the point first.
     */
    fun setFollowPath(value: Boolean) {
        followPath = value
    }

    /**
     * With a count above 0 the run stops after that many passes of the walk clip.
     */
    fun setStepCount(value: Int) {
        stepCount = value
    }

    override fun onStart() {
        waypoints.clear()
        val target = point
        val nav = host.nav
        val actor = host.getActor()
        var from = nav.findNearest(actor.getWorldX(), actor.getWorldZ())
        val route = if (target != null && followPath) arrayOf(nav.findNearest(target.coords[0], target.coords[1])) else nodes
        if (target == null || followPath) {
            for (node in route) {
                val path = nav.findPath(from, node)
                for (i in path.indices) {
                    // A path starts where the actor already is: at its nearest node, or at the node
                    // the previous path ended on.
                    if (i == 0 && (waypoints.isNotEmpty() || path.size > 1)) continue
                    waypoints.add(nav.getPoint(path[i]).getPosition())
                }
                from = node
            }
        }
        if (target != null) {
            waypoints.add(target)
        }
        val off = offset
        if (off != null && waypoints.isNotEmpty()) {
            waypoints[waypoints.size - 1] = waypoints.last() + off
        }
        val last = waypoints.lastOrNull()
        if (last != null && (host.debugEnabled || host.getArenaActor().isDebug())) {
            // Debug runs show where they are heading.
            marker = DebugDestinationActor(host.getLandscapeView()).also {
                it.getHost().addChild(it)
                it.setWorldX(last.coords[0])
                it.setWorldZ(last.coords[1])
            }
        }
        steps = 0
        stopping = false
        val walkClip = host.getArenaActor().getAnimationOverride() ?: host.getArenaActor().getAnimationName(WALK_KEY)
        walkEntry = host.animationController.play(0, clipParams(walkClip, loop))
        walkEntry?.setListener { _, type, _, _ ->
            if (type == SpineAnimationState.EVENT_COMPLETE) steps++
        }
    }

    override fun onUpdate(dt: Float) {
        val arenaActor = host.getArenaActor()
        val solver = arenaActor.getMotionSolver()
        var distance = arenaActor.getMoveSpeed() * dt
        if (stepCount > 0 && steps >= stepCount) {
            waypoints.clear()
        }
        while (waypoints.isNotEmpty()) {
            val target = waypoints[0]
            val dx = target.coords[0] - arenaActor.getWorldX()
            val dz = target.coords[1] - arenaActor.getWorldZ()
            val left = sqrt(dx * dx + dz * dz)
            if (waypoints.size == 1 && !precise && left <= ARRIVAL_DISTANCE) {
                waypoints.clear()
                break
            }
            // A pose actor starts its gait's stop clip as far from the end as that clip carries it.
            if (waypoints.size == 1 && !stopping && arenaActor is PoseActor<*>) {
                val stop = arenaActor.getAnimationName("stop")
                stopping = left <= arenaActor.getAnimationDistance(stop)
                if (stopping) host.animationController.play(0, clipParams(stop, false))
            }
            if (!solver.moveTowards(target.coords[0], target.coords[1], distance, dt)) return
            distance -= left
            waypoints.removeAt(0)
        }
        solver.getVelocity().getValues().fill(0f)
        walkEntry?.removeListener()
        if (ready && (host as? SceneBase)?.isBaseAnimationSkipped(idleClip(arenaActor)) != true) {
            host.animationController.play(0, clipParams(idleClip(arenaActor), true))
        }
        finish()
    }

    override fun onFinish() {
        marker?.let {
            marker = null
            it.removeFromParent()
            it.dispose()
        }
    }

    override fun getName(): String = if (point != null) "run($point)" else "run(${nodes.joinToString()})"

    companion object {
        const val ARRIVAL_DISTANCE = 5f

        /**
         * The walk cycle's key among the current gait's clips.
         */
        const val WALK_KEY = "default"

        /**
         * The actor's default clip, which it plays when it stands.
         */
        fun idleClip(actor: ArenaActor): String = actor.getDefaultAnimation() ?: "idle"

        fun clipParams(name: String, loop: Boolean) = SpineAnimationParams(name, loop, false, false, Float.NaN, 0f)
    }
}

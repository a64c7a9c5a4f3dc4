package landscape

import geom.Point2D
import geom.Point3D
import rs.lib.mp.gl.actor.Actor

/**
 * A pinhole camera at [cameraHeight] above the ground looking along z: world (x, y, z) lands at
 * screen x = centerX + focalLength * x / z, y = horizonY + focalLength * (cameraHeight - y) / z.
 */
class Projector : Actor.Projector {
    var centerX = 0f
    var horizonY = 0f
    var focalLength = DEFAULT_FOCAL_LENGTH
    var cameraHeight = DEFAULT_CAMERA_HEIGHT

    fun projectX(x: Float, z: Float): Float = centerX + focalLength * x / z

    fun projectY(y: Float, z: Float): Float = horizonY + focalLength * (cameraHeight - y) / z

    override fun project(p: Point3D): Point2D {
        val v = p.getValues()
        return Point2D(projectX(v[0], v[2]), projectY(v[1], v[2]))
    }

    fun unprojectX(screenX: Float, z: Float): Float = (screenX - centerX) * z / focalLength

    fun unprojectY(screenY: Float, z: Float): Float = cameraHeight - (screenY - horizonY) * z / focalLength

    /**
     * Depth of the ground point seen at [screenY]; points at or above the horizon are infinitely
     * far.
     */
    fun findZ(screenY: Float): Float {
        val dy = screenY - horizonY
        if (dy <= 0f) return Float.POSITIVE_INFINITY
        return focalLength * cameraHeight / dy
    }

    /**
     * The ground point (x, z) seen at a screen point.
     */
    fun unproject(p: Point2D): Point2D {
        val z = findZ(p.coords[1])
        return Point2D(unprojectX(p.coords[0], z), z)
    }

    override fun scaleAt(z: Float): Float = focalLength / z

    /**
     * The ground is flat (y = 0) in this projection, so a height above it at any depth is its world
     * y.
     */
    override fun heightToWorldY(height: Float, z: Float): Float = height

    /**
     * The farthest depth of the ground the scenes use.
     */
    @get:JvmName("topZValue")
    var topZ = DEFAULT_TOP_Z

    fun getTopZ(): Float = topZ

    /**
     * Screen x of world x at depth [z].
     */
    fun project(x: Float, z: Float): Float = projectX(x, z)

    /**
     * World x at depth [z] of screen x.
     */
    fun unproject(screenX: Float, z: Float): Float = unprojectX(screenX, z)

    companion object {
        const val DEFAULT_FOCAL_LENGTH = 600f
        const val DEFAULT_CAMERA_HEIGHT = 300f
        const val DEFAULT_TOP_Z = 2000f
    }
}

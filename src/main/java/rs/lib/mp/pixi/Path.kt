package rs.lib.mp.pixi

import geom.Point2D
import kotlin.math.sqrt

/**
 * A textured line through points, [thickness] wide, each stretch drawn in [segmentCount] pieces;
 * [isFree] marks a rope hanging loose. The placeholder renderer draws it as its bounding box.
 */
class Path(private var texture: Texture?, val textureScale: Float, val isFree: Boolean = false) : DisplayObject() {
    private var thickness = 1f
    private var segmentCount = 1
    private var points: Array<Point2D> = emptyArray()

    fun setThickness(value: Float) {
        thickness = value
        hitRect = Bounds.of(points, thickness)
    }

    fun setSegmentCount(value: Int) {
        segmentCount = value
    }

    fun setPoints(value: Array<Point2D>) {
        points = value
        hitRect = Bounds.of(points, thickness)
    }

    fun getPoints(): Array<Point2D> = points

    /**
     * The length of the line through the points.
     */
    fun getLength(): Float {
        var result = 0f
        for (i in 1 until points.size) {
            val dx = points[i].coords[0] - points[i - 1].coords[0]
            val dy = points[i].coords[1] - points[i - 1].coords[1]
            result += sqrt(dx * dx + dy * dy)
        }
        return result
    }

    fun setTexture(value: Texture?) {
        texture = value
    }

}

package rs.lib.mp.pixi

import geom.Point2D

/**
 * A filled convex polygon, textured through one uv per point. The placeholder renderer draws it as
 * its bounding box.
 */
class Convex : DisplayObject() {
    private var points: Array<Point2D> = emptyArray()
    private var uvs: Array<Point2D> = emptyArray()
    private var texture: Texture? = null

    fun setPoints(value: Array<Point2D>) {
        points = value
        hitRect = Bounds.of(points, 0f)
    }

    fun getPoints(): Array<Point2D> = points

    fun setUvs(value: Array<Point2D>) {
        uvs = value
    }

    fun setTexture(value: Texture?) {
        texture = value
    }

}

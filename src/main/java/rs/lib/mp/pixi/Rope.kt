package rs.lib.mp.pixi

import geom.ColorStop
import geom.Point2D
import geom.Rectangle
import landscape.Renderer

/**
 * A line through points, drawn [lineWidth] wide; each point may have its own colour. The
 * placeholder renderer draws it as its bounding box.
 */
class Rope(val renderer: Renderer, val space: Container) : DisplayObject() {
    private var lineWidth = 1f
    private var points: Array<Point2D> = emptyArray()
    private var colors: Array<ColorStop> = emptyArray()

    fun setLineWidth(value: Float) {
        lineWidth = value
        updateBounds()
    }

    fun setPoints(value: Array<Point2D>) {
        points = value
        updateBounds()
    }

    fun getPoints(): Array<Point2D> = points

    fun setColors(value: Array<ColorStop>) {
        colors = value
    }

    fun reset() {
        points = emptyArray()
        colors = emptyArray()
        updateBounds()
    }

    private fun updateBounds() {
        hitRect = Bounds.of(points, lineWidth)
    }
}

internal object Bounds {
    /**
     * The box around [points] grown by half of [width]; null without points.
     */
    fun of(points: Array<Point2D>, width: Float): Rectangle? {
        if (points.isEmpty()) return null
        var minX = Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        for (p in points) {
            minX = minOf(minX, p.coords[0])
            minY = minOf(minY, p.coords[1])
            maxX = maxOf(maxX, p.coords[0])
            maxY = maxOf(maxY, p.coords[1])
        }
        val half = width / 2f
        return Rectangle(minX - half, minY - half, maxX - minX + width, maxY - minY + width)
    }
}

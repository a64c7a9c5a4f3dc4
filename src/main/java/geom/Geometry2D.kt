package geom

object Geometry2D {

    /**
     * True when [p] lies on the line of [segment] or on its right-hand side, the inner side of a
     * border drawn clockwise.
     */
    fun isOnSegment(segment: Segment2D, p: Point2D): Boolean {
        val d = segment.vector().coords
        val w = p.sub(segment.start()).coords
        return d[0] * w[1] - d[1] * w[0] <= 0f
    }
}

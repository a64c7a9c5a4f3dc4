package host

import geom.Point2D

/**
 * The side of a grandpa-and-dog scene that tells the dog where to run: [Target] is the world spot
 * beside grandpa.
 */
interface LandscapeHost {
    fun Target(): Point2D
}

typealias StickHost = LandscapeHost

typealias SugarHost = LandscapeHost

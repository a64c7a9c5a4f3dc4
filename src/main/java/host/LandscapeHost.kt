package host

/**
 * The side of a grandpa-and-dog scene that tells the dog where to run: [Target] is the world x of
 * the spot beside grandpa.
 */
interface LandscapeHost {
    fun Target(): Float
}

typealias StickHost = LandscapeHost

typealias SugarHost = LandscapeHost

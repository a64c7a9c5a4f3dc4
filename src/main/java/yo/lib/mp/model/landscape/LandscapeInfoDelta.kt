package yo.lib.mp.model.landscape

/**
 * Tells the landscape's parts that [info] changed.
 */
class LandscapeInfoDelta(val info: LandscapeInfo)

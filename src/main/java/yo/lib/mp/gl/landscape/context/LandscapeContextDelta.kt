package yo.lib.mp.gl.landscape.context

/**
 * What changed in a landscape context: [all] when everything is new, [size] when the viewport
 * changed.
 */
class LandscapeContextDelta(var all: Boolean = false, var size: Boolean = false)

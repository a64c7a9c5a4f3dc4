package context

/**
 * The pixel density the landscape is drawn at.
 */
class RenderContext(val pixelRatio: Float = 1f)

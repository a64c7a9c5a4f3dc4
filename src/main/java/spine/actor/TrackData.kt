package spine.actor

/**
 * A named event a clip fires on a track, with the values the animator keyed on it.
 */
class TrackData(val name: String, val intValue: Int = 0, val floatValue: Float = 0f, val stringValue: String? = null)

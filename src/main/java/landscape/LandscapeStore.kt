package landscape

/**
 * Values the landscape's scenes keep in memory while the app runs, by key.
 */
class LandscapeStore {
    private val timestamps = HashMap<String, Long>()

    /**
     * Stores the current time (UTC milliseconds) under [key].
     */
    fun setGmtTimestamp(key: String) {
        timestamps[key] = System.currentTimeMillis()
    }
}

/*
 * Keeps a process-wide map of landscape infos by id, with every access synchronized, seeded with
 * the default native landscape. put() rejects an info without an id and replaces one with the same
 * id.
 */
package yo.lib.mp.model.landscape

/**
 * The landscapes the app knows, by id.
 */
object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    init {
        put(LandscapeInfo(NativeLandscapeIds.DEFAULT, LandscapeManifest(LandscapeManifest.NATIVE, null)))
    }

    @Synchronized
    fun getOrNull(id: String?): LandscapeInfo? = infos[id]

    @Synchronized
    fun getIds(): List<String> = infos.keys.toList()

    @Synchronized
    fun put(info: LandscapeInfo) {
        infos[checkNotNull(info.id)] = info
    }
}

package yo.lib.mp.model

object StoreUtil {
    /**
     * The link that leads to the free edition's download.
     */
    fun getShortDownloadFreeUrl(): String = "https://links.example/download"
}

package region

object RegionCodes {
    /**
     * A place id in its plain form: without a "source:" prefix and leading zeros, e.g.
     * "gn:0524901" gives "524901"; null for no id.
     */
    fun normalize(id: String?): String? {
        if (id == null) return null
        val code = id.substringAfterLast(':').trimStart('0')
        return code.ifEmpty { null }
    }
}

package rs.core.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Readers take any element and read a key of it when it is an object; a missing key, JSON null or
 * a value of another type gives the default. Writers fill a map that becomes a JsonObject.
 */
object JsonUtils {
    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? {
        val value = (json as? JsonObject)?.get(key)
        if (value is JsonNull) return null
        return value as? JsonPrimitive
    }

    fun hasKey(json: JsonElement?, key: String): Boolean = (json as? JsonObject)?.containsKey(key) == true

    fun getString(json: JsonElement?, key: String): String? = primitive(json, key)?.content

    fun getBoolean(json: JsonElement?, key: String, default: Boolean): Boolean =
        primitive(json, key)?.booleanOrNull ?: default

    fun getInt(json: JsonElement?, key: String, default: Int): Int = primitive(json, key)?.intOrNull ?: default

    fun getLong(json: JsonElement?, key: String, default: Long): Long = primitive(json, key)?.longOrNull ?: default

    fun getFloat(json: JsonElement?, key: String, default: Float): Float =
        primitive(json, key)?.floatOrNull ?: default

    /**
     * NaN when the key is missing.
     */
    fun getFloatValue(json: JsonElement?, key: String): Float = getFloat(json, key, Float.NaN)

    fun getObject(json: JsonElement?, key: String): JsonObject? = (json as? JsonObject)?.get(key) as? JsonObject

    fun getArray(json: JsonElement?, key: String): JsonArray? = (json as? JsonObject)?.get(key) as? JsonArray

    fun setElement(map: MutableMap<String, JsonElement>, key: String, value: JsonElement) {
        map[key] = value
    }

    /**
     * A null value leaves the key out.
     */
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    fun setString(map: MutableMap<String, JsonElement>, key: String, value: String?) = putString(map, key, value)

    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * The default value leaves the key out.
     */
    fun putBooleanWithDefault(map: MutableMap<String, JsonElement>, key: String, value: Boolean, default: Boolean) {
        if (value == default) map.remove(key) else putBoolean(map, key, value)
    }

    fun setBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean, default: Boolean) =
        putBooleanWithDefault(map, key, value, default)

    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    fun setLong(map: MutableMap<String, JsonElement>, key: String, value: Long) {
        map[key] = JsonPrimitive(value)
    }

    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Returns the child's map. JsonObject wraps the map it is given without copying it, so what
     * the caller puts in the map later is in the parent's JSON.
     */
    fun putObject(map: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        val child = LinkedHashMap<String, JsonElement>()
        map[key] = JsonObject(child)
        return child
    }

    /**
     * Like [putObject], keeping the entries of an object already under [key].
     */
    fun getOrCreateMap(map: MutableMap<String, JsonElement>, key: String): MutableMap<String, JsonElement> {
        val child = LinkedHashMap<String, JsonElement>()
        (map[key] as? JsonObject)?.let { child.putAll(it) }
        map[key] = JsonObject(child)
        return child
    }
}

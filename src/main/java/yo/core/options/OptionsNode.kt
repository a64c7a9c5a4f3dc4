package yo.core.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.event.EventDispatcher
import rs.core.json.JsonUtils
import kotlin.reflect.KMutableProperty0

/**
 * A node of the options tree, stored in JSON under [name] inside its parent's object. A change
 * marks the node and its ancestors invalid; apply() announces it.
 */
open class OptionsNode(val name: String) {

    val onChange = EventDispatcher()

    private var isInvalid = false

    private var parent: OptionsNode? = null

    private val children = ArrayList<OptionsNode>()

    fun addChild(node: OptionsNode) {
        node.parent = this
        children.add(node)
    }

    fun invalidate() {
        isInvalid = true
        parent?.invalidate()
    }

    fun invalidateOnChange(oldValue: Any?, newValue: Any?) {
        if (oldValue != newValue) invalidate()
    }

    /**
     * Sets [property] to [value], marking this node changed if the value differs, and applies the options.
     */
    protected fun <T> setAndApply(property: KMutableProperty0<T>, value: T) {
        invalidateOnChange(property.get(), value)
        property.set(value)
        YoOptions.apply()
    }

    fun readJson(json: JsonObject?) {
        doReadJson(json)
        for (child in children) {
            child.readJson(JsonUtils.getObject(json, child.name))
        }
    }

    fun writeJson(parent: MutableMap<String, JsonElement>) {
        doWriteJson(parent)
        for (child in children) {
            child.writeJson(JsonUtils.putObject(parent, child.name))
        }
    }

    fun apply() {
        if (!isInvalid) return
        validate()
        onChange.dispatch()
    }

    private fun validate() {
        isInvalid = false
        children.forEach { it.validate() }
    }

    protected open fun doReadJson(json: JsonObject?) {}

    protected open fun doWriteJson(parent: MutableMap<String, JsonElement>) {}
}

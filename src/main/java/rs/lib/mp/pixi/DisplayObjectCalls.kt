package rs.lib.mp.pixi

/*
 * DisplayObject's properties in the function form many scenes call them in. They cannot be members:
 * each would clash with the property's own JVM accessor.
 */

fun DisplayObject.setName(value: String?) {
    name = value
}

fun DisplayObject.setVisible(value: Boolean) {
    isVisible = value
}

fun DisplayObject.isVisible(): Boolean = isVisible

fun DisplayObject.setScale(value: Float) {
    scale = value
}

fun DisplayObject.getScale(): Float = scale

fun DisplayObject.setAlpha(value: Float) {
    alpha = value
}

fun DisplayObject.setY(value: Float) {
    y = value
}

fun DisplayObject.setRotation(value: Float) {
    rotation = value
}

fun DisplayObject.getRotation(): Float = rotation

fun DisplayObject.setCoordinateSpace(value: Int) {
    coordinateSpace = value
}

fun DisplayObject.setColor(value: Int) {
    color = value
}
